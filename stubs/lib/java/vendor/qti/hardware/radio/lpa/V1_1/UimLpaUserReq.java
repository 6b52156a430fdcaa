// Stand-in for the vendor LPA HAL's HIDL interface @1.1, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_1;

public final class UimLpaUserReq {
    public vendor.qti.hardware.radio.lpa.V1_0.UimLpaUserReq base =
            new vendor.qti.hardware.radio.lpa.V1_0.UimLpaUserReq();
    public int /* UimLpaAddProfileFailureCause */ nok_reason = 0;
}
