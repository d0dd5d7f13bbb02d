/*
 * Turns ApplinkSoftButton values into SoftButton RPCs. Each button gets its numeric ID first, then
 * either an image or a text label. The choice depends on whether the proxy reports graphics
 * support and whether an image exists for that button. Only play and pause have images, so every
 * other button falls back to text even on a graphic display. Labels come from the string resources
 * of the given Context, and the play label also depends on the playback state held by
 * AudioPlayerDAO.
 */
package com.valdavio.replicapp.services.applink.factory;

import android.content.Context;

import com.ford.syncV4.proxy.rpc.Image;
import com.ford.syncV4.proxy.rpc.SoftButton;
import com.ford.syncV4.proxy.rpc.enums.ImageType;
import com.ford.syncV4.proxy.rpc.enums.SoftButtonType;
import com.ford.syncV4.proxy.rpc.enums.SystemAction;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.services.applink.AppLinkDefines;
import com.valdavio.replicapp.services.applink.AppLinkProxyManager;

import java.util.ArrayList;
import java.util.Vector;

public class AppLinkButtonFactory {

    /**
     * Returns buttons in the order of the input list, one per entry; a repeated id produces a
     * repeated button.
     */
    public static Vector<SoftButton> getSoftButtons(Context context, ArrayList<AppLinkDefines.ApplinkSoftButton> softButtonsIds) {
        Vector<SoftButton> currentSoftButtons = new Vector<>();
        for (AppLinkDefines.ApplinkSoftButton id : softButtonsIds) {
            SoftButton button = AppLinkButtonFactory.getSoftButton(context, id);
            currentSoftButtons.add(button);
        }
        return currentSoftButtons;
    }

    public static SoftButton getSoftButton(Context context, AppLinkDefines.ApplinkSoftButton id) {
        SoftButton sb1 = new SoftButton();
        sb1.setSoftButtonID(getApplinkSoftButtonIdFromCommand(id));
        // On a text-only display every button gets its label.
        if (!AppLinkProxyManager.getInstance().isGraphicSupported()) {
            sb1.setText(getSoftButtonLabelFromID(context, id));
            sb1.setType(SoftButtonType.SBT_TEXT);
        } else {
            Image im = getImageButtonFromID(id);
            if (im != null) {
                sb1.setImage(im);
                sb1.setType(SoftButtonType.SBT_IMAGE);
            } else {
                // No image exists for this id, so the text label is used even though graphics are
                // supported.
                sb1.setText(getSoftButtonLabelFromID(context, id));
                sb1.setType(SoftButtonType.SBT_TEXT);
            }
        }
        // Only the two end-of-list program buttons carry the STEAL_FOCUS system action; no other
        // button sets a system action.
        if ((id == AppLinkDefines.ApplinkSoftButton.SOFTBUTTONID_PODCAST_END_PROGRAM)
                || (id == AppLinkDefines.ApplinkSoftButton.SOFTBUTTONID_PLAYLIST_END_PROGRAM)) {
            sb1.setSystemAction(SystemAction.STEAL_FOCUS);
        }
        return sb1;
    }

