// Stand-in for the vendor LPA HAL interface (stable AIDL), which cannot be had here:
// only the members that UimLpaAidl uses.
package vendor.qti.hardware.radio.lpa;

import vendor.qti.hardware.radio.lpa.UimLpaSrvAddrOpReq;

parcelable UimLpaUserReq {
    int event;
    String activationCode;
    String confirmationCode;
    String nickname;
    byte[] iccid;
    int resetMask;
    boolean userOk;
    UimLpaSrvAddrOpReq srvOpReq;
    int nok_reason;
    int user_consent_type;
}
