// Stand-in for the vendor LPA HAL interface (stable AIDL), which cannot be had here:
// only the members that UimLpaAidl uses.
package vendor.qti.hardware.radio.lpa;

parcelable UimLpaProfileInfo {
    int state;
    byte[] iccid;
    String profileName;
    String nickName;
    String spName;
    int iconType;
    byte[] icon;
    int profileClass;
    int profilePolicy;
}
