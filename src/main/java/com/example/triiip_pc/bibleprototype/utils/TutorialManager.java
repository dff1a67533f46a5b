/*
 * Tracks tutorial prompts in "tutorialData" preferences and steps through overlay views. reset
 * clears every flag and sets askTutorial, so the next call to ask returns true once. allowTutorial
 * records the user's answer. canShow then lets each named tutorial appear once, and only while
 * tutorials are allowed. show chains a list of views so that tapping one fades it out and reveals
 * the next.
 */
package com.example.triiip_pc.bibleprototype.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.List;

public class TutorialManager {

    public static boolean ask(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tutorialData", Context.MODE_PRIVATE);
        boolean askTutorial = sharedPreferences.getBoolean("askTutorial", false);
        // One-shot flag: reading true clears it, so a second call returns false until reset runs
        // again.
        if(askTutorial) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("askTutorial", false);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }
    public static void allowTutorial(Context context, boolean allow) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tutorialData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("allowTutorial", allow);
        editor.commit();
    }

    public static boolean canShow(Context context, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tutorialData", Context.MODE_PRIVATE);
        boolean allowTutorial = sharedPreferences.getBoolean("allowTutorial", false);
        // Defaults to false, so nothing shows until allowTutorial(context, true) has been called.
        if(!allowTutorial) return false;

        String nameShow = "showHelp" + name;
        // Each name gets its own key with a default of true. Example: "Home" uses "showHelpHome",
        // and the first call returns true and stores false, so later calls return false.
        boolean showTutorial = sharedPreferences.getBoolean(nameShow, true);
        if(showTutorial) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(nameShow, false);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    public static void show(List<View> arrayList) {
        int size =  arrayList.size();
        // The loop stops before the last view, which gets no click listener. For three views,
        // tapping view 0 reveals view 1 and tapping view 1 reveals view 2.
        for(int i = 0; i<size-1; i++) {
            final int finalI = i+1;
            final View view = arrayList.get(i);
            view.setOnClickListener(v -> {
                // The listener is removed on the first tap, so extra taps during the 400 ms fade
                // do not fire it again.
                view.setOnClickListener(null);
                view.animate().alpha(0.0f).setDuration(400)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The view becomes GONE after the fade, so the transparent view
                                // stops taking space and touches.
                                view.setVisibility(View.GONE);
                            }
                        });
                // The next view appears at once, while the current one is still fading.
                arrayList.get(finalI).setVisibility(View.VISIBLE);
            });
        }
        // Only the first view is shown to start, and an empty list throws here.
        arrayList.get(0).setVisibility(View.VISIBLE);
    }

    public static void reset(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tutorialData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing first also removes allowTutorial and every per-name showHelp flag, so all
        // tutorials become eligible again.
        editor.clear();
        editor.putBoolean("askTutorial", true);
        editor.commit();
    }
}
