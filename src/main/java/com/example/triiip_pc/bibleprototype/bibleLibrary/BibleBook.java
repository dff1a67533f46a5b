/*
 * Holds one book's names, chapter count and resource name with its raw text as HTML-like lines,
 * and pulls one chapter's plain text out of those lines. Text is appended with addLine or replaced
 * as a whole list, and getChapter then scans it top to bottom.
 */
package com.example.triiip_pc.bibleprototype.bibleLibrary;

import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;

/**
 * Contains ALL the contents.
 * Get and preprocess.
 */
public class BibleBook {

    public String pathName = "";
    public String name = "";
    public String shortName = "";
    public int chapterQty = 0;
    public ArrayList<String> texts;

    public BibleBook(String filename, String name, String shortName, int chapterQty) {
        this.pathName = filename;
        this.name = name;
        this.shortName = shortName;
        this.chapterQty = chapterQty;
        this.texts = new ArrayList<>();
    }

    public void addLine(String line) {
        texts.add(line);
    }

    public void clearLine() {
        texts.clear();
    }

    public ArrayList<String> getChapter(int chapterNumber) {
        ArrayList<String> res = new ArrayList<>();

        // If chapterNumber is below 1 or beyond the number of headers, no header matches and an
        // empty list comes back.
        try {
            // counts chapter headers; -1 once the requested chapter has been found
            int currChapter = 1;
            // get data
            for (String line : texts) {
                // An <h4> line is a chapter header, and headers are counted until the requested
                // one is found. The next header after it ends the scan, so chapter 2 yields header
                // 2 plus the <p> lines before header 3.
                if (line.startsWith("<h4>")) {
                    if (currChapter != -1) {
                        if (chapterNumber == currChapter) {
                            currChapter = -1;
                            line = line.replace("<h4>", "");
                            line = line.replace("</h4>", "");

                            Spanned html = Html.fromHtml(line);
                            res.add(html.toString());
                        } else currChapter++;
                    } else break;
                } else if (currChapter == -1) {
                    if (line.startsWith("<p>")) {
                        // Keeps only the text after the first <p>, and lines without <p> are
                        // skipped.
                        line = line.split("<p>", -1)[1];
                        Spanned html = Html.fromHtml(line);
                        res.add(html.toString());
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so the caller gets whatever lines were collected so far.
            e.printStackTrace();
        }

        return res;
    }

}
