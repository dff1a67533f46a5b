/*
 * Immutable holder for one verse-of-the-day row. The constructor takes date, verse and reference
 * in that order, which differs from the order the fields are declared.
 */
package com.example.triiip_pc.bibleprototype.recycleView.model;

public class VerseOfTheDayRowModel {
    private String verse, date, ref;

    public VerseOfTheDayRowModel(String date, String verse, String ref) {
        this.date = date;
        this.verse = verse;
        this.ref = ref;
    }

    public String getDate() {
        return date;
    }

    public String getVerse() {
        return verse;
    }

    public String getRef() {
        return ref;
    }
}
