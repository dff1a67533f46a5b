/*
 * Drives the search tab end to end through the launched app. One test runs a real search and
 * follows a result into the reader. The other holds the search's background work in a paused
 * executor, so cancelling and overlapping searches can be tested at exact points. Views are found
 * through the inherited view and fragment helpers, and idle lets the main thread's queued work
 * run.
 */
package com.example.triiip_pc.bibleprototype;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;
import com.example.triiip_pc.bibleprototype.fragment.view.SearchFragment;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.example.triiip_pc.bibleprototype.host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SearchTest extends AppTestBase {

    @Test
    public void searchListsTheBooksThatHoldAWordAndOpensAResultInTheReader() {
        launch();
        showTab(2);
        SearchFragment search = fragment(SearchFragment.class);
        AutoCompleteTextView box = view(search, R.id.editText_search);
        RecyclerView results = view(search, R.id.recyclerView_search);

        // An empty query must not start a search, so no adapter is attached to the results list.
        view(search, R.id.btn_search).performClick();
        assertNull(results.getAdapter());

        box.setText("Melchizedek");
        view(search, R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, view(search, R.id.progressBar_search).getVisibility());
        // The progress bar is shown while the search runs and hidden when it ends, so its going to
        // GONE marks completion.
        waitFor(() -> view(search, R.id.progressBar_search).getVisibility() == View.GONE, "the search");
        // The query just run is added as the first autocomplete suggestion.
        assertEquals("Melchizedek", box.getAdapter().getItem(0));
        assertEquals(2, results.getAdapter().getItemCount());

        // The row is clicked before its views are read.
        clickRow(results, 1);
        View psalms = results.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Psalms", ((TextView) psalms.findViewById(R.id.textView_book)).getText().toString());
        assertEquals("1", ((TextView) psalms.findViewById(R.id.textView_amount)).getText().toString());
        // Tapping the header expands the row. idle runs the queued layout so the child list of
        // matches is visible.
        psalms.findViewById(R.id.section_tag).performClick();
        idle();
        RecyclerView matches = results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recycleView_child);
        assertEquals(View.VISIBLE, matches.getVisibility());
        // Opening the single Psalms match switches the pager to the reader at page 1, with book 19
        // and chapter 110 set.
        clickRow(matches, 0);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager_main)).getCurrentItem());
        assertEquals(19, BibleBookSingleton.getInstance().currBook);
        assertEquals(110, BibleBookSingleton.getInstance().currChapter);
    }

    @Test
    public void cancelOrANewSearchStopsTheSearchRunning() {
        launch();
        showTab(2);
        SearchFragment search = fragment(SearchFragment.class);
        AutoCompleteTextView box = view(search, R.id.editText_search);
        RecyclerView results = view(search, R.id.recyclerView_search);
        // the search's background work waits until the test runs it
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work now goes to this executor, so nothing in the background runs until
        // runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        box.setText("the");
        view(search, R.id.btn_search).performClick();
        // The cancel happens before any background work runs. Once the work does run, the list
        // stays empty and the progress bar reads 0.
        view(search, R.id.btn_cancelSearch).performClick();
        background.runAll();
        idle();
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(0, ((ProgressBar) view(search, R.id.progressBar_search)).getProgress());

        // a second search while the first still runs lists its own results only
        box.setText("Melchizedek");
        view(search, R.id.btn_search).performClick();
        // Run alone, "Melchizedek" gave 2 books in the first test. One row here shows that only
        // the second query's results are listed.
        box.setText("Jesus wept");
        view(search, R.id.btn_search).performClick();
        // searches run one after another: each queues the next as it ends
        while (background.hasQueuedTasks()) background.runAll();
        idle();
        assertEquals(1, results.getAdapter().getItemCount());
    }
}
