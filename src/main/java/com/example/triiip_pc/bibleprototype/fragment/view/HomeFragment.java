/*
 * Home screen fragment that updates and shows daily-visit statistics kept in SharedPreferences and
 * downloads the verse of the day on a background task. When the verse arrives, it fetches a random
 * picture whose palette colours a frame around the verse. Views are bound in init, which must run
 * before the other setup steps because they all read those fields. From the loaded content the
 * user can open the verse-of-the-day or share screens with shared-element transitions, or render
 * the verse card into a bitmap and share it through a dialog.
 */
package com.example.triiip_pc.bibleprototype.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.palette.graphics.Palette;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.ui.sub.ShareVerseActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.VerseOfTheDayActivity;
import com.example.triiip_pc.bibleprototype.utils.TutorialManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;

public class HomeFragment extends Fragment {
    TextView textViewVerse;
    TextView textViewDate;
    TextView textViewStreak;
    TextView textViewPerfectWeek;
    TextView textViewCountDay;
    TextView btnVerseOfTheDay;
    ImageView btnShareVerseImage;
    /**
     * One button per weekday, index 0 for Sunday through 6 for Saturday, each mirroring the same
     * position in the stampDayInWeek string.
     */
    RadioButton[] radioButtons = new RadioButton[7];

