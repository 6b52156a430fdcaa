// Stand-in for the vendor's ServiceLib, which cannot be had here: a registry of the declared
// AIDL services that a HAL (or its stand-in) adds itself to, looked up by full instance name.
package com.qualcomm.qti.servicelib;

import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceLib {
    private static final Map<String, IBinder> sDeclared = new ConcurrentHashMap<>();

    /** Declares the service under its name; a null binder takes the declaration back. */
    public static void addService(String name, IBinder binder) {
        if (binder == null) {
            sDeclared.remove(name);
        } else {
            sDeclared.put(name, binder);
        }
    }

    public boolean isDeclared(String name) {
        return sDeclared.containsKey(name);
    }

    /** The declared service's binder, or null when no service is declared under that name. */
    public IBinder waitForDeclaredService(String name) {
        return sDeclared.get(name);
    }
}
