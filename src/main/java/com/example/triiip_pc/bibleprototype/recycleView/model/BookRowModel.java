/*
 * Holds a name and a book number, set once in the constructor and read back through getters; there
 * are no setters.
 */
package com.example.triiip_pc.bibleprototype.recycleView.model;

public class BookRowModel {
    private String name;
    private int bookNumber;

    public BookRowModel(String name, int bookNumber) {
        this.name = name;
        this.bookNumber = bookNumber;
    }

    public String getName() {
        return name;
    }

    public int getBookNumber() {
        return bookNumber;
    }
}
