/*
 * Serves the Android eUICC framework's calls for a card slot by sending them to the card's LPA
 * through UimLpaProxy and turning the replies into framework results. Each call that reaches the
 * card takes a fresh token, and sendRequest posts a command message to MainThreadHandler, then
 * blocks the calling thread on a MainThreadRequest until its result is filled. The handler stores
 * a matching DONE message in QtiEuiccServiceHelper under that token and then issues the proxy
 * call. A nonzero return or a RemoteException fills the result with an LPA error at once, while
 * the DONE message only wakes the waiting caller. Once woken, the caller removes the token from
 * the helper and maps the UimLpaResultObj to a status code or a framework object. Several
 * callbacks (download, metadata, OTA, factory-reset retain and erase without options) return fixed
 * values without contacting the card.
 */
package com.qualcomm.qti.lpa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.service.euicc.DownloadSubscriptionResult;
import android.service.euicc.EuiccProfileInfo;
import android.service.euicc.EuiccService;
import android.service.euicc.GetDefaultDownloadableSubscriptionListResult;
import android.service.euicc.GetDownloadableSubscriptionMetadataResult;
import android.service.euicc.GetEuiccProfileInfoListResult;
import android.telephony.TelephonyManager;
import android.telephony.UiccPortInfo;
import android.telephony.UiccSlotInfo;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccCardManager;
import android.telephony.euicc.EuiccInfo;
import android.util.Log;

import com.qti.extphone.Token;

