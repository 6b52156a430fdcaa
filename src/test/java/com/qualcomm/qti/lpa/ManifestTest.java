/*
 * Checks that the package manager knows both services under the app's package. The euicc service
 * must require BIND_EUICC_SERVICE, and the LPA service need only exist, since getServiceInfo
 * throws NameNotFoundException for an undeclared component.
 */
package com.qualcomm.qti.lpa;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    @Test
    public void bothServicesAreDeclared() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ServiceInfo euicc = pm.getServiceInfo(
                new ComponentName("com.qualcomm.qti.lpa", QtiEuiccServiceImpl.class.getName()), 0);
        assertEquals("android.permission.BIND_EUICC_SERVICE", euicc.permission);
        pm.getServiceInfo(
                new ComponentName("com.qualcomm.qti.lpa", UimLpaService.class.getName()), 0);
    }
}
