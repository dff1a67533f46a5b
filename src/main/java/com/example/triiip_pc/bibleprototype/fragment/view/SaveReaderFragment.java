/*
 * Shows the user's saved bookmarks and highlights in two lists, switched by a tab bar, and lets
 * each entry be opened in the main pager, copied, shared or deleted. Each time the page becomes
 * visible, a background task loads the book content for every saved entry. Back on the main
 * thread, it reloads both lists from BookmarkManager and HighlightManager and builds fresh
 * adapters. Adapter callbacks come back here through the two click-listener interfaces, and each
 * deletion removes the row from the in-memory list, saves the whole list, then notifies the
 * adapter. Opening an entry writes book, chapter and line into BibleBookSingleton, resets the
 * sound service and switches the main ViewPager to page 1.
 */
package com.example.triiip_pc.bibleprototype.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;
import com.example.triiip_pc.bibleprototype.recycleView.adapter.BookmarkListAdapter;
import com.example.triiip_pc.bibleprototype.recycleView.adapter.HighlightListAdapter;
import com.example.triiip_pc.bibleprototype.recycleView.model.BookmarkRowModel;
import com.example.triiip_pc.bibleprototype.recycleView.model.HighlightRowModel;
import com.example.triiip_pc.bibleprototype.service.SoundPlayerForegroundService;
import com.example.triiip_pc.bibleprototype.ui.main.MainActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.ShareVerseActivity;
import com.example.triiip_pc.bibleprototype.utils.BookContentManager;
import com.example.triiip_pc.bibleprototype.utils.BookmarkManager;
import com.example.triiip_pc.bibleprototype.utils.HighlightManager;
import com.example.triiip_pc.bibleprototype.utils.TutorialManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Serves as the click listener for both adapters, so every position passed back is used directly
 * as an index into bookmarkRowModels or highlightRowModels.
 */
public class SaveReaderFragment extends Fragment implements BookmarkListAdapter.OnItemClickListener, HighlightListAdapter.OnItemClickListener {

    RecyclerView.LayoutManager layoutManager;
    RecyclerView.LayoutManager layoutManagerHighlight;

    RecyclerView recyclerView;
    TabLayout tabLayout;
    BookmarkListAdapter bookmarkListAdapter;
    /**
     * Starts as an empty list in init, so size checks made before the first load see zero;
     * loadBookmark later replaces it with the stored list.
     */
    ArrayList<BookmarkRowModel> bookmarkRowModels;

