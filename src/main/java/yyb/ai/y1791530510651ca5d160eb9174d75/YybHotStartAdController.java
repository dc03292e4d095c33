/*
 * Shows a splash ad when the user brings the app back from background. A started-activity counter
 * spots each return after the first foreground entry. For each return, prepareHotStartCandidate
 * sets hotStartPending only if the feature is enabled, consent is given, and the background time,
 * minimum interval and daily cap all pass. The pending launch fires only for MainActivity before
 * it resumes and starts SplashAdActivity with a hot_start extra; launchInFlight blocks repeats
 * until MainActivity resumes with nothing pending.
 */
package yyb.ai.y1791530510651ca5d160eb9174d75;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the splash hot-start candidate and triggers it on the MainActivity pre-resume path.
 */
public final class YybHotStartAdController implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "YybHotStart";
    private static final String PREFS = "yyb_splash_hot_start_frequency";
    private static final String KEY_LAST_TRIGGER_AT = "last_trigger_at";
    private static final String KEY_DAY = "day";
    private static final String KEY_DAY_COUNT = "day_count";

    /**
     * Process-wide guard: only the first non-null install registers a controller, and later calls
     * do nothing.
     */
    private static final AtomicBoolean INSTALLED = new AtomicBoolean(false);

    private final Application application;
    private final Context appContext;
    /**
     * Held from a launch attempt until MainActivity resumes with nothing pending, or until
     * startActivity throws; while it is set, no further launch starts.
     */
    private final AtomicBoolean launchInFlight = new AtomicBoolean(false);

    /**
     * Counts activities started but not yet stopped: a move up from 0 marks a foreground entry and
     * a drop to 0 marks background. Lifecycle callbacks arrive on the main thread, so these plain
     * fields need no locking.
     */
    private int startedActivityCount;
    private boolean hasEnteredForeground;
    private boolean hotStartPending;
    /**
     * Set when onActivityPreCreated has already evaluated this return, so the onActivityStarted
     * that follows does not evaluate it a second time.
     */
    private boolean hotStartCandidatePrepared;
    /**
     * elapsedRealtime of the last drop to zero started activities; 0 until the app first goes to
     * background.
     */
    private long backgroundAtElapsed;

    private YybHotStartAdController(Application application) {
        this.application = application;
        this.appContext = application.getApplicationContext();
    }

    public static void install(Application application) {
        if (application == null || !INSTALLED.compareAndSet(false, true)) {
            return;
        }
        YybHotStartAdController controller = new YybHotStartAdController(application);
        application.registerActivityLifecycleCallbacks(controller);
        Log.i(TAG, "Hot-start lifecycle controller installed");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivityCount == 0) {
            // The very first entry only sets hasEnteredForeground. Each later return evaluates a
            // candidate here, unless pre-create already did, in which case the flag is consumed.
            if (hasEnteredForeground) {
                if (hotStartCandidatePrepared) {
                    hotStartCandidatePrepared = false;
                } else {
                    prepareHotStartCandidate();
                }
            } else {
                hasEnteredForeground = true;
            }
        }
        startedActivityCount++;

        // Once the splash itself starts, nothing stays pending, so it cannot set off another
        // launch.
        if ("SplashAdActivity".equals(activity.getClass().getSimpleName())) {
            hotStartPending = false;
            hotStartCandidatePrepared = false;
        }
        // Below API 29 the pre-create and pre-resume callbacks are not delivered, so the launch is
        // tried at start instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            maybeLaunchBeforeResume(activity);
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        // Passes only for a MainActivity created while no activity is started, after the first
        // entry. That is a return that recreates MainActivity, and evaluating here lets the launch
        // come before its resume.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || startedActivityCount != 0
                || !hasEnteredForeground
                || !"MainActivity".equals(activity.getClass().getSimpleName())) {
            return;
        }
        prepareHotStartCandidate();
        hotStartCandidatePrepared = true;
        maybeLaunchBeforeResume(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Releases the in-flight guard when MainActivity resumes again, normally after the splash
        // closes. While a launch is still pending, the guard stays held.
        if ("MainActivity".equals(activity.getClass().getSimpleName())
                && launchInFlight.get()
                && !hotStartPending) {
            launchInFlight.set(false);
        }
    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        maybeLaunchBeforeResume(activity);
    }

    private void maybeLaunchBeforeResume(Activity activity) {
        if (!hotStartPending || launchInFlight.get()) {
            return;
        }
        // The pending flag is cleared before launching, so a failed launch is not retried on the
        // next resume; a return that lands on another activity clears it too, so a later visit to
        // MainActivity in the same session launches nothing.
        hotStartPending = false;
        if (!"MainActivity".equals(activity.getClass().getSimpleName())) {
            return;
        }
        launchHotStart(activity);
    }

    private void prepareHotStartCandidate() {
        // With no recorded background time the duration is 0, which fails any positive minimum.
        long backgroundDuration = backgroundAtElapsed == 0
                ? 0
                : SystemClock.elapsedRealtime() - backgroundAtElapsed;
        hotStartPending = shouldTrigger(backgroundDuration);
        Log.i(TAG, hotStartPending
                ? "App returned from background; hot-start candidate"
                : "App returned from background; hot-start skipped");
    }

    private boolean shouldTrigger(long backgroundDurationMs) {
        if (!isEnabled() || !YybPrivacyConsent.isAgreed(appContext)) {
            Log.i(TAG, "hot_start_skip_privacy_or_disabled");
            return false;
        }

        int minBackground = appContext.getResources()
                .getInteger(R.integer.yyb_splash_hot_start_min_background_ms);
        if (backgroundDurationMs < minBackground) {
            Log.i(TAG, "hot_start_skip_background_duration=" + backgroundDurationMs);
            return false;
        }

        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long lastTriggerAt = prefs.getLong(KEY_LAST_TRIGGER_AT, 0);
        long minIntervalMs = appContext.getResources()
                .getInteger(R.integer.yyb_splash_hot_start_min_interval_ms);
        // A stored 0 means it has never triggered. Example: with a 600000 ms minimum and the last
        // trigger 300000 ms ago, 300000 < 600000, so the return is skipped.
        if (lastTriggerAt > 0 && now - lastTriggerAt < minIntervalMs) {
            Log.i(TAG, "hot_start_skip_interval");
            return false;
        }

        int today = dayKey();
        // The stored count only applies when the stored day key equals today; on a new day the
        // count restarts at 0.
        int countToday = prefs.getInt(KEY_DAY, 0) == today ? prefs.getInt(KEY_DAY_COUNT, 0) : 0;
        int dailyLimit = appContext.getResources().getInteger(R.integer.yyb_splash_hot_start_daily_limit);
        // A limit of 0 or less turns the cap off. With a limit of 2 and two triggers today, the
        // next return is skipped.
        if (dailyLimit > 0 && countToday >= dailyLimit) {
            Log.i(TAG, "hot_start_skip_daily_limit");
            return false;
        }
        return true;
    }

    private void launchHotStart(Activity activity) {
        // compareAndSet lets only one launch through at a time. The count is written before
        // startActivity, so it stands even if the start throws.
        if (activity.isFinishing() || activity.isDestroyed()
                || !launchInFlight.compareAndSet(false, true)) {
            return;
        }
        markTriggered();
        try {
            Intent intent = new Intent(activity, SplashAdActivity.class);
            intent.putExtra("hot_start", true);
            activity.startActivity(intent);
            Log.i(TAG, "hot_start_launch");
        } catch (Throwable t) {
            launchInFlight.set(false);
            Log.w(TAG, "hot_start_launch_failed", t);
        }
    }

    private void markTriggered() {
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int today = dayKey();
        // Uses the same day rollover as shouldTrigger; apply saves the new count and time
        // asynchronously.
        int countToday = prefs.getInt(KEY_DAY, 0) == today ? prefs.getInt(KEY_DAY_COUNT, 0) : 0;
        prefs.edit()
                .putLong(KEY_LAST_TRIGGER_AT, System.currentTimeMillis())
                .putInt(KEY_DAY, today)
                .putInt(KEY_DAY_COUNT, countToday + 1)
                .apply();
    }

    private boolean isEnabled() {
        return appContext.getResources().getBoolean(R.bool.yyb_hot_start_enabled);
    }

    private static int dayKey() {
        Calendar calendar = Calendar.getInstance();
        // For day 45 of a year the key is year*1000 + 45. DAY_OF_YEAR never exceeds 366, so each
        // day in the default time zone gets a distinct key.
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero, so a stop without a counted start cannot push the count negative.
        startedActivityCount = Math.max(0, startedActivityCount - 1);
        if (startedActivityCount == 0) {
            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
            backgroundAtElapsed = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
