// Stand-in for the vendor LPA HAL's HIDL interface @1.0, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_0;

import android.os.IHwInterface;
import android.os.RemoteException;

public interface IUimLpaResponse extends IHwInterface {
    String kInterfaceName = "vendor.qti.hardware.radio.lpa@1.0::IUimLpaResponse";

    void UimLpaUserResponse(int token, UimLpaUserResp response) throws RemoteException;

    void UimLpaHttpTxnCompletedResponse(int token, int result) throws RemoteException;
}
