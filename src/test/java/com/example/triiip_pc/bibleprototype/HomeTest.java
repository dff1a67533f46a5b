/*
 * Checks the home tab on a first launch. The streak and day count are 1, today's weekday button is
 * checked, and a verse from the server shows over its photo. Tapping the verse opens the share
 * editor, and sharing a captured image starts a chooser, but starts nothing when the gallery write
 * fails. A second test stores earlier visit data and reads the streak, perfect-week and day counts
 * that a new home fragment shows.
 */
package com.example.triiip_pc.bibleprototype;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.triiip_pc.bibleprototype.fragment.view.HomeFragment;
import com.example.triiip_pc.bibleprototype.ui.sub.ShareVerseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Year;
import java.util.Calendar;

import static com.example.triiip_pc.bibleprototype.host.StartApp.text;
import static com.example.triiip_pc.bibleprototype.host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    @Test
    public void homeCountsTheDayAndShowsTheServersVerseOnItsPhoto() throws Exception {
        launch();
        HomeFragment home = fragment(HomeFragment.class);
        assertEquals("1", text(main, R.id.textView_streak));
        assertEquals("1 days in the app", text(main, R.id.textView_countDay));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int[] days = {R.id.radioBtn_day1, R.id.radioBtn_day2, R.id.radioBtn_day3, R.id.radioBtn_day4,
                R.id.radioBtn_day5, R.id.radioBtn_day6, R.id.radioBtn_day7};
        for (int i = 0; i < 7; i++) {
            // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so index i is weekday i + 1.
            assertEquals(i + 1 == today, ((RadioButton) view(home, days[i])).isChecked());
        }

        TextView verse = view(home, R.id.textView_verseOfTheDay);
        ImageView photo = view(home, R.id.imageView_showVerse);
        waitFor(() -> photo.getDrawable() != null && view(home, R.id.view_frameShowVerse).getBackground() instanceof ColorDrawable,
                "the verse's photo and its frame colour");
        String verses = Files.readString(Path.of("stubs/server/verses.txt"));
        // Each server line has a bar before the verse and a newline after it, so this checks that
        // the whole shown text is one listed verse.
        assertTrue(verse.getText().length() > 0 && verses.contains("|" + verse.getText() + "\n"));
        assertEquals(verse.getText().toString(), text(main, R.id.textView_showVerse));

        view(home, R.id.layout_contentShowVerse).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareVerseActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getStringExtra("imageUrl").startsWith("https://verses.example/BibleAndroidS/Photos/Image"));

        view(home, R.id.btn_shareShowVerse).performClick();
        Dialog capture = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) capture.findViewById(R.id.imageView)).getDrawable());
        capture.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        galleryFailsNextImage(main);
        shadowOf(main).clearNextStartedActivities();
        capture.findViewById(R.id.btn_share).performClick();
        // With the image write failing, no share chooser is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Home's streak and perfect weeks after a last visit some days ago, as "streak perfectWeeks days". */
    private String homeAfter(int daysAgo, String stampDayInWeek, int lastDayOfWeek) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // The last visit is stored as a day of the year, today minus daysAgo. A negative daysAgo
        // therefore gives a day above today's.
        app.getSharedPreferences("userData", Context.MODE_PRIVATE).edit().putInt("lastDay", today - daysAgo)
                .putInt("streak", 3).putInt("perfectWeek", 1).putInt("countDay", 9)
                .putString("stampDayInWeek", stampDayInWeek).putInt("lastDayOfWeek", lastDayOfWeek).commit();
        // commitNow attaches the fragment synchronously, so its text views hold the computed
        // values when they are read.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        HomeFragment home = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return text(host, R.id.textView_streak) + " " + text(host, R.id.textView_perfectWeek) + " " + text(host, R.id.textView_countDay);
    }

    @Test
    public void streakAndPerfectWeekFollowTheDaysOfUse() {
        StringBuilder allButToday = new StringBuilder("1111111");
        // Subtracting 1 maps Sunday to index 0, so the string marks every weekday as stamped
        // except today.
        allButToday.setCharAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, '0');

        // On the same day nothing changes: 3, 1, 9. A visit yesterday gives streak 4 and 10 days.
        // A gap of two days resets the streak to 1 while the days still count up.
        assertEquals("3 1 9 days in the app", homeAfter(0, "0000000", 1));
        assertEquals("4 1 10 days in the app", homeAfter(1, "0000000", 1));
        assertEquals("1 1 10 days in the app", homeAfter(2, "0000000", 1));
        // With every other weekday stamped, today completes the week and perfect weeks go from 1
        // to 2. The same stamps with lastDayOfWeek 8 leave it at 1.
        assertEquals("4 2 10 days in the app", homeAfter(1, allButToday.toString(), 1));
        assertEquals("4 1 10 days in the app", homeAfter(1, allButToday.toString(), 8));
        // yesterday was last year's last day: its day of the year is above today's
        assertEquals("4 1 10 days in the app", homeAfter(1 - Year.now().minusYears(1).length(), "0000000", 1));
    }
}
