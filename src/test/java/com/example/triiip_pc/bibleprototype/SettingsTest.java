/*
 * Checks that each settings button takes effect by restarting the main screen the way the app
 * does. The press helper opens a fresh settings screen, taps one control and hands back the Intent
 * it started. The test then closes the running main activity and builds a new one from that
 * Intent, so the new activity shows the changed theme, font or tab. The alarm and tutorial
 * settings are checked through the alarm service and the tutorial flag.
 */
package com.example.triiip_pc.bibleprototype;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.example.triiip_pc.bibleprototype.ui.main.MainActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.SettingActivity;
import com.example.triiip_pc.bibleprototype.utils.MyThemeManager;
import com.example.triiip_pc.bibleprototype.utils.TutorialManager;
import com.example.triiip_pc.bibleprototype.utils.TypefaceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Returns null when the press starts no activity. The alarm and tutorial presses ignore the
     * result.
     */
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
        // The restart asks for the "etc" tab, and the main screen rebuilt from this Intent opens
        // on pager item 4.
        assertEquals("etc", restart.getStringExtra(MainActivity.EXTRA_FRAGMENT));
        close();
        // Assigning controller after close means the inherited teardown and later close calls act
        // on the new activity.
        controller = Robolectric.buildActivity(MainActivity.class, restart).setup();
        assertEquals(4, ((ViewPager) controller.get().findViewById(R.id.viewPager_main)).getCurrentItem());

        restart = press(R.id.btn_fontSerif);
        close();
        controller = Robolectric.buildActivity(MainActivity.class, restart).setup();
        // assertSame checks that the verse of the day uses the very Typeface instance loaded from
        // the resource, not just an equal one.
        assertSame(ResourcesCompat.getFont(app, R.font.dejavu_serif), ((TextView) controller.get().findViewById(R.id.textView_verseOfTheDay)).getTypeface());
        press(R.id.btn_fontDefault);
        // Choosing the default font stores 0.
        assertEquals(0, TypefaceUtil.getFont(app));

        // the alarm stays off after the next start; the switch shows it off, so a press turns it on
        press(R.id.switch_alarm);
        close();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // No alarm is scheduled right after the restart, and only the second press schedules one.
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        press(R.id.switch_alarm);
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

        press(R.id.btn_tutorial);
        // The tutorial button makes the app ask about the tutorial again on the next start.
        assertTrue(TutorialManager.ask(app));
    }
}
