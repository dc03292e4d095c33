/*
 * Gates app entry on a stored consent flag: when YybPrivacyGate reports acceptance, the activity
 * forwards straight to the next screen and finishes. Otherwise it first asks
 * YybAdEnableStatusChecker whether ads are enabled, then shows a consent dialog whose text and
 * links depend on that answer. Agreeing commits the flag to shared preferences and forwards with a
 * first-consent marker, while declining, cancelling or pressing back finishes the activity. The
 * forwarded field lets onCreate, onNewIntent and the agree button together start at most one
 * forward per activity instance.
 */
package yyb.ai.y1791530510651ca5d160eb9174d75;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 隐私协议页面
 * 在应用启动时检查用户是否已同意协议，如果没有则显示隐私协议弹窗
 */
public final class PrivacyActivity extends Activity {
    private static final String TAG = "PrivacyActivity";
    /**
     * Kept so onDestroy can dismiss a dialog still on screen; reassigned on each showPrivacyDialog
     * call.
     */
    private Dialog privacyDialog;
    /**
     * Set just before the forward starts; once true, enterApplication returns at once.
     */
    private boolean forwarded;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened under the gate's preference name, so the agree button writes KEY_ACCEPTED into
        // the store named by the gate's constants.
        preferences = getSharedPreferences(YybPrivacyGate.PREFS_NAME, MODE_PRIVATE);
        // 已同意则直接进入启动页
        if (YybPrivacyGate.isAccepted(this)) {
            // false: a user who agreed earlier gets no first_consent extra.
            enterApplication(false);
        } else {
            // 先检测广告启用状态
            checkAdEnableStatusAndShowPrivacyDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent that getIntent returns for this instance before any forward is
        // built.
        setIntent(intent);
        if (YybPrivacyGate.isAccepted(this)) {
            enterApplication(false);
        }
    }

    private void enterApplication(boolean firstConsent) {
        // Returns if a forward already happened, the activity is closing, or consent is not
        // recorded, so repeated calls from onCreate, onNewIntent and the agree button start one
        // activity at most.
        if (forwarded || isFinishing() || !YybPrivacyGate.isAccepted(this)) {
            return;
        }
        Class<?> target;
        try {
            // Loads the class without running its static initializers; the name is built from the
            // runtime package name.
            target = Class.forName(getPackageName() + ".SplashAdActivity", false, getClassLoader());
            // 额外校验：确认Activity已在 AndroidManifest.xml 中正确注册
            android.content.ComponentName cn = new android.content.ComponentName(this, target);
            // Throws NameNotFoundException when the class exists but is not declared as an
            // activity, which sends control to the fallback below.
            getPackageManager().getActivityInfo(cn, 0);
        } catch (ClassNotFoundException | android.content.pm.PackageManager.NameNotFoundException e) {
            // Either failure falls back to MainActivity, so a target is always set.
            target = MainActivity.class;
        }
        Intent intent = YybPrivacyGate.forwardIntent(this, target);
        // Clears markers that may have been carried over, so only the firstConsent argument
        // decides whether first_consent is present; hot_start is never re-added here.
        intent.removeExtra("first_consent");
        intent.removeExtra("hot_start");
        if (firstConsent) {
            intent.putExtra("first_consent", true);
        }
        forwarded = true;
        startActivity(intent);
        finish();
    }

