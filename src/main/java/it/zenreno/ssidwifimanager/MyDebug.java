package it.zenreno.ssidwifimanager;

import android.annotation.SuppressLint;

/**
 * Every logging method is empty and LOG is false, so the calls have no effect.
 */
public class MyDebug {

  // To remove log set false
  public static final boolean LOG = false;

  public static void Log_d(String arg1, String arg2) {
  }

  public static void Log_e(String arg1, String arg2) {
  }

  public static boolean getCurrentDebugState() { return false; }

  @SuppressLint("LongLogTag")
  public static void println(String s) {
  }

}
