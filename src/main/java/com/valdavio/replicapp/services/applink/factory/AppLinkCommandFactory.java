package com.valdavio.replicapp.services.applink.factory;

import android.content.Context;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.services.applink.AppLinkDefines;

import java.util.Arrays;
import java.util.Vector;

/**
 * Maps AppLink commands to labels, voice phrases, numeric ids and menu order. The ids 200 to 209
 * are repeated in four switches, so a new command needs a case in each of them.
 */
public class AppLinkCommandFactory {

    // ---- Get label from Command ----
    public static String getApplinkCommandLabelFromCommand(Context context, AppLinkDefines.ApplinkCommand id) {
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
            // PLAY uses the "touch" string here and for id 207, so the label and the id lookups
            // stay in step.
            case COMMANDID_PLAY:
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
     * Same labels as above, keyed by the numeric id from getApplinkCommandIdFromCommand. Unknown
     * ids give null, not "".
     */
    public static String getCommandLabelFromID(Context context, int idCommand) {
        String label = null;
        switch (idCommand) {
            case 200:
                label = context.getString(R.string.applink_command_home);
                break;
            case 201:
                label = context.getString(R.string.applink_command_stations);
                break;
            case 202:
                label = context.getString(R.string.applink_command_countries);
                break;
            case 203:
                label = context.getString(R.string.applink_command_others);
                break;
            case 204:
                label = context.getString(R.string.applink_command_programs);
                break;
            case 205:
                label = context.getString(R.string.applink_command_back);
                break;
            case 206:
                label = context.getString(R.string.applink_command_next);
                break;
            case 207:
                label = context.getString(R.string.applink_command_touch);
                break;
            case 208:
                label = context.getString(R.string.applink_command_pause);
                break;
            case 209:
                label = context.getString(R.string.applink_command_playlist);
                break;
            default:
                break;
        }
        return label;
    }

    // ---- Get voice record vector appLink Command ----
    public static Vector<String> getCommandVoiceRecordFromID(Context context, int idCommand) {
        Vector<String> voiceRecords = null;
        String[] voiceEngineStricValues = null;
        switch (idCommand) {
            case 200:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_home)};
                break;
            // Stations and countries accept three spoken forms, others and programs accept two,
            // and the rest accept one.
            case 201:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_stations),
                        context.getString(R.string.applink_command_stations_opt2),
                        context.getString(R.string.applink_command_stations_opt3)};
                break;
            case 202:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_countries),
                        context.getString(R.string.applink_command_countries_opt2),
                        context.getString(R.string.applink_command_countries_opt3)};
                break;
            case 203:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_others),
                        context.getString(R.string.applink_command_others_opt2)};
                break;
            case 204:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_programs),
                        context.getString(R.string.applink_command_programs_opt2)};
                break;
            case 205:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_back)};
                break;
            case 206:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_next)};
                break;
            case 207:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_touch)};
                break;
            case 208:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_pause)};
                break;
            case 209:
                voiceEngineStricValues = new String[]{context.getString(R.string.applink_command_playlist)};
                break;
            default:
                break;
        }
        if (voiceEngineStricValues != null) {
            voiceRecords = new Vector<String>(Arrays.asList(voiceEngineStricValues));
        }
        return voiceRecords;
    }

    // Procesa el comando que viene del SmartDevice contra los comandos loclos de Radio
    public static int getApplinkCommandIdFromCommand(AppLinkDefines.ApplinkCommand id) {
        int idOPCommand = 0;
        switch (id) {
            case COMMANDID_HOME:
                idOPCommand = 200;
                break;
            case COMMANDID_STATIONS:
                idOPCommand = 201;
                break;
            case COMMANDID_COUNTRIES:
                idOPCommand = 202;
                break;
            case COMMANDID_ALTERNATIVELIVES:
                idOPCommand = 203;
                break;
            case COMMANDID_PROGRAMS:
                idOPCommand = 204;
                break;
            case COMMANDID_BACK:
                idOPCommand = 205;
                break;
            case COMMANDID_NEXT:
                idOPCommand = 206;
                break;
            case COMMANDID_PLAY:
                idOPCommand = 207;
                break;
            case COMMANDID_PAUSE:
                idOPCommand = 208;
                break;
            case COMMANDID_PLAYLIST:
                idOPCommand = 209;
                break;
            default:
                break;

        }
        return idOPCommand;
    }

    // Obtiene el orden del comando para
    // agregarlo al menu del smartDevice
    public static int getApplinkCommandOrderFromCommand(AppLinkDefines.ApplinkCommand id) {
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
