/*
 * Starts a local content server once for the class, opens notification section "19" on the home
 * screen and drives its switches. Each row switch adds or removes its topic in the
 * "UserAllNotifications" string set of the "UserPreferences" shared preferences. Turning off the
 * global switch must store false under "pushNotificationSwitchEnabled" and leave every row switch
 * disabled and unchecked. Two helpers read the stored topic set and the texts of list rows.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.AppSections;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Section "19": the global push switch and one switch per country and per station tag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationSectionFragmentTest {

    /**
     * One server is shared by every test in the class. It is started before the first test and
     * stopped after the last.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theSwitchesSubscribeAndStoreTheTopics() throws Exception {
        HomePageActivity home = AppSections.startHome().get();
        View view = AppSections.open(home, "19").getView();
        // Rows are read only after the generic container is shown, so the list is populated before
        // the title checks below.
        AppRunner.waitFor(() -> view.findViewById(R.id.genericContainer).isShown(), 2);
        ListView list = view.findViewById(R.id.radioStationsList);
        // The list mixes header rows (0 and 3) with switch rows. Countries are at 1 and 2, and the
        // topic "Deportes" is at 4.
        assertEquals("Países", text(list, 0, R.id.title_header));
        assertEquals("España", text(list, 1, R.id.radioStationTitle));
        assertEquals("Panamá", text(list, 2, R.id.radioStationTitle));
        assertEquals("Temas", text(list, 3, R.id.title_header));
        assertEquals("Deportes", text(list, 4, R.id.radioStationTitle));
        // "deportes" is already stored before any click. That is why the first click on its
        // checked switch must remove it.
        assertTrue(storedTags(home).contains("deportes"));

        Switch deportes = list.getChildAt(4).findViewById(R.id.switchButton);
        assertTrue(deportes.isChecked());
        deportes.performClick();
        assertFalse(storedTags(home).contains("deportes"));
        Switch panama = list.getChildAt(2).findViewById(R.id.switchButton);
        panama.performClick();
        assertTrue(storedTags(home).contains("panama"));

        view.findViewById(R.id.disableNotifSwitchButton).performClick();
        // The condition is never true, so this call only lets a limit of 1 pass, giving queued UI
        // work time to run before the checks.
        AppRunner.waitFor(() -> false, 1);
        assertEquals("Notificaciones desactivadas", ((TextView) view.findViewById(R.id.disableNotifTitle)).getText().toString());
        assertFalse(home.getSharedPreferences("UserPreferences", 0).getBoolean("pushNotificationSwitchEnabled", true));
        // Row 2 (Panamá) was switched on above. The global switch overrides it, disabling and
        // unchecking it.
        assertFalse(list.getChildAt(2).findViewById(R.id.switchButton).isEnabled());
        assertFalse(((Switch) list.getChildAt(2).findViewById(R.id.switchButton)).isChecked());
    }

    private static Set<String> storedTags(Context context) {
        // The preferences set is copied into a new HashSet. When the key is missing, the result is
        // an empty set.
        return new HashSet<>(context.getSharedPreferences("UserPreferences", 0).getStringSet("UserAllNotifications", new HashSet<>()));
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
