/*
 * Pairs a Bitmap with a URL string. The URL is fixed at construction, while the bitmap can be
 * replaced later through setBitmap.
 */
package com.example.triiip_pc.bibleprototype.recycleView.model;

import android.graphics.Bitmap;

public class ShareImageItemModel {
    private Bitmap bitmap;
    private String url;

    public ShareImageItemModel(Bitmap bitmap, String url) {
        this.bitmap = bitmap;
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }
}
