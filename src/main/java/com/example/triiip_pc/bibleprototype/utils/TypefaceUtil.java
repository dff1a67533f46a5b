/*
 * Stores a font resource id in "myData" preferences and applies it by replacing the static
 * Typeface.SANS_SERIF through reflection. Code that later reads that field gets the chosen font.
 * setFont only stores the id, so the change appears after the next overrideFont, which
 * MyThemeManager.setTheme calls.
 */
package com.example.triiip_pc.bibleprototype.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import androidx.core.content.res.ResourcesCompat;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtil {

    public static void overrideFont(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("myData", Context.MODE_PRIVATE);
            int fontId = sharedPreferences.getInt("fontId", 0);
            Typeface typeface = null;
            // A stored id of 0 means no font was chosen, and the field is then set to null.
            if(fontId != 0) typeface = ResourcesCompat.getFont(context, fontId);
            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField("SANS_SERIF");
            defaultFontTypefaceField.setAccessible(true);
            // The field is static, so the target object passed is null.
            defaultFontTypefaceField.set(null, typeface);
        } catch (Exception e) {
            // Any failure, such as a missing field, denied access or a missing font, is logged
            // here and the field keeps its previous value.
            Log.e("Typeface", e.toString());
        }
    }

    public static void setFont(Context context, int fontId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("myData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("fontId", fontId);
        editor.commit();
    }

    public static int getFont(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("myData", Context.MODE_PRIVATE);
        return(sharedPreferences.getInt("fontId", 0));
    }
}
