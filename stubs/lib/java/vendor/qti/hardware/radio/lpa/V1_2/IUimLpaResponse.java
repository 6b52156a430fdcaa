// Stand-in for the vendor LPA HAL's HIDL interface @1.2, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_2;

import android.os.HwBinder;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.Arrays;

public interface IUimLpaResponse extends vendor.qti.hardware.radio.lpa.V1_0.IUimLpaResponse {
    String kInterfaceName = "vendor.qti.hardware.radio.lpa@1.2::IUimLpaResponse";

    void UimLpaUserResponse_1_2(int token, UimLpaUserRespV1_2 response) throws RemoteException;

    /** A local binder: it answers for this version and each version it extends. */
    abstract class Stub extends HwBinder implements IUimLpaResponse {
        @Override
        public IHwBinder asBinder() {
            return this;
        }

        @Override
        public IHwInterface queryLocalInterface(String descriptor) {
            return Arrays.asList(kInterfaceName,
                    vendor.qti.hardware.radio.lpa.V1_0.IUimLpaResponse.kInterfaceName)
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
