/*
 * Holds back page loads in this Capacitor web view until native insets have been reported and both
 * the view and its parent are laid out with a non-zero size. Until then, loadUrl calls queue a
 * single navigation, with the latest replacing any earlier one, while javascript: URLs run at
 * once. A pre-draw listener on the current view tree checks readiness before each frame and
 * releases the queued load once. Detaching before readiness clears the insets flag, and destroy
 * drops the queue and turns later calls into no-ops.
 */
package yyb.ai.y1791530510651ca5d160eb9174d75;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.getcapacitor.CapacitorWebView;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AiyybSafeAreaWebView extends CapacitorWebView {
  /**
   * Only ever set to true, never reset; after that every load goes straight to the superclass.
   */
  private boolean initialViewportReady;
  /**
   * Holds only the most recent queued navigation, so a second loadUrl before readiness replaces
   * the first.
   */
  private PendingNavigation pendingNavigation;
  /**
   * A reattached view can have a different tree, so this is compared with the current one before
   * the listener is added again.
   */
  private ViewTreeObserver observedTree;
  private boolean nativeInsetsApplied;
  private boolean destroyed;

  /**
   * Runs before every draw while registered; returning true lets the frame proceed.
   */
  private final ViewTreeObserver.OnPreDrawListener initialLayoutListener = () -> {
    releaseInitialNavigationIfReady();
    return true;
  };

  public AiyybSafeAreaWebView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  @Override
  public void loadUrl(String url) {
    loadOrQueue(new PendingNavigation(url, null, false));
  }

  @Override
  public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
    // hasHeaders is true even for a null map, so loadNow replays the same two-argument superclass
    // overload.
    loadOrQueue(new PendingNavigation(url, additionalHttpHeaders, true));
  }

  private void loadOrQueue(PendingNavigation navigation) {
    if (destroyed) {
      return;
    }

    // Script URLs run at once; page loads wait until the first layout with insets is done.
    if (navigation.url != null && navigation.url.regionMatches(true, 0, "javascript:", 0, 11)) {
      loadNow(navigation);
      return;
    }

    if (initialViewportReady) {
      loadNow(navigation);
      return;
    }

    pendingNavigation = navigation;
    observeInitialLayout();
  }

  /**
   * Readiness can never be reached without this call; invalidate forces a draw so the pre-draw
   * check runs even if nothing else changes.
   */
  void onNativeInsetsApplied() {
    if (!destroyed && !initialViewportReady) {
      nativeInsetsApplied = true;
      observeInitialLayout();
      invalidate();
    }
  }

  public boolean isInitialViewportReady() {
    return initialViewportReady && !destroyed;
  }

  private void observeInitialLayout() {
    if (destroyed || initialViewportReady || !isAttachedToWindow()) {
      return;
    }

    ViewTreeObserver tree = getViewTreeObserver();
    // Stops the same listener from being registered twice on one live tree.
    if (observedTree == tree && tree.isAlive()) {
      return;
    }

    stopObservingInitialLayout();
    if (tree.isAlive()) {
      observedTree = tree;
      tree.addOnPreDrawListener(initialLayoutListener);
    }
  }

  private void stopObservingInitialLayout() {
    if (observedTree == null) {
      return;
    }

    if (observedTree.isAlive()) {
      observedTree.removeOnPreDrawListener(initialLayoutListener);
    }
    observedTree = null;
  }

  /**
   * Every condition must hold in the same frame; for example, a parent measured 1080x0 returns
   * early and the next pre-draw tries again.
   */
  private void releaseInitialNavigationIfReady() {
    if (destroyed || initialViewportReady || !nativeInsetsApplied || !isAttachedToWindow()) {
      return;
    }

    ViewParent parent = getParent();
    if (!(parent instanceof View)) {
      return;
    }

    View parentView = (View) parent;
    if (
      !parentView.isAttachedToWindow() ||
      !parentView.isLaidOut() ||
      !isLaidOut() ||
      parentView.isLayoutRequested() ||
      isLayoutRequested() ||
      parentView.getMeasuredWidth() <= 0 ||
      parentView.getMeasuredHeight() <= 0 ||
      getMeasuredWidth() <= 0 ||
      getMeasuredHeight() <= 0 ||
      parentView.getWidth() <= 0 ||
      parentView.getHeight() <= 0 ||
      getWidth() <= 0 ||
      getHeight() <= 0
    ) {
      return;
    }

    // The listener is removed before loading, so later frames stop re-checking.
    initialViewportReady = true;
    stopObservingInitialLayout();
    PendingNavigation navigation = pendingNavigation;
    pendingNavigation = null;
    if (navigation != null) {
      loadNow(navigation);
    }
  }

  private void loadNow(PendingNavigation navigation) {
    if (navigation.hasHeaders) {
      super.loadUrl(navigation.url, navigation.headers);
    } else {
      super.loadUrl(navigation.url);
    }
  }

  @Override
  public void stopLoading() {
    if (destroyed) {
      return;
    }

    // Clearing the queue means a load stopped before readiness is never released later.
    pendingNavigation = null;
    super.stopLoading();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    observeInitialLayout();
    if (!initialViewportReady) {
      ViewParent parent = getParent();
      if (parent instanceof View) {
        ((View) parent).requestApplyInsets();
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    stopObservingInitialLayout();
    if (!initialViewportReady) {
      // Insets seen in an earlier window may not fit the new one, so they must be reported again.
      nativeInsetsApplied = false;
    }
    super.onDetachedFromWindow();
  }

  @Override
  public void destroy() {
    if (destroyed) {
      return;
    }
    destroyed = true;
    pendingNavigation = null;
    stopObservingInitialLayout();
    super.destroy();
  }

  private static final class PendingNavigation {
    final String url;
    final Map<String, String> headers;
    final boolean hasHeaders;

    PendingNavigation(String url, Map<String, String> headers, boolean hasHeaders) {
      this.url = url;
      // Copies the headers so later changes by the caller do not alter a queued load, keeping
      // insertion order.
      this.headers = headers == null ? null : new LinkedHashMap<>(headers);
      this.hasHeaders = hasHeaders;
    }
  }
}
