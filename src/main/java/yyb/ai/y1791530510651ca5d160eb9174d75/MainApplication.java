/*
 * Startup hook: installs YybHotStartAdController before super.onCreate, then sets up CrashReporter
 * and flushes pending reports, logging any Throwable so the app keeps starting.
 */
package yyb.ai.y1791530510651ca5d160eb9174d75;

import android.app.Application;
import android.util.Log;

public class MainApplication extends Application {

    private static final String TAG = "MainApplication";

    @Override
    public void onCreate() {
        YybHotStartAdController.install(this);
        super.onCreate();
        try {
            CrashReporter.install(this);
            CrashReporter.flushPending(this);
        } catch (Throwable t) {
            Log.w(TAG, "CrashReporter init failed", t);
        }
    }
}
