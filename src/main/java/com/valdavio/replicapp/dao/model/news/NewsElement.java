/*
 * Models one news entry as a Serializable bean in which string fields default to "" and dates to
 * null. The no-argument constructor is meant for entries filled through setters. The other two
 * constructors build an entry from an AdFeaturedItem or a CustomNativeItem, set the native-ad
 * flag, and wrap the body text in a single rich text element. The two ad-view fields are
 * transient, so a serialized and restored copy loses them and they must be set again.
 */
package com.valdavio.replicapp.dao.model.news;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.valdavio.replicapp.dao.model.ads.ObjectType;
import com.valdavio.replicapp.dao.model.featured.AdFeaturedItem;
import com.valdavio.replicapp.dao.model.nativeads.CustomNativeItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class NewsElement implements Serializable {

    private static final long serialVersionUID = 1L;
    private String idUniqueCharacter = "";
    private String idCharacter = "";
    private String idUniqueNews = "";
    private String idNews = "";
    private String name = "";
    private String alias = "";
    private boolean isGroup;
    private String rol = "";
    private String title = "";
    private String htmlText = "";
    private String text = "";
    private String intro = "";
    private String type = "";
    private String description = "";
    private String type2 = "";
    private String newsType = "";
    private String productId = "";
    private String productDescription = "";
    /**
     * The dates start as null, unlike the string fields, so readers must handle a missing date.
     */
    private Date datePublished;
    private Date dateUTCUpdated;
    private Date dateUpdated;
    private String spread = "";
    private String link = "";
    private String guid = "";
    private String section = "";
    private String enclosureUrl = "";
    /**
     * Stays 0 unless set; none of the constructors fill it.
     */
    private int enclosureLenght;
    private String enclosureText = "";
    private String mediaThumbUrl = "";
    private String mediaThumbUrlP = "";
    private int mediaThumbLenght;
    private boolean isRichElement;
    /**
     * Stays null after the no-argument constructor until setRichElements is called, so check it
     * for null before iterating.
     */
    private ArrayList<NewsRichElement> richElements;
    /**
     * Neither ad constructor changes this, so ad-built entries also report GENERIC unless
     * setObjectType is called.
     */
    private ObjectType objectType = ObjectType.GENERIC;
    /**
     * Transient keeps these ad objects out of the serialized form, so a deserialized copy returns
     * null from both getters.
     */
    private transient PublisherAdView publisherAdView = null;
    private transient NativeAd nativeAd = null;
    /**
     * There is no setter; only the two ad constructors set this to true, so every other entry
     * reports false.
     */
    private boolean isNativeAds = false;

    /**
     * Leaves richElements null even though isRichElement is false, so callers reading rich content
     * should check the flag or null first.
     */
    public NewsElement() {
        isRichElement = false;

    }

    /**
     * Copies the item's title into name and its detail title into title; the ids, link, section
     * and dates are not copied and keep their defaults ("" or null).
     */
    public NewsElement(AdFeaturedItem featuredItem) {
        this.name = featuredItem.getTitle();
        this.title = featuredItem.getDetailTitle();
        this.description = featuredItem.getDescription();
        this.text = featuredItem.getText();

        this.enclosureUrl = featuredItem.getPictureUrl();
        this.mediaThumbUrl = featuredItem.getUrlThumbnail();


        this.isRichElement = true;
        // The body text is stored twice, once in text and once as the only rich element, so views
        // that render either form show the same content.
        NewsRichTextElement richElement = new NewsRichTextElement();
        richElement.setText(featuredItem.getText());
        this.richElements = new ArrayList<>();
        richElements.add(richElement);

        isNativeAds = true;

    }

    /**
     * The sponsored label goes into name, the subtitle into description, and the ad description
     * into both text and the single rich text element. The HQ image becomes the enclosure and the
     * thumbnail becomes mediaThumbUrl.
     */
    public NewsElement(CustomNativeItem nativeAds) {

        this.name = nativeAds.getSponsoredText();
        this.title = nativeAds.getTitle();
        this.description = nativeAds.getSubTitle();
        this.text = nativeAds.getDescription();

        this.enclosureUrl = nativeAds.getUrlImageHQ();
        this.mediaThumbUrl = nativeAds.getUrlThumbail();

        this.isRichElement = true;
        NewsRichTextElement richElement = new NewsRichTextElement();
        richElement.setText(nativeAds.getDescription());
        this.richElements = new ArrayList<>();
        richElements.add(richElement);


        isNativeAds = true;

    }

    public String getIdUniqueCharacter() {
        return idUniqueCharacter;
    }

    public void setIdUniqueCharacter(String id) {
        this.idUniqueCharacter = id;
    }

    public String getIdCharacter() {
        return idCharacter;
    }

    public void setIdCharacter(String id) {
        this.idCharacter = id;
    }

    public String getIdUniqueNews() {
        return idUniqueNews;
    }

    public void setIdUniqueNews(String id) {
        this.idUniqueNews = id;
    }

    public String getIdNews() {
        return idNews;
    }

    public void setIdNews(String id) {
        this.idNews = id;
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

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public String getRol() {
        return rol;
    }

    public void setRol(String rol) {
        this.rol = rol;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public Date getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(Date datePublished) {
        this.datePublished = datePublished;
    }

    public Date getDateUTCUpdated() {
        return dateUTCUpdated;
    }

    public void setDateUTCUpdated(Date dateUTCUpdated) {
        this.dateUTCUpdated = dateUTCUpdated;
    }

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(Date dateUpdated) {
        this.dateUpdated = dateUpdated;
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

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getEnclosureUrl() {
        return enclosureUrl;
    }

    public void setEnclosureUrl(String enclosureUrl) {
        this.enclosureUrl = enclosureUrl;
    }

    public int getEnclosureLenght() {
        return enclosureLenght;
    }

    public void setEnclosureLenght(int enclosureLenght) {
        this.enclosureLenght = enclosureLenght;
    }

    public String getEnclosureText() {
        return enclosureText;
    }

    public void setEnclosureText(String enclosureText) {
        this.enclosureText = enclosureText;
    }

    public String getMediaThumbUrl() {
        return mediaThumbUrl;
    }

    public void setMediaThumbUrl(String mediaThumbUrl) {
        this.mediaThumbUrl = mediaThumbUrl;
    }

    public String getMediaThumbUrlP() {
        return mediaThumbUrlP;
    }

    public void setMediaThumbUrlP(String mediaThumbUrlP) {
        this.mediaThumbUrlP = mediaThumbUrlP;
    }

    public int getMediaThumbLenght() {
        return mediaThumbLenght;
    }

    public void setMediaThumbLenght(int mediaThumbLenght) {
        this.mediaThumbLenght = mediaThumbLenght;
    }

    public boolean isRichElement() {
        return isRichElement;
    }

    /**
     * Changing this flag does not create or clear richElements, so keep the flag and the list
     * consistent when setting either.
     */
    public void setRichElement(boolean richElement) {
        isRichElement = richElement;
    }

    public ArrayList<NewsRichElement> getRichElements() {
        return richElements;
    }

    /**
     * Does not update isRichElement; the two fields are set separately.
     */
    public void setRichElements(ArrayList<NewsRichElement> richElements) {
        this.richElements = richElements;
    }

    /**
     * Returns null for a restored copy, because the field is transient and is not saved.
     */
    public PublisherAdView getPublisherAdView() {
        return publisherAdView;
    }

    public void setPublisherAdView(PublisherAdView publisherAdView) {
        this.publisherAdView = publisherAdView;
    }

    public boolean isNativeAds() {
        return isNativeAds;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public void setObjectType(ObjectType objectType) {
        this.objectType = objectType;
    }

    /**
     * Like the ad view, this is transient and comes back null after deserialization.
     */
    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
