/*
 * Holds one download-progress report as seven plain fields, which setters fill and a Parcel
 * carries across a binder. writeToParcel and the private Parcel constructor must keep the same
 * field order, since the parcel holds only values and no names. CREATOR is what the platform calls
 * to rebuild an instance on the receiving side.
 */
package com.qualcomm.qti.lpa;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One add-profile progress indication from the HAL, as the LPA callback carries it. Status
 * takes the UimLpaAddProfileStatus codes; the profile name and consent type come from HAL 1.1
 * and 1.3 on.
 */
public class UimLpaDownloadProgress implements Parcelable {

  //member data
  int mStatus;
  int mCause;
  int mProgress;
  int mProfilePolicyMask;
  boolean mUserConsent;
  String mProfileName;
  int mUserConsentType;

  public UimLpaDownloadProgress() {
  }

  private UimLpaDownloadProgress(Parcel in) {
    mStatus            = in.readInt();
    mCause             = in.readInt();
    mProgress          = in.readInt();
    mProfilePolicyMask = in.readInt();
    // The boolean crosses as an int written as 1 or 0; any nonzero value reads back as true.
    mUserConsent       = in.readInt() != 0;
    // A null profile name survives the round trip, since Parcel's string calls carry null as null.
    mProfileName       = in.readString();
    mUserConsentType   = in.readInt();
  }

  public void setStatus(int status) {
    mStatus = status;
  }

  public void setCause(int cause) {
    mCause = cause;
  }

  public void setProgress(int progress) {
    mProgress = progress;
  }

  public void setProfilePolicyMask(int policyMask) {
    mProfilePolicyMask = policyMask;
  }

  public void setUserConsent(boolean userConsent) {
    mUserConsent = userConsent;
  }

  public void setProfileName(String profileName) {
    mProfileName = profileName;
  }

  public void set_user_consent_type(int userConsentType) {
    mUserConsentType = userConsentType;
  }

  @Override
  public int describeContents() {
    // No flags are reported because no file descriptors are written.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(mStatus);
    out.writeInt(mCause);
    out.writeInt(mProgress);
    out.writeInt(mProfilePolicyMask);
    out.writeInt(mUserConsent ? 1 : 0);
    out.writeString(mProfileName);
    out.writeInt(mUserConsentType);
  }

  public static final Parcelable.Creator<UimLpaDownloadProgress> CREATOR =
      new Parcelable.Creator<UimLpaDownloadProgress>() {
    public UimLpaDownloadProgress createFromParcel(Parcel in) {
      return new UimLpaDownloadProgress(in);
    }

    public UimLpaDownloadProgress[] newArray(int size) {
      return new UimLpaDownloadProgress[size];
    }
  };
}
