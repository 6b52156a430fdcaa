// Stand-in for the vendor LPA HAL's HIDL interface @1.0, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_0;

public final class UimLpaHttpCustomHeader {
    public String headerName = new String();
    public String headerValue = new String();
}
