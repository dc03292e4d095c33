package yyb.ai.y1791530510651ca5d160eb9174d75;

import android.os.Bundle;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

/**
 * The main web screen: a Capacitor bridge whose WebView is the AiyybSafeAreaWebView of the layout,
 * with immersive system bars. Without consent it hands its intent to PrivacyActivity instead.
 */
public class MainActivity extends BridgeActivity {

    private boolean gated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // gated is decided before super.onCreate, so load() sees it whenever it runs.
        gated = !YybPrivacyGate.isAccepted(this);
        ImmersiveSystemBars.configureWindow(this);
        super.onCreate(savedInstanceState);
        if (gated) {
            YybPrivacyGate.openPrivacy(this);
            // Returning here skips all set-up that needs the bridge, which a gated screen never
            // loads.
            return;
        }
        final ImmersiveSystemBars systemBars =
                new ImmersiveSystemBars(getBridge().getWebView(), getBridge().getAppUrl());
        systemBars.install();
        getBridge().addWebViewListener(new WebViewListener() {
            @Override
            public void onPageLoaded(WebView webView) {
                // Applied again on every page load, not only once at creation.
                systemBars.applyToPage();
            }
        });
    }

    /** No bridge is built for a screen that is only passing the user on to the privacy screen. */
    @Override
    protected void load() {
        if (!gated) {
            super.load();
        }
    }
}
