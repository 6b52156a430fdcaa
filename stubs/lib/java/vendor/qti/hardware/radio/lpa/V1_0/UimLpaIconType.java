// Stand-in for the vendor LPA HAL's HIDL interface @1.0, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_0;

public final class UimLpaIconType {
    public static final int UIM_LPA_ICON_TYPE_UNKNOWN = 0;
    public static final int UIM_LPA_ICON_TYPE_JPEG = 1;
    public static final int UIM_LPA_ICON_TYPE_PNG = 2;
    private static final String[] NAMES = {
            "UIM_LPA_ICON_TYPE_UNKNOWN",
            "UIM_LPA_ICON_TYPE_JPEG",
            "UIM_LPA_ICON_TYPE_PNG"};

    public static final String toString(int o) {
        return (o >= 0 && o < NAMES.length) ? NAMES[o] : "0x" + Integer.toHexString(o);
    }
}
