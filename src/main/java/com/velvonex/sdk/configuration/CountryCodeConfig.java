/*
 * Parses the country calling-code table from an assets JSON file with Gson on the first
 * getInstance call and keeps it as an unmodifiable list. Each lookup scans the list in file order
 * and returns the first match. A code shared by several entries therefore always yields the one
 * listed first.
 */
package com.velvonex.sdk.configuration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvonex.sdk.bean.CountryCode;
import com.velvonex.sdk.utils.FileUtils;
import com.velvonex.sdk.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The country calling-code table from assets/country_code.json (array of
 * {"name", "name_code", "code"}). Built once; safe to use from any thread.
 */
public class CountryCodeConfig {

    private static final String TABLE_FILE = "country_code.json";

    private static volatile CountryCodeConfig instance;

    private final List<CountryCode> countryCodes;

    private CountryCodeConfig() {
        List<CountryCode> list = null;
        try {
            list = new Gson().fromJson(FileUtils.getAssetsFile(TABLE_FILE),
                    new TypeToken<List<CountryCode>>() {
                    }.getType());
        } catch (Exception e) {
            Log.e("CountryCodeConfig: cannot read " + TABLE_FILE + ": " + e);
        }
        // A failed read and an empty file, for which Gson returns null, both leave an empty table,
        // so lookups then return null instead of throwing.
        countryCodes = Collections.unmodifiableList(list == null ? new ArrayList<CountryCode>() : list);
    }

    public static CountryCodeConfig getInstance() {
        if (instance == null) {
            synchronized (CountryCodeConfig.class) {
                if (instance == null) {
                    instance = new CountryCodeConfig();
                }
            }
        }
        return instance;
    }

    /**
     * A copy of the whole table, which the caller may sort or filter.
     */
    public List<CountryCode> getCountyCodes() {
        return new ArrayList<>(countryCodes);
    }

    /**
     * The country with this dialling code (digits, no "+"); null when none.
     */
    public CountryCode getCounty(String code) {
        if (code == null) {
            return null;
        }
        for (CountryCode countryCode : countryCodes) {
            // The comparison is exact, so a code written with a leading "+" or with spaces finds
            // nothing; an entry whose code is null never matches.
            if (code.equals(countryCode.getCode())) {
                return countryCode;
            }
        }
        return null;
    }

    /**
     * The country with this ISO code (any case, e.g. "cn" or "CN"); null when none.
     */
    public CountryCode getCountyUseNameCode(String nameCode) {
        if (nameCode == null) {
            return null;
        }
        for (CountryCode countryCode : countryCodes) {
            // equalsIgnoreCase is called on the argument, so an entry whose name_code is null is
            // skipped rather than throwing.
            if (nameCode.equalsIgnoreCase(countryCode.getNameCode())) {
                return countryCode;
            }
        }
        return null;
    }
}
