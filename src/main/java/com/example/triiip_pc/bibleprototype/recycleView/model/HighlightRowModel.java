/*
 * Holds one saved highlight: book, chapter and line numbers plus a color int. The book name and
 * verse text are resolved through BibleBookSingleton whenever they are asked for.
 */
package com.example.triiip_pc.bibleprototype.recycleView.model;

import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;

public class HighlightRowModel {
    private int bookNumber;
    private int chapterNumber;
    private int line;
    private int color;

    public HighlightRowModel(int bookNumber, int chapterNumber, int line, int color) {
        this.bookNumber = bookNumber;
        this.chapterNumber = chapterNumber;
        this.line = line;
        this.color = color;
    }

    public int getBookNumber() {
        return bookNumber;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public int getLine() {
        return line;
    }

    public int getColor() {
        return color;
    }

    public String getBookName(){
        String bookName = "";
        try {
            // Lookup failures are logged and leave the name empty rather than throwing, the same
            // way getWord below behaves.
            bookName = BibleBookSingleton.getInstance().getBook(bookNumber).name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookName;
    }

    public String getWord() {
        String word = "";
        try {
            // The line indexes into the chapter's verses. An out-of-range line, like any other
            // lookup failure, gives an empty string.
            word = BibleBookSingleton.getInstance().getBook(bookNumber).getChapter(chapterNumber).get(line);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return word;
    }
}
