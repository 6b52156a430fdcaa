// Stand-in for the vendor LPA HAL's HIDL interface @1.0, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_0;

public final class UimLpaProfileClassType {
    public static final int UIM_LPA_PROFILE_CLASS_TEST = 0;
    public static final int UIM_LPA_PROFILE_CLASS_PROVISIONING = 1;
    public static final int UIM_LPA_PROFILE_CLASS_OPERATIONAL = 2;
    private static final String[] NAMES = {
            "UIM_LPA_PROFILE_CLASS_TEST",
            "UIM_LPA_PROFILE_CLASS_PROVISIONING",
            "UIM_LPA_PROFILE_CLASS_OPERATIONAL"};

    public static final String toString(int o) {
        return (o >= 0 && o < NAMES.length) ? NAMES[o] : "0x" + Integer.toHexString(o);
    }
}
