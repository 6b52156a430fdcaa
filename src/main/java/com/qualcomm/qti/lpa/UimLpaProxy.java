/*
 * Routes LPA requests for a SIM slot to the client built for that slot by UimLpaFactory. The
 * constructor builds the whole client array once, and every other method depends on it. Each
 * request method indexes the array with slotId, then forwards slotId, the caller's token and the
 * remaining arguments unchanged. It returns the client's int status and lets RemoteException
 * propagate. A slotId outside 0 to activeModemCount-1 throws ArrayIndexOutOfBoundsException, since
 * there is no bounds check.
 */
package com.qualcomm.qti.lpa;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

public class UimLpaProxy {
  private static final String TAG = "UimLpaProxy";
  /**
   * Static, so each new proxy overwrites the context seen by all instances.
   */
  private static Context mContext;
  private IUimLpaClientInterface[] mUimLpa;

  public UimLpaProxy(Context context) {
    mContext = context;
    // Also replaces the factory's cached array and phone count.
    mUimLpa = UimLpaFactory.makeUimLpa(mContext);
    Log.d(TAG, "Made mUimLpa - length = " + mUimLpa.length);
  }

  public void registerResponseHandler(Handler responseHandler, int slotId) {
    // Only the client at slotId receives this handler; other slots are unaffected.
    mUimLpa[slotId].registerResponseHandler(responseHandler);
  }

  public int uimLpaAddProfile(int slotId, int token, String activationCode, String confirmationCode)
                              throws RemoteException {
    // slotId both selects the client and is passed on to it, so the two always agree.
    return mUimLpa[slotId].uimLpaAddProfile(slotId, token, activationCode, confirmationCode);
  }

  public int uimLpaConfirmationcodeReq(int slotId, int token, String confirmationCode)
                                      throws RemoteException {
    return mUimLpa[slotId].uimLpaConfirmationcodeReq(slotId, token, confirmationCode);
  }

  public int uimLpaEnableProfile(int slotId, int token, byte[] iccid) throws RemoteException {
    return mUimLpa[slotId].uimLpaEnableProfile(slotId, token, iccid);
  }

  public int uimLpaDisableProfile(int slotId, int token, byte[] iccid) throws RemoteException {
    return mUimLpa[slotId].uimLpaDisableProfile(slotId, token, iccid);
  }

  public int uimLpaDeleteProfile(int slotId, int token, byte[] iccid) throws RemoteException {
    return mUimLpa[slotId].uimLpaDeleteProfile(slotId, token, iccid);
  }

  public int uimLpaUpdateNickname(int slotId, int token, byte[] iccid, String nickName)
                                 throws RemoteException {
    return mUimLpa[slotId].uimLpaUpdateNickname(slotId, token, iccid, nickName);
  }

  /**
   * resetMask is forwarded as is, with no validation here.
   */
  public int uimLpaeUICCMemoryReset(int slotId, int token, int resetMask) throws RemoteException {
    return mUimLpa[slotId].uimLpaeUICCMemoryReset(slotId, token, resetMask);
  }

  public int uimLpaGetProfiles(int slotId, int token) throws RemoteException {
    return mUimLpa[slotId].uimLpaGetProfiles(slotId, token);
  }

  public int uimLpaGetEid(int slotId, int token) throws RemoteException {
    return mUimLpa[slotId].uimLpaGetEid(slotId, token);
  }

  public int uimLpaGetEuiccInfo2(int slotId, int token) throws RemoteException {
    return mUimLpa[slotId].uimLpaGetEuiccInfo2(slotId, token);
  }

  public int uimLpaUserConsent(int slotId, int token, boolean confirmationOk)
                               throws RemoteException {
    return mUimLpa[slotId].uimLpaUserConsent(slotId, token, confirmationOk);
  }

  /**
   * Same consent call as uimLpaUserConsent plus nok_reason; the _1_3 variant adds
   * user_consent_type on top.
   */
  public int uimLpaUserConsent_1_1(int slotId, int token, boolean confirmationOk, int nok_reason)
                               throws RemoteException {
    return mUimLpa[slotId].uimLpaUserConsent_1_1(slotId, token, confirmationOk, nok_reason);
  }

  public int uimLpaUserConsent_1_3(int slotId, int token, boolean confirmationOk, int nok_reason,
    int user_consent_type) throws RemoteException {
    return mUimLpa[slotId].uimLpaUserConsent_1_3(slotId, token, confirmationOk, nok_reason,
      user_consent_type);
  }

  /**
   * Server-address get and set use separate client calls, each tagged with its own token.
   */
  public int uimLpaGetSrvAddr(int slotId, int token ) throws RemoteException {
    return mUimLpa[slotId].uimLpaGetSrvAddr(slotId, token);
  }

  public int uimLpaSetSrvAddr(int slotId, int token , String smdp) throws RemoteException {
    return mUimLpa[slotId].uimLpaSetSrvAddr(slotId, token, smdp);
  }
}
