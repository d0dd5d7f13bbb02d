/*
 * Runs the in-car features end to end, with SyncHeadUnit playing the car. It accepts the app's
 * connection, records its soft buttons, commands, lists, alerts and media fields, and sends back
 * button presses, voice commands and list picks. Before each test the previous AppLink service is
 * cleared and the head unit replaced. The app starts, a running MusicService is reported, the
 * programme grid loads and a two-item playlist is filled. The app is then selected on the car
 * until it speaks and plays. Assertions poll the main looper through AppRunner.waitFor or settled,
 * and endSession clears the service and playlist so tests share no state.
 */
package com.valdavio.replicapp.services.applink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ford.syncV4.proxy.SyncHeadUnit;
import com.ford.syncV4.proxy.rpc.enums.AudioStreamingState;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;
import com.ford.syncV4.proxy.rpc.enums.DriverDistractionState;
import com.ford.syncV4.proxy.rpc.enums.HMILevel;
import com.ford.syncV4.proxy.rpc.enums.UpdateMode;
import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.activities.applink.LockScreenActivity;
import com.valdavio.replicapp.dao.reader.AppLinkDAO;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.LiveEventsDAO;
import com.valdavio.replicapp.dao.reader.PlaylistDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.services.MusicService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.List;

import contentserver.ContentServer;