    private void openAgreement(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // With no app able to view the link, ACTION_VIEW throws and the user gets a toast
            // instead of a crash.
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(this, "未找到可打开协议的浏览器", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing so its window does not outlive the activity.
        if (privacyDialog != null) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
        super.onDestroy();
    }

    /**
     * 检查广告启用状态并显示隐私弹窗
     *
     * 说明：
     * - 根据广告启用状态决定是否展示三方SDK协议
     */
    private void checkAdEnableStatusAndShowPrivacyDialog() {
        YybAdEnableStatusChecker.check(
            "YOUR_YYB_APP_ID",
            "3",
            (enableAd, reason) -> {
                Log.i(TAG, "广告启用状态：enableAd=" + enableAd + ", reason=" + reason);
                // 在主线程显示隐私弹窗
                runOnUiThread(() -> {
                    // The dialog is posted to the UI thread whichever thread the callback runs on,
                    // and shown only if the activity is still alive when the result arrives.
                    if (!isFinishing() && !isDestroyed()) {
                        showPrivacyDialog(enableAd);
                    }
                });
            }
        );
    }

    private void showPrivacyDialog(boolean enableAd) {
        privacyDialog = new Dialog(this);
        // Captured as final for the button listeners, which dismiss this exact dialog even if
        // privacyDialog is later reassigned.
        final Dialog currentDialog = privacyDialog;
        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        privacyDialog.setCancelable(true);
        // Back press cancels the dialog and closes the activity with no consent stored; taps
        // outside are ignored.
        privacyDialog.setOnCancelListener(dialog -> finish());
        privacyDialog.setCanceledOnTouchOutside(false);

        // Inflated with a null parent, so the root element's layout parameters from the XML are
        // not applied.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.privacy_dialog_layout, null);
        privacyDialog.setContentView(dialogView);

        String appName = getString(R.string.app_name);
        String serviceTitle = "《" + appName + "服务协议》";
        String privacyTitle = "《" + appName + "隐私协议》";
        // Fills appName into the content resource; the third-party SDK paragraph is appended only
        // when ads are enabled.
        String content = getString(R.string.privacy_agree_content, appName);
        if (enableAd) {
            content += getString(R.string.privacy_third_party_sdk_content);
        }
        SpannableString spannableString = new SpannableString(content);

        // indexOf gives the first occurrence, or -1 when the text lacks the title; the end then
        // stays -1 and the span is skipped. Example: for app name "Demo" the title is 10
        // characters, so a title found at index 5 links characters 5 to 15.
        int serviceStart = content.indexOf(serviceTitle);
        int serviceEnd = serviceStart >= 0 ? serviceStart + serviceTitle.length() : -1;
        int privacyStart = content.indexOf(privacyTitle);
        int privacyEnd = privacyStart >= 0 ? privacyStart + privacyTitle.length() : -1;
        final String sdkTitle = "《接入第三方SDK目录》";
        int sdkStart = content.indexOf(sdkTitle);
        int sdkEnd = sdkStart >= 0 ? sdkStart + sdkTitle.length() : -1;

        if (serviceStart >= 0 && serviceEnd > serviceStart) {
            spannableString.setSpan(new ClickableSpan() {
                @Override public void onClick(View widget) {
                    final String agreementUrl = "https://m.yyb.qq.com/app-generator/agreement/service?app_id=YOUR_YYB_APP_ID&version=3";
                    Log.i(TAG, "服务协议链接：" + agreementUrl);
                    openAgreement(agreementUrl);
                }
                // Draws link text in a fixed blue without underline.
                @Override public void updateDrawState(TextPaint ds) { ds.setColor(0xFF2680EF); ds.setUnderlineText(false); }
            }, serviceStart, serviceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (privacyStart >= 0 && privacyEnd > privacyStart) {
            spannableString.setSpan(new ClickableSpan() {
                @Override public void onClick(View widget) {
                    final String agreementUrl = "https://m.yyb.qq.com/app-generator/agreement/privacy?app_id=YOUR_YYB_APP_ID&version=3";
                    Log.i(TAG, "隐私协议链接：" + agreementUrl);
                    openAgreement(agreementUrl);
                }
                @Override public void updateDrawState(TextPaint ds) { ds.setColor(0xFF2680EF); ds.setUnderlineText(false); }
            }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Also checks enableAd, so the SDK title stays plain text when ads are disabled.
        if (enableAd && sdkStart >= 0 && sdkEnd > sdkStart) {
            spannableString.setSpan(new ClickableSpan() {
                @Override public void onClick(View widget) {
                    final String agreementUrl = "https://m.yyb.qq.com/app-generator/agreement/third-party-sdk?app_id=YOUR_YYB_APP_ID&version=3";
                    Log.i(TAG, "第三方SDK目录链接：" + agreementUrl);
                    openAgreement(agreementUrl);
                }
                @Override public void updateDrawState(TextPaint ds) { ds.setColor(0xFF2680EF); ds.setUnderlineText(false); }
            }, sdkStart, sdkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TextView tvScrollContent = dialogView.findViewById(R.id.tv_scroll_content);
        tvScrollContent.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tvScrollContent.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tvTitle = dialogView.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(getString(R.string.privacy_agree_title, appName));

        TextView tvHeadnote = dialogView.findViewById(R.id.tv_dialog_headnote);
        tvHeadnote.setText(getString(R.string.privacy_agree_headnote, appName));

        TextView btnNegative = dialogView.findViewById(R.id.btn_negative);
        Button btnPositive = dialogView.findViewById(R.id.btn_positive);

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { currentDialog.dismiss(); finish(); }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // commit writes synchronously and returns whether the write succeeded, so the
                // forward happens only after the flag is stored.
                boolean ok = preferences.edit().putBoolean(
                    YybPrivacyGate.KEY_ACCEPTED, true).commit();
                if (!ok) {
                    // On failure a commit of false is attempted and the dialog stays open so the
                    // user can tap agree again.
                    preferences.edit().putBoolean(
                        YybPrivacyGate.KEY_ACCEPTED, false).commit();
                    Toast.makeText(PrivacyActivity.this, "保存同意状态失败，请重试", Toast.LENGTH_LONG).show();
                    return;
                }
                currentDialog.dismiss();
                // true adds the first_consent extra to the forwarded intent.
                enterApplication(true);
            }
        });

        privacyDialog.show();

        Window window = privacyDialog.getWindow();
        if (window != null) {
            // Clears the window's default background; the dialog is then stretched to the full
            // screen width in pixels, with height following its content.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            android.util.DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            window.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

}
