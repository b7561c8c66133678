package com.ixtezo.pospal.camera;

/**
 * The various sources used to initiate barcode scans.
 */
public enum IntentSource {
  NATIVE_APP_INTENT,  // Scans initiated from the barcode scanner app itself
  /**
   * The two link values mark scans started through a link rather than from inside the app.
   */
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE  // Unknown
}
