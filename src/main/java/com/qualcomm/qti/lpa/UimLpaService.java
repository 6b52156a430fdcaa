/*
 * Exposes an eUICC profile-management binder to one client and checks each request's slot and
 * callback state. Requests that pass are forwarded to UimLpaProxy, whose later answers arrive as
 * messages on mRespHdlr and are relayed to the registered IUimLpaServiceCallback. onCreate sizes
 * everything from the phone's slot count and registers mRespHdlr with the proxy for each slot. It
 * also attaches one RadioStateListener per slot, whose power changes travel through
 * mRadioStateHdlr to the same callback. Clients must call registerCallback before any request, and
 * onDestroy detaches the per-slot listeners built in onCreate.
 */
package com.qualcomm.qti.lpa;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

public class UimLpaService extends Service {
    private final String LOG_TAG = "UimLpaService";
    private Context mContext;
    /**
     * Set from TelephonyManager.getPhoneCount in onCreate and 0 before that, so
     * lpaValidatePreconditions rejects every slot until onCreate has run; it also bounds every
     * per-slot array and loop.
     */
    private int mSimSlots = 0;
    /**
     * The one client callback, shared by the binder methods and both handlers; a new
     * registerCallback replaces the previous one, and null means no client is registered.
     */
    private IUimLpaServiceCallback mLpaCb = null;
    /**
     * Per-slot TelephonyManager views, indexed by slot id; onDestroy pairs tm[i] with rl[i] to
     * unregister, so both arrays must have mSimSlots entries.
     */
    private TelephonyManager[] tm = null;
    private RadioStateListener[] rl = null;
    /**
     * Return codes for the binder methods and lpaValidatePreconditions; callers test against 0 for
     * success.
     */
    public static class UimLpaError {
        public static final int UIM_LPA_ERROR = 1;   /* Generic error */
        public static final int UIM_LPA_SUCCESS = 0;
    }
    /**
     * Forwards radio power changes for one fixed slot to mRadioStateHdlr as a message, so all
     * client notification for radio state happens in that handler.
     */
    private class RadioStateListener extends TelephonyCallback
            implements TelephonyCallback.RadioPowerStateListener {
        private final int mSlotId;
        public RadioStateListener(int slotId) {
            Log.i(LOG_TAG, "slotId: " + slotId);
            mSlotId = slotId;
        }
        @Override
        public void onRadioPowerStateChanged(int state) {
            Log.i(LOG_TAG, "state: " + state);
            Message msg;
            // The message's what is the raw power state, arg1 the slot, arg2 an unused 0, and obj
            // a success Integer that mRadioStateHdlr does not read.
            msg = mRadioStateHdlr.obtainMessage(
                    state, mSlotId, 0, Integer.valueOf(UimLpaError.UIM_LPA_SUCCESS));
            msg.sendToTarget();
        }
    }
    /**
     * Created in onCreate; each binder request that passes validation goes to it, and it is given
     * mRespHdlr for each slot so its results come back as messages.
     */
    private UimLpaProxy mUimLpaProxy;
    /**
     * Each request method below validates, forwards to mUimLpaProxy and returns only whether the
     * request was accepted. The proxy's int result is passed through unchanged and a
     * RemoteException becomes UIM_LPA_ERROR. The outcome itself reaches the client later through
     * mRespHdlr and mLpaCb.
     */
    private final IUimLpaService.Stub mLpaBinder = new IUimLpaService.Stub() {
        // Stores cb as the single client callback even when it is null; a null cb still returns
        // success, but every later request then fails lpaValidatePreconditions until a non-null
        // callback is registered.
        public int registerCallback(IUimLpaServiceCallback cb) {
            mLpaCb = cb;
            Log.d(LOG_TAG, "registerCallback");

            if(cb == null) {
                Log.d(LOG_TAG, "registerCallback() - null cb");
            }

            return UimLpaError.UIM_LPA_SUCCESS;
        }

        // Clears the stored callback whichever cb is passed; after this, requests fail validation
        // and mRadioStateHdlr drops radio events.
        public int deregisterCallback(IUimLpaServiceCallback cb) {
            Log.d(LOG_TAG, "deregisterCallback");
            mLpaCb = null;

            return UimLpaError.UIM_LPA_SUCCESS;
        }

        public int uimLpaAddProfile(int slot, int token,
                String activationCode, String confirmationCode) {
            // Starts as failure so any path that does not reach the proxy reports an error.
            int retVal = UimLpaError.UIM_LPA_ERROR;

            Log.d(LOG_TAG, "uimLpaAddProfile() - slot: " + slot);

            // Slot range and callback registration are checked before the arguments, so a bad slot
            // is reported even when the activation code is also missing.
            if(lpaValidatePreconditions(slot) != 0) {
                Log.e(LOG_TAG, "Invalid preconditions");
                return UimLpaError.UIM_LPA_ERROR;
            }

            // Only the activation code is required here; confirmationCode may be null and is
            // forwarded as given.
            if(activationCode == null) {
                Log.e(LOG_TAG, "Invalid activation code " + activationCode);
                return UimLpaError.UIM_LPA_ERROR;
            }

            try {
                retVal = mUimLpaProxy.uimLpaAddProfile (slot, token,
                        activationCode, confirmationCode);
            }
            catch (RemoteException e) {
                retVal = UimLpaError.UIM_LPA_ERROR;
            }

            return retVal;
        }

        // Same flow as uimLpaAddProfile but with no argument check, so confirmationCode reaches
        // the proxy as given, null included.
        public int uimLpaConfirmationcodeReq (int slot, int token,
                String confirmationCode) {
            int retVal = UimLpaError.UIM_LPA_ERROR;

            Log.d(LOG_TAG, "uimLpaConfirmationCodeReq - slot: " + slot);

            if(lpaValidatePreconditions(slot) != 0) {
                Log.d(LOG_TAG, "Invalid preconditions");
                return  UimLpaError.UIM_LPA_ERROR;
            }

            try {
                retVal = mUimLpaProxy.uimLpaConfirmationcodeReq (slot, token,
                        confirmationCode);
            } catch (RemoteException e){
                retVal = UimLpaError.UIM_LPA_ERROR;
            }

            return retVal;
        }

        // Enable, disable and delete share one pattern: the iccid byte array names the profile and
        // must be non-null, while its length and content are left for the proxy to judge.
        public int uimLpaEnableProfile(int slot, int token, byte[] iccid) {
            int retVal = UimLpaError.UIM_LPA_ERROR;

            Log.d(LOG_TAG, "uimEnableProfile() - slot: " + slot);

            if(lpaValidatePreconditions(slot) != 0) {
                Log.e(LOG_TAG, "Invalid preconditions");
                return UimLpaError.UIM_LPA_ERROR;
            }

            if(iccid == null) {
                Log.e(LOG_TAG, "Invalid iccid");
                return UimLpaError.UIM_LPA_ERROR;
            }

            try {
                retVal = mUimLpaProxy.uimLpaEnableProfile(slot, token, iccid);
            }
            catch (RemoteException e) {
                retVal = UimLpaError.UIM_LPA_ERROR;
            }

            return retVal;
        }

        public int uimLpaDisableProfile(int slot, int token, byte[] iccid) {
            int retVal = UimLpaError.UIM_LPA_ERROR;

            Log.d(LOG_TAG, "uimDisableProfile() - slot: " + slot);

            if(lpaValidatePreconditions(slot) != 0) {
                Log.e(LOG_TAG, "Invalid preconditions");
                return UimLpaError.UIM_LPA_ERROR;
            }

            if(iccid == null) {
                Log.e(LOG_TAG, "Invalid iccid");
                return UimLpaError.UIM_LPA_ERROR;
            }

            try {
                retVal = mUimLpaProxy.uimLpaDisableProfile(slot, token, iccid);
            }
            catch (RemoteException e) {
                retVal = UimLpaError.UIM_LPA_ERROR;
            }

            return retVal;
        }

        public int uimLpaDeleteProfile(int slot, int token, byte[] iccid) {
            int retVal = UimLpaError.UIM_LPA_ERROR;

            Log.d(LOG_TAG, "uimDeleteProfile() - slot: " + slot);

            if(lpaValidatePreconditions(slot) != 0) {
                Log.e(LOG_TAG, "Invalid preconditions");
                return UimLpaError.UIM_LPA_ERROR;
            }

            if(iccid == null) {
                Log.e(LOG_TAG, "Invalid iccid");
                return UimLpaError.UIM_LPA_ERROR;
            }

            try {
                retVal = mUimLpaProxy.uimLpaDeleteProfile(slot, token, iccid);
            }
            catch (RemoteException e) {
                retVal = UimLpaError.UIM_LPA_ERROR;
            }

            return retVal;
        }

        // Both the iccid and the new nickname must be non-null; an empty nickname string passes
        // and is forwarded.
        public int uimLpaUpdateNickname(int slot, int token,
                byte[] iccid, String nickname) {
            int retVal = UimLpaError.UIM_LPA_ERROR;

            Log.d(LOG_TAG, "uimUpdateNickname() - slot: " + slot);

            if(lpaValidatePreconditions(slot) != 0) {
                Log.e(LOG_TAG, "Invalid preconditions");
                return UimLpaError.UIM_LPA_ERROR;
            }

            if(iccid == null || nickname == null) {
                Log.e(LOG_TAG, "Invalid arguments");
                return UimLpaError.UIM_LPA_ERROR;
            }

            try {
                retVal = mUimLpaProxy.uimLpaUpdateNickname(slot, token,
                                iccid, nickname);
            }
            catch (RemoteException e) {
                retVal = UimLpaError.UIM_LPA_ERROR;
            }

            return retVal;
        }

        // option is forwarded without a range check; the proxy decides what each value means.
        public int uimLpaeUICCMemoryReset(int slot, int token, int option) {
            int retVal = UimLpaError.UIM_LPA_ERROR;

            Log.d(LOG_TAG, "uimeUICCMemoryReset() - slot: " + slot);

            if(lpaValidatePreconditions(slot) != 0) {
                Log.e(LOG_TAG, "Invalid preconditions");
                return UimLpaError.UIM_LPA_ERROR;
            }

            Log.d(LOG_TAG, "uimeUICCMemoryReset() - option: " + option);
            try {
                retVal = mUimLpaProxy.uimLpaeUICCMemoryReset(slot, token, option);
            }
            catch (RemoteException e) {
                retVal = UimLpaError.UIM_LPA_ERROR;
            }

            return retVal;
        }

        // Returns only acceptance; the profile list arrives later as a UIM_LPA_GET_PROFILE
        // response, which mRespHdlr passes to uimLpaGetProfilesResponse.
        public int uimLpaGetProfiles (int slot, int token) {
            int retVal = UimLpaError.UIM_LPA_ERROR;

            Log.d(LOG_TAG, "uimGetProfiles() - slot: " + slot);

            if(lpaValidatePreconditions(slot) != 0) {
                Log.e(LOG_TAG, "Invalid preconditions");
                return UimLpaError.UIM_LPA_ERROR;
            }

            try {
                retVal = mUimLpaProxy.uimLpaGetProfiles (slot, token);
            }
            catch (RemoteException e) {
                retVal = UimLpaError.UIM_LPA_ERROR;
            }

            return retVal;
        }

        // The EID itself comes back later through the UIM_LPA_GET_EID branch of mRespHdlr, not in
        // this return value.
        public int uimLpaGetEid (int slot, int token) {
            int retVal = UimLpaError.UIM_LPA_ERROR;

            Log.d(LOG_TAG, "uimGetEid() - slot: " + slot);

            if(lpaValidatePreconditions(slot) != 0) {
                Log.e(LOG_TAG, "Invalid preconditions");
                return UimLpaError.UIM_LPA_ERROR;
            }

            try {
                retVal = mUimLpaProxy.uimLpaGetEid (slot, token);
            }
            catch (RemoteException e) {
                retVal = UimLpaError.UIM_LPA_ERROR;
            }

            return retVal;
        }

        // Its result is handled on the EVENT_PROCESS_USER_REQ_RESP1_2 path, where the event
        // UIM_LPA_EUICC_INFO2 selects uimLpaProcessUserRequestResp1_2.
        public int uimLpaGetEuiccInfo2(int slot, int token) {
            int retVal = UimLpaError.UIM_LPA_ERROR;

            Log.d(LOG_TAG, "uimLpaGetEuiccInfo2() - slot: " + slot);
            if(lpaValidatePreconditions(slot) != 0) {
                Log.e(LOG_TAG, "Invalid preconditions");
                return UimLpaError.UIM_LPA_ERROR;
            }
            try {
                retVal = mUimLpaProxy.uimLpaGetEuiccInfo2(slot, token);
            }
            catch (RemoteException e) {
                retVal = UimLpaError.UIM_LPA_ERROR;
            }

            return retVal;
        }

        // Apart from this return value, mRespHdlr gives the client no callback for a
        // UIM_LPA_USER_CONSENT response.
        public int uimLpaUserConsent (int slot, int token, boolean userOk) {
            int retVal = UimLpaError.UIM_LPA_ERROR;

            Log.d(LOG_TAG, "uimLpaUserConsent() - slot: " + slot
                   + "userOk: " + userOk);

            if(lpaValidatePreconditions(slot) != 0) {
                Log.e(LOG_TAG, "Invalid preconditions");
                return UimLpaError.UIM_LPA_ERROR;
            }

            try {
                retVal = mUimLpaProxy.uimLpaUserConsent(slot, token, userOk);
            }
            catch (RemoteException e) {
                retVal = UimLpaError.UIM_LPA_ERROR;
            }

            return retVal;
        }
        // Adds a reason for a negative answer, and _1_3 below adds a consent type; all three
        // consent versions share the validation and error mapping of uimLpaUserConsent.
        public int uimLpaUserConsent_1_1 (int slot, int token,
                boolean userOk, int nok_reason) {
            int retVal = UimLpaError.UIM_LPA_ERROR;

            Log.d(LOG_TAG, "uimLpaUserConsent1_1() - slot: " + slot
                   + "userOk: " + userOk + "nok_reason" + nok_reason);

            if(lpaValidatePreconditions(slot) != 0) {
                Log.e(LOG_TAG, "Invalid preconditions");
                return UimLpaError.UIM_LPA_ERROR;
            }

            try {
                retVal = mUimLpaProxy.uimLpaUserConsent_1_1(slot,
                       token, userOk, nok_reason);
            }
            catch (RemoteException e) {
                retVal = UimLpaError.UIM_LPA_ERROR;
            }
            return retVal;
        }

        public int uimLpaUserConsent_1_3 (int slot, int token, boolean userOk,
                int nok_reason, int user_consent_type) {
            int retVal = UimLpaError.UIM_LPA_ERROR;

            Log.d(LOG_TAG, "uimLpaUserConsent1_1() - slot: " + slot
                   +"userOk: " + userOk + "nok_reason" + nok_reason);

            if(lpaValidatePreconditions(slot) != 0) {
                Log.e(LOG_TAG, "Invalid preconditions");
                return UimLpaError.UIM_LPA_ERROR;
            }
            try {
                retVal = mUimLpaProxy.uimLpaUserConsent_1_3(slot,
                        token, userOk, nok_reason, user_consent_type);
            }
            catch (RemoteException e) {
                retVal = UimLpaError.UIM_LPA_ERROR;
            }

            return retVal;
        }

        // Get and set share one response event, and mRespHdlr tells them apart by the returned
        // addresses and the op code.
        public int uimLpaGetSrvAddr(int slot, int token) {
            int retVal = UimLpaError.UIM_LPA_ERROR;

            Log.d(LOG_TAG, "uimLpaGetSrvAddr () - slot: " + slot);

            if(lpaValidatePreconditions(slot) != 0) {
                Log.e(LOG_TAG, "Invalid preconditions");
                return UimLpaError.UIM_LPA_ERROR;
            }

            try {
                retVal = mUimLpaProxy.uimLpaGetSrvAddr (slot, token);
            }
            catch (RemoteException e) {
                retVal = UimLpaError.UIM_LPA_ERROR;
            }
            return retVal;
        }

        // smdp is forwarded without a null check; mRespHdlr recognises the set response by two
        // empty addresses and a non-GET op code.
        public int uimLpaSetSrvAddr(int slot, int token, String smdp) {
            int retVal = UimLpaError.UIM_LPA_ERROR;
            Log.d(LOG_TAG, "uimLpaSetSrvAddr() - slot: " + slot + "smdp: " + smdp);
            if(lpaValidatePreconditions(slot) != 0) {
                Log.e(LOG_TAG, "Invalid preconditions");
                return UimLpaError.UIM_LPA_ERROR;
            }

            try {
                retVal = mUimLpaProxy.uimLpaSetSrvAddr (slot, token, smdp);
            }
            catch (RemoteException e) {
                retVal = UimLpaError.UIM_LPA_ERROR;
            }

            return retVal;
        }
    };

