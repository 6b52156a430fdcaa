/*
 * Holds the outcome of one LPA operation. It records which request it answers (mUimLpaUserEventId,
 * one of the UIM_LPA_* event constants), a result code, and whatever payload that request yields:
 * profiles, EID, eUICC info2 bytes, SMDP and SMDS addresses, or a server-address op code. Fields
 * are set either all at once by the eight-argument constructor, or one by one through setters
 * after the no-arg constructor. Unset fields stay null or 0. Arrays are stored and returned by
 * reference, not copied.
 */
package com.qualcomm.qti.lpa;

public class UimLpaResultObj {

  /**
   * Event IDs for mUimLpaUserEventId. Each equals the ordinal of the same-named
   * UimLpaUserEventIdResult constant; for example, UIM_LPA_GET_EID is 8 here and as an ordinal.
   * Reordering either list breaks that match.
   */
  public static final int UIM_LPA_ADD_PROFILE = 1;
  public static final int UIM_LPA_ENABLE_PROFILE = 2;
  public static final int UIM_LPA_DISABLE_PROFILE = 3;
  public static final int UIM_LPA_DELETE_PROFILE = 4;
  public static final int UIM_LPA_EUICC_MEMORY_RESET = 5;
  public static final int UIM_LPA_GET_PROFILE = 6;
  public static final int UIM_LPA_UPDATE_NICKNAME = 7;
  public static final int UIM_LPA_GET_EID = 8;
  public static final int UIM_LPA_USER_CONSENT = 9;
  public static final int UIM_LPA_SRV_ADDR_OPERATION = 10;
  public static final int UIM_LPA_CONFIRM_CODE = 11;
  public static final int UIM_LPA_EUICC_INFO2 = 12;
  /**
   * Op codes for mUimLpaOpCode, not event IDs. They share values 1 and 2 with UIM_LPA_ADD_PROFILE
   * and UIM_LPA_ENABLE_PROFILE, so read them only with UIM_LPA_SRV_ADDR_OPERATION.
   */
  public static final int UIM_LPA_SERVER_ADDRESS_GET_OPERATION = 1;
  public static final int UIM_LPA_SERVER_ADDRESS_SET_OPERATION = 2;
  /**
   * Has no enum counterpart, since the enum's ordinals stop at 12.
   */
  public static final int UIM_LPA_RADIO_UNAVAILABLE = 20;
  public static final int UIM_LPA_UNKNOWN_EVENT_ID = 0;

  //member data
  UimLpaProfile[] mProfiles;
  /**
   * Package-private, so code in this package can read and write these fields directly, bypassing
   * the setters.
   */
  int mUimLpaUserEventId;
  int mUimLpaResult;
  byte[] mEid;
  byte[] mEuicc_info2;
  String mSmdpAddress;
  String mSmdsAddress;
  /**
   * Set to UIM_LPA_SERVER_ADDRESS_GET_OPERATION or UIM_LPA_SERVER_ADDRESS_SET_OPERATION for
   * server-address results.
   */
  int mUimLpaOpCode;

  public UimLpaResultObj() {
  }

  public UimLpaResultObj (UimLpaProfile[] profiles, int userEvId, int result, byte[] eid,
    byte[] euiccinfo2, String smdp, String smds, int opCode) {
    mProfiles         = profiles;
    mUimLpaUserEventId = userEvId;
    mUimLpaResult      = result;
    mEid               = eid;
    mEuicc_info2       = euiccinfo2;
    mSmdpAddress       = smdp;
    mSmdsAddress       = smds;
    mUimLpaOpCode      = opCode;
  }

  /**
   * Keeps the caller's array itself, so later edits to it show through getUimLpaProfiles.
   */
  public void setUimLpaProfiles(UimLpaProfile[] profiles) {
    mProfiles = profiles;
  }

  public UimLpaProfile[] getUimLpaProfiles() {
    return mProfiles;
  }

  public void setUimLpaUserEventId(int eventId) {
    mUimLpaUserEventId = eventId;
  }

  public int getUimLpaUserEventId() {
    return mUimLpaUserEventId;
  }

  public void setUimLpaResult(int result) {
    mUimLpaResult = result;
  }

  public int getUimLpaResult() {
    return mUimLpaResult;
  }

  public void setEid(byte[] eid) {
    mEid = eid;
  }

  public byte[] getEid() {
    return mEid;
  }

  public void setEuicc_info2(byte[] info2) {
    mEuicc_info2 = info2;
  }

  public byte[] getEuicc_info2() {
    return mEuicc_info2;
  }

  public void setSmdpAddress(String smdp) {
    mSmdpAddress = smdp;
  }

  public String getSmdpAddress() {
    return mSmdpAddress;
  }

  public void setSmdsAddress(String smds) {
    mSmdsAddress = smds;
  }

  public String getSmdsAddress() {
    return mSmdsAddress;
  }

  public void setUimLpaOpCode(int opCode) {
    mUimLpaOpCode = opCode;
  }

  public int getUimLpaOpCode() {
    return mUimLpaOpCode;
  }

  enum UimLpaUserEventIdResult {
    UIM_LPA_UNKNOWN_EVENT_ID,
    UIM_LPA_ADD_PROFILE,
    UIM_LPA_ENABLE_PROFILE,
    UIM_LPA_DISABLE_PROFILE,
    UIM_LPA_DELETE_PROFILE,
    UIM_LPA_EUICC_MEMORY_RESET,
    UIM_LPA_GET_PROFILE,
    UIM_LPA_UPDATE_NICKNAME,
    UIM_LPA_GET_EID,
    UIM_LPA_USER_CONSENT,
    UIM_LPA_SRV_ADDR_OPERATION,
    UIM_LPA_CONFIRM_CODE,
    UIM_LPA_EUICC_INFO2,
  }

  /**
   * Prints only the event ID and result; payload fields are left out, so mData is always empty.
   */
  @Override
  public String toString() {
    return "UimLpaResult{"
        + "UimLpaUserEventId=" + mUimLpaUserEventId
        +", UimLpaResult=" + mUimLpaResult
        +", mData=}";
  }
}
