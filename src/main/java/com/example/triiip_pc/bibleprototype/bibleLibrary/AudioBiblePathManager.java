/*
 * Builds the audio file name for a book and chapter by joining a two-digit book number, a short
 * code looked up in bookNames by that number, and a three-digit chapter number.
 */
package com.example.triiip_pc.bibleprototype.bibleLibrary;

import java.text.DecimalFormat;

public class AudioBiblePathManager {
    static String[] bookNames = {"ge", "ex", "le", "nu", "de", "jos", "jud", "ru", "1sa", "2sa", "1ki", "2ki", "1ch", "2ch", "ezr", "ne", "es", "job", "ps",
            "pr", "ec", "so", "isa", "jer", "la", "eze", "da", "ho", "joe", "am", "ob", "jon", "mic", "na", "hab", "zep", "hag", "zec", "mal", "mt", "mr"
            , "lu", "joh", "ac", "ro", "1co", "2co", "ga", "eph", "php", "col", "1th", "2th", "1ti", "2ti", "tit", "phm", "heb", "jas", "1pe", "2pe", "1jo",
            "2jo", "3jo", "jude", "re"

    };

    static public String getPath(int book, int chapter) {
        String res = "";
        // Book is 1-based over the 66 codes: book 3, chapter 7 gives "03_le_007.mp3", and a book
        // below 1 or above 66 throws ArrayIndexOutOfBoundsException.
        res += new DecimalFormat("00").format(book) + "_" + bookNames[book - 1] + "_";
        res += new DecimalFormat("000").format(chapter) + ".mp3";

        return res;
    }
}