    /**
     * Built once in init with the capture-dialog layout and reused for every capture;
     * showDialogShowVerse replaces its image and button listeners on each show.
     */
    Dialog dialogShowVerse;
    View layoutContentShowVerse;
    View layoutShowVerseOfTheDay;
    View layoutCaptureShowVerse;
    ImageView imageViewShowVerse;
    View viewFrameShowVerse;
    TextView textViewShowVerse;
    ImageButton btnShareShowVerse;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must come first, because the later calls write into or read the views it binds;
        // getView is non-null here because onCreateView has already returned.
        init(getView());
        setupContent();
        loadVerseOfTheDay();
        initAds();
    }

    private void init(View view) {
        textViewVerse = view.findViewById(R.id.textView_verseOfTheDay);
        textViewDate = view.findViewById(R.id.textView_date);
        textViewStreak = view.findViewById(R.id.textView_streak);
        textViewPerfectWeek = view.findViewById(R.id.textView_perfectWeek);
        textViewCountDay = view.findViewById(R.id.textView_countDay);
        btnVerseOfTheDay = view.findViewById(R.id.btn_verseOfTheDay);
        btnVerseOfTheDay.setOnClickListener(v ->{
            Intent intent = new Intent(getActivity(), VerseOfTheDayActivity.class);
            Pair<View, String> p1 = Pair.create( getView().findViewById(R.id.textView_TitleVerseOfTheDay), "titleVotdTransition");
            Pair<View, String> p2 = Pair.create( layoutShowVerseOfTheDay, "bgVotdTransition");
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity(), p1, p2).toBundle());
        });
        layoutShowVerseOfTheDay = view.findViewById(R.id.layout_showVerseOfTheDay);
        // Tapping the card forwards to the share button. The lambda reads btnShareVerseImage only
        // when tapped, so binding that field on the next line is early enough.
        layoutShowVerseOfTheDay.setOnClickListener(v->btnShareVerseImage.callOnClick());
        btnShareVerseImage = view.findViewById(R.id.button_shareVerseImage);
        btnShareVerseImage.setOnClickListener(v->{
            Intent intent = new Intent(getContext(), ShareVerseActivity.class);
            intent.putExtra("verse", textViewVerse.getText().toString());
            Pair<View, String> p1 = Pair.create( layoutShowVerseOfTheDay, "bgShareImageTransition");
            Pair<View, String> p2 = Pair.create( textViewVerse, "verseShareTransition");
            Pair<View, String> p3 = Pair.create( btnShareVerseImage, "imageVerseTransition");
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity(), p1, p2, p3).toBundle());
        });
        radioButtons[0] = view.findViewById(R.id.radioBtn_day1);
        radioButtons[1] = view.findViewById(R.id.radioBtn_day2);
        radioButtons[2] = view.findViewById(R.id.radioBtn_day3);
        radioButtons[3] = view.findViewById(R.id.radioBtn_day4);
        radioButtons[4] = view.findViewById(R.id.radioBtn_day5);
        radioButtons[5] = view.findViewById(R.id.radioBtn_day6);
        radioButtons[6] = view.findViewById(R.id.radioBtn_day7);

        layoutContentShowVerse = view.findViewById(R.id.layout_contentShowVerse);
        dialogShowVerse = new Dialog(getContext());
        dialogShowVerse.setContentView(R.layout.dialog_capture_show_verse);
        // These views are looked up in the fragment's own layout, not in the dialog; the dialog's
        // views are fetched later in showDialogShowVerse.
        layoutCaptureShowVerse = view.findViewById(R.id.layout_captureShowVerse);
        imageViewShowVerse = view.findViewById(R.id.imageView_showVerse);
        viewFrameShowVerse = view.findViewById(R.id.view_frameShowVerse);

        textViewShowVerse = view.findViewById(R.id.textView_showVerse);
        btnShareShowVerse = view.findViewById(R.id.btn_shareShowVerse);
        btnShareShowVerse.setOnClickListener(v->{
            captureShowVerse();
        });

        // The tutorial overlays are shown only when TutorialManager allows the Home key, and only
        // the last overlay gets a tap handler.
        if(TutorialManager.canShow(getContext(), "Home")) {
            ArrayList<View> arrayHelpDialogs = new ArrayList<>();
            arrayHelpDialogs.add(view.findViewById(R.id.helpDialog1));
            arrayHelpDialogs.add(view.findViewById(R.id.helpDialog2));
            TutorialManager.show(arrayHelpDialogs);

            View lastHelpDialog = arrayHelpDialogs.get(arrayHelpDialogs.size()- 1);
            lastHelpDialog.setOnClickListener(v-> {
                // Clearing the listener first stops repeated taps from restarting the fade while
                // it runs.
                v.setOnClickListener(null);
                v.animate().alpha(0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.GONE);
                        ViewPager viewPager = getActivity().findViewById(R.id.viewPager_main);
                        // After the 400 ms fade the overlay leaves layout and the main pager moves
                        // to page index 1.
                        viewPager.setCurrentItem(1);
                    }
                });
            });
        }
    }

    void initAds() {
        // The Mobile Ads SDK is initialized before the ad view requests an ad.
        MobileAds.initialize(getContext(), getString(R.string.ad_app_id));

        NativeExpressAdView mAdView = getView().findViewById(R.id.nativeExpressAdView);

        //Test Device Id
        String TEST_DEVICE_ID="B3EEABB8EE11C2BE770B684D95219ECB";
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(TEST_DEVICE_ID).build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Updates the visit statistics at most once per calendar day, then shows them. lastDay and
     * lastDayOfWeek hold the day-of-year and weekday of the last visit, stampDayInWeek holds one
     * '0' or '1' per weekday of the current week, and countDay counts distinct visit days.
     */
    private void setupContent(){
        SharedPreferences prefs = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
        int lastDay = prefs.getInt("lastDay", 0);
        int streak = prefs.getInt("streak", 0);
        int perfectWeek = prefs.getInt("perfectWeek", 0);
        int lastDayOfWeek = prefs.getInt("lastDayOfWeek", 0);
        String stampDayInWeek= prefs.getString("stampDayInWeek", "0000000");
        int countDay = prefs.getInt("countDay", 0);

        Calendar c = Calendar.getInstance();
        int nowDay = c.get(Calendar.DAY_OF_YEAR);
        int nowDayOfWeek = c.get(Calendar.DAY_OF_WEEK); //1-7 from sunday to saturday

        Log.d("dbg", nowDay+", "+lastDay);
        // A repeat visit on the same day skips all updates and only redisplays the stored values.
        if(lastDay != nowDay){
            if( nowDay < lastDay){
                Log.d("Dbg", "if: 1");
                // a new year began: count last year's day back from this year's start
                Calendar lastYear = Calendar.getInstance();
                lastYear.add(Calendar.YEAR, -1);
                // Example: the last visit was on day 365 of a 365-day year and today is day 1.
                // lastDay becomes 0, so the gap nowDay - lastDay is 1 and the streak check below
                // treats the visit as consecutive.
                lastDay -= lastYear.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
            // A new week is detected when the weekday went backwards or seven or more days passed,
            // and the stamp then starts fresh. Example: last visit Saturday (7), today Monday (2),
            // so 7 > 2 and only Monday's mark remains.
            if (lastDayOfWeek > nowDayOfWeek || (nowDay-lastDay) >= 7) {
                StringBuilder s = new StringBuilder("0000000");
                s.setCharAt(nowDayOfWeek-1, '1');
                stampDayInWeek = s.toString();
                Log.d("Dbg", "if: 2");
            }
            // countDay grows by one per distinct visit day. Today's weekday (1 to 7, stored at
            // index 0 to 6) is marked whether or not the week was just reset.
            countDay++;
            StringBuilder s = new StringBuilder(stampDayInWeek);
            s.setCharAt(nowDayOfWeek-1, '1');
            stampDayInWeek = s.toString();

            // Example: lastDay 100 and nowDay 101 increments the streak, while nowDay 103 restarts
            // it at 1, counting today.
            if(nowDay==lastDay+1) streak++;
            else streak = 1;

            // Because this block runs only on a day's first visit, each week whose seven weekdays
            // are all marked adds one to perfectWeek.
            if(stampDayInWeek.equals("1111111")) perfectWeek++;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("streak", streak);
            editor.putInt("perfectWeek", perfectWeek);
            editor.putInt("lastDay", nowDay);
            editor.putInt("lastDayOfWeek", nowDayOfWeek);
            editor.putString("stampDayInWeek", stampDayInWeek);
            editor.putInt("countDay", countDay);
            editor.commit();
        }
        textViewStreak.setText(streak+"");
        textViewPerfectWeek.setText(perfectWeek+"");
        textViewCountDay.setText(String.format(getContext().getString(R.string.days_in_app_), countDay));
        Log.d("dbg", stampDayInWeek);
        for(int i = 0; i < stampDayInWeek.length(); i++){
            radioButtons[i].setChecked(stampDayInWeek.charAt(i) == '1');
        }
    }

    public void loadVerseOfTheDay(){
        // The empty argument is not read; doInBackground builds its URL from the current date.
        new loadVerseAsyncTask().execute("");
    }

    /**
     * Returns the text between the first occurrence of word1 and the first occurrence of word2, or
     * an empty string if either is missing or word2 comes first. Example: "<word>Hi</word>" with
     * "<word>" and "</word>" gives indices 0 and 8, so substring(6, 8) is "Hi".
     */
    public String mySubString(String st, String  word1, String word2){

        int i1 = st.indexOf(word1), i2 = st.indexOf(word2);
        if(i1==-1 || i2==-1 || i2<i1){
            return ("");
        }
        return st.substring(i1+word1.length(), i2);
    }

    /**
     * Downloads the verse off the main thread. onPreExecute and onPostExecute run on the main
     * thread, so only they touch views.
     */
    class loadVerseAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            textViewVerse.setText(getContext().getString(R.string.loading)+"...");
        }

        @Override
        protected String doInBackground(String... strings) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
            String date = sdf.format(cal.getTime());
            // The remote file is chosen by year: splitting the dd/MM/yyyy date on '/' leaves the
            // four-digit year at index 2, while the full date is used to find today's entry inside
            // that file.
            String voDUrl = "https://verses.example/daily/Verseoftheday/"+date.split("/")[2]+".txt";

            try {
                String verseOfTheDay = "";
                URL url = new URL(voDUrl);
                Scanner scanner = new Scanner(url.openStream());
                // Scans for the line starting with "<" + date + ">", then appends each following
                // line without separators until the collected text ends with "</>", and returns
                // that entry. If the end marker never appears, the loop finishes and null is
                // returned.
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if (!verseOfTheDay.equals("")){
                        verseOfTheDay+=line;
                        if(verseOfTheDay.endsWith("</>")){
                            scanner.close();
                            return verseOfTheDay;
                        }
                    }

                    if( line.startsWith("<"+date+">") ){
                        Log.d("Dbg", "line : "+line);
                        verseOfTheDay = line;
                    }
                }
                scanner.close();
            } catch (MalformedURLException e) {Log.d("dbg", "VerseOfTheDay1 :" + e.toString()); e.printStackTrace();
            } catch (IOException e) {Log.d("dbg", "VerseOfTheDay2 :" + e.toString()); e.printStackTrace();}
            // null covers both a failed download and a file without a complete entry for today;
            // onPostExecute then leaves the loading text in place.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s==null) return;
            // Html.fromHtml turns markup and entities inside the <word> element into plain text,
            // and semicolons are then removed.
            String verse = (Html.fromHtml(mySubString(s, "<word>", "</word>" )).toString());
            verse = verse.replace(";", "");
            mySubString(s, "<ref>", "</ref>" );
            Log.d("Dbg", "verse of the day: "+verse);
            textViewVerse.setText(verse);
            textViewShowVerse.setText(verse);
            // The picture and the card's share listener are set up only after a verse was found.
            setupShowVerse();
        }
    }

    //random img

    void setupShowVerse() {
        // The picture download runs on a plain thread because it uses the network; results go back
        // to the main thread through the host activity.
        new Thread(()->{
            try {
                DecimalFormat df = new DecimalFormat("000");
                Random random = new Random();
                // number is 1 to 200 and is padded to three digits, so 7 becomes "007". The same
                // value rebuilds the URL passed to the share screen, so that screen receives the
                // same picture URL.
                int number = random.nextInt(200) + 1;
                final Bitmap bmp = ShareVerseActivity.getBitmapFromURL("https://verses.example/BibleAndroidS/Photos/Image"+df.format(number)+".webp");
                // Without a bitmap nothing changes on screen and the card gets no click listener.
                if (bmp == null) return;
                ((Activity)getContext()).runOnUiThread(()->{
                    imageViewShowVerse.setImageBitmap(bmp);
                    setImagePalette(bmp);
                    layoutContentShowVerse.setOnClickListener(h->{
                        Intent intent = new Intent(getContext(), ShareVerseActivity.class);
                        intent.putExtra("verse", textViewVerse.getText().toString());
                        intent.putExtra("imageUrl", "https://verses.example/BibleAndroidS/Photos/Image"+df.format(number)+".webp");
                        // Sends the text colour as it is at tap time, which setImagePalette may
                        // have changed to black.
                        intent.putExtra("intColor", textViewShowVerse.getCurrentTextColor());

                        Pair<View, String> p1 = Pair.create( layoutContentShowVerse, "bgShareImageTransition");
                        Pair<View, String> p2 = Pair.create( textViewShowVerse, "verseShareTransition");
                        Pair<View, String> p3 = Pair.create( imageViewShowVerse, "imageVerseTransition");
                        Pair<View, String> p4 = Pair.create( viewFrameShowVerse, "frameVerseTransition");
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity(), p1, p2, p3, p4).toBundle());
                    });
                });
            } catch (Exception e){ e.printStackTrace(); }
        }).start();
    }

    /**
     * Palette runs asynchronously and calls back on the main thread. With a vibrant swatch the
     * frame takes its colour; otherwise the frame is white and the verse text black.
     */
    private void setImagePalette(Bitmap bitmap) {
        Palette.from(bitmap).generate(p->{
            Palette.Swatch textSwatch = p.getVibrantSwatch();
            if (textSwatch == null) {
                viewFrameShowVerse.setBackgroundColor(Color.WHITE);
                textViewShowVerse.setTextColor(Color.BLACK);
                return;
            }
            viewFrameShowVerse.setBackgroundColor(textSwatch.getRgb());
        });
    }

    public void captureShowVerse() {
        // The card must already be measured: its measured width and height size the bitmap, and a
        // zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(layoutCaptureShowVerse.getMeasuredWidth(), layoutCaptureShowVerse.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Lays the card out at its current position and measured size just before drawing it into
        // the canvas.
        layoutCaptureShowVerse.layout((int) layoutCaptureShowVerse.getX(), (int) layoutCaptureShowVerse.getY(), (int) layoutCaptureShowVerse.getX() + layoutCaptureShowVerse.getMeasuredWidth(), (int) layoutCaptureShowVerse.getY() + layoutCaptureShowVerse.getMeasuredHeight());
        layoutCaptureShowVerse.draw(canvas);
        showDialogShowVerse(bitmap);
    }

    private void showDialogShowVerse(Bitmap bitmap){
        dialogShowVerse.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogShowVerse.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btnShare = dialogShowVerse.findViewById(R.id.btn_share);
        Button btnCancel = dialogShowVerse.findViewById(R.id.btn_cancel);
        ImageView imageViewResult = dialogShowVerse.findViewById(R.id.imageView);

        imageViewResult.setImageBitmap(bitmap);
        btnCancel.setOnClickListener(v->{
            dialogShowVerse.dismiss();
        });

        btnShare.setOnClickListener(v->{
            imageViewResult.invalidate();
            // The cast holds because setImageBitmap above put a BitmapDrawable into this view.
            BitmapDrawable drawable = (BitmapDrawable) imageViewResult.getDrawable();
            Bitmap sharedBitmap = drawable.getBitmap();

            // insertImage saves the bitmap to the shared image store, titled with the verse text,
            // and returns its content URI as a string, or null on failure.
            String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), sharedBitmap, textViewShowVerse.getText().toString(), null);
            if (path == null) return; // the image could not be saved

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            startActivity(Intent.createChooser(intent, "share with"));
        });

        dialogShowVerse.show();
    }

}
