/*
 * Exercises the alarm clock section, opened as section "12", against one content server for the
 * class. Tests set the hour and the sound through AlarmClockSectionFragment and the
 * AlarmClockSectionAudiosFragment picker, then read what was scheduled from Robolectric's
 * AlarmManager shadow: the saved intent's audioFile extra and the trigger time. Firing is
 * simulated by sending the scheduled PendingIntent. When the home activity has been paused and
 * stopped, the intent goes through MainActivity and the splash to a new HomePageActivity. While
 * the activity is visible, AlarmClockDAO plays the sound and schedules a snooze.
 */
package com.valdavio.replicapp.activities.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.MainActivity;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.reader.AlarmClockDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Alarm clock section "12": setting the alarm, and the alarm firing in and out of the app, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlarmClockSectionTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppScreens.stopServer();
    }

    @Test
    public void theAlarmIsSetWithAChosenSoundAndStopCancelsIt() throws Exception {
        HomePageActivity home = AppScreens.start();
        View screen = openAlarm(home);
        // The hour is read from the display, so the test holds at any time of day.
        int hour = Integer.parseInt(text(screen, R.id.hour_display));
        screen.findViewById(R.id.hour_plus).performClick();
        // Wraps at midnight and keeps two digits: 23 plus one shows "00".
        assertEquals(String.format("%02d", (hour + 1) % 24), text(screen, R.id.hour_display));

        screen.findViewById(R.id.audiosButton).performClick();
        screen.findViewById(R.id.selectedAudioContainer).performClick();
        // Lets a second pass for the picker fragment to come up.
        AppScreens.waitFor(() -> false, 1);
        View picker = AppScreens.shown(home, AlarmClockSectionAudiosFragment.class).getView();
        ListView sounds = picker.findViewById(R.id.audiosListView);
        assertEquals(2, sounds.getCount());
        // The second of the two rows is the sound shown later as "Amanecer".
        sounds.getChildAt(1).performClick();
        picker.findViewById(R.id.saveAlarmClockAudio).performClick();
        AppScreens.waitFor(() -> false, 1);
        screen = AppScreens.shown(home, AlarmClockSectionFragment.class).getView();
        assertEquals("Amanecer", text(screen, R.id.selectedAudio));

        screen.findViewById(R.id.startAlarmClockButton).performClick();
        // peek leaves the alarm scheduled, so stop can still cancel it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(home).peekNextScheduledAlarm();
        assertEquals("alarms/amanecer.wav", shadowOf(alarm.operation).getSavedIntent().getStringExtra("audioFile"));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The trigger time matches the hour and minute shown on screen, not the time of the click.
        assertEquals((hour + 1) % 24, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(Integer.parseInt(text(screen, R.id.minute_display)), at.get(Calendar.MINUTE));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stopAlarmClockButton).getVisibility());

        screen.findViewById(R.id.stopAlarmClockButton).performClick();
        // Stop cancels the alarm, so the shadow has nothing scheduled.
        assertNull(alarms(home).peekNextScheduledAlarm());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.startAlarmClockButton).getVisibility());

        // one alarm with streaming, then back to sounds: Start schedules the sound the button shows
        screen.findViewById(R.id.streamingButton).performClick();
        screen.findViewById(R.id.startAlarmClockButton).performClick();
        // With streaming chosen, the extra holds the marker ALARM_STREAMING instead of a sound
        // file path.
        assertEquals("ALARM_STREAMING", shadowOf(alarms(home).peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("audioFile"));
        screen.findViewById(R.id.stopAlarmClockButton).performClick();
        screen.findViewById(R.id.audiosButton).performClick();
        // Switching back to sounds keeps the sound picked earlier.
        assertEquals("Amanecer", text(screen, R.id.selectedAudio));
        screen.findViewById(R.id.startAlarmClockButton).performClick();
        assertEquals("alarms/amanecer.wav", shadowOf(alarms(home).peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("audioFile"));
    }

    @Test
    public void theAlarmOpensTheClosedAppOnItsSectionAndSnoozesAfterTheSound() throws Exception {
        HomePageActivity home = AppScreens.start();
        openAlarm(home).findViewById(R.id.startAlarmClockButton).performClick();
        // Pausing and stopping the activity puts the app out of view before the alarm fires.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);

        // getNext removes the alarm from the shadow's schedule, and send fires its PendingIntent.
        alarms(home).getNextScheduledAlarm().operation.send();
        AppScreens.waitFor(() -> false, 0);
        Intent open = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The intent is run through the splash, and the intent it passes on to the home screen
        // must ask for the alarm section.
        Intent toHome = AppRunner.waitForHome(AppRunner.launchSplash(open));
        assertTrue(toHome.getBooleanExtra("openAlarmClock", false));
        HomePageActivity woken = Robolectric.buildActivity(HomePageActivity.class, toHome).setup().get();
        AppScreens.waitFor(() -> false, 1);
        View screen = AppScreens.shown(woken, AlarmClockSectionFragment.class).getView();

        // After the sound a snooze is scheduled within seven seconds.
        assertTrue(AppScreens.waitFor(() -> alarms(woken).peekNextScheduledAlarm() != null, 7));
        // One ring used one snooze, leaving nine.
        assertEquals(9, AlarmClockDAO.getInstance().getRemainingSnoozeTimes());
        screen.findViewById(R.id.stopAlarmClockButton).performClick();
        assertNull(alarms(woken).peekNextScheduledAlarm());
    }

    @Test
    public void inTheVisibleAppTheSoundPlaysAndSnoozesUpToTheLimit() throws Exception {
        HomePageActivity home = AppScreens.start();
        openAlarm(home).findViewById(R.id.startAlarmClockButton).performClick();
        int plays = 0;
        // The cap of twenty stops the loop if alarms kept being scheduled.
        while (alarms(home).peekNextScheduledAlarm() != null && plays < 20) {
            alarms(home).getNextScheduledAlarm().operation.send();
            // Each fire must start the sound within a second and end it within seven.
            assertTrue(AppScreens.waitFor(() -> AlarmClockDAO.getInstance().isPlayingAlarm(), 1));
            assertTrue(AppScreens.waitFor(() -> !AlarmClockDAO.getInstance().isPlayingAlarm(), 7));
            plays++;
        }
        // Eleven plays are the first ring and ten snoozes; afterwards the counter reads 10 again,
        // while the single ring in the other test leaves 9.
        assertEquals(11, plays);
        assertEquals(10, AlarmClockDAO.getInstance().getRemainingSnoozeTimes());
    }

    private static View openAlarm(HomePageActivity home) throws Exception {
        AppScreens.openSection(home, "12");
        AlarmClockSectionFragment alarm = AppScreens.shown(home, AlarmClockSectionFragment.class);
        assertNotNull(alarm);
        return alarm.getView();
    }

    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Turns the view's CharSequence into a String for equality checks and parsing.
     */
    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
