// Stand-in for the vendor LPA HAL's HIDL interface @1.0, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_0;

import java.util.ArrayList;

public final class UimLpaUserResp {
    public int /* UimLpaUserEventId */ event = 0;
    public int /* UimLpaResult */ result = 0;
    public ArrayList<Byte> eid = new ArrayList<Byte>();
    public ArrayList<UimLpaProfileInfo> profiles = new ArrayList<UimLpaProfileInfo>();
    public UimLpaSrvAddrOpResp srvAddr = new UimLpaSrvAddrOpResp();
}
