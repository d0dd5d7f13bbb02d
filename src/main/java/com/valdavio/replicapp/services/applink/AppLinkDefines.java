/*
 * Holds the shared constants of the app-link service: enums that name commands, soft buttons,
 * activation modes and actions, plus the integer IDs sent to the head unit. Other code translates
 * enum values into these ints. For example, AppLinkButtonFactory maps each ApplinkSoftButton to a
 * SOFTBUTTONID_* int, so an enum value and its int must be changed together. The ID groups sit in
 * separate ranges (100s, 200s, 300–800, 13000+) so that a numeric ID shows which group it belongs
 * to. The file also gathers the event strings and intent action names used across the service.
 */
package com.valdavio.replicapp.services.applink;

public class AppLinkDefines {

    /**
     * Not final, so this flag can be changed at runtime.
     */
    public static boolean IS_DEVELOPMENT = false;

    /**
     * The numeric counterparts are the COMMANDID_* ints 200–209, declared in the same order as
     * these values.
     */
    public enum ApplinkCommand {
        COMMANDID_HOME,
        COMMANDID_STATIONS,
        COMMANDID_COUNTRIES,
        COMMANDID_ALTERNATIVELIVES,
        COMMANDID_PROGRAMS,
        COMMANDID_BACK ,
        COMMANDID_NEXT,
        COMMANDID_PLAY,
        COMMANDID_PAUSE,
        COMMANDID_PLAYLIST
    };

    /**
     * AppLinkButtonFactory.getApplinkSoftButtonIdFromCommand converts each value to its
     * SOFTBUTTONID_* int. The spellings differ between the two sets, for example PODCASTEND_YES
     * here and PODCAST_END_YES in the int.
     */
    public enum ApplinkSoftButton {
        SOFTBUTTONID_PLAY,
        SOFTBUTTONID_PAUSE,
        SOFTBUTTONID_STATIONS,
        SOFTBUTTONID_COUNTRIES,
        SOFTBUTTONID_PROGRAMS,
        SOFTBUTTONID_PODCASTEND_YES,
        SOFTBUTTONID_PODCASTEND_NO,
        SOFTBUTTONID_PLAYLISTEND_YES,
        SOFTBUTTONID_PLAYLISTEND_NO,
        SOFTBUTTONID_PODCAST_END_PROGRAM,
        SOFTBUTTONID_PLAYLIST_END_PROGRAM
    };

    public enum ApplinkPendingActivation {
        FIRST_TIME,
        OTHERS_TIME
    }

    // Events
    public static final String APPLINK_SERVICE_STATUS_INIT = "init";
    public static final String APPLINK_SERVICE_FIELD_NOWPLAYING = "NowPlaying";
    public static final String APPLINK_SERVICE_STATUS_UPDATE = "update";
    public static final String APPLINK_SERVICE_STATUS_PLAYORPAUSE = "playorpause";
    public static final String APPLINK_SERVICE_STATUS_FINISH = "finish";


    // COMMANDS_ID
    public static final int COMMAND_POS_HOME = 0;
    /**
     * Positions 0 to 3, which are separate from the command IDs in the 200 range.
     */
    public static final int COMMAND_POS_SEEKLEFT = 1;
    public static final int COMMAND_POS_SEEKRIGHT = 2;
    public static final int COMMAND_POS_PLAY = 3;

    //SOFTBUTTONS_ID
    public static final int SOFTBUTTONID_PLAY = 100;
    /**
     * Soft button IDs use two blocks: 100–104 for the main buttons and 111–116 for the
     * end-of-podcast and end-of-playlist prompts. Both blocks stay below the 200-range command
     * IDs, so the two kinds cannot collide.
     */
    public static final int SOFTBUTTONID_PAUSE = 101;
    public static final int SOFTBUTTONID_STATIONS = 102;
    public static final int SOFTBUTTONID_COUNTRIES = 103;
    public static final int SOFTBUTTONID_PROGRAMS = 104;
    public static final int SOFTBUTTONID_PODCAST_END_YES = 111;
    public static final int SOFTBUTTONID_PODCAST_END_NO = 112;
    public static final int SOFTBUTTONID_PODCASTEND_PROGRAM = 113;
    public static final int SOFTBUTTONID_PLAYLIST_END_YES = 114;
    public static final int SOFTBUTTONID_PLAYLIST_END_NO = 115;
    public static final int SOFTBUTTONID_PLAYLISTEND_PROGRAM = 116;


