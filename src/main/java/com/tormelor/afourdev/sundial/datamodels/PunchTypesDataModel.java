/*
 * Pairs a punch type's numeric value with its name; a new instance holds 0 and null until the
 * setters run.
 */
package com.tormelor.afourdev.sundial.datamodels;

public class PunchTypesDataModel {

    /**
     * Defaults to 0, which looks the same as a type whose value really is 0.
     */
    private int punchTypeValue;
    private String punchTypeName;

    public PunchTypesDataModel() {

    }

    public int getPunchTypeValue() {
        return punchTypeValue;
    }

    public void setPunchTypeValue(int punchTypeValue) {
        this.punchTypeValue = punchTypeValue;
    }

    public String getPunchTypeName() {
        return punchTypeName;
    }

    public void setPunchTypeName(String punchTypeName) {
        this.punchTypeName = punchTypeName;
    }

}
