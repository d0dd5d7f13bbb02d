/*
 * Holds one station of an application's remote configuration: stream mounts and their names,
 * stream URLs, country and region ids, contact details, social links, a news feed, brand and
 * medium ids, and GPS coordinates. Every value is kept as text except HD, and nothing is parsed or
 * checked here, so callers convert numbers and coordinates themselves. The configuration parser
 * fills it through the setters and the player and info screens read it back. The class is neither
 * Serializable nor Parcelable.
 */
package com.valdavio.replicapp.dao.model.settings;

/**
 * One station of an application in the remote configuration (aplicacion/station).
 * gpsLongitud holds the longitude (the feed calls it gps_altitud).
 */
public class StationConfiguration {

    /**
     * Every String field starts as "", so an element missing from the configuration reads as empty
     * rather than null.
     */
    private String identifier = "";
    private String urlConfig = "";
    /**
     * mount, mount2 and mount3 pair with mountname, mountname2 and mountname3 by suffix; each of
     * the six is set on its own, so a mount can be present without its name, or the other way
     * round.
     */
    private String mount = "";
    private String mount2 = "";
    private String mount3 = "";
    private String mountname = "";
    private String mountname2 = "";
    private String mountname3 = "";
    private String externalStreaming = "";
    /**
     * Ids such as centroId, idCountry and idProduct are kept as text, so numeric comparisons
     * require parsing and "" must be handled.
     */
    private String centroId = "";
    private String idCountry = "";
    private String country = "";
    private String isoCountry = "";
    private String region = "";
    private String idProduct = "";
    private String product = "";
    /**
     * urlAAC and urlMP3 are separate fields, each set on its own; nothing here picks one or falls
     * back from one to the other.
     */
    private String urlAAC = "";
    private String urlMP3 = "";
    private String idName = "";
    private String name = "";
    /**
     * A boxed Boolean that starts as false; setHD(null) stores null, and unboxing that in a
     * condition throws a NullPointerException.
     */
    private Boolean HD = false;
    private String description = "";
    /**
     * The name frecuency is the one the getter and setter use.
     */
    private String frecuency = "";
    private String address = "";
    private String telephone = "";
    private String fax = "";
    private String web = "";
    private String mail = "";
    private String idMedio = "";
    private String icon = "";
    private String url = "";
    private String facebook = "";
    private String twitter = "";
    private String feed = "";
    private String titlefeed = "";
    private String idMarca = "";
    /**
     * Latitude is kept as the raw configuration text; turning it into a number is left to the
     * caller, which must handle "".
     */
    private String gpsLatitud = "";
    private String gpsLongitud = "";

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getUrlConfig() {
        return urlConfig;
    }

    public void setUrlConfig(String urlConfig) {
        this.urlConfig = urlConfig;
    }

    public String getMount() {
        return mount;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }

    public String getMount2() {
        return mount2;
    }

    public void setMount2(String mount2) {
        this.mount2 = mount2;
    }

    public String getMount3() {
        return mount3;
    }

    public void setMount3(String mount3) {
        this.mount3 = mount3;
    }

    public String getMountname() {
        return mountname;
    }

    public void setMountname(String mountname) {
        this.mountname = mountname;
    }

    public String getMountname2() {
        return mountname2;
    }

    public void setMountname2(String mountname2) {
        this.mountname2 = mountname2;
    }

    public String getMountname3() {
        return mountname3;
    }

    public void setMountname3(String mountname3) {
        this.mountname3 = mountname3;
    }

    public String getExternalStreaming() {
        return externalStreaming;
    }

    public void setExternalStreaming(String externalStreaming) {
        this.externalStreaming = externalStreaming;
    }

    public String getCentroId() {
        return centroId;
    }

    public void setCentroId(String centroId) {
        this.centroId = centroId;
    }

    public String getIdCountry() {
        return idCountry;
    }

    public void setIdCountry(String idCountry) {
        this.idCountry = idCountry;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIsoCountry() {
        return isoCountry;
    }

    public void setIsoCountry(String isoCountry) {
        this.isoCountry = isoCountry;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(String idProduct) {
        this.idProduct = idProduct;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getUrlAAC() {
        return urlAAC;
    }

    public void setUrlAAC(String urlAAC) {
        this.urlAAC = urlAAC;
    }

    public String getUrlMP3() {
        return urlMP3;
    }

    public void setUrlMP3(String urlMP3) {
        this.urlMP3 = urlMP3;
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Can return null after setHD(null), so prefer Boolean.TRUE.equals(getHD()) to plain unboxing.
     */
    public Boolean getHD() {
        return HD;
    }

    /**
     * Accepts null, unlike the false default.
     */
    public void setHD(Boolean HD) {
        this.HD = HD;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFrecuency() {
        return frecuency;
    }

    public void setFrecuency(String frecuency) {
        this.frecuency = frecuency;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getIdMedio() {
        return idMedio;
    }

    public void setIdMedio(String idMedio) {
        this.idMedio = idMedio;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public String getTitlefeed() {
        return titlefeed;
    }

    public void setTitlefeed(String titlefeed) {
        this.titlefeed = titlefeed;
    }

    public String getIdMarca() {
        return idMarca;
    }

    public void setIdMarca(String idMarca) {
        this.idMarca = idMarca;
    }

    public String getGpsLatitud() {
        return gpsLatitud;
    }

    public void setGpsLatitud(String gpsLatitud) {
        this.gpsLatitud = gpsLatitud;
    }

    /**
     * Returns the longitude text unparsed; "" when the configuration gave none.
     */
    public String getGpsLongitud() {
        return gpsLongitud;
    }

    public void setGpsLongitud(String gpsLongitud) {
        this.gpsLongitud = gpsLongitud;
    }
}