/**
 * The in-car features, from the app's start, with the head-unit stand-in playing the car.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLinkJobsTest {

    private static ContentServer server;
    /**
     * Replaced before every test, so each test talks to a fresh head unit.
     */
    private SyncHeadUnit car;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app starts as the user starts it; then the driver opens it on the car's screen. */
    @Before
    public void startAppAndCar() throws Exception {
        // Deleted and stopped before the head unit is replaced, so no AppLink service from an
        // earlier test is still running when the new one connects.
        AppLinkDAO.getInstance().deleteService();
        AppLinkDAO.getInstance().stopService();
        SyncHeadUnit.replace();
        car = SyncHeadUnit.get();
        AppRunner.startApp();
        // Waits only for the connection; the app has not been selected on the car yet, which
        // happens after the rest of the setup.
        assertTrue(AppRunner.waitFor(car::isAppConnected, 10));
        // The host reports the music service the home screen started as running.
        Application app = RuntimeEnvironment.getApplication();
        // peek leaves the queued service start in place, unlike getNextStartedService, which would
        // consume it.
        assertEquals(MusicService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        ActivityManager.RunningServiceInfo music = new ActivityManager.RunningServiceInfo();
        music.service = new ComponentName(app, MusicService.class);
        // Code asking ActivityManager for running services now sees this one-entry list naming
        // MusicService.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(music));
        // The programme grid names the show on air; the home section's fragment loads it, so the
        // test asks for it here.
        GridDAO.getInstance().requestGrid();
        assertTrue(AppRunner.waitFor(() -> GridDAO.getInstance().nowPlayingShow() != null, 10));

        // Android's media player (the host's) knows each file as ten minutes long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // Emptied first, so the list holds exactly these two items in this order, which
        // myPlaylistFromTheCar checks.
        PlaylistDAO.getInstance().removeAllPlaylist();
        PlaylistDAO.getInstance().addItemToPlaylist(playlistItem("Tardes abiertas", "Entrevista", "tardes/lunes.mp3"));
        PlaylistDAO.getInstance().addItemToPlaylist(playlistItem("Zona deportiva", "Resumen", "deportes/lunes.mp3"));

        car.selectApp();
        // Every test starts from here: the welcome has been spoken and audio is playing, within 20
        // seconds.
        assertTrue(AppRunner.waitFor(() -> !car.getSpoken().isEmpty() && AudioPlayerDAO.getInstance().isPlayingAudio(), 20));
    }

    @After
    public void endSession() {
        AppLinkDAO.getInstance().deleteService();
        AppLinkDAO.getInstance().stopService();
        PlaylistDAO.getInstance().removeAllPlaylist();
    }

    @Test
    public void sessionStartShowsHomeButtonsCommandsListsAndPlaysLive() {
        // Comparing lists makes order matter: the key set must iterate as 101, 102, 104.
        assertEquals(Arrays.asList(101, 102, 104), List.copyOf(car.getSoftButtons().keySet()));
        assertTrue(car.getSubscribedButtons().contains(ButtonName.OK));
        assertTrue(car.getCommands().containsValue("Emisoras"));
        // containsAll only requires these choice sets to exist; others may be present too.
        assertTrue(car.getChoiceSetIds().containsAll(Arrays.asList(301, 401, 601, 701)));
        assertEquals("W Radio", car.getVoiceHelpTitle());
        assertEquals("En directo", car.getMediaTrack());
        // The first spoken text is the welcome from the session start.
        assertTrue(car.getSpoken().get(0).startsWith("Bienvenido a"));
        assertTrue(AudioPlayerDAO.getInstance().isPlayingMainStream());
    }

    @Test
    public void carDisconnectionEndsTheSessionAndAConnectionStartsItAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        // A Bluetooth ACL disconnect broadcast must drop the app's connection to the car.
        assertTrue(settled(() -> !car.isAppConnected()));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        assertTrue(settled(car::isAppConnected));
        // Reconnecting alone is not enough; the driver selects the app again, and the home screen
        // must return with three soft buttons and the live track.
        car.selectApp();
        assertTrue(settled(() -> AudioPlayerDAO.getInstance().isPlayingAudio() && car.getSoftButtons().size() == 3
                && "En directo".equals(car.getMediaTrack())));
    }

    @Test
    public void okButtonVoiceAndSoftButtonPauseAndPlay() throws Exception {
        // Each step checks playback, the command list and the label of soft button 101 together.
        // When paused, command 207 is present and the button reads Play; when playing, 208 is
        // present and it reads Pausa.
        assertTrue(car.pressButton(ButtonName.OK));
        assertTrue(settled(() -> !AudioPlayerDAO.getInstance().isPlayingAudio() && car.getCommands().containsKey(207)
                && "Play".equals(car.getSoftButtons().get(101))));
        assertTrue(car.say("Reproducir"));
        assertTrue(settled(() -> AudioPlayerDAO.getInstance().isPlayingAudio() && car.getCommands().containsKey(208)
                && "Pausa".equals(car.getSoftButtons().get(101))));
        assertTrue(car.pressSoftButton(101));
        assertTrue(settled(() -> !AudioPlayerDAO.getInstance().isPlayingAudio() && "Play".equals(car.getSoftButtons().get(101))));
    }

    @Test
    public void stationListPickSwitchesStation() throws Exception {
        // The name of the station that is current before the switch, so the loop below can pick a
        // different one.
        String before = RemoteConfigDAO.getInstance().getSelectedStation().getName();
        assertTrue(car.pressSoftButton(102));
        assertTrue(AppRunner.waitFor(() -> car.getOpenListChoices() != null, 10));
        String other = null;
        // Keeps the last listed name that differs from the current station; it stays null only if
        // the list holds nothing else.
        for (String name : car.getOpenListChoices()) {
            if (!name.equals(before)) other = name;
        }
        assertNotNull(other);
        assertTrue(car.pickChoice(other));
        // A final copy, since the lambda cannot capture other, which the loop reassigns.
        final String picked = other;
        assertTrue(settled(() -> picked.equals(RemoteConfigDAO.getInstance().getSelectedStation().getName())
                && AudioPlayerDAO.getInstance().isPlayingAudio()));

        // The countries list is reached by command name; picking a country must change the
        // selected application's country and restart playback.
        assertTrue(car.chooseCommand("Países"));
        assertTrue(settled(() -> car.getOpenListChoices() != null));
        assertTrue(car.getOpenListChoices().contains("Panamá"));
        assertTrue(car.pickChoice("Panamá"));
        assertTrue(settled(() -> "Panamá".equals(RemoteConfigDAO.getInstance().getSelectedApplication().getCountry())
                && AudioPlayerDAO.getInstance().isPlayingAudio()));
    }

    @Test
    public void otherLiveEventListAndPlay() throws Exception {
        // The day's live events, as the player menu asks for them.
        LiveEventsDAO.getInstance().requestLiveEvents();
        // Waits until at least one player live event is loaded, so the command below has entries
        // to list.
        assertTrue(AppRunner.waitFor(() -> !LiveEventsDAO.getInstance().getPlayerLiveEvents().isEmpty(), 10));
        assertTrue(car.chooseCommand("Otros directos"));
        assertTrue(settled(() -> car.getOpenListChoices() != null));
        String event = null;
        // Keeps the last choice whose name starts with Fútbol.
        for (String name : car.getOpenListChoices()) {
            if (name.startsWith("Fútbol")) event = name;
        }
        assertTrue(car.pickChoice(event));
        // The event must play instead of the main stream, with its name in the car's first main
        // field.
        assertTrue(settled(() -> AudioPlayerDAO.getInstance().isPlayingAudio() && !AudioPlayerDAO.getInstance().isPlayingMainStream()
                && car.getMainField1().startsWith("Fútbol")));
    }

    @Test
    public void podcastProgrammeEpisodesSkipSeekAndEndOfListAlert() throws Exception {
        // Soft button 104 opens the podcast programmes; picking one opens its episodes, three of
        // them here.
        assertTrue(car.pressSoftButton(104));
        assertTrue(settled(() -> car.getOpenListChoices() != null));
        assertTrue(car.pickChoice("Buenos días, Alborada"));
        assertTrue(settled(() -> car.getOpenListChoices() != null));
        List<String> episodes = car.getOpenListChoices();
        assertEquals(3, episodes.size());
        assertTrue(car.pickChoice(episodes.get(0)));
        // An episode must switch the media clock to a countdown, subscribe SEEKRIGHT and show the
        // episode name in the first main field.
        assertTrue(settled(() -> AudioPlayerDAO.getInstance().isPlayingAudio() && car.getMediaClockMode() == UpdateMode.COUNTDOWN
                && car.getSubscribedButtons().contains(ButtonName.SEEKRIGHT) && episodes.get(0).equals(car.getMainField1())));
        // Saved so the seek below can be shown to move the clock.
        String clock = car.getMediaClockStart();

        assertTrue(car.holdButton(ButtonName.SEEKRIGHT));
        // A condition that is never true makes waitFor run the main looper for the full three
        // seconds, keeping the button held that long.
        AppRunner.waitFor(() -> false, 3);
        car.releaseButton(ButtonName.SEEKRIGHT);
        assertTrue(settled(() -> !clock.equals(car.getMediaClockStart())));

        // The next episode's file is twenty seconds long; the last episode is a video, which the
        // car skips, so the list ends when that file ends.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20_000, 0));
        // The first press moves to the second episode, which plays the twenty-second file.
        assertTrue(car.pressButton(ButtonName.SEEKRIGHT));
        assertTrue(settled(() -> episodes.get(1).equals(car.getMainField1()) && AudioPlayerDAO.getInstance().isPlayingAudio()));
        assertTrue(car.pressButton(ButtonName.SEEKRIGHT));
        // Up to thirty seconds lets the twenty-second file play to its end, after which the
        // end-of-list alert must open.
        assertTrue(AppRunner.waitFor(() -> car.getOpenAlertButtons() != null, 30));
        // The alert's button labels, in the order the map iterates them.
        assertEquals(Arrays.asList("Sí", "No", "Programas"), List.copyOf(car.getOpenAlertButtons().values()));
        // While the alert is open the commands show the paused state: 207 present, 208 absent.
        assertTrue(settled(() -> car.getCommands().containsKey(207) && !car.getCommands().containsKey(208)));
        // Pressing alert soft button 111 must return to the main stream and play it.
        assertTrue(car.pressSoftButton(111));
        assertTrue(settled(() -> AudioPlayerDAO.getInstance().isPlayingMainStream() && AudioPlayerDAO.getInstance().isPlayingAudio()));
    }

    @Test
    public void myPlaylistFromTheCar() throws Exception {
        // Voice commands go through say; each entry is listed as title and subtitle joined by a
        // space.
        assertTrue(car.say("Mi lista"));
        assertTrue(settled(() -> car.getOpenListChoices() != null));
        assertEquals(Arrays.asList("Tardes abiertas Entrevista", "Zona deportiva Resumen"), car.getOpenListChoices());
        // Saying 2 picks the second entry, so the item titled Zona deportiva, subtitled Resumen,
        // plays.
        assertTrue(car.say("2"));
        // The second main field must end with the position and count, 2/2 for the second of two
        // items.
        assertTrue(settled(() -> AudioPlayerDAO.getInstance().isPlayingAudio() && !AudioPlayerDAO.getInstance().isPlayingMainStream()
                && car.getMediaClockMode() == UpdateMode.COUNTDOWN && "Resumen".equals(car.getMainField1())
                && car.getMainField2().endsWith(" 2/2") && "Mi lista".equals(car.getMediaTrack())));
    }

    @Test
    public void homeBackToLiveAndAudioFocusFromTheCar() throws Exception {
        assertTrue(car.chooseCommand("Mi lista"));
        assertTrue(settled(() -> car.getOpenListChoices() != null));
        assertTrue(car.pickChoice("Tardes abiertas Entrevista"));
        assertTrue(settled(() -> AudioPlayerDAO.getInstance().isPlayingAudio() && !AudioPlayerDAO.getInstance().isPlayingMainStream()));
        // Saying Directo must leave the playlist item and return to the main stream with the live
        // track.
        assertTrue(car.say("Directo"));
        assertTrue(settled(() -> AudioPlayerDAO.getInstance().isPlayingAudio() && AudioPlayerDAO.getInstance().isPlayingMainStream()
                && "En directo".equals(car.getMediaTrack())));

        // Going to the background as not audible must pause playback; full and audible again must
        // resume it.
        car.setHmiStatus(HMILevel.HMI_BACKGROUND, AudioStreamingState.NOT_AUDIBLE);
        assertTrue(AppRunner.waitFor(() -> !AudioPlayerDAO.getInstance().isPlayingAudio(), 10));
        car.setHmiStatus(HMILevel.HMI_FULL, AudioStreamingState.AUDIBLE);
        assertTrue(AppRunner.waitFor(() -> AudioPlayerDAO.getInstance().isPlayingAudio(), 10));
    }

    @Test
    public void lockScreenShowsWhileTheAppIsOnTheCarAndHidesWhenTheDriverLeaves() throws Exception {
        // The lock screen was started during setup when the app came up on the car; the test
        // builds it from that saved intent, since Robolectric does not launch activities.
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        // With driver distraction on, the AppLink session must stay active.
        car.setDriverDistraction(DriverDistractionState.DD_ON);
        assertTrue(settled(() -> AppLinkDAO.getInstance().isAppLinkActive()));
        // Leaving the app on the car must finish the lock screen and end the session.
        car.exitApp();
        assertTrue(settled(screen::isFinishing));
        assertFalse(AppLinkDAO.getInstance().isAppLinkActive());
    }

    private static PlaylistItem playlistItem(String title, String subtitle, String file) {
        PlaylistItem item = new PlaylistItem();
        item.setType("AUDIO");
        item.setTitle(title);
        item.setSubtitle(subtitle);
        // Points at the content server's audio path on its default port, the same server started
        // for the class.
        item.setPodcastUrl("http://localhost:" + ContentServer.DEFAULT_PORT + "/audio/" + file);
        item.setDuration(1800);
        item.setPubDate(new Date());
        return item;
    }

    /** Runs the main looper until the condition holds, then one second more for what follows. */
    private static boolean settled(BooleanSupplier condition) throws InterruptedException {
        // Polls the main looper for up to fifteen seconds.
        boolean reached = AppRunner.waitFor(condition, 15);
        // Runs the main looper one more second for follow-up work; the condition is then read
        // again, so a state that held only briefly fails.
        AppRunner.waitFor(() -> false, 1);
        return reached && condition.getAsBoolean();
    }
}
