/*
 * Sends analytics hits through the Adobe measurement library: screen views with a built-up page
 * hierarchy, and custom-link events for audio and video playback, ad playback, social shares,
 * playlist additions and alarm start or stop. getInstance must run first. It records the Context,
 * reads the app version name and loads omniture.properties from the assets into a static
 * Properties table, which every sender reads through getProperty. All state is static, so the
 * instance senders and the static senders share the same version, context and configuration. Each
 * sender picks report suite ids from Defines.CURRENT_ENVIRONMENT, fills props or eVars on the
 * library's shared measurement object, sends the hit and then clears the variables.
 */
package com.valdavio.replicapp.dao.reader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.utils.Defines;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class OmnitureDAO {
    /**
     * Gates only sendStaticsWithScreen; the event, share, playlist and alarm senders always send.
     */
    private static final boolean IS_TRACKING = true;
    /**
     * Event identifiers that callers pass to sendStaticsForEventAudio and
     * sendStaticsForEventVideo; they are compared with equals to pick the analytics event, and the
     * same string becomes the link name of the hit.
     */
    public static final String PLAY_AUDIO = "PLAY_AUDIO";
    public static final String END_AUDIO = "END_AUDIO";
    public static final String PLAY_VIDEO = "PLAY_VIDEO";
    public static final String END_VIDEO = "END_VIDEO";
    public static final String START_ADV = "START_ADV";
    public static final String END_ADV = "END_ADV";
    public static final String SKYP_ADV = "SKYP_ADV";
    public static final String VIDEO_50 = "50_VIDEO";
    // Configuration properties
    private static Properties properties;
    /**
     * Created once by getInstance; the static senders never touch it and depend only on the static
     * fields that its creation fills.
     */
    private static OmnitureDAO sInstance;
    private static Context mContext;
    /**
     * Configuration values copied out of the properties by init; they stay "" until getInstance
     * has run, and become null if the key is absent from the asset file.
     */
    private static String omnitureType = "";
    private static String omnitureAppName = "";
    private static String omniturePlayer = "";
    private static String omnitureStreamingAudio = "";
    private static String omnitureStreamingVideo = "";
    /**
     * App version name sent as prop23 or eVar23; it stays null if getInstance was never called or
     * the package lookup failed.
     */
    private static String version;

    /**
     * Lazily creates the single instance; the context and properties are set up only on the first
     * call, so later calls with another Context keep the first one.
     */
    public static OmnitureDAO getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new OmnitureDAO(ctx);
            mContext = ctx;
            // init must follow construction because getProperties opens the asset through the
            // static context that the constructor has just stored.
            sInstance.init();
        }
        return sInstance;
    }

    /**
     * Reads versionName for this package; on NameNotFoundException the stack trace is printed and
     * version keeps its previous value.
     */
    public OmnitureDAO(Context ctx) {
        this.mContext = ctx;
        PackageInfo pInfo = null;
        try {
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pInfo != null) {
            this.version = pInfo.versionName;
        }
    }

    /**
     * Replaces the shared table, loads omniture.properties into it, then caches the app name, type
     * and player keys; the audio and video streaming values are both copies of the player value.
     */
    private void init() {
        properties = new Properties();
        getProperties("omniture.properties");
        omnitureAppName = getProperty("prop32");
        omnitureType = getProperty("type");
        omniturePlayer = getProperty("player");
        omnitureStreamingAudio = omniturePlayer;
        omnitureStreamingVideo = omniturePlayer;
    }

    /**
     * Loads the named asset into the existing static table, so keys already present are
     * overwritten and others kept; on IOException the error is logged and the table is returned
     * unchanged, possibly empty.
     */
    public Properties getProperties(String FileName) {
        try {
            AssetManager assetManager = mContext.getAssets();
            InputStream inputStream = assetManager.open(FileName);
            properties.load(inputStream);
        } catch (IOException e) {
            Log.e("AssetsPropertyReader", e.toString());
        }
        return properties;
    }

    /**
     * Returns "" only while no table exists (before init); once loaded, a missing key yields null,
     * which callers then pass straight into props, eVars or removeOnlyAccents.
     */
    public static String getProperty(String key) {
        if (properties != null) {
            return (String) properties.get(key);
        }

        return "";
    }

    /**
     * Send statistics to omniture for Section , Subsection and Subsubsections
     *
     * @param section Section
     * @param subsection Subsection
     * @param subsubsection Subsubsection
     */
    public static void sendStaticsWithScreen(String section, String subsection, String subsubsection, String type, String screenName, String userId, String status) {

        // Every caller-supplied label is lowercased first, so the page names and hierarchy sent
        // below are case-insensitive; null labels stay null.
        if (IS_TRACKING) {
            if (section != null) {
                section = section.toLowerCase();
            }
            if (subsection != null) {
                subsection = subsection.toLowerCase();
            }
            if (subsubsection != null) {
                subsubsection = subsubsection.toLowerCase();
            }
            if (type != null) {
                type = type.toLowerCase();
            }
            if (screenName != null) {
                screenName = screenName.toLowerCase();
            }

            // Unlike the other senders, this passes the stored context to sharedInstance, so
            // getInstance must have run for it to have one.
            ADMS_Measurement s = ADMS_Measurement.sharedInstance(mContext);
            s.setReportSuiteIDs("prisacomurpreprod");
            // Environment 1 reports to a single suite id; any other value sends the hit to two
            // comma-separated suite ids.
            if (Defines.CURRENT_ENVIRONMENT == 1) {
                s.setReportSuiteIDs("prisacomurpreprod");
            } else {
                s.setReportSuiteIDs("prisacomurapps,prisacommovilidadprisacom");
            }

            // The channel takes the section before its null check, so a null section leaves the
            // channel null while everything below treats it as "".
            s.setChannel(section);

            //Propiedades generales
            if (section == null) section = "";
            // Builds appState by appending each present level after a fixed platform prefix and
            // the app name, with type and screen name added last; e.g. section "Musica",
            // subsection "Rock", no subsubsection, type "List", screen "Home" gives
            // aplicacion_android:<app>:musica:rock:list:home.
            if (section != null) {
                section = section.toLowerCase();
                String screenInformation = String.format("%s:%s:%s", "aplicacion_android", omnitureAppName, section);
                s.setAppState(screenInformation);
                if (subsection != null) {
                    // prop1 and prop2 hold the section path joined by ">", and they are set only
                    // when the deeper level exists, which later decides whether eVar1 and eVar6
                    // are set.
                    s.setProp(1, String.format("%s>%s", section, subsection));
                    screenInformation = String.format("%s:%s:%s:%s", "aplicacion_android", omnitureAppName, section, subsection);
                    s.setAppState(screenInformation);

                    if (subsubsection != null) {
                        s.setProp(2, String.format("%s>%s>%s", section, subsection, subsubsection));
                        screenInformation = String.format("%s:%s:%s:%s:%s", "aplicacion_android", omnitureAppName, section, subsection, subsubsection);
                        s.setAppState(screenInformation);
                    }
                }

                if (type != null) {
                    screenInformation = String.format("%s:%s", s.getAppState(), type);
                    s.setAppState(screenInformation);
                }

                if (screenName != null) {
                    screenInformation = String.format("%s:%s", s.getAppState(), screenName);
                    s.setAppState(screenInformation);
                }
            }

            // Country goes into prop14: the remote config country is used, lowercased, when any
            // applications are configured and the country is non-empty; otherwise the prop14 asset
            // value is used as is. Accents are then stripped, so "Perú" becomes "peru".
            if (RemoteConfigDAO.getInstance().getApplications() != null && RemoteConfigDAO.getInstance().getApplications().size() > 0) {
                String appCountry = RemoteConfigDAO.getInstance().getApplicationCountry();
                if (appCountry == null || appCountry.equalsIgnoreCase("")) {
                    appCountry = getProperty("prop14");
                } else {
                    appCountry = appCountry.toLowerCase();
                }
                s.setProp(14, removeOnlyAccents(appCountry));
            } else {
                s.setProp(14, removeOnlyAccents(getProperty("prop14")));
            }

            // Fixed and configured values that also feed the hierarchy below through getProp(17),
            // 18, 19, 23 and 32.
            s.setProp(15, getProperty("prop15"));
            s.setProp(17, "aplicacion_android");//propiedad 17
            s.setProp(18, "nordetor");//propiedad 18
            s.setProp(19, getProperty("prop19"));//propiedad 19
            s.setProp(20, getProperty("prop20"));//propiedad 20
            s.setProp(22, type);//propiedad 22
            s.setProp(23, version);//propiedad 23
            s.setProp(30, "radio");//propiedad 30
            s.setProp(32, getProperty("prop32"));//propiedad 32
            s.setProp(62, status);//propiedad 62

            // prop34 is set only for a non-empty user id, so eVar43 is mirrored only for
            // identified users.
            if (!TextUtils.isEmpty(userId)) {
                s.setProp(34, userId); //propiedad 34
            }

            //Rutas
            //name="s.hier1" value="SUPER_PAÍS>APP>PÚBLICO OBJETIVO>PRODUCTO/OH-APP>VERSIÓN APP>prop1>prop2>prop3>CONTENIDO"
            s.setHier(1, "");
            // The page name is the last colon-separated segment of appState, e.g. "home" in the
            // example above. With no section, type or screen name, appState ends in ":" and split
            // drops the trailing empty segment, so the app name becomes the page name.
            String pageName = "";
            String[] pageNames = s.getAppState().split(":");
            if (pageNames != null && pageNames.length > 0) {
                pageName = pageNames[pageNames.length - 1];
            } else {
                pageName = s.getAppState();
            }
            pageName = pageName.toLowerCase();
            // Builds hier1 from the five fixed props, then each section level that is present,
            // then the page name: e.g. ...>musica>rock>home for the example above.
            if (section != null) {
                if (subsection != null) {
                    if (subsubsection != null) {
                        s.setHier(1, String.format("%s>%s>%s>%s>%s>%s>%s>%s>%s", s.getProp(18), s.getProp(17), s.getProp(19), s.getProp(32), s.getProp(23), section, subsection, subsubsection, pageName));
                    } else {
                        s.setHier(1, String.format("%s>%s>%s>%s>%s>%s>%s>%s", s.getProp(18), s.getProp(17), s.getProp(19), s.getProp(32), s.getProp(23), section, subsection, pageName));
                    }

                } else {
                    s.setHier(1, String.format("%s>%s>%s>%s>%s>%s>%s", s.getProp(18), s.getProp(17), s.getProp(19), s.getProp(32), s.getProp(23), section, pageName));
                }
            }

            //evar 3
            s.setEvar(3, s.getAppState());
            // Each eVar below gets a D= dynamic reference to the matching prop or the channel
            // instead of a copy of its text, and only when that prop holds a value in this hit.
            s.setEvar(4, "D=ch");

            if (s.getProp(1) != null) {
                s.setEvar(1, "D=c1");//propiedad 1
            }

            if (s.getProp(2) != null) {
                s.setEvar(6, "D=c2");//propiedad 2
            }

            if (s.getProp(3) != null) {
                s.setEvar(7, "D=c3");//propiedad 3
            }

            if (s.getProp(4) != null) {
                s.setEvar(10, "D=c4");//propiedad 4
            }

            if (s.getProp(8) != null) {
                s.setEvar(48, "D=c8");//propiedad 8
            }

            if (s.getProp(9) != null) {
                s.setEvar(66, "D=c9");//propiedad 9
            }

            if (s.getProp(11) != null) {
                s.setEvar(11, "D=c11");//propiedad 11
            }

            if (s.getProp(12) != null) {
                s.setEvar(12, "D=c11");//propiedad 12
            }

            if (s.getProp(14) != null) {
                s.setEvar(14, "D=c14");//propiedad 14
            }

            if (s.getProp(15) != null) {
                s.setEvar(15, "D=c15");//propiedad 15
            }

            if (s.getProp(16) != null) {
                s.setEvar(16, "D=c16");//propiedad 16
            }

            if (s.getProp(17) != null) {
                s.setEvar(17, "D=c17");//propiedad 17
            }

            if (s.getProp(18) != null) {
                s.setEvar(18, "D=c18");//propiedad 18
            }

            if (s.getProp(19) != null) {
                s.setEvar(19, "D=c19");//propiedad 19
            }

            if (s.getProp(20) != null) {
                s.setEvar(20, "D=c20");//propiedad 20
            }

            if (s.getProp(22) != null) {
                s.setEvar(24, "D=c22");//propiedad 22
            }

            if (s.getProp(23) != null) {
                s.setEvar(23, "D=c23");//propiedad 23
            }

            if (s.getProp(24) != null) {
                s.setEvar(59, "D=c24");//propiedad 24
            }

            if (s.getProp(30) != null) {
                s.setEvar(30, "D=c30");//propiedad 30
            }

            if (s.getProp(31) != null) {
                s.setEvar(62, "D=c31");//propiedad 31
            }

            if (s.getProp(32) != null) {
                s.setEvar(13, "D=c32");//propiedad 32
            }

            if (s.getProp(34) != null) {
                s.setEvar(43, "D=c34");//propiedad 34
            }

            if (s.getProp(39) != null) {
                s.setEvar(39, "D=c39");//propiedad 39
            }

            if (s.getProp(40) != null) {
                s.setEvar(40, "D=c40");//propiedad 40
            }

            if (s.getProp(44) != null) {
                s.setEvar(44, "D=c44");//propiedad 44
            }

            if (s.getProp(56) != null) {
                s.setEvar(56, "D=c56");//propiedad 56
            }

            if (s.getProp(60) != null) {
                s.setEvar(60, "D=c60");//propiedad 60
            }

            if (s.getProp(62) != null) {
                s.setEvar(22, "D=c62");//propiedad 62
            }

            // Events, currency and tracking server are set the same way for every screen hit; the
            // section passed as the argument does not change them.
            s.setDebugLogging(true);
            s.setAppSection("");
            s.setEvents("event2");
            s.setCurrencyCode("EUR");
            s.setTrackingServer("prisacom.112.2o7.net");
            try {
                // Send errors are swallowed, so a failed hit never reaches the caller, and
                // clearVars still runs afterwards.
                s.track();
            } catch (Exception e) {
            }
            // The measurement object is shared across every sender, so clearing here stops this
            // screen's props, hierarchy and eVars from carrying into the next hit.
            s.clearVars();

        }

    }

    /**
     * Sends a share event as a custom link hit; the network name is lowercased and a null user id
     * becomes "".
     */
    public static void sendShareRRSS(String socialNetwork, String userId, String status) {
        if (socialNetwork != null) {
            socialNetwork = socialNetwork.toLowerCase();
        }
        ADMS_Measurement s = ADMS_Measurement.sharedInstance();

        if (Defines.CURRENT_ENVIRONMENT == 1) {
            s.setReportSuiteIDs("prisacomurpreprod");
        } else {
            s.setReportSuiteIDs("prisacomurapps");
        }

        if (userId == null) userId = "";
        String evento = "event69";
        s.setEvents(evento);
        String linkTrackVars = "events,eVar17,eVar18,eVar19,eVar20,eVar22,eVar23,eVar30,eVar39,eVar43,eVar69";
        // For link hits only the variables named in linkTrackVars and the events in
        // linkTrackEvents go with the request, so a new eVar must also be added to this list.
        s.setLinkTrackVars(linkTrackVars);
        s.setLinkTrackEvents(s.getEvents());
        s.setEvar(17, "aplicacion_android");//evar 17
        s.setEvar(18, "nordetor");//evar 18
        s.setEvar(19, getProperty("prop19"));//evar 19
        s.setEvar(20, getProperty("prop20"));//evar 20
        s.setEvar(22, status);//evar 22
        s.setEvar(23, version);//evar 23
        s.setEvar(30, "radio");//evar 30
        s.setEvar(39, socialNetwork);
        s.setEvar(43, userId);
        s.setEvar(69, "");
        try {
            // Sent as a custom link of type "o" named "share"; errors are swallowed and the
            // variables are cleared afterwards.
            s.trackLink(null, "o", "share", null, null);
        } catch (Exception e) {
        }

        s.clearVars();
    }

    /**
     * Reports audio playback: PLAY_AUDIO maps to event16 and END_AUDIO to event17, each putting
     * the lowercased channel in eVar8. Any other event sets no event or channel, but the hit is
     * still sent under that name.
     */
    public static void sendStaticsForEventAudio(String event, String player, String section, String channel, String stream, String program, String brand, String product, String time, String userId, String status) {
        if (section != null) {
            section = section.toLowerCase();
        }
        if (channel != null) {
            channel = channel.toLowerCase();
        }
        if (program != null) {
            program = program.toLowerCase();
        }
        if (brand != null) {
            brand = brand.toLowerCase();
        }
        ADMS_Measurement s = ADMS_Measurement.sharedInstance();
        s.setDebugLogging(true);

        if (Defines.CURRENT_ENVIRONMENT == 1) {
            s.setReportSuiteIDs("prisacomurpreprod");
        } else {
            s.setReportSuiteIDs("prisacomurapps,prisacommovilidadprisacom");
        }

        // eVar74 carries the caller's time, except on PLAY_AUDIO, where it is forced to "0"
        // because playback has just begun.
        String evar74 = time;

        String linkTrackVars = "events,eVar2,eVar4,eVar8,eVar9,eVar13,eVar17,eVar20,eVar22,eVar23,eVar30,eVar42,eVar45,eVar47,eVar62,eVar68,eVar70,eVar74";
        s.setLinkTrackVars(linkTrackVars);
        if (PLAY_AUDIO.equals(event)) {
            evar74 = "0";
            s.setEvents("event16");
            s.setEvar(8, channel);
        } else if (END_AUDIO.equals(event)) {
            s.setEvents("event17");
            s.setEvar(8, channel);
        }
        // Must follow the event branch, since it copies whatever events that branch set into the
        // link's tracked events.
        s.setLinkTrackEvents(s.getEvents());

        s.setEvar(2, player);
        s.setEvar(4, section);
        s.setEvar(13, program);
        s.setEvar(17, "aplicacion_android");//evar 17
        s.setEvar(20, getProperty("prop20"));//evar 20
        s.setEvar(22, status);//evar 22
        s.setEvar(23, version);//evar 23
        s.setEvar(30, "radio");//evar 30
        s.setEvar(42, stream);//evar 42
        s.setEvar(43, userId);//evar 43
        s.setEvar(45, program);//evar 45
        s.setEvar(47, brand);//evar 47
        s.setEvar(68, product);//evar 68
        s.setEvar(70, "audio");//evar 70
        s.setEvar(74, evar74);//evar 74
        try {
            // The event string itself is the link name, so start and end hits are told apart by
            // name as well as by event number.
            s.trackLink(null, "o", event, null, null);
        } catch (Exception e) {
        }
        s.clearVars();
    }

    /**
     * Reports video and ad playback. Content events (play, end, 50 percent) put the channel in
     * eVar8 and ad events (start, skip, end) put it in eVar9, each with its own event number.
     * Unmatched events still send with no event set.
     */
    public static void sendStaticsForEventVideo(String event, String player, String section, String channel, String stream, String program, String brand, String product, String time, String userId, String status) {
        if (section != null) {
            section = section.toLowerCase();
        }
        if (channel != null) {
            channel = channel.toLowerCase();
        }
        if (program != null) {
            program = program.toLowerCase();
        }
        if (brand != null) {
            brand = brand.toLowerCase();
        }
        ADMS_Measurement s = ADMS_Measurement.sharedInstance();

        if (Defines.CURRENT_ENVIRONMENT == 1) {
            s.setReportSuiteIDs("prisacomurpreprod");
        } else {
            s.setReportSuiteIDs("prisacomurapps");
        }

        if (PLAY_VIDEO.equals(event)) {
            s.setEvents("event11");
            s.setEvar(8, channel);
        } else if (END_VIDEO.equals(event)) {
            s.setEvents("event12");
            s.setEvar(8, channel);
        } else if (START_ADV.equals(event)) {
            s.setEvents("event13");
            s.setEvar(9, channel);
        } else if (SKYP_ADV.equals(event)) {
            s.setEvents("event15");
            s.setEvar(9, channel);
        } else if (END_ADV.equals(event)) {
            s.setEvents("event14");
            s.setEvar(9, channel);
        } else if (VIDEO_50.equals(event)) {
            s.setEvents("event79");
            s.setEvar(8, channel);
        }

        // Unlike the audio sender, the tracked list is set after the event branch; the order does
        // not matter here because it is a fixed string.
        String linkTrackVars = "events,eVar2,eVar4,eVar8,eVar9,eVar17,eVar20,eVar23,eVar30,eVar42,eVar45,eVar47,eVar68,eVar70,eVar74";
        s.setLinkTrackVars(linkTrackVars);
        s.setLinkTrackEvents(s.getEvents());
        s.setEvar(2, player);
        s.setEvar(4, section);
        s.setEvar(17, "aplicacion_android");//evar 17
        s.setEvar(20, getProperty("prop20"));//evar 20
        s.setEvar(22, status);//evar 22
        s.setEvar(23, version);//evar 23
        s.setEvar(30, "radio");//evar 30
        s.setEvar(42, stream);//evar 42
        s.setEvar(43, userId);//evar 43
        s.setEvar(45, program);//evar 45
        s.setEvar(47, brand);//evar 47
        s.setEvar(68, product);//evar 68
        s.setEvar(70, "video");//evar 70
        // eVar74 passes the caller's time unchanged for every video event, including play.
        s.setEvar(74, time);//evar 74
        try {
            s.trackLink(null, "o", event, null, null);
        } catch (Exception e) {
        }
        s.clearVars();
    }

    /**
     * Reports adding an item to the user's playlist as event89, with the lowercased item subtitle
     * as the channel in eVar8; the channel is "" when the item or its subtitle is null.
     */
    public void sendStatisticsAddToMyPlayList(PlaylistItem playlistItem, String userId, String status) {
        String chanelName = "";
        if (playlistItem != null && playlistItem.getSubtitle() != null) {
            chanelName = playlistItem.getSubtitle().toLowerCase();
        }
        ADMS_Measurement s = ADMS_Measurement.sharedInstance();

        if (Defines.CURRENT_ENVIRONMENT == 1) {
            s.setReportSuiteIDs("prisacomurpreprod");
        } else {
            s.setReportSuiteIDs("prisacomurapps");
        }

        String evento = "event89";
        s.setEvents(evento);
        String linkTrackVars = "events,eVar8,eVar17,eVar18,eVar19,Var20,eVar22,eVar23,eVar43";
        s.setLinkTrackVars(linkTrackVars);
        s.setLinkTrackEvents(s.getEvents());
        s.setEvar(8, chanelName);
        s.setEvar(17, "aplicacion_android");//evar 17
        s.setEvar(18, "nordetor");//evar 18
        s.setEvar(19, getProperty("prop19"));//evar 19
        s.setEvar(20, getProperty("prop20"));//evar 20
        s.setEvar(22, status);//evar 22
        s.setEvar(23, version);//evar 23
        s.setEvar(43, userId);//evar 43
        try {
            s.trackLink(null, "o", evento, null, null);
        } catch (Exception e) {
        }
        s.clearVars();
    }

    /**
     * Sends event63 for an alarm being started, with the same fixed app, configuration, status,
     * version and user variables as the stop alarm sender.
     */
    public void sendStatisticsStartAlarm(String userId, String status) {
        ADMS_Measurement s = ADMS_Measurement.sharedInstance();
        if (Defines.CURRENT_ENVIRONMENT == 1) {
            s.setReportSuiteIDs("prisacomurpreprod");
        } else {
            s.setReportSuiteIDs("prisacomurapps");
        }

        String evento = "event63";
        s.setEvents(evento);
        String linkTrackVars = "events,eVar17,eVar18,eVar19,Var20,eVar22,eVar23,eVar43";
        s.setLinkTrackVars(linkTrackVars);
        s.setEvar(17, "aplicacion_android");//evar 17
        s.setEvar(18, "nordetor");//evar 18
        s.setEvar(19, getProperty("prop19"));//evar 19
        s.setEvar(20, getProperty("prop20"));//evar 20
        s.setEvar(22, status);//evar 22
        s.setEvar(23, version);//evar 23
        s.setEvar(43, userId);//evar 43
        try {
            s.trackLink(null, "o", evento, null, null);
        } catch (Exception e) {
        }
        s.clearVars();
    }

    /**
     * Sends event64 for an alarm being stopped; it matches sendStatisticsStartAlarm except for the
     * event number.
     */
    public void sendStatisticsStopAlarm(String userId, String status) {
        ADMS_Measurement s = ADMS_Measurement.sharedInstance();
        if (Defines.CURRENT_ENVIRONMENT == 1) {
            s.setReportSuiteIDs("prisacomurpreprod");
        } else {
            s.setReportSuiteIDs("prisacomurapps");
        }

        String evento = "event64";
        s.setEvents(evento);
        String linkTrackVars = "events,eVar17,eVar18,eVar19,Var20,eVar22,eVar23,eVar43";
        s.setLinkTrackVars(linkTrackVars);
        s.setEvar(17, "aplicacion_android");//evar 17
        s.setEvar(18, "nordetor");//evar 18
        s.setEvar(19, getProperty("prop19"));//evar 19
        s.setEvar(20, getProperty("prop20"));//evar 20
        s.setEvar(22, status);//evar 22
        s.setEvar(23, version);//evar 23
        s.setEvar(43, userId);//evar 43
        try {
            s.trackLink(null, "o", evento, null, null);
        } catch (Exception e) {
        }
        s.clearVars();
    }


    /**
     * Replaces only the five lowercase acute vowels, so uppercase accented letters and other marks
     * such as ñ pass through unchanged; a null argument throws NullPointerException.
     */
    public static String removeOnlyAccents(String string) {
        return string
                .replace("á", "a")
                .replace("é", "e")
                .replace("í", "i")
                .replace("ó", "o")
                .replace("ú", "u");
    }

    /*Getters*/
    public static String getOmnitureType() {
        // Value of the "type" key cached by init; "" before getInstance.
        return omnitureType;
    }

    public static String getOmniturePlayer() {
        return omniturePlayer;
    }

    /**
     * Both streaming getters return the "player" key, because init copies that value into each of
     * them.
     */
    public static String getOmnitureStreamingAudio() {
        return omnitureStreamingAudio;
    }

    public static String getOmnitureStreamingVideo() {
        return omnitureStreamingVideo;
    }
}
