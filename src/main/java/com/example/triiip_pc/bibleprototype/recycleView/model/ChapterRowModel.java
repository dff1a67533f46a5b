/*
 * Holds a single integer id, which VerseSelectListAdapter displays as a verse number.
 */
package com.example.triiip_pc.bibleprototype.recycleView.model;

public class ChapterRowModel {
    private int id;

    public ChapterRowModel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
