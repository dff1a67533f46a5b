/*
 * Groups search hits under one book. Callers fill the public searchRowModels list and set the
 * public expand flag directly.
 */
package com.example.triiip_pc.bibleprototype.recycleView.model;

import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;

import java.util.ArrayList;

public class SearchBookRowModel {
    private int bookNumber;
    public boolean expand;
    public ArrayList<SearchRowModel> searchRowModels = new ArrayList<>();

    public SearchBookRowModel(int bookNumber) {
        this.bookNumber = bookNumber;
    }

    public int getBookNumber() {
        return bookNumber;
    }

    public String getBookName() {
        // Unlike the other row models, this lookup lets its errors propagate to the caller.
        return BibleBookSingleton.getInstance().getBook(bookNumber).name;
    }
}
