/*
 * Holds one bookmark: a name plus book, chapter and line numbers. The book name and the verse text
 * are looked up in BibleBookSingleton again on every call.
 */
package com.example.triiip_pc.bibleprototype.recycleView.model;

import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;

public class BookmarkRowModel {
    private int bookNumber;
    private int chapterNumber;
    private int line;
    private String name;

    public BookmarkRowModel(String name, int bookNumber, int chapterNumber, int line) {
        this.name = name;
        this.bookNumber = bookNumber;
        this.chapterNumber = chapterNumber;
        this.line = line;
    }

    public String getName() {
        return name;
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

    public String getBookName(){
        String bookName = "";
        try {
            bookName = BibleBookSingleton.getInstance().getBook(bookNumber).name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookName;
    }

    public String getWord() {
        String word = "";
        try {
            // The line number is used as an index into the chapter. Any failure along the lookup,
            // such as an unknown book or an out-of-range line, is logged and yields an empty
            // string.
            word = BibleBookSingleton.getInstance().getBook(bookNumber).getChapter(chapterNumber).get(line);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return word;
    }
}
