/*
 * Immutable record of one search hit: book number, book name, chapter number and verse text. The
 * book name is stored as given and is not looked up again in BibleBookSingleton.
 */
package com.example.triiip_pc.bibleprototype.recycleView.model;

public class SearchRowModel {
    private int bookNumber;
    private String bookName;
    private int chapterNumber;
    private String word;


    public SearchRowModel(int bookNumber, String bookName, int chapterNumber, String word) {
        this.bookNumber = bookNumber;
        this.bookName = bookName;
        this.chapterNumber = chapterNumber;
        this.word = word;
    }

    public int getBookNumber() {
        return bookNumber;
    }

    public String getBookName() {
        return bookName;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public String getWord() {
        return word;
    }
}
