/*
 * Holds one artist from the artist feed: ids, two name parts, a role, URLs, an update date, a
 * biography and the discography as a list of Albums. Artist implements neither Serializable nor
 * Parcelable; only its Album entries are Parcelable, so the discography list is the part that can
 * be put in a Bundle.
 */
package com.valdavio.replicapp.dao.model.ranking;

import java.util.ArrayList;

/**
 * An artist of the artist feed, with biography and discography.
 */
public class Artist {

    /**
     * The int ids default to 0 when the feed omits them.
     */
    private int id;
    /**
     * name_1 and name_2 are kept apart; nothing here joins them into one name.
     */
    private String name_1 = "";
    private String name_2 = "";
    private int idRol;
    private String rol = "";
    private String urlCharacter = "";
    private String fecUpdate = "";
    private String urlPhoto = "";
    private String biography = "";
    /**
     * Created eagerly, so getDiscography never returns null unless setDiscography(null) is called.
     */
    private ArrayList<Album> discography = new ArrayList<Album>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName_1() {
        return name_1;
    }

    public void setName_1(String name_1) {
        this.name_1 = name_1;
    }

    public String getName_2() {
        return name_2;
    }

    public void setName_2(String name_2) {
        this.name_2 = name_2;
    }

    public int getIdRol() {
        return idRol;
    }

    public void setIdRol(int idRol) {
        this.idRol = idRol;
    }

    public String getRol() {
        return rol;
    }

    public void setRol(String rol) {
        this.rol = rol;
    }

    public String getUrlCharacter() {
        return urlCharacter;
    }

    public void setUrlCharacter(String urlCharacter) {
        this.urlCharacter = urlCharacter;
    }

    public String getFecUpdate() {
        return fecUpdate;
    }

    public void setFecUpdate(String fecUpdate) {
        this.fecUpdate = fecUpdate;
    }

    public String getUrlPhoto() {
        return urlPhoto;
    }

    public void setUrlPhoto(String urlPhoto) {
        this.urlPhoto = urlPhoto;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    /**
     * Returns the live list, so adding an album through it changes this artist.
     */
    public ArrayList<Album> getDiscography() {
        return discography;
    }

    /**
     * Stores the given reference without copying; the caller and this artist then share one list.
     */
    public void setDiscography(ArrayList<Album> discography) {
        this.discography = discography;
    }
}
