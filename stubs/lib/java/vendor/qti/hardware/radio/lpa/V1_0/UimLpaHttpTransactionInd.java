// Stand-in for the vendor LPA HAL's HIDL interface @1.0, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_0;

import java.util.ArrayList;

public final class UimLpaHttpTransactionInd {
    public int tokenId = 0;
    public ArrayList<Byte> payload = new ArrayList<Byte>();
    public String contentType = new String();
    public ArrayList<UimLpaHttpCustomHeader> customHeaders =
            new ArrayList<UimLpaHttpCustomHeader>();
    public String url = new String();
}
