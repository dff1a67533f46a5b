/*
 * Keeps bookmarks as one JSON array string under the key "bookmark" in the private
 * SharedPreferences file of the same name, each element holding name, book, chapter and line.
 * Every change loads the whole list, edits it and writes it all back through the list form of
 * saveBookmark.
 */
package com.example.triiip_pc.bibleprototype.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.recycleView.model.BookmarkRowModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkManager {

    public static void saveBookmark(Context context, ArrayList<BookmarkRowModel> bookmarks) {
        SharedPreferences sp = context.getSharedPreferences("bookmark", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        JSONArray jsonArray = new JSONArray();

        for (BookmarkRowModel bookmark : bookmarks) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", bookmark.getName());
                jsonObject.put("book", bookmark.getBookNumber());
                jsonObject.put("chapter", bookmark.getChapterNumber());
                jsonObject.put("line", bookmark.getLine());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        editor.putString("bookmark", jsonArray.toString());
        // commit writes synchronously, so the data is stored when the method returns.
        editor.commit();
    }

    public static ArrayList<BookmarkRowModel> loadBookmark(Context context) {
        ArrayList<BookmarkRowModel> bookmarks = new ArrayList<>();

        SharedPreferences sp = context.getSharedPreferences("bookmark", Context.MODE_PRIVATE);
        // A missing key reads as "[]", giving an empty list.
        String json = sp.getString("bookmark", "[]");

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                int bookNumber = jsonObject.getInt("book");
                int chapterNumber = jsonObject.getInt("chapter");
                int line = jsonObject.getInt("line");

                BookmarkRowModel bookmark = new BookmarkRowModel(name, bookNumber, chapterNumber, line);
                bookmarks.add(bookmark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bookmarks;
    }


    public static void saveBookmark(Context context, String name, int bookNumber, int chapterNumber, int line) {

        // An empty name falls back to the bookmark string resource; duplicates are not checked, so
        // the same place can be saved twice.
        if (name.equals("")) {
            name = context.getString(R.string.bookmark);
        }

        ArrayList<BookmarkRowModel> bookmarks = loadBookmark(context);
        BookmarkRowModel bookmark = new BookmarkRowModel(name, bookNumber, chapterNumber, line);
        bookmarks.add(bookmark);
        saveBookmark(context, bookmarks);
    }

    public static void remove(Context context, ArrayList<BookmarkRowModel> bookmarks, int index){
        // An index at or past the end is ignored; otherwise the caller's list is changed in place
        // and then stored.
        if (index >= bookmarks.size()){return;}
        bookmarks.remove(index);
        saveBookmark(context, bookmarks);
    }

}
