/*
 * Hosts the app's main pages in a pager kept in step with a bottom navigation bar, and sets up
 * messaging topics, billing, ads, the tutorial prompt and the alarm. onCreate bounces to
 * SplashScreenActivity when BibleBookSingleton holds no books, so the later steps assume the books
 * are loaded. Ads are created only from a billing callback, so owning remove-ads can switch
 * MyAdMob off first. The static active flag and the autoPlay preference are state shared with the
 * notification receiver and with later launches.
 */
package com.example.triiip_pc.bibleprototype.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;
import com.example.triiip_pc.bibleprototype.fragment.adapter.MainFragmentAdapter;
import com.example.triiip_pc.bibleprototype.utils.InAppBillingManager;
import com.example.triiip_pc.bibleprototype.utils.MyAdMob;
import com.example.triiip_pc.bibleprototype.utils.MyAlarmManager;
import com.example.triiip_pc.bibleprototype.utils.MyThemeManager;
import com.example.triiip_pc.bibleprototype.utils.TutorialManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {


    public static final int REQUEST_PICT_DELETE_SAVE_READER = 1;
    MyViewPager viewPager;
    MainFragmentAdapter mainFragmentAdapter;
    BottomNavigationView mainBotNavView;
    public static final String EXTRA_FRAGMENT = "fragment";
    /**
     * Set in onStart and cleared in onStop; SoundPlayerNotificationReceiver reads it to decide
     * whether closing the player may end the process.
     */
    public static boolean active = false;

    private AdView mAdView;
    /**
     * Stays null until initAds runs from a billing callback.
     */
    private InterstitialAd mInterstitialAd;

    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and before any view is inflated, or it
        // does not take effect.
        MyThemeManager.setTheme(this);
        super.onCreate(savedInstanceState);

        final SharedPreferences sharedPref = getSharedPreferences("myData", Context.MODE_PRIVATE);
        // Restores the auto-play choice that onStop saved into the shared singleton; it is false
        // when nothing has been saved yet.
        BibleBookSingleton.getInstance().soundPlay = sharedPref.getBoolean("autoPlay", false);
        Log.d("tawan", "init: play" + BibleBookSingleton.getInstance().soundPlay);

        // An empty book list means the data has not been loaded in this process yet; the splash
        // screen loads it and then starts this activity again, and the return below skips the rest
        // of onCreate.
        if (BibleBookSingleton.getInstance().getBibleBooks().size() == 0) {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
            return;
        }

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w("fcm", "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();
                    Log.d("fcm", token);
                });


        // Subscribes to a fixed topic and to one named after the package; only success is logged
        // for either.
        FirebaseMessaging.getInstance().subscribeToTopic("news")
                .addOnSuccessListener(e -> Log.d("FCM", "Subscribe Success"));

        FirebaseMessaging.getInstance().subscribeToTopic(getApplicationContext().getPackageName())
                .addOnSuccessListener(e -> Log.d("FCM", "Subscribe Success"));


        setContentView(R.layout.activity_main);

        // init has to run after setContentView, since it looks up the pager and navigation views.
        init();

        initBilling();


        //start at reader if back from load page
        Intent intent = getIntent();
        String fragment = intent.getStringExtra(EXTRA_FRAGMENT);
        Log.w("tawan", "main: " + intent.getStringExtra("test"));
        // Only "reader" (page 1) and "etc" (page 4) are recognised; any other value, or none,
        // leaves the pager on page 0.
        if (fragment != null) {
            if (fragment.equals("reader")) {
                viewPager.setCurrentItem(1);
            } else if (fragment.equals("etc")) {
                viewPager.setCurrentItem(4);
            }
        }

        //ask for totorial by popup
        if (TutorialManager.ask(this)) {
            View popupAskTutorial = findViewById(R.id.popup_askTotorial);
            popupAskTutorial.setVisibility(View.VISIBLE);
            Button btnStart = findViewById(R.id.btn_tutorialStart);
            Button btnSkip = findViewById(R.id.btn_tutorialSkip);

            // Setting a listener, even null, marks the overlay clickable, so taps on it are
            // consumed instead of reaching the pages behind.
            popupAskTutorial.setOnClickListener(null);
            btnStart.setOnClickListener(v -> {
                TutorialManager.allowTutorial(this, true);
                // recreate rebuilds the activity with the stored choice in place.
                recreate();
            });
            btnSkip.setOnClickListener(v -> {
                TutorialManager.allowTutorial(this, false);
                popupAskTutorial.setVisibility(View.GONE);
            });
        }

        //set alarm
        if (getSharedPreferences("myData", MODE_PRIVATE).getBoolean("alarm", true))
            MyAlarmManager.set(this, MyAlarmManager.timeFormat(5, 0, 0));
    }

    /**
     * The pager and the bottom bar drive each other: a page change checks the matching menu item,
     * and a menu tap selects the matching page.
     */
    private void init() {
        mainFragmentAdapter = new MainFragmentAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.viewPager_main);
        // With N pages a limit of N-1 keeps every page alive, e.g. 5 pages give a limit of 4, so
        // no page is destroyed when switching.
        viewPager.setOffscreenPageLimit(mainFragmentAdapter.getCount() - 1);
        viewPager.setAdapter(mainFragmentAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Runs on every page change, whether from a swipe or from setCurrentItem after a
            // bottom bar tap; an interstitial is offered unless firstStart is set.
            @Override
            public void onPageSelected(int i) {
                //show ad
                if (!BibleBookSingleton.getInstance().firstStart)
                    MyAdMob.getInstance().showAdInterstitial(mInterstitialAd);

                //set bot nav current item
                for (int j = 0; j < mainBotNavView.getChildCount(); j++) {
                    mainBotNavView.getMenu().getItem(j).setChecked(false);
                }
                // Checking the item here is what shows the selection, because
                // onNavigationItemSelected returns false.
                mainBotNavView.getMenu().getItem(i).setChecked(true);
                // The bar is restored whenever a page is selected, in case it was set to GONE.
                if (findViewById(R.id.botNavView_main).getVisibility() == View.GONE)
                    findViewById(R.id.botNavView_main).setVisibility(View.VISIBLE);

                //prevent swipe page when reader on
                if (i == 1) {
                    // Page 1 is the reader, so swiping is switched off there and page changes come
                    // only from setCurrentItem, such as a bottom bar tap.
                    viewPager.setEnabledSwipe(false);
                } else {
                    viewPager.setEnabledSwipe(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mainBotNavView = findViewById(R.id.botNavView_main);
        mainBotNavView.setOnNavigationItemSelectedListener(this);


    }

    /**
     * Called once billing answers, whether it initialised or failed; the banner and the
     * interstitial both load through MyAdMob.
     */
    private void initAds() {
        //init ad
        mAdView = findViewById(R.id.adView);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
        MyAdMob.getInstance().loadAdView(mAdView);
        MyAdMob.getInstance().loadAdInterstitial(mInterstitialAd);
    }

    private void initBilling() {
        billingProcessor = InAppBillingManager.create(this, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                Log.d("Tawan", "onBillingError: " + errorCode);
                // On a billing error, ads are still loaded, without the remove-ads check.
                initAds();
            }

            @Override
            public void onBillingInitialized() {
                // Disabling MyAdMob before initAds means the ad loads that follow run with it
                // turned off.
                if (InAppBillingManager.checkHaveRemoveAds(MainActivity.this, billingProcessor)) {
                    MyAdMob.getInstance().setEnable(false);
                }
                Log.d("Tawan", "onBillingInitialized: ");
                initAds();
            }

            @Override
            public void onPurchaseHistoryRestored() {

            }
        });
        billingProcessor.loadOwnedPurchasesFromGoogle();
    }

    /**
     * Each menu item maps to one page index; returning false stops the bar from checking the item
     * itself and leaves that to onPageSelected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.item_reader:
                viewPager.setCurrentItem(1);
                break;
            case R.id.item_search:
                viewPager.setCurrentItem(2);
                break;
            case R.id.item_saveRead:
                viewPager.setCurrentItem(3);
                break;
            case R.id.item_etc:
                viewPager.setCurrentItem(4);
                break;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true for results from its purchase flow; only other results
        // go on to super.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;

        final SharedPreferences sharedPref = getSharedPreferences("myData", Context.MODE_PRIVATE);
        // Saves the current auto-play flag so the next onCreate can restore it.
        sharedPref.edit().putBoolean("autoPlay", BibleBookSingleton.getInstance().soundPlay).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
