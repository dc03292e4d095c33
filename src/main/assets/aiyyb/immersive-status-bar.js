function (topPx, density, appUrl, mode, cssProperty) {
  // Only the app's own pages get the status bar height.
  if (appUrl && window.location.href.indexOf(appUrl) !== 0) {
    return;
  }
  var height = topPx / (density || 1) + 'px';
  var style = document.documentElement.style;
  style.setProperty('--tusi-status-bar-height', height);
  if (cssProperty) {
    style.setProperty(cssProperty, height);
  }
  document.documentElement.setAttribute('data-system-bars', mode);
}
