/*
 * Shows a screen with a back button and a line made of the app's name, a space and the installed
 * version name, read from the package manager when the screen is created. The theme is applied
 * before the base onCreate so that the layout is inflated with it.
 */
package com.example.triiip_pc.bibleprototype.ui.sub;

import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.utils.MyThemeManager;

public class AboutActivity extends AppCompatActivity {

    ImageButton btnBack;

    TextView textViewVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyThemeManager.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        init();
    }

    private void init() {

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener((View view) -> finish());

        textViewVersion = findViewById(R.id.textView_version);
        try {
            // Flag 0 asks for no extra package details, since only versionName is read. If the
            // lookup fails, the exception is logged and the text view keeps the text the layout
            // gave it.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            textViewVersion.setText(getString(R.string.app_name) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("biblelog", e.toString());
        }
    }
}
