/*
 * Mutable news list item holding image URL, detail URL, title and description, with setters that
 * return this for chaining.
 */
package com.example.models;

public class ModelListViewNews {
    private String image_url, detail_url, title, description;

    public String getTitle() {
        return title;
    }

    public ModelListViewNews setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ModelListViewNews setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getImage_url() {
        return image_url;
    }

    /**
     * setImageUrl and getImage_url read and write the same image_url field, and setDetailUrl pairs
     * with getDetail_url the same way.
     */
    public ModelListViewNews setImageUrl(String image_url) {
        this.image_url = image_url;
        return this;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public ModelListViewNews setDetailUrl(String detail_url) {
        this.detail_url = detail_url;
        return this;
    }
}
