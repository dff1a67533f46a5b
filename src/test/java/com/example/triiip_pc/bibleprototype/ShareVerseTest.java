/*
 * Drives the share-verse editor: text styling, the size, color and font controls, picking a photo
 * behind the verse, ignoring a download that is not an image, and capturing and sharing the
 * result. Photo loads run off the main thread, so the test waits on conditions with waitFor, or
 * joins the new download threads before calling idle. It reaches the editor's private photo list
 * by reflection to plant a download that does not decode. The last steps share the capture twice,
 * once through the share chooser and once with the gallery set to fail.
 */
package com.example.triiip_pc.bibleprototype;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.triiip_pc.bibleprototype.host.StartApp;
import com.example.triiip_pc.bibleprototype.recycleView.model.ShareImageItemModel;
import com.example.triiip_pc.bibleprototype.ui.sub.ShareVerseActivity;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import static com.example.triiip_pc.bibleprototype.host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareVerseTest extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void editorStylesTheVerseOverAPhotoAndSharesTheCapture() throws Exception {
        // The verse extra holds the text and its reference on two lines, and the editor shows it
        // unchanged.
        Intent intent = new Intent(app, ShareVerseActivity.class).putExtra("verse", "Jesus wept.\nJohn 11:35");
        ShareVerseActivity editor = Robolectric.buildActivity(ShareVerseActivity.class, intent).setup().get();
        EditText verse = editor.findViewById(R.id.editText_showVerse);
        idle();

        editor.findViewById(R.id.btn_boldFormat).performClick();
        // Bold is applied as a StyleSpan over the text, not as a typeface change.
        assertEquals(Typeface.BOLD, ((Spanned) verse.getText()).getSpans(0, verse.length(), StyleSpan.class)[0].getStyle());
        editor.findViewById(R.id.btn_textFormatR).performClick();
        assertEquals(View.TEXT_ALIGNMENT_TEXT_END, verse.getTextAlignment());
        ((SeekBar) editor.findViewById(R.id.seekBar_editTextSize)).setProgress(10);
        // A seek bar progress of 10 shows as 22pt. The text check after it shows that resizing
        // leaves the content alone.
        assertEquals("22pt", StartApp.text(editor, R.id.textView_editTextSize));
        assertEquals("Jesus wept.\nJohn 11:35", verse.getText().toString());
        ((ColorPicker) editor.findViewById(R.id.colorPicker)).setColor(Color.RED);
        assertEquals(Color.RED, verse.getCurrentTextColor());
        TextView font = editor.findViewById(R.id.btn_fontStyle2);
        font.performClick();
        assertEquals(font.getTypeface(), verse.getTypeface());

        RecyclerView photos = editor.findViewById(R.id.recycleView_share_image_list);
        photos.measure(0, 0);
        // RecyclerView creates view holders only after a layout pass. A 480x2000 area is tall
        // enough for the holders at positions 5 and 6 to exist.
        photos.layout(0, 0, 480, 2000);
        waitFor(() -> ((ImageView) photos.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.imageView)).getDrawable() != null,
                "a thumbnail");
        photos.findViewHolderForAdapterPosition(5).itemView.performClick();
        ImageView background = editor.findViewById(R.id.imageView_verseImage);
        // The chosen photo fades in through a TransitionDrawable, so its type shows that the photo
        // was applied.
        waitFor(() -> background.getDrawable() instanceof TransitionDrawable, "the photo behind the verse");

        // a photo whose download is no image leaves the background as it is
        String notAnImage = "https://verses.example/daily/Verseoftheday/2026.txt";
        // With invalid image data refused, decoding the text download gives null, and
        // getBitmapFromURL returns null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(ShareVerseActivity.getBitmapFromURL(notAnImage));
        Field field = ShareVerseActivity.class.getDeclaredField("imageItemArrayList");
        field.setAccessible(true);
        List<ShareImageItemModel> items = (List<ShareImageItemModel>) field.get(editor);
        // Item 6 keeps item 5's thumbnail so it can be tapped like the others, but its URL now
        // points at the download that does not decode.
        items.set(6, new ShareImageItemModel(items.get(5).getBitmap(), notAnImage));
        Drawable shown = background.getDrawable();
        // Threads alive before the tap are recorded, so only the download started by the tap is
        // awaited.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        photos.findViewHolderForAdapterPosition(6).itemView.performClick();
        for (Thread download : Thread.getAllStackTraces().keySet()) {
            // New Thread objects without a name are named "Thread-" plus a number. Each such
            // thread is joined for up to 10 seconds before idle runs its posted results.
            if (!running.contains(download) && download.getName().startsWith("Thread-")) download.join(10_000);
        }
        idle();
        // The same Drawable instance is still shown, so the failed download left the background
        // untouched.
        assertSame(shown, background.getDrawable());

        editor.findViewById(R.id.btn_capture).performClick();
        Dialog capture = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) capture.findViewById(R.id.imageView)).getDrawable());
        capture.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser, which carries the real share Intent in EXTRA_INTENT.
        assertTrue(shadowOf(editor).getNextStartedActivity().hasExtra(Intent.EXTRA_INTENT));

        // Once the gallery fails to store the next image, sharing starts nothing.
        galleryFailsNextImage(editor);
        capture.findViewById(R.id.btn_share).performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
