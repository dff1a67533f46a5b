/*
 * Manages the app's data folder on external storage: createDirectory makes it when storage is
 * mounted, saveBuiltInModule copies a raw resource into it, and the two zip methods read an
 * archive stored there. Copy and read build the same path from
 * DataConstants.getFsExternalDataPath, so the file name must match between them.
 */
package com.example.triiip_pc.bibleprototype.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * bible resource manager
 */
public final class BibleResManager {

	/**
	 * create data directory
	 */
	public static void createDirectory() {
		
		// check state before copy module
		String state = Environment.getExternalStorageState();
		// If storage is not mounted nothing is created; saveBuiltInModule then fails on opening
		// its output file and only logs it.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return;
        }
		
		File moduleDir = new File(DataConstants.getFsExternalDataPath());
		if (!moduleDir.exists()) {
			if (!moduleDir.mkdirs()) {

				Log.e("biblelog", String.format(
						"Fail create module directory %1$s",
						moduleDir));
				return;
			}
		}
	}
	
	/**
	 * copy module file to sdcard
	 */
	public static void saveBuiltInModule(Context context, String name, int resId) {
		createDirectory();
		
		File moduleDir = new File(DataConstants.getFsExternalDataPath());
		try (
			//open file
			InputStream rawInput = context.getResources().openRawResource(resId);
		
			//open destination
			OutputStream output = new FileOutputStream(new File(moduleDir, name))
		) {
			byte[] buffer = new byte[1024];
			int size = 0;
			// read returns -1 at end of stream, ending the copy; failures are logged, not
			// rethrown, so the caller cannot tell a partial copy.
			while ((size = rawInput.read(buffer)) > 0) {
				output.write(buffer, 0, size);
			}
		} catch(Exception ex) {
			Log.e("BibleLog", ex.toString());
		}
	}
	
	/**
	 * read text file from zip file
	 */
	public static String readTextFromZip(String zipName, String path) throws IOException{
		try (ZipInputStream zipStream = new ZipInputStream(new FileInputStream(DataConstants.getFsExternalDataPath() + File.separator + zipName))) {
			String result = "";
			ZipEntry entry;
			while ((entry = zipStream.getNextEntry()) != null) {
				if (entry.getName().equals(path)) { 
					// ZipInputStream reports end of input at the end of the current entry, so the
					// Scanner reads just the matched file; every line gets a newline appended, and
					// an absent entry gives an empty string.
					Scanner input = new Scanner(zipStream, "utf-8");

					while (input.hasNextLine()) {
						String line = input.nextLine();
						result += line + "\n";
					}
					break;
				}			
			}
			return result;
		}
	}
	
	public static ZipInputStream getFileFromZip(String zipName) throws IOException{
		// The stream is returned open, before its first entry; the caller must close it.
		ZipInputStream zipStream = new ZipInputStream(new FileInputStream(DataConstants.getFsExternalDataPath() + File.separator + zipName));
		return zipStream;
	}
}
