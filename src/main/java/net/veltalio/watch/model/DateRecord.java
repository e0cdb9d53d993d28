/*
 * Holds one date with two integer readings; label and description start empty. The constructor
 * keeps the given Date reference, so later changes to that Date show through getDate.
 */
package net.veltalio.watch.model;

import java.util.Date;

/**
 * 日期记录
 */
public class DateRecord {
    private Date date;
    private int primaryValue;
    private int secondaryValue;
    private String label;
    private String description;

    public DateRecord(Date date, int primaryValue, int secondaryValue) {
        this.date = date;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.label = "";
        this.description = "";
    }

    public Date getDate() {
        return date;
    }

    public int getPrimaryValue() {
        return primaryValue;
    }

    public int getSecondaryValue() {
        return secondaryValue;
    }
}
