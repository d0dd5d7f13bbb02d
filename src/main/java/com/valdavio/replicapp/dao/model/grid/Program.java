/*
 * Serializable bean for one program entry: string attributes that default to empty text, four Date
 * fields that stay null until set, and getReducedHour(), which formats any Date as a zero-padded
 * "HH:mm".
 */
package com.valdavio.replicapp.dao.model.grid;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Program implements Serializable {

    /**
     * Keeping this id fixed lets serialized instances load across compatible field changes; an
     * incompatible change needs a new value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * String attributes start as "", so getters return empty text instead of null unless a setter
     * is given null.
     */
    private String identifier = "";
    private String type = "";
    private String description = "";
    /**
     * The Date fields are returned and stored as the same object, not a copy, so changing a Date
     * from outside changes this program.
     */
    private Date start;
    private Date realStart;
    private Date end;
    private Date realEnd;
    /**
     * Duration is kept as raw text; nothing here parses it or checks it against the start and end
     * dates.
     */
    private String duration = "";
    private String host = "";
    private String web = "";
    private String blog = "";
    private String urlvideo = "";
    private String photo = "";
    private String originalPhoto = "";
    private String altUrl = "";
    private String programComent = "";
    private String colour = "";
    private String file = "";
    /**
     * These flag-like attributes are plain strings and none of them is interpreted here; isBlocked
     * and isBlock are separate fields, and each setter changes only its own field.
     */
    private String isAdvertisement = "";
    private String isBlocked = "";
    private String technicalComment = "";
    private String technicalColorComment = "";
    private String productionComment = "";
    private String productionColorComent = "";
    private String isBlock = "";
    private String thesauro = "";
    /**
     * programId is independent of identifier, and neither setter changes the other field.
     */
    private String programId = "";

    /**
     * The locale and the two formats are per-instance fields that are not transient, so each
     * Program creates them and writes them when it is serialized.
     */
    Locale locale = new Locale("es", "ES");
    DateFormat programHourFormat = new SimpleDateFormat("HH:mm:ss", locale);
    DateFormat programHourReducedFormat = new SimpleDateFormat("HH:mm", locale);


    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getRealStart() {
        return realStart;
    }

    public void setRealStart(Date realStart) {
        this.realStart = realStart;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Date getRealEnd() {
        return realEnd;
    }

    public void setRealEnd(Date realEnd) {
        this.realEnd = realEnd;
    }

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getWeb() {
        return this.web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getBlog() {
        return this.blog;
    }

    public void setBlog(String blog) {
        this.blog = blog;
    }

    public String getUrlvideo() {
        return this.urlvideo;
    }

    public void setUrlvideo(String urlvideo) {
        this.urlvideo = urlvideo;
    }

    public String getPhoto() {
        return this.photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getOriginalPhoto() {
        return this.originalPhoto;
    }

    /**
     * This stores only originalPhoto; photo is a separate field and is not derived from it.
     */
    public void setOriginalPhoto(String foto) {
        this.originalPhoto = foto;
    }

    public String getAltUrl() {
        return this.altUrl;
    }

    public void setAltUrl(String altURL) {
        this.altUrl = altURL;
    }

    public String getProgramComent() {
        return this.programComent;
    }

    public void setProgramComent(String programComent) {
        this.programComent = programComent;
    }

    public String getColour() {
        return this.colour;
    }

    public void setColour(String color) {
        this.colour = color;
    }

    public String getFile() {
        return this.file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getIsAdvertisement() {
        return this.isAdvertisement;
    }

    /**
     * The parameter name differs from the field name, but the value goes into isAdvertisement.
     */
    public void setIsAdvertisement(String isPublicity) {
        this.isAdvertisement = isPublicity;
    }

    public String getIsBlocked() {
        return this.isBlocked;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public String getTechnicalComment() {
        return this.technicalComment;
    }

    /**
     * The value goes into technicalComment, whatever the parameter name suggests.
     */
    public void setTechnicalComment(String commentType) {
        this.technicalComment = commentType;
    }

    public String getTechnicalColorComment() {
        return this.technicalColorComment;
    }

    public void setTechnicalColorComment(String technicalColorComment) {
        this.technicalColorComment = technicalColorComment;
    }

    public String getProductionComment() {
        return this.productionComment;
    }

    public void setProductionComment(String productionComment) {
        this.productionComment = productionComment;
    }

    public String getProductionColorComent() {
        return this.productionColorComent;
    }

    public void setProductionColorComent(String productionColorComent) {
        this.productionColorComent = productionColorComent;
    }

    public String getIsBlock() {
        return this.isBlock;
    }

    public void setIsBlock(String isBlock) {
        this.isBlock = isBlock;
    }

    public String getThesauro() {
        return thesauro;
    }

    public void setThesauro(String thesauro) {
        this.thesauro = thesauro;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    /**
     * Builds the text from a Calendar in the device's default time zone and drops the seconds, for
     * example 9:05:40 gives "09:05". The date must be non-null.
     */
    public String getReducedHour(Date date){
        // A new Calendar is created on each call, so no state is shared between calls.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // HOUR_OF_DAY runs from 0 to 23, so midnight renders as "00" and 2 pm as "14".
        String strHour = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
        String strMinutes = String.format("%02d", cal.get(Calendar.MINUTE));
        return strHour+":"+strMinutes;

    }
}
