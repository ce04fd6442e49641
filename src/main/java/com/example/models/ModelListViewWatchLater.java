/*
 * Mutable saved-item record with a long id and time plus channel, name, stream URI, share URI and
 * title strings. Its setters return this for chaining.
 */
package com.example.models;

public class ModelListViewWatchLater {
    /**
     * id and time are primitive longs that read 0 when unset, and this class sets no unit for
     * time.
     */
    private long id, time;
    private String channel, name, streamUri, shareUri, title;

    public long getId() {
        return id;
    }

    public ModelListViewWatchLater setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public ModelListViewWatchLater setName(String name) {
        this.name = name;
        return this;
    }

    public long getTime() {
        return time;
    }

    /**
     * setTime only stores the value given and does not check its range or sign.
     */
    public ModelListViewWatchLater setTime(long time) {
        this.time = time;
        return this;
    }

    public String getStreamUri() {
        return streamUri;
    }

    public ModelListViewWatchLater setStreamUri(String streamUri) {
        this.streamUri = streamUri;
        return this;
    }

    public String getShareUri() {
        return shareUri;
    }

    public ModelListViewWatchLater setShareUri(String shareUri) {
        this.shareUri = shareUri;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public ModelListViewWatchLater setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ModelListViewWatchLater setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public String toString() {
        // The string lists id, name, streamUri, shareUri, channel and time, but not title.
        return "ModelListViewWatchLater{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", streamUri='" + streamUri + '\'' +
                ", shareUri='" + shareUri + '\'' +
                ", channel='" + channel + '\'' +
                ", time=" + time +
                '}';
    }
}
