// Stand-in for the vendor LPA HAL's HIDL interface @1.1, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_1;

public final class UimLpaAddProfileProgressIndV1_1 {
    public vendor.qti.hardware.radio.lpa.V1_0.UimLpaAddProfileProgressInd base =
            new vendor.qti.hardware.radio.lpa.V1_0.UimLpaAddProfileProgressInd();
    public String profileName = new String();
}
