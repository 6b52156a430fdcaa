/*
 * Exercises the HAL clients on a one-slot device. The AIDL client (version -1) and the HIDL 1.x
 * clients must answer getEid before and after the HAL dies. UimLpaFactory must choose between them
 * by board and first API level. HIDL consent fields must be narrowed to the HAL version, and the
 * HTTPS relay must carry traffic between the HAL and the SM-DP+ server. The timeout tests advance
 * the main looper's clock with idleFor instead of waiting in real time. Every test that builds a
 * device closes it in finally.
 */
package com.qualcomm.qti.lpa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.qualcomm.qti.lpa.host.FakeUimLpaAidlHal;
import com.qualcomm.qti.lpa.host.LpaDevice;
import com.qualcomm.qti.lpa.host.UimLpaCard;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSystemProperties;

/** The HAL clients: the choice between them, binding and re-binding, and the HTTPS relay. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class HalTest {
    /**
     * The EID bytes the card reports, compared byte for byte with each getEid response.
     */
    private static final byte[] EID = {(byte) 0x89, 0x04, 0x10, 0x32, 0x12, 0x34, 0x56, 0x78};

    /**
     * Builds a one-slot device with the given HIDL minor version (-1 for AIDL) and registers its
     * callback, which requests need before they are accepted.
     */
    private static LpaDevice registeredDevice(int hidlVersion) throws Exception {
        LpaDevice device = new LpaDevice(1, hidlVersion, EID, new byte[] {1});
        assertEquals(0, device.lpa.registerCallback(device.callback));
        return device;
    }

    /** Gets the EID, lets the HAL die and come back, and gets it again. */
    private void getEidBeforeAndAfterHalDeath(int hidlVersion) throws Exception {
        LpaDevice device = registeredDevice(hidlVersion);
        try {
            // Token 1 is sent before the first death and token 2 after the HAL returns; each
            // response must echo its token, result 0 and the EID.
            for (int token = 1; token <= 2; token++) {
                assertEquals(0, device.lpa.uimLpaGetEid(0, token));
                LpaDevice.Call call = device.await("uimLpaGetEidResponse");
                assertEquals(token, call.args()[1]);
                assertEquals(0, call.args()[2]);
                assertArrayEquals(EID, (byte[]) call.args()[3]);
                device.halDies();
            }
        } finally {
            device.close();
        }
    }

    @Test
    public void aidlHal() throws Exception {
        getEidBeforeAndAfterHalDeath(-1);
    }

    @Test
    public void hidlHal1_0() throws Exception {
        getEidBeforeAndAfterHalDeath(0);
    }

    @Test
    public void hidlHal1_3() throws Exception {
        getEidBeforeAndAfterHalDeath(3);
    }

    @Test
    public void aidlIsChosenOnlyOnLevel34WithTheHalDeclared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(TelephonyManager.class)).setActiveModemCount(1);
        // With level 34 but no AIDL HAL present, slot 0 still gets the HIDL client.
        ShadowSystemProperties.override("ro.board.api_level", "34");
        assertTrue(LpaDevice.onMain(() -> UimLpaFactory.makeUimLpa(context)[0])
                instanceof UimLpaHidl);
        // Creating the AIDL HAL for slot 0 makes the factory pick UimLpaAidl; withdraw in finally
        // removes it again.
        FakeUimLpaAidlHal hal = new FakeUimLpaAidlHal(0, new UimLpaCard(EID, EID, "", ""));
        try {
            assertTrue(LpaDevice.onMain(() -> UimLpaFactory.makeUimLpa(context)[0])
                    instanceof UimLpaAidl);
            // With the board level at 0, the first API level of 34 decides. A board level of 33
            // then gives HIDL again even though the first level is still 34.
            ShadowSystemProperties.override("ro.board.api_level", "0");
            ShadowSystemProperties.override("ro.product.first_api_level", "34");
            assertTrue(LpaDevice.onMain(() -> UimLpaFactory.makeUimLpa(context)[0])
                    instanceof UimLpaAidl);
            ShadowSystemProperties.override("ro.board.api_level", "33");
            assertTrue(LpaDevice.onMain(() -> UimLpaFactory.makeUimLpa(context)[0])
                    instanceof UimLpaHidl);
        } finally {
            hal.withdraw();
        }
    }

    @Test
    public void hidlRequestsAreNarrowedToTheHalVersion() throws Exception {
        // For versions 0 to 3, nok reason 3 reaches the card only from version 1 on, and consent
        // type 2 only on version 3; a field the version lacks arrives as 0.
        for (int version = 0; version <= 3; version++) {
            LpaDevice device = registeredDevice(version);
            try {
                assertEquals(0, device.lpa.uimLpaUserConsent_1_3(0, 1, false, 3, 2));
                UimLpaCard.Request req = device.cards[0].requests.get(0);
                assertEquals(9, req.event);
                assertEquals(version >= 1 ? 3 : 0, req.nokReason);
                assertEquals(version == 3 ? 2 : 0, req.consentType);
            } finally {
                device.close();
            }
        }
    }

    /** The HIDL client's relay; UimLpaServiceTest checks the AIDL client's on its download. */
    @Test
    public void hidlRelayCarriesTheTransactionEachWay() throws Exception {
        LpaDevice device = registeredDevice(3);
        try {
            // Offers matching ID CODE1 with a profile, so that the activation code 1$address$CODE1
            // can download it.
            device.smdp.offer("CODE1", "8944100000000000003", "Travel", "Operator C");
            assertEquals(0, device.lpa.uimLpaAddProfile(0, 1,
                    "1$" + device.smdp.address() + "$CODE1", null));
            assertEquals(0, device.await("uimLpaAddProfileResponse").args()[2]);
            // The server sees request header names in lowercase. The completion headers the HAL
            // got back keep their own case and are gathered into a map by name.
            Map<String, String> request = device.smdp.lastRequestHeaders;
            assertEquals("text/plain;charset=UTF-8", request.get("content-type"));
            assertEquals("gsma/rsp/v2.2.0", request.get("x-admin-protocol"));
            Map<String, String> completion = new HashMap<>();
            for (var header : device.hidlHals[0].lastCompletionHeaders) {
                completion.put(header.headerName, header.headerValue);
            }
            assertEquals("gsma/rsp1", completion.get("X-Admin-Protocol"));
            assertEquals("text/plain;charset=UTF-8", completion.get("Content-Type"));
            String body = "{\"iccid\":\"8944100000000000003\",\"name\":\"Travel\","
                    + "\"provider\":\"Operator C\"}";
            // Content-Length must equal the length of the JSON body the server returns for CODE1,
            // which the test builds here as the same string.
            assertEquals(String.valueOf(body.length()), completion.get("Content-Length"));
        } finally {
            device.close();
        }
    }

    /**
     * With no network the transaction waits: one is sent when a network comes, another fails
     * after persist.radio.httptimer minutes, where 5 or more means 2.
     */
    private void relayWaitsForANetwork(int hidlVersion) throws Exception {
        // A timer value of 7 gives the 2-minute limit checked below: no answer after 119 s, then
        // result 1 for token 2 two seconds later.
        ShadowSystemProperties.override("persist.radio.httptimer", "7");
        LpaDevice device = registeredDevice(hidlVersion);
        try {
            device.smdp.offer("CODE1", "8944100000000000003", "Travel", "Operator C");
            String code = "1$" + device.smdp.address() + "$CODE1";
            device.network(false);
            assertEquals(0, device.lpa.uimLpaAddProfile(0, 1, code, null));
            // While the network is off, no response comes within 500 ms; turning it on lets the
            // waiting transaction finish with result 0.
            assertNull(device.callbacks.poll(500, TimeUnit.MILLISECONDS));
            device.network(true);
            assertEquals(0, device.await("uimLpaAddProfileResponse").args()[2]);
            // Clears the profile that was just downloaded before the same code is added again.
            device.cards[0].profiles.clear();
            device.network(false);
            assertEquals(0, device.lpa.uimLpaAddProfile(0, 2, code, null));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
            assertNull(device.callbacks.poll(500, TimeUnit.MILLISECONDS));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            LpaDevice.Call call = device.await("uimLpaAddProfileResponse");
            assertEquals(2, call.args()[1]);
            assertEquals(1, call.args()[2]);
        } finally {
            device.close();
        }
    }

    @Test
    public void aidlRelayWaitsForANetwork() throws Exception {
        relayWaitsForANetwork(-1);
    }

    @Test
    public void hidlRelayWaitsForANetwork() throws Exception {
        relayWaitsForANetwork(3);
    }

    /** With the AIDL HAL gone for good, the retry timer runs out and every request fails. */
    @Test
    public void aidlRetryTimeoutAndRequestsAfterTheHalHasGone() throws Exception {
        LpaDevice device = registeredDevice(-1);
        try {
            device.smdp.offer("CODE1", "8944100000000000003", "Travel", "Operator C");
            device.network(false);
            assertEquals(0, device.lpa.uimLpaAddProfile(0, 1,
                    "1$" + device.smdp.address() + "$CODE1", null));
            // After withdraw and die there is no HAL left to bind to, and three minutes of looper
            // time let the retry timer run out.
            device.aidlHals[0].withdraw();
            device.aidlHals[0].die();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            // After that, IUimLpaService calls return 1 at once, and the framework calls give null
            // for the EID and 2 for a delete.
            assertEquals(1, (int) LpaDevice.onMain(() -> device.lpa.uimLpaGetEid(0, 2)));
            assertEquals(1, device.lpa.uimLpaDeleteProfile(0, 3, new byte[] {'8', '9'}));
            assertNull(LpaDevice.onWorker(() -> device.euicc.onGetEid(0)));
            assertEquals(2, (int) LpaDevice.onWorker(
                    () -> device.euicc.onDeleteSubscription(0, "89")));
        } finally {
            device.close();
        }
    }
}
