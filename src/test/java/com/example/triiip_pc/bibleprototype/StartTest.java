/*
 * Checks the app's first start and the splash screen's storage permission request. The first test
 * launches the whole app, then checks the installed archive and the loaded Bible data and switches
 * tabs. The second starts only the splash screen with external storage mounted. It checks that the
 * splash waits for the permission and loads no books, then feeds it a denial and expects it to
 * close.
 */
package com.example.triiip_pc.bibleprototype;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.viewpager.widget.ViewPager;

import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;
import com.example.triiip_pc.bibleprototype.ui.main.SplashScreenActivity;
import com.example.triiip_pc.bibleprototype.utils.DataConstants;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void splashInstallsTheBibleLoadsGenesisAndOpensTheTabs() {
        launch();

        // The Bible archive must exist as a file in the external data folder after the splash has
        // finished.
        assertTrue(new File(DataConstants.getFsExternalDataPath(), DataConstants.ZIP_NAME).isFile());
        BibleBookSingleton bible = BibleBookSingleton.getInstance();
        assertEquals(66, bible.getBibleBooks().size());
        assertEquals("Revelation", bible.getBook(66).name);
        // Index 0 of a chapter is its header, so index 1 is the first verse.
        assertEquals("1 In the beginning God created the heaven and the earth.", bible.getBook(1).getChapter(1).get(1));
        // Only Genesis has its text loaded at start, and Exodus stays empty.
        assertTrue(bible.getBook(2).texts.isEmpty());

        BottomNavigationView tabs = main.findViewById(R.id.botNavView_main);
        assertEquals(5, tabs.getMenu().size());
        tabs.findViewById(R.id.item_search).performClick();
        // The search tab maps to pager item 2.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager_main)).getCurrentItem());
    }

    @Test
    public void splashWaitsForTheStoragePermissionAndClosesWhenItIsDenied() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // idle lets the splash reach its permission request, and until that request is answered no
        // books are loaded.
        idle();
        String[] permissions = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions[0]);
        assertFalse(splash.isFinishing());
        assertTrue(BibleBookSingleton.getInstance().getBibleBooks().isEmpty());

        // denied: the splash closes instead of asking again
        splash.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }
}
