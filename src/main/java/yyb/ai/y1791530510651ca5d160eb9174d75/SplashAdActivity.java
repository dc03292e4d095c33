/*
 * Either leaves at once or shows a splash ad, and routes every exit through leave, which acts only
 * once. With consent it initializes the ad SDK and arms a hard timeout. It then waits for the ad
 * plugin through runWhenReady and fetches the ad on the main thread. Skip, dismissal, no ad, the
 * timeout, or a hot start whose plugin is not ready in time all call leave.
 */
package yyb.ai.y1791530510651ca5d160eb9174d75;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mobileyybad.comm.constants.LoadAdParams;
import com.tencent.mobileyybad.comm.util.AdError;
import com.tencent.mobileyybad.plugin.YYBAdPluginManager;
import com.tencent.mobileyybad.tg.splash.YYBAdSplashAD;
import com.tencent.mobileyybad.tg.splash.YYBAdSplashADListener;
import com.tencent.mobileyybad.tg.splash.YYBAdSplashOrder;

import kotlin.Unit;

/**
 * The splash-ad screen. On a cold start it goes on to MainActivity with the launch intent; on a hot
 * start (extra "hot_start") it finishes back to the screen below. Without consent it shows no ad.
 */
public final class SplashAdActivity extends Activity {

    private static final String TAG = "YybSplashAd";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean hotStart;
    /**
     * Set by the first leave call. It prevents a second startActivity and stops showAd from
     * fetching after the exit.
     */
    private boolean left;
    private TextView skipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yyb_activity_splash_ad);
        hotStart = getIntent().getBooleanExtra("hot_start", false);
        if (!YybPrivacyConsent.isAgreed(this)) {
            Log.i(TAG, "No consent, no splash ad");
            // Without consent the ad SDK is never initialized, and a cold start still goes on to
            // MainActivity.
            leave();
            return;
        }
        YybAdSdkInitializer.ensureInit(this);
        skipView = findViewById(R.id.yyb_splash_skip);

        // Whatever the ad is doing, leave runs once this delay elapses, unless an earlier leave
        // already cleared the handler.
        handler.postDelayed(this::leave, getResources().getInteger(hotStart
                ? R.integer.yyb_splash_hot_start_hard_timeout_ms : R.integer.yyb_splash_hard_timeout_ms));
        // A hot start waits only briefly for the plugin; a cold start waits up to the hard timeout.
        if (hotStart) {
            handler.postDelayed(() -> {
                // Leaves only if the plugin is still not ready. If it is ready, the ad gets its
                // chance and only the hard timeout still applies.
                if (!YYBAdPluginManager.isReady()) leave();
            }, getResources().getInteger(R.integer.yyb_splash_hot_start_plugin_wait_ms));
        }
        YYBAdPluginManager.runWhenReady(() -> {
            // Posting to the main handler keeps showAd on the main thread, whatever thread
            // runWhenReady calls back on. Unit.INSTANCE satisfies the Kotlin function type from
            // Java.
            handler.post(this::showAd);
            return Unit.INSTANCE;
        });
    }

    private void showAd() {
        // The plugin can become ready after a timeout has already left, so no ad is fetched for a
        // finishing screen.
        if (left || isFinishing()) return;
        int fetchTimeout = getResources().getInteger(hotStart
                ? R.integer.yyb_splash_hot_start_fetch_timeout_ms : R.integer.yyb_splash_fetch_timeout_ms);
        YYBAdSplashAD splashAD = new YYBAdSplashAD(this, skipView, getString(R.string.yyb_splash_app_id),
                getString(R.string.yyb_splash_position_id), new Listener(), fetchTimeout);
        LoadAdParams params = new LoadAdParams();
        params.setHotStart(hotStart);
        params.setMediaSource(getString(R.string.yyb_splash_media_id));
        splashAD.setLoadAdParams(params);
        splashAD.setCustomDynamicData(getString(R.string.yyb_splash_wallpaper_rule));
        ViewGroup container = findViewById(R.id.yyb_splash_ad_container);
        splashAD.fetchAndShowIn(container);
    }

    /** Goes on once: to MainActivity with the launch intent after a cold start, back after a hot one. */
    private void leave() {
        if (left) return;
        left = true;
        // Dropping all pending callbacks stops the remaining timeouts from firing after the exit.
        handler.removeCallbacksAndMessages(null);
        if (!hotStart) {
            Intent intent = YybPrivacyGate.forwardIntent(this, MainActivity.class);
            // The splash-only extras are stripped, so they are not passed on to MainActivity.
            intent.removeExtra("first_consent");
            intent.removeExtra("hot_start");
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private final class Listener implements YYBAdSplashADListener {
        @Override
        public void onADFetchWithResult(YYBAdSplashOrder order) {
            if (order != null && order.isVideoAd() && order.getVideoPath() != null) {
                findViewById(R.id.yyb_splash_video_traffic_notice).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            // Rounds up to whole seconds: 1001 ms shows 2, 1000 ms shows 1, and 1 ms still shows 1
            // rather than 0.
            long seconds = (millisUntilFinished + 999) / 1000;
            skipView.setText(getString(R.string.yyb_splash_skip_format, (int) seconds));
        }

        @Override
        public void onADSkip() {
            leave();
        }

        @Override
        public void onADDismissed() {
            leave();
        }

        @Override
        public void onNoAD(AdError error) {
            Log.i(TAG, "No splash ad: " + error);
            leave();
        }

        @Override
        public void onADFetch() {}

        @Override
        public void onADPresent() {}

        @Override
        public void onADExposure() {}

        @Override
        public void onADClicked() {}
    }
}
