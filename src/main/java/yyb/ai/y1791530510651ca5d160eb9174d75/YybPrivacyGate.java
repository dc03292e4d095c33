package yyb.ai.y1791530510651ca5d160eb9174d75;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Privacy-consent gate: checks whether the user accepted the agreement and
 * forwards the launch intent (action/data/extras preserved) to PrivacyActivity.
 */
public final class YybPrivacyGate {

    public static final String PREFS_NAME = "AppTimePrefs";
    public static final String KEY_ACCEPTED = "agreement_accepted";

    private YybPrivacyGate() {}

    public static boolean isAccepted(Context context) {
        // A null context counts as not accepted, as does a missing preference.
        return context != null && context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_ACCEPTED, false);
    }

    /**
     * Builds an intent that re-targets the activity's launch intent at the
     * given activity class, with the same action/data/extras.
     */
    public static Intent forwardIntent(Activity activity, Class<?> destShellActivity) {
        Intent orig = activity.getIntent();
        // With no launch intent an empty intent is forwarded, so the target still starts.
        Intent fwd = orig != null ? new Intent(orig) : new Intent();
        fwd.setComponent(new ComponentName(activity, destShellActivity));
        // Keep only the URI permission grant flags.
        fwd.setFlags(fwd.getFlags() & (
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return fwd;
    }

    /**
     * Forwards the current activity's launch intent to PrivacyActivity and
     * finishes the current activity.
     */
    public static void openPrivacy(Activity activity) {
        activity.startActivity(forwardIntent(activity, PrivacyActivity.class));
        // Finishing after startActivity takes the gated activity off the back stack, so Back from
        // the privacy screen does not return to it.
        activity.finish();
    }
}
