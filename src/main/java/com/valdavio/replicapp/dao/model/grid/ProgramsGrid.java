/*
 * Holds one day of the programme grid as parsed from the feed: four text fields plus the day's
 * programmes in feed order. Every field starts filled, so a grid that no setter has touched reads
 * as empty strings and an empty list rather than nulls.
 */
package com.valdavio.replicapp.dao.model.grid;

import java.util.ArrayList;

/**
 * One day of the programme grid: dateString is the day (dd/MM/yyyy) and timeZone the feed's
 * offset in hours.
 */
public class ProgramsGrid {

    /**
     * The four text fields start as "" and stay non-null unless a setter is passed null.
     */
    private String dateString = "";
    private String productName = "";
    private String product = "";
    private String timeZone = "";
    private ArrayList<Program> programs = new ArrayList<Program>();

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Returns the live list, so adding to or removing from it changes this grid directly.
     */
    public ArrayList<Program> getPrograms() {
        return programs;
    }

    /**
     * Stores the given list reference as is; later changes to that list show up here.
     */
    public void setPrograms(ArrayList<Program> programs) {
        this.programs = programs;
    }
}
