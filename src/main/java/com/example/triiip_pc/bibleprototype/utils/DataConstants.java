/*
 * Holds the archive name, storage folder names and remote base URLs; VerseOfTheDayActivity appends
 * the year and ".txt" to VERSE_URL, and getFsExternalDataPath joins the external storage root,
 * BiblePrototype and modules into <root>/BiblePrototype/modules.
 */
package com.example.triiip_pc.bibleprototype.utils;

import android.os.Environment;

import java.io.File;

public final class DataConstants {

    /**
     * resource name
     */
    public static final String ZIP_NAME = "bible_nlt_en.zip";
	/**
     * dir names on external storage
     */
	private final static String APP_DIR_NAME = "BiblePrototype";
	private final static String FS_DATA_DIR_NAME = "modules";

    // url
    public static final String VERSE_URL = "https://verse-host.example/app/Verseoftheday/";
    public static final String IMAGE_PATH = "https://verse-host.example/BibleAndroidS/Photos/Image";

	
	/**
     * get application data path on external storage
     */
    public static String getFsExternalDataPath() {
		return Environment.getExternalStorageDirectory() + File.separator
				+ APP_DIR_NAME + File.separator + FS_DATA_DIR_NAME;
    }

}