    /**
     * Returns null for any id that has no case below.
     */
    private static String getSoftButtonLabelFromID(Context context, AppLinkDefines.ApplinkSoftButton id) {
        String s = null;
        switch (id) {
            case SOFTBUTTONID_PLAY:
                // PLAY works as a toggle label. While audio is playing it shows the pause string,
                // so a button built during playback reads as pause.
                if ( AudioPlayerDAO.getInstance().isPlayingAudio() ) {
                    s = context.getString(R.string.applink_button_pause);
                } else {
                    s = context.getString(R.string.applink_button_play);
                }
                break;
            case SOFTBUTTONID_PAUSE:
                s = context.getString(R.string.applink_button_pause);
                break;
            case SOFTBUTTONID_STATIONS:
                s = context.getString(R.string.applink_button_stations);
                break;
            case SOFTBUTTONID_COUNTRIES:
                s = context.getString(R.string.applink_button_countries);
                break;
            case SOFTBUTTONID_PROGRAMS:
                s = context.getString(R.string.applink_button_programs);
                break;
            case SOFTBUTTONID_PODCASTEND_YES:
                s = context.getString(R.string.applink_button_podcastended_yes);
                break;
            case SOFTBUTTONID_PODCASTEND_NO:
                s = context.getString(R.string.applink_button_podcastended_no);
                break;
            case SOFTBUTTONID_PLAYLISTEND_YES:
                s = context.getString(R.string.applink_button_playlistended_yes);
                break;
            case SOFTBUTTONID_PLAYLISTEND_NO:
                s = context.getString(R.string.applink_button_playlistended_no);
                break;
            case SOFTBUTTONID_PODCAST_END_PROGRAM:
                s = context.getString(R.string.applink_button_podcastended_programs);
                break;
            case SOFTBUTTONID_PLAYLIST_END_PROGRAM:
                s = context.getString(R.string.applink_button_playlistended_programs);
                break;
            default:
                break;
        }
        return s;
    }

    /**
     * Only PLAY and PAUSE get a static image; every other id returns null, which makes
     * getSoftButton fall back to text. The PLAY image is fixed and does not follow the playback
     * state the way its text label does.
     */
    public static Image getImageButtonFromID(AppLinkDefines.ApplinkSoftButton id) {
        Image image = null;
        switch (id) {
            case SOFTBUTTONID_PLAY:
                image = new Image();
                image.setValue("0xD0");
                image.setImageType(ImageType.STATIC);
                break;
            case SOFTBUTTONID_PAUSE:
                image = new Image();
                image.setValue("0xCF");
                image.setImageType(ImageType.STATIC);
                break;
            default:
                break;
        }
        return image;
    }

    /**
     * Maps the enum value to its int ID, so SOFTBUTTONID_PODCASTEND_YES becomes 111. Any value
     * without a case returns 0.
     */
    public static int getApplinkSoftButtonIdFromCommand(AppLinkDefines.ApplinkSoftButton id) {
        int idCommand = 0;
        switch (id) {
            case SOFTBUTTONID_PLAY:
                idCommand = AppLinkDefines.SOFTBUTTONID_PLAY;
                break;
            case SOFTBUTTONID_PAUSE:
                idCommand = AppLinkDefines.SOFTBUTTONID_PAUSE;
                break;
            case SOFTBUTTONID_STATIONS:
                idCommand = AppLinkDefines.SOFTBUTTONID_STATIONS;
                break;
            case SOFTBUTTONID_COUNTRIES:
                idCommand = AppLinkDefines.SOFTBUTTONID_COUNTRIES;
                break;
            case SOFTBUTTONID_PROGRAMS:
                idCommand = AppLinkDefines.SOFTBUTTONID_PROGRAMS;
                break;
            case SOFTBUTTONID_PODCASTEND_YES:
                idCommand = AppLinkDefines.SOFTBUTTONID_PODCAST_END_YES;
                break;
            case SOFTBUTTONID_PODCASTEND_NO:
                idCommand = AppLinkDefines.SOFTBUTTONID_PODCAST_END_NO;
                break;
            case SOFTBUTTONID_PLAYLISTEND_YES:
                idCommand = AppLinkDefines.SOFTBUTTONID_PLAYLIST_END_YES;
                break;
            case SOFTBUTTONID_PLAYLISTEND_NO:
                idCommand = AppLinkDefines.SOFTBUTTONID_PLAYLIST_END_NO;
                break;
            case SOFTBUTTONID_PODCAST_END_PROGRAM:
                idCommand = AppLinkDefines.SOFTBUTTONID_PODCASTEND_PROGRAM;
                break;
            case SOFTBUTTONID_PLAYLIST_END_PROGRAM:
                idCommand = AppLinkDefines.SOFTBUTTONID_PLAYLISTEND_PROGRAM;
                break;
            default:
                break;
        }
        return idCommand;
    }
}
