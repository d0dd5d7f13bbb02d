/*
 * Plain bean for one channel record: two ints and sixteen strings, each with a getter and a
 * setter, and no checks or other logic. Each setter stores its argument as given, null included,
 * and each getter returns the field unchanged.
 */
package com.valdavio.replicapp.dao.model.channel;

/**
 * One channel of the channels feed: url is its playlist feed.
 */
public class Channel {

    /**
     * platform and id read 0 until they are set.
     */
    private int platform;
    private int id;
    /**
     * The strings start empty, so a channel whose source left a field out still returns "" from
     * its getter rather than null, unless a setter was given null.
     */
    private String activation = "";
    private String desactivation = "";
    private String name = "";
    private String title = "";
    private String description = "";
    private String icon = "";
    private String eicon = "";
    private String iphoneIcon = "";
    private String url = "";
    private String altUrl = "";
    private String keyword = "";
    private String oasKeyword = "";
    private String idTematica = "";
    private String urlToListen = "";
    private String urlExt = "";
    private String characters = "";

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getActivation() {
        return activation;
    }

    public void setActivation(String activation) {
        this.activation = activation;
    }

    public String getDesactivation() {
        return desactivation;
    }

    public void setDesactivation(String desactivation) {
        this.desactivation = desactivation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getEicon() {
        return eicon;
    }

    public void setEicon(String eicon) {
        this.eicon = eicon;
    }

    public String getIphoneIcon() {
        return iphoneIcon;
    }

    public void setIphoneIcon(String iphoneIcon) {
        this.iphoneIcon = iphoneIcon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAltUrl() {
        return altUrl;
    }

    public void setAltUrl(String altUrl) {
        this.altUrl = altUrl;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getOasKeyword() {
        return oasKeyword;
    }

    public void setOasKeyword(String oasKeyword) {
        this.oasKeyword = oasKeyword;
    }

    public String getIdTematica() {
        return idTematica;
    }

    public void setIdTematica(String idTematica) {
        this.idTematica = idTematica;
    }

    public String getUrlToListen() {
        return urlToListen;
    }

    public void setUrlToListen(String urlToListen) {
        this.urlToListen = urlToListen;
    }

    public String getUrlExt() {
        return urlExt;
    }

    public void setUrlExt(String urlExt) {
        this.urlExt = urlExt;
    }

    public String getCharacters() {
        return characters;
    }

    public void setCharacters(String characters) {
        this.characters = characters;
    }
}
