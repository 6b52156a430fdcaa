// Stand-in for the vendor LPA HAL's HIDL interface @1.3, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_3;

public final class UimLpaUserReq {
    public vendor.qti.hardware.radio.lpa.V1_1.UimLpaUserReq base =
            new vendor.qti.hardware.radio.lpa.V1_1.UimLpaUserReq();
    public int /* UimLpaUserConsentType */ user_consent_type = 0;
}
