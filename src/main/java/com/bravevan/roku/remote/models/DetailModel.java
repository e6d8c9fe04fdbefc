/*
 * Holds the details of one channel listing as plain fields, each with a getter and a setter, plus
 * a nested id-and-name type for subcategories. Nothing is computed or validated here: every setter
 * stores its argument as given and every getter returns the stored field. List and byte-array
 * fields are therefore shared by reference with whoever set them. Fields that are never set keep
 * Java defaults: null for strings, lists and the byte array, false for flags, and 0 for numbers.
 */
package com.bravevan.roku.remote.models;

import java.util.ArrayList;

public class DetailModel {

    private String accessCode;
    private String version;
    private String developer;
    private String name;
    private String datePublished;
    private String price;
    private String payment;
    private String paymentSchedule;
    private boolean isDisplayableAsFree;
    private boolean isInAppPurchaseOffered;
    private boolean isAdSupported;
    private boolean isDirectPublish;
    private boolean isRokuBillingEnabled;
    private ArrayList<String> revenueSources;
    private ArrayList<String> requiredFeatures;
    private String description;
    private String additionalFees;
    private String parentalHint;
    private String webDescription;
    private String keywords;
    /**
     * setImageBitmap keeps the passed array itself, so changing that array's contents later also
     * changes what getImageBitmap returns.
     */
    private byte[] imageBitmap;
    private int mappingCount;
    /**
     * Stays null until setSubcategoriesArray is called, so code that iterates it has to check for
     * null first.
     */
    private ArrayList<subcategories> subcategoriesArray;
    private String hdPosterUrl;
    /**
     * The three screenshot lists are stored and returned as the same ArrayList objects the caller
     * supplied. Adding to a list obtained from a getter changes this model's contents.
     */
    private ArrayList<String> screenshotUrls;
    private ArrayList<String> fhdScreenshotUrls;
    private ArrayList<String> uhdScreenshotUrls;
    /**
     * The int counters and ranks below have no range checks. Negative values are kept as given,
     * and 0 is also what an unset field reads.
     */
    private int channelId;
    private int recentSales;
    private int starRating;
    private int starRatingCount;
    private int rankByRating;
    private int rankByWatched;
    private int playCount;
    private int secondsWatched;
    /**
     * A static nested pair of strings, so it can be created without a DetailModel instance. Its
     * fields have package access, so same-package code can reach them without the accessors.
     */
    public static class subcategories{
        String id;
        String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Unlike the private fields above, this has package access, so classes in this package can
     * read or write it directly and bypass getUuid and setUuid.
     */
    String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public byte[] getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(byte[] imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(String datePublished) {
        this.datePublished = datePublished;
    }

    public String getAdditionalFees() {
        return additionalFees;
    }

    public void setAdditionalFees(String additionalFees) {
        this.additionalFees = additionalFees;
    }

    /**
     * The boolean accessors drop the "is" prefix from the setter name, so setDisplayableAsFree
     * writes the isDisplayableAsFree field; the same pattern holds for the other flags.
     */
    public boolean isDisplayableAsFree() {
        return isDisplayableAsFree;
    }

    public void setDisplayableAsFree(boolean displayableAsFree) {
        isDisplayableAsFree = displayableAsFree;
    }

    public boolean isInAppPurchaseOffered() {
        return isInAppPurchaseOffered;
    }

    public void setInAppPurchaseOffered(boolean inAppPurchaseOffered) {
        isInAppPurchaseOffered = inAppPurchaseOffered;
    }

    public boolean isRokuBillingEnabled() {
        return isRokuBillingEnabled;
    }

    public void setRokuBillingEnabled(boolean rokuBillingEnabled) {
        isRokuBillingEnabled = rokuBillingEnabled;
    }

    public boolean isAdSupported() {
        return isAdSupported;
    }

    public void setAdSupported(boolean adSupported) {
        isAdSupported = adSupported;
    }

    public String getParentalHint() {
        return parentalHint;
    }

    public void setParentalHint(String parentalHint) {
        this.parentalHint = parentalHint;
    }

    public String getWebDescription() {
        return webDescription;
    }

    public void setWebDescription(String webDescription) {
        this.webDescription = webDescription;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getMappingCount() {
        return mappingCount;
    }

    public void setMappingCount(int mappingCount) {
        this.mappingCount = mappingCount;
    }

    public int getRecentSales() {
        return recentSales;
    }

    public void setRecentSales(int recentSales) {
        this.recentSales = recentSales;
    }

    public int getStarRating() {
        return starRating;
    }

    public void setStarRating(int starRating) {
        this.starRating = starRating;
    }

    public int getStarRatingCount() {
        return starRatingCount;
    }

    public void setStarRatingCount(int starRatingCount) {
        this.starRatingCount = starRatingCount;
    }

    public int getRankByRating() {
        return rankByRating;
    }

    public void setRankByRating(int rankByRating) {
        this.rankByRating = rankByRating;
    }

    public int getRankByWatched() {
        return rankByWatched;
    }

    public void setRankByWatched(int rankByWatched) {
        this.rankByWatched = rankByWatched;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getSecondsWatched() {
        return secondsWatched;
    }

    public void setSecondsWatched(int secondsWatched) {
        this.secondsWatched = secondsWatched;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPaymentSchedule() {
        return paymentSchedule;
    }

    public void setPaymentSchedule(String paymentSchedule) {
        this.paymentSchedule = paymentSchedule;
    }


    public String getHdPosterUrl() {
        return hdPosterUrl;
    }

    public void setHdPosterUrl(String hdPosterUrl) {
        this.hdPosterUrl = hdPosterUrl;
    }


    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public boolean isDirectPublish() {
        return isDirectPublish;
    }

    public void setDirectPublish(boolean directPublish) {
        isDirectPublish = directPublish;
    }

    /**
     * Returns the stored list itself, not a copy, or null if it was never set.
     */
    public ArrayList<subcategories> getSubcategoriesArray() {
        return subcategoriesArray;
    }

    public void setSubcategoriesArray(ArrayList<subcategories> subcategoriesArray) {
        this.subcategoriesArray = subcategoriesArray;
    }

    public ArrayList<String> getRevenueSources() {
        return revenueSources;
    }

    public void setRevenueSources(ArrayList<String> revenueSources) {
        this.revenueSources = revenueSources;
    }

    public ArrayList<String> getRequiredFeatures() {
        return requiredFeatures;
    }

    public void setRequiredFeatures(ArrayList<String> requiredFeatures) {
        this.requiredFeatures = requiredFeatures;
    }

    public ArrayList<String> getScreenshotUrls() {
        return screenshotUrls;
    }

    public void setScreenshotUrls(ArrayList<String> screenshotUrls) {
        this.screenshotUrls = screenshotUrls;
    }

    public ArrayList<String> getFhdScreenshotUrls() {
        return fhdScreenshotUrls;
    }

    public void setFhdScreenshotUrls(ArrayList<String> fhdScreenshotUrls) {
        this.fhdScreenshotUrls = fhdScreenshotUrls;
    }

    public ArrayList<String> getUhdScreenshotUrls() {
        return uhdScreenshotUrls;
    }

    public void setUhdScreenshotUrls(ArrayList<String> uhdScreenshotUrls) {
        this.uhdScreenshotUrls = uhdScreenshotUrls;
    }
}
