/*
 * Holds one special's data as plain strings. The strings come from the special's own feed, and
 * SpecialsDAO then stamps the object with the URL it was read from. The class has no logic beyond
 * getters and setters. Every field starts as an empty string, so a field the feed lacked reads
 * back as "" rather than null. It is Serializable, so a whole Special can be written and restored
 * with Java serialization.
 */
package com.valdavio.replicapp.dao.model.special;

import java.io.Serializable;

/**
 * A special's page. type is "Editorial", "WebApps" (link is shown) or "MarketPlace" (linkAndroid
 * is opened). specialUrl is the address it was read from.
 */
public class Special implements Serializable {

    /**
     * Fixed version for Java serialization. Field initializers do not run when an object is
     * deserialized. So if a field is added without changing this value, that field reads as null,
     * not "", in a Special restored from the older form.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both kinds of identifier, unique...Id and ...Id, are kept as text, so no numeric parsing or
     * range check happens when they are set.
     */
    private String uniqueCharacterId = "";
    private String characterId = "";
    private String uniqueNewsId = "";
    private String newsId = "";
    private String name = "";
    private String alias = "";
    /**
     * Kept as the feed's text rather than a boolean, so no conversion or validation happens when
     * it is set.
     */
    private String isGroup = "";
    private String role = "";
    private String title = "";
    /**
     * Raw HTML markup exactly as received; nothing here escapes or strips it.
     */
    private String htmlText = "";
    private String intro = "";
    private String type = "";
    private String description = "";
    private String type2 = "";
    private String newsType = "";
    private String productId = "";
    private String productDescription = "";
    /**
     * The three dates are stored unparsed, so their format is whatever the feed supplied and no
     * time-zone conversion happens here.
     */
    private String publicationDate = "";
    private String updateDate = "";
    private String utcUpdateDate = "";
    private String spread = "";
    private String link = "";
    private String linkIos = "";
    private String linkAndroid = "";
    private String guid = "";
    private String enclosureUrl = "";
    /**
     * The field and its accessors keep this spelling; renaming any of them changes the serialized
     * form and breaks every caller of getEnclosureLenght or setEnclosureLenght.
     */
    private String enclosureLenght = "";
    private String mediaThumbUrl = "";
    private String mediaThumbUrlp = "";
    private String mediaThumbLength = "";
    /**
     * Not part of the feed content: SpecialsDAO overwrites it on every successful read with the
     * URL passed to its most recent requestSpecialDetail call.
     */
    private String specialUrl = "";

    public String getUniqueCharacterId() {
        return uniqueCharacterId;
    }

    /**
     * Setters store the argument as given, so passing null replaces the "" default and the
     * matching getter then returns null.
     */
    public void setUniqueCharacterId(String uniqueCharacterId) {
        this.uniqueCharacterId = uniqueCharacterId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public String getUniqueNewsId() {
        return uniqueNewsId;
    }

    public void setUniqueNewsId(String uniqueNewsId) {
        this.uniqueNewsId = uniqueNewsId;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getNewsType() {
        return newsType;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(String publicationDate) {
        this.publicationDate = publicationDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUtcUpdateDate() {
        return utcUpdateDate;
    }

    public void setUtcUpdateDate(String utcUpdateDate) {
        this.utcUpdateDate = utcUpdateDate;
    }

    public String getSpread() {
        return spread;
    }

    public void setSpread(String spread) {
        this.spread = spread;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkIos() {
        return linkIos;
    }

    public void setLinkIos(String linkIos) {
        this.linkIos = linkIos;
    }

    public String getLinkAndroid() {
        return linkAndroid;
    }

    public void setLinkAndroid(String linkAndroid) {
        this.linkAndroid = linkAndroid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEnclosureUrl() {
        return enclosureUrl;
    }

    public void setEnclosureUrl(String enclosureUrl) {
        this.enclosureUrl = enclosureUrl;
    }

    public String getEnclosureLenght() {
        return enclosureLenght;
    }

    public void setEnclosureLenght(String enclosureLenght) {
        this.enclosureLenght = enclosureLenght;
    }

    public String getMediaThumbUrl() {
        return mediaThumbUrl;
    }

    public void setMediaThumbUrl(String mediaThumbUrl) {
        this.mediaThumbUrl = mediaThumbUrl;
    }

    public String getMediaThumbUrlp() {
        return mediaThumbUrlp;
    }

    public void setMediaThumbUrlp(String mediaThumbUrlp) {
        this.mediaThumbUrlp = mediaThumbUrlp;
    }

    public String getMediaThumbLength() {
        return mediaThumbLength;
    }

    public void setMediaThumbLength(String mediaThumbLength) {
        this.mediaThumbLength = mediaThumbLength;
    }

    public String getSpecialUrl() {
        return specialUrl;
    }

    /**
     * Called by SpecialsDAO.onSuccessfulExecuteSpecialReader just before the special is handed to
     * a listener, so any value the reader set is replaced.
     */
    public void setSpecialUrl(String specialUrl) {
        this.specialUrl = specialUrl;
    }
}
