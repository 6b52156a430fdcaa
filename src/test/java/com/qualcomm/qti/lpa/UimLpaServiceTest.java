/*
 * Drives IUimLpaService the way an LPA app would. start builds a device, fills slot 0's card with
 * an enabled Work profile and a disabled Home profile of class 0, and registers the callback. Each
 * request returns 0 when accepted or 1 when refused outright, and its outcome arrives later on the
 * callback. await and result pick that callback out by method name and check its slot and token.
 * Tests then compare the callback's values with the card's profiles and recorded requests. Most
 * tests use the AIDL HAL; the radio test uses two slots and the HAL-death test HIDL 1.3.
 */
package com.qualcomm.qti.lpa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.Parcel;

import com.qualcomm.qti.lpa.host.LpaDevice;
import com.qualcomm.qti.lpa.host.UimLpaCard;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import vendor.qti.hardware.radio.lpa.UimLpaHttpCustomHeader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** An LPA app's calls through the IUimLpaService binder, answered on its callback. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class UimLpaServiceTest {
    private static final String WORK = "8944100000000000001";
    private static final String HOME = "8944100000000000002";
    /**
     * EuiccInfo2 bytes that uimLpaGetEuiccInfo2 must return unchanged.
     */
    private static final byte[] INFO2 = {(byte) 0xbf, 0x22, 0x01};
    private LpaDevice mDevice;
    private UimLpaCard mCard;
    private IUimLpaService mLpa;

    /** A registered LPA app, the AIDL HAL (or HIDL 1.x) and slot 0's card with two profiles. */
    private void start(int slots, int hidlVersion) throws Exception {
        mDevice = new LpaDevice(slots, hidlVersion, new byte[] {0x01, 0x02}, INFO2);
        mCard = mDevice.cards[0];
        mLpa = mDevice.lpa;
        UimLpaCard.Profile work = new UimLpaCard.Profile(WORK, "Work", "Operator A");
        work.enabled = true;
        UimLpaCard.Profile home = new UimLpaCard.Profile(HOME, "Home", "Operator B");
        home.profileClass = 0;
        mCard.profiles.add(work);
        mCard.profiles.add(home);
        assertEquals(0, mLpa.registerCallback(mDevice.callback));
    }

    @After
    public void tearDown() {
        // mDevice stays null if the device could not be built in start.
        if (mDevice != null) {
            mDevice.close();
        }
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /** The result of the next callback of that name, checked to answer this slot and token. */
    private int result(String method, int token) throws Exception {
        LpaDevice.Call call = mDevice.await(method);
        // Callback arguments are slot, token and result, then any data; the cast below needs the
        // result to be an Integer.
        assertEquals(0, call.args()[0]);
        assertEquals(token, call.args()[1]);
        return (int) call.args()[2];
    }

    @Test
    public void everyRequestFailsUntilACallbackIsRegistered() throws Exception {
        start(1, -1);
        // With the callback removed, getEid returns 1 and reaches nothing. After re-registering,
        // token 2 is accepted, and the card records only that one request.
        assertEquals(0, mLpa.deregisterCallback(mDevice.callback));
        assertEquals(1, mLpa.uimLpaGetEid(0, 1));
        assertEquals(0, mLpa.registerCallback(mDevice.callback));
        assertEquals(0, mLpa.uimLpaGetEid(0, 2));
        assertEquals(0, result("uimLpaGetEidResponse", 2));
        assertEquals(1, mCard.requests.size());
    }

    @Test
    public void indicationsAfterDeregistrationAreDropped() throws Exception {
        start(1, -1);
        mDevice.smdp.offer("CODE1", "8944100000000000003", "Travel", "Operator C");
        String code = "1$" + mDevice.smdp.address() + "$CODE1";
        // The consent's end and the download's progress reach the service once no callback is set.
        assertEquals(0, (int) LpaDevice.onMain(() -> mLpa.uimLpaUserConsent(0, 1, true)
                + mLpa.uimLpaAddProfile(0, 2, code, null)
                + mLpa.deregisterCallback(mDevice.callback)));
        // Running empty tasks on main, then on AsyncTask's serial executor, then on main again
        // lets the work queued ahead of them finish before the card is checked.
        LpaDevice.onMain(() -> null);
        FutureTask<Void> downloaded = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded);
        downloaded.get(20, TimeUnit.SECONDS);
        LpaDevice.onMain(() -> null);
        // The profile was still downloaded, and a fresh registration works again afterwards.
        assertTrue(mCard.find("8944100000000000003") != null);
        assertEquals(0, mLpa.registerCallback(mDevice.callback));
        assertEquals(0, mLpa.uimLpaGetEid(0, 3));
        assertEquals(0, result("uimLpaGetEidResponse", 3));
    }

    @Test
    public void badSlotOrNullArgumentsFailWithoutReachingTheHal() throws Exception {
        start(1, -1);
        // Slot 1 does not exist on a one-slot device, and each null argument is refused with 1
        // before any request reaches the card.
        assertEquals(1, mLpa.uimLpaGetProfiles(1, 1));
        assertEquals(1, mLpa.uimLpaAddProfile(0, 2, null, null));
        assertEquals(1, mLpa.uimLpaEnableProfile(0, 3, null));
        assertEquals(1, mLpa.uimLpaDisableProfile(0, 4, null));
        assertEquals(1, mLpa.uimLpaDeleteProfile(0, 5, null));
        assertEquals(1, mLpa.uimLpaUpdateNickname(0, 6, ascii(WORK), null));
        assertTrue(mCard.requests.isEmpty());
    }

    @Test
    public void addProfileDownloadsFromTheSmdp() throws Exception {
        start(1, -1);
        mDevice.smdp.offer("CODE1", "8944100000000000003", "Travel", "Operator C");
        // The LPA: prefix on the activation code is accepted as well.
        assertEquals(0, mLpa.uimLpaAddProfile(0, 9,
                "LPA:1$" + mDevice.smdp.address() + "$CODE1", null));
        UimLpaDownloadProgress progress = (UimLpaDownloadProgress) mDevice.await(
                "uimLpaDownloadProgressIndication").args()[2];
        // Two progress indications come first, status 2 and then status 4 with progress 100,
        // before the add response with result 0.
        assertEquals(2, progress.mStatus);
        progress = (UimLpaDownloadProgress) mDevice.await(
                "uimLpaDownloadProgressIndication").args()[2];
        assertEquals(4, progress.mStatus);
        assertEquals(100, progress.mProgress);
        assertEquals(0, result("uimLpaAddProfileResponse", 9));
        UimLpaCard.Profile travel = mCard.find("8944100000000000003");
        assertEquals("Travel", travel.name);
        assertEquals("Operator C", travel.provider);
        // What the relay carried each way: the HAL's headers to the SM-DP+, its answer back.
        assertEquals("gsma/rsp/v2.2.0", mDevice.smdp.lastRequestHeaders.get("x-admin-protocol"));
        assertEquals("text/plain;charset=UTF-8",
                mDevice.smdp.lastRequestHeaders.get("content-type"));
        UimLpaHttpCustomHeader[] headers = mDevice.aidlHals[0].lastCompletionHeaders;
        // The three completion headers come back in order: admin protocol, content type, content
        // length.
        assertEquals(3, headers.length);
        assertEquals("X-Admin-Protocol", headers[0].headerName);
        assertEquals("gsma/rsp1", headers[0].headerValue);
        assertEquals("text/plain;charset=UTF-8", headers[1].headerValue);
        assertEquals("Content-Length", headers[2].headerName);
        assertEquals("71", headers[2].headerValue); // the SM-DP+ stand-in's JSON for CODE1
    }

    @Test
    public void addProfileFailsForAMalformedCodeOrAnUnofferedMatchingId() throws Exception {
        start(1, -1);
        // A code with no matching ID fails in the add response alone. An unoffered ID first gets a
        // progress indication with status 1 and then result 1, and the card keeps its two
        // profiles.
        assertEquals(0, mLpa.uimLpaAddProfile(0, 1, "1$" + mDevice.smdp.address(), null));
        assertEquals(1, result("uimLpaAddProfileResponse", 1));
        assertEquals(0, mLpa.uimLpaAddProfile(0, 2,
                "1$" + mDevice.smdp.address() + "$NOTOFFERED", null));
        UimLpaDownloadProgress progress = (UimLpaDownloadProgress) mDevice.await(
                "uimLpaDownloadProgressIndication").args()[2];
        assertEquals(1, progress.mStatus);
        assertEquals(1, result("uimLpaAddProfileResponse", 2));
        assertEquals(2, mCard.profiles.size());
    }

    @Test
    public void confirmationCodeIsSentAndANullCodeCancels() throws Exception {
        start(1, -1);
        assertEquals(0, mLpa.uimLpaConfirmationcodeReq(0, 1, "1234"));
        assertEquals(0, result("uimLpaConfirmationCodeResponse", 1));
        assertEquals("1234", mCard.requests.get(0).confirmationCode);
        // A null confirmation code is still accepted as a request but is answered with result 1.
        assertEquals(0, mLpa.uimLpaConfirmationcodeReq(0, 2, null));
        assertEquals(1, result("uimLpaConfirmationCodeResponse", 2));
    }

    @Test
    public void enableDisableAndDeleteAProfile() throws Exception {
        start(1, -1);
        // Enabling Home is also checked to disable Work.
        assertEquals(0, mLpa.uimLpaEnableProfile(0, 1, ascii(HOME)));
        assertEquals(0, result("uimLpaEnableProfileResponse", 1));
        assertTrue(mCard.find(HOME).enabled);
        assertFalse(mCard.find(WORK).enabled);
        assertEquals(0, mLpa.uimLpaDisableProfile(0, 2, ascii(HOME)));
        assertEquals(0, result("uimLpaDisableProfileResponse", 2));
        assertNull(mCard.enabledProfile());
        assertEquals(0, mLpa.uimLpaDeleteProfile(0, 3, ascii(WORK)));
        assertEquals(0, result("uimLpaDeleteProfileResponse", 3));
        assertNull(mCard.find(WORK));
        // Enabling the deleted Work profile is accepted with 0 but answered with 1.
        assertEquals(0, mLpa.uimLpaEnableProfile(0, 4, ascii(WORK)));
        assertEquals(1, result("uimLpaEnableProfileResponse", 4));
    }

    @Test
    public void nicknameIsUpdated() throws Exception {
        start(1, -1);
        assertEquals(0, mLpa.uimLpaUpdateNickname(0, 1, ascii(WORK), "Office"));
        assertEquals(0, result("uimLpaUpdateNicknameResponse", 1));
        assertEquals("Office", mCard.find(WORK).nickname);
    }

    @Test
    public void memoryResetRemovesTheMaskedProfiles() throws Exception {
        start(1, -1);
        // Mask 1 removes the class-0 Home profile and keeps Work, which has the default class 2.
        assertEquals(0, mLpa.uimLpaeUICCMemoryReset(0, 1, 1));
        assertEquals(0, result("uimLpaeUICCMemoryResetResponse", 1));
        assertNull(mCard.find(HOME));
        assertEquals(1, mCard.profiles.size());
    }

    @Test
    public void getProfilesAnswersEachProfile() throws Exception {
        start(1, -1);
        assertEquals(0, mLpa.uimLpaGetProfiles(0, 1));
        LpaDevice.Call call = mDevice.await("uimLpaGetProfilesResponse");
        assertEquals(0, call.args()[2]);
        UimLpaProfile[] profiles = (UimLpaProfile[]) call.args()[3];
        assertEquals(2, profiles.length);
        assertArrayEquals(ascii(WORK), profiles[0].geticcid());
        assertEquals("Work", profiles[0].getProfileName());
        assertEquals("Operator A", profiles[0].getSpnName());
        assertTrue(profiles[0].getProfileState());
        // Work's class was never set and arrives as 2; Home's class 0 arrives unchanged.
        assertEquals(2, profiles[0].getProfileClass());
        assertArrayEquals(ascii(HOME), profiles[1].geticcid());
        assertFalse(profiles[1].getProfileState());
        assertEquals(0, profiles[1].getProfileClass());
    }

    @Test
    public void profilesAndProgressCrossAProcessWhole() {
        UimLpaProfile profile = new UimLpaProfile();
        profile.setIccid(ascii(WORK));
        profile.setNickname("Office");
        profile.setProfileState(true);
        profile.setProfilePolicy(4);
        UimLpaDownloadProgress progress = new UimLpaDownloadProgress();
        progress.setStatus(4);
        progress.setProfileName("Work");
        progress.set_user_consent_type(2);
        Parcel parcel = Parcel.obtain();
        // The profile goes in as a typed array and the progress right after it; reading from
        // position 0 in the same order gives back both objects whole.
        parcel.writeTypedArray(new UimLpaProfile[] {profile}, 0);
        progress.writeToParcel(parcel, 0);
        // Rewinds the parcel so the reads start at the first value written.
        parcel.setDataPosition(0);
        UimLpaProfile read = parcel.createTypedArray(UimLpaProfile.CREATOR)[0];
        UimLpaDownloadProgress readProgress =
                UimLpaDownloadProgress.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after both objects have been read from it.
        parcel.recycle();
        assertArrayEquals(ascii(WORK), read.geticcid());
        assertEquals("Office", read.getNickname());
        assertTrue(read.getProfileState());
        assertEquals(4, read.getProfilePolicy());
        assertEquals(4, readProgress.mStatus);
        assertEquals("Work", readProgress.mProfileName);
        assertEquals(2, readProgress.mUserConsentType);
    }

    @Test
    public void euiccInfo2IsTheCards() throws Exception {
        start(1, -1);
        assertEquals(0, mLpa.uimLpaGetEuiccInfo2(0, 1));
        LpaDevice.Call call = mDevice.await("uimLpaGetEuiccInfo2Response");
        assertEquals(0, call.args()[2]);
        assertArrayEquals(INFO2, (byte[]) call.args()[3]);
    }

    @Test
    public void userConsentInEachFormEndsTheConsent() throws Exception {
        start(1, -1);
        assertEquals(0, mLpa.uimLpaUserConsent(0, 1, true));
        // Each of the three consent forms gives one consent indication naming slot 0 and carrying
        // 1. The card records userOk, then nok reason 3, then consent type 2, in the order sent.
        assertEquals(0, mLpa.uimLpaUserConsent_1_1(0, 2, false, 3));
        assertEquals(0, mLpa.uimLpaUserConsent_1_3(0, 3, false, 3, 2));
        for (int i = 0; i < 3; i++) {
            LpaDevice.Call call = mDevice.await("uimLpaUserConsentIndication");
            assertEquals(0, call.args()[0]);
            assertEquals(1, call.args()[1]);
        }
        assertTrue(mCard.requests.get(0).userOk);
        assertEquals(3, mCard.requests.get(1).nokReason);
        assertEquals(2, mCard.requests.get(2).consentType);
    }

    @Test
    public void serverAddressGetAnswersBothAndSetAnswersTheSet() throws Exception {
        start(1, -1);
        // Setting the address answers with result 0 only; the get then returns the set address
        // followed by a second address the card reports.
        assertEquals(0, mLpa.uimLpaSetSrvAddr(0, 1, "smdp.example"));
        assertEquals(0, result("uimLpaSetSrvAddrResponse", 1));
        assertEquals(0, mLpa.uimLpaGetSrvAddr(0, 2));
        LpaDevice.Call call = mDevice.await("uimLpaGetSrvAddrResponse");
        assertEquals(0, call.args()[2]);
        assertEquals("smdp.example", call.args()[3]);
        assertEquals("lpa.ds.gsma.com", call.args()[4]);
    }

    @Test
    public void radioStateOfEachSlotIsIndicated() throws Exception {
        start(2, -1);
        // The indicated value differs from the value passed in: state 0 on slot 1 comes back as 1,
        // and state 1 on slot 0 as 2.
        mDevice.radio(1, 0);
        LpaDevice.Call call = mDevice.await("uimLpaRadioStateIndication");
        assertEquals(1, call.args()[0]);
        assertEquals(1, call.args()[1]);
        mDevice.radio(0, 1);
        call = mDevice.await("uimLpaRadioStateIndication");
        assertEquals(0, call.args()[0]);
        assertEquals(2, call.args()[1]);
    }

    @Test
    public void hidlHalDeathIndicatesRadioUnavailable() throws Exception {
        start(1, 3);
        // After the HIDL HAL dies, slot 0 gets a radio-state indication with value 0.
        mDevice.halDies();
        LpaDevice.Call call = mDevice.await("uimLpaRadioStateIndication");
        assertEquals(0, call.args()[0]);
        assertEquals(0, call.args()[1]);
    }
}
