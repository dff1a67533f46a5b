/*
 * Checks that each entry of the more tab starts its screen and that the about screen shows the app
 * name with its version. It also checks that the verse-of-the-day screen lists seven server
 * verses, whose first three rows are dated today, yesterday and a dd/MM/yyyy date.
 */
package com.example.triiip_pc.bibleprototype;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.triiip_pc.bibleprototype.fragment.view.EtcFragment;
import com.example.triiip_pc.bibleprototype.ui.sub.AboutActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.RemoveAdsActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.SettingActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.ShareVerseActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.VerseOfTheDayActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.VideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static com.example.triiip_pc.bibleprototype.host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreTabTest extends AppTestBase {

    @Test
    public void moreTabOpensEachOfItsScreens() {
        launch();
        showTab(4);
        EtcFragment more = fragment(EtcFragment.class);
        // entries and screens are parallel arrays: the entry at index i must start the activity at
        // index i. A started activity is only recorded, not created, so the next click still lands
        // on the tab.
        int[] entries = {R.id.btn_verseOfTheDay, R.id.linearLayout, R.id.btn_share, R.id.btn_abount, R.id.btn_setting, R.id.btn_removeAds};
        Class<?>[] screens = {VerseOfTheDayActivity.class, VideoActivity.class, ShareVerseActivity.class,
                AboutActivity.class, SettingActivity.class, RemoveAdsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            view(more, entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // setupActivity runs create, start and resume, so onCreate has already filled the version
        // line.
        assertEquals("Bible Prototype 1.0", ((TextView) about.findViewById(R.id.textView_version)).getText().toString());
    }

    @Test
    public void verseOfTheDayListsTheLastSevenDaysFromTheServer() {
        VerseOfTheDayActivity days = Robolectric.setupActivity(VerseOfTheDayActivity.class);
        RecyclerView list = days.findViewById(R.id.recyclerView_verseOfTheDay);
        // A child count above 2 means at least three rows are attached, and those rows are read
        // below by child index.
        waitFor(() -> list.getAdapter().getItemCount() == 7 && list.getChildCount() > 2, "seven verses");
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_YEAR, -2);
        // Rows older than yesterday show an English dd/MM/yyyy date; the third row is two days
        // back.
        String[] dates = {"Today", "Yesterday", new SimpleDateFormat("dd/MM/yyyy", new Locale("en")).format(twoDaysAgo.getTime())};
        for (int i = 0; i < dates.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(dates[i], ((TextView) row.findViewById(R.id.textView_date)).getText().toString());
            assertTrue(((TextView) row.findViewById(R.id.textView_verse)).getText().length() > 0);
        }
    }
}
