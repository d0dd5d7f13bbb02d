/*
 * Reads the packaged settings through SettingsDAO and parses the bundled appconfig.xml with three
 * parsers. It then checks that the names the parsers return resolve to real assets and resources.
 * Each parser is given its own newly opened stream of the same asset.
 */
package com.valdavio.replicapp.dao.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetFileDescriptor;

import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.model.alarm.AlarmClockAudio;
import com.valdavio.replicapp.dao.reader.asyncparsers.AlarmClockAudiosParser;
import com.valdavio.replicapp.dao.reader.asyncparsers.NotisAudiosParser;
import com.valdavio.replicapp.dao.reader.asyncparsers.TwitterAccountsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's settings and local configuration, read from its assets the way SettingsDAO and
 * RemoteConfigDAO open them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsAssetsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsComeFromTheSettingsAsset() {
        AbsSingleBase.install(app);
        SettingsDAO settings = SettingsDAO.getInstance();
        assertEquals("ALB", settings.getMarkIdentifier());
        assertEquals("1", settings.getProductIdentifier());
        assertFalse(settings.isTalkingRadio());
        assertTrue(settings.isStreamAlarmEnabled());
        assertTrue(settings.isAppLinkEnabled());
        assertEquals("", settings.getFirebaseAuthKey());
    }

    @Test
    public void appConfigGivesAlarmSoundsTwitterAccountsAndThePushSound() throws Exception {
        // The result is keyed by country name, and each key holds that country's alarm sounds.
        HashMap<String, ArrayList<AlarmClockAudio>> audios = new AlarmClockAudiosParser().parse(app.getAssets().open("appconfig.xml"));
        assertEquals(2, audios.get("España").size());
        AlarmClockAudio first = audios.get("España").get(0);
        assertEquals("Campanas", first.getName());
        // openFd throws if the named file is not among the assets, so reaching the length check
        // already proves the file exists.
        AssetFileDescriptor sound = app.getAssets().openFd(first.getFile());
        assertTrue(sound.getLength() > 0);
        // getIdentifier returns 0 when no drawable has that name, so this checks that the image
        // name points at a packaged drawable.
        assertNotEquals(0, app.getResources().getIdentifier(first.getImage(), "drawable", app.getPackageName()));
        assertEquals(1, audios.get("Panamá").size());

        // Twitter accounts come back as a map from country to account name.
        assertEquals("@alboradapa", new TwitterAccountsParser().parse(app.getAssets().open("appconfig.xml")).get("Panamá"));

        String push = new NotisAudiosParser().parse(app.getAssets().open("appconfig.xml"));
        // The push sound name must resolve to a raw resource; 0 would mean no such resource
        // exists.
        assertNotEquals(0, app.getResources().getIdentifier(push, "raw", app.getPackageName()));
    }
}
