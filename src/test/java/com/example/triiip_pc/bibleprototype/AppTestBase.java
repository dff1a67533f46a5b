/*
 * Before each test, the verse server is started and the app's singletons are emptied. A test
 * launches the main activity through the host's starter, and close tears down that activity and
 * any service afterwards. Helpers find fragments and views, switch tabs, and wait for the reader
 * and for a given book and chapter. Other helpers deliver started service intents, lay out a list
 * before clicking a row, run the main looper and make the gallery fail a write.
 */
package com.example.triiip_pc.bibleprototype;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;
import com.example.triiip_pc.bibleprototype.fragment.view.ReaderFragment;
import com.example.triiip_pc.bibleprototype.host.StartApp;
import com.example.triiip_pc.bibleprototype.service.SoundPlayerForegroundService;
import com.example.triiip_pc.bibleprototype.ui.main.MainActivity;
import com.example.triiip_pc.bibleprototype.utils.MyAdMob;
import com.example.triiip_pc.bibleprototype.verseserver.VerseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.example.triiip_pc.bibleprototype.host.StartApp.text;
import static com.example.triiip_pc.bibleprototype.host.StartApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the host does, and does the phone's part that Robolectric leaves to the test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected MainActivity main;
    protected ActivityController<MainActivity> controller;
    /**
     * Built from the first started intent and reused for every later intent, so all commands reach
     * a single service instance; close destroys it.
     */
    private ServiceController<SoundPlayerForegroundService> service;

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        VerseServer.start();
        // a new process: the app's singletons start empty
        for (Class<?> type : new Class<?>[]{BibleBookSingleton.class, MyAdMob.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @After
    public void close() {
        // The activity goes down through pause, stop and destroy in that order. Tests also call
        // this mid-test to end one launch before starting the next.
        if (controller != null) controller.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    protected MainActivity launch() {
        controller = StartApp.launch();
        main = controller.get();
        return main;
    }

    /** Hands each started service intent to the running service, as the system does. */
    protected void runServices() {
        Intent intent;
        // Drains the queue of started services, so every intent sent since the last call is
        // delivered, in order.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(SoundPlayerForegroundService.class, intent).create();
            // Flags are 0 and the start id is 1 for every command.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    protected SoundPlayerForegroundService service() {
        // Valid only after runServices has created the service; before that the field is null.
        return service.get();
    }

    protected void showTab(int page) {
        ((ViewPager) main.findViewById(R.id.viewPager_main)).setCurrentItem(page);
        // Runs the work that the page change left on the main looper.
        idle();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (T) fragment;
        }
        // Returns the first attached fragment of the type and fails the test instead of returning
        // null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected <T extends View> T view(Fragment fragment, int id) {
        // Needs the fragment's view to have been created; the search looks only inside that view.
        return fragment.getView().findViewById(id);
    }

    /** Clicks the row at the position of a list, laying it out first. */
    protected void clickRow(RecyclerView list, int position) {
        // Measure specs of 0 are UNSPECIFIED. The fixed 480 by 2000 layout then gives the list
        // room to bind rows; without it, findViewHolderForAdapterPosition can return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Shows the reader tab once the page it loads at the start is there, and waits for its chapter. */
    protected ReaderFragment showReader() {
        ReaderFragment reader = fragment(ReaderFragment.class);
        RecyclerView verses = view(reader, R.id.recycleView_word);
        // The first wait is for the page loaded at start. Showing tab 1 sets the page up again, so
        // the second wait covers that reload.
        waitFor(() -> verses.getAdapter().getItemCount() > 0, "the reader's first page");
        showTab(1);
        waitFor(() -> verses.getAdapter().getItemCount() > 0, "the reader's chapter");
        return reader;
    }

    protected void waitForPage(String book, int chapter) {
        // The chapter is compared as text against the selector button's label.
        waitFor(() -> text(main, R.id.btn_show_book_selector).equals(book)
                && text(main, R.id.btn_show_chapter_selector).equals("" + chapter), book + " " + chapter);
    }

    /** The gallery fails to write the next image, as when the device's storage is full. */
    protected void galleryFailsNextImage(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Inserting an empty row reveals the last id in use. The next insert, the one the app
        // makes, is expected to get that id plus one, so its output stream throws.
        long last = ContentUris.parseId(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()));
        shadowOf(resolver).registerOutputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, last + 1), () -> {
            throw new IllegalStateException("no space left on the device");
        });
    }

    protected void idle() {
        // Advances the main looper's clock by one second and runs every task due in that span,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
