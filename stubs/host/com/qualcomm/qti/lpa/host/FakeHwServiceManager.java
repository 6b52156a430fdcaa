// Stand-in for hwservicemanager's IServiceManager, which cannot be had here: it holds the HIDL
// services registered through ShadowHwBinder and tells the registered listeners of each one.
package com.qualcomm.qti.lpa.host;

import android.hidl.base.V1_0.IBase;
import android.hidl.manager.V1_0.IServiceManager;
import android.hidl.manager.V1_0.IServiceNotification;
import android.os.IHwBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FakeHwServiceManager extends IServiceManager.Stub {
    private final Map<String, IHwBinder> mServices = new ConcurrentHashMap<>();
    private final List<Listener> mListeners = new ArrayList<>();

    /** A listener with the interface and instance name it waits for. */
    private record Listener(String fqName, String name, IServiceNotification callback) {
    }

    /** The service registered as serviceName, if it answers for iface. */
    IHwBinder find(String iface, String serviceName) {
        // Services are keyed by instance name alone, unlike hwservicemanager, which keeps a
        // separate entry for each interface name; registering a name again replaces its binder for
        // every interface.
        IHwBinder binder = mServices.get(serviceName);
        return (binder != null && binder.queryLocalInterface(iface) != null) ? binder : null;
    }

    void register(String serviceName, IHwBinder binder) {
        mServices.put(serviceName, binder);
        List<Listener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
        }
        for (Listener listener : listeners) {
            notify(listener, false);
        }
    }

    private void notify(Listener listener, boolean preexisting) {
        if (find(listener.fqName(), listener.name()) != null) {
            try {
                listener.callback().onRegistration(listener.fqName(), listener.name(),
                        preexisting);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public boolean registerForNotifications(String fqName, String name,
            IServiceNotification callback) {
        Listener listener = new Listener(fqName, name, callback);
        synchronized (mListeners) {
            mListeners.add(listener);
        }
        notify(listener, true);
        return true;
    }

    /**
     * This call and the other IServiceManager calls below throw in this stub, whereas
     * hwservicemanager answers them; only registerForNotifications is served.
     */
    @Override
    public IBase get(String fqName, String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean add(String name, IBase service) {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte getTransport(String fqName, String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<String> list() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<String> listByInterface(String fqName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<IServiceManager.InstanceDebugInfo> debugDump() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerPassthroughClient(String fqName, String name) {
        throw new UnsupportedOperationException();
    }
}
