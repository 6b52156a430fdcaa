/*
 * Carries one card profile as plain fields with setters and getters, and moves it through a Parcel
 * for the LPA callback. The ICCID and icon are byte arrays that the setters store by reference and
 * that writeByteArray writes, so a null array stays null on the other side. The private Parcel
 * constructor must read the nine fields back in the order writeToParcel writes them, because
 * CREATOR relies on it.
 */
package com.qualcomm.qti.lpa;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One profile of the card, as the HAL clients build it and the LPA callback carries it.
 * The ICCID is held as raw bytes, the text of the ICCID in ASCII digits.
 */
public class UimLpaProfile implements Parcelable {

  //member data
  boolean mProfileState;
  String mProfileName;
  String mNickname;
  byte[] mIccid;
  String mSpnName;
  int mIconType;
  byte[] mIcon;
  int mProfileClass;
  int mProfilePolicy;

  public UimLpaProfile() {
  }

  private UimLpaProfile(Parcel in) {
    // The enabled state crosses as an int: zero reads back as disabled, any other value as
    // enabled.
    mProfileState = in.readInt() != 0;
    mProfileName  = in.readString();
    mNickname     = in.readString();
    // createByteArray returns a fresh array, or null where a null array was written.
    mIccid        = in.createByteArray();
    mSpnName      = in.readString();
    mIconType     = in.readInt();
    mIcon         = in.createByteArray();
    mProfileClass = in.readInt();
    mProfilePolicy = in.readInt();
  }

  public void setProfileState(boolean state) {
    mProfileState = state;
  }

  public boolean getProfileState() {
    return mProfileState;
  }

  public void setProfilename(String name) {
    mProfileName = name;
  }

  public String getProfileName() {
    return mProfileName;
  }

  public void setNickname(String nickname) {
    mNickname = nickname;
  }

  public String getNickname() {
    return mNickname;
  }

  /**
   * Keeps the caller's array itself, so later changes to it show through geticcid.
   */
  public void setIccid(byte[] iccid) {
    mIccid = iccid;
  }

  public byte[] geticcid() {
    return mIccid;
  }

  public void setSpnName(String spnName) {
    mSpnName = spnName;
  }

  public String getSpnName() {
    return mSpnName;
  }

  /**
   * Icon type and icon have setters but no getters; they leave the object only through
   * writeToParcel.
   */
  public void setIconType(int iconType) {
    mIconType = iconType;
  }

  public void setIcon(byte[] icon) {
    mIcon = icon;
  }

  public void setProfileClass(int profileClass) {
    mProfileClass = profileClass;
  }

  public int getProfileClass() {
    return mProfileClass;
  }

  public void setProfilePolicy(int policy) {
    mProfilePolicy = policy;
  }

  public int getProfilePolicy() {
    return mProfilePolicy;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(mProfileState ? 1 : 0);
    out.writeString(mProfileName);
    out.writeString(mNickname);
    out.writeByteArray(mIccid);
    out.writeString(mSpnName);
    out.writeInt(mIconType);
    out.writeByteArray(mIcon);
    out.writeInt(mProfileClass);
    out.writeInt(mProfilePolicy);
  }

  public static final Parcelable.Creator<UimLpaProfile> CREATOR =
      new Parcelable.Creator<UimLpaProfile>() {
    public UimLpaProfile createFromParcel(Parcel in) {
      return new UimLpaProfile(in);
    }

    public UimLpaProfile[] newArray(int size) {
      return new UimLpaProfile[size];
    }
  };
}
