/*
 * Serializable record for one entry of a ranking, holding identifiers, display text, media links
 * and position history. Every field is exposed through a getter and setter whose names mirror the
 * field names, underscores included. No value is validated or derived: each is stored exactly as
 * passed. String fields default to the empty string and int fields to 0, so an item that has not
 * been filled reads as position 0 with empty links.
 */
package com.valdavio.replicapp.dao.model.ranking;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.Serializable;

public class RankingItem implements Serializable {

    /**
     * Fixed serialization version; changing it makes data serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Current position; it reads 0 until set, so a stored 0 cannot be told apart from a position
     * that was never assigned.
     */
    private int pos;
    private String id = "";
    /**
     * Pairs such as track_id and track_idYes are independent strings; setting one never updates
     * the other.
     */
    private String track_id = "";
    private String track_idYes = "";

    private String cue_title = "";
    private String track_artist_id = "";
    private String track_artist_idYes = "";
    private String track_artist_name = "";
    private String album_id = "";
    private String album_idYes = "";
    private String album_name = "";
    private String album_year = "";
    /**
     * cover_url and alt_cover_url are stored separately, and no method here chooses between them.
     */
    private String cover_url = "";
    private String alt_cover_url = "";
    private String muzu_url = "";
    private String youtube_url = "";
    private String itunes_url = "";
    /**
     * The position history fields are plain ints with no range check; zero or negative values are
     * stored as given, and the class computes no movement from them.
     */
    private int last_position;
    private int pos_two_week_ago;
    private int num_week_in_list;
    /**
     * Stored flag only, defaulting to false; it is not derived from pos, last_position or
     * pos_two_week_ago, so whoever fills the item must keep it consistent with them.
     */
    private boolean stronger_rise;
    private int best_pos;
    /**
     * View reference from the Google Mobile Ads library held alongside the ranking data; nothing
     * in this class creates or loads it.
     */
    private PublisherAdView adView;

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTrack_id() {
        return track_id;
    }

    public void setTrack_id(String track_id) {
        this.track_id = track_id;
    }

    public String getTrack_idYes() {
        return track_idYes;
    }

    public void setTrack_idYes(String track_idYes) {
        this.track_idYes = track_idYes;
    }

    public String getCue_title() {
        return cue_title;
    }

    public void setCue_title(String cue_title) {
        this.cue_title = cue_title;
    }

    public String getTrack_artist_id() {
        return track_artist_id;
    }

    public void setTrack_artist_id(String track_artist_id) {
        this.track_artist_id = track_artist_id;
    }

    public String getTrack_artist_idYes() {
        return track_artist_idYes;
    }

    public void setTrack_artist_idYes(String track_artist_idYes) {
        this.track_artist_idYes = track_artist_idYes;
    }

    public String getTrack_artist_name() {
        return track_artist_name;
    }

    public void setTrack_artist_name(String track_artist_name) {
        this.track_artist_name = track_artist_name;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getAlbum_idYes() {
        return album_idYes;
    }

    public void setAlbum_idYes(String album_idYes) {
        this.album_idYes = album_idYes;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public String getAlbum_year() {
        return album_year;
    }

    public void setAlbum_year(String album_year) {
        this.album_year = album_year;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getAlt_cover_url() {
        return alt_cover_url;
    }

    public void setAlt_cover_url(String alt_cover_url) {
        this.alt_cover_url = alt_cover_url;
    }

    public String getMuzu_url() {
        return muzu_url;
    }

    public void setMuzu_url(String muzu_url) {
        this.muzu_url = muzu_url;
    }

    public String getYoutube_url() {
        return youtube_url;
    }

    public void setYoutube_url(String youtube_url) {
        this.youtube_url = youtube_url;
    }

    public String getItunes_url() {
        return itunes_url;
    }

    public void setItunes_url(String itunes_url) {
        this.itunes_url = itunes_url;
    }

    public int getLast_position() {
        return last_position;
    }

    public void setLast_position(int last_position) {
        this.last_position = last_position;
    }

    public int getPos_two_week_ago() {
        return pos_two_week_ago;
    }

    public void setPos_two_week_ago(int pos_two_week_ago) {
        this.pos_two_week_ago = pos_two_week_ago;
    }

    public int getNum_week_in_list() {
        return num_week_in_list;
    }

    public void setNum_week_in_list(int num_week_in_list) {
        this.num_week_in_list = num_week_in_list;
    }

    public boolean isStronger_rise() {
        return stronger_rise;
    }

    public void setStronger_rise(boolean stronger_rise) {
        this.stronger_rise = stronger_rise;
    }

    public int getBest_pos() {
        return best_pos;
    }

    public void setBest_pos(int best_pos) {
        this.best_pos = best_pos;
    }

    public PublisherAdView getAdView() {
        return adView;
    }

    public void setAdView(PublisherAdView adView) {
        this.adView = adView;
    }
}