    HighlightListAdapter highlightListAdapter;
    RecyclerView recyclerViewHighlight;
    /**
     * Has no value until loadHighLight runs; the highlight adapter that drives its callbacks is
     * only created at that point.
     */
    ArrayList<HighlightRowModel> highlightRowModels;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The third argument is false because the Fragment attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_save_read, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned. init must run
        // before any load, since onPostExecute skips its work while recyclerView is still null.
        init(getView());
        if (getUserVisibleHint()) new loadingAsyncTask().execute(); // shown before its view was made
    }

    private void init(View view) {

        // Gives the bookmark size checks a list to test before the background load has finished.
        bookmarkRowModels = new ArrayList<>();

        // Tablayout
        tabLayout = view.findViewById(R.id.tabLayout);
        // Tab position 0 shows bookmarks and position 1 shows highlights; unselect and reselect
        // events need no handling.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchRecycle(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        recyclerView = view.findViewById(R.id.recycler_bookmark);
        // The fixed-size hint lets RecyclerView skip re-measuring itself when rows change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // highlight
        recyclerViewHighlight = view.findViewById(R.id.recyclerView_highlight);
        recyclerViewHighlight.setHasFixedSize(true);
        layoutManagerHighlight = new LinearLayoutManager(getContext());
        recyclerViewHighlight.setLayoutManager(layoutManagerHighlight);
        // Hidden at start so the bookmark list is the one on screen until the highlight tab is
        // chosen.
        recyclerViewHighlight.setVisibility(View.GONE);

        // init helpdialog here

        if (TutorialManager.canShow(getContext(), "SaveReader")) {

            // Only the last view in this list gets a tap handler, so tapping it is what closes the
            // tutorial.
            ArrayList<View> views = new ArrayList<>();
            views.add(view.findViewById(R.id.helpDialog1));
            views.add(view.findViewById(R.id.helpDialog2));

            TutorialManager.show(views);
            views.get(views.size() - 1).setOnClickListener((View tutorialView) -> {
                // The listener is cleared first so that another tap during the fade cannot start a
                // second animation.
                tutorialView.setOnClickListener(null);
                // Fades the view out over 400 ms; it is set to GONE only at the end, so it stops
                // taking touches once the fade is done.
                tutorialView.animate().alpha(0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        tutorialView.setVisibility(View.GONE);
                        ViewPager viewPager = getActivity().findViewById(R.id.viewPager_main);
                        // Moves the main pager on to page 4 once the tutorial on this page is
                        // dismissed.
                        viewPager.setCurrentItem(4);
                    }
                });
            });
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Called after bookmarkRowModels has been replaced, so the new adapter is built from the
     * current list and reports clicks back to this fragment.
     */
    public void setBookmarkListAdapter() {
        bookmarkListAdapter = new BookmarkListAdapter(getContext(), bookmarkRowModels);
        bookmarkListAdapter.setListener(this);
        recyclerView.setAdapter(bookmarkListAdapter);
    }

    /**
     * Mirrors setBookmarkListAdapter for the highlight list and must likewise follow any
     * replacement of highlightRowModels.
     */
    public void setHighlightListAdapter() {
        highlightListAdapter = new HighlightListAdapter(getContext(), highlightRowModels);
        highlightListAdapter.setListener(this);
        recyclerViewHighlight.setAdapter(highlightListAdapter);
    }

    @Override
    public void onBookmarkItemClick(int position) {
        // Ignores positions past the end of the list, which can arrive when a click races a
        // deletion or a reload.
        if (position >= bookmarkRowModels.size()) return;
        linkToReader(bookmarkRowModels.get(position).getBookNumber(),
                bookmarkRowModels.get(position).getChapterNumber(),
                bookmarkRowModels.get(position).getLine());
    }

    @Override
    public void onBookmarkItemLongClick(int position) {
        if (position >= bookmarkRowModels.size()) return;
        createPopupBookmark(position);
    }

    @Override
    public void onBookmarkItemOptionClick(View v, int position) {
        if (position >= bookmarkRowModels.size()) return;

        // Both lists use the same menu resource, so the item ids handled below match those in the
        // highlight handler.
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        popupMenu.getMenuInflater().inflate(R.menu.booknark_dropdown_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.item_readFull:
                    //link to reader
                    linkToReader(bookmarkRowModels.get(position).getBookNumber(),
                            bookmarkRowModels.get(position).getChapterNumber(),
                            bookmarkRowModels.get(position).getLine());
                    break;
                case R.id.item_copy:
                    // copy
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The plain-text clip carries only the verse text, under the label "verse".
                    ClipData clip = ClipData.newPlainText("verse", bookmarkRowModels.get(position).getWord());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.item_share:
                    Intent intent = new Intent(getActivity(), ShareVerseActivity.class);
                    // The verse text is passed under the extra key "verse".
                    intent.putExtra("verse", bookmarkRowModels.get(position).getWord());
                    startActivity(intent);
                    break;
                case R.id.item_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);
                    builder.setCancelable(true);
                    builder.setTitle(getString(R.string.delete));
                    builder.setMessage(getString(R.string.confirm_delete) + " " + getString(R.string.bookmark) + "?");
                    builder.setPositiveButton(getString(R.string.confirm),
                            (dialog, which) -> {
                                // The row is removed first, then the shortened list is saved, then
                                // the adapter is told which index went. This keeps storage, list
                                // and screen in agreement and animates only that one row.
                                bookmarkRowModels.remove(position);
                                BookmarkManager.saveBookmark(getContext(), bookmarkRowModels);
                                bookmarkListAdapter.notifyItemRemoved(position);
                                Toast.makeText(getContext(), getContext().getString(R.string.deleted), Toast.LENGTH_SHORT).show();

                            });
                    builder.setNegativeButton(getString(R.string.cancel),
                            (dialog, which) -> {

                            });
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.create().show();
                    break;

            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * Reads the stored bookmarks again and rebinds, so any change made in storage shows up on the
     * next load.
     */
    public void loadBookmark() {
        bookmarkRowModels = BookmarkManager.loadBookmark(getContext());
        setBookmarkListAdapter();
    }

    private void loadHighLight() {
        highlightRowModels = HighlightManager.loadHighlight(getContext());
        setHighlightListAdapter();
    }


    /**
     * A tab at position 2 or higher matches neither branch and leaves the visibility unchanged.
     * For position 1, the bookmark list is hidden, then the highlight list is shown and faded in
     * from alpha 0 to 1 over 200 ms.
     */
    private void switchRecycle(int position) {
        if (position == 0) {
            recyclerViewHighlight.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAlpha(0f);
            recyclerView.animate().alpha(1f).setDuration(200);
        } else if (position == 1) {
            recyclerView.setVisibility(View.GONE);
            recyclerViewHighlight.setVisibility(View.VISIBLE);
            recyclerViewHighlight.setAlpha(0f);
            recyclerViewHighlight.animate().alpha(1f).setDuration(200);
        }
    }

    /**
     * Shown on long press. Unlike the option-menu path, the title is the system alert title and
     * the message includes the bookmark's name.
     */
    public void createPopupBookmark(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);
        builder.setCancelable(true);
        builder.setTitle(getString(android.R.string.dialog_alert_title));
        builder.setMessage(getString(R.string.confirm_delete) + " " + getString(R.string.bookmark) + " " + bookmarkRowModels.get(position).getName() + "?");
        builder.setPositiveButton(getString(R.string.confirm),
                (dialog, which) -> {
                    // The size is checked again inside the button handler because the list can
                    // change while the dialog is open, for example when the background load
                    // replaces it.
                    if (bookmarkRowModels.size() > position) {
                        bookmarkRowModels.remove(position);
                        BookmarkManager.saveBookmark(getContext(), bookmarkRowModels);
                        bookmarkListAdapter.notifyItemRemoved(position);
                        Toast.makeText(getContext(), getContext().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> {

                });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.create().show();
    }


    @Override
    public void onHighlightItemClick(int position) {
        // Same bound check as the bookmark handlers, guarding against positions that no longer
        // exist in the current list.
        if (position >= highlightRowModels.size()) return;
        linkToReader(highlightRowModels.get(position).getBookNumber(),
                highlightRowModels.get(position).getChapterNumber(),
                highlightRowModels.get(position).getLine());
    }

    @Override
    public void onHighlightItemLongClick(int position) {
        if (position >= highlightRowModels.size()) return;
        createPopupHighlightDelete(position);
    }

    @Override
    public void onHighlightItemOptionClick(View v, int position) {
        if (position >= highlightRowModels.size()) return;

        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        // Reuses the bookmark menu resource; each item below acts on highlightRowModels instead.
        popupMenu.getMenuInflater().inflate(R.menu.booknark_dropdown_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.item_readFull:
                    //link to reader
                    linkToReader(highlightRowModels.get(position).getBookNumber(),
                            highlightRowModels.get(position).getChapterNumber(),
                            highlightRowModels.get(position).getLine());
                    break;
                case R.id.item_copy:
                    // copy
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("verse", highlightRowModels.get(position).getWord());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.item_share:
                    Intent intent = new Intent(getActivity(), ShareVerseActivity.class);
                    intent.putExtra("verse", highlightRowModels.get(position).getWord());
                    startActivity(intent);
                    break;
                case R.id.item_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);
                    builder.setCancelable(true);
                    builder.setTitle(getString(R.string.delete));
                    builder.setMessage(getString(R.string.confirm_delete) + " " + getString(R.string.highlight) + "?");
                    builder.setPositiveButton(getString(R.string.confirm),
                            (dialog, which) -> {
                                // Remove, save, then notify, in the same order as the bookmark
                                // deletion, so the stored highlights match what the list shows.
                                highlightRowModels.remove(position);
                                HighlightManager.saveHighlight(getContext(), highlightRowModels);
                                highlightListAdapter.notifyItemRemoved(position);
                                Toast.makeText(getContext(), getContext().getString(R.string.deleted), Toast.LENGTH_SHORT).show();

                            });
                    builder.setNegativeButton(getString(R.string.cancel),
                            (dialog, which) -> {

                            });
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.create().show();
                    break;
            }
            return false;
        });
        popupMenu.show();
    }

    private void createPopupHighlightDelete(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);
        builder.setCancelable(true);
        builder.setTitle(getString(android.R.string.dialog_alert_title));
        // Unlike the bookmark version, this message does not include the entry's name.
        builder.setMessage(getString(R.string.confirm_delete) + " " + getContext().getString(R.string.highlight) + "?");
        builder.setPositiveButton(getString(R.string.confirm),
                (dialog, which) -> {
                    // The size is re-checked for the same reason as in createPopupBookmark: the
                    // list may have shrunk or been replaced before the user confirmed.
                    if (highlightRowModels.size() > position) {
                        highlightRowModels.remove(position);
                        HighlightManager.saveHighlight(getContext(), highlightRowModels);
                        highlightListAdapter.notifyItemRemoved(position);
                        Toast.makeText(getContext(), getContext().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> {

                });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.create().show();
    }

    /**
     * Hands the chosen location to the shared singleton instead of passing it as an argument, so
     * whichever page shows the book reads currBook, currChapter and currPosition from there.
     */
    void linkToReader(int currBook, int currChapter, int currPosition) {
        BibleBookSingleton.getInstance().currBook = currBook;
        BibleBookSingleton.getInstance().currChapter = currChapter;

        // stop sound
        Intent intent = new Intent(getActivity(), SoundPlayerForegroundService.class);
        // Sends the reset action to the foreground sound service so that any audio already playing
        // does not carry over to the newly chosen passage.
        intent.setAction(SoundPlayerForegroundService.ACTION_RESET_MEDIA);
        // requireNonNull throws NullPointerException if the fragment is no longer attached, before
        // the service is started.
        Objects.requireNonNull(getContext()).startService(intent);

        BibleBookSingleton.getInstance().currPosition = currPosition;
        ViewPager viewPager = getActivity().findViewById(R.id.viewPager_main);
        // Switches the main pager to page 1 after the singleton has been updated.
        viewPager.setCurrentItem(1);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A new task starts on every visible transition, so returning to the page always reloads
        // both lists from storage.
        if (isVisibleToUser) {
            new loadingAsyncTask().execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results only for the request code defined in MainActivity; the "tag" extra says
        // which list to edit and "position" which row to remove.
        if (requestCode == MainActivity.REQUEST_PICT_DELETE_SAVE_READER) {
            if (resultCode == Activity.RESULT_OK) {
                String tag = data.getStringExtra("tag");
                // -1 is the fallback when no position extra is sent, which the check below treats
                // as nothing to delete.
                int position = data.getIntExtra("position", -1);

                if (tag == null || position == -1) {
                    return;
                }

                // The tag is compared against the localized bookmark and highlight strings, so the
                // sender must put the same resource text in the "tag" extra.
                if (tag.equals(getString(R.string.bookmark))) {
                    // A position beyond the list's end is ignored, which covers a list that was
                    // reloaded while the other activity was open.
                    if (bookmarkRowModels.size() > position) {
                        bookmarkRowModels.remove(position);
                        BookmarkManager.saveBookmark(getContext(), bookmarkRowModels);
                        bookmarkListAdapter.notifyItemRemoved(position);
                        Toast.makeText(getContext(), getContext().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                    }
                } else if (tag.equals(getString(R.string.highlight))) {
                    if (highlightRowModels.size() > position) {
                        highlightRowModels.remove(position);
                        HighlightManager.saveHighlight(getContext(), highlightRowModels);
                        highlightListAdapter.notifyItemRemoved(position);
                        Toast.makeText(getContext(), getContext().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * An inner class, so it can reach the fragment's fields and methods. The String parameter and
     * result types carry no data; the result is always null.
     */
    public class loadingAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Context context = getContext();
            if (context == null) return null; // the page is gone
            // Each stored entry triggers a load of its book. An IOException for one book is
            // printed and the loop continues with the next entry, so one failure does not stop the
            // rest.
            for (BookmarkRowModel bookmark : BookmarkManager.loadBookmark(context)) {
                try {
                    BookContentManager.loadBook(context, bookmark.getBookNumber());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Highlights are handled the same way after bookmarks; a book that appears in both
            // lists is requested once per entry.
            for (HighlightRowModel highlight : HighlightManager.loadHighlight(context)) {
                try {
                    BookContentManager.loadBook(context, highlight.getBookNumber());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (getContext() == null || recyclerView == null) return; // the page is gone, or has no view yet
            // onPostExecute runs on the main thread, where the RecyclerViews may be given new
            // adapters. Both lists are read from storage again here, not taken from the background
            // pass.
            loadBookmark();
            loadHighLight();
        }
    }

}
