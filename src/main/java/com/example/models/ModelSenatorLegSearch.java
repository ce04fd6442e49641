/*
 * Mutable node for one legislature: start and end epochs and a legislature number as Strings, plus
 * a list of ModelSenatorSesionesLeg sessions that each hold their own marks.
 */
package com.example.models;

import java.util.ArrayList;

public class ModelSenatorLegSearch {
    String epoch_start, epoch_end, legislature_number;
    /**
     * The list is stored and returned by reference, so adding to getSesions() changes this object.
     * It stays null until setSesions is called.
     */
    ArrayList<ModelSenatorSesionesLeg> sesions;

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

    public String getLegislature_number() {
        return legislature_number;
    }

    public void setLegislature_number(String legislature_number) {
        this.legislature_number = legislature_number;
    }

    public ArrayList<ModelSenatorSesionesLeg> getSesions() {
        return sesions;
    }

    public void setSesions(ArrayList<ModelSenatorSesionesLeg> sesions) {
        this.sesions = sesions;
    }
}