    /**
     * IDs 200–209 follow the declaration order of ApplinkCommand.
     */
    public static final int COMMANDID_HOME = 200;
    public static final int COMMANDID_STATIONS = 201;
    public static final int COMMANDID_COUNTRIES = 202;
    public static final int COMMANDID_ALTERNATIVELIVES = 203;
    public static final int COMMANDID_PROGRAMS = 204;
    public static final int COMMANDID_BACK = 205;
    public static final int COMMANDID_NEXT = 206;
    public static final int COMMANDID_PLAY = 207;
    public static final int COMMANDID_PAUSE = 208;
    public static final int COMMANDID_PLAYLIST = 209;

    // Choice SET
    public static final int CHOICE_STATIONS_ID_TITLE = 301;
    /**
     * Choice set IDs step by 100, from 301 to 801, with one ID per kind of list.
     */
    public static final int CHOICE_COUNTRIES_ID_TITLE =  401;
    public static final int CHOICE_ALTERNATIVELIVES_ID_TITLE = 501;
    public static final int CHOICE_PROGRAMS_PODCASTS_ID_TITLE = 601;
    public static final int CHOICE_PLAYLIST_ID_TITLE = 701;
    public static final int CHOICE_PROGRAMS_PODCASTS_DETAIL_ID_TITLE = 801;


    // Start ID reserved choices

    public static final int STATIONS_LIST_FIRST_CHOICE_ID = 13000;
    /**
     * First choice ID of each list. AppLinkChoiceSetFactory numbers choices as firstId plus index,
     * so stations become 13000, 13001 and so on. Each list can hold 1000 entries before it runs
     * into the next block.
     */
    public static final int COUNTRIES_LIST_FIRST_CHOICE_ID = 14000;
    public static final int ALTERNATIVELIST_FIRST_CHOICE_ID = 15000;
    public static final int PROGRAMS_PODCASTS_FIRST_CHOICE_ID = 16000;
    public static final int PLAYLIST_LIST_FIRST_CHOICE_ID = 17000;
    public static final int PROGRAMS_PODCASTSDETAIL_FIRST_CHOICE_ID = 18000;

    // Action.
    public static final String START_FROM_APPLINK = "startFromAppLink";
    /**
     * Intent action names that record which path started the app.
     */
    public static final String START_FROM_APPLINK_RECEIVER = "startFromAppLinkReceiver";


    /**
     * Symbolic actions. They cover play state changes, list selections (plain or triggered from an
     * alert), seeks, speech, home, stream and connection failures, and the end of a podcast or
     * playlist.
     */
    public enum ApplinkActions {

        NO_ACTION,
        INIT,
        REINIT,
        CHANGE_TO_PLAY,
        CHANGE_TO_PAUSE,
        CHANGE_STATION,
        CHANGE_COUNTRY,
        CHANGE_ALTERNATIVE,
        CHANGE_PROGRAM,
        CHANGE_PROGRAM_FROM_ALERT,
        CHANGE_PROGRAM_DETAIL,
        CHANGE_PROGRAM_DETAIL_FROM_ALERT,
        CHANGE_PLAYLIST,
        CHANGE_PLAYLIST_FROM_ALERT,
        SEEK_SHORT_LEFT,
        SEEK_SHORT_RIGHT,
        SPEAK,
        HOME,
        FAIL_TO_STREAM_AUDIO,
        FAIL_TO_STREAM_STREAMING,
        FAIL_TO_CONEXION,
        NO_MORE_PODCAST,
        NO_MORE_PLAYLIST,
        HOME_NOPLAYING,
        SEEK_LONG_LEFT,
        SEEK_LONG_RIGHT
    }

    /**
     * Special choice-set IDs 0 and -1, which lie outside every range defined above.
     */
    public static final int CHOICE_VOID_ID_TITLE = 0;
    public static final int CHOICE_DELETE_ID_TITLE = -1;



    public static final String ALE_HOST_IP = "192.168.1.38";
    public static final int ALE_HOST_PORT = 12345;

    /**
     * Action name for the lock screen broadcast.
     */
    public static final String LOCKSCREENBROADCAST = "lockScreenBroadcast";




}
