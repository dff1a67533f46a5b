/*
 * Persists the chosen theme style id in "myData" preferences and applies it together with the
 * saved font. "theme" holds the active style. "themeLight" remembers the last non-black theme so
 * lightMode can return to it after nightMode. Every writer commits before calling setTheme, so
 * setTheme reads the new value.
 */
package com.example.triiip_pc.bibleprototype.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.triiip_pc.bibleprototype.R;

public class MyThemeManager {

    public static void setTheme(Context mContext) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("myData", Context.MODE_PRIVATE);
        // AppThemeRed is the default when nothing is stored.
        int themeId = sharedPreferences.getInt("theme", R.style.AppThemeRed);
        mContext.setTheme(themeId);
        // The font override runs after the theme on every apply, so a theme change also reapplies
        // the saved font.
        TypefaceUtil.overrideFont(mContext);
    }

    public static void changeTheme(Context context, int themeId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("myData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Black is left out so themeLight keeps the last light choice. Example: changeTheme(Blue)
        // stores Blue under both keys, nightMode sets theme to Black, and lightMode restores Blue.
        if(themeId != R.style.AppThemeBlack) {
            editor.putInt("themeLight", themeId);
        }
        editor.putInt("theme", themeId);
        editor.commit();

        setTheme(context);
    }

    public static void lightMode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("myData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Falls back to AppThemeRed if no light theme was ever chosen.
        int themeIdLight = sharedPreferences.getInt("themeLight", R.style.AppThemeRed);
        editor.putInt("theme", themeIdLight);
        editor.commit();

        setTheme(context);
    }

    public static void nightMode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("myData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("theme", R.style.AppThemeBlack);
        editor.commit();

        setTheme(context);
    }

    public static int getThemeId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("myData", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("theme", R.style.AppThemeRed);
    }
}
