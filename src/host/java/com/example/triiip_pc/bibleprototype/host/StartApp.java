/*
 * Boots the app in Robolectric from its launcher intent, through the splash activity into the main
 * activity, and prints what the main screen shows. main runs the Phone test with JUnit and turns
 * the result into an exit code. launch sets up storage state, the verse server and media-player
 * track info before building any activity. It then grants storage permissions, waits for the
 * splash to finish, and builds MainActivity from the intent the splash started. waitFor moves the
 * paused main looper forward in small steps, with short real sleeps between them, so UI tasks and
 * background threads both make progress.
 */
package com.example.triiip_pc.bibleprototype.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.ui.main.MainActivity;
import com.example.triiip_pc.bibleprototype.ui.main.SplashScreenActivity;
import com.example.triiip_pc.bibleprototype.verseserver.VerseServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone does, with Robolectric as its host:
 * storage mounted, the storage permission allowed, the verse server stand-in running,
 * a track for each audio URL.
 * Run it with: mvn -q test-compile exec:exec
 */
public class StartApp {

    public static void main(String[] args) {
        // Phone carries @RunWith, so JUnitCore runs its tests under Robolectric's runner rather
        // than the plain JUnit one.
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            // Each failure is printed with its message, including a timeout AssertionError thrown
            // by waitFor.
            System.out.println("The main screen is not up: " + failure.getMessage());
        }
        // Exits with 0 only when every test passed and with 1 otherwise, so a shell or build step
        // can detect a failed start.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host's part: what a phone gives the app before and while it starts. */
    public static ActivityController<MainActivity> launch() {
        // All of this happens before any activity is built, so it is in place from the splash
        // activity's first lifecycle call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VerseServer.start();
        // the device's media player finds a track behind every audio URL, each 60.5 s long
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60500, 0));

        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the splash activity through create, start, resume and visible in one call.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();

        // the user taps Allow on the storage permission dialog
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Granting in the shadow application makes later permission checks pass; the result is
        // then delivered directly with request code 1, as if the dialog had answered.
        shadowOf(app).grantPermissions(permissions);
        splash.get().onRequestPermissionsResult(1, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The splash finishing is the signal that it has started the next activity.
        waitFor(() -> splash.get().isFinishing(), "the splash screen to load the Bible");
        // The intent the splash passed to startActivity is reused here, so MainActivity receives
        // any extras the splash put on it.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Runs the main looper and lets background work go on until the condition holds. */
    public static void waitFor(BooleanSupplier condition, String what) {
        // The deadline is 60,000 ms after the current time.
        long end = System.currentTimeMillis() + Duration.ofSeconds(60).toMillis();
        // The condition is checked before each step, so one that is already true returns at once
        // without idling the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // idleFor advances the main looper's clock by 50 ms and runs the tasks that fall due;
            // the 20 ms real sleep after it gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption becomes an AssertionError, so it surfaces as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    public static String text(Activity activity, int id) {
        // The view must be a TextView or a subclass such as Button; any other view makes the cast
        // fail.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Phone {

        @Test
        public void start() {
            MainActivity main = launch().get();
            // The loop ends once the verse-of-the-day text no longer begins with the loading
            // string.
            waitFor(() -> !text(main, R.id.textView_verseOfTheDay).startsWith(main.getString(R.string.loading)),
                    "Home's verse of the day");

            System.out.println("On screen: " + main.getClass().getSimpleName());
            Menu tabs = ((BottomNavigationView) main.findViewById(R.id.botNavView_main)).getMenu();
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < tabs.size(); i++) {
                // No separator goes before the first title; for example, tabs A, B and C give "A |
                // B | C".
                titles.append(i == 0 ? "" : " | ").append(tabs.getItem(i).getTitle());
            }
            System.out.println("Tabs: " + titles);
            System.out.println("Verse of the day: " + text(main, R.id.textView_verseOfTheDay));
            System.out.println("Days: " + text(main, R.id.textView_countDay));
            System.out.println("Reader: " + text(main, R.id.btn_show_book_selector) + " " + text(main, R.id.btn_show_chapter_selector));
        }
    }
}
