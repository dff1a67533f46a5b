/*
 * Builds a shareable verse image from a verse the user can edit over a background picture, with
 * controls for text size, bold, italic and underline, alignment, font and color. The intent extras
 * supply an image URL, the verse text and a starting color. A worker thread downloads the image
 * and posts it back to the UI thread, where a palette swatch tints the frame around the verse. The
 * size, bold, italic, underline and alignment controls all lead into updateEditTextVerseInfo,
 * which rebuilds the text's formatting from the toggle buttons' alpha values and the seek bar. A
 * tab layout switches among four option panels, and a grid of backgrounds either opens the device
 * image chooser or downloads a new background, before capture snapshots the layout for sharing.
 */
package com.example.triiip_pc.bibleprototype.ui.sub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.recycleView.adapter.ShareImageListAdapter;
import com.example.triiip_pc.bibleprototype.recycleView.model.ShareImageItemModel;
import com.example.triiip_pc.bibleprototype.utils.MyThemeManager;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Acts as its own seek bar listener, so any size change, whether dragged by the user or set with
 * setProgress, reruns the text formatting.
 */
public class ShareVerseActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Request code for the local image chooser started by pickLocalImage.
     */
    private static final int REQUEST_CODE = 1;
    View layoutCapture, viewFrameVerse;
    ImageView imageViewVerse;
    EditText editTextVerse;
    TextView btnCapture, textViewEditTextSize;
    ImageButton btnBack, btnBoldFormat, btnItalicFormat, btnUnderlineFormat, btnTextFormatL, btnTextFormatC, btnTextFormatR;
    SeekBar seekBarEditTextSize;
    /**
     * Offset added to the seek bar progress to get the text size in sp, so progress 0 gives 12 and
     * progress 6 gives 18.
     */
    int minEditTextSize = 12;
    /**
     * Option panels indexed to match the tab positions 0 to 3: text styler, color picker,
     * alignment and image picker.
     */
    View[] viewOptions = new View[4];
    TabLayout tabLayoutOption;

    /**
     * Font choice buttons; the chosen one shows bold underlined text, and its typeface is copied
     * to the verse.
     */
    ArrayList<TextView> textViewFontStyles;

    ColorPicker colorPicker;
    SVBar svBar;
    OpacityBar opacityBar;


    ArrayList<ShareImageItemModel> imageItemArrayList;
    ShareImageListAdapter imageListAdapter;
    RecyclerView.LayoutManager imageLayoutManager;
    RecyclerView imageRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        MyThemeManager.setTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_verse);

        init();

    }

    private void init() {

        layoutCapture = findViewById(R.id.layout_capture);

        imageViewVerse = findViewById(R.id.imageView_verseImage);

        btnCapture = findViewById(R.id.btn_capture);
        btnCapture.setOnClickListener(v -> capture());

        editTextVerse = findViewById(R.id.editText_showVerse);

        viewFrameVerse = findViewById(R.id.view_frameVerse);

        String imageUrl = getIntent().getStringExtra("imageUrl");

        if (imageUrl != null) {
            // The download blocks, so it runs on a plain thread, and the bitmap is handed to the
            // UI thread because views may only be changed there; a failed download leaves the
            // layout's default image.
            new Thread(() -> {
                Bitmap b = getBitmapFromURL(imageUrl);
                runOnUiThread(() -> {
                    if (b == null) return;
                    setImagePalette(b); //getting primary color from bitmap
                    imageViewVerse.setImageBitmap(b);
                });
            }).start();
        }

        String verse = getIntent().getStringExtra("verse");
        if (verse != null)
            editTextVerse.setText(verse);

        // Leaving the verse field hides the soft keyboard; capture relies on this by clearing
        // focus first.
        editTextVerse.setOnFocusChangeListener((v, b) -> {
            if (!b) hideKeyboard(v);
        });

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());

        seekBarEditTextSize = findViewById(R.id.seekBar_editTextSize);
        seekBarEditTextSize.setOnSeekBarChangeListener(this);
        textViewEditTextSize = findViewById(R.id.textView_editTextSize);

        btnBoldFormat = findViewById(R.id.btn_boldFormat);
        // Each style toggle keeps its on/off state in its alpha, where 1 means on and 0.5 means
        // off; the click flips it and then rebuilds the text from all three toggles.
        btnBoldFormat.setOnClickListener(v -> {
            if (btnBoldFormat.getAlpha() == 1)
                btnBoldFormat.setAlpha(0.5f);
            else
                btnBoldFormat.setAlpha(1f);
            updateEditTextVerseInfo();
        });

        btnItalicFormat = findViewById(R.id.btn_italicFormat);
        btnItalicFormat.setOnClickListener(v -> {
            if (btnItalicFormat.getAlpha() == 1)
                btnItalicFormat.setAlpha(0.5f);
            else
                btnItalicFormat.setAlpha(1f);
            updateEditTextVerseInfo();
        });

        btnUnderlineFormat = findViewById(R.id.btn_underlineFormat);
        btnUnderlineFormat.setOnClickListener(v -> {
            if (btnUnderlineFormat.getAlpha() == 1)
                btnUnderlineFormat.setAlpha(0.5f);
            else
                btnUnderlineFormat.setAlpha(1f);
            updateEditTextVerseInfo();
        });

        btnTextFormatL = findViewById(R.id.btn_textFormatL);
        // Alignment buttons only set the alignment; updateEditTextVerseInfo then highlights the
        // matching button.
        btnTextFormatL.setOnClickListener(v -> {
            editTextVerse.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            updateEditTextVerseInfo();
        });

        btnTextFormatC = findViewById(R.id.btn_textFormatC);
        btnTextFormatC.setOnClickListener(v -> {
            editTextVerse.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            updateEditTextVerseInfo();
        });

        btnTextFormatR = findViewById(R.id.btn_textFormatR);
        btnTextFormatR.setOnClickListener(v -> {
            editTextVerse.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            updateEditTextVerseInfo();
        });

        viewOptions[0] = findViewById(R.id.option_textStyler);
        viewOptions[1] = findViewById(R.id.option_colorPicker);
        viewOptions[2] = findViewById(R.id.option_alignment);
        viewOptions[3] = findViewById(R.id.view_imagePicker);

        tabLayoutOption = findViewById(R.id.tabLayout_option);
        // The tab position is used directly as an index into viewOptions, so there can be at most
        // four tabs.
        tabLayoutOption.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeOptionModify(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        colorPicker = findViewById(R.id.colorPicker);
        // Each color reported by the picker is applied directly to the verse text color.
        colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int i) {
                editTextVerse.setTextColor(i);
            }
        });
        svBar = findViewById(R.id.svbar);
        opacityBar = findViewById(R.id.opacitybar);
        colorPicker.addOpacityBar(opacityBar);
        colorPicker.addSVBar(svBar);

        // White is the default center color, and an intColor extra replaces it; an extra of 0
        // counts as absent, so fully transparent black cannot be passed in.
        colorPicker.setNewCenterColor(Color.WHITE);
        colorPicker.setOldCenterColor(Color.WHITE);
        int initialStraightColor = getIntent().getIntExtra("intColor", 0);
        if(initialStraightColor != 0) {
            colorPicker.setNewCenterColor(initialStraightColor);
            colorPicker.setOldCenterColor(initialStraightColor);
        }


        // font styles

        textViewFontStyles = new ArrayList<>();
        // The first font button starts as the chosen one: the verse takes its typeface and its
        // label is marked bold and underlined, the same way changeFontStyle marks a choice.
        textViewFontStyles.add(findViewById(R.id.btn_fontStyle));
        editTextVerse.setTypeface(textViewFontStyles.get(0).getTypeface());
        textViewFontStyles.get(0).setText(Html.fromHtml("<b><u>" + textViewFontStyles.get(0).getText().toString() + "</u></b>"));
        textViewFontStyles.add(findViewById(R.id.btn_fontStyle1));
        textViewFontStyles.add(findViewById(R.id.btn_fontStyle2));
        textViewFontStyles.add(findViewById(R.id.btn_fontStyle3));
        textViewFontStyles.add(findViewById(R.id.btn_fontStyle4));
        textViewFontStyles.add(findViewById(R.id.btn_fontStyle5));
        textViewFontStyles.add(findViewById(R.id.btn_fontStyle6));
        textViewFontStyles.add(findViewById(R.id.btn_fontStyle7));
        textViewFontStyles.add(findViewById(R.id.btn_fontStyle8));

        // All nine font buttons share one handler, which receives the clicked view.
        for (TextView t : textViewFontStyles) {
            t.setOnClickListener(v -> {
                changeFontStyle((TextView) v);
            });
        }

        // background image list

        imageRecyclerView = findViewById(R.id.recycleView_share_image_list);
        imageRecyclerView.setHasFixedSize(true);
        // Four thumbnails per row.
        imageLayoutManager = new GridLayoutManager(this, 4);
        imageRecyclerView.setLayoutManager(imageLayoutManager);
        imageItemArrayList = new ArrayList<>();

        // The task fills imageItemArrayList and attaches the adapter in onPreExecute, on the UI
        // thread.
        new imageDataAsyncTask(this).execute();


        // A passed verse starts at progress 6, which is 18 sp; without one, the layout's initial
        // progress stays. setProgress fires onProgressChanged, which formats the text.
        if (verse != null)
            seekBarEditTextSize.setProgress(6);

        // Opens on the text styler panel.
        changeOptionModify(0);

        // Syncs the size label, style and alignment buttons with the initial state.
        updateEditTextVerseInfo();

    }

    /**
     * Palette generation runs asynchronously and calls back on the main thread; the frame takes
     * the vibrant swatch color, or white when the image has no vibrant swatch.
     */
    private void setImagePalette(Bitmap b) {
        Palette.from(b).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();

                if (vibrantSwatch == null) {
                    viewFrameVerse.setBackgroundColor(Color.WHITE);
                    return;
                }
                viewFrameVerse.setBackgroundColor(vibrantSwatch.getRgb());
            }
        });
    }

    /**
     * Snapshots layoutCapture into an ARGB bitmap of its measured size and shows it in the share
     * dialog; createBitmap rejects a zero width or height, so this needs the layout to have been
     * measured.
     */
    private void capture() {
        // Clearing focus triggers the focus listener, which hides the keyboard before the snapshot
        // is taken.
        editTextVerse.clearFocus();

        Bitmap b = Bitmap.createBitmap(layoutCapture.getMeasuredWidth(), layoutCapture.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Lays the view out at its current position and measured size so that draw renders it
        // fully onto the canvas.
        layoutCapture.layout((int) layoutCapture.getX(), (int) layoutCapture.getY(), (int) layoutCapture.getX() + layoutCapture.getMeasuredWidth(), (int) layoutCapture.getY() + layoutCapture.getMeasuredHeight());
        layoutCapture.draw(c);

        showDialogShowVerse(b);
    }

    /**
     * Shows the snapshot in a full-width dialog whose window background is transparent, so only
     * the dialog layout's own shape shows.
     */
    private void showDialogShowVerse(Bitmap b) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_capture_show_verse);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btnShare = dialog.findViewById(R.id.btn_share), btnCancel = dialog.findViewById(R.id.btn_cancel);
        ImageView imageView = dialog.findViewById(R.id.imageView);
        imageView.setImageBitmap(b);
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        btnShare.setOnClickListener(v -> {
            imageView.invalidate();
            // The bitmap is read back from the dialog's image view, which holds the snapshot set
            // above.
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            // Saves the bitmap to the media store, titled with the verse text, then shares the
            // returned content URI through a chooser.
            String imageUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, editTextVerse.getText().toString(), null);
            if (imageUri == null) return; // the image could not be saved
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
            startActivity(Intent.createChooser(intent, "share with"));
        });

        dialog.show();

    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Reapplies size, character style and alignment to the verse. getTextSize returns pixels, so
     * dividing by scaledDensity converts back for the label: 18 sp at a scaled density of 2 is 36
     * px, which shows as 18.
     */
    public void updateEditTextVerseInfo() {
        editTextVerse.setTextSize(seekBarEditTextSize.getProgress() + minEditTextSize);
        int sp = (int) (editTextVerse.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
        textViewEditTextSize.setText(sp + "pt");

        // The tags wrap the whole text, so one style applies to all of it; earlier spans are
        // dropped because the plain string is read back and reparsed.
        String addedTagBefore = "", addedTagBehind = "";
        if (btnBoldFormat.getAlpha() == 1) {
            addedTagBefore += "<b>";
            addedTagBehind += "</b>";
        }
        if (btnItalicFormat.getAlpha() == 1) {
            addedTagBefore += "<i>";
            addedTagBehind += "</i>";
        }
        if (btnUnderlineFormat.getAlpha() == 1) {
            addedTagBefore += "<u>";
            addedTagBehind += "</u>";
        }
        // the typed text is escaped, so its line breaks and brackets stay as typed
        String typed = Html.escapeHtml(editTextVerse.getText().toString()).replace("&#10;", "<br>");
        editTextVerse.setText(Html.fromHtml(addedTagBefore + typed + addedTagBehind));

        // All three alignment buttons are dimmed, then the one matching the current alignment is
        // highlighted.
        btnTextFormatL.setAlpha(0.5f);
        btnTextFormatC.setAlpha(0.5f);
        btnTextFormatR.setAlpha(0.5f);
        if (editTextVerse.getTextAlignment() == View.TEXT_ALIGNMENT_TEXT_START)
            btnTextFormatL.setAlpha(1f);
        else if (editTextVerse.getTextAlignment() == View.TEXT_ALIGNMENT_TEXT_END)
            btnTextFormatR.setAlpha(1f);
        else {
            // Any other alignment, such as the inherited default, is forced to center.
            editTextVerse.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            btnTextFormatC.setAlpha(1f);
        }

    }

    /**
     * Hides all four option panels and then shows the one at index, which must be 0 to 3.
     */
    private void changeOptionModify(int index) {
        for (View v : viewOptions) v.setVisibility(View.GONE);
        viewOptions[index].setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Both user drags and programmatic setProgress calls reformat the text.
        updateEditTextVerseInfo();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Resetting each label to its plain string drops the bold and underline spans from the
     * previous choice; the new choice is then marked and its typeface is copied to the verse.
     */
    private void changeFontStyle(TextView view) {
        for (TextView t : textViewFontStyles)
            t.setText(t.getText().toString());

        view.setText(Html.fromHtml("<b><u>" + view.getText().toString() + "</u></b>"));
        editTextVerse.setTypeface(view.getTypeface());
    }

    /**
     * Blocking download over HttpURLConnection, so callers run it off the UI thread; returns null
     * when the connection or read throws an IOException, or when the data does not decode as an
     * image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            if (myBitmap == null) return null; // not an image
            return Bitmap.createBitmap(myBitmap);
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Builds the background list: onPreExecute fills and binds it on the UI thread, doInBackground
     * does no work, and onPostExecute refreshes the adapter.
     */
    public class imageDataAsyncTask extends AsyncTask<String, Void, String> {

        Activity mActivity;

        imageDataAsyncTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Entry 0 is the local-image tile, with a built-in icon and an empty URL; the click
            // listener treats position 0 as picking from the device.
            imageItemArrayList.add(new ShareImageItemModel(
                    BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_image)
                    , ""));

            // Entries 1 to 199 carry only a URL, with the number zero-padded to three digits, so 7
            // becomes 007.
            for (int i = 1; i < 200; i++) {

                DecimalFormat formatter = new DecimalFormat("000");
                String formatNum = formatter.format(i);

                ShareImageItemModel model = new ShareImageItemModel(null, "https://verse-images.example/BibleAndroidS/Photos/Image" + formatNum + ".webp");
                imageItemArrayList.add(model);

            }

            imageListAdapter = new ShareImageListAdapter(mActivity, imageItemArrayList);

            // Position 0 opens the device image chooser; other positions, when the entry holds a
            // bitmap, download its URL on a worker thread and swap the result in with a
            // transition.
            imageListAdapter.setListener(position -> {
                if (position == 0) {
                    pickLocalImage();
                } else {

                    if (imageItemArrayList.get(position).getBitmap() != null)
                        new Thread(() -> {
                            Bitmap b = getBitmapFromURL(imageItemArrayList.get(position).getUrl());
                            runOnUiThread(() -> {
                                if (b == null) return;
                                setImagePalette(b);
                                transitionImage(new BitmapDrawable(getResources(), b), imageViewVerse.getDrawable());
                            });
                        }).start();

                }

            });

            imageRecyclerView.setAdapter(imageListAdapter);

        }

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Refreshes the grid after the list was filled and bound in onPreExecute.
            imageListAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Offers a GET_CONTENT chooser with the gallery PICK intent added as an extra option, both
     * limited to images; the result arrives in onActivityResult.
     */
    void pickLocalImage() {
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.setType("image/*");
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(contentIntent, getString(R.string.pick_image));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

        startActivityForResult(chooserIntent, REQUEST_CODE);
    }

    /**
     * A successful pick that has a URI replaces the background and recolors the frame; a cancelled
     * pick or a failed load leaves the current image, and a failure is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {

                Uri uri = data.getData();

                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    imageViewVerse.setImageBitmap(bitmap);
                    setImagePalette(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The new image is layer 0 and the old one is layer 1 of a TransitionDrawable, which is set on
     * the verse image before both transition calls run, each over 1000 ms.
     */
    public void transitionImage(Drawable newImage, Drawable oldImage) {

        Drawable[] drawables = new Drawable[2];
        drawables[0] = newImage;
        drawables[1] = oldImage;
        TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
        imageViewVerse.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(1000);

        transitionDrawable.reverseTransition(1000);


    }

}
