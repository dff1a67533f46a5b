package com.example.triiip_pc.bibleprototype.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.triiip_pc.bibleprototype.recycleView.model.HighlightRowModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All highlights are stored as one JSON array under key "highlight" in the "highlight" preferences
 * file. addHighlight keeps at most one per book, chapter and line.
 */
public class HighlightManager {

    /**
     * Replaces the whole stored list. commit writes synchronously.
     */
    public static void saveHighlight(Context context, ArrayList<HighlightRowModel> highlights) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("highlight", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        JSONArray jsonArray = new JSONArray();
        for (HighlightRowModel highlight : highlights) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("book", highlight.getBookNumber());
                jsonObject.put("chapter", highlight.getChapterNumber());
                jsonObject.put("line", highlight.getLine());
                jsonObject.put("color", highlight.getColor());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        editor.putString("highlight", jsonArray.toString());
        editor.commit();
    }

    public static ArrayList<HighlightRowModel> loadHighlight(Context context) {
        ArrayList<HighlightRowModel> highlights = new ArrayList<>();

        SharedPreferences sharedPreferences = context.getSharedPreferences("highlight", Context.MODE_PRIVATE);
        // When nothing has been saved, "[]" gives an empty list.
        String json = sharedPreferences.getString("highlight", "[]");

        // A malformed entry stops parsing, and the entries read before it are still returned.
        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int book = jsonObject.getInt("book");
                int chapter = jsonObject.getInt("chapter");
                int line = jsonObject.getInt("line");
                int color = jsonObject.getInt("color");

                HighlightRowModel highlight = new HighlightRowModel(book, chapter, line, color);
                highlights.add(highlight);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return highlights;
    }

    /**
     * Book, chapter and line form the key. A match is replaced in place and keeps its position,
     * for example to change only the color. Otherwise the highlight is appended.
     */
    public static void addHighlight(Context context, HighlightRowModel highlight) {
        ArrayList<HighlightRowModel> highlights = HighlightManager.loadHighlight(context);
        for (int i = 0; i < highlights.size(); i++) {
            if (highlights.get(i).getBookNumber() == highlight.getBookNumber() &&
                    highlights.get(i).getChapterNumber() == highlight.getChapterNumber() &&
                    highlights.get(i).getLine() == highlight.getLine()) {
                highlights.set(i, highlight);
                HighlightManager.saveHighlight(context, highlights);
                return;
            }
        }
        highlights.add(highlight);
        HighlightManager.saveHighlight(context, highlights);
    }

    /**
     * Removes only the first match and relies on addHighlight keeping keys unique. When nothing
     * matches, nothing is saved.
     */
    public static void remove(Context context, int book, int chapter, int line) {
        ArrayList<HighlightRowModel> highlights = HighlightManager.loadHighlight(context);
        for (int i = 0; i < highlights.size(); i++) {
            if (highlights.get(i).getBookNumber() == book &&
                    highlights.get(i).getChapterNumber() == chapter &&
                    highlights.get(i).getLine() == line) {
                highlights.remove(i);
                HighlightManager.saveHighlight(context, highlights);
                return;
            }
        }
    }

    /**
     * An index past the end is ignored. The caller's list is changed and becomes the stored list.
     */
    public static void remove(Context context, ArrayList<HighlightRowModel> highlights, int index){
        if (index >= highlights.size()){return;}
        highlights.remove(index);
        HighlightManager.saveHighlight(context, highlights);
    }

}
