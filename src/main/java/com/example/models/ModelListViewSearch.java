/*
 * Mutable search-result item that keeps its image and detail URLs, title, description, stream
 * epoch, channel id and type id, all as Strings. Setters return this for chaining.
 */
package com.example.models;

public class ModelListViewSearch {
    private String image_url, detail_url, title, description, epoch_stream, id_channel, id_type;

    public String getId_type() {
        return id_type;
    }

    public ModelListViewSearch setId_type(String id_type) {
        this.id_type = id_type;
        return this;
    }

    /**
     * setImage_url and setImageUrl both write image_url, and setDetail_url and setDetailUrl both
     * write detail_url, so callers may use either name and get the same result.
     */
    public ModelListViewSearch setImage_url(String image_url) {
        this.image_url = image_url;
        return this;
    }

    public ModelListViewSearch setDetail_url(String detail_url) {
        this.detail_url = detail_url;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ModelListViewSearch setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ModelListViewSearch setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getImage_url() {
        return image_url;
    }

    public ModelListViewSearch setImageUrl(String image_url) {
        this.image_url = image_url;
        return this;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public ModelListViewSearch setDetailUrl(String detail_url) {
        this.detail_url = detail_url;
        return this;
    }

    /**
     * The epoch is kept as text, so it must be parsed before any time arithmetic or numeric
     * comparison.
     */
    public String getEpoch_stream() {
        return epoch_stream;
    }

    public ModelListViewSearch setEpoch_stream(String epoch_stream) {
        this.epoch_stream = epoch_stream;
        return this;
    }

    public String getId_channel() {
        return id_channel;
    }

    /**
     * id_channel is a String, so matching it against other ids is a string comparison.
     */
    public ModelListViewSearch setId_channel(String id_channel) {
        this.id_channel = id_channel;
        return this;
    }
}
