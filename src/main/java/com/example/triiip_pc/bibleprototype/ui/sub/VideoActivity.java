/*
 * Plays one embedded video in a WebView under an ad banner, with a blocking progress dialog while
 * the page loads. init binds the ad, back button and WebView once; onStart, which runs each time
 * the activity becomes visible, builds the dialog, sets up the WebView and loads an inline HTML
 * page whose full-size iframe embeds a YouTube video.
 */
package com.example.triiip_pc.bibleprototype.ui.sub;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.utils.MyAdMob;
import com.example.triiip_pc.bibleprototype.utils.MyThemeManager;
import com.google.android.gms.ads.AdView;

public class VideoActivity extends AppCompatActivity {

    private AdView mAdView;

    ImageButton btnBack;

    private ProgressDialog progressDialog;
    WebView webViewVideoTrailer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyThemeManager.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);


        init();
        Log.d("biblelog", "ddd: ");

    }

    private void init(){

        // set ad view
        mAdView = findViewById(R.id.adView);
        MyAdMob.getInstance().loadAdView(mAdView);

        btnBack = findViewById(R.id.button_back);
        btnBack.setOnClickListener((View view) -> finish());

        webViewVideoTrailer = findViewById(R.id.webView_videoTrailer);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Indeterminate and not cancelable, so the user waits on it until onPageFinished hides it.
        progressDialog = ProgressDialog.show(this, "Loading", "Please wait...", true);
        progressDialog.setCancelable(false);

        webViewVideoTrailer = findViewById(R.id.webView_videoTrailer);

        // JavaScript is enabled for the iframe page; overview mode with a wide viewport fits the
        // page to the WebView width.
        webViewVideoTrailer.getSettings().setJavaScriptEnabled(true);
        webViewVideoTrailer.getSettings().setLoadWithOverviewMode(true);
        webViewVideoTrailer.getSettings().setUseWideViewPort(true);
        webViewVideoTrailer.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // hide, not dismiss, keeps the dialog so onPageStarted can show it again on a
                // later page load; onStop finally dismisses it.
                progressDialog.hide();
            }
        });

        String video = "<html><body style='margin:0px'><iframe width='100%' height='100%' " +
                "src='https://www.youtube.com/embed/uqvh6bDF6bI' " +
                "frameborder='0' allowfullscreen></iframe></body></html>";
        // loadData takes the HTML string itself rather than fetching a URL.
        webViewVideoTrailer.loadData(video, "text/html", "utf-8");
        webViewVideoTrailer.reload();
    }

    @Override
    protected void onStop() {
        super.onStop();
        progressDialog.dismiss(); // onStart shows a new one
    }
}
