/*
 * Translates the ten app-link commands between their two forms, the ApplinkCommand enum and the
 * int ids in AppLinkDefines, and derives from them a localized label, a list of spoken phrases for
 * voice recognition, and a menu position. Every method is an independent switch over the same ten
 * commands. Adding or renaming a command means editing each switch, because a command missing from
 * one switch silently gets that method's default. Labels and phrases are read through
 * Context.getString, so they follow the app's current resources and locale, and none of the
 * methods keep state.
 */
package com.valdavio.replicapp.services.applink.factory;

import android.content.Context;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.services.applink.AppLinkDefines;

import java.util.Arrays;
import java.util.Vector;

public class AppLinkCommandFactory {

    // ---- Get label from Command ----
    public static String getApplinkCommandLabelFromCommand(Context context, AppLinkDefines.ApplinkCommand id) {
        // Starts as an empty string, so an enum value with no case below yields "" rather than the
        // null that getCommandLabelFromID returns. A null id throws NullPointerException at the
        // switch, as any switch over an enum does.
        String voiceRecord = "";
        switch (id) {
            case COMMANDID_HOME:
                voiceRecord = context.getString(R.string.applink_command_home);
                break;
            case COMMANDID_STATIONS:
                voiceRecord = context.getString(R.string.applink_command_stations);
                break;
            case COMMANDID_COUNTRIES:
                voiceRecord = context.getString(R.string.applink_command_countries);
                break;
            case COMMANDID_ALTERNATIVELIVES:
                voiceRecord = context.getString(R.string.applink_command_others);
                break;
            case COMMANDID_PROGRAMS:
                voiceRecord = context.getString(R.string.applink_command_programs);
                break;
            case COMMANDID_BACK:
                voiceRecord = context.getString(R.string.applink_command_back);
                break;
            case COMMANDID_NEXT:
                voiceRecord = context.getString(R.string.applink_command_next);
                break;
            case COMMANDID_PLAY:
                // PLAY is labeled with the applink_command_touch resource. getCommandLabelFromID
                // and getCommandVoiceRecordFromID use the same resource for PLAY, so the three
                // methods stay consistent only if they are changed together.
                voiceRecord = context.getString(R.string.applink_command_touch);
                break;
            case COMMANDID_PAUSE:
                voiceRecord = context.getString(R.string.applink_command_pause);
                break;
            case COMMANDID_PLAYLIST:
                voiceRecord = context.getString(R.string.applink_command_playlist);
                break;
            default:
                break;
        }
        return voiceRecord;
    }

    /**
     * Int-keyed twin of getApplinkCommandLabelFromCommand with the same command-to-resource pairs.
     * The case labels compile only because the AppLinkDefines ids are distinct compile-time
     * constants.
     */
    public static String getCommandLabelFromID(Context context, int idCommand) {
        // An id outside the ten known values returns null, so callers must check before using the
        // label.
        String label = null;
        switch (idCommand) {
            case AppLinkDefines.COMMANDID_HOME:
                label = context.getString(R.string.applink_command_home);
                break;
            case AppLinkDefines.COMMANDID_STATIONS:
                label = context.getString(R.string.applink_command_stations);
                break;
            case AppLinkDefines.COMMANDID_COUNTRIES:
                label = context.getString(R.string.applink_command_countries);
                break;
            case AppLinkDefines.COMMANDID_ALTERNATIVELIVES:
                label = context.getString(R.string.applink_command_others);
                break;
            case AppLinkDefines.COMMANDID_PROGRAMS:
                label = context.getString(R.string.applink_command_programs);
                break;
            case AppLinkDefines.COMMANDID_BACK:
                label = context.getString(R.string.applink_command_back);
                break;
            case AppLinkDefines.COMMANDID_NEXT:
                label = context.getString(R.string.applink_command_next);
                break;
            case AppLinkDefines.COMMANDID_PLAY:
                label = context.getString(R.string.applink_command_touch);
                break;
            case AppLinkDefines.COMMANDID_PAUSE:
                label = context.getString(R.string.applink_command_pause);
                break;
            case AppLinkDefines.COMMANDID_PLAYLIST:
                label = context.getString(R.string.applink_command_playlist);
                break;
            default:
                break;
        }
        return label;
    }

