/*
 * A lesson row's data, filled by setData after construction, with a paid flag set separately and
 * the price given both raw and formatted.
 */
package ir.velbelix.examapp.model;

import ir.velbelix.examapp.helper.DigitFormatter;

import java.util.Locale;

/**
 * One class session of the media list. setRegistered may come before setData, which leaves the
 * registered flag alone.
 */
public class LessonItem {
    private int ctgCode;
    private String mediaLink;
    private String title;
    private String ctgParent;
    private long ctgMediaCode;
    private String lang;
    private String owner;
    private int mediaType;
    private boolean isSpecial;
    private double price;
    private int mode;
    private String trackCode;
    // "yyyy/MM/dd HH:mm" in the Persian calendar
    private String tDate;
    private boolean registered = false;

    /**
     * All fields stay null, zero or false until setData runs.
     */
    public LessonItem() {
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /**
     * Assigns each argument to its field unchanged; no value is checked or converted.
     */
    public void setData(int ctgCode, String mediaLink, String title, String ctgParent, long ctgMediaCode, String lang,
                        String owner, int mediaType, boolean isSpecial, double price, int mode, String trackCode, String tDate) {
        this.ctgCode = ctgCode;
        this.mediaLink = mediaLink;
        this.title = title;
        this.ctgParent = ctgParent;
        this.ctgMediaCode = ctgMediaCode;
        this.lang = lang;
        this.owner = owner;
        this.mediaType = mediaType;
        this.isSpecial = isSpecial;
        this.price = price;
        this.mode = mode;
        this.trackCode = trackCode;
        this.tDate = tDate;
    }

    public String getTitle() {
        return title;
    }

    public String getDateTime() {
        return tDate;
    }

    // The price as shown on the row: whole tomans with thousands separators.
    public String getPrice() {
        // %.0f rounds half up to a whole number, and Locale.US keeps the digits Latin and free of
        // grouping before DigitFormatter sees them: a price of 12500.5 becomes "12501".
        return DigitFormatter.format(String.format(Locale.US, "%.0f", price));
    }

    /**
     * Reflects only setRegistered; nothing in setData changes it.
     */
    public boolean isPaid() {
        return registered;
    }

    public long getMediaCode() {
        return ctgMediaCode;
    }

    /**
     * The same price as getPrice, unrounded and unformatted.
     */
    public double getPrepaid() {
        return price;
    }

    public String getMediaLink() {
        return mediaLink;
    }
}
