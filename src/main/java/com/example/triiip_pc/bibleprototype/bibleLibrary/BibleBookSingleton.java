/*
 * Holds one process-wide instance with the loaded books, the current 1-based book and chapter, and
 * playback fields that other code reads and writes directly. The navigation methods move the
 * current chapter across book boundaries. The audio URL is the base from setAudioUrl plus the file
 * name for the current position. A saved reading position is stored in SharedPreferences, restored
 * once by checkLastReader and read once by getCurrPositionOnce.
 */
package com.example.triiip_pc.bibleprototype.bibleLibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Shared reading position and audio playback state.
 */
public class BibleBookSingleton {
    private static BibleBookSingleton bibleBookSingleton = null;

    private String audioUrl;

    private ArrayList<BibleBook>
            bibleBooks = new ArrayList<BibleBook>();

    /**
     * Both are 1-based, and each book lookup indexes bibleBooks at the value minus one, so books
     * must be set before any lookup.
     */
    public int currBook = 1;
    public int currChapter = 1;

    public boolean soundPlay = false;
    public long audioCurrTime = 0;
    public long audioFullTime = 0;
    /**
     * -1 means no restored position is waiting.
     */
    public int currPosition = -1;
    public boolean firstStart = true;
    public boolean isPreparing = false;
    public float audioSpeed = 1f;


    public static BibleBookSingleton getInstance() {
        if (bibleBookSingleton == null) {
            bibleBookSingleton = new BibleBookSingleton();
        }

        return bibleBookSingleton;
    }

    private BibleBookSingleton() {
    }

    public void setBibleBooks(ArrayList<BibleBook> bibleBooks) {
        this.bibleBooks = bibleBooks;
    }

    public ArrayList<BibleBook> getBibleBooks(){
        return bibleBooks;
    }

    public BibleBook getBook() {
        return bibleBooks.get(currBook - 1);
    }

    public BibleBook getBook(int bookId) {
        return bibleBooks.get(bookId - 1);
    }

    public ArrayList<String> getChapter() {
        return bibleBooks.get(currBook - 1).getChapter(currChapter);
    }

    public void addBookContent(int bookId, ArrayList<String> line) {
        bibleBooks.get(bookId - 1).texts = line;
    }

    public void setAudioUrl(String url) {
        this.audioUrl = url;
    }

    public String getAudioUrl() {
        // The base is joined with no separator added: with book 1, chapter 2 the suffix is
        // "01_ge_002.mp3".
        return audioUrl + AudioBiblePathManager.getPath(currBook, currChapter);
    }

    public String getBookName() {
        return bibleBooks.get(currBook - 1).name;
    }

    /**
     * Going past a book's last chapter moves to chapter 1 of the next book. Past the last chapter
     * of the last book it stays on that final chapter.
     */
    public void nextPage() {
        currChapter++;
        if (currChapter > bibleBooks.get(currBook - 1).chapterQty) {
            if (currBook < bibleBooks.size()) {
                currChapter = 1;
                currBook++;
            } else {
                currBook = bibleBooks.size();
                currChapter = bibleBooks.get(currBook - 1).chapterQty;
            }
        }
    }

    /**
     * Going below chapter 1 moves to the last chapter of the previous book. In book 1 it stays on
     * chapter 1.
     */
    public void previousPage() {
        currChapter--;
        if (currChapter < 1) {
            if (currBook > 1) {
                currBook--;
                currChapter = bibleBooks.get(currBook - 1).chapterQty;
            } else {
                currBook = 1;
                currChapter = 1;
            }
        }
    }

    public boolean checkLastReader(Context activity) {
        SharedPreferences pref = activity.getSharedPreferences("myData", Context.MODE_PRIVATE);
        int lastPosition = pref.getInt("lastPosition", -1);
        // A stored position of 0 or more means a saved spot exists. It is loaded and then
        // overwritten with -1, so it is restored only once.
        if (lastPosition >= 0) {
            currPosition = lastPosition;
            currBook = pref.getInt("lastBook", 0);
            currChapter = pref.getInt("lastChapter", 0);
            setLastReader(activity, 0, 0, -1);
            return true;
        } else return false;
    }

    public void setLastReader(Context activity, int book, int chapter, int position) {
        SharedPreferences pref = activity.getSharedPreferences("myData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("lastBook", book);
        editor.putInt("lastChapter", chapter);
        editor.putInt("lastPosition", position);
        editor.apply();
    }

    /**
     * Returns the waiting position and resets it to -1, so a second call returns -1.
     */
    public int getCurrPositionOnce() {
        int res = currPosition;
        currPosition = -1;
        return res;
    }

    public void setSoundPlay(boolean play) {
        soundPlay = play;
    }

    public boolean isSoundPlaying() {
        return soundPlay;
    }

}
