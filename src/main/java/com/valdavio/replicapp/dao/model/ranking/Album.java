/*
 * Holds one album of an artist's discography and moves it across Android Parcels. writeToParcel
 * writes the eight fields in a fixed order, and CREATOR reads them back in that same order. The
 * two lists must stay in step: adding, removing or reordering a field on one side without the
 * other shifts every later value onto the wrong field.
 */
package com.valdavio.replicapp.dao.model.ranking;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One album of an artist's discography; url is the cover picture. Parcelable, as the
 * discography is handed to its screen in a Bundle.
 */
public class Album implements Parcelable {

    private int id;
    private String title = "";
    /**
     * The int fields default to 0 when the feed gives no value.
     */
    private int anioPub;
    private int idDisk;
    private String recordCompany = "";
    private String urlDisk = "";
    /**
     * Text fields start as "", but a field that was set to null is written as null and read back
     * as null.
     */
    private String url = "";
    private String dateUpdate = "";

    /**
     * Rebuilds an Album by reading exactly the sequence that writeToParcel writes.
     */
    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            // Uses the implicit no-arg constructor, then overwrites every field, so no default
            // survives the round trip.
            Album album = new Album();
            album.id = in.readInt();
            // Parcel.readString returns null when null was written, so a null title survives the
            // round trip instead of turning into "".
            album.title = in.readString();
            album.anioPub = in.readInt();
            album.idDisk = in.readInt();
            album.recordCompany = in.readString();
            album.urlDisk = in.readString();
            album.url = in.readString();
            album.dateUpdate = in.readString();
            return album;
        }

        @Override
        public Album[] newArray(int size) {
            // Used by Android when it unparcels an array of albums; the returned array is empty
            // and filled by the caller.
            return new Album[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (id, title, anioPub, idDisk, recordCompany, urlDisk, url, dateUpdate) is
        // the contract that createFromParcel reads back.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(anioPub);
        dest.writeInt(idDisk);
        dest.writeString(recordCompany);
        dest.writeString(urlDisk);
        dest.writeString(url);
        dest.writeString(dateUpdate);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAnioPub() {
        return anioPub;
    }

    public void setAnioPub(int anioPub) {
        this.anioPub = anioPub;
    }

    public int getIdDisk() {
        return idDisk;
    }

    public void setIdDisk(int idDisk) {
        this.idDisk = idDisk;
    }

    public String getRecordCompany() {
        return recordCompany;
    }

    public void setRecordCompany(String recordCompany) {
        this.recordCompany = recordCompany;
    }

    public String getUrlDisk() {
        return urlDisk;
    }

    public void setUrlDisk(String urlDisk) {
        this.urlDisk = urlDisk;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDateUpdate() {
        return dateUpdate;
    }

    public void setDateUpdate(String dateUpdate) {
        this.dateUpdate = dateUpdate;
    }
}