import vendor.qti.hardware.radio.lpa.UimLpaEuiccResetMask;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class QtiEuiccServiceImpl extends EuiccService {

    private final String LOG_TAG = "QtiEuiccServiceImpl";
    /**
     * Every card command goes out through this proxy; it is created in onCreate, so no callback
     * may run before that.
     */
    private UimLpaProxy mUimLpaProxy;
    private Context mContext;
    /**
     * Singleton from getInstance that holds each pending request's DONE message under its token;
     * each blocking callback removes its own token afterwards, and onDestroy clears the rest.
     */
    private QtiEuiccServiceHelper mQtiEuiccServiceHelper;
    /**
     * Runs every command; sendRequest compares its looper with the caller's looper to refuse calls
     * made on this handler's own thread.
     */
    private MainThreadHandler mMainThreadHandler;
    /**
     * Counter kept in 0..999 and changed only under synchronized(this) in getNextToken; the token
     * value is this plus 100000.
     */
    private int mNextToken = 0;

    /**
     * Commands come in pairs: the even CMD value starts the proxy call in handleMessage, and the
     * odd value after it is the DONE event that wakes the waiting caller.
     */
    private static final int CMD_PERFORM_GET_EID = 0;
    private static final int EVENT_PERFORM_GET_EID_DONE = 1;
    private static final int CMD_PERFORM_UPDATE_SUBSCRIPTION_NICKNAME = 2;
    private static final int EVENT_PERFORM_UPDATE_SUBSCRIPTION_NICKNAME_DONE = 3;
    private static final int CMD_PERFORM_DELETE_SUBSCRIPTION = 4;
    private static final int EVENT_PERFORM_DELETE_SUBSCRIPTION_DONE = 5;
    private static final int CMD_PERFORM_SWITCH_SUBSCRIPTION = 6;
    private static final int EVENT_PERFORM_SWITCH_SUBSCRIPTION_DONE = 7;
    private static final int CMD_PERFORM_ERASE_SUBSCRIPTION = 8;
    private static final int EVENT_PERFORM_ERASE_SUBSCRIPTION_DONE = 9;
    private static final int CMD_PERFORM_GET_EUICC_PROFILE_INFO_LIST = 10;
    private static final int EVENT_PERFORM_GET_EUICC_PROFILE_INFO_LIST_DONE = 11;
    private static final int CMD_PERFORM_GET_EUICC_INFO2 = 12;
    private static final int EVENT_PERFORM_GET_EUICC_INFO2_DONE = 13;
    private static final int CMD_PERFORM_DOWNLOAD_SUBSCRIPTION = 14;
    private static final int EVENT_PERFORM_DOWNLOAD_SUBSCRIPTION_DONE = 15;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(LOG_TAG, "onCreate()");
        mContext = this;
        mUimLpaProxy = new UimLpaProxy(mContext);
        mQtiEuiccServiceHelper = QtiEuiccServiceHelper.getInstance();
        // The no-argument Handler binds to the looper of the thread running onCreate, so commands
        // are processed on that thread rather than on the callers' threads.
        mMainThreadHandler = new MainThreadHandler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(LOG_TAG, "onBind()");
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_TAG, "onDestroy()");
        // Drops the DONE messages still registered for requests in flight before the service goes
        // away.
        mQtiEuiccServiceHelper.clearAllTokens();
        super.onDestroy();
    }

    @Override
    public String onGetEid(int slotId) {
        Token token;

        Log.i(LOG_TAG, "onGetEid : "+"slotId = " + slotId);
        // Blocking pattern shared by every card-backed callback: take a token, block in
        // sendRequest until the handler answers, then remove the token's entry from the helper.
        token = getNextToken();
        Object result = sendRequest(CMD_PERFORM_GET_EID, null, null, slotId, token.get());
        // Removal happens whether the request succeeded or failed, because the handler registers
        // the DONE message before it knows the outcome.
        mQtiEuiccServiceHelper.removeTokenFromSparseArray(token.get());

        // A failed or missing result returns null, so the framework gets no EID rather than an
        // empty one.
        if (result != null) {
            if (isLpaResultSuccess(result)) {
                UimLpaResultObj resultObj = (UimLpaResultObj)result;
                byte[] eid = resultObj.getEid();
                return mQtiEuiccServiceHelper.convertByteArrayToString(eid);
            }
        }

        return null;
    }

    @Override
    public int onGetOtaStatus(int slotId) {
        return 5;
    }

    @Override
    public void onStartOtaIfNecessary(int slotId,
            EuiccService.OtaStatusChangedCallback statusChangedCallback) {
        // Only logs; no OTA is started and the callback passed in is never called.
        Log.i(LOG_TAG, "onStartOtaIfNecessary");
    }

    @Override
    public GetDownloadableSubscriptionMetadataResult onGetDownloadableSubscriptionMetadata(
            int slotId, DownloadableSubscription subscription, boolean forceDeactivateSim) {
        // Answers with a fixed result and no metadata, without querying the card.
        Log.i(LOG_TAG, "onGetDownloadableSubscriptionMetadata");
        // dummy result
        return new GetDownloadableSubscriptionMetadataResult(2, null);
    }

    @Override
    public GetDefaultDownloadableSubscriptionListResult onGetDefaultDownloadableSubscriptionList(
            int slotId, boolean forceDeactivateSim) {
        // Returns null without querying the card.
        Log.i(LOG_TAG, "onGetDefaultDownloadableSubscriptionList");
        // dummy result
        return null;
    }

    @Override
    public GetEuiccProfileInfoListResult onGetEuiccProfileInfoList(int slotId) {
        Token token;

        Log.i(LOG_TAG, "onGetEuiccProfileInfoList " + "slotId = " + slotId);
        token = getNextToken();
        Object result = sendRequest(CMD_PERFORM_GET_EUICC_PROFILE_INFO_LIST, null, null, slotId,
            token.get());
        mQtiEuiccServiceHelper.removeTokenFromSparseArray(token.get());

        // Success needs a non-null result whose LPA code is UIM_LPA_SUCCESS; a proxy failure, a
        // RemoteException and a card error all take the else branch.
        if (result != null && isLpaResultSuccess(result)) {
            UimLpaResultObj resultObj = (UimLpaResultObj)result;
            EuiccProfileInfo[] euiccProfileInfoList = null;
            // When the card reports no profile array, the list stays null but the call still
            // returns status 0 and the log shows 0 profiles.
            if (resultObj.getUimLpaProfiles() != null) {
                UimLpaProfile[] uimLpaProfiles = resultObj.getUimLpaProfiles();
                euiccProfileInfoList = new EuiccProfileInfo[uimLpaProfiles.length];
                int i = 0;
                // Profiles are converted in card order, i tracking the array position of each one.
                for (UimLpaProfile uimLpaProfile : uimLpaProfiles) {
                    euiccProfileInfoList[i++] = createEuiccProfile(uimLpaProfile);
                }
            }
            Log.i(LOG_TAG, "onGetEuiccProfileInfoList result : success, total profiles : "
                    + (euiccProfileInfoList != null ? euiccProfileInfoList.length : 0));
            // The last argument marks the eUICC as removable in the framework result; it is true
            // on both paths.
            return new GetEuiccProfileInfoListResult(0, euiccProfileInfoList, true);
        } else {
            return new GetEuiccProfileInfoListResult(2, null, true);
        }
    }

    @Override
    public EuiccInfo onGetEuiccInfo(int slotId) {
        Token token;
        Log.i(LOG_TAG, "onGetEuiccInfo " + "slotId = " + slotId);
        token = getNextToken();
        Object result = sendRequest(CMD_PERFORM_GET_EUICC_INFO2, null, null, slotId, token.get());
        mQtiEuiccServiceHelper.removeTokenFromSparseArray(token.get());
        // Only a successful result that carries euicc_info2 bytes produces a filled EuiccInfo.
        if (result != null && isLpaResultSuccess(result)) {
            UimLpaResultObj resultObj = (UimLpaResultObj)result;
            if (resultObj.getEuicc_info2() != null) {
                String iEuiccInfo2 = mQtiEuiccServiceHelper.convertByteArrayToString(
                    resultObj.getEuicc_info2());
                return new EuiccInfo(iEuiccInfo2);
            }
        }
        // On any failure an EuiccInfo built from null is returned rather than a null object.
        return new EuiccInfo(null);
    }

    @Override
    public DownloadSubscriptionResult onDownloadSubscription(int slotIndex, int portIndex,
            DownloadableSubscription subscription, boolean switchAfterDownload,
            boolean forceDeactivateSim, Bundle resolvedBundle) {
        DownloadSubscriptionResult downloadSubResult;
        Log.i(LOG_TAG, "onDownloadSubscription "
                + "slotIndex = " + slotIndex
                + ", portIndex = " + portIndex
                + ", switchAfterDownload = " + switchAfterDownload
                + ", forceDeactivateSim = " + forceDeactivateSim);
        // Built from fixed values with slotIndex as the card id; no card command is sent and the
        // subscription is not used.
        downloadSubResult = new DownloadSubscriptionResult(1, 1, slotIndex);
        return downloadSubResult;
    }

    @Override
    public int onDeleteSubscription(int slotId, String iccid) {
        int result;
        Token token;

        Log.i(LOG_TAG, "onDeleteSubscription : "
                + "slotId = " + slotId + ", iccid = " + iccid);
        token = getNextToken();
        // The ICCID string is passed as argument; the handler turns it into UTF-8 bytes before the
        // proxy call.
        Object _result = sendRequest(CMD_PERFORM_DELETE_SUBSCRIPTION, iccid,
            null, slotId, token.get());
        mQtiEuiccServiceHelper.removeTokenFromSparseArray(token.get());
        // 0 only when a result came back with UIM_LPA_SUCCESS; every other outcome returns 2, the
        // same mapping used by the switch, nickname and erase callbacks.
        if (_result != null && isLpaResultSuccess(_result)) {
            result = 0;
        } else {
            result = 2;
        }
        Log.i(LOG_TAG, "onDeleteSubscription : " + "result = " + result);
        return result;
    }

    @Override
    public int onSwitchToSubscription(int slotId, String iccid, boolean forceDeactivateSim) {
        int result;
        Token token;
        Log.i(LOG_TAG, "onSwitchToSubscription : "
                + "slotId = " + slotId
                + ", iccid = " + iccid
                + ", forceDeactivateSim = " + forceDeactivateSim);
        token = getNextToken();
        // argument1 stays null here, so the handler uses port 0; a null iccid makes the handler
        // disable the port's current profile instead of enabling one.
        Object _result = sendRequest(CMD_PERFORM_SWITCH_SUBSCRIPTION, iccid,
            null, slotId, token.get());
        mQtiEuiccServiceHelper.removeTokenFromSparseArray(token.get());
        if (_result != null && isLpaResultSuccess(_result)) {
            result = 0;
        } else {
            result = 2;
        }
        Log.i(LOG_TAG, "onSwitchToSubscription : " + "result = " + result);
        return result;
    }

    @Override
    public int onSwitchToSubscriptionWithPort(int slotId, int portIndex, String iccid,
            boolean forceDeactivateSim) {
        int result;
        Token token;
        Log.i(LOG_TAG, "onSwitchToSubscriptionWithPort : "
                + "slotId = " + slotId
                + ", portIndex = " + portIndex
                + ", iccid = " + iccid
                + ", forceDeactivateSim = " + forceDeactivateSim);
        token = getNextToken();
        // The port is boxed into argument1, and the handler unboxes it to pick the UiccPortInfo.
        Object _result = sendRequest(CMD_PERFORM_SWITCH_SUBSCRIPTION, iccid,
            Integer.valueOf(portIndex), slotId, token.get());
        mQtiEuiccServiceHelper.removeTokenFromSparseArray(token.get());
        if (_result != null && isLpaResultSuccess(_result)) {
            result = 0;
        } else {
            result = 2;
        }
        Log.i(LOG_TAG, "onSwitchToSubscriptionWithPort : " + "result = " + result);
        return result;
    }

    @Override
    public int onUpdateSubscriptionNickname(int slotId, String iccid, String nickname) {
        int result;
        Token token;
        Log.i(LOG_TAG, "onUpdateSubscriptionNickname : "
                + "slotId = " + slotId
                + ", iccid = " + iccid
                + ", nickname = " + nickname);

        token = getNextToken();
        // The nickname travels as argument1 and is sent to the proxy as a String, while the ICCID
        // is sent as bytes.
        Object _result = sendRequest(CMD_PERFORM_UPDATE_SUBSCRIPTION_NICKNAME,
            iccid, nickname, slotId, token.get());
        mQtiEuiccServiceHelper.removeTokenFromSparseArray(token.get());
        if (_result != null && isLpaResultSuccess(_result)) {
            result = 0;
        } else {
            result = 2;
        }
        Log.i(LOG_TAG, "onUpdateSubscriptionNickname : " + "result = " + result);
        return result;
    }

    @Override
    public int onEraseSubscriptions(int slotId) {
        Log.i(LOG_TAG, "onEraseSubscriptions : " + "slotId = " + slotId);
        // The overload without options always returns 2 and sends nothing to the card.
        return 2;
    }

    @Override
    public int onEraseSubscriptions(int slotIndex, int options) {
        int result;
        Token token;
        Log.i(LOG_TAG, "onEraseSubscriptions : " + "slotId = " + slotIndex
                   + ", options = " + options);
        token = getNextToken();
        // Example: RESET_OPTION_DELETE_OPERATIONAL_PROFILES becomes
        // UIM_LPA_EUICC_RESET_OPERATIONAL_PROFILES; an OR of two framework options equals no
        // single case, so -1 is what gets passed on in the request.
        options = convertInputResetOptionToLpaResetOption(options);
        Object _result = sendRequest(CMD_PERFORM_ERASE_SUBSCRIPTION, Integer.valueOf(options),
            null, slotIndex, token.get());
        mQtiEuiccServiceHelper.removeTokenFromSparseArray(token.get());
        if (_result != null && isLpaResultSuccess(_result)) {
            result = 0;
        } else {
            result = 2;
        }
        Log.i(LOG_TAG, "onEraseSubscriptions : " + "result = " + result);
        return result;
    }

    /** Maps the framework erase option to the LPA memory reset option; -1 if unknown. */
    private int convertInputResetOptionToLpaResetOption(int inResetOption) {
        // Only an exact match of one framework option changes this; every other input returns -1.
        int outResetOption = -1;
        switch (inResetOption) {
            case EuiccCardManager.RESET_OPTION_DELETE_FIELD_LOADED_TEST_PROFILES:
                outResetOption = UimLpaEuiccResetMask.UIM_LPA_EUICC_RESET_TEST_PROFILES;
                break;
            case EuiccCardManager.RESET_OPTION_DELETE_OPERATIONAL_PROFILES:
                outResetOption = UimLpaEuiccResetMask.UIM_LPA_EUICC_RESET_OPERATIONAL_PROFILES;
                break;
            case EuiccCardManager.RESET_OPTION_RESET_DEFAULT_SMDP_ADDRESS:
                outResetOption = UimLpaEuiccResetMask.UIM_LPA_EUICC_RESET_TO_DEFAULT_SMDP_ADDRESS;
                break;
            default:
                break;
        }
        return outResetOption;
    }

    @Override
    public int onRetainSubscriptionsForFactoryReset(int slotId) {
        Log.i(LOG_TAG, "onRetainSubscriptionsForFactoryReset : " + "slotId = " + slotId);
        return -2;
    }

    private EuiccProfileInfo createEuiccProfile(UimLpaProfile uimLpaProfile) {

        String iccId = null;
        try {
            // The card's ICCID bytes are read as UTF-8; if decoding threw, iccId would stay null
            // and the builder would receive null.
            iccId =  new String(uimLpaProfile.geticcid(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Build EuiccProfileInfo
        EuiccProfileInfo.Builder builder = new EuiccProfileInfo.Builder(iccId);
        builder.setNickname(uimLpaProfile.getNickname());
        builder.setServiceProviderName(uimLpaProfile.getSpnName());
        builder.setProfileName(uimLpaProfile.getProfileName());
        // The card's boolean state maps true to enabled and false to disabled; no other state can
        // be produced.
        builder.setState(uimLpaProfile.getProfileState() ? EuiccProfileInfo.PROFILE_STATE_ENABLED
                : EuiccProfileInfo.PROFILE_STATE_DISABLED);
        // Profile class and policy rules are passed through from the card's profile unchanged.
        builder.setProfileClass(uimLpaProfile.getProfileClass());
        builder.setPolicyRules(uimLpaProfile.getProfilePolicy());
        return builder.build();
    }

    /**
     * Tokens run through 100000..100999 in turn, so calls in flight at once never share one.
     */
    private Token getNextToken() {
        int seed;
        // The lock makes reading and advancing the counter one step, so two threads taking tokens
        // at once get different seeds.
        synchronized (this) {
            // Example: with mNextToken at 999 the seed is 100999 and the counter wraps to 0, so
            // the next token is 100000.
            seed = mNextToken + 100000;
            mNextToken = (mNextToken + 1) % 1000;
            return new Token(seed);
        }
    }

    private boolean isLpaResultSuccess(Object result) {
        // The cast expects a UimLpaResultObj; a null result passes the cast and yields false
        // through the null check.
        UimLpaResultObj resultObj = (UimLpaResultObj)result;
        Log.d(LOG_TAG, "resultObj = " + resultObj);
        return resultObj != null && resultObj.getUimLpaResult() == UimLpaError.UIM_LPA_SUCCESS;
    }

    /**
     * Runs on the looper chosen in onCreate; each CMD case stores its DONE message, then calls the
     * proxy, and each DONE case only wakes the waiting caller.
     */
    private final class MainThreadHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            Log.d(LOG_TAG, "msg.what: " + message.what);
            switch(message.what) {
            case CMD_PERFORM_GET_EID: {
                    MainThreadRequest req = (MainThreadRequest) message.obj;
                    // The DONE message is registered under the token before the proxy call, so it
                    // is already stored in the helper when the request reaches the card.
                    saveMessageTokenInSparseArray(
                            req.token, EVENT_PERFORM_GET_EID_DONE, req);
                    try {
                        // A nonzero return from the proxy counts as failure and releases the
                        // caller at once with an error result.
                        if (mUimLpaProxy.uimLpaGetEid(req.slotIndex, req.token) != 0) {
                            failRequest(req);
                        }
                    } catch (RemoteException ex) {
                        Log.e(LOG_TAG, "Exception for EVENT_PERFORM_GET_EID : " + ex);
                        failRequest(req);
                    }
                }
                break;
            case EVENT_PERFORM_GET_EID_DONE: {
                    MainThreadRequest req = (MainThreadRequest) message.obj;
                    // notifyRequester only wakes the caller; the wait loop in sendRequest ends
                    // only once req.result is non-null, so this message releases the caller only
                    // after a result has been stored in req.
                    notifyRequester(req);
                }
                break;
                case CMD_PERFORM_UPDATE_SUBSCRIPTION_NICKNAME: {
                    MainThreadRequest req = (MainThreadRequest) message.obj;
                    // The ICCID string is sent as UTF-8 bytes, while the nickname stays a String.
                    byte [] iccid = req.argument.toString().getBytes(Charset.forName("UTF-8"));
                    String nick_name = req.argument1.toString();
                    saveMessageTokenInSparseArray(req.token,
                             EVENT_PERFORM_UPDATE_SUBSCRIPTION_NICKNAME_DONE, req);
                    try {
                        if (mUimLpaProxy.uimLpaUpdateNickname(req.slotIndex, req.token,
                            iccid, nick_name) != 0) {
                            failRequest(req);
                        }
                        } catch (RemoteException ex) {
                            Log.e(LOG_TAG,
                                    "Exception for CMD_PERFORM_UPDATE_SUBSCRIPTION_NICKNAME : "
                                            + ex);
                            failRequest(req);
                        }
                    }
                    break;
                case EVENT_PERFORM_UPDATE_SUBSCRIPTION_NICKNAME_DONE: {
                        MainThreadRequest req = (MainThreadRequest) message.obj;
                        notifyRequester(req);
                    }
                    break;
                case CMD_PERFORM_DELETE_SUBSCRIPTION: {
                    MainThreadRequest req = (MainThreadRequest) message.obj;
                    // The ICCID is converted to bytes on the handler thread, just before the
                    // delete call.
                    byte[] iccid = req.argument.toString().getBytes(Charset.forName("UTF-8"));
                    saveMessageTokenInSparseArray(req.token,
                        EVENT_PERFORM_DELETE_SUBSCRIPTION_DONE, req);
                    try {
                        if (mUimLpaProxy.uimLpaDeleteProfile(req.slotIndex, req.token, iccid) != 0) {
                            failRequest(req);
                        }
                        } catch (RemoteException ex) {
                            Log.e(LOG_TAG,
                                    "Exception for CMD_PERFORM_DELETE_SUBSCRIPTION :" + ex);
                            failRequest(req);
                        }
                    }
                    break;
                case EVENT_PERFORM_DELETE_SUBSCRIPTION_DONE: {
                        MainThreadRequest req = (MainThreadRequest) message.obj;
                        notifyRequester(req);
                    }
                    break;
                case CMD_PERFORM_SWITCH_SUBSCRIPTION: {
                    MainThreadRequest req = (MainThreadRequest) message.obj;
                    saveMessageTokenInSparseArray(req.token,
                    EVENT_PERFORM_SWITCH_SUBSCRIPTION_DONE, req);
                    // Port 0 is used when no port was boxed into argument1; the cast unboxes the
                    // Integer set by onSwitchToSubscriptionWithPort.
                    int portIndex = 0;
                    if (req.argument1 != null) {
                        portIndex = (int)req.argument1;
                    }
                    // The slot index from the framework is treated as a physical slot, and the
                    // port is looked up through telephony.
                    UiccPortInfo portInfo = getPortInfo(req.slotIndex, portIndex);
                    if (portInfo != null) {
                        // Enable and disable go to the logical slot reported for the port, not to
                        // req.slotIndex; for example, physical slot 1 port 0 mapped to logical
                        // slot 0 sends the call to slot 0.
                        int logicalSlot = portInfo.getLogicalSlotIndex();
                        Log.i(LOG_TAG, "UiccPortInfo logicalSlot : " + logicalSlot);
                        // A null ICCID means the profile currently on the port is disabled
                        if (req.argument == null) {
                            // Disabling targets whatever ICCID the port currently reports; a
                            // port that reports none fails the request.
                            String iccidFromSlot = portInfo.getIccId();
                            Log.i(LOG_TAG, "UiccPortInfo iccidFromSlot = " + iccidFromSlot);
                            if (iccidFromSlot == null) {
                                failRequest(req);
                                // break leaves the switch right after failing, so no disable call
                                // is attempted without an ICCID.
                                break;
                            }
                            byte[] iccid = iccidFromSlot.toString().getBytes(Charset.forName("UTF-8"));
                            try {
                                if (mUimLpaProxy.uimLpaDisableProfile(logicalSlot, req.token, iccid) != 0) {
                                    failRequest(req);
                                }
                                } catch (RemoteException ex) {
                                    Log.e(LOG_TAG,
                                            "Exception for CMD_PERFORM_SWITCH_SUBSCRIPTION : " + ex);
                                    failRequest(req);
                                }
                        } else {
                            // A non-null ICCID enables that profile on the port's logical slot.
                            byte[] iccid = req.argument.toString().getBytes(Charset.forName("UTF-8"));
                            try {
                                if (mUimLpaProxy.uimLpaEnableProfile(logicalSlot, req.token, iccid) != 0) {
                                    failRequest(req);
                                }
                                } catch (RemoteException ex) {
                                    Log.e(LOG_TAG,
                                            "Exception for CMD_PERFORM_SWITCH_SUBSCRIPTION : " + ex);
                                    failRequest(req);
                                }
                        }
                    } else {
                        // A slot or port that telephony does not report fails the request.
                        failRequest(req);
                    }
                }
                    break;
                case EVENT_PERFORM_SWITCH_SUBSCRIPTION_DONE: {
                        MainThreadRequest req = (MainThreadRequest) message.obj;
                        notifyRequester(req);
                    }
                    break;
                case CMD_PERFORM_ERASE_SUBSCRIPTION: {
                    MainThreadRequest req = (MainThreadRequest) message.obj;
                    // Unboxes the Integer built by onEraseSubscriptions from the converted reset
                    // option, which may be -1.
                    int options = (int)req.argument;
                    saveMessageTokenInSparseArray(req.token,
                        EVENT_PERFORM_ERASE_SUBSCRIPTION_DONE, req);
                    try {
                        if (mUimLpaProxy.uimLpaeUICCMemoryReset(req.slotIndex, req.token, options) != 0) {
                            failRequest(req);
                        }
                        } catch (RemoteException ex) {
                            Log.e(LOG_TAG,
                            "Exception caught for CMD_PERFORM_ERASE_SUBSCRIPTION : " + ex);
                            failRequest(req);
                        }
                    }
                    break;
                case EVENT_PERFORM_ERASE_SUBSCRIPTION_DONE: {
                    MainThreadRequest req = (MainThreadRequest) message.obj;
                    notifyRequester(req);
                }
                break;
                case CMD_PERFORM_GET_EUICC_PROFILE_INFO_LIST: {
                    MainThreadRequest req = (MainThreadRequest) message.obj;
                    // Copied into locals only for the store and the proxy call below; both use the
                    // same token as the caller.
                    int slotId = req.slotIndex;
                    int token = req.token;
                    saveMessageTokenInSparseArray(token,
                            EVENT_PERFORM_GET_EUICC_PROFILE_INFO_LIST_DONE, req);
                    try {
                        if (mUimLpaProxy.uimLpaGetProfiles(slotId, token) != 0) {
                            failRequest(req);
                        }
                        } catch (RemoteException ex) {
                            Log.e(LOG_TAG,
                              "Exception for CMD_PERFORM_GET_EUICC_PROFILE_INFO_LIST : " + ex);
                            failRequest(req);
                        }
                    }
                    break;
                case EVENT_PERFORM_GET_EUICC_PROFILE_INFO_LIST_DONE: {
                        MainThreadRequest req = (MainThreadRequest) message.obj;
                        notifyRequester(req);
                    }
                    break;
                case CMD_PERFORM_GET_EUICC_INFO2: {
                    MainThreadRequest req = (MainThreadRequest) message.obj;
                    saveMessageTokenInSparseArray(req.token,
                        EVENT_PERFORM_GET_EUICC_INFO2_DONE, req);
                    try {
                        // Sent to the framework slot index unchanged, like the EID and profile
                        // list commands.
                        if (mUimLpaProxy.uimLpaGetEuiccInfo2(req.slotIndex, req.token) != 0) {
                            failRequest(req);
                        }
                        } catch (RemoteException ex) {
                            Log.e(LOG_TAG,
                              "Exception for CMD_PERFORM_GET_EUICC_PROFILE_INFO_LIST : " + ex);
                            failRequest(req);
                        }
                    }
                    break;
                case EVENT_PERFORM_GET_EUICC_INFO2_DONE: {
                        MainThreadRequest req = (MainThreadRequest) message.obj;
                        notifyRequester(req);
                    }
                    break;
                default: {
                    break;
                }
            }
        }

        /**
         * obtainMessage binds the message to this handler with what and req as its obj, so when it
         * is sent later it is handled by the matching DONE case above.
         */
        private void saveMessageTokenInSparseArray(int token, int what, MainThreadRequest req) {
            mQtiEuiccServiceHelper.saveMessageTokenInSparseArray(
                    token, obtainMessage(what, req));
        }

        /** Answers a request that cannot reach the card with an LPA error, releasing its caller. */
        private void failRequest(MainThreadRequest req) {
            // Only the error code matters to callers: isLpaResultSuccess then returns false. The
            // non-null result is set before notifying, so the wait loop in sendRequest exits.
            req.result = new UimLpaResultObj(null, 0, UimLpaError.UIM_LPA_ERROR, null, null, null,
                    null, 0);
            notifyRequester(req);
        }
    }

    /**
     * Shared between the blocked caller thread and the handler thread, and also used as the
     * monitor that the caller waits on.
     */
    protected static final class MainThreadRequest {
        /** Input parameter / argument. */
        public Object argument;
        /**
         * Second input: the nickname for a nickname update or the boxed port index for a switch,
         * otherwise null.
         */
        public Object argument1;
        /** Input parameter / slot index. */
        public int slotIndex = -1;
        /** Input parameter / token. */
        public int token;
        /** Result. */
        public Object result;

        MainThreadRequest(Object argument, Object argument1, int slotIndex, int token) {
            this.argument = argument;
            this.argument1 = argument1;
            this.slotIndex = slotIndex;
            this.token = token;
        }
    }

    /** Send request to MainThread and wait until it completed. */
    private Object sendRequest(int command, Object argument, Object argument1,
                               int slotIndex, int token) {
        // Waiting on the handler's own thread would block the very looper that must process the
        // command, so the wait could never end.
        if (Looper.myLooper() == mMainThreadHandler.getLooper()) {
            throw new RuntimeException("This method will deadlock if called from the main thread.");
        }

        MainThreadRequest request = new MainThreadRequest(argument, argument1, slotIndex, token);
        Message msg = mMainThreadHandler.obtainMessage(command, request);
        // The command is posted before the wait begins; the handler may already have finished by
        // the time the lock below is taken.
        msg.sendToTarget();
        synchronized (request) {
            // Checking result under the lock before each wait means a notify sent before this
            // block is not lost, since result is always set before notifying.
            while (request.result == null) {
                try {
                    // An interrupt does not end the wait; the loop checks result again and goes
                    // back to waiting.
                    request.wait();
                } catch (InterruptedException ex) {
                    // do nothing
                }
            }
        }
        if (request.result == null) {
            Log.wtf(LOG_TAG, "sendRequest: Blocking command timed out. " +
                    "Something has gone terribly wrong.");
        }
        // The value is non-null on return: either the LPA's result or the error object from
        // failRequest.
        return request.result;
    }

    /**
     * Returns null when telephony is unavailable, the slot index is past the reported slots, the
     * slot is missing or not an eUICC, or no port has the given index.
     */
    public UiccPortInfo getPortInfo(int physicalSlotIndex, int portIndex) {
        UiccPortInfo result = null;
        final TelephonyManager tm = mContext.getSystemService(TelephonyManager.class);
        if (tm != null) {
            UiccSlotInfo[] slots = tm.getUiccSlotsInfo();
            // An index equal to or greater than the slot count returns null instead of reading
            // past the array.
            if (slots == null || physicalSlotIndex >= slots.length ||
                slots[physicalSlotIndex] == null) {
                return result;
            }

            UiccSlotInfo slot = slots[physicalSlotIndex];
            if (slot == null || !slot.getIsEuicc()) return null;

            // The first port whose index equals portIndex is returned.
            for (UiccPortInfo portInfo : slot.getPorts()) {
                if (portInfo.getPortIndex() == portIndex) {
                    result = portInfo;
                    break;
                }
            }
        }

        return result;
    }

    private void notifyRequester(MainThreadRequest req) {
        // notifyAll must be called while holding req's monitor, which the synchronized block
        // provides; it wakes the thread waiting in sendRequest.
        synchronized (req) {
            req.notifyAll();
        }
    }
}
