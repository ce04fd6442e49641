/*
 * Mutable node for one session: start and end epochs and a session number as Strings, plus a list
 * of ModelSenatorMarks.
 */
package com.example.models;

import java.util.ArrayList;

public class ModelSenatorSesionesLeg {
    String epoch_start, epoch_end, session_number;
    /**
     * As with the sessions list in ModelSenatorLegSearch, marks is null until set and is shared
     * with the caller, not copied.
     */
    ArrayList<ModelSenatorMarks> marks;

    public String getEpoch_start() {
        return epoch_start;
    }

    public void setEpoch_start(String epoch_start) {
        this.epoch_start = epoch_start;
    }

    public String getEpoch_end() {
        return epoch_end;
    }

    public void setEpoch_end(String epoch_end) {
        this.epoch_end = epoch_end;
    }

    public String getSession_number() {
        return session_number;
    }

    public void setSession_number(String session_number) {
        this.session_number = session_number;
    }

    public ArrayList<ModelSenatorMarks> getMarks() {
        return marks;
    }

    public void setMarks(ArrayList<ModelSenatorMarks> marks) {
        this.marks = marks;
    }
}
