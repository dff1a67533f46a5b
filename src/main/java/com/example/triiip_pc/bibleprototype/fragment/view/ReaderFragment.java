/*
 * Shows one chapter as a scrolling list of lines and wraps it with menus for picking a book,
 * chapter and verse, saving bookmarks and highlights, sharing a verse, changing theme, text size
 * and audio speed. Playback is driven only by intents sent to SoundPlayerForegroundService, and
 * the position, play state, speed and audio times are shared through fields of BibleBookSingleton
 * that both sides read and write. init runs once after the activity exists; setupPage then loads
 * the page and starts a polling thread. Every 100 ms that thread compares the loaded book and
 * chapter with the singleton's, reloads through loadBookDataAsyncTask when they differ, and
 * refreshes the audio controls and auto-scroll on the UI thread. onStop or hiding the page clears
 * realTimeUpdate, which ends the loop.
 */
package com.example.triiip_pc.bibleprototype.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.core.widget.ImageViewCompat;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBook;
import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;
import com.example.triiip_pc.bibleprototype.recycleView.adapter.BookListAdapter;
import com.example.triiip_pc.bibleprototype.recycleView.adapter.ChapterListAdapter;
import com.example.triiip_pc.bibleprototype.recycleView.adapter.VerseSelectListAdapter;
import com.example.triiip_pc.bibleprototype.recycleView.adapter.WordListAdapter;
import com.example.triiip_pc.bibleprototype.recycleView.model.BookRowModel;
import com.example.triiip_pc.bibleprototype.recycleView.model.ChapterRowModel;
import com.example.triiip_pc.bibleprototype.recycleView.model.HighlightRowModel;
import com.example.triiip_pc.bibleprototype.recycleView.model.WordRowModel;
import com.example.triiip_pc.bibleprototype.service.SoundPlayerForegroundService;
import com.example.triiip_pc.bibleprototype.ui.main.MainActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.ShareVerseActivity;
import com.example.triiip_pc.bibleprototype.utils.BookContentManager;
import com.example.triiip_pc.bibleprototype.utils.BookmarkManager;
import com.example.triiip_pc.bibleprototype.utils.DetectSwipeGestureListener;
import com.example.triiip_pc.bibleprototype.utils.HighlightManager;
import com.example.triiip_pc.bibleprototype.utils.MyAdMob;
import com.example.triiip_pc.bibleprototype.utils.MyThemeManager;
import com.example.triiip_pc.bibleprototype.utils.TutorialManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Handles clicks from its own buttons and rows from the word, book and chapter adapters. The verse
 * grid gets a lambda instead, and each highlight button gets its own listener.
 */
