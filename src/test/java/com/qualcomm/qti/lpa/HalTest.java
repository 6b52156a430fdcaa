package com.qualcomm.qti.lpa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.qualcomm.qti.lpa.host.LpaDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class HalTest {
    private static final byte[] EID = {(byte) 0x89, 0x04, 0x10, 0x32, 0x12, 0x34, 0x56, 0x78};

    private void getEidThroughLpaService(int hidlVersion) throws Exception {
        LpaDevice device = new LpaDevice(1, hidlVersion, EID, new byte[] {1});
        try {
            assertEquals(0, device.lpa.registerCallback(device.callback));
            assertEquals(0, device.lpa.uimLpaGetEid(0, 7));
            LpaDevice.Call call = device.await("uimLpaGetEidResponse");
            assertEquals(7, call.args()[1]);
            assertEquals(0, call.args()[2]);
            assertArrayEquals(EID, (byte[]) call.args()[3]);
        } finally {
            device.close();
        }
    }

    @Test
    public void aidlHal() throws Exception {
        getEidThroughLpaService(-1);
    }

    @Test
    public void hidlHal1_0() throws Exception {
        getEidThroughLpaService(0);
    }

    @Test
    public void hidlHal1_3() throws Exception {
        getEidThroughLpaService(3);
    }
}
