/*
 * Holds one store channel's fields, all as strings, filled in through setters by whatever parses
 * the store data. Only id, name and thumbnail have getters. The other five fields can be set but
 * not read back through this class.
 */
package com.bravevan.roku.remote.models;

/**
 * One channel of a store list, with every field kept as the store's text.
 */
public class MainModel {

    private String id;
    private String name;
    private String payment;
    private String desc;
    private String rating;
    private String price;
    private String accessCode;
    private String thumbnail;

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

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    /**
     * Stays null until setThumbnail is called.
     */
    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
