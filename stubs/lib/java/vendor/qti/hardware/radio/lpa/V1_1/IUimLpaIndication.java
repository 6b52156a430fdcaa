// Stand-in for the vendor LPA HAL's HIDL interface @1.1, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_1;

import android.os.RemoteException;

public interface IUimLpaIndication extends vendor.qti.hardware.radio.lpa.V1_0.IUimLpaIndication {
    String kInterfaceName = "vendor.qti.hardware.radio.lpa@1.1::IUimLpaIndication";

    void UimLpaAddProfileProgressIndication_1_1(UimLpaAddProfileProgressIndV1_1 progressInd)
            throws RemoteException;
}
