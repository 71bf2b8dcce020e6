package com.braviren.trueyoga.classes;

import android.content.Context;

import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.utils.Utils;

import java.util.Locale;

/**
 * App-wide state: the chosen locale and the server URLs that follow from it.
 */
public class Session {

    private static Session instance;

    private String locale;

    /**
     * synchronized, so two threads calling first cannot make two instances.
     */
    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * The "lang_locale" stored in the TRUEYOGA preferences, else the code given to setLocale,
     * else the default locale. "th_TH" becomes language th and country TH.
     */
    public Locale getLocale(Context context) {
        String code = context.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE)
                .getString("lang_locale", locale);
        if (code == null) {
            return Locale.getDefault();
        }
        // Only the first two parts count: "th_TH" gives th and TH, and a code without "_" gives a
        // language only.
        String[] parts = code.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * English uses the SG booking service, any other language the TW one.
     */
    public String getBaseUrl(Context context) {
        if (Utils.isEn(context)) {
            // ON_STAGING switches both languages to their staging hosts.
            return Config.ON_STAGING ? Config.BASE_URL_SG_STAGING : Config.BASE_URL;
        }
        return Config.ON_STAGING ? Config.BASE_URL_TW_STAGING : Config.BASE_URL_TW;
    }

    public String getFitnessBaseUrl(Context context) {
        // Has no staging variant; the fitness site follows the language only.
        return Utils.isEn(context) ? Config.BASE_FITNESS_URL_SG : Config.BASE_FITNESS_URL_TW;
    }
}
