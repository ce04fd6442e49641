/*
 * Mutable senator list item holding EMAIL, NOMBRE, LINK_FICHA and the int ids NUMCIRCUNSCRIPCION
 * and PARLID. A nested comparator orders items by NUMCIRCUNSCRIPCION from high to low.
 */
package com.example.models;

import java.util.Comparator;

public class ModelListViewSenators {
    private String EMAIL;
    /**
     * NUMCIRCUNSCRIPCION and PARLID are ints, so unset values read as 0 rather than null.
     */
    private int NUMCIRCUNSCRIPCION;
    private String NOMBRE;
    private int PARLID;
    private String LINK_FICHA;

    public int getPARLID() {
        return PARLID;
    }

    public void setPARLID(int PARLID) {
        this.PARLID = PARLID;
    }

    public String getNOMBRE() {
        return NOMBRE;
    }

    public void setNOMBRE(String NOMBRE) {
        this.NOMBRE = NOMBRE;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    public String getLINK_FICHA() {
        return LINK_FICHA;
    }

    public void setLINK_FICHA(String LINK_FICHA) {
        this.LINK_FICHA = LINK_FICHA;
    }

    public int getNUMCIRCUNSCRIPCION() {
        return NUMCIRCUNSCRIPCION;
    }

    public void setNUMCIRCUNSCRIPCION(int NUMCIRCUNSCRIPCION) {
        this.NUMCIRCUNSCRIPCION = NUMCIRCUNSCRIPCION;
    }

    // Orders by constituency number, descending.
    public static class ByNC implements Comparator<ModelListViewSenators> {
        /**
         * Example: values 3 and 7 give 3.compareTo(7) = -1, which times -1 is 1, so 7 sorts before
         * 3. Equal values give 0 and keep their relative order under a stable sort.
         */
        @Override public int compare(ModelListViewSenators a, ModelListViewSenators b) {
            Integer vala = a.NUMCIRCUNSCRIPCION;
            Integer valb = b.NUMCIRCUNSCRIPCION;
            // Integer.compareTo returns only -1, 0 or 1, so multiplying by -1 cannot overflow.
            return vala.compareTo(valb) * -1;
        }
    }
}
