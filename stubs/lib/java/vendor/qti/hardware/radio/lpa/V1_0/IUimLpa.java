// Stand-in for the vendor LPA HAL's HIDL interface @1.0, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_0;

import android.os.HwBinder;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IUimLpa extends IHwInterface {
    String kInterfaceName = "vendor.qti.hardware.radio.lpa@1.0::IUimLpa";

    /** The interface when the binder answers for this version, else null. */
    static IUimLpa asInterface(IHwBinder binder) {
        if (binder == null) {
            return null;
        }
        IHwInterface iface = binder.queryLocalInterface(kInterfaceName);
        return (iface instanceof IUimLpa) ? (IUimLpa) iface : null;
    }

    static IUimLpa castFrom(IHwInterface iface) {
        return (iface == null) ? null : asInterface(iface.asBinder());
    }

    static IUimLpa getService(String serviceName) throws RemoteException {
        return asInterface(HwBinder.getService(kInterfaceName, serviceName));
    }

    boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException;

    boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) throws RemoteException;

    void setCallback(IUimLpaResponse responseCallback, IUimLpaIndication indicationCallback)
            throws RemoteException;

    void UimLpaUserRequest(int token, UimLpaUserReq userReq) throws RemoteException;

    void UimLpaHttpTxnCompletedRequest(int token, int result, ArrayList<Byte> responsePayload,
            ArrayList<UimLpaHttpCustomHeader> customHeaders) throws RemoteException;
}
