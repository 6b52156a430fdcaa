/*
 * Builds one LPA client per active modem. It picks the AIDL implementation when the board or first
 * product API level is at least Android 14 and the AIDL service is declared, and HIDL otherwise.
 * The array is kept in a static field and returned. Each makeUimLpa call rebuilds it and refreshes
 * the stored phone count first, which the builders then read.
 */
package com.qualcomm.qti.lpa;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qualcomm.qti.servicelib.ServiceLib;

public final class UimLpaFactory {
  private static final String TAG = "UimLpaFactory";
  /**
   * Last array built; each makeUimLpa call replaces it.
   */
  private static IUimLpaClientInterface[] mUimLpa;
  private static int mPhoneCount;

  public static final IUimLpaClientInterface[] makeUimLpa(Context context) {
    // Determine how many instances of UimLpa we need
    mPhoneCount = getPhoneCount(context);

    // AIDL needs both the API-level check and the declared service; failing either falls back to
    // HIDL.
    if (isBoardApiLevelMatched()) {
      if (isAidlAvailable()) {
        return makeUimLpaAidl(context);
      }
    }

    return makeUimLpaHidl(context);
  }

  private static IUimLpaClientInterface[] makeUimLpaAidl(Context context) {
    mUimLpa = new UimLpaAidl[mPhoneCount];

    for (int i = 0; i < mPhoneCount; i++) {
      mUimLpa[i] = new UimLpaAidl(i, context);
    }
    return mUimLpa;
  }

  private static IUimLpaClientInterface[] makeUimLpaHidl(Context context) {
    mUimLpa = new UimLpaHidl[mPhoneCount];

    for (int i = 0; i < mPhoneCount; i++) {
      mUimLpa[i] = new UimLpaHidl(i, context);
    }
    return mUimLpa;
  }

  public static boolean isAidlAvailable() {
    try {
      // Only slot 0's instance name is checked, yet AIDL clients are then built for every slot.
      String aidlServiceName = "vendor.qti.hardware.radio.lpa.IUimLpa/UimLpa0";
      ServiceLib servicelib = new ServiceLib();
      return servicelib.isDeclared(aidlServiceName);
    } catch (SecurityException e) {
      Log.e(TAG , "Security exception while call into AIDL: " + e);
      return false;
    }
  }

  private static boolean isBoardApiLevelMatched() {
    int apiLevel = SystemProperties.getInt("ro.board.api_level", 0);
    int apiProdLevel = SystemProperties.getInt("ro.product.first_api_level", 0);
    Log.d(TAG, "isBoardApiLevelMatched: apiLevel= " + apiLevel
                + " ProdLevel= "+apiProdLevel);
    // A board level of 0 (property unset) lets the first product API level decide. For example,
    // board 0 with product 34 matches, while board 33 with product 34 does not.
    if (apiLevel >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
        (apiLevel == 0 &&
        apiProdLevel >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
      Log.d(TAG, "isBoardApiLevelMatched: true...");
      return true;
    } else {
      return false;
    }
  }

  private static int getPhoneCount(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // Slot indices 0 to count-1 index the returned array; a count of 0 yields an empty array.
    return tm.getActiveModemCount();
  }
}
