/*
 * Lets the user pick a colour theme or a font, switch the daily verse alarm and replay the
 * tutorial. A theme change, a font change or a tutorial reset is stored through its manager, and
 * then the whole task restarts on the main screen so that every activity is rebuilt with the new
 * look. The alarm switch stores its state and sets or cancels the alarm in place, with no restart.
 */
package com.example.triiip_pc.bibleprototype.ui.sub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.ui.main.MainActivity;
import com.example.triiip_pc.bibleprototype.utils.MyAlarmManager;
import com.example.triiip_pc.bibleprototype.utils.MyThemeManager;
import com.example.triiip_pc.bibleprototype.utils.TutorialManager;
import com.example.triiip_pc.bibleprototype.utils.TypefaceUtil;

public class SettingActivity extends AppCompatActivity {

    ImageButton btnBack;

    Switch switchAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyThemeManager.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        init();
    }

    private void init() {

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener((View view) -> finish());

        // color theme
        findViewById(R.id.btn_themeRed).setOnClickListener(v -> {
            MyThemeManager.changeTheme(this, R.style.AppThemeRed);
            restartMain();
        });
        findViewById(R.id.btn_themeBlue).setOnClickListener(v -> {
            MyThemeManager.changeTheme(this, R.style.AppThemeBlue);
            restartMain();
        });

        // font
        findViewById(R.id.btn_fontDefault).setOnClickListener(v -> {
            // The default font passes 0 where the serif button passes a font resource id.
            TypefaceUtil.setFont(this, 0);
            restartMain();
        });
        findViewById(R.id.btn_fontSerif).setOnClickListener(v -> {
            TypefaceUtil.setFont(this, R.font.dejavu_serif);
            restartMain();
        });

        // daily verse alarm, set again by MainActivity on each start while it is on
        SharedPreferences sharedPreferences = getSharedPreferences("myData", MODE_PRIVATE);
        switchAlarm = findViewById(R.id.switch_alarm);
        // The stored key defaults to true, so before the user first touches the switch it shows
        // on.
        switchAlarm.setChecked(sharedPreferences.getBoolean("alarm", true));
        switchAlarm.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // commit writes synchronously, so the new state is stored before the alarm is set or
            // cancelled.
            sharedPreferences.edit().putBoolean("alarm", isChecked).commit();
            // Turning the switch on sets the alarm at once rather than waiting for the main
            // screen's next start.
            if (isChecked) MyAlarmManager.set(this, MyAlarmManager.timeFormat(5, 0, 0));
            else MyAlarmManager.cancel(this);
        });

        // tutorial again
        findViewById(R.id.btn_tutorial).setOnClickListener(v -> {
            TutorialManager.reset(this);
            restartMain();
        });
    }

    private void restartMain() {
        // The extra asks the main screen for its "etc" fragment, the tab whose entries open this
        // screen. Clearing the task leaves no activity that was built with the old theme or font,
        // and this activity then finishes itself.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_FRAGMENT, "etc");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
