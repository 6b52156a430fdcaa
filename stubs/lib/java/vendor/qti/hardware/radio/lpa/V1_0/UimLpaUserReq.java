// Stand-in for the vendor LPA HAL's HIDL interface @1.0, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_0;

import java.util.ArrayList;

public final class UimLpaUserReq {
    public int /* UimLpaUserEventId */ event = 0;
    public String activationCode = new String();
    public String confirmationCode = new String();
    public String nickname = new String();
    public ArrayList<Byte> iccid = new ArrayList<Byte>();
    public int /* UimLpaEuiccResetMask */ resetMask = 0;
    public boolean userOk = false;
    public UimLpaSrvAddrOpReq srvOpReq = new UimLpaSrvAddrOpReq();
}
