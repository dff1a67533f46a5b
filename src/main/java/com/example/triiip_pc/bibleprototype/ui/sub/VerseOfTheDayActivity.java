/*
 * Shows the verse of the day for today and the six days before it, each row able to open a sharing
 * screen. onCreate applies the theme before super.onCreate, then init wires the ad, back button
 * and RecyclerView and starts loadVerseAsyncTask. The task clears the shared row list, downloads
 * one text file per day on a worker thread, cuts out that date's tagged entry and posts each row
 * to the UI thread. Only the adapter installed in onPostExecute carries the click listener.
 */
package com.example.triiip_pc.bibleprototype.ui.sub;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.recycleView.adapter.VerseOfTheDayListAdapter;
import com.example.triiip_pc.bibleprototype.recycleView.model.VerseOfTheDayRowModel;
import com.example.triiip_pc.bibleprototype.utils.MyAdMob;
import com.example.triiip_pc.bibleprototype.utils.MyThemeManager;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

import static com.example.triiip_pc.bibleprototype.utils.DataConstants.VERSE_URL;

public class VerseOfTheDayActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    RecyclerView.LayoutManager layoutManager;

    /**
     * Days fetched, counting back from today; index 0 is today and index 6 is six days earlier.
     */
    final int NUMBER_VERSE = 7;

    VerseOfTheDayListAdapter verseOfTheDayListAdapter;

    ImageButton btnBack;

    private AdView mAdView;

    ArrayList<VerseOfTheDayRowModel> verseOfTheDayRowModels = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyThemeManager.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verse_of_the_day);
        init();
    }

    private void init() {

        // set ad view
        mAdView = findViewById(R.id.adView);
        MyAdMob.getInstance().loadAdView(mAdView);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener((View view) -> finish());

        recyclerView = findViewById(R.id.recyclerView_verseOfTheDay);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The task keeps this activity so its worker thread can post rows through runOnUiThread;
        // the string argument is not read.
        new loadVerseAsyncTask(this).execute("");

    }

    @Override
    protected void onStart() {
        super.onStart();
    }



    /**
     * Loads the verses of the last days in the background
     */
    class loadVerseAsyncTask extends AsyncTask<String, Void, String> {

        Activity mActivity;

        loadVerseAsyncTask(Activity activity){
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new empty list and adapter clear rows from any earlier run before the first row
            // arrives.
            verseOfTheDayRowModels = new ArrayList<>();

            verseOfTheDayListAdapter = new VerseOfTheDayListAdapter(getBaseContext(), verseOfTheDayRowModels);
            recyclerView.setAdapter(verseOfTheDayListAdapter);
        }

        @Override
        protected String doInBackground(String... strings) {

            SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
            Calendar calendar = Calendar.getInstance();

            String[] dateVerse = new String[NUMBER_VERSE];

            for (int i = 0; i < NUMBER_VERSE; i++) {

                // The date key is formatted before the calendar moves back, so entry i matches the
                // day i days before today.
                dateVerse[i] = formatDate.format(calendar.getTime());

                String path = VERSE_URL;
                // Only the year picks the file, so the days of one year share a file and the
                // dd/MM/yyyy tag picks the entry.
                path += Integer.toString(calendar.get(Calendar.YEAR));
                path += ".txt";

                // Calendar is lenient by default, so setting day of year to 0 rolls to the last
                // day of the previous year and the next pass reads that year's file.
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 1);

                try {
                    URL url = new URL(path);
                    Scanner inVerse = new Scanner(url.openStream());
                    String line = "";
                    String verse = "";
                    // Lines are scanned until one starts with <dd/MM/yyyy>; that line starts the
                    // entry, and each later line is appended with no separator until the joined
                    // text ends with </>. If no line matches, verse stays empty.
                    while (inVerse.hasNext()) {
                        line = inVerse.nextLine();
                        // This check runs before the start check so the opening line is not
                        // appended twice; an empty verse means no entry has started.
                        if (!verse.equals("")) {
                            verse += line;

                            if (verse.endsWith("</>")) {
                                break;
                            }
                        }

                        if (line.startsWith("<" + dateVerse[i] + ">")) {
                            verse = line;
                        }
                    }
                    inVerse.close();

                    // Both parts come out empty when a tag is missing, so a day without an entry
                    // still gets a row with blank text.
                    String summary = mySubString(verse, "<word>", "</word>");
                    summary = summary.replace(";", "");
                    String ref = mySubString(verse, "<ref>", "</ref>");

                    String nameDate;

                    // Row label: i 0 shows the today string, 1 the yesterday string, any later day
                    // its dd/MM/yyyy date.
                    if (i == 0){
                        nameDate = getBaseContext().getString(R.string.today);
                    }else if (i == 1){
                        nameDate = getBaseContext().getString(R.string.yesterday);
                    }else{
                        nameDate = dateVerse[i];
                    }

                    VerseOfTheDayRowModel verseOfTheDayRowModel = new VerseOfTheDayRowModel(nameDate, summary, ref);
                    mActivity.runOnUiThread(() -> verseOfTheDayRowModels.add(verseOfTheDayRowModel)); // the shown list changes on the UI thread only


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // A new adapter is set after every day, even one whose download failed, so
                    // rows appear one by one while the loop runs.
                    mActivity.runOnUiThread(() -> {
                        verseOfTheDayListAdapter = new VerseOfTheDayListAdapter(getBaseContext(), verseOfTheDayRowModels);
                        recyclerView.setAdapter(verseOfTheDayListAdapter);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "finish";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // This adapter reads a tapped row's verse by position from the same list the rows were
            // added to.
            verseOfTheDayListAdapter = new VerseOfTheDayListAdapter(getBaseContext(), verseOfTheDayRowModels);
            verseOfTheDayListAdapter.setListener(new VerseOfTheDayListAdapter.OnItemClickListener() {
                @Override
                public void onVerseOfTheDayItemClick(int position, View mBgShareView, TextView mVerseShareView, ImageView mImageVerseView) {
                    Intent intent = new Intent(mActivity, ShareVerseActivity.class);
                    intent.putExtra("verse", verseOfTheDayRowModels.get(position).getVerse());

                    // Each pair links a tapped view with the view of the same transition name in
                    // the started activity.
                    Pair<View, String> p1 = new Pair<>(mBgShareView, "bgShareImageTransition");
                    Pair<View, String> p2 = new Pair<>(mVerseShareView, "verseShareTransition");
                    Pair<View, String> p3 = new Pair<>(mImageVerseView, "imageVerseTransition");

                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, p1, p2, p3);
                    startActivity(intent, options.toBundle());
                }
            });
            recyclerView.setAdapter(verseOfTheDayListAdapter);
        }

        public String mySubString(String line, String s1, String s2) {
            // Returns the text between the first s1 and the first s2, or an empty string when
            // either is absent or s2 comes first; for "<ref>ab</ref>" with s1 "<ref>", i is 0, j
            // is 7 and substring(5, 7) gives "ab".
            int i = line.indexOf(s1);
            int j = line.indexOf(s2);
            if (i == -1 || j == -1 || j < i) {
                return "";
            }
            return line.substring(i + s1.length(), j);
        }
    }
}
