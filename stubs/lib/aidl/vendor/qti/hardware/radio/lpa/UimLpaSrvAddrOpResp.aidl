// Stand-in for the vendor LPA HAL interface (stable AIDL), which cannot be had here:
// only the members that UimLpaAidl uses.
package vendor.qti.hardware.radio.lpa;

parcelable UimLpaSrvAddrOpResp {
    String smdpAddress;
    String smdsAddress;
}