    /**
     * Returns UIM_LPA_SUCCESS only when slot is below mSimSlots and a callback is registered; for
     * example, with two slots slot 1 passes and slot 2 fails. Every binder request except register
     * and deregister calls this first.
     */
    private int lpaValidatePreconditions(int slot) {
        if(slot >= mSimSlots) {
            Log.e(LOG_TAG, "Sim Slot not supported!" + slot);
            return UimLpaError.UIM_LPA_ERROR;
        }

        if(mLpaCb == null) {
            Log.e(LOG_TAG, "Invalid Lpa Callback.. "
                + "Application should first call registerCallback");
            return UimLpaError.UIM_LPA_ERROR;
        }

        return UimLpaError.UIM_LPA_SUCCESS;
    }

    /**
     * Message what codes for mRespHdlr. Java requires the switch case labels to be distinct, so
     * these must differ from UimLpaResultObj.UIM_LPA_RADIO_UNAVAILABLE, which the same switch also
     * uses.
     */
    protected static final int EVENT_PROCESS_USER_REQ_RESP = 14;
    protected static final int EVENT_PROCESS_USER_REQ_RESP1_2 = 15;
    protected static final int EVENT_DOWNLOAD_PROGRESS_INDICATION = 16;
    protected static final int LPA_END_USER_CONSENT_INDICATION = 17;
    /**
     * Built with the no-argument Handler constructor while the service is constructed, so it binds
     * to that thread's Looper. It receives messages from RadioStateListener with the power state
     * in what and the slot in arg1.
     */
    private Handler mRadioStateHdlr = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(LOG_TAG, "mRadioStateHdlr handleMessage()");

