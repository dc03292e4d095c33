/*
 * Starts the ad SDK at most once per process. The first call sets an extra client ID, runs preInit
 * and, only after preInit reports success, runs init, logging each outcome.
 */
package yyb.ai.y1791530510651ca5d160eb9174d75;

import android.content.Context;
import android.util.Log;

import com.tencent.mobileyybad.comm.managers.setting.GlobalSetting;
import com.tencent.mobileyybad.tg.tangram.YYBAdManager;
import com.tencent.mobileyybad.tg.tangram.YYBAdManagerListener;
import com.tencent.mobileyybad.tg.tangram.YYBAdPreInitListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Initializes the YYB ad SDK once for the process.
 */
public final class YybAdSdkInitializer {

    private static final String TAG = "YybSdkInit";
    private static final AtomicBoolean started = new AtomicBoolean(false);

    private YybAdSdkInitializer() {}

    public static void ensureInit(Context context) {
        // compareAndSet makes the once-only check atomic across threads. The flag is never reset,
        // so a failed start is not retried in this process.
        if (!started.compareAndSet(false, true)) return;

        // The callbacks keep the application context rather than the passed one, so an activity
        // passed in is not kept alive by the SDK.
        final Context appCtx = context.getApplicationContext();
        // The catch only covers exceptions thrown directly by these calls; failures reported later
        // arrive through the onError callbacks.
        try {
            // The extra client ID is set before preInit and init.
            GlobalSetting.setExtraClientID("tusi");
            YYBAdManager.getInstance().preInit(appCtx, new YYBAdPreInitListener() {
                @Override
                public void onSuccess() {
                    YYBAdManager.getInstance().init(appCtx, new YYBAdManagerListener() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "YYB Ad SDK initialized");
                        }

                        @Override
                        public void onError(int errorCode) {
                            Log.w(TAG, "YYB Ad SDK init failed: " + errorCode);
                        }
                    });
                }

                @Override
                public void onError(int errorCode) {
                    Log.w(TAG, "YYB Ad SDK preInit failed: " + errorCode);
                }
            });
        } catch (Throwable t) {
            Log.w(TAG, "YYB Ad SDK init failed", t);
        }
    }
}
