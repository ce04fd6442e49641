/*
 * Mutable list item made of string fields and a viewType that is set to HEADER or ROW. A nested
 * comparator sorts items by legislature number and then by session number.
 */
package com.example.models;

import java.util.Comparator;

public class ModelInterventionLeg {

    /**
     * HEADER is 0, which is also the default of the unset int viewType, so a new item counts as a
     * header until setViewType(ROW) is called.
     */
    public static final int HEADER = 0;
    public static final int ROW = 1;

    /**
     * The fields are package-private, so other classes in com.example.models can read them
     * directly. They are all Strings, including the numeric legislature and sesion that the
     * comparator parses.
     */
    String visible,epoch_start,senator_id,sesion,title,description,legislature,photo;
    int viewType;

    public String getLegislature() {
        return legislature;
    }

    public void setLegislature(String legislature) {
        this.legislature = legislature;
    }

    public String getSesion() {
        return sesion;
    }

    public void setSesion(String sesion) {
        this.sesion = sesion;
    }

    public String getEpoch_start() {
        return epoch_start;
    }

    public void setEpoch_start(String epoch_start) {
        this.epoch_start = epoch_start;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getSenator_id() {
        return senator_id;
    }

    public void setSenator_id(String senator_id) {
        this.senator_id = senator_id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    // Orders by numeric legislature, then by numeric session.
    public static class SortByLegislatureAndSession implements Comparator<ModelInterventionLeg> {
        /**
         * Throws NumberFormatException when a legislature or a session is null or non-numeric.
         */
        @Override public int compare(ModelInterventionLeg a, ModelInterventionLeg b) {
            // Legislatures compare as numbers, so "10" sorts after "9".
            int byLegislature = Integer.valueOf(a.getLegislature()).compareTo(Integer.valueOf(b.getLegislature()));
            // Example: legislatures 9 and 10 give -1 and return at once, so the sessions are never
            // parsed. Equal legislatures fall through to the session comparison.
            if (byLegislature != 0)
                return byLegislature;
            // Sessions are parsed as numbers too, so "2" against "11" compares 2 with 11 and
            // returns -1, while a text comparison would return a positive value.
            Integer aSesion = Integer.valueOf(a.getSesion());
            Integer bSesion = Integer.valueOf(b.getSesion());
            return aSesion.compareTo(bSesion);
        }
    }
}
