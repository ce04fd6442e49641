/*
 * Mutable holder of one channel's string data: name, stream base URL and channel, image, share and
 * Twitter URLs, and has_timeline. Each setter returns this, so calls can chain.
 */
package com.example.models;

public class ModelChannels {
    /**
     * All seven fields are Strings, has_timeline included, and each stays null until its setter
     * runs.
     */
    private String has_timeline, stream_base_url, stream_channel, name, image_url, share_url, twitter_url;

    public String getName() {
        return name;
    }

    /**
     * Because setters return this, a full item can be built in one expression, such as new
     * ModelChannels().setName(n).setImage_url(u).setShare_url(s).
     */
    public ModelChannels setName(String name) {
        this.name = name;
        return this;
    }

    public String getStream_base_url() {
        return stream_base_url;
    }

    public ModelChannels setStream_base_url(String stream_base_url) {
        this.stream_base_url = stream_base_url;
        return this;
    }

    public String getHas_timeline() {
        return has_timeline;
    }

    public ModelChannels setHas_timeline(String has_timeline) {
        this.has_timeline = has_timeline;
        return this;
    }

    public String getShare_url() {
        return share_url;
    }

    public ModelChannels setShare_url(String share_url) {
        this.share_url = share_url;
        return this;
    }

    public String getTwitter_url() {
        return twitter_url;
    }

    public ModelChannels setTwitter_url(String twitter_url) {
        this.twitter_url = twitter_url;
        return this;
    }

    public String getImage_url() {
        return image_url;
    }

    public ModelChannels setImage_url(String image_url) {
        this.image_url = image_url;
        return this;
    }

    public String getStream_channel() {
        return stream_channel;
    }

    public ModelChannels setStream_channel(String stream_channel) {
        this.stream_channel = stream_channel;
        return this;
    }
}
