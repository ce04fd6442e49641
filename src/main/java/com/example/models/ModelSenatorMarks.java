package com.example.models;

/**
 * One mark of a session. All fields are Strings, epoch_start included (unix seconds).
 */
public class ModelSenatorMarks {
    String epoch_start, title, description;

    public String getEpoch_start() {
        return epoch_start;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
