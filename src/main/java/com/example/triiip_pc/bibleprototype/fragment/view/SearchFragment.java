/*
 * Text search over every Bible book, with matches grouped by book in a RecyclerView. Tapping the
 * search button or the keyboard's search key starts an AsyncTask that loads each book in turn and
 * checks every verse without regard to case. Each hit is posted to the UI thread and added to its
 * book's group, while the progress bar advances once per book. A cancel button sets a volatile
 * flag that the background loop reads. Each non-empty query is stored in the "userData"
 * SharedPreferences set, which feeds the field's dropdown, and tapping a result makes that chapter
 * current and moves the main ViewPager to page 1.
 */
package com.example.triiip_pc.bibleprototype.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBook;
import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;
import com.example.triiip_pc.bibleprototype.recycleView.adapter.SearchBookListAdapter;
import com.example.triiip_pc.bibleprototype.recycleView.model.SearchBookRowModel;
import com.example.triiip_pc.bibleprototype.recycleView.model.SearchRowModel;
import com.example.triiip_pc.bibleprototype.service.SoundPlayerForegroundService;
import com.example.triiip_pc.bibleprototype.utils.BookContentManager;
import com.example.triiip_pc.bibleprototype.utils.TutorialManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class SearchFragment extends Fragment implements View.OnClickListener{
    AutoCompleteTextView edSearch;
    ImageButton btnSearch;
    View btnClearText;
    ProgressBar progressBarSearch;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    SearchBookListAdapter searchBookListAdapter;
    ArrayList<SearchBookRowModel> bookRows;
    View btnCancelSearch;
    /**
     * Holds the query history in memory; it is replaced from preferences in init and whenever the
     * page becomes visible, and because it is a set, repeating a query adds no second entry.
     */
    Set<String> searchHistory = new HashSet<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up only here, after onCreateView has inflated the layout, so
        // getView() is non-null.
        init(getView());
    }

    private void init(View view) {
        btnSearch = view.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
        edSearch = view.findViewById(R.id.editText_search);
        // Hides the soft keyboard whenever the search field loses focus.
        edSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
                hideKeyboard(v);
        });
        // Sends the keyboard's search action through the same onClick path as the button;
        // returning true consumes the action.
        edSearch.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId== EditorInfo.IME_ACTION_SEARCH){
                btnSearch.callOnClick();
                return true;
            }
            return false;
        });
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the field holds text; the field of that name
                // is assigned a few lines below, before any typing can fire this watcher.
                if(edSearch.getText().toString().equals(""))
                    btnClearText.setVisibility(View.GONE);
                else
                    btnClearText.setVisibility(View.VISIBLE);
            }
        });
        btnClearText = view.findViewById(R.id.btn_clearText);
        btnClearText.setOnClickListener((view1)->{
            edSearch.setText("");
        });
        // Stays hidden until the watcher sees text in the field.
        btnClearText.setVisibility(View.GONE);

        SharedPreferences userData = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
        // Copied into a new set because the set returned by getStringSet must not be modified by
        // the caller.
        searchHistory = new HashSet<String>(userData.getStringSet("searchHistory",new HashSet<>()));
        for(String s:searchHistory)
            Log.d("tawan","search: "+s);
        // The adapter takes a snapshot array, so queries added later appear only after a new
        // adapter is set, as onClick does.
        ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_list_item_1,searchHistory.toArray());
        edSearch.setAdapter(arrayAdapter);

        progressBarSearch=view.findViewById(R.id.progressBar_search);
        progressBarSearch.setProgress(0);
        progressBarSearch.setVisibility(View.GONE);
        btnCancelSearch=view.findViewById(R.id.btn_cancelSearch);
        btnCancelSearch.setVisibility(View.GONE);
        // Only raises the flag; the search loop reads it between books and after each hit.
        btnCancelSearch.setOnClickListener((v)->{
            cancelSearch=true;
        });

        recyclerView=view.findViewById(R.id.recyclerView_search);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty; each search task swaps in its own list in onPreExecute.
        bookRows = new ArrayList<>();

        //for tutorial
        if(TutorialManager.canShow(getContext(), "Search")){
            List<View> views = new ArrayList<>();
            views.add(view.findViewById(R.id.helpDialog1));
            views.add(view.findViewById(R.id.helpDialog2));
            TutorialManager.show(views);
            views.get(views.size()-1).setOnClickListener((v)->{
                // Removing the listener first stops repeated taps from restarting the fade.
                v.setOnClickListener(null);
                v.animate()
                        .alpha(0f)
                        .setDuration(400L)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                v.setVisibility(View.GONE);
                                ViewPager vpMain = getActivity().findViewById(R.id.viewPager_main);
                                vpMain.setCurrentItem(3);
                            }
                        });
            });
        }
    }

    public void showKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showProgress(){
        progressBarSearch.setVisibility(View.VISIBLE);
        btnCancelSearch.setVisibility(View.VISIBLE);
    }

    public void hideProgress(){
        progressBarSearch.setVisibility(View.GONE);
        btnCancelSearch.setVisibility(View.GONE);
    }

    /**
     * Volatile because the cancel button writes it on the UI thread while doInBackground reads it
     * on a worker thread.
     */
    volatile boolean cancelSearch=false;
    /**
     * The latest search; a new search calls cancel(false), which does not interrupt the worker, so
     * the loop also checks isCancelled() before each book.
     */
    searchingAsyncTask searchTask;
    @Override
    public void onClick(View v) {
        if(v.getId() == btnSearch.getId()){
            edSearch.clearFocus();
            String searchString = edSearch.getText().toString();
            // Hides the keyboard only when some view in the activity has focus.
            if(getActivity().getCurrentFocus()!=null)
                hideKeyboard(v);
            if(searchString.equals("")) return; //Don't search when text is empty.
            if(searchTask!=null) searchTask.cancel(false); // a new search stops the one still running
            searchTask = new searchingAsyncTask();
            searchTask.execute(searchString);
            // for keeping search history
            SharedPreferences userData = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userData.edit();
            searchHistory.add(searchString);
            // Writes a fresh copy of the set and commits it synchronously; with history {"love"},
            // searching "grace" stores {"love", "grace"}, while searching "love" again leaves it
            // unchanged.
            editor.putStringSet("searchHistory",new HashSet<>(searchHistory));
            editor.commit();
            // Rebuilt so the dropdown includes the query just added.
            ArrayAdapter<Object> arrayAdapter =
                    new ArrayAdapter<>(
                            getContext(),
                            android.R.layout.simple_list_item_1,
                            searchHistory.toArray());
            edSearch.setAdapter(arrayAdapter);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            SharedPreferences userData = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
            searchHistory = new HashSet<String>(userData.getStringSet("searchHistory",new HashSet<String>()));
            for(String s:searchHistory)
                Log.d("tawan","search: "+s);
            ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_list_item_1,searchHistory.toArray());
            edSearch.setAdapter(arrayAdapter);
            edSearch.requestFocus();
            showKeyboard(edSearch);
        }
    }

    /**
     * Runs one search and also handles clicks on its results, so the click handler works with the
     * fragment's views.
     */
    public class searchingAsyncTask extends AsyncTask<String, Void, String> implements SearchBookListAdapter.OnItemClickListener{
        ArrayList<SearchBookRowModel> rows = new ArrayList<>(); // this search's own list

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pointing bookRows and the new adapter at this task's empty list means a previous
            // task that is still finishing adds only to its own rows, which are no longer shown.
            bookRows=rows; // clear list.
            searchBookListAdapter = new SearchBookListAdapter(getContext(),bookRows);
            searchBookListAdapter.setListener(this);
            recyclerView.setAdapter(searchBookListAdapter);
            progressBarSearch.setProgress(0);
            showProgress();
            // Cleared so a cancel meant for an earlier search does not stop this one as soon as it
            // starts.
            cancelSearch=false;
        }

        @Override
        protected String doInBackground(String... strings) {
            String searchingString = strings[0];
            ArrayList<BibleBook> books = BibleBookSingleton.getInstance().getBibleBooks();
            // Books are scanned in order and the loop ends early when the cancel flag is set or
            // cancel() was called.
            for(int i=0;i<books.size() && !cancelSearch && !isCancelled();i++){
                try {
                    // Book numbers are 1-based, so index i loads book i+1; on an IOException the
                    // trace is printed and the scan of that book goes on.
                    BookContentManager.loadBook(getContext(),i+1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Chapters are numbered from 1 up to chapterQty inclusive.
                for(int j=1;j<=books.get(i).chapterQty;j++){
                    ArrayList<String> verses = books.get(i).getChapter(j);
                    for(int k=0;k<verses.size();k++){
                        // Case-insensitive substring test: the query "Love" matches the verse "God
                        // is love".
                        if(verses.get(k).toLowerCase().indexOf(searchingString.toLowerCase())!=-1){
                            SearchRowModel searchRowModel = new SearchRowModel(i+1,books.get(i).name,j,verses.get(k));
                            try {
                                // the shown list changes on the UI thread only
                                getActivity().runOnUiThread(()->{
                                    boolean bookExist=false;
                                    // Linear search for this book's group; hits arrive in book
                                    // order, so a match is usually the last group.
                                    for(int l=0;l<rows.size();l++){
                                        if(rows.get(l).getBookNumber()==searchRowModel.getBookNumber()){
                                            rows.get(l).searchRowModels.add(searchRowModel);
                                            bookExist=true;
                                            break;
                                        }
                                    }
                                    // The first hit in a book creates its group, so groups appear
                                    // in book order.
                                    if(!bookExist){
                                        SearchBookRowModel searchBookRowModel = new SearchBookRowModel(searchRowModel.getBookNumber());
                                        searchBookRowModel.searchRowModels.add(searchRowModel);
                                        rows.add(searchBookRowModel);
                                    }
                                    searchBookListAdapter.notifyDataSetChanged();
                                });
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            // Checked after each hit so the cancel button can stop the search
                            // partway through a book; the flag is reset for the next search.
                            if(cancelSearch){
                                cancelSearch=false;
                                return "";
                            }
                        }
                    }
                }
                try {
                    // A final copy for the lambda; the percentage multiplies before dividing, so
                    // with 66 books, 33 searched gives 33*100/66 = 50.
                    int booksSearched = i+1;
                    getActivity().runOnUiThread(()->{
                        progressBarSearch.setProgress(booksSearched*100/BibleBookSingleton.getInstance().getBibleBooks().size());
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // This runs after the loop ends, or when the cancel flag makes it return early; after
            // cancel() AsyncTask calls onCancelled instead, so a replaced search does not hide the
            // progress of the new one.
            searchBookListAdapter.notifyDataSetChanged();
            hideProgress();
        }

        @Override
        public void onSearchTagClick(int position) { }

        @Override
        public void onSearchItemClick(int bookClicked, int chapter) {
            // The current book and chapter are set before the sound service is told to reset its
            // media.
            BibleBookSingleton.getInstance().currBook = bookClicked;
            BibleBookSingleton.getInstance().currChapter = chapter;
            Intent intent = new Intent(getActivity(), SoundPlayerForegroundService.class);
            intent.setAction(SoundPlayerForegroundService.ACTION_RESET_MEDIA);
            Objects.requireNonNull(getContext()).startService(intent);
            ViewPager viewPager = getActivity().findViewById(R.id.viewPager_main);
            // Switches the main ViewPager to page 1 after the selection is made.
            viewPager.setCurrentItem(1);
        }
    }
}