            // Radio events that arrive while no client is registered are dropped, not queued.
            if(mLpaCb == null) {
                Log.d(LOG_TAG, "mRadioStateHdlr handleMessage() - null mLpaCb");
                return;
            }

            try {
                int slotId = msg.arg1;

                // Ignores slot ids beyond the range sized in onCreate.
                if(slotId >= mSimSlots) {
                    return;
                }
                // Maps the platform power states to the values the client callback receives: off
                // gives 1, on gives 2 and unavailable gives 0; any other state is ignored.
                switch (msg.what) {
                    case TelephonyManager.RADIO_POWER_OFF: {
                        Log.d(LOG_TAG, "RADIO_POWER_OFF");
                        mLpaCb.uimLpaRadioStateIndication(slotId, 1);
                       break;
                    }
                    case TelephonyManager.RADIO_POWER_ON: {
                        Log.d(LOG_TAG, "RADIO_POWER_ON");
                        mLpaCb.uimLpaRadioStateIndication(slotId, 2);
                        break;
                    }
                    case TelephonyManager.RADIO_POWER_UNAVAILABLE: {
                       Log.d(LOG_TAG, "RADIO_POWER_UNAVAILABLE");
                       mLpaCb.uimLpaRadioStateIndication(slotId, 0);
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                // A RemoteException or other failure from the client callback is logged here, so
                // the handler keeps processing later messages.
                Log.e(LOG_TAG, "error occured when parsing radio state change");
                e.printStackTrace();
            }
        }
   };
    /**
     * Receives results and indications from UimLpaProxy, which has this handler registered for
     * each slot in onCreate. what selects the kind, arg1 carries the slot, arg2 the token or
     * progress value, and obj the payload.
     */
    protected Handler mRespHdlr = new Handler() {
        // Dispatches a generic response to the callback method that matches its user event id,
        // passing the slot and token from the message and the result code from resp.
        private void uimLpaProcessUserRequestResp (int slot, int token, UimLpaResultObj resp) {
            Log.d(LOG_TAG, "Received response " + resp.toString());
            try {
                switch(resp.getUimLpaUserEventId()) {
                    case UimLpaResultObj.UIM_LPA_ADD_PROFILE: {
                        mLpaCb.uimLpaAddProfileResponse(slot, token,
                                resp.getUimLpaResult());
                        break;
                    }
                    case UimLpaResultObj.UIM_LPA_ENABLE_PROFILE: {
                        mLpaCb.uimLpaEnableProfileResponse(slot, token,
                                resp.getUimLpaResult());
                        break;
                    }
                    case UimLpaResultObj.UIM_LPA_DISABLE_PROFILE: {
                        mLpaCb.uimLpaDisableProfileResponse(slot, token,
                                resp.getUimLpaResult());
                        break;
                    }
                    case UimLpaResultObj.UIM_LPA_DELETE_PROFILE: {
                        mLpaCb.uimLpaDeleteProfileResponse(slot, token,
                                resp.getUimLpaResult());
                        break;
                    }
                    case UimLpaResultObj.UIM_LPA_EUICC_MEMORY_RESET: {
                        mLpaCb.uimLpaeUICCMemoryResetResponse(slot, token,
                                resp.getUimLpaResult());
                        break;
                    }
                    case UimLpaResultObj.UIM_LPA_GET_PROFILE: {
                        // The profile array is passed straight from the result object to the
                        // client.
                        UimLpaProfile[] profiles = resp.getUimLpaProfiles();
                        mLpaCb.uimLpaGetProfilesResponse(slot, token,
                                resp.getUimLpaResult(), profiles);
                        break;
                    }
                    case UimLpaResultObj.UIM_LPA_UPDATE_NICKNAME: {
                        mLpaCb.uimLpaUpdateNicknameResponse(slot, token,
                                resp.getUimLpaResult());
                        break;
                    }
                    case UimLpaResultObj.UIM_LPA_GET_EID: {
                        mLpaCb.uimLpaGetEidResponse(slot, token,
                                resp.getUimLpaResult(), resp.getEid());
                        break;
                    }
                    case UimLpaResultObj.UIM_LPA_USER_CONSENT: {
                        /* No callback for this event */
                        break;
                    }
                    case UimLpaResultObj.UIM_LPA_SRV_ADDR_OPERATION: {
                        /*
                         * Set and get server address responses share the same
                         * event id. A response without any server address that
                         * is not a get operation is treated as a set response.
                         */
                        if((resp.getSmdpAddress().length() == 0) &&
                            (resp.getSmdsAddress().length() == 0) &&
                            (resp.getUimLpaOpCode() !=
                                UimLpaResultObj.UIM_LPA_SERVER_ADDRESS_GET_OPERATION)) {
                            Log.d(LOG_TAG, "response for set srv address received");
                            mLpaCb.uimLpaSetSrvAddrResponse(slot, token,
                                resp.getUimLpaResult());

                        } else {
                            // For example, empty SM-DP and SM-DS addresses with a GET op code
                            // still come here, and the client receives the two empty strings.
                            Log.d(LOG_TAG, "response for get srv address received");
                            Log.d(LOG_TAG, "smdp: " + resp.getSmdpAddress());
                            Log.d(LOG_TAG, "smds: " + resp.getSmdsAddress());
                            mLpaCb.uimLpaGetSrvAddrResponse(slot, token,
                                resp.getUimLpaResult(), resp.getSmdpAddress(),
                                resp.getSmdsAddress());
                        }

                        break;
                    }
                    case UimLpaResultObj.UIM_LPA_CONFIRM_CODE: {
                        mLpaCb.uimLpaConfirmationCodeResponse(slot,
                                token, resp.getUimLpaResult());
                        break;
                    }
                    default: {
                        Log.d(LOG_TAG, "unexpected event received");
                        break;
                    }
                }
            } catch (Exception e) {
                // Failures from the callback, including the NullPointerException from a null
                // mLpaCb, are caught and logged so one response cannot stop the handler.
                Log.e(LOG_TAG, "error occured when parsing the user response");
                e.printStackTrace();
            }
        }

        // Handles the only event routed here, UIM_LPA_EUICC_INFO2, and hands the eUICC info
        // payload from resp to the client.
        private void uimLpaProcessUserRequestResp1_2 (int slot,
                int token, UimLpaResultObj resp) {
            Log.d(LOG_TAG, "Received response1_2 " + resp.toString());

            try {
                 mLpaCb.uimLpaGetEuiccInfo2Response(slot, token,
                         resp.getUimLpaResult(), resp.getEuicc_info2());
            } catch (Exception e) {
                Log.e(LOG_TAG, "error occured when parsing the user response");
                e.printStackTrace();
            }
        }
        @Override
        public void handleMessage(Message msg) {
            Log.i(LOG_TAG, "response handler handleMessage msg= " + msg.what);
            switch (msg.what) {
                // Signals the end of user consent for the slot in arg1, always passing 1 as the
                // second argument.
                case LPA_END_USER_CONSENT_INDICATION : {
                    int slot = msg.arg1;
                    Log.d(LOG_TAG, "UimLpaEndUserConsentIndication");
                    try {
                        mLpaCb.uimLpaUserConsentIndication(slot, 1);
                    } catch (Exception ex) {
                         Log.e(LOG_TAG, "uimLpaUserConsentIndication: exception" + ex);
                    }
                    break;
                }


                // obj is cast to UimLpaResultObj, and arg2 is passed as the token in the client's
                // response callback.
                case EVENT_PROCESS_USER_REQ_RESP: {
                    int slot = msg.arg1;
                    int token = msg.arg2;
                    UimLpaResultObj resp = (UimLpaResultObj) msg.obj;
                    Log.d(LOG_TAG, "UimLpaUserResponse," + resp.toString());
                    uimLpaProcessUserRequestResp (slot, token, resp);
                    break;
                }
                // 1_2 responses with any event id other than UIM_LPA_EUICC_INFO2 fall back to the
                // generic dispatcher, so they reach the same callbacks as
                // EVENT_PROCESS_USER_REQ_RESP.
                case EVENT_PROCESS_USER_REQ_RESP1_2: {
                    int slot = msg.arg1;
                    int token = msg.arg2;
                    UimLpaResultObj resp = (UimLpaResultObj) msg.obj;
                    Log.d(LOG_TAG, "UimLpaUserResponse," + resp.toString());
                    if(resp.getUimLpaUserEventId() == UimLpaResultObj.UIM_LPA_EUICC_INFO2) {
                        uimLpaProcessUserRequestResp1_2 (slot, token, resp);

                    } else {
                        uimLpaProcessUserRequestResp (slot, token, resp);
                    }
                    break;
                }
                // arg2 carries the progress value and obj the UimLpaDownloadProgress details, and
                // both go to the client unchanged.
                case EVENT_DOWNLOAD_PROGRESS_INDICATION : {
                    try {
                        int slot = msg.arg1;
                        int progress = msg.arg2;
                        UimLpaDownloadProgress uimLpaDownloadProgress = (UimLpaDownloadProgress)msg.obj;
                        mLpaCb.uimLpaDownloadProgressIndication(slot,
                                progress, uimLpaDownloadProgress);

                    } catch (Exception ex) {
                        Log.e(LOG_TAG,
                                "UimLpaAddProfileProgressIndication: exception" + ex);

                    }
                    break;
                }
                // This indication from the proxy already carries the value to report in arg2, so
                // it is passed on without the mapping that mRadioStateHdlr applies.
                case UimLpaResultObj.UIM_LPA_RADIO_UNAVAILABLE: {
                    try {
                        int slotId = msg.arg1;
                        int radioState = msg.arg2;
                        mLpaCb.uimLpaRadioStateIndication(slotId, radioState);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "uimLpaUserConsentIndication: exception" + e);
                    }
                    break;
                }
                default: {
                    Log.e(LOG_TAG, "unexpected indication to response handler");
                    break;
                }
            }
        }
    };
    /**
     * Must run before any request is useful: it sets mSimSlots, which gates every request, and
     * wires both message paths.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(LOG_TAG, "onCreate()");
        mContext = this;
        mUimLpaProxy = new UimLpaProxy(mContext);

        TelephonyManager mTMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A dual-SIM phone, for example, gives 2, so slots 0 and 1 each get a response-handler
        // registration, a listener and a TelephonyManager.
        mSimSlots = mTMgr.getPhoneCount();

        Log.i(LOG_TAG, "simCount: " + mSimSlots);
        try {
            ApplicationInfo ai=new ApplicationInfo();
            ai.targetSdkVersion = 10000;
            ai.targetSandboxVersion = 1;
        } catch (Exception e) {
            Log.d(LOG_TAG, "exception " + e);
        }
        tm = new TelephonyManager[mSimSlots];
        rl = new RadioStateListener[mSimSlots];
        for (int slotId = 0; slotId < mSimSlots; ++slotId) {
            mUimLpaProxy.registerResponseHandler(mRespHdlr, slotId);
            rl[slotId] = new RadioStateListener(slotId);
            // A slot with no active subscription gets a TelephonyManager for
            // INVALID_SUBSCRIPTION_ID, so its listener is still registered.
            SubscriptionInfo sub = SubscriptionManager.from(mContext)
                    .getActiveSubscriptionInfoForSimSlotIndex(slotId);
            tm[slotId] = mTMgr.createForSubscriptionId(sub != null ? sub.getSubscriptionId()
                    : SubscriptionManager.INVALID_SUBSCRIPTION_ID);
            // Listener callbacks run on the main executor and then post to mRadioStateHdlr.
            tm[slotId].registerTelephonyCallback(mContext.getMainExecutor(),rl[slotId]);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(LOG_TAG, "onBind()");
        return mLpaBinder;
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_TAG, "onDestroy()");
        // Unregisters each listener registered in onCreate, which relies on tm and rl holding
        // mSimSlots filled entries.
        for (int slotId = 0; slotId < mSimSlots; ++slotId) {
            tm[slotId].unregisterTelephonyCallback(rl[slotId]);
        }
        stopSelf();
        super.onDestroy();
    }
}
