package com.example.triiip_pc.bibleprototype;

import android.app.AlarmManager;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.example.triiip_pc.bibleprototype.ui.main.MainActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.SettingActivity;
import com.example.triiip_pc.bibleprototype.utils.MyThemeManager;
import com.example.triiip_pc.bibleprototype.utils.TutorialManager;
import com.example.triiip_pc.bibleprototype.utils.TypefaceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    private Intent press(int button) {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(button).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void settingsChangeThemeFontAlarmAndTutorial() {
        launch();
        Intent restart = press(R.id.btn_themeBlue);
        assertEquals(R.style.AppThemeBlue, MyThemeManager.getThemeId(app));
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("etc", restart.getStringExtra("fragment"));
        close();
        controller = Robolectric.buildActivity(MainActivity.class, restart).setup();
        assertEquals(4, ((ViewPager) controller.get().findViewById(R.id.viewPager_main)).getCurrentItem());

        press(R.id.btn_fontSerif);
        assertEquals(R.font.dejavu_serif, TypefaceUtil.getFont(app));
        press(R.id.btn_fontDefault);
        assertEquals(0, TypefaceUtil.getFont(app));

        press(R.id.switch_alarm);
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

        press(R.id.btn_tutorial);
        assertTrue(TutorialManager.ask(app));
    }
}
