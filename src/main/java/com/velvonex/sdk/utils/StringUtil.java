/*
 * Static helpers for locale codes, form input checks and the password digest; none of them keeps
 * state. The language and country methods read Locale.getDefault on each call, so they follow a
 * locale change made while the app runs. The validators return false for null instead of throwing.
 * checkInput is the exception: it accepts null and shows a toast itself when it refuses.
 * generatePassword uses MD5Utils for the digest and MD5_HEX to recognise text already in that
 * form.
 */
package com.velvonex.sdk.utils;

import com.velvonex.sdk.core.R;

import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern VERIFICATION_CODE = Pattern.compile("^[A-Za-z0-9]{4,8}$");
    private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");
    /**
     * Matches only lower-case hex of length 32, exactly what MD5Utils.md5 produces, so
     * generatePassword can recognise its own output.
     */
    private static final Pattern MD5_HEX = Pattern.compile("^[0-9a-f]{32}$");
    /**
     * Password characters: printable ASCII, no space.
     */
    private static final Pattern PASSWORD_CHARS = Pattern.compile("^[\\x21-\\x7E]*$");

    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 20;

    /**
     * Device language as lower-case "lang-country", e.g. "zh-cn", "en-us"; just "lang" when the
     * locale has no country.
     */
    public static String getLocalLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage().toLowerCase(Locale.US);
        String country = locale.getCountry().toLowerCase(Locale.US);
        return country.isEmpty() ? lang : lang + "-" + country;
    }

    /**
     * Language for the server and web pages: "zh-cn" (simplified) or "zh-tw" (traditional) for
     * Chinese, otherwise the bare language code such as "en", "ko", "ja".
     */
    public static String getCompatLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage().toLowerCase(Locale.US);
        if ("zh".equals(lang)) {
            String country = locale.getCountry().toUpperCase(Locale.US);
            // Script Hant marks traditional Chinese even when the locale has no country. Otherwise
            // TW, HK and MO count as traditional, and any other country, or none, gives zh-cn.
            boolean traditional = "Hant".equalsIgnoreCase(locale.getScript())
                    || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
            return traditional ? "zh-tw" : "zh-cn";
        }
        return lang;
    }

    /**
     * Device country as the upper-case ISO code, e.g. "CN"; "" when unknown.
     */
    public static String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }

    public static boolean validateEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * Password length rule: 6 to 20 characters.
     */
    public static boolean validatePassword(String password) {
        // Length is counted in UTF-16 chars and says nothing about which characters are used;
        // checkInput covers that separately.
        return password != null && password.length() >= PASSWORD_MIN && password.length() <= PASSWORD_MAX;
    }

    /**
     * Verification codes are 4 to 8 letters or digits.
     */
    public static boolean validateVerificationCode(String code) {
        return code != null && VERIFICATION_CODE.matcher(code).matches();
    }

    public static boolean isNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }

    /**
     * Character check of a typed password: only printable ASCII without spaces. Empty text passes
     * (callers check emptiness themselves). On refusal it shows the password rule toast itself.
     */
    public static boolean checkInput(String text) {
        // Null is accepted here, and so is empty text, because the pattern uses * rather than +.
        if (text == null || PASSWORD_CHARS.matcher(text).matches()) {
            return true;
        }
        ToastUtil.showLongToast(R.string.jh_password_length_limit);
        return false;
    }

    /**
     * The form in which a password is sent and stored: the lower-case MD5 hex of the typed text.
     * Text that already has that form (a stored copy being re-sent) is returned unchanged, so
     * applying this twice gives the same value.
     */
    public static String generatePassword(String password) {
        if (password == null) {
            password = "";
        }
        // Any 32-character lower-case hex input, including one the user typed, is returned as it
        // is and not hashed again.
        if (MD5_HEX.matcher(password).matches()) {
            return password;
        }
        return MD5Utils.md5(password);
    }
}
