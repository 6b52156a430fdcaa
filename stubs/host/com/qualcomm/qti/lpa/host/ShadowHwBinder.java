// Stand-in for hwservicemanager, which cannot be had here: a Robolectric shadow of HwBinder that
// keeps the registered HIDL services by instance name and serves them, and
// android.hidl.manager@1.0::IServiceManager/default as FakeHwServiceManager.
package com.qualcomm.qti.lpa.host;

import android.hidl.manager.V1_0.IServiceManager;
import android.os.HwBinder;
import android.os.IHwBinder;

import java.util.NoSuchElementException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(HwBinder.class)
public class ShadowHwBinder {
    private static FakeHwServiceManager sManager;

    @RealObject
    private HwBinder mRealBinder;

    static synchronized FakeHwServiceManager manager() {
        if (sManager == null) {
            sManager = new FakeHwServiceManager();
        }
        return sManager;
    }

    @Implementation
    protected static IHwBinder getService(String iface, String serviceName, boolean retry) {
        if (IServiceManager.kInterfaceName.equals(iface) && "default".equals(serviceName)) {
            return manager();
        }
        // The retry argument is ignored here: a service not found throws at once, whereas Android,
        // given retry true, waits for the service to start.
        IHwBinder binder = manager().find(iface, serviceName);
        if (binder == null) {
            throw new NoSuchElementException(iface + "/" + serviceName);
        }
        return binder;
    }

    @Implementation
    protected void registerService(String serviceName) {
        manager().register(serviceName, mRealBinder);
    }

    @Resetter
    public static synchronized void reset() {
        sManager = null;
    }
}
