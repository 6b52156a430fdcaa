/*
 * Checks QtiEuiccServiceImpl's framework-facing answers against a one-slot device on HIDL 1.3
 * whose card holds an enabled Work profile and a disabled Home profile. Each framework call runs
 * through LpaDevice.onWorker, off the main thread. Its answer is compared with the card's profiles
 * and with the requests the card recorded. The tests cover the EID and EuiccInfo in hex, the
 * profile list with its fields, and delete, switch, nickname and erase, including the result code
 * when the card refuses. After filling the card, setUp calls updateSlots, and the switch tests
 * call it again whenever they change which profile is enabled.
 */
package com.qualcomm.qti.lpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.service.euicc.EuiccProfileInfo;
import android.service.euicc.GetEuiccProfileInfoListResult;

import com.qualcomm.qti.lpa.host.LpaDevice;
import com.qualcomm.qti.lpa.host.UimLpaCard;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The framework's calls on QtiEuiccServiceImpl, made from a worker thread, over HIDL 1.3. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class EuiccServiceTest {
    private static final String WORK = "8944100000000000001";
    private static final String HOME = "8944100000000000002";
    private LpaDevice mDevice;
    private UimLpaCard mCard;
    private QtiEuiccServiceImpl mEuicc;

    @Before
    public void setUp() throws Exception {
        // One slot, HIDL minor version 3, and the EID and EuiccInfo2 bytes the card reports; the
        // tests below expect them back as the hex strings 89044a and 0b2c.
        mDevice = new LpaDevice(1, 3, new byte[] {(byte) 0x89, 0x04, 0x4a},
                new byte[] {0x0b, 0x2c});
        mCard = mDevice.cards[0];
        mEuicc = mDevice.euicc;
        UimLpaCard.Profile work = new UimLpaCard.Profile(WORK, "Work", "Operator A");
        work.enabled = true;
        work.nickname = "Office";
        // Policy 3 is expected to pass unchanged into getPolicyRules.
        work.policy = 3;
        UimLpaCard.Profile home = new UimLpaCard.Profile(HOME, "Home", "Operator B");
        // Class 0 is expected to show as PROFILE_CLASS_TESTING, while Work keeps the default class
        // and shows as operational.
        home.profileClass = 0;
        mCard.profiles.add(work);
        mCard.profiles.add(home);
        mDevice.updateSlots();
    }

    @After
    public void tearDown() {
        mDevice.close();
    }

    @Test
    public void getEidGivesTheCardsEidInHex() throws Exception {
        assertEquals("89044a", LpaDevice.onWorker(() -> mEuicc.onGetEid(0)));
    }

    @Test
    public void profileListCarriesEveryProfileField() throws Exception {
        GetEuiccProfileInfoListResult result =
                LpaDevice.onWorker(() -> mEuicc.onGetEuiccProfileInfoList(0));
        assertEquals(0, result.getResult());
        List<EuiccProfileInfo> profiles = result.getProfiles();
        assertEquals(2, profiles.size());
        EuiccProfileInfo work = profiles.get(0);
        assertEquals(WORK, work.getIccid());
        assertEquals("Office", work.getNickname());
        assertEquals("Operator A", work.getServiceProviderName());
        assertEquals("Work", work.getProfileName());
        assertEquals(EuiccProfileInfo.PROFILE_STATE_ENABLED, work.getState());
        assertEquals(EuiccProfileInfo.PROFILE_CLASS_OPERATIONAL, work.getProfileClass());
        assertEquals(3, work.getPolicyRules());
        EuiccProfileInfo home = profiles.get(1);
        assertEquals(HOME, home.getIccid());
        assertEquals(EuiccProfileInfo.PROFILE_STATE_DISABLED, home.getState());
        assertEquals(EuiccProfileInfo.PROFILE_CLASS_TESTING, home.getProfileClass());
    }

    @Test
    public void euiccInfoIsTheCardsInfo2InHex() throws Exception {
        assertEquals("0b2c", LpaDevice.onWorker(() -> mEuicc.onGetEuiccInfo(0)).getOsVersion());
    }

    @Test
    public void deleteRemovesTheProfileAndAnUnknownIccidFailsWith2() throws Exception {
        assertEquals(0, (int) LpaDevice.onWorker(() -> mEuicc.onDeleteSubscription(0, HOME)));
        assertNull(mCard.find(HOME));
        // A second delete of the same ICCID finds nothing and gives 2, and only the Work profile
        // remains.
        assertEquals(2, (int) LpaDevice.onWorker(() -> mEuicc.onDeleteSubscription(0, HOME)));
        assertEquals(1, mCard.profiles.size());
    }

    @Test
    public void switchEnablesTheIccidAndNullDisablesWhatThePortHolds() throws Exception {
        assertEquals(0, (int) LpaDevice.onWorker(
                () -> mEuicc.onSwitchToSubscription(0, HOME, false)));
        assertTrue(mCard.find(HOME).enabled);
        assertFalse(mCard.find(WORK).enabled);
        // The card's enabled profile changed, so the slot state is refreshed, as in setUp, before
        // the port-based call.
        mDevice.updateSlots();
        assertEquals(0, (int) LpaDevice.onWorker(
                () -> mEuicc.onSwitchToSubscriptionWithPort(0, 0, null, false)));
        assertNull(mCard.enabledProfile());
        assertEquals(HOME, mCard.requests.get(mCard.requests.size() - 1).iccid);
    }

    @Test
    public void switchFailsWith2OnAPortNotReportedOrWithNothingToDisable() throws Exception {
        // Port 1 is not reported on this one-slot device, so the call fails with 2.
        assertEquals(2, (int) LpaDevice.onWorker(
                () -> mEuicc.onSwitchToSubscriptionWithPort(0, 1, HOME, false)));
        mCard.find(WORK).enabled = false;
        mDevice.updateSlots();
        // With no profile enabled, a null ICCID has nothing to disable and also fails with 2.
        // Neither failure sends any request to the card.
        assertEquals(2, (int) LpaDevice.onWorker(
                () -> mEuicc.onSwitchToSubscription(0, null, false)));
        assertTrue(mCard.requests.isEmpty());
    }

    @Test
    public void nicknameIsSetOnTheProfile() throws Exception {
        assertEquals(0, (int) LpaDevice.onWorker(
                () -> mEuicc.onUpdateSubscriptionNickname(0, HOME, "Family")));
        assertEquals("Family", mCard.find(HOME).nickname);
    }

    @Test
    public void eraseMapsEachOptionToItsResetMask() throws Exception {
        // Changing the address first lets the test see mask 4 reset it to empty.
        mCard.smdpAddress = "smdp.changed";
        // 4 (reset the default SM-DP+ address) stays 4.
        assertEquals(0, (int) LpaDevice.onWorker(() -> mEuicc.onEraseSubscriptions(0, 4)));
        assertEquals("", mCard.smdpAddress);
        // 2 (test profiles) becomes mask 1.
        assertEquals(0, (int) LpaDevice.onWorker(() -> mEuicc.onEraseSubscriptions(0, 2)));
        assertNull(mCard.find(HOME));
        assertTrue(mCard.find(WORK) != null);
        // Any other option is sent on as -1, which the card refuses.
        assertEquals(2, (int) LpaDevice.onWorker(() -> mEuicc.onEraseSubscriptions(0, 3)));
        assertEquals(-1, mCard.requests.get(mCard.requests.size() - 1).resetMask);
        // 1 (operational profiles) becomes mask 2.
        assertEquals(0, (int) LpaDevice.onWorker(() -> mEuicc.onEraseSubscriptions(0, 1)));
        assertTrue(mCard.profiles.isEmpty());
    }

    @Test
    public void aFrameworkAnswerGoesToItsCallerNotToTheLpaCallback() throws Exception {
        // Registering an LPA callback first shows that the framework call gets its EID as a return
        // value and that nothing arrives on that callback within 500 ms.
        mDevice.lpa.registerCallback(mDevice.callback);
        assertEquals("89044a", LpaDevice.onWorker(() -> mEuicc.onGetEid(0)));
        assertNull(mDevice.callbacks.poll(500, TimeUnit.MILLISECONDS));
    }
}
