/*
 * Describes one section of the station menu: the fragment name that shows it, the icon pair that
 * marks it in the menu, and its title, links, content type and other display values. The
 * constructor picks controllerName, menuIcon and menuIconPressed from the objectId; the remaining
 * fields are filled afterwards through setters. isAudio and isVideo classify contentType against
 * fixed name sets. Instances implement Serializable, and every field is a String or an int.
 */
package com.valdavio.replicapp.dao.model.settings;

import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;

import java.io.Serializable;

public class StationItem implements Serializable {

    /**
     * Held at 1; if it changes, items serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String objectId = "";
    private String title = "";
    private String url = "";
    private String url2 = "";
    /**
     * Plain int defaulting to 0; no range is enforced by the setter.
     */
    private int diasprog = 0;
    private String contentType = "";
    private String elementType = "";
    private String identifier = "";
    private String controllerName = "";
    private String menuIcon = "";
    private String menuIconPressed = "";

    /**
     * objectId must be non-null, since every branch calls equalsIgnoreCase on it. For example, new
     * StationItem("3") gets FortyListSectionFragment with icn_listacuarenta and
     * icn_listacuarenta_press, while an id that no branch lists, such as "1" or "14", falls
     * through to UnknownViewController with icn_generic for both states.
     */
    public StationItem(String objectId) {
        super();
        
        this.objectId = objectId;

        // Elige la sección y los iconos del menú según el objectId
        if (this.objectId.equalsIgnoreCase("0")) {
            controllerName = "HomeSectionFragment";
            menuIcon = "icn_inicio";
            menuIconPressed = "icn_inicio_press";
        }
        else if (this.objectId.equalsIgnoreCase("2")) {
            controllerName = "GridSectionFragment";                 
            menuIcon = "icn_programacion";
            menuIconPressed = "icn_programacion_press";
        }
        else if (this.objectId.equalsIgnoreCase("3")) {
            controllerName = "FortyListSectionFragment";
            menuIcon = "icn_listacuarenta";
            menuIconPressed = "icn_listacuarenta_press";
        }
        else if (this.objectId.equalsIgnoreCase("4")) {
            controllerName = "ChannelsSectionFragment";
            menuIcon = "icn_canales";
            menuIconPressed = "icn_canales_press";
        }
        else if (this.objectId.equalsIgnoreCase("5")) {
            // RemoteConfigDAO is reached only for id "5", so constructing items with any other id
            // does not touch that singleton.
            if (RemoteConfigDAO.getInstance().isTalkingRadio()) {
                controllerName = "TalkRadioPodcastsSectionFragment";
            }
            else {
                controllerName = "TalkRadioPodcastsSectionFragment";
            }            
            menuIcon = "icn_audios";
            menuIconPressed = "icn_audios_press";
        }
        else if (this.objectId.equalsIgnoreCase("6")) {
            controllerName = "NewsSectionFragment";
            menuIcon = "icn_noticias";
            menuIconPressed = "icn_noticias_press";
        }
        else if (this.objectId.equalsIgnoreCase("7")) {
            controllerName = "PicturesSectionFragment";
            menuIcon = "icn_fotos";
            menuIconPressed = "icn_fotos_press";
        }
        else if (this.objectId.equalsIgnoreCase("8")) {
            controllerName = "SpecialSectionFragment";
            menuIcon = "icn_eventos";
            menuIconPressed = "icn_eventos_press";
        }
        else if (this.objectId.equalsIgnoreCase("9")) {
            controllerName = "RadioStationsCountriesSectionFragment";
            menuIcon = "icn_paises";
            menuIconPressed = "icn_paises_press";
        }
        else if (this.objectId.equalsIgnoreCase("10")) {
            controllerName = "RadioStationsLocalSectionFragment";
            menuIcon = "icn_emisoras";
            menuIconPressed = "icn_emisoras_press";
        }
        
        else if (this.objectId.equalsIgnoreCase("11")) {
            // "11" is the only listed id that leaves the controller and both icons empty, which
            // differs from the UnknownViewController fallback used for unlisted ids.
            controllerName = "";
            menuIcon = "";
            menuIconPressed = "";
        }

        else if (this.objectId.equalsIgnoreCase("12")) {
            controllerName = "AlarmClockSectionFragment";
            menuIcon = "icn_despertador";
            menuIconPressed = "icn_despertador_press";
        }
        else if (this.objectId.equalsIgnoreCase("13")) {
            controllerName = "EditablePlaylistSectionFragment";
            menuIcon = "icn_playlist";
            menuIconPressed = "icn_playlist_press";            
        }
        else if (this.objectId.equalsIgnoreCase("19")) {
            controllerName = "NotificationSectionFragment";
            menuIcon = "icn_notificaciones";
            menuIconPressed = "icn_notificaciones";            
        }
        else {
            // objectId desconocido
            controllerName = "UnknownViewController";
            menuIcon = "icn_generic";
            menuIconPressed = "icn_generic";
        }
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * Changes only the id; controllerName and both menu icons keep the values chosen from the
     * constructor's id, so they must be set separately if they should follow the new id.
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDiasprog() {
        return diasprog;
    }

    public void setDiasprog(int diasprog) {
        this.diasprog = diasprog;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Matches case-insensitively against four names and returns false for null; for example
     * "AUDIOWEB" gives true and "audio-web" gives false. The audio and video name sets share no
     * entry, so isAudio and isVideo are never both true.
     */
    public boolean isAudio() {
        return (contentType!=null && (
                contentType.equalsIgnoreCase("audio") || contentType.equalsIgnoreCase("audioWeb")
                || contentType.equalsIgnoreCase("audioPropio") || contentType.equalsIgnoreCase("audioPlaylist") ) ) ;
    }

    /**
     * An empty contentType, the default, makes both this and isAudio return false.
     */
    public boolean isVideo() {
        return (contentType!=null && (
                contentType.equalsIgnoreCase("video") || contentType.equalsIgnoreCase("videoWeb")
                || contentType.equalsIgnoreCase("videoPropio") || contentType.equalsIgnoreCase("videoPlaylist") ) ) ;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getControllerName() {
        return controllerName;
    }

    /**
     * Setting this after construction overrides the id-based choice; nothing here checks that the
     * name matches an existing fragment.
     */
    public void setControllerName(String controllerName) {
        this.controllerName = controllerName;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public void setMenuIcon(String menuIcon) {
        this.menuIcon = menuIcon;
    }

    public String getMenuIconPressed() {
        return menuIconPressed;
    }

    public void setMenuIconPressed(String menuIconPressed) {
        this.menuIconPressed = menuIconPressed;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }
}
