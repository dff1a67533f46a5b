/*
 * Loads the bible text into BibleBookSingleton before handing over to MainActivity, and shows
 * progress while it loads. Once storage permission is granted, a background task copies the
 * bundled zip to storage and reads the book list from its Bibleqt.ini entry. It then opens the zip
 * again to read the book entries line by line. Views are touched only through runOnUiThread, and
 * onPostExecute replaces this screen with MainActivity whatever the task returned.
 */
package com.example.triiip_pc.bibleprototype.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBook;
import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;
import com.example.triiip_pc.bibleprototype.utils.BibleResManager;
import com.example.triiip_pc.bibleprototype.utils.DataConstants;
import com.example.triiip_pc.bibleprototype.utils.MyThemeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SplashScreenActivity extends AppCompatActivity {

    TextView textViewLoading;
    ProgressBar mainProgressBar;
    TextView textViewProgressPercent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyThemeManager.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        mainProgressBar = findViewById(R.id.progressBar_main);
        mainProgressBar.setProgress(0);
        textViewLoading = findViewById(R.id.textView_loading);
        textViewProgressPercent = findViewById(R.id.textView_progressPercent);
        textViewProgressPercent.setText("0%");

        // Both storage permissions must be granted before loading starts; otherwise they are
        // requested and loading waits for onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The string argument is not read by doInBackground.
            new textDataAsyncTask(this).execute("test");
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant state is checked again instead of reading grantResults, so the outcome depends
        // on both permissions as they stand now.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new textDataAsyncTask(this).execute("test");
        } else {
            finish(); // denied: asking again would loop, so the app closes
        }
    }

    /**
     * Being an inner class, it reaches the activity's views directly; mActivity is used for
     * permission checks, the zip copy and posting to the UI thread.
     */
    public class textDataAsyncTask extends AsyncTask<String, Void, String> {
        private Activity mActivity;

        textDataAsyncTask(Activity mActivity) {
            this.mActivity = mActivity;
        }

        @Override
        protected String doInBackground(String... strings) {

            if ((ContextCompat.checkSelfPermission(this.mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
                    ContextCompat.checkSelfPermission(this.mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return "fail";
            }

            // Books already loaded in this process skip the copy and the parsing and go straight
            // on to MainActivity.
            if (BibleBookSingleton.getInstance().getBibleBooks().size() > 0)
                return "finish";

            changeText("Install file into your device...");
            // Copies the raw resource into the file named by ZIP_NAME, which both passes below
            // open.
            BibleResManager.saveBuiltInModule(mActivity, DataConstants.ZIP_NAME, R.raw.bible_nlt_en);

            try {
                //open zip and create bible book
                changeText("Extract zip...");
                try (ZipInputStream zipInputStream = BibleResManager.getFileFromZip(DataConstants.ZIP_NAME)) {
                    changeText("Loading bible name...");
                    //get total number of book
                    ZipEntry zipEntry;
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        // Only the Bibleqt.ini entry lists the books; every other entry is skipped
                        // in this pass.
                        if (zipEntry.getName().equals("Bibleqt.ini")) {
                            Scanner sc = new Scanner(zipInputStream, "utf-8");
                            ArrayList<BibleBook> bibleBookList = new ArrayList<>();
                            String path = "";
                            String name = "";
                            String shortName = "";

                            // Each ChapterQty line closes one book, built from the PathName,
                            // FullName and ShortName seen most recently, so those keys must come
                            // before it.
                            while (sc.hasNextLine()) {
                                String line = sc.nextLine();
                                // AudioUrl and ShortName take the third space-separated token,
                                // e.g. "ShortName = Gen" splits into ["ShortName", "=", "Gen"] and
                                // yields "Gen"; this needs exactly one space on each side of the
                                // equals sign.
                                if (line.startsWith("AudioUrl")) {
                                    BibleBookSingleton.getInstance().setAudioUrl(line.split(" ")[2]);
                                }
                                if (line.startsWith("PathName")) {
                                    // PathName and FullName take the text after the first '=' and
                                    // trim it, so spacing does not matter; a value containing
                                    // another '=' is cut at that sign.
                                    path = line.split("=")[1].trim();
                                }
                                if (line.startsWith("FullName")) {
                                    name = line.split("=")[1].trim();
                                }
                                if (line.startsWith("ShortName")) {
                                    shortName = line.split(" ")[2];
                                }
                                if (line.startsWith("ChapterQty")) {
                                    int chapter = Integer.parseInt(line.split(" ")[2]);
                                    bibleBookList.add(new BibleBook(path, name, shortName, chapter));
                                }
                            }
                            // The parsed list replaces the singleton's books in one step, and
                            // break ends the scan once the ini entry has been read.
                            BibleBookSingleton.getInstance().setBibleBooks(bibleBookList);
                            break;
                        }
                    }
                }

                // An empty list, whether from a missing ini entry or from no ChapterQty lines,
                // skips the second pass.
                if (BibleBookSingleton.getInstance().getBibleBooks().size() > 0) {
                    //load each book
                    int i = 0;
                    // A ZipInputStream only reads forward, so the file is opened a second time to
                    // walk the entries from the start.
                    try (ZipInputStream zipInputStream = BibleResManager.getFileFromZip(DataConstants.ZIP_NAME)) {
                        ZipEntry zipEntry;
                        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                            for (int j = 0; j < 1; j++) {
                                if (zipEntry.getName().equals(BibleBookSingleton.getInstance().getBibleBooks().get(j).pathName)) {
                                    changeText("Loading book " + BibleBookSingleton.getInstance().getBibleBooks().get(j).name + " ...");
                                    Scanner sc = new Scanner(zipInputStream, "utf-8");

                                    // Every line of the entry goes to the book's addLine, in
                                    // order.
                                    while (sc.hasNextLine()) {
                                        String line = sc.nextLine();
                                        BibleBookSingleton.getInstance().getBibleBooks().get(j).addLine(line);
                                    }
                                    break;
                                }
                            }
                            // progress counts the listed books, not the other entries
                            for (BibleBook book : BibleBookSingleton.getInstance().getBibleBooks())
                                if (zipEntry.getName().equals(book.pathName)) i++;

                            // Integer division, e.g. 3 of 10 books gives 3 * 100 / 10 = 30;
                            // entries that are not books leave the value unchanged.
                            final int progress = i * 100 / BibleBookSingleton.getInstance().getBibleBooks().size();
                            try {
                                // Each value is posted to the UI thread because views may only be
                                // changed there.
                                this.mActivity.runOnUiThread(() -> {
                                    mainProgressBar.setProgress(progress);
                                    textViewProgressPercent.setText(progress + "%");
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A read error is only logged; the task still reports finish and sets the bar to
                // 100.
                e.printStackTrace();
            }
            changeText("Finish!");

            try {
                this.mActivity.runOnUiThread(() -> {
                    mainProgressBar.setProgress(100);
                    textViewProgressPercent.setText("100%");
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "finish";
        }

        /**
         * Runs on the UI thread, and the result is only logged, so even "fail" leads to
         * MainActivity; finishing before starting it with a fade keeps the splash out of the back
         * stack.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("Tawan", "onPostExecute: " + s);

            Intent intent = new Intent(this.mActivity, MainActivity.class);
            finish();
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        /**
         * Posts the message to the UI thread, so doInBackground can call it.
         */
        public void changeText(String string) {
            try {
                this.mActivity.runOnUiThread(() -> textViewLoading.setText(string));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
