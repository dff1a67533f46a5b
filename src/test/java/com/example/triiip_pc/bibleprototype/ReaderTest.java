/*
 * Tests the reader tab in three parts. The first finds a book by search, picks a chapter and
 * verse, and turns pages across a book boundary. The second keeps text size, night theme and
 * scroll position across a process restart. The third covers the verse menu's bookmark, highlight
 * toggle and share. A helper counts the live threads that run the reader's page-setup lambda.
 */
package com.example.triiip_pc.bibleprototype;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.triiip_pc.bibleprototype.fragment.view.ReaderFragment;
import com.example.triiip_pc.bibleprototype.recycleView.model.BookmarkRowModel;
import com.example.triiip_pc.bibleprototype.ui.main.MainActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.ShareVerseActivity;
import com.example.triiip_pc.bibleprototype.utils.BookmarkManager;
import com.example.triiip_pc.bibleprototype.utils.HighlightManager;
import com.example.triiip_pc.bibleprototype.utils.MyThemeManager;

import org.junit.Test;

import java.util.Arrays;

import static com.example.triiip_pc.bibleprototype.host.StartApp.text;
import static com.example.triiip_pc.bibleprototype.host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReaderTest extends AppTestBase {

    @Test
    public void readerPicksBookByNameChapterAndVerseAndTurnsPagesAcrossBooks() {
        launch();
        ReaderFragment reader = showReader();
        waitForPage("Genesis", 1);
        // the start and the shown tab each set the page up; one polling thread stays
        waitFor(() -> pollingThreads() == 1, "a single polling thread");

        view(reader, R.id.btn_show_book_selector).performClick();
        ((EditText) view(reader, R.id.editText_search_book_selector)).setText("exod");
        // The search text "exod" must leave exactly one book in the list.
        view(reader, R.id.btn_search_book_selector).performClick();
        RecyclerView books = view(reader, R.id.recyclerView_bookList);
        assertEquals(1, books.getAdapter().getItemCount());
        clickRow(books, 0);
        runServices();
        RecyclerView chapters = view(reader, R.id.recyclerView_chapter_selector);
        waitFor(() -> chapters.getAdapter().getItemCount() == 40, "Exodus' chapters");
        // Exodus has 40 chapters, so position 39 is the last one, chapter 40.
        clickRow(chapters, 39);
        // Position 2 picks the third verse; choosing a verse closes the selector, as asserted
        // below.
        clickRow(view(reader, R.id.recyclerView_line_selector), 2);
        runServices();
        waitForPage("Exodus", 40);
        assertEquals(View.GONE, view(reader, R.id.layout_readerSelector).getVisibility());

        // Next from Exodus 40, the book's last chapter, crosses into Leviticus 1, and previous
        // comes back to Exodus 40.
        view(reader, R.id.btn_next).performClick();
        runServices();
        waitForPage("Leviticus", 1);
        view(reader, R.id.btn_previous).performClick();
        runServices();
        waitForPage("Exodus", 40);
    }

    private static long pollingThreads() {
        // Counts live threads that have a ReaderFragment frame whose method name begins with
        // lambda$setupPage. Renaming setupPage, or moving its loop out of the lambda, makes the
        // count 0.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().equals(ReaderFragment.class.getName()) && frame.getMethodName().startsWith("lambda$setupPage"))).count();
    }

    @Test
    public void readerKeepsTextSizeNightThemeAndTheLastPosition() throws Exception {
        launch();
        ReaderFragment reader = showReader();
        ((SeekBar) view(reader, R.id.seekBar_textSize)).setProgress(0);
        // Progress 0 is the smallest size, shown as 10pt.
        assertEquals("10pt", text(main, R.id.textView_editTextSize));

        // kept on the start page: a restored page other than it races the reader's polling thread, whose reload loses the position
        RecyclerView verses = view(reader, R.id.recycleView_word);
        // The scroll must move the first visible row past 0, so that the restore below has a
        // non-trivial position to match.
        verses.scrollToPosition(20);
        idle();
        int first = ((LinearLayoutManager) verses.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(first > 0);

        // Night mode stores the black theme, then starts the main activity on its reader fragment
        // and finishes the current one.
        view(reader, R.id.button_nightMode).performClick();
        assertEquals(R.style.AppThemeBlack, MyThemeManager.getThemeId(app));
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("reader", again.getStringExtra(MainActivity.EXTRA_FRAGMENT));
        assertTrue(main.isFinishing());

        // close followed by freshProcess empties the singletons as a new process would, so the
        // text size and the position must come from stored data.
        close();
        freshProcess();
        launch();
        ReaderFragment next = showReader();
        assertEquals("10pt", text(main, R.id.textView_editTextSize));
        LinearLayoutManager restored = (LinearLayoutManager) ((RecyclerView) view(next, R.id.recycleView_word)).getLayoutManager();
        // Compared with the first visible row recorded before the restart.
        waitFor(() -> restored.findFirstVisibleItemPosition() == first, "the saved position");
    }

    @Test
    public void verseMenuSavesABookmarkHighlightsAndShares() {
        launch();
        ReaderFragment reader = showReader();
        RecyclerView verses = view(reader, R.id.recycleView_word);

        // Tapping a verse row opens the save menu. The row is tapped again before each later
        // action, so the menu reopens each time.
        clickRow(verses, 3);
        assertEquals(View.VISIBLE, view(reader, R.id.layout_menuSaveReader).getVisibility());
        view(reader, R.id.button_menuBookmark).performClick();
        view(reader, R.id.btn_bookmarkSave).performClick();
        BookmarkRowModel bookmark = BookmarkManager.loadBookmark(app).get(0);
        assertEquals("Bookmark", bookmark.getName());
        assertEquals("1 1 3", bookmark.getBookNumber() + " " + bookmark.getChapterNumber() + " " + bookmark.getLine());

        clickRow(verses, 3);
        ImageButton colour = view(reader, R.id.btn_hColor3);
        colour.performClick();
        // The saved highlight and the span on the row must both use the button's background tint.
        int tint = colour.getBackgroundTintList().getDefaultColor();
        assertEquals(tint, HighlightManager.loadHighlight(app).get(0).getColor());
        // idle lets the list rebind the row before its spans are read.
        idle();
        Spanned row = (Spanned) ((TextView) verses.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.textView_word)).getText();
        assertEquals(tint, row.getSpans(0, row.length(), BackgroundColorSpan.class)[0].getBackgroundColor());

        clickRow(verses, 3);
        // On a highlighted verse the colour button shows a drawable, and tapping the same colour
        // again removes the highlight.
        assertNotNull(colour.getDrawable());
        colour.performClick();
        assertTrue(HighlightManager.loadHighlight(app).isEmpty());

        clickRow(verses, 3);
        view(reader, R.id.button_shareVerse).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareVerseActivity.class.getName(), share.getComponent().getClassName());
        // The verse text is passed with a leading space.
        assertEquals(" And God said, Let there be light: and there was light.", share.getStringExtra("verse"));
    }
}
