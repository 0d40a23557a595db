package app.download.session;

import android.os.Build;

/**
 * These values are read once when the class loads and are static holders that are never
 * instantiated.
 */
public abstract class DeviceInfo {

  // industrial design name of the device
  public static final String device = nullToPlaceholder(Build.DEVICE);
  // name of phone manufacturer
  public static final String manufacturer = nullToPlaceholder(Build.MANUFACTURER);
  // model of phone
  public static final String model = nullToPlaceholder(Build.MODEL);
  // overall product name
  public static final String product = nullToPlaceholder(Build.PRODUCT);
  // consumer-visible brand
  public static final String brand = nullToPlaceholder(Build.BRAND);
  // the same values under the names the telemetry workers read
  public static final String DEVICE = device, MANUFACTURER = manufacturer, MODEL = model, PRODUCT = product, BRAND = brand;


  // constants used in device info map
  private static final String NULL_STR = "NULLSTR";
  private static final String EMPTY_STR = "EMPTYSTR";

  /**
   * This keeps missing and empty values distinguishable in reports, with different placeholders
   * for null and for "".
   */
  public static String nullToPlaceholder(String str) {
    if (str == null) {
      return NULL_STR;
    } else if (str.isEmpty()) {
      return EMPTY_STR;
    } else {
      return str;
    }
  }

  /** The installer package as the crash report's vendor, marked like the values above when missing. */
  public static String toVendorName(String installerPackage) {
    return nullToPlaceholder(installerPackage);
  }

}
