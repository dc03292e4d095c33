/*
 * Sets up an Android window so content can draw behind the status and navigation bars, and passes
 * the resulting top inset into the WebView's page through an injected script. Settings come from a
 * JSON asset, and any invalid or missing config falls back to defaults. configureWindow is static
 * and only changes window flags and bar colors. The constructor loads the script asset. install
 * hooks insets on the WebView's parent: it pads that host view, records the top offset the page
 * must handle itself, then calls applyToPage. applyToPage does nothing until install has run.
 */
package yyb.ai.y1791530510651ca5d160eb9174d75;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class ImmersiveSystemBars {

    private static final String CONFIG_ASSET = "aiyyb/system-bars.json";
    private static final String SCRIPT_ASSET = "aiyyb/immersive-status-bar.js";
    private static final String TAG = "AiyybImmersiveBars";

    private final Options options;
    private final AiyybSafeAreaWebView webView;
    private final String appUrl;
    private final String script;
    /**
     * Set once by install; it blocks a second install and is required before applyToPage injects
     * anything.
     */
    private boolean installed;
    /**
     * Top inset in physical pixels that the page must absorb itself: the status bar/cutout height
     * in edge-to-edge mode, 0 in safe mode because host padding already covers it.
     */
    private int remainingTopPixels;

    /**
     * Reads the options independently of any instance. In safe mode the navigation bar gets the
     * configured background (black below API 26); otherwise it is transparent. The light flag is
     * applied to both bars.
     */
    public static void configureWindow(Activity activity) {
        Options options = Options.read(activity);
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        final boolean safe = "safe".equals(options.mode);
        window.setNavigationBarColor(safe
                ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? options.backgroundColor : Color.BLACK)
                : Color.TRANSPARENT);
        WindowCompat.getInsetsController(window, window.getDecorView())
                .setAppearanceLightStatusBars(options.lightStatusBar);
        WindowCompat.getInsetsController(window, window.getDecorView())
                .setAppearanceLightNavigationBars(options.lightStatusBar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Status bar contrast enforcement is disabled on API 29+ in both modes; for the
            // navigation bar it is disabled only in edge-to-edge mode.
            window.setStatusBarContrastEnforced(false);
            if (!safe) {
                window.setNavigationBarContrastEnforced(false);
            }
        }
    }

    /**
     * Fails fast with IllegalStateException if the view is not an AiyybSafeAreaWebView or the
     * script asset cannot be read.
     */
    public ImmersiveSystemBars(WebView webView, String appUrl) {
        if (!(webView instanceof AiyybSafeAreaWebView)) {
            throw new IllegalStateException("Missing AiyybSafeAreaWebView layout override");
        }
        this.webView = (AiyybSafeAreaWebView) webView;
        this.appUrl = appUrl;
        this.options = Options.read(webView.getContext());
        try {
            this.script = readAsset(webView.getContext(), SCRIPT_ASSET);
        } catch (IOException error) {
            throw new IllegalStateException("Missing injected system bar asset", error);
        }
    }

    public void install() {
        if (installed) return;

        final ViewParent parent = webView.getParent();
        if (!(parent instanceof View)) {
            throw new IllegalStateException("WebView requires a parent for system bar insets");
        }

        installed = true;
        final View hostView = (View) parent;
        // The host's original padding is captured once, so each insets pass adds to this base
        // instead of stacking on its own earlier padding.
        final int left = hostView.getPaddingLeft();
        final int top = hostView.getPaddingTop();
        final int right = hostView.getPaddingRight();
        final int bottom = hostView.getPaddingBottom();
        hostView.setBackgroundColor(options.backgroundColor);

        // Example: safe mode with a 63px status bar, 42px nav bar and no keyboard gives top
        // padding base+63, bottom base+42 and remainingTopPixels 0. In edge-to-edge mode top
        // padding stays at base, remainingTopPixels is 63, and bottom padding grows only for the
        // keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(hostView, (view, insets) -> {
            final int systemTypes = WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout();
            final Insets systemBars = insets.getInsets(systemTypes);
            final Insets keyboard = insets.getInsets(WindowInsetsCompat.Type.ime());
            final boolean safe = "safe".equals(options.mode);

            remainingTopPixels = safe ? 0 : systemBars.top;
            view.setPadding(
                    left + (safe ? systemBars.left : 0),
                    top + (safe ? systemBars.top : 0),
                    right + (safe ? systemBars.right : 0),
                    bottom + Math.max(safe ? systemBars.bottom : 0, keyboard.bottom)
            );
            webView.onNativeInsetsApplied();
            applyToPage();

            // The returned insets have system bars, cutout and IME zeroed, so the children
            // (including the WebView) do not apply them a second time.
            return new WindowInsetsCompat.Builder(insets)
                    .setInsets(systemTypes | WindowInsetsCompat.Type.ime(), Insets.NONE)
                    .setInsetsIgnoringVisibility(systemTypes, Insets.NONE)
                    .setDisplayCutout(null)
                    .build();
        });
        // Triggers the first insets pass so padding and page injection happen without waiting for
        // a later layout change.
        ViewCompat.requestApplyInsets(hostView);
        Log.i(TAG, "System bars installed; mode=" + options.mode
                + "; first navigation awaits native layout");
    }

    public void applyToPage() {
        // Calls made before install, or before the WebView reports its initial viewport ready, are
        // dropped. Later insets passes call this again.
        if (installed && webView.isInitialViewportReady()) {
            float density = webView.getResources().getDisplayMetrics().density;
            String cssProperty = options.topInsetCssProperty == null
                    ? "null"
                    : JSONObject.quote(options.topInsetCssProperty);
            // The script asset is evaluated as a function expression and called with the top
            // pixels, density, quoted app URL, quoted mode and the CSS property or null, e.g.
            // (…)(63,2.75,"…","edge-to-edge",null). JSONObject.quote turns each value into a
            // JavaScript string literal.
            webView.evaluateJavascript("(" + script + ")(" + remainingTopPixels
                    + "," + density + "," + JSONObject.quote(appUrl) + ","
                    + JSONObject.quote(options.mode) + "," + cssProperty + ")", null);
        }
    }

    /**
     * Reads the whole asset in 4 KB chunks and decodes it as UTF-8. A missing asset surfaces as
     * IOException to the caller.
     */
    private static String readAsset(Context context, String path) throws IOException {
        try (
                InputStream input = context.getAssets().open(path);
                ByteArrayOutputStream output = new ByteArrayOutputStream()
        ) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return output.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static final class Options {
        final String mode;
        final int backgroundColor;
        final boolean lightStatusBar;
        final String topInsetCssProperty;

        Options(String mode, int backgroundColor, boolean lightStatusBar,
                String topInsetCssProperty) {
            this.mode = mode;
            this.backgroundColor = backgroundColor;
            this.lightStatusBar = lightStatusBar;
            this.topInsetCssProperty = topInsetCssProperty;
        }

        /**
         * Any failure (missing asset, malformed JSON, a rejected value) is logged and replaced by
         * edge-to-edge mode, a white background, light bar icons and no CSS property.
         */
        static Options read(Context context) {
            try {
                JSONObject json = new JSONObject(readAsset(context, CONFIG_ASSET));
                String mode = json.optString("mode", "edge-to-edge");
                String background = json.optString("backgroundColor", "#FFFFFF");
                // An absent key means light icons, but a present non-boolean value makes the whole
                // config invalid.
                Object lightValue = json.has("lightStatusBar")
                        ? json.get("lightStatusBar")
                        : Boolean.TRUE;
                String topInsetCssProperty = null;
                if (json.has("topInsetCssProperty") && !json.isNull("topInsetCssProperty")) {
                    Object value = json.get("topInsetCssProperty");
                    if (!(value instanceof String)) {
                        throw new IllegalArgumentException("Invalid top inset CSS property type");
                    }
                    topInsetCssProperty = (String) value;
                    // An empty string is treated the same as an absent or null property.
                    if (topInsetCssProperty.isEmpty()) {
                        topInsetCssProperty = null;
                    } else {
                        // Only lowercase custom property names are accepted, and the
                        // reserved status bar height property is rejected.
                        if (!topInsetCssProperty.matches("--[a-z][a-z0-9-]*")
                                || "--tusi-status-bar-height".equals(topInsetCssProperty)) {
                            throw new IllegalArgumentException("Invalid top inset CSS property");
                        }
                    }
                }
                // Mode must be exactly "safe" or "edge-to-edge", and the color must be #RRGGBB, so
                // short forms like "#FFF" or alpha forms like "#80FFFFFF" fall back to defaults.
                if (!("safe".equals(mode) || "edge-to-edge".equals(mode))
                        || !background.matches("#[0-9a-fA-F]{6}")
                        || !(lightValue instanceof Boolean)) {
                    throw new IllegalArgumentException("Invalid system bar configuration");
                }
                return new Options(mode, Color.parseColor(background),
                        (Boolean) lightValue, topInsetCssProperty);
            } catch (Exception error) {
                Log.w(TAG, "Using edge-to-edge system bar defaults", error);
                return new Options("edge-to-edge", Color.WHITE, true, null);
            }
        }
    }
}
