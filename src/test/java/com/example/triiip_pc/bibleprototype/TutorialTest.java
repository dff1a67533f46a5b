/*
 * Checks the first-run tutorial after its flag is reset: the app asks, then each tab shows its
 * help overlays in order. When a tab's last overlay is closed, the pager moves on to the next tab.
 * tapThrough asserts each overlay is visible before tapping it, so a missing or out-of-order
 * overlay fails the test.
 */
package com.example.triiip_pc.bibleprototype;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.triiip_pc.bibleprototype.fragment.view.HomeFragment;
import com.example.triiip_pc.bibleprototype.fragment.view.ReaderFragment;
import com.example.triiip_pc.bibleprototype.utils.TutorialManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TutorialTest extends AppTestBase {

    private void tapThrough(Fragment tab, int... overlays) {
        for (int overlay : overlays) {
            assertEquals(View.VISIBLE, view(tab, overlay).getVisibility());
            view(tab, overlay).performClick();
            // idle runs the queued work after each tap, so the next overlay is visible before it
            // is checked.
            idle();
        }
    }

    @Test
    public void afterAResetTheAppAsksThenShowsEachTabsHelpAndMovesOn() {
        TutorialManager.reset(app);
        launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.popup_askTotorial).getVisibility());
        main.findViewById(R.id.btn_tutorialStart).performClick();
        idle();
        // main is taken again from the controller, so later lookups use the activity the
        // controller holds after the start button.
        main = controller.get();
        assertEquals(View.GONE, main.findViewById(R.id.popup_askTotorial).getVisibility());

        ViewPager pages = main.findViewById(R.id.viewPager_main);
        tapThrough(fragment(HomeFragment.class), R.id.helpDialog1, R.id.helpDialog2);
        // Closing Home's second overlay moves the pager to the reader, item 1, and closing the
        // reader's third moves it to item 2.
        assertEquals(1, pages.getCurrentItem());
        tapThrough(fragment(ReaderFragment.class), R.id.helpDialog1, R.id.helpDialog2, R.id.helpDialog3);
        assertEquals(2, pages.getCurrentItem());
    }
}
