/*
 * Mutable notification item with message, title, two ids, a creation date, a category array and a
 * nested Action that holds a URL and an epoch. Setters return this for chaining, and toString
 * prints every field, expanding the array and the nested Action.
 */
package com.example.models;

import java.util.Arrays;

public class ModelListViewNotifications {
    /**
     * id and notifId are separate strings, and nothing in this class ties one to the other.
     */
    private String msg, title, id, notifId, created_date;
    private Action actions;
    /**
     * This C-style declaration means the same as String[] categories. The array is stored and
     * returned as is, so a change made through any reference to it shows in this item.
     */
    private String categories[];

    public String getId() {
        return id;
    }

    public ModelListViewNotifications setId(String id) {
        this.id = id;
        return this;
    }

    public String getNotifId() {
        return notifId;
    }

    public ModelListViewNotifications setNotifId(String notifId) {
        this.notifId = notifId;
        return this;
    }
    public String[] getCategories() {
        return categories;
    }

    public ModelListViewNotifications setCategories(String[] categories) {
        this.categories = categories;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ModelListViewNotifications setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public ModelListViewNotifications setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public Action getActions() {
        return actions;
    }

    public ModelListViewNotifications setActions(Action actions) {
        this.actions = actions;
        return this;
    }

    public String getCreated_date() {
        return created_date;
    }

    public ModelListViewNotifications setCreated_date(String created_date) {
        this.created_date = created_date;
        return this;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements as [a, b] and prints null for a null array. actions
        // is printed through Action.toString, or as null when unset.
        return "ModelListViewNotifications{" +
                "id='" + id + '\'' +
                ", notifId='" + notifId + '\'' +
                ", categories=" + Arrays.toString(categories) +
                ", title='" + title + '\'' +
                ", msg='" + msg + '\'' +
                ", actions=" + actions +
                ", created_date='" + created_date + '\'' +
                '}';
    }

    /**
     * Static nested class, so an Action can be built and chained on its own before it is passed to
     * setActions.
     */
    public static class Action {
        private String url, epoch;

        public String getUrl() {
            return url;
        }

        public Action setUrl(String url) {
            this.url = url;
            return this;
        }

        public String getEpoch() {
            return epoch;
        }

        public Action setEpoch(String epoch) {
            this.epoch = epoch;
            return this;
        }

        @Override
        public String toString() {
            // Example: url "u" and epoch "1" print as Action{url='u', epoch='1'}.
            return "Action{" +
                    "url='" + url + '\'' +
                    ", epoch='" + epoch + '\'' +
                    '}';
        }
    }
}
