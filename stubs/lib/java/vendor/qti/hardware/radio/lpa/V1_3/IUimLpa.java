// Stand-in for the vendor LPA HAL's HIDL interface @1.3, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_3;

import android.os.HwBinder;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.Arrays;

public interface IUimLpa extends vendor.qti.hardware.radio.lpa.V1_2.IUimLpa {
    String kInterfaceName = "vendor.qti.hardware.radio.lpa@1.3::IUimLpa";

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

    void UimLpaUserRequest_1_3(int token, UimLpaUserReq userReq) throws RemoteException;

    /** A local binder: it answers for this version and each version it extends. */
    abstract class Stub extends HwBinder implements IUimLpa {
        @Override
        public IHwBinder asBinder() {
            return this;
        }

        @Override
        public IHwInterface queryLocalInterface(String descriptor) {
            return Arrays.asList(kInterfaceName,
                    vendor.qti.hardware.radio.lpa.V1_2.IUimLpa.kInterfaceName,
                    vendor.qti.hardware.radio.lpa.V1_1.IUimLpa.kInterfaceName,
                    vendor.qti.hardware.radio.lpa.V1_0.IUimLpa.kInterfaceName)
                    .contains(descriptor) ? this : null;
        }

        @Override
        public void onTransact(int code, HwParcel request, HwParcel reply, int flags) {
        }

        @Override
        public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
            return true;
        }

        @Override
        public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
            return true;
        }
    }
}
