// Stand-in for the vendor LPA HAL interface (stable AIDL), which cannot be had here:
// only the members that UimLpaAidl uses.
package vendor.qti.hardware.radio.lpa;

import vendor.qti.hardware.radio.lpa.UimLpaProfileInfo;
import vendor.qti.hardware.radio.lpa.UimLpaSrvAddrOpResp;

parcelable UimLpaUserResp {
    int event;
    int result;
    byte[] eid;
    UimLpaProfileInfo[] profiles;
    UimLpaSrvAddrOpResp srvAddr;
    byte[] euicc_info2;
}
