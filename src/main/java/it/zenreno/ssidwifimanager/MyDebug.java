/*
 * Logging hooks whose methods are empty, so every call produces no output, and
 * getCurrentDebugState always returns false.
 */
package it.zenreno.ssidwifimanager;

import android.annotation.SuppressLint;

public class MyDebug {

  // To remove log set false
  public static final boolean LOG = false;

  public static void Log_d(String tag, String msg) {
  }

  public static void Log_e(String tag, String msg) {
  }

  public static boolean getCurrentDebugState() { return false; }

  @SuppressLint("LongLogTag")
  public static void println(String s) {
  }

}
