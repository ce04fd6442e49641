package com.example.api;

/**
 * The app config (front/config_a.json), filled by Gson.
 */
public class Config {
    private String termsCondition;
    private String instagramURL;
    private String facebookURL;
    private String youtubeURL;
    /**
     * 2 means a mandatory update, 1 an optional one, anything else none.
     */
    private int forceUpdate;

    public String getTermsCondition() {
        return termsCondition;
    }

    public String getInstagramURL() {
        return instagramURL;
    }

    public String getFacebookURL() {
        return facebookURL;
    }

    public String getYoutubeURL() {
        return youtubeURL;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }
}