    // ---- Get voice record vector appLink Command ----
    public static Vector<String> getCommandVoiceRecordFromID(Context context, int idCommand) {
        // Returns every phrase the voice engine should accept for the command. The first entry is
        // always the string getCommandLabelFromID gives for the same id, followed by alternatives:
        // STATIONS and COUNTRIES get three phrases, ALTERNATIVELIVES and PROGRAMS two, and the
        // other six commands one each.
        Vector<String> voiceRecords = null;
        String[] voiceEngineStricValues = null;
        switch (idCommand) {
            case AppLinkDefines.COMMANDID_HOME:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_home)};
                break;
            case AppLinkDefines.COMMANDID_STATIONS:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_stations),
                        context.getString(R.string.applink_command_stations_opt2),
                        context.getString(R.string.applink_command_stations_opt3)};
                break;
            case AppLinkDefines.COMMANDID_COUNTRIES:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_countries),
                        context.getString(R.string.applink_command_countries_opt2),
                        context.getString(R.string.applink_command_countries_opt3)};
                break;
            case AppLinkDefines.COMMANDID_ALTERNATIVELIVES:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_others),
                        context.getString(R.string.applink_command_others_opt2)};
                break;
            case AppLinkDefines.COMMANDID_PROGRAMS:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_programs),
                        context.getString(R.string.applink_command_programs_opt2)};
                break;
            case AppLinkDefines.COMMANDID_BACK:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_back)};
                break;
            case AppLinkDefines.COMMANDID_NEXT:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_next)};
                break;
            case AppLinkDefines.COMMANDID_PLAY:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_touch)};
                break;
            case AppLinkDefines.COMMANDID_PAUSE:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_pause)};
                break;
            case AppLinkDefines.COMMANDID_PLAYLIST:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_playlist)};
                break;
            default:
                break;
        }
        // Only a matched id fills the array, so unknown ids leave it null and the method returns
        // null instead of an empty Vector.
        if (voiceEngineStricValues != null) {
            // Arrays.asList only wraps the array; the Vector constructor copies its elements into
            // a new growable list that the caller may modify.
            voiceRecords = new Vector<String>(Arrays.asList(voiceEngineStricValues));
        }
        return voiceRecords;
    }

    // Procesa el comando que viene del SmartDevice contra los comandos loclos de Radio
    public static int getApplinkCommandIdFromCommand(AppLinkDefines.ApplinkCommand id) {
        // Maps each enum value to the AppLinkDefines int id of the same name, and a value with no
        // case keeps 0. The result can be passed to getCommandLabelFromID or
        // getCommandVoiceRecordFromID, which key on those same ids.
        int idOPCommand = 0;
        switch (id) {
            case COMMANDID_HOME:
                idOPCommand = AppLinkDefines.COMMANDID_HOME;
                break;
            case COMMANDID_STATIONS:
                idOPCommand = AppLinkDefines.COMMANDID_STATIONS;
                break;
            case COMMANDID_COUNTRIES:
                idOPCommand = AppLinkDefines.COMMANDID_COUNTRIES;
                break;
            case COMMANDID_ALTERNATIVELIVES:
                idOPCommand = AppLinkDefines.COMMANDID_ALTERNATIVELIVES;
                break;
            case COMMANDID_PROGRAMS:
                idOPCommand = AppLinkDefines.COMMANDID_PROGRAMS;
                break;
            case COMMANDID_BACK:
                idOPCommand = AppLinkDefines.COMMANDID_BACK;
                break;
            case COMMANDID_NEXT:
                idOPCommand = AppLinkDefines.COMMANDID_NEXT;
                break;
            case COMMANDID_PLAY:
                idOPCommand = AppLinkDefines.COMMANDID_PLAY;
                break;
            case COMMANDID_PAUSE:
                idOPCommand = AppLinkDefines.COMMANDID_PAUSE;
                break;
            case COMMANDID_PLAYLIST:
                idOPCommand = AppLinkDefines.COMMANDID_PLAYLIST;
                break;
            default:
                break;

        }
        return idOPCommand;
    }

    // Obtiene el orden del comando para
    // agregarlo al menu del smartDevice
    public static int getApplinkCommandOrderFromCommand(AppLinkDefines.ApplinkCommand id) {
        // Menu positions run from 0 to 9, each used once: STATIONS 0, COUNTRIES 1,
        // ALTERNATIVELIVES 2, PROGRAMS 3, PLAYLIST 4, HOME 5, BACK 6, NEXT 7, PLAY 8, PAUSE 9.
        // This differs from the order in which the cases are written. An enum value with no case
        // also gets 0, the same position as STATIONS.
        int orderMenu = 0;
        switch (id) {
            case COMMANDID_HOME:
                orderMenu = 5;
                break;
            case COMMANDID_STATIONS:
                orderMenu = 0;
                break;
            case COMMANDID_COUNTRIES:
                orderMenu = 1;
                break;
            case COMMANDID_ALTERNATIVELIVES:
                orderMenu = 2;
                break;
            case COMMANDID_PROGRAMS:
                orderMenu = 3;
                break;
            case COMMANDID_BACK:
                orderMenu = 6;
                break;
            case COMMANDID_NEXT:
                orderMenu = 7;
                break;
            case COMMANDID_PLAY:
                orderMenu = 8;
                break;
            case COMMANDID_PAUSE:
                orderMenu = 9;
                break;
            case COMMANDID_PLAYLIST:
                orderMenu = 4;
                break;
            default:
                break;

        }
        return orderMenu;
    }

}
