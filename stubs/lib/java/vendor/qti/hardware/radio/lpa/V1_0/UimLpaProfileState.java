// Stand-in for the vendor LPA HAL's HIDL interface @1.0, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_0;

public final class UimLpaProfileState {
    public static final int UIM_LPA_PROFILE_STATE_UNKNOWN = 0;
    public static final int UIM_LPA_PROFILE_STATE_ACTIVE = 1;
    public static final int UIM_LPA_PROFILE_STATE_INACTIVE = 2;
    private static final String[] NAMES = {
            "UIM_LPA_PROFILE_STATE_UNKNOWN",
            "UIM_LPA_PROFILE_STATE_ACTIVE",
            "UIM_LPA_PROFILE_STATE_INACTIVE"};

    public static final String toString(int o) {
        return (o >= 0 && o < NAMES.length) ? NAMES[o] : "0x" + Integer.toHexString(o);
    }
}
