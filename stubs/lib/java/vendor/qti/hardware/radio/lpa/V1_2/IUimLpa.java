// Stand-in for the vendor LPA HAL's HIDL interface @1.2, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_2;

import android.os.IHwBinder;
import android.os.IHwInterface;

public interface IUimLpa extends vendor.qti.hardware.radio.lpa.V1_1.IUimLpa {
    String kInterfaceName = "vendor.qti.hardware.radio.lpa@1.2::IUimLpa";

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
}
