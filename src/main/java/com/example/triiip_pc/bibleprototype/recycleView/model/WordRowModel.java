/*
 * Holds a word and an int line number, both fixed by the constructor and exposed only through
 * getters.
 */
package com.example.triiip_pc.bibleprototype.recycleView.model;

public class WordRowModel {
    private String word;
    private int line;

    public WordRowModel(String word, int line) {
        this.word = word;
        this.line = line;
    }

    public String getWord() {
        return word;
    }

    public int getLine() {
        return line;
    }
}
