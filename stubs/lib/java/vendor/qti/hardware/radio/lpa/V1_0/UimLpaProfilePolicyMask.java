// Stand-in for the vendor LPA HAL's HIDL interface @1.0, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_0;

public final class UimLpaProfilePolicyMask {
    public static final int UIM_LPA_PROFILE_TYPE_DISABLE_NOT_ALLOWED = 1;
    public static final int UIM_LPA_PROFILE_TYPE_DELETE_NOT_ALLOWED = 2;
    public static final int UIM_LPA_PROFILE_TYPE_DELETE_ON_DISABLE = 4;
    private static final String[] NAMES = {"UIM_LPA_PROFILE_TYPE_DISABLE_NOT_ALLOWED",
            "UIM_LPA_PROFILE_TYPE_DELETE_NOT_ALLOWED", "UIM_LPA_PROFILE_TYPE_DELETE_ON_DISABLE"};

    /** The names of the set bits, joined by " | ". */
    public static final String toString(int o) {
        StringBuilder builder = new StringBuilder();
        for (int bit = 0; bit < NAMES.length; bit++) {
            if ((o & (1 << bit)) != 0) {
                builder.append(builder.length() == 0 ? "" : " | ").append(NAMES[bit]);
            }
        }
        return builder.toString();
    }
}
