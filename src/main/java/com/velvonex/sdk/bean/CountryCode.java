/*
 * A row filled by Gson and read only by callers; it has no setters.
 */
package com.velvonex.sdk.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of the calling-code table (assets/country_code.json): country name, ISO 3166 code
 * (upper case, e.g. "CN") and dialling code without "+" (e.g. "86").
 */
public class CountryCode implements Serializable {

    /**
     * Gson skips static fields, so this value never appears in toString.
     */
    private static final long serialVersionUID = 1L;

    private String name;

    @SerializedName("name_code")
    private String nameCode;

    private String code;

    public String getName() {
        return name;
    }

    public String getNameCode() {
        return nameCode;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Writes the JSON key names, such as name_code. Gson leaves out null fields by default.
        return new Gson().toJson(this);
    }
}