public class ReaderFragment extends Fragment implements View.OnClickListener, WordListAdapter.OnItemClickListener,
        BookListAdapter.OnItemClickListener, ChapterListAdapter.OnItemClickListener {

    ImageButton btnPreviousPage, btnNextPage, btnLightMode, btnNightMode, btnGoSearch, btnTextStyler, btnAudio, btnFoldReaderSelector;
    TextView btnShowBookSelector, btnShowChapterSelector, btnMenuBookmark, btnMenuHighlight, btnShareVerse,
             textAudioCurrTime, textAudioFullTime, textViewTextSize, textViewSpeedScroll;
    Button btnSearchBookSelector, btnNextAudio, btnPreviousAudio, btnSaveBookmark, btnSwitchAudio;
    EditText edSearchBookSelector;
    View footer, header, menuSaveReader, layoutSaveHighlight, layoutSaveBookmark, layoutAudioPopup, menuTextStyler, layoutReaderSelector,
            layoutReaderContent;
    FrameLayout frameLayoutReaderSelector;
    /**
     * Content views of the selector tabs, indexed by tab position: 0 book list, 1 chapter grid, 2
     * verse grid.
     */
    View[] frameTabs = new View[3];
    TabLayout tabLayoutReaderSelector;
    private RecyclerView wordListRecyclerView, bookListRecycleView, chapterListRecyclerView, lineListRecyclerView;
    private RecyclerView.LayoutManager bookListLayoutManager, chapterListLayoutManager, lineListLayoutManager;
    private LinearLayoutManager wordListLayoutManager;
    private WordListAdapter wordListAdapter;
    private BookListAdapter bookListAdapter;
    private ChapterListAdapter chapterListAdapter;
    private VerseSelectListAdapter lineListAdapter;

    /**
     * Volatile because setupPage writes it on the UI thread while the running loop reads it. A
     * loop whose own thread is no longer stored here stops at its next check.
     */
    private volatile Thread mainThread;

    TextView textBookmarkSaveTitle;
    EditText editTextBookmarkSaveName;
    /**
     * Each button's background tint default color is the color value that gets stored as a
     * highlight, and it is matched against saved highlights to mark the one already applied.
     */
    ImageButton[] btnHColor = new ImageButton[6];
    SeekBar seekBarAudio, seekBarTextSize;
    Switch switchAutoScroll;
    ProgressBar progressBarReader, progressBarAudio, progressBarSwitchPlay;
    private ArrayList<BookRowModel> bookRowModels;
    private ArrayList<ChapterRowModel> chapterRowModels, lineItemModels;
    private InterstitialAd mInterstitialAd;

    /**
     * Book and chapter whose content is currently loaded into the list. The polling loop reloads
     * whenever these differ from the singleton's values, for example after the service moves to
     * the next chapter.
     */
    private int currBook = 0, currChapter = 0;
    /**
     * Volatile because it is cleared on the UI thread and read in the polling thread's loop
     * condition.
     */
    private volatile boolean realTimeUpdate = true;
    /**
     * Fraction of a pixel left over from auto-scroll. Carrying it between ticks keeps slow speeds
     * from rounding down to no movement at all.
     */
    private float stackScrollPosition = 0;
    /**
     * Time of the previous polling tick, in milliseconds. It is updated on every tick so the
     * elapsed time used by auto-scroll never covers paused stretches.
     */
    private long timeStampScroll = 0;


    /**
     * Inflates without attaching to the container, since the fragment manager attaches the view
     * itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reader, container, false);
    }

    /**
     * Wiring happens here rather than in onCreateView because init looks up the activity's bottom
     * navigation and pager, which must already exist.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init(getView());

    }

    @Override
    public void onStart() {
        super.onStart();

        // Page 1 of the main pager is the one holding this fragment's content, the same index
        // loadReaderPage checks before autoplay or ads.
        ViewPager viewPager_main = getActivity().findViewById(R.id.viewPager_main);

        if (viewPager_main.getCurrentItem() == 1) {

            // A negative currPosition means no verse has been chosen yet, so the last saved
            // reading position is restored first.
            if (BibleBookSingleton.getInstance().currPosition < 0)
                BibleBookSingleton.getInstance().checkLastReader(getContext());

        }

        // Runs on every start, which replaces any earlier polling thread with a new one.
        setupPage();
    }

    /**
     * The click lambdas read fields only when they fire, so fields assigned further down
     * (btnSwitchAudio, progressBarReader, btnSaveBookmark) are usable from listeners registered
     * earlier. Calls that run immediately, such as updateScrollSpeed, need their view assigned
     * just before.
     */
    private void init(View view) {

        initAds();

        header = view.findViewById(R.id.layout_reader_head);
        footer = getActivity().findViewById(R.id.botNavView_main);
        layoutReaderContent = view.findViewById(R.id.layout_reader_main);

        view.findViewById(R.id.imageButton_hideAllMenu).setOnClickListener(v -> hideAllMenu());

        btnAudio = view.findViewById(R.id.btn_audio);
        btnAudio.setOnClickListener(this);

        progressBarSwitchPlay = view.findViewById(R.id.progressBar_switchPlay);
        // The ring around the play button works as a second play/pause button. While the loading
        // spinner is showing and nothing is playing (ring not activated) taps are ignored;
        // otherwise the tap is passed to btnSwitchAudio.
        progressBarSwitchPlay.setOnClickListener(v -> {

            if (progressBarAudio.getVisibility() != View.GONE)
                if (!progressBarSwitchPlay.isActivated())
                    return;

            btnSwitchAudio.callOnClick();
        });
        progressBarAudio = view.findViewById(R.id.progressBar_audio);

        btnNextPage = view.findViewById(R.id.btn_next);
        btnNextPage.setOnClickListener(this);

        btnPreviousPage = view.findViewById(R.id.btn_previous);
        btnPreviousPage.setOnClickListener(this);

        //control scroll
        view.findViewById(R.id.imageButton_controlScroll).setOnClickListener(v -> {
            View menuControlScroll = getView().findViewById(R.id.layout_menuControlScroll);
            if (menuControlScroll.getVisibility() == View.GONE)
                menuControlScroll.setVisibility(View.VISIBLE);
            else
                menuControlScroll.setVisibility(View.GONE);
        });
        switchAutoScroll = view.findViewById(R.id.switch_autoScroll);

        textViewSpeedScroll = view.findViewById(R.id.textView_speedScroll);
        updateScrollSpeed();

        //reset speed
        view.findViewById(R.id.imageButton_resetAudioSpeed).setOnClickListener(v -> {
            // The speed intent carries no extra, so the new value reaches the service only through
            // the shared audioSpeed field, which must be set before the intent is sent.
            BibleBookSingleton.getInstance().audioSpeed = 1f;

            Intent intent = new Intent(getActivity(), SoundPlayerForegroundService.class);
            intent.setAction(SoundPlayerForegroundService.ACTION_SET_SPEED);
            Objects.requireNonNull(getContext()).startService(intent);

            updateScrollSpeed();
        });
        //speed up
        view.findViewById(R.id.imageButton_upAudioSpeed).setOnClickListener(v -> {
            // Speed moves in 0.25 steps inside 0.25 to 2. From 1 it takes four taps to reach 2,
            // after which taps return early. 0.25 is exact in binary, so the repeated float
            // additions hit the bounds exactly.
            if (BibleBookSingleton.getInstance().audioSpeed >= 2)
                return;

            BibleBookSingleton.getInstance().audioSpeed += 0.25f;

            Intent intent = new Intent(getActivity(), SoundPlayerForegroundService.class);
            intent.setAction(SoundPlayerForegroundService.ACTION_SET_SPEED);
            Objects.requireNonNull(getContext()).startService(intent);

            updateScrollSpeed();
        });
        //speed down
        view.findViewById(R.id.imageButton_downAudioSpeed).setOnClickListener(v -> {
            // Lower bound of the same range: at 0.25 further taps are ignored, so speed never
            // reaches 0.
            if (BibleBookSingleton.getInstance().audioSpeed <= 0.25)
                return;

            BibleBookSingleton.getInstance().audioSpeed -= 0.25f;

            Intent intent = new Intent(getActivity(), SoundPlayerForegroundService.class);
            intent.setAction(SoundPlayerForegroundService.ACTION_SET_SPEED);
            Objects.requireNonNull(getContext()).startService(intent);

            updateScrollSpeed();
        });


        btnGoSearch = view.findViewById(R.id.btn_go_search);
        btnGoSearch.setOnClickListener(v -> {
            ViewPager viewPager_main = getActivity().findViewById(R.id.viewPager_main);

            // Switches the main pager to its page at index 2.
            viewPager_main.setCurrentItem(2);
        });

        //init view word list
        wordListRecyclerView = view.findViewById(R.id.recycleView_word);
        // The shared scroll listener counts scroll steps and hides or shows the menus, see
        // CustomScrollListener.
        wordListRecyclerView.setHasFixedSize(true);
        wordListRecyclerView.addOnScrollListener(new CustomScrollListener());
        wordListLayoutManager = new LinearLayoutManager(getContext());
        wordListRecyclerView.setLayoutManager(wordListLayoutManager);

        //swipe callback to change content (not attached to any view)
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                // A left swipe goes forward and a right swipe goes back, both by asking the audio
                // service to change chapter.
                if (swipeDir == ItemTouchHelper.LEFT) {

                    nextPage();

                } else if (swipeDir == ItemTouchHelper.RIGHT) {

                    previousPage();

                }

            }

            // Left empty so the default drawing, which would slide the row along with the finger,
            // does not happen.
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            }
        };

        layoutAudioPopup = view.findViewById(R.id.layout_audio_controller);
        // The pivot at the bottom edge anchors scale changes there. showAudioPopup measures again
        // and resets the pivot each time it opens the popup.
        layoutAudioPopup.setPivotY(layoutAudioPopup.getMeasuredHeight());
        layoutAudioPopup.setOnClickListener(v -> hideAudioPopup());
        btnSwitchAudio = view.findViewById(R.id.btn_switch_audio);
        // While playing, only a pause intent is sent and soundPlay is left as it is. While
        // stopped, soundPlay is set to true before the play intent. Callers use this to force a
        // state: setting soundPlay true and clicking always pauses, setting it false and clicking
        // always plays.
        btnSwitchAudio.setOnClickListener(v -> {
            if (BibleBookSingleton.getInstance().soundPlay) {

                Intent intent = new Intent(getActivity(), SoundPlayerForegroundService.class);
                intent.setAction(SoundPlayerForegroundService.ACTION_PAUSE_MEDIA);
                Objects.requireNonNull(getContext()).startService(intent);

            } else {

                BibleBookSingleton.getInstance().soundPlay = true;
                Intent intent = new Intent(getActivity(), SoundPlayerForegroundService.class);
                intent.setAction(SoundPlayerForegroundService.ACTION_PLAY_MEDIA);
                Objects.requireNonNull(getContext()).startService(intent);

            }
        });
        btnNextAudio = view.findViewById(R.id.btn_next_audio);
        btnNextAudio.setOnClickListener(this);
        btnPreviousAudio = view.findViewById(R.id.btm_previous_audio);
        btnPreviousAudio.setOnClickListener(this);
        textAudioCurrTime = view.findViewById(R.id.textView_minTime);
        textAudioFullTime = view.findViewById(R.id.textView_maxTime);
        seekBarAudio = view.findViewById(R.id.seekBar_audio_popup);
        seekBarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is treated as a percentage of the full time. For example, 50 on a
                // 180000 ms track requests 90000. Multiplying before dividing keeps precision.
                int progress = seekBar.getProgress();

                Intent intent = new Intent(getActivity(), SoundPlayerForegroundService.class);
                intent.setAction(SoundPlayerForegroundService.ACTION_SET_MEDIA_TIME);
                intent.putExtra("newCurrTime", BibleBookSingleton.getInstance().audioFullTime * progress / 100);
                Objects.requireNonNull(getContext()).startService(intent);

            }

        });


        // Only the black theme retints these two buttons; other themes keep the tints from the
        // layout.
        btnLightMode = view.findViewById(R.id.button_lightMode);
        btnNightMode = view.findViewById(R.id.button_nightMode);

        //change button theme and color
        if (MyThemeManager.getThemeId(getContext()) == R.style.AppThemeBlack) {
            //if themme black

            //light
            ImageViewCompat.setImageTintList(btnLightMode, AppCompatResources.getColorStateList(getContext(), R.color.white));
            btnLightMode.setBackgroundTintList(AppCompatResources.getColorStateList(getContext(), R.color.white));

            //night
            ImageViewCompat.setImageTintList(btnNightMode, AppCompatResources.getColorStateList(getContext(), R.color.green));
            btnNightMode.setBackgroundTintList(AppCompatResources.getColorStateList(getContext(), R.color.green));

        }

        //change themme
        btnLightMode.setOnClickListener(v -> {
            // The spinner stays up while the activity restarts. The theme is applied by starting a
            // fresh MainActivity told to reopen the reader fragment, then finishing this one.
            progressBarReader.setVisibility(View.VISIBLE);

            MyThemeManager.lightMode(getContext());

            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra(MainActivity.EXTRA_FRAGMENT, "reader");
            startActivity(intent);
            getActivity().finish();
        });
        btnNightMode.setOnClickListener(v -> {
            progressBarReader.setVisibility(View.VISIBLE);

            MyThemeManager.nightMode(getContext());

            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra(MainActivity.EXTRA_FRAGMENT, "reader");
            startActivity(intent);
            getActivity().finish();
        });
        progressBarReader = view.findViewById(R.id.progressBar);
        // Hidden until a load starts; loadBookDataAsyncTask shows it in onPreExecute.
        progressBarReader.setVisibility(View.GONE);

        //text style manu
        menuTextStyler = view.findViewById(R.id.menu_fontStyler);
        btnTextStyler = view.findViewById(R.id.button_textStyler);
        // Toggles the font menu. Opening it first closes the audio popup so the two never show
        // together.
        btnTextStyler.setOnClickListener(v -> {

            if (menuTextStyler.getVisibility() == View.VISIBLE) {
                hideMenuFontStyle();
            } else {
                if (layoutAudioPopup.getVisibility() == View.VISIBLE)
                    hideAudioPopup();
                menuTextStylerShow();
            }

        });

        //set text size
        textViewTextSize = view.findViewById(R.id.textView_editTextSize);
        seekBarTextSize = view.findViewById(R.id.seekBar_textSize);
        seekBarTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                SharedPreferences sharedPreferences = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);

                // Progress is offset by 10 points, so progress 8 gives 18pt, the default read
                // below. commit writes synchronously, so the value is stored before the list is
                // told to rebind.
                int size = i + 10;

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("textSize", size);
                editor.commit();

                textViewTextSize.setText(size + "pt");
                // Null before the first chapter load creates the adapter.
                if (wordListAdapter != null)
                    wordListAdapter.notifyDataSetChanged();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
        // Setting the progress runs the listener above whenever the value changes, which also
        // fills in the size label.
        seekBarTextSize.setProgress(sharedPreferences.getInt("textSize", 18) - 10);


        //reader selector menu
        btnShowBookSelector = view.findViewById(R.id.btn_show_book_selector);
        btnShowBookSelector.setOnClickListener(this);
        btnSearchBookSelector = view.findViewById(R.id.btn_search_book_selector);
        btnSearchBookSelector.setOnClickListener(this);
        edSearchBookSelector = view.findViewById(R.id.editText_search_book_selector);
        edSearchBookSelector.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (!hasFocus) {

                hideKeyboard(v);

            }
        });
        // The keyboard's search action behaves like tapping the search button.
        edSearchBookSelector.setOnEditorActionListener(( TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                btnSearchBookSelector.callOnClick();

                hideKeyboard(v);

                return true;
            }

            return false;
        });
        // Reused list; setBookListAdapter clears and refills it on each search.
        bookRowModels = new ArrayList<>();
        bookListRecycleView = view.findViewById(R.id.recyclerView_bookList);
        bookListRecycleView.setHasFixedSize(true);
        bookListRecycleView.addOnScrollListener(new CustomScrollListener());

        bookListLayoutManager = new LinearLayoutManager(getContext());
        bookListRecycleView.setLayoutManager(bookListLayoutManager);


        //chapter selector
        btnShowChapterSelector = view.findViewById(R.id.btn_show_chapter_selector);
        btnShowChapterSelector.setOnClickListener(this);
        chapterRowModels = new ArrayList<>();
        chapterListRecyclerView = view.findViewById(R.id.recyclerView_chapter_selector);
        chapterListRecyclerView.setHasFixedSize(true);
        chapterListRecyclerView.addOnScrollListener(new CustomScrollListener());

        // Chapter numbers are laid out five per row.
        chapterListLayoutManager = new GridLayoutManager(getContext(), 5);
        chapterListRecyclerView.setLayoutManager(chapterListLayoutManager);

        //line selector

        lineItemModels = new ArrayList<>();
        lineListRecyclerView = view.findViewById(R.id.recyclerView_line_selector);
        lineListRecyclerView.setHasFixedSize(true);
        lineListRecyclerView.addOnScrollListener(new CustomScrollListener());
        // Verse numbers use the same five-column grid.
        lineListLayoutManager = new GridLayoutManager(getContext(), 5);
        lineListRecyclerView.setLayoutManager(lineListLayoutManager);

        //save reader
        menuSaveReader = view.findViewById(R.id.layout_menuSaveReader);
        // Measuring with unspecified size gives a height before the first layout pass, used as the
        // bottom pivot.
        menuSaveReader.measure(0,0);
        menuSaveReader.setPivotY(menuSaveReader.getMeasuredHeight());
        menuSaveReader.setOnClickListener(v -> foldMenuBookmarkSave());

        //gesture detect
        DetectSwipeGestureListener saveReaderSwipeListener = new DetectSwipeGestureListener();
        // A downward fling or a tap on the sheet folds it. The touch listener below returns true
        // so touches on the sheet never reach the list beneath.
        saveReaderSwipeListener.setListener(direction -> {
            if (direction == DetectSwipeGestureListener.FLING_DOWN || direction == DetectSwipeGestureListener.ON_CLICK) {

                foldMenuBookmarkSave();

            }
        });
        final GestureDetectorCompat saveReaderDetector = new GestureDetectorCompat(getContext(), saveReaderSwipeListener);
        view.findViewById(R.id.content_menuSaveReader).setOnTouchListener((v, event) -> {
            saveReaderDetector.onTouchEvent(event);
            return true;
        });
        // Folds on any touch event, including the first down, and returns false so the button
        // still gets its normal handling.
        view.findViewById(R.id.button_foldSaveReader).setOnTouchListener((v, event)->{

            foldMenuBookmarkSave();

            return false;
        });


        //menu control scroll
        DetectSwipeGestureListener controlScrollSwipeListener = new DetectSwipeGestureListener();
        controlScrollSwipeListener.setListener(direction -> {
            // Only a rightward fling closes the scroll-control menu; returning true below swallows
            // every other touch on it.
            if (direction == DetectSwipeGestureListener.FLING_RIGHT){
                getView().findViewById(R.id.layout_menuControlScroll).setVisibility(View.GONE);
            }
        });
        final GestureDetectorCompat controlScrollDetector = new GestureDetectorCompat(getContext(), controlScrollSwipeListener);
        view.findViewById(R.id.layout_rightMenu).setOnTouchListener((v, event)->{
            controlScrollDetector.onTouchEvent(event);
            return true;
        });

        //menu audio
        DetectSwipeGestureListener audioSwipeListener = new DetectSwipeGestureListener();
        audioSwipeListener.setListener(direction -> {
            // Same gesture pattern as the save sheet: a downward fling or a tap hides the audio
            // popup.
            if (direction == DetectSwipeGestureListener.FLING_DOWN || direction == DetectSwipeGestureListener.ON_CLICK) {

                hideAudioPopup();

            }
        });
        final GestureDetectorCompat audioDetector = new GestureDetectorCompat(getContext(), audioSwipeListener);
        view.findViewById(R.id.content_audioController).setOnTouchListener((v, event) -> {
            audioDetector.onTouchEvent(event);
            return true;
        });
        view.findViewById(R.id.button_foldAudioController).setOnTouchListener((v, event)->{

            hideAudioPopup();

            return false;
        });

        //menu text styler
        DetectSwipeGestureListener fontStylerSwipeListener = new DetectSwipeGestureListener();
        fontStylerSwipeListener.setListener(direction -> {
            // The font menu opens downward from the top, so an upward fling closes it.
            if (direction == DetectSwipeGestureListener.FLING_UP || direction == DetectSwipeGestureListener.ON_CLICK) {

                hideMenuFontStyle();

            }
        });
        final GestureDetectorCompat fontStylerDetector = new GestureDetectorCompat(getContext(), fontStylerSwipeListener);
        menuTextStyler.setOnTouchListener((v, event) -> {
            fontStylerDetector.onTouchEvent(event);
            return true;
        });
        view.findViewById(R.id.button_foldFontStyler).setOnTouchListener((v, event)->{

            hideMenuFontStyle();

            return false;
        });

        //highlight menu
        //choose save type
        btnMenuHighlight = view.findViewById(R.id.button_menuHighlight);
        // State 1 shows the highlight panel and state 2 shows the bookmark panel.
        btnMenuHighlight.setOnClickListener(v -> switchMenuSaveReader(1));
        btnMenuBookmark = view.findViewById(R.id.button_menuBookmark);
        btnMenuBookmark.setOnClickListener(v -> switchMenuSaveReader(2));

        //share button
        btnShareVerse = view.findViewById(R.id.button_shareVerse);

        //save Highlight
        layoutSaveHighlight = view.findViewById(R.id.layout_menuSaveHighlight);

        //save bookmark
        layoutSaveBookmark = view.findViewById(R.id.layout_menuSaveBookmark);
        textBookmarkSaveTitle = view.findViewById(R.id.textView_bookmarkSaveTitle);
        editTextBookmarkSaveName = view.findViewById(R.id.editText_bookmarkSaveName);
        editTextBookmarkSaveName.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (!hasFocus) {

                hideKeyboard(v);

            }
        });
        editTextBookmarkSaveName.setOnEditorActionListener(( TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                btnSaveBookmark.callOnClick();

                hideKeyboard(v);

                return true;
            }

            return false;
        });
        btnSaveBookmark = view.findViewById(R.id.btn_bookmarkSave);

        //highlight group choose button
        btnHColor[0] = view.findViewById(R.id.btn_hColor1);
        btnHColor[1] = view.findViewById(R.id.btn_hColor2);
        btnHColor[2] = view.findViewById(R.id.btn_hColor3);
        btnHColor[3] = view.findViewById(R.id.btn_hColor4);
        btnHColor[4] = view.findViewById(R.id.btn_hColor5);
        btnHColor[5] = view.findViewById(R.id.btn_hColor6);

        // The save sheet starts on the highlight panel.
        switchMenuSaveReader(1);

        layoutReaderSelector = view.findViewById(R.id.layout_readerSelector);

        btnFoldReaderSelector = view.findViewById(R.id.btn_foldReaderSelector);
        // Resets the singleton to the fragment's loaded book and chapter, resets the media and
        // closes the selector. soundPlay is set to true first.
        btnFoldReaderSelector.setOnClickListener( v -> {

            BibleBookSingleton.getInstance().soundPlay = true;

            selectBibleBookPage(currBook, currChapter);

            layoutReaderSelector.setVisibility(View.GONE);
            showMainMenu();

        } );

        frameLayoutReaderSelector = view.findViewById(R.id.frameLayout_readerSelector);
        frameTabs[0] = view.findViewById(R.id.tabBookSelector);
        frameTabs[1] = view.findViewById(R.id.tabChapterSelector);
        frameTabs[2] = view.findViewById(R.id.tabVerseSelector);

        tabLayoutReaderSelector = view.findViewById(R.id.tabLayout_readerSelector);
        // Each tab brings its content view to the front of the frame.
        tabLayoutReaderSelector.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                changeTabReaderSelector( tab.getPosition() );

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Tab 0 may already be selected, in which case only onTabReselected fires, so the content
        // change is also applied directly.
        tabLayoutReaderSelector.getTabAt(0).select();
        changeTabReaderSelector(0);

        //tutor
        if (TutorialManager.canShow(getContext(), "Reader")) {

            // Three help overlays. Only the last one gets a click listener here, and it is cleared
            // before the 400 ms fade so repeated taps cannot start the fade twice.
            ArrayList<View> tutorViews = new ArrayList<>();
            tutorViews.add(view.findViewById(R.id.helpDialog1));
            tutorViews.add(view.findViewById(R.id.helpDialog2));
            tutorViews.add(view.findViewById(R.id.helpDialog3));

            TutorialManager.show(tutorViews);
            tutorViews.get(tutorViews.size()-1).setOnClickListener(v->{

                v.setOnClickListener(null);
                v.animate().alpha(0).setDuration(400).setListener(new HideAndSwitchPageListener(this, v));

            });

        }

    }

    /**
     * Builds the interstitial once with the ad unit from resources and hands it to MyAdMob to
     * load. loadReaderPage shows it on later chapter loads.
     */
    void initAds(){

        // Prepare an instance of InterstitialAd.
        mInterstitialAd = new InterstitialAd(getContext());
        // Set the ad unit ID.
        mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
        // Prepare an AdListener and set the listener on the Interstitial
        // Ad object.

        mInterstitialAd.setAdListener(new AdListener() {
            // Only calls the default behavior.
            public void onAdOpened() {

                super.onAdOpened();

            }
            public void onAdClosed() {

                super.onAdClosed();

            }
        });

        MyAdMob.getInstance().loadAdInterstitial(mInterstitialAd);

    }

    @Override
    public void onClick(View v) {

        // Views are told apart by comparing ids. Next and previous from the page buttons and from
        // the audio popup share the same branches.
        if(v.getId() == btnAudio.getId()){

            if (layoutAudioPopup.getVisibility() == View.VISIBLE) {
                hideAudioPopup();
            } else {

                // Opening the audio popup also closes the font menu, matching the font button,
                // which closes the audio popup.
                showAudioPopup();
                hideMenuFontStyle();

            }

        } else if (v.getId() == btnNextPage.getId() || v.getId() == btnNextAudio.getId()) {

            nextPage();

        } else if (v.getId() == btnPreviousPage.getId() || v.getId() == btnPreviousAudio.getId()) {

            previousPage();

        } else if (v.getId() == btnShowBookSelector.getId()) {

            // A null filter lists every book, and the selector opens on tab 0.
            setBookListAdapter(null);
            tabLayoutReaderSelector.getTabAt(0).select();
            layoutReaderSelector.setVisibility(View.VISIBLE);

            hideAllMenu();

        } else if (v.getId() == btnShowChapterSelector.getId()) {

            // Rebuilt from the singleton's current book before the chapter tab is shown.
            setChapterListAdapter();
            tabLayoutReaderSelector.getTabAt(1).select();
            layoutReaderSelector.setVisibility(View.VISIBLE);

            hideAllMenu();

        } else if (v.getId() == btnSearchBookSelector.getId()) {

            // Re-filters the book list by the text typed in the search field.
            setBookListAdapter(edSearchBookSelector.getText().toString());

        }
    }

    /**
     * Only records the new position and tells the service to reset its media. The visible list
     * changes when loadReaderPage runs, either directly or after the polling loop notices that the
     * singleton differs from currBook and currChapter.
     */
    private void selectBibleBookPage(int toBook, int toChapter) {
        BibleBookSingleton.getInstance().currBook = toBook;
        BibleBookSingleton.getInstance().currChapter = toChapter;

        Intent intent = new Intent(getActivity(), SoundPlayerForegroundService.class);
        intent.setAction(SoundPlayerForegroundService.ACTION_RESET_MEDIA);
        Objects.requireNonNull( getContext() ).startService(intent);

    }

    /**
     * A new adapter is built for every load, so any scroll position is lost. onPostExecute scrolls
     * to the wanted line afterwards.
     */
    private void setWordListAdapter(ArrayList<String> lines) {

        wordListAdapter = new WordListAdapter(getContext(), setupWordRows(lines));
        wordListAdapter.setListener(this);
        wordListRecyclerView.setAdapter(wordListAdapter);

    }

    /**
     * A null list gives no rows. Each row also gets its index in the chapter, which later becomes
     * the line number for bookmarks, highlights and sharing.
     */
    private ArrayList<WordRowModel> setupWordRows(ArrayList<String> lines) {

        ArrayList<WordRowModel> wordRowModels = new ArrayList<>();

        if (lines == null)
            return wordRowModels;

        for(int i = 0; i < lines.size(); i++) {
            wordRowModels.add(new WordRowModel(lines.get(i), i));
        }

        return wordRowModels;
    }

    @Override
    public void onWordItemClick(int position) {
            // holdItem's result decides the branch: true opens the save sheet for this row and
            // closes the other popups, false folds the sheet.
            boolean showSaveMenu = wordListAdapter.holdItem(position);

        if (showSaveMenu) {
            wordListAdapter.notifyDataSetChanged();

            animateShowMainMenu();

            if (layoutAudioPopup.getVisibility() != View.GONE)
                layoutAudioPopup.setVisibility(View.GONE);

            if (menuSaveReader.getVisibility() != View.GONE)
                menuSaveReader.setVisibility(View.GONE);

            // The scroll-control menu is closed too so it does not cover the save sheet.
            getView().findViewById(R.id.layout_menuControlScroll).setVisibility(View.GONE);

            hideMenuFontStyle();
            showMenuBookmarkSave(currBook, currChapter, position);
        } else {
            wordListAdapter.notifyDataSetChanged();

            foldMenuBookmarkSave();
        }
    }

    @Override
    public void onWordItemLongClick(int position) {
        // A long press behaves exactly like a tap.
        onWordItemClick(position);
    }

    /**
     * Match is a case-insensitive substring test, so an empty or null filter keeps every book.
     * Rows carry the 1-based book number, for example a book at index 4 becomes number 5.
     */
    private void setBookListAdapter(String filterWord ) {
        if (filterWord == null)
            filterWord = "";

        bookRowModels.clear();

        for(int i = 0; i < BibleBookSingleton.getInstance().getBibleBooks().size(); i++) {

            BibleBook bibleBook = BibleBookSingleton.getInstance().getBibleBooks().get(i);
            if (bibleBook.name.toLowerCase().indexOf(filterWord.toLowerCase()) != -1 )
                bookRowModels.add( new BookRowModel(bibleBook.name, i+1) );

        }

        bookListAdapter = new BookListAdapter(getContext(), bookRowModels);
        bookListAdapter.setListener(this);
        bookListRecycleView.setAdapter(bookListAdapter);

    }

    @Override
    public void onBookItemClick(int position) {

        // Ignores positions beyond the current filtered list.
        if (position >= bookRowModels.size())
            return;

        // With soundPlay forced to true, the switch click takes its pause branch, so audio is
        // paused before the book changes. The new book opens at chapter 1 and the selector moves
        // to the chapter tab.
        BibleBookSingleton.getInstance().soundPlay = true;
        btnSwitchAudio.callOnClick();

        selectBibleBookPage( bookRowModels.get(position).getBookNumber(), 1 );

        tabLayoutReaderSelector.getTabAt(1).select();

    }

    /**
     * Chapter numbers run from 1 to the current book's chapterQty, one row each.
     */
    private void setChapterListAdapter() {

        chapterRowModels.clear();

        for(int i = 0; i < BibleBookSingleton.getInstance().getBook().chapterQty; i++) {
            chapterRowModels.add( new ChapterRowModel(i+1) );
        }

        chapterListAdapter = new ChapterListAdapter(getContext(), chapterRowModels);
        chapterListAdapter.setListener(this);
        chapterListRecyclerView.setAdapter(chapterListAdapter);

    }

    @Override
    public void onChapterItemClick(int position) {

        if (position >= chapterRowModels.size())
            return;

        // Same forced pause as for a book pick. The book comes from the singleton, which the book
        // tab has just updated, rather than from the fragment's loaded book.
        BibleBookSingleton.getInstance().soundPlay = true;
        btnSwitchAudio.callOnClick();

        int toChapter = chapterRowModels.get(position).getId();

        selectBibleBookPage( BibleBookSingleton.getInstance().currBook, toChapter );

        tabLayoutReaderSelector.getTabAt(2).select();

        // The verse grid is built right away from the singleton's chapter content.
        setLineListAdapter();

    }

    private void setLineListAdapter() {

        lineItemModels.clear();

        // Starts at 1 and stops before the chapter list size, so a chapter list of N lines gives
        // verse buttons 1 to N-1.
        for( int i = 1; i < BibleBookSingleton.getInstance().getChapter().size(); i = i + 1 ) {

            lineItemModels.add( new ChapterRowModel(i) );

        }

        lineListAdapter = new VerseSelectListAdapter( getContext(), lineItemModels );
        lineListAdapter.setListener( position -> {

            if (position >= lineItemModels.size())
                return;

            int currLine = lineItemModels.get(position).getId();

            // Picking verse 1 sets soundPlay false and clicks the switch, which takes the play
            // branch and starts audio. Other verses leave playback as it is.
            if ( currLine == 1 ) {

                BibleBookSingleton.getInstance().soundPlay = false;
                btnSwitchAudio.callOnClick();

            }

            layoutReaderSelector.setVisibility( View.GONE );
            layoutReaderContent.setVisibility( View.VISIBLE );
            // Measured so the content has a height before the menus reappear.
            layoutReaderContent.measure(0,0);

            showMainMenu();

            // The chosen verse is stored before loading so onPostExecute can scroll to it through
            // getCurrPositionOnce.
            BibleBookSingleton.getInstance().currPosition = currLine;
            selectBibleBookPage( this.currBook, this.currChapter );

            loadReaderPage();
        });

        lineListRecyclerView.setAdapter(lineListAdapter);

    }

    /**
     * Removing and re-adding moves the view to the end of the frame's children, which draws it on
     * top of the other two tabs.
     */
    public void changeTabReaderSelector(int toTab) {
        frameLayoutReaderSelector.removeView( frameTabs[toTab] );
        frameLayoutReaderSelector.addView( frameTabs[toTab] );
    }

    /**
     * Only asks the service to move forward. The shown chapter changes once the polling loop sees
     * the singleton's book or chapter change.
     */
    public void nextPage() {

        Intent intent = new Intent(getActivity(), SoundPlayerForegroundService.class);
        intent.setAction(SoundPlayerForegroundService.ACTION_NEXT_MEDIA);
        Objects.requireNonNull(getContext()).startService(intent);

    }

    public void previousPage(){

        Intent intent = new Intent(getActivity(), SoundPlayerForegroundService.class);
        intent.setAction(SoundPlayerForegroundService.ACTION_PREVIOUS_MEDIA);
        Objects.requireNonNull(getContext()).startService(intent);

    }

    /**
     * Books are numbered from 1, so a currBook equal to the book count is still loaded and only
     * larger values return early. Copying the values into the fields before the task starts stops
     * the polling loop from posting the same reload again. On the reader page, the first load
     * clears firstStart and starts audio if soundPlay is set; every later load shows the
     * interstitial instead.
     */
    public void loadReaderPage() {

        //check bookNumber
        if (BibleBookSingleton.getInstance().currBook > BibleBookSingleton.getInstance().getBibleBooks().size())
            return;

        currBook = BibleBookSingleton.getInstance().currBook;
        currChapter = BibleBookSingleton.getInstance().currChapter;

        //reader data
        new loadBookDataAsyncTask().execute(currBook);

        ViewPager viewPager = getActivity().findViewById(R.id.viewPager_main);
        if ( viewPager.getCurrentItem() == 1 ) {
            if (BibleBookSingleton.getInstance().firstStart) {
                BibleBookSingleton.getInstance().firstStart = false;

                Log.d("DevLog", "loadReaderPage: "+BibleBookSingleton.getInstance().soundPlay);

                if (BibleBookSingleton.getInstance().soundPlay) {
                    Log.d("DevLog", "loadReaderPage2: "+BibleBookSingleton.getInstance().soundPlay);
                    Intent intent = new Intent(getContext(), SoundPlayerForegroundService.class);
                    intent.setAction(SoundPlayerForegroundService.ACTION_PLAY_MEDIA);
                    getContext().startService(intent);

                }

            } else {
                Log.d("DevLog", "loadReaderPage3: "+BibleBookSingleton.getInstance().soundPlay);


                MyAdMob.getInstance().showAdInterstitial(mInterstitialAd);

            }
        }

    }

    /**
     * Slides the sheet up from its own height over 200 ms. The save and highlight listeners
     * capture this call's book, chapter and line, so each opening rebinds every button.
     */
    public void showMenuBookmarkSave(int bookNumber, int chapterNumber, int line){

        //ui setup
        menuSaveReader.setTranslationY(menuSaveReader.getHeight());
        menuSaveReader.setVisibility(View.VISIBLE);
        menuSaveReader.animate().translationY(0).setDuration(200).setListener(null);

        // The name comes from the loaded currBook while the title number uses bookNumber; callers
        // pass currBook for both.
        String bookName = BibleBookSingleton.getInstance().getBook(currBook).name;
        textBookmarkSaveTitle.setText(getContext().getString(R.string.book) + bookNumber + ": " + bookName + ", " + getContext().getString(R.string.chapter) + chapterNumber);
        editTextBookmarkSaveName.setText("");
        btnSaveBookmark.setOnClickListener( v -> {
            String title = editTextBookmarkSaveName.getText().toString();

            BookmarkManager.saveBookmark(getContext(), title, bookNumber, chapterNumber, line);

            Toast.makeText(getContext(), getContext().getString(R.string.bookmark_save_success), Toast.LENGTH_SHORT).show();
            foldMenuBookmarkSave();

            View viewCurrFocus = getActivity().getCurrentFocus();
            if (viewCurrFocus != null) {
                ((InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(viewCurrFocus.getWindowToken(), 0);
            }
        });

        //set color button
        ArrayList<HighlightRowModel> highlightRowModels = HighlightManager.loadHighlight(getContext());

        // First every color button is reset to "save this color" with no icon. The loop below then
        // marks the button of any color already saved for this line.
        for ( int i = 0; i < btnHColor.length; i = i + 1 ) {
            btnHColor[i].setImageDrawable(null);

            final int color = btnHColor[i].getBackgroundTintList().getDefaultColor();
            btnHColor[i].setOnClickListener( v -> {

                saveHighlight( bookNumber, chapterNumber, line, color );
                foldMenuBookmarkSave();
                wordListAdapter.notifyDataSetChanged();

            });
        }

        for ( int i = 0; i < highlightRowModels.size(); i = i + 1 ) {

            // Highlights are matched by book, chapter and line. Only the first match is used,
            // thanks to the break. Its color button gets a cancel icon and, when tapped, removes
            // the highlight for this line whatever its color.
            if ( highlightRowModels.get(i).getBookNumber() == bookNumber && highlightRowModels.get(i).getChapterNumber() == chapterNumber && highlightRowModels.get(i).getLine() == line ) {


                for ( int j = 0; j < btnHColor.length; j = j + 1 ) {

                    if ( highlightRowModels.get(i).getColor() == btnHColor[j].getBackgroundTintList().getDefaultColor() ) {

                        btnHColor[j].setImageDrawable(getContext().getDrawable(R.drawable.ic_cancel_fill));

                        btnHColor[j].setOnClickListener( v -> {
                            HighlightManager.remove(getContext(), bookNumber, chapterNumber, line);

                            foldMenuBookmarkSave();
                            wordListAdapter.notifyDataSetChanged();
                        });

                    }

                }

                break;
            }
        }

        btnShareVerse.setOnClickListener( v -> {

            Intent intent = new Intent(getActivity(), ShareVerseActivity.class);
            // Shares the chapter line at the held index. If the first space-separated word is a
            // number it is cut off, keeping the leading space, for example "12 text" becomes "
            // text". A non-numeric first word makes parseInt throw, and a lone number with no
            // space makes substring(-1) throw; both are caught and leave the line unchanged.
            String verse = BibleBookSingleton.getInstance().getChapter().get(line);
            String[] parts = verse.split(" ");

            try {

                Integer.parseInt(parts[0]);
                verse = verse.substring( verse.indexOf(" ") );

            } catch (Exception e){

            }

            intent.putExtra(  "verse", verse  );
            startActivity(intent);

            getActivity().overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );

        });

    }

    /**
     * Hides at once, clears the held row with -1 and rebinds the list, so wordListAdapter must
     * already exist. The slide-down runs on the hidden view; showMenuBookmarkSave resets the
     * offset anyway.
     */
    public void foldMenuBookmarkSave(){

        menuSaveReader.setVisibility(View.GONE);

        wordListAdapter.holdItem(-1);
        wordListAdapter.notifyDataSetChanged();

        menuSaveReader.animate().translationY(menuSaveReader.getHeight()).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

    }

    /**
     * Fades the chosen panel in over 200 ms and underlines its label with an HTML u tag. The other
     * label is reset by toString, which drops the underline span. Any state other than 1 or 2
     * changes nothing.
     */
    public void switchMenuSaveReader(int state){
        if (state == 1){

            layoutSaveHighlight.setVisibility(View.VISIBLE);
            layoutSaveHighlight.setAlpha(0);
            layoutSaveHighlight.animate().alpha(1).setDuration(200);

            btnMenuHighlight.setText(Html.fromHtml("<u>"+btnMenuHighlight.getText().toString()+"</u>"));

            layoutSaveBookmark.setVisibility(View.GONE);
            btnMenuBookmark.setText(btnMenuBookmark.getText().toString());

        } else if ( state == 2 ) {

            layoutSaveBookmark.setVisibility(View.VISIBLE);
            layoutSaveBookmark.setAlpha(0);
            layoutSaveBookmark.animate().alpha(1).setDuration(200);

            btnMenuBookmark.setText(Html.fromHtml("<u>"+btnMenuBookmark.getText().toString()+"</u>"));

            layoutSaveHighlight.setVisibility(View.GONE);
            btnMenuHighlight.setText(btnMenuHighlight.getText().toString());

        }
    }

    /**
     * Stores one highlight record for the line; the list shows it after the caller rebinds.
     */
    public void saveHighlight(int bookNumber, int chapterNumber, int line, int color){

        HighlightManager.addHighlight( getContext(), new HighlightRowModel( bookNumber, chapterNumber, line, color ) );

    }


    /**
     * Loads a book's content off the UI thread, then rebuilds the list from the singleton's
     * current chapter.
     */
    public class loadBookDataAsyncTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before loading: syncs the fields with the singleton and
            // empties the list so the old chapter is not shown while loading.
            currBook = BibleBookSingleton.getInstance().currBook;
            currChapter = BibleBookSingleton.getInstance().currChapter;

            if ( progressBarReader != null )
                progressBarReader.setVisibility(View.VISIBLE);

            setWordListAdapter(new ArrayList<>());
        }

        @Override
        protected Integer doInBackground(Integer... args) {

            // An IOException is only printed and the book number is still returned, so
            // onPostExecute runs in both cases and shows whatever chapter the singleton holds.
            int bookNumber = args[0];

            try {
                BookContentManager.loadBook(getContext(), bookNumber);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bookNumber;
        }

        @Override
        protected void onPostExecute(Integer bookNumber) {
            super.onPostExecute(bookNumber);

            progressBarReader.setVisibility(View.GONE);

            ArrayList<String> chapter = BibleBookSingleton.getInstance().getChapter();
            setWordListAdapter(chapter);

            btnShowBookSelector.setText(BibleBookSingleton.getInstance().getBook(currBook).name);
            btnShowChapterSelector.setText("" + BibleBookSingleton.getInstance().currChapter);

            // Jumps to the stored verse, then refreshes the chapter grid for the book just loaded.
            wordListRecyclerView.scrollToPosition(BibleBookSingleton.getInstance().getCurrPositionOnce());

            wordListAdapter.notifyDataSetChanged();

            setChapterListAdapter();

        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the polling loop at its next check. The last position saved below, with the first
        // visible row as the line, is what checkLastReader restores later.
        realTimeUpdate = false;

        BibleBookSingleton.getInstance().setLastReader(getContext(), BibleBookSingleton.getInstance().currBook, BibleBookSingleton.getInstance().currChapter, wordListLayoutManager.findFirstVisibleItemPosition());

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    /**
     * Grows the menu down from its top edge over 100 ms. Full opacity on the button marks the menu
     * as open; hiding sets it back to 0.5.
     */
    void menuTextStylerShow(){

        menuTextStyler.setPivotY(0);
        menuTextStyler.setScaleY(0);
        menuTextStyler.animate().scaleY(1).setDuration(100).setListener(null);
        menuTextStyler.setVisibility(View.VISIBLE);

        btnTextStyler.setAlpha(1);

    }

    /**
     * Does nothing unless the menu is visible. It is set to GONE only if its scale is still 0 when
     * the shrink ends, so a show started during the shrink leaves it visible.
     */
    void hideMenuFontStyle(){
        if( menuTextStyler.getVisibility() == View.VISIBLE ) {

            menuTextStyler.setPivotY(0);
            menuTextStyler.animate()
                    .scaleY(0)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (menuTextStyler.getScaleY() == 0)
                                menuTextStyler.setVisibility(View.GONE);

                        }
                    });

            btnTextStyler.setAlpha(0.5f);

        }

    }

    /**
     * Acts only when the popup is gone and closes the save sheet first. It slides back from the
     * offset hideAudioPopup left, and is re-measured so the bottom pivot matches its current size.
     */
    void showAudioPopup(){

        if (layoutAudioPopup.getVisibility() == View.GONE) {

            menuSaveReader.setVisibility(View.GONE);
            layoutAudioPopup.setVisibility(View.VISIBLE);
            layoutAudioPopup.measure(0,0);
            layoutAudioPopup.setPivotY(layoutAudioPopup.getMeasuredHeight());
            layoutAudioPopup
                    .animate()
                    .translationY( 0 )
                    .setDuration(100)
                    .setListener(null);

            btnAudio.setAlpha(1f);

        }

    }

    void hideAudioPopup(){

        if (layoutAudioPopup.getVisibility() == View.VISIBLE) {

            // Slides down by its measured height and becomes GONE at the end. The offset is kept
            // so the next show can animate from it.
            layoutAudioPopup.animate()
                    .translationY(layoutAudioPopup.getMeasuredHeight())
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            layoutAudioPopup.setVisibility(View.GONE);
                        }
                    });

            btnAudio.setAlpha(0.5f);

        }

    }

    void animateHideMainMenu(){

        // The header is hidden at once, not animated, and only when it is at rest. Its offset is
        // set to minus its height so animateShowMainMenu can slide it down from there.
        if ( header.getVisibility() == View.VISIBLE && header.getTranslationY() == 0) {
            header.setVisibility(View.GONE);
            header.setPivotY(0);
            header.setTranslationY(-header.getHeight());
        }
        // An empty state list animator removes any state-driven animation from the header.
        header.setStateListAnimator(new StateListAnimator());

        if ( footer.getVisibility() == View.VISIBLE ) {
            footer.animate()
                    .translationY(footer.getHeight())
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            footer.setVisibility(View.GONE);
                            // After sliding away, the footer's offset is reset to 0. This is
                            // needed because animateShowMainMenu sets its own start offset only
                            // when the footer is GONE.
                            footer.setTranslationY(0);

                            getView().findViewById(R.id.view_pageOption).setVisibility(View.GONE);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                        }
                    });
        }

    }

    /**
     * Slides the header down from above and the footer up from below, both over 200 ms. Each part
     * moves only if it is currently GONE.
     */
    void animateShowMainMenu(){

        if ( header.getVisibility() == View.GONE ) {
            header.setPivotY(0);
            header.setY(-header.getHeight());
            header.animate().y(0).setDuration(200).setListener(null);
            header.setVisibility(View.VISIBLE);
        }

        if ( footer.getVisibility() == View.GONE ) {
            footer.setTranslationY(footer.getHeight());
            footer.animate().translationY(0).setDuration(200).setListener(null);
            footer.setVisibility(View.VISIBLE);

            getView().findViewById(R.id.view_pageOption).setVisibility(View.VISIBLE);

        }

    }

    /**
     * Hides everything at once without animation and dims both toggle buttons to the closed 0.5
     * opacity.
     */
    void hideAllMenu(){

        header.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
        layoutAudioPopup.setVisibility(View.GONE);
        menuSaveReader.setVisibility(View.GONE);
        menuTextStyler.setVisibility(View.GONE);

        getView().findViewById(R.id.view_pageOption).setVisibility(View.GONE);

        btnAudio.setAlpha(0.5f);
        btnTextStyler.setAlpha(0.5f);

    }

    /**
     * Shows the header, footer and page options at once without animation.
     */
    void showMainMenu(){

        header.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);

        getView().findViewById(R.id.view_pageOption).setVisibility(View.VISIBLE);

    }

    /**
     * Uses the given view's window token, so any view in the window works.
     */
    public void hideKeyboard(View viewCurrFocus) {
        ((InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(viewCurrFocus.getWindowToken(), 0);
    }


    /**
     * One instance per list, but all of them share the fragment's scrollVector counter.
     */
    public class CustomScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;

            }

        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            // Counts successive downward steps larger than 5 px and resets the count when the
            // direction flips. On the tenth step the menus hide, then the count is clamped at 11
            // so they hide only once. For example, ten callbacks of dy 8 trigger the hide on the
            // tenth.
            if ( dy > 5 ) {

                if (scrollVector < 0)
                    scrollVector = 0;

                scrollVector += 1;

                if (scrollVector > 10)
                    scrollVector = 11;

                if (scrollVector == 10) {
                    scrollVector = 11;

                    animateHideMainMenu();
                    hideAllMenu();
                }

            } else if ( dy < -10 ) {

                if (scrollVector > 0)
                    scrollVector = 0;

                scrollVector -= 1;

                if (scrollVector < -10)
                    scrollVector = -11;

                if (scrollVector == -10) {
                    scrollVector = -11;

                    animateShowMainMenu();
                }

            } else {
                scrollVector = 0;
            }

        }
    }

    void setupPage(){

        // Loads before starting the thread, so the fields already match the singleton and the
        // first tick does not reload again.
        loadReaderPage();

        realTimeUpdate = true;


        mainThread = new Thread(() -> {
            // Pads minutes and seconds to two digits.
            NumberFormat f = new DecimalFormat("00");
            // a newer page setup's thread takes over
            while (realTimeUpdate && mainThread == Thread.currentThread()) {
                try {
                    // Any change of book or chapter made elsewhere, such as by the service or the
                    // selector, triggers a reload on the UI thread.
                    if ( currBook != BibleBookSingleton.getInstance().currBook || currChapter != BibleBookSingleton.getInstance().currChapter) {
                        try {
                            getActivity().runOnUiThread(()->{
                                loadReaderPage();
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    getActivity().runOnUiThread(()->{

                        // Times are in milliseconds and are shown in whole seconds, for example
                        // 125000 ms shows as 02:05.
                        int currTime = (int)(BibleBookSingleton.getInstance().audioCurrTime/1000);
                        int fullTime = (int)(BibleBookSingleton.getInstance().audioFullTime/1000);

                        // While preparing, or before the full time is known, the audio spinner and
                        // placeholder times are shown, but only while soundPlay is set.
                        if ( (BibleBookSingleton.getInstance().isPreparing || BibleBookSingleton.getInstance().audioFullTime == 0) && BibleBookSingleton.getInstance().soundPlay ) {

                            if (progressBarAudio.getVisibility() == View.GONE)
                                progressBarAudio.setVisibility(View.VISIBLE);

                            textAudioCurrTime.setText("XX:XX");
                            textAudioFullTime.setText("XX:XX");
                        } else {
                            if (progressBarAudio.getVisibility() == View.VISIBLE)
                                progressBarAudio.setVisibility(View.GONE);

                            textAudioCurrTime.setText( f.format(currTime / 60) + ":" + f.format(currTime % 60) );
                            textAudioFullTime.setText( f.format(fullTime / 60) + ":" + f.format(fullTime % 60) );
                        }

                        // The bar is left alone while the user is dragging it. The +1 on both
                        // sides avoids dividing by zero before the full time is known. For
                        // example, 125 s of 250 s gives 126*100/251 = 50.
                        if (!seekBarAudio.isPressed()) {
                            seekBarAudio.setProgress(( currTime + 1 ) * 100 / ( fullTime + 1 ));
                            progressBarSwitchPlay.setProgress(seekBarAudio.getProgress());
                        }

                        // The play button icon and the ring's activated state follow soundPlay,
                        // which the progress ring's tap handler reads.
                        if (BibleBookSingleton.getInstance().soundPlay) {

                            btnSwitchAudio.setBackgroundResource(R.drawable.ic_audio_pause);
                            progressBarSwitchPlay.setActivated(true);

                        } else {
                            //pause media
                            btnSwitchAudio.setBackgroundResource(R.drawable.ic_audio_play);
                            progressBarSwitchPlay.setActivated(false);
                        }

                        //auto scroll
                        if ( BibleBookSingleton.getInstance().audioFullTime != 0 && BibleBookSingleton.getInstance().audioCurrTime != 0 && switchAutoScroll.isChecked() && BibleBookSingleton.getInstance().soundPlay ) {

                            // Spreads the full scroll range over the audio length, scaled by
                            // speed. For example, 6000 px over a 300000 ms track at speed 1 with
                            // 100 ms between ticks gives 2 px per tick. A delta of 0.4 moves 1 px
                            // about every third tick thanks to the carried remainder.
                            int offset = wordListRecyclerView.computeVerticalScrollRange() - wordListRecyclerView.computeVerticalScrollExtent();
                            float dt = ( System.currentTimeMillis() - timeStampScroll );
                            float delta = offset * BibleBookSingleton.getInstance().audioSpeed * dt / BibleBookSingleton.getInstance().audioFullTime;
                            stackScrollPosition += delta;
                            int deltaInt = (int) Math.floor(stackScrollPosition);
                            stackScrollPosition -= deltaInt;

                            wordListRecyclerView.scrollBy(0, deltaInt);
                        }
                        timeStampScroll = System.currentTimeMillis();

                    });
                } catch (Exception e) {
                    // Exceptions from one pass are printed and the loop goes on until
                    // realTimeUpdate is cleared or a newer thread replaces this one.
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        });
        // Set before starting so the first auto-scroll step measures from thread start.
        timeStampScroll = System.currentTimeMillis();

        mainThread.start();
    }

    /**
     * The pager calls this on every page change. Before attach there is no context, so it returns
     * early.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getContext() == null)
            return;

        if (isVisibleToUser) {

            if (BibleBookSingleton.getInstance().currPosition < 0)
                BibleBookSingleton.getInstance().checkLastReader(getContext());

            // Becoming visible starts a fresh load and polling thread; becoming hidden stops the
            // loop.
            setupPage();

        } else {

            realTimeUpdate = false;

        }

    }

    public void updateScrollSpeed(){
        // The pattern drops trailing zeros, so 1 shows as "1", 1.5 as "1.5" and 1.25 as "1.25"
        // inside the speed_x string.
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        textViewSpeedScroll.setText(String.format(getString(R.string.speed_x), decimalFormat.format(BibleBookSingleton.getInstance().audioSpeed)));
    }

    /**
     * Signed count of same-direction scroll steps: positive for down, negative for up, clamped to
     * plus or minus 11.
     */
    int scrollVector = 0;

}
