package com.example.triiip_pc.bibleprototype;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.triiip_pc.bibleprototype.fragment.view.SaveReaderFragment;
import com.example.triiip_pc.bibleprototype.recycleView.model.HighlightRowModel;
import com.example.triiip_pc.bibleprototype.utils.BookmarkManager;
import com.example.triiip_pc.bibleprototype.utils.HighlightManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import static com.example.triiip_pc.bibleprototype.host.StartApp.text;
import static com.example.triiip_pc.bibleprototype.host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SavedTest extends AppTestBase {

    @Test
    public void savedListsOpenInTheReaderAndDeleteAfterConfirming() {
        // This bookmark points at Genesis 1:3, the verse the reader must show after the tap.
        BookmarkManager.saveBookmark(app, "Light", 1, 1, 3);
        // Two highlights in different colours, so the two rows' tags can be compared.
        HighlightManager.addHighlight(app, new HighlightRowModel(2, 3, 5, Color.YELLOW));
        HighlightManager.addHighlight(app, new HighlightRowModel(1, 1, 1, Color.GREEN));
        launch();
        showTab(3);
        SaveReaderFragment saved = fragment(SaveReaderFragment.class);
        RecyclerView bookmarks = view(saved, R.id.recycler_bookmark);
        RecyclerView highlights = view(saved, R.id.recyclerView_highlight);
        // The lists fill in the background, so wait until the adapter is set.
        waitFor(() -> highlights.getAdapter() != null, "the saved lists");

        clickRow(bookmarks, 0);
        assertEquals("3 And God said, Let there be light: and there was light.",
                text(main, R.id.textView_content));
        // Copy from a bookmark's menu puts the verse shown in the reader on the clipboard.
        bookmarks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_option).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_copy));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals(text(main, R.id.textView_content), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A long press asks first; only the positive button deletes, and idle() lets the deletion
        // finish.
        bookmarks.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(BookmarkManager.loadBookmark(app).isEmpty());

        ((TabLayout) view(saved, R.id.tabLayout)).getTabAt(1).select();
        // Without measure and layout the RecyclerView binds no rows, and the view-holder lookups
        // return null.
        highlights.measure(0, 0);
        highlights.layout(0, 0, 480, 2000);
        // each row's colour tag is tinted on a drawable state of its own
        assertNotSame(colourTag(highlights, 0).getConstantState(), colourTag(highlights, 1).getConstantState());
        // Rows keep insertion order, so row 0 is Exodus 3; opening it moves the pager to the
        // reader page.
        clickRow(highlights, 0);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager_main)).getCurrentItem());
        waitForPage("Exodus", 3);
    }

    private Drawable colourTag(RecyclerView highlights, int position) {
        return highlights.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.viewTag).getBackground();
    }

    @Test
    public void savedListsThatLoadAfterThePageIsGoneAreDropped() {
        // A load that ends after the fragment is removed must be dropped without touching the
        // fragment.
        BookmarkManager.saveBookmark(app, "Light", 1, 1, 3);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        SaveReaderFragment saved = new SaveReaderFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, saved).commitNow();
        // The paused executor holds the background load until runAll().
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        saved.setUserVisibleHint(true);
        background.runAll();
        // The result is delivered only after the fragment is removed, so it arrives with no
        // context to use.
        host.getSupportFragmentManager().beginTransaction().remove(saved).commitNow();
        idle();
        assertNull(saved.getContext());
    }
}
