// Stand-in for the vendor LPA HAL's HIDL interface @1.0, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_0;

import android.os.IHwInterface;
import android.os.RemoteException;

public interface IUimLpaIndication extends IHwInterface {
    String kInterfaceName = "vendor.qti.hardware.radio.lpa@1.0::IUimLpaIndication";

    void UimLpaAddProfileProgressIndication(UimLpaAddProfileProgressInd progressInd)
            throws RemoteException;

    void UimLpaHttpTxnIndication(UimLpaHttpTransactionInd txnInd) throws RemoteException;
}
