/*
 * Fills one book of the shared BibleBookSingleton with its text from the bible zip on external
 * storage. loadBook takes a 1-based book number, checks storage permission, skips the book when
 * its chapter numbered chapterQty already has content, then streams the book's entry from the
 * archive line by line into addLine. Every exception is caught and logged, so a failure only shows
 * in the log.
 */
package com.example.triiip_pc.bibleprototype.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;

import java.io.IOException;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BookContentManager {

    public static void loadBook(Context context, int book) throws IOException {
        Log.d("BibleLog", "loadBook: 111");
        try {

            // It returns only when both storage permissions are denied; holding either one is
            // enough to go on.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            Log.d("BibleLog", "loadBook: 222");
            if (BibleBookSingleton.getInstance().getBibleBooks().size() > 0) {
                // book is 1-based: with 10 books, book 10 passes this check and maps to list index
                // 9 below.
                if (BibleBookSingleton.getInstance().getBibleBooks().size() >= book) {
                    // Reading goes on only while the chapter at chapterQty is empty, so a book
                    // that already has it filled is not read again.
                    if (BibleBookSingleton.getInstance().getBook(book).getChapter(BibleBookSingleton.getInstance().getBook(book).chapterQty).size() == 0) {
                        Log.d("BibleLog", "loadBook: 333");
                        // read from zip file
                        try (ZipInputStream zipIn = BibleResManager.getFileFromZip(DataConstants.ZIP_NAME)) {
                            ZipEntry entry;
                            Log.d("BibleLog", "loadBook: 444");
                            while ((entry = zipIn.getNextEntry()) != null) {
                                Log.d("BibleLog", "loadBook: " + entry.getName());
                                String entryName = entry.getName();
                                // Entries are matched by exact name against the book's pathName;
                                // the Scanner stops at the end of this entry and the loop then
                                // breaks.
                                if (entryName.equals(BibleBookSingleton.getInstance().getBibleBooks().get(book - 1).pathName)) {
                                    //read text file
                                    Log.d("BibleLog", "loadBook: 555");
                                    Scanner bookIn = new Scanner(zipIn, "utf-8");
                                    while (bookIn.hasNextLine()) {
                                        String line = bookIn.nextLine();
                                        BibleBookSingleton.getInstance().getBibleBooks().get(book - 1).addLine(line);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            Log.d("BibleLog", "loadBook: 666");
            ex.printStackTrace();
        }
    }
}
