package com.example.db;

/**
 * One row of the channels table, as read by DBHelper.getChannelRowById.
 */
public class Channel {
    private int id;
    private String name;
    private String stream;
    private String share;
    private int hasTimeline;
    private String channel;

    /**
     * Each setter returns this, so a row can be filled in one chain.
     */
    public Channel setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Channel setName(String name) {
        this.name = name;
        return this;
    }

    public String getStream() {
        return stream;
    }

    public Channel setStream(String stream) {
        this.stream = stream;
        return this;
    }

    public String getShare() {
        return share;
    }

    public Channel setShare(String share) {
        this.share = share;
        return this;
    }

    public Channel setHasTimeline(int hasTimeline) {
        this.hasTimeline = hasTimeline;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public Channel setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
