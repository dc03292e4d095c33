package yyb.ai.y1791530510651ca5d160eb9174d75;

import android.content.Context;

/**
 * Decides privacy consent from a configured mode string. "demo" always counts as agreed, "pref"
 * reads a boolean from the SharedPreferences file and key named in string resources (false when
 * absent), and any other mode counts as not agreed.
 */
final class YybPrivacyConsent {
    private static final String PREF_MODE = "pref";
    private static final String DEMO_MODE = "demo";

    private YybPrivacyConsent() {}

    static boolean isAgreed(Context context) {
        String mode = context.getString(R.string.yyb_splash_privacy_mode);
        if (DEMO_MODE.equals(mode)) return true;
        if (!PREF_MODE.equals(mode)) return false;

        String prefName = context.getString(R.string.yyb_splash_privacy_pref_name);
        String prefKey = context.getString(R.string.yyb_splash_privacy_pref_key);
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .getBoolean(prefKey, false);
    }
}
