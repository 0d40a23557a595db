package com.ralronia.aegis.analytics.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Keep;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds a Base64 status byte from installed-package checks, native checks and a local port scan.
 */
public final class AppAnalytics {

  /**
   * Stays false when the native library fails to load, to prevent crashes.
   */
  public static boolean libraryLoaded = false;

  static {

    try {

      // Native methods below need this library. When loading fails, libraryLoaded stays false and
      // the status bit for the native checks is never set.
      System.loadLibrary("main");
      libraryLoaded = true;

    } catch (UnsatisfiedLinkError error) {
      Log.d("AppAnalytics", Log.getStackTraceString(error));
    }
  }

  @Keep
  private static native boolean q();

  @Keep
  private static native ArrayList<String> a();

  @Keep
  private static native ArrayList<String> c();

  @Keep
  private static native ArrayList<String> b();

  @Keep
  private static native String t();

  /**
   * Returns true if at least one listed package is installed. Every entry is still queried after a
   * match. An empty list gives false.
   */
  public static boolean hasInstalledPackage(Context context, ArrayList<String> packages) {
    PackageManager pm = context.getPackageManager();
    boolean res = false;

    for (String pk : packages) {
      try {
        pm.getPackageInfo(pk, 0);
        res = true;
      } catch (PackageManager.NameNotFoundException ignore) {
      }
    }

    return res;
  }

  /** computeStatusCode under the name MediaDrmCallback calls. */
  public static String init(Context context) {
    return computeStatusCode(context);
  }

  public static String computeStatusCode(Context context) {
    // Packages from the first native list; falls back to the native probe
    boolean fridaDetect = false;
    ArrayList<String> packagesC = libraryLoaded ? c() : null;
    ArrayList<String> mergeArrayListC = new ArrayList<>(Collections.emptyList());

    // A null or empty native list leaves the merged list empty, so the package check reports
    // false.
    if (packagesC != null && !packagesC.isEmpty()) {
      mergeArrayListC.addAll(packagesC);
    }
    boolean frPackageDetection = hasInstalledPackage(context, mergeArrayListC);

    // When no package matched and the library loaded, calling t() decides the flag. Only an
    // UnsatisfiedLinkError from t() sets it true.
    if (frPackageDetection) {
      fridaDetect = true;
    } else if (libraryLoaded) {
      boolean protections = false;
      try {
        t();
        protections = true;
      } catch (UnsatisfiedLinkError ignore) {
      }
      fridaDetect = !protections;
    }

    // Packages from the second native list
    boolean systemHookDetection;
    // The native lists and q() are read only when the library loaded; without it they count as
    // empty and false, since a native call would throw UnsatisfiedLinkError.
    ArrayList<String> packagesB = libraryLoaded ? b() : null;
    ArrayList<String> mergeArrayListB = new ArrayList<>(Collections.emptyList());


    if (packagesB != null && !packagesB.isEmpty()) {
      mergeArrayListB.addAll(packagesB);
    }

    systemHookDetection = hasInstalledPackage(context, mergeArrayListB);


    // Packages from the third native list
    boolean hookDetection;

    ArrayList<String> packagesA = libraryLoaded ? a() : null;
    ArrayList<String> mergeArrayListA = new ArrayList<>(Collections.emptyList());
    if (packagesA != null && !packagesA.isEmpty()) {
      mergeArrayListA.addAll(packagesA);
    }
    hookDetection = hasInstalledPackage(context, mergeArrayListA);

    // Native check
    boolean jbDetected = libraryLoaded && q();


    // Requiring libraryLoaded means bit 1 is never set when the native library is missing,
    // whatever the other checks found.
    final boolean jb = libraryLoaded && (fridaDetect || systemHookDetection || hookDetection || jbDetected);

    // Looks for ports 27042 and 27043 in the netstat output
    boolean portScan = false;

    final String[] portsToScan = {"27042", "27043"};
    String scanCommand = "netstat -an";

    try {
      Process process = Runtime.getRuntime().exec(scanCommand);
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

      String line;
      boolean portScanValue = false;
      while ((line = reader.readLine()) != null) {
        for (String port : portsToScan) {

          // A plain substring match, so any line that contains either port string anywhere counts
          // as a hit.
          if (line.contains(port)) {
            portScanValue = true;
            break;
          }

        }
        if (portScanValue) {
          break;
        }
      }
      portScan = portScanValue;
      // The reader is closed only on the normal path. Any exception, including a failed exec,
      // leaves portScan false.
      reader.close();
    } catch (Exception e) {
    }

    // Bit 0 is the port match and bit 1 is the combined check. For example, both true gives 0x3,
    // which is one byte encoded as "Aw==".
    int statusCode = 0x0;
    statusCode |= (portScan ? 0x1 : 0);
    statusCode |= (jb ? 0x1 : 0) << 1;

    byte statusByte = (byte) (statusCode & 0xff);
    return Base64.encodeToString(new byte[]{statusByte}, Base64.NO_WRAP);
  }
}
