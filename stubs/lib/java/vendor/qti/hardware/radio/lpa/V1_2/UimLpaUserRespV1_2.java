// Stand-in for the vendor LPA HAL's HIDL interface @1.2, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_2;

import java.util.ArrayList;

public final class UimLpaUserRespV1_2 {
    public vendor.qti.hardware.radio.lpa.V1_0.UimLpaUserResp base =
            new vendor.qti.hardware.radio.lpa.V1_0.UimLpaUserResp();
    public ArrayList<Byte> euicc_info2 = new ArrayList<Byte>();
}
