/*
 * Checks the app's rule-level helpers directly, without opening any screen: paging across Bible
 * books, restoring a saved reading position, cutting a book's lines into chapters, storing
 * highlights and bookmarks, tutorial gating, swipe classification, theme switching, ad gating and
 * the billing check for ad removal. Each test drives singletons or static managers through one
 * shared Context. Each test expects default starting values: page 1:1, no saved reader, the red
 * theme and the tutorial off. Within a test the assertions follow one sequence of calls, so each
 * expectation depends on every call made before it.
 */
package com.example.triiip_pc.bibleprototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBook;
import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;
import com.example.triiip_pc.bibleprototype.recycleView.model.BookmarkRowModel;
import com.example.triiip_pc.bibleprototype.recycleView.model.HighlightRowModel;
import com.example.triiip_pc.bibleprototype.utils.BookmarkManager;
import com.example.triiip_pc.bibleprototype.utils.DetectSwipeGestureListener;
import com.example.triiip_pc.bibleprototype.utils.HighlightManager;
import com.example.triiip_pc.bibleprototype.utils.InAppBillingManager;
import com.example.triiip_pc.bibleprototype.utils.MyAdMob;
import com.example.triiip_pc.bibleprototype.utils.MyThemeManager;
import com.example.triiip_pc.bibleprototype.utils.TutorialManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RulesTest extends AppTestBase {

    /**
     * Assigned when the test instance is built, so it holds whatever the inherited app field holds
     * at that moment.
     */
    private final Context context = app;

    /**
     * Compares both the book and chapter fields of the singleton, with a label so a failure tells
     * which of the two moved.
     */
    private static void assertPage(BibleBookSingleton bible, int book, int chapter) {
        assertEquals("book", book, bible.currBook);
        assertEquals("chapter", chapter, bible.currChapter);
    }

    @Test
    public void pagingCrossesBooksAndStopsAtTheEndsOfTheBible() {
        BibleBookSingleton bible = BibleBookSingleton.getInstance();
        // Book A has 2 chapters and book B has 3, so the Bible's last page is 2:3.
        bible.setBibleBooks(new ArrayList<>(Arrays.asList(
                new BibleBook("a.txt", "A", "A", 2), new BibleBook("b.txt", "B", "B", 3))));

        // Going back from the very first page leaves the position at 1:1 rather than moving before
        // book 1.
        bible.previousPage();
        assertPage(bible, 1, 1);
        bible.nextPage();
        // Two steps from 1:1 go to 1:2 and then, past A's last chapter, to 2:1.
        bible.nextPage();
        assertPage(bible, 2, 1);
        // Going back from the first chapter of book 2 lands on the last chapter of book 1, 1:2,
        // not on 1:1.
        bible.previousPage();
        assertPage(bible, 1, 2);
        // The position is set by hand to the last page, 2:3, so nextPage is checked at the end of
        // the Bible, where it must not move.
        bible.currBook = 2;
        bible.currChapter = 3;
        bible.nextPage();
        assertPage(bible, 2, 3);
    }

    @Test
    public void savedReadingPositionIsRestoredOnlyOnce() {
        BibleBookSingleton bible = BibleBookSingleton.getInstance();
        // Nothing has been saved yet, so there is nothing to restore.
        assertFalse(bible.checkLastReader(context));

        // The saved position is book 2, chapter 3, at position 7. The first check restores the
        // page, and the second check returns false because a saved position is restored only once.
        bible.setLastReader(context, 2, 3, 7);
        assertTrue(bible.checkLastReader(context));
        assertPage(bible, 2, 3);
        assertFalse(bible.checkLastReader(context));
        // The position inside the chapter is also handed out once: the second read gives -1.
        assertEquals(7, bible.getCurrPositionOnce());
        assertEquals(-1, bible.getCurrPositionOnce());
    }

    @Test
    public void getChapterReturnsHeaderAndVersesOfThatChapterOnly() {
        BibleBook book = new BibleBook("a.txt", "A", "A", 2);
        // The div line is neither a chapter header nor a paragraph, so it must not appear in
        // either chapter.
        for (String line : new String[]{"<h4>Chapter 1</h4>", "<p>1 In the beginning",
                "<div>not a verse</div>", "<p>2 And the earth", "<h4>Chapter 2</h4>", "<p>1 Thus"}) {
            book.addLine(line);
        }

        // The h4 header comes back as plain text ahead of the verses, and the p tags are stripped
        // from the verses.
        assertEquals(Arrays.asList("Chapter 1", "1 In the beginning", "2 And the earth"),
                book.getChapter(1));
        assertEquals(Arrays.asList("Chapter 2", "1 Thus"), book.getChapter(2));
        // A chapter with no header among the lines gives an empty list rather than an error.
        assertTrue(book.getChapter(3).isEmpty());
    }

    @Test
    public void highlightOfTheSameVerseIsReplacedAndRemovedAlone() {
        HighlightManager.addHighlight(context, new HighlightRowModel(1, 2, 3, 10));
        HighlightManager.addHighlight(context, new HighlightRowModel(1, 2, 4, 20));
        // This has the same first three values as the first highlight, so it replaces that one.
        // Two entries remain, and the first now has color 30.
        HighlightManager.addHighlight(context, new HighlightRowModel(1, 2, 3, 30));

        List<HighlightRowModel> saved = HighlightManager.loadHighlight(context);
        assertEquals(2, saved.size());
        assertEquals(30, saved.get(0).getColor());

        // This differs from the saved verse-4 highlight only in its second value, so it must
        // remove nothing. The next call removes the verse-3 highlight, leaving the verse-4 one.
        HighlightManager.remove(context, 1, 9, 4);
        HighlightManager.remove(context, 1, 2, 3);
        saved = HighlightManager.loadHighlight(context);
        assertEquals(1, saved.size());
        assertEquals(4, saved.get(0).getLine());
    }

    @Test
    public void bookmarkIsRemovedByIndexAndAnIndexPastTheEndIsIgnored() {
        BookmarkManager.saveBookmark(context, "First", 1, 2, 3);
        BookmarkManager.saveBookmark(context, "Mine", 4, 5, 6);

        ArrayList<BookmarkRowModel> saved = BookmarkManager.loadBookmark(context);
        // Two bookmarks are saved, so index 5 is past the end and is ignored. Index 0 then removes
        // "First", leaving "Mine".
        BookmarkManager.remove(context, saved, 5);
        BookmarkManager.remove(context, saved, 0);
        saved = BookmarkManager.loadBookmark(context);
        assertEquals(1, saved.size());
        assertEquals("Mine", saved.get(0).getName());
    }

    @Test
    public void tutorialShowsEachHelpOnceOnlyWhenAllowed() {
        // Before the tutorial is allowed, no help screen may show and the app does not report that
        // it should ask.
        assertFalse(TutorialManager.canShow(context, "Home"));
        assertFalse(TutorialManager.ask(context));

        TutorialManager.allowTutorial(context, true);
        // Once allowed, each help key shows only the first time: "Home" a second time gives false,
        // while a new key, "Reader", still gives true.
        assertTrue(TutorialManager.canShow(context, "Home"));
        assertFalse(TutorialManager.canShow(context, "Home"));
        assertTrue(TutorialManager.canShow(context, "Reader"));
    }

    @Test
    public void swipeDirectionFollowsTheDominantAxisWithinDistanceLimits() {
        DetectSwipeGestureListener swipe = new DetectSwipeGestureListener();
        MotionEvent origin = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0);
        // With no listener set, onFling returns false even for a fling that goes nowhere.
        assertFalse("no listener, nothing to notify", swipe.onFling(origin, origin, 0, 0));

        List<Integer> got = new ArrayList<>();
        // The listener collects each direction it is told, so got holds exactly what one fling
        // reported.
        swipe.setListener(got::add);
        // {end x, end y, expected direction or null}
        int[][] cases = {
                {300, 450, DetectSwipeGestureListener.FLING_LEFT},
                {700, 550, DetectSwipeGestureListener.FLING_RIGHT},
                {550, 300, DetectSwipeGestureListener.FLING_UP},
                {450, 700, DetectSwipeGestureListener.FLING_DOWN},
                {519, 500}, {500, 481},     // shorter than 20px
                {1501, 500}, {500, 1501},   // longer than 1000px
        };
        for (int[] c : cases) {
            got.clear();
            MotionEvent end = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, c[0], c[1], 0);
            // With a listener set, onFling returns true for every case, including the ones that
            // report no direction.
            assertTrue(swipe.onFling(origin, end, 0, 0));
            List<Integer> expected = c.length > 2 ? Arrays.asList(c[2]) : new ArrayList<>();
            assertEquals("fling to " + c[0] + "," + c[1], expected, got);
        }

        got.clear();
        // A long press is reported as ON_CLICK, not as a direction.
        swipe.onLongPress(origin);
        assertEquals(Arrays.asList(DetectSwipeGestureListener.ON_CLICK), got);
    }

    @Test
    public void lightModeReturnsToTheLastLightThemeChosen() {
        // With no theme chosen, the theme is the red one.
        assertEquals(R.style.AppThemeRed, MyThemeManager.getThemeId(context));
        MyThemeManager.changeTheme(context, R.style.AppThemeBlue);
        // Night mode switches to the black theme, and light mode then brings back blue, the theme
        // last chosen, not the red default.
        MyThemeManager.nightMode(context);
        assertEquals(R.style.AppThemeBlack, MyThemeManager.getThemeId(context));
        MyThemeManager.lightMode(context);
        assertEquals(R.style.AppThemeBlue, MyThemeManager.getThemeId(context));
    }

    @Test
    public void adsShowOnlyWhenEnabledAndAfterTheCooldown() {
        MyAdMob ads = MyAdMob.getInstance();
        // Disabling wins even before any cooldown, and enabling alone is enough to allow an ad.
        ads.setEnable(false);
        assertFalse(ads.canShow());
        ads.setEnable(true);
        assertTrue(ads.canShow());

        // Right after a cooldown starts, ads are refused even though they are enabled.
        ads.cooldown();
        assertFalse(ads.canShow());
    }

    @Test
    public void billingCountsARemoveAdsSubscriptionTheLibraryRemembers() {
        // the library's own purchase cache: a remove-ads subscription it remembers counts as paid
        String prefs = context.getPackageName() + "_preferences";
        // The name built above, the package name plus "_preferences", is the default shared
        // preferences file name. commit writes the entry synchronously, before the billing
        // processor is created and reads it.
        context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit()
                .putString(prefs + ".subscriptions.cache.v2_6", "remove_ads_year>>>>>{}>>>>>sig").commit();
        BillingProcessor billing = InAppBillingManager.create(context, new NoOpBillingHandler());
        assertTrue(InAppBillingManager.checkHaveRemoveAds(context, billing));
        // The processor is released so it does not stay bound after the test.
        billing.release();
    }

    /**
     * Billing callbacks play no part in the check, so each is ignored.
     */
    private static class NoOpBillingHandler implements BillingProcessor.IBillingHandler {
        @Override public void onProductPurchased(String productId, TransactionDetails details) { }
        @Override public void onPurchaseHistoryRestored() { }
        @Override public void onBillingError(int errorCode, Throwable error) { }
        @Override public void onBillingInitialized() { }
    }
}
