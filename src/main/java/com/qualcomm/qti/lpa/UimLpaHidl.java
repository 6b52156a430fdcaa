package com.qualcomm.qti.lpa;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.hidl.manager.V1_0.IServiceManager;
import android.hidl.manager.V1_0.IServiceNotification;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IHwBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import vendor.qti.hardware.radio.lpa.UimLpaSrvAddrOp;
import vendor.qti.hardware.radio.lpa.UimLpaUserEventId;
import vendor.qti.hardware.radio.lpa.V1_0.IUimLpa;
import vendor.qti.hardware.radio.lpa.V1_0.UimLpaAddProfileProgressInd;
import vendor.qti.hardware.radio.lpa.V1_0.UimLpaHttpCustomHeader;
import vendor.qti.hardware.radio.lpa.V1_0.UimLpaHttpTransactionInd;
import vendor.qti.hardware.radio.lpa.V1_0.UimLpaIconType;
import vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfileInfo;
import vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfileState;
import vendor.qti.hardware.radio.lpa.V1_0.UimLpaUserResp;
import vendor.qti.hardware.radio.lpa.V1_1.UimLpaAddProfileProgressIndV1_1;
import vendor.qti.hardware.radio.lpa.V1_2.IUimLpaResponse;
import vendor.qti.hardware.radio.lpa.V1_2.UimLpaUserRespV1_2;
import vendor.qti.hardware.radio.lpa.V1_3.IUimLpaIndication;
import vendor.qti.hardware.radio.lpa.V1_3.UimLpaUserReq;

/**
 * One instance serves every SIM slot; the slot numbers passed to the public methods index
 * mUimLpaHals, which is sized from the phone count at construction.
 */
public class UimLpaHidl implements IUimLpaClientInterface {

    private final String LOG_TAG = "UimLpaHidl";
    /**
     * Message code on mProfileDownloadHdlr that starts an HTTPS transfer; arg1 carries the slot
     * and obj the transaction indication.
     */
    private static final int EVENT_DOWNLOAD_PROFILE = 12;
    //***** Class Variables
    private int mSimSlots = 0;
    /**
     * Slot used when mDeferredMessage is replayed from the network callback; it is set together
     * with mDeferredMessage and reset to 0 whenever that deferral is cleared.
     */
    private int mCurrentSlot = 0;
    /**
     * Toggles between 0 and 1 on each transfer that throws; while it is 1 the next transfer uses
     * ssl_context1, while it is 0 it uses ssl_context. A successful transfer leaves it unchanged.
     */
    private int http_conn_fail;
    /**
     * Starts at 1; while it is above 0, each failed transfer rebuilds ssl_context1. It drops to 0
     * the first time a transfer uses ssl_context1 and is not set back in this class, so from then
     * on ssl_context1 is kept as last built.
     */
    private int ssl_context_reinit_flag;
    /**
     * Opcode of the latest server address get or set call; every converted response is tagged with
     * it whatever its event, because it is not tied to a token. It holds 0 until one of those
     * calls runs.
     */
    private int srv_addr_opcode;
    /**
     * Static, so all instances share one handler and the last registerResponseHandler call wins;
     * the HAL callbacks post to it without a null check.
     */
    private static Handler mRespHdlr;

    /**
     * One wrapper per slot, created in the constructor; a wrapper exists before its HAL service is
     * bound, so callers check getService() as well as the entry itself.
     */
    private UimLpa[] mUimLpaHals = null;

    private Context mContext;
    /**
     * Holds messages keyed by token for callers waiting on a result; a response whose token is
     * found there is delivered to that message instead of mRespHdlr.
     */
    private QtiEuiccServiceHelper mQtiEuiccServiceHelper;

    /**
     * Delayed message armed when a transaction arrives without connectivity; obj is the
     * transaction, which also acts as the removeMessages key so each deferral's timeout can be
     * cancelled on its own.
     */
    private static final int EVENT_RETRY_DOWNLOAD_TIMEOUT = 13;
    private ConnectivityManager mConnectivity = null;
    /**
     * Latest snapshot of the active network; refreshed by onAvailable and by each HTTP indication,
     * cleared by onLost. The download task opens a connection only while this snapshot reports
     * connected.
     */
    private NetworkInfo mNetworkInfo = null;
    /**
     * Set while a transaction waits for connectivity; onAvailable replays only while it is true.
     * EVENT_DOWNLOAD_PROFILE clears it, and a timeout clears it only for the current deferral.
     */
    private boolean mWaitingforRetry = false;
    /**
     * The single transaction parked for replay; identity comparisons against it decide whether a
     * timeout or a finished transfer also clears the deferral.
     */
    private UimLpaHttpTransactionInd mDeferredMessage = null;
    /**
     * Delay in milliseconds before a deferred transaction is reported as failed; the constructor
     * always overwrites this initial value from a system property.
     */
    private int mHttpRetryTime = 120000;
    private TrustManagerFactory tmf;
    /**
     * Built in the constructor from the platform's default trust managers, with default key
     * managers and random source; chosen while http_conn_fail is 0.
     */
    private SSLContext ssl_context;
    private TrustManagerFactory tmf1;
    /**
     * Second TLS context, built the same way as ssl_context but inside the download task's failure
     * path while ssl_context_reinit_flag is above 0; chosen while http_conn_fail is 1.
     */
    private SSLContext ssl_context1;
    private TelephonyManager[] tm = null;

    //**** Default network callback, retries a deferred download once connected
    private ConnectivityManager.NetworkCallback nwCallback = new ConnectivityManager.NetworkCallback() {
        // Replays a transaction that was deferred for lack of connectivity. Its pending timeout is
        // cancelled first so the HAL does not also receive a failure for the same transaction; one
        // it replaced keeps its own timeout.
        @Override
        public void onAvailable(Network network) {
            Log.d(LOG_TAG, "default network connected");
            // The Network argument is not consulted; the active network is read again, so the
            // replay happens only if the active network itself reports connected.
            if (mConnectivity != null) {
                mNetworkInfo = mConnectivity.getActiveNetworkInfo();
                if (mWaitingforRetry && (mNetworkInfo != null) && mNetworkInfo.isConnected()) {
                    Log.d(LOG_TAG, "Default network connected - retry");
                    mProfileDownloadHdlr.removeMessages(EVENT_RETRY_DOWNLOAD_TIMEOUT,
                            mDeferredMessage);
                    if (mDeferredMessage != null) {
                        // The replay uses mCurrentSlot, saved with the deferral.
                        // EVENT_DOWNLOAD_PROFILE clears mWaitingforRetry, so a later onAvailable
                        // does not send the same transaction twice unless a new deferral sets the
                        // flag again.
                        Message msg = mProfileDownloadHdlr.obtainMessage(
                                EVENT_DOWNLOAD_PROFILE, mCurrentSlot, 0, mDeferredMessage);
                        msg.sendToTarget();
                    }
                }
            }
        }

        @Override
        public void onLost(Network network) {
            Log.d(LOG_TAG, "default network disconnected");
            // With the snapshot cleared, a download task that starts afterwards skips opening a
            // connection and reports failure, until onAvailable or a new indication refreshes it.
            mNetworkInfo = null;
        }
    };

    /**
     * Creates one UimLpa wrapper per slot, each registering for HAL start notifications, then
     * builds the first TLS context, the retry delay and the network request. The HAL may call back
     * as soon as a wrapper binds, which can happen before this constructor returns.
     */
    public UimLpaHidl(int slotId, Context context) {
        http_conn_fail = 0;
        ssl_context_reinit_flag = 1;
        srv_addr_opcode = 0;
        mContext = context;
        TelephonyManager telephonyManager =
                (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mSimSlots = telephonyManager.getPhoneCount();
        mQtiEuiccServiceHelper = QtiEuiccServiceHelper.getInstance();
        try {
            ApplicationInfo appInfo = new ApplicationInfo();
            appInfo.targetSdkVersion = 10000;
            appInfo.targetSandboxVersion = 1;

            // Passing a null KeyStore initialises the factory with the system's default trusted
            // certificates; any failure in this block is only logged.
            String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            tmf = TrustManagerFactory.getInstance(defaultAlgorithm);
            tmf.init((KeyStore)null);
            ssl_context = SSLContext.getInstance("TLS");
            Log.i(LOG_TAG, "Initializing ssl context");
            ssl_context.init(null, tmf.getTrustManagers(), null);
        } catch(Exception e) {
            Log.d(LOG_TAG, "exception "+e);
        }
        // Both arrays are sized by the phone count, so every slot index used later must lie in 0
        // to count-1.
        mUimLpaHals = new UimLpa[mSimSlots];
        tm = new TelephonyManager[mSimSlots];
        //***** Instantiate mUimLpa
        for (int slot = 0; slot < mSimSlots; slot++) {
            // Each wrapper registers with the HIDL service manager, which also reports an instance
            // that is already running, with preexisting set; the actual binding happens in
            // onRegistration.
            mUimLpaHals[slot] = new UimLpa(slot);
            tm[slot] = telephonyManager.createForSubscriptionId(slot);
        }
        // The property is in minutes; values of 5 or more fall back to 2. For example 3 gives
        // 180000 ms and 7 gives 120000 ms, while 0 gives a delay of 0, so a deferred transaction
        // is failed at once.
        int telcel_timer = SystemProperties.getInt("persist.radio.httptimer", 2);
        if (telcel_timer >= 5) {
            telcel_timer = 2;
        }
        mHttpRetryTime = telcel_timer * 60000;

        mConnectivity = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(mConnectivity != null) {
            // Request an internet-capable network to track default connectivity
            Log.d(LOG_TAG, "Registering for default connectivity status change");
            // Any network with internet capability satisfies this request and drives nwCallback,
            // while the checks inside the callback look at the active network.
            NetworkRequest nwRequest = new NetworkRequest.Builder()
                                         .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                         .build();
            mConnectivity.requestNetwork(nwRequest, nwCallback);
        }
    }

    @Override
    public void registerResponseHandler(Handler responseHandler) {
        // Must be called before any HAL callback arrives; the field is static, so this replaces
        // the handler for every instance.
        mRespHdlr = responseHandler;
    }

    private int lpaValidatePreconditions(int slot) {
        // Check for sim slot if this is supported..in mSimSlots
        if (slot >= mSimSlots) {
            Log.e(LOG_TAG, "Sim Slot not supported!" + slot);
            return 1;
        }
        // check if resource is valid?
        if (mUimLpaHals[slot] == null) {
            Log.e(LOG_TAG, "server is not connected");
            return 1;
        }
        return 0;
    }

    //***** Event Methods
    private int sendLpaUserRequest(int slot, int token, UimLpaUserReq req) {
        // Returns 0 once the request is sent. If the slot has no service yet, or the call throws,
        // no response will come for the token, and 1 tells the caller so.
        Log.d(LOG_TAG, "sendLpaUserRequest Enter");
        // Callers must pass a slot below the phone count; the index is not range-checked before
        // the array access.
        if (mUimLpaHals[slot] == null) {
            Log.e(LOG_TAG, "Server is not connected");
            return 1;
        }
        if (mUimLpaHals[slot].getService() == null) {
            Log.e(LOG_TAG, "Sevice is not connected");
            return 1;
        }
        try {
            // Dispatches on the newest bound version: V1_3 receives the whole request, V1_1
            // receives req.base and V1_0 receives req.base.base, so fields from newer layers such
            // as nok_reason and user_consent_type do not reach older services.
            if (mUimLpaHals[slot].mUimLpa1_3 != null) {
                Log.d(LOG_TAG, "Sending Request on V1_3 service");
                mUimLpaHals[slot].mUimLpa1_3.UimLpaUserRequest_1_3(token, req);
            } else if (mUimLpaHals[slot].mUimLpa1_2 != null) {
                Log.d(LOG_TAG, "Sending Request on V1_2 service");
                // The V1_2 proxy is called through the V1_1 method, so nok_reason reaches it but
                // user_consent_type does not.
                mUimLpaHals[slot].mUimLpa1_2.UimLpaUserRequest_1_1(token, req.base);
            } else if (mUimLpaHals[slot].mUimLpa1_1 != null) {
                Log.d(LOG_TAG, "Sending Request on V1_1 service");
                mUimLpaHals[slot].mUimLpa1_1.UimLpaUserRequest_1_1(token, req.base);
            } else {
                Log.d(LOG_TAG, "Sending Request on V1_0 service");
                mUimLpaHals[slot].getService().UimLpaUserRequest(token, req.base.base);
            }
        } catch (RemoteException ex) {
            Log.e(LOG_TAG, "UimLpaUserRequest: " + "exception" + ex);
            return 1;
        }
        return 0;
     }

    @Override
    public int uimLpaAddProfile(int slot, int token, String activationCode,
                                String confirmationCode) {
        Log.d(LOG_TAG, "uimLpaAddProfile() - slot: " + slot);
        UimLpaUserReq req = new UimLpaUserReq();
        req.base.base.event = UimLpaUserEventId.UIM_LPA_ADD_PROFILE;
        req.base.base.activationCode = activationCode;
        // A null confirmation code leaves the field at the request's default instead of assigning
        // null.
        if(confirmationCode != null) {
            req.base.base.confirmationCode = confirmationCode;
        }
        return sendLpaUserRequest(slot, token, req);
    }

    @Override
    public int uimLpaConfirmationcodeReq(int slot, int token, String confirmationCode) {
        Log.d(LOG_TAG, "uimLpaConfirmationCodeReq - slot: " + slot);
        UimLpaUserReq req = new UimLpaUserReq();
        req.base.base.event = UimLpaUserEventId.UIM_LPA_CONFIRM_CODE;
        // Null is the cancel case: the request is still sent with the confirm-code event, only
        // without a code.
        if (confirmationCode == null) {
            Log.d(LOG_TAG, "Confirmation Code cancelled");
        } else {
            req.base.base.confirmationCode = confirmationCode;
        }
        return sendLpaUserRequest(slot, token, req);
    }

    @Override
    public int uimLpaEnableProfile(int slot, int token, byte[] iccId) {
        Log.d(LOG_TAG, "uimEnableProfile() - slot: " + slot);
        UimLpaUserReq req = new UimLpaUserReq();
        req.base.base.event = UimLpaUserEventId.UIM_LPA_ENABLE_PROFILE;
        // A null iccId makes primitiveArrayToArrayList return null and addAll then throws
        // NullPointerException, so callers must pass a non-null array; the same holds for the
        // disable, delete and nickname requests.
        req.base.base.iccid.addAll(primitiveArrayToArrayList(iccId));
        return sendLpaUserRequest(slot, token, req);
    }

    @Override
    public int uimLpaDisableProfile(int slot, int token, byte[] iccId) {
        Log.d(LOG_TAG, "uimDisableProfile() - slot: " + slot);
        UimLpaUserReq req = new UimLpaUserReq();
        req.base.base.event = UimLpaUserEventId.UIM_LPA_DISABLE_PROFILE;
        req.base.base.iccid.addAll(primitiveArrayToArrayList(iccId));
        return sendLpaUserRequest(slot, token, req);
    }

    @Override
    public int uimLpaDeleteProfile(int slot, int token, byte[] iccId) {
        Log.d(LOG_TAG, "uimDeleteProfile() - slot: " + slot);
        UimLpaUserReq req = new UimLpaUserReq();
        req.base.base.event = UimLpaUserEventId.UIM_LPA_DELETE_PROFILE;
        req.base.base.iccid.addAll(primitiveArrayToArrayList(iccId));
        return sendLpaUserRequest(slot, token, req);
    }

    @Override
    public int uimLpaUpdateNickname(int slot, int token, byte[] iccId, String nickName) {
        Log.d(LOG_TAG, "uimUpdateNickname() - slot: " + slot);
        UimLpaUserReq req = new UimLpaUserReq();
        req.base.base.event = UimLpaUserEventId.UIM_LPA_UPDATE_NICKNAME;
        req.base.base.iccid.addAll(primitiveArrayToArrayList(iccId));
        req.base.base.nickname = nickName;
        return sendLpaUserRequest(slot, token, req);
    }

    @Override
    public int uimLpaeUICCMemoryReset(int slot, int token, int optionBitMask) {
        Log.d(LOG_TAG, "uimeUICCMemoryReset() - slot: " + slot);
        Log.d(LOG_TAG, "uimeUICCMemoryReset() - option: " + optionBitMask);
        UimLpaUserReq req = new UimLpaUserReq();
        req.base.base.event = UimLpaUserEventId.UIM_LPA_EUICC_MEMORY_RESET;
        // The mask is passed through unchanged; its bits are interpreted only by the HAL.
        req.base.base.resetMask = optionBitMask;
        return sendLpaUserRequest(slot, token, req);
    }

    @Override
    public int uimLpaGetProfiles(int slot, int token) {
        Log.d(LOG_TAG, "uimGetProfiles() - slot: " + slot);
        UimLpaUserReq req = new UimLpaUserReq();
        req.base.base.event = UimLpaUserEventId.UIM_LPA_GET_PROFILE;
        return sendLpaUserRequest(slot, token, req);
    }

    @Override
    public int uimLpaGetEid(int slot, int token) {
        Log.d(LOG_TAG, "uimGetEid() - slot: " + slot);
        UimLpaUserReq req = new UimLpaUserReq();
        req.base.base.event = UimLpaUserEventId.UIM_LPA_GET_EID;
        return sendLpaUserRequest(slot, token, req);
    }

    @Override
    public int uimLpaGetEuiccInfo2(int slot, int token) {
        Log.d(LOG_TAG, "uimLpaGetEuiccInfo2() - slot: " + slot);
        UimLpaUserReq req = new UimLpaUserReq();
        req.base.base.event = UimLpaUserEventId.UIM_LPA_EUICC_INFO2;
        return sendLpaUserRequest(slot, token, req);
    }

    @Override
    public int uimLpaUserConsent(int slot, int token, boolean isConsentGranted) {
        Log.d(LOG_TAG, "uimLpaUserConsent() - slot: " + slot + "userOk: " + isConsentGranted);
        UimLpaUserReq req = new UimLpaUserReq();
        req.base.base.event = UimLpaUserEventId.UIM_LPA_USER_CONSENT;
        // Only the V1_0 fields are set, so nok_reason and user_consent_type keep their defaults on
        // every service version.
        req.base.base.userOk = isConsentGranted;
        return sendLpaUserRequest(slot, token, req);
    }

    @Override
    public int uimLpaUserConsent_1_1(int slot, int token, boolean isConsentGranted, int failureCause) {
        Log.d(LOG_TAG, "uimLpaUserConsent1_1() - slot: " + slot + "userOk: " + isConsentGranted
                       + "nok_reason" + failureCause);
        UimLpaUserReq req = new UimLpaUserReq();
        req.base.base.event = UimLpaUserEventId.UIM_LPA_USER_CONSENT;
        req.base.base.userOk = isConsentGranted;
        // nok_reason lives in the V1_1 layer, so it reaches V1_1 and newer services and is dropped
        // for a V1_0 service.
        req.base.nok_reason = failureCause;
        return sendLpaUserRequest(slot, token, req);
    }

   @Override
    public int uimLpaUserConsent_1_3(int slot, int token, boolean isConsentGranted, int failureCause, int user_consent_type) {
        Log.d(LOG_TAG, "uimLpaUserConsent1_1() - slot: " + slot + "userOk: " + isConsentGranted
                       + "nok_reason" + failureCause);
        UimLpaUserReq req = new UimLpaUserReq();
        req.base.base.event = UimLpaUserEventId.UIM_LPA_USER_CONSENT;
        req.base.base.userOk = isConsentGranted;
        req.base.nok_reason = failureCause;
        // user_consent_type lives in the V1_3 layer and reaches only a V1_3 service.
        req.user_consent_type = user_consent_type;
        return sendLpaUserRequest(slot, token, req);
    }
    
    @Override
    public int uimLpaGetSrvAddr(int slot, int token) {
        Log.d(LOG_TAG, "uimLpaGetSrvAddr () - slot: " + slot);
        UimLpaUserReq req = new UimLpaUserReq();
        // Recorded before sending so the later response conversion can tag its result; the field
        // keeps the new opcode even if sending fails.
        srv_addr_opcode = UimLpaSrvAddrOp.UIM_LPA_SERVER_ADDRESS_GET_OPERATION;
        req.base.base.srvOpReq.opCode = UimLpaSrvAddrOp.UIM_LPA_SERVER_ADDRESS_GET_OPERATION;
        req.base.base.event = UimLpaUserEventId.UIM_LPA_SRV_ADDR_OPERATION;
        return sendLpaUserRequest(slot, token, req);
    }

    @Override
    public int uimLpaSetSrvAddr(int slot, int token, String smdpAddr) {
        Log.d(LOG_TAG, "uimLpaSetSrvAddr() - slot: " + slot + "smdp: " + smdpAddr);
        UimLpaUserReq req = new UimLpaUserReq();
        srv_addr_opcode = UimLpaSrvAddrOp.UIM_LPA_SERVER_ADDRESS_SET_OPERATION;
        req.base.base.srvOpReq.opCode = UimLpaSrvAddrOp.UIM_LPA_SERVER_ADDRESS_SET_OPERATION;
        // The address is passed as given; no format check is made here.
        req.base.base.srvOpReq.smdpAddress = smdpAddr;
        req.base.base.event = UimLpaUserEventId.UIM_LPA_SRV_ADDR_OPERATION;
        return sendLpaUserRequest(slot, token, req);
    }

   // **** Conversion Utils
    private static ArrayList<Byte> primitiveArrayToArrayList(byte[] arr) {
        if (arr == null) {
           return null;
        }
        ArrayList<Byte> arrayList = new ArrayList<Byte>(arr.length);
        for (byte b : arr) {
           arrayList.add(Byte.valueOf(b));
        }
        return arrayList;
     }

    /**
     * Unboxes in order; null gives null, an empty list gives a zero-length array, and a null
     * element would throw on unboxing.
     */
    private static byte[] arrayListToPrimitiveArray(ArrayList<Byte> bytes) {
        if (bytes == null) {
           return null;
        }
        byte[] ret = new byte[bytes.size()];
        for (int i = 0; i < ret.length; i++) {
           ret[i] = bytes.get(i);
        }
        return ret;
     }

    //***** Private class wrapping the HIDL interface of server
    private class UimLpa {
        private int mInstance;
        private IUimLpa mUimLpa;
        /**
         * Incremented on every link, so only the most recent link's death notice passes the check
         * in serviceDied; a notice carrying an older cookie is ignored.
         */
        private final AtomicLong mUimLpaCookie = new AtomicLong(0);
        /**
         * While true, response callbacks are dropped, getService returns null and service
         * registrations are ignored.
         */
        private boolean mIsDisposed = false;
        private final UimLpaHidlDeathRecipient mUimLpaDeathRecipient =
                new UimLpaHidlDeathRecipient();
        private final ServiceNotification mServiceNotification =
                new ServiceNotification();
        /**
         * The same response and indication stubs are given to every binding, so callbacks from a
         * rebound service arrive on the same objects.
         */
        private final IUimLpaResponse mUimLpaResp = new UimLpaHidlResponse();
        private final IUimLpaIndication mUimLpaInd = new UimLpaHidlIndication();
        private final String mInstanceName;

        private vendor.qti.hardware.radio.lpa.V1_1.IUimLpa mUimLpa1_1 = null;
        private vendor.qti.hardware.radio.lpa.V1_2.IUimLpa mUimLpa1_2 = null;
        private vendor.qti.hardware.radio.lpa.V1_3.IUimLpa mUimLpa1_3 = null;
        //***** Constructor
        public UimLpa(int instance) {
            mInstance = instance;
            mInstanceName = "UimLpa" + mInstance;
            boolean ret = false;
            try {
                ret = IServiceManager.getService().registerForNotifications(
                        "vendor.qti.hardware.radio.lpa@1.0::IUimLpa",
                        mInstanceName, mServiceNotification);
                if (!ret) {
                    Log.d(LOG_TAG, "Unable to register service start notification: ret" + ret);
                }
            } catch (RemoteException ex) {
                Log.e(LOG_TAG, "registerForServiceNotifications: " + "exception" + ex);
            }
        }
        private void resetHalInterfaces() {
            try {
                // Notifies the response handler (slot in arg1) before the proxies are
                // dropped. This needs registerResponseHandler to have been called already, since
                // mRespHdlr is used without a null check.
                mRespHdlr.sendMessage(mRespHdlr.obtainMessage(
                        UimLpaResultObj.UIM_LPA_RADIO_UNAVAILABLE, mInstance, 0, null));
                // Unlinks only the newest non-null proxy, which is the one linkToDeath was called
                // on in initUimLpaHidl.
                if(mUimLpa1_3 != null) {
                Log.d(LOG_TAG, "Service with V1_2 version died");
                mUimLpa1_3.unlinkToDeath(mUimLpaDeathRecipient);
                mUimLpa1_3 = null;
                } else if(mUimLpa1_2 != null) {
                    Log.d(LOG_TAG, "Service with V1_2 version died");
                    mUimLpa1_2.unlinkToDeath(mUimLpaDeathRecipient);
                    mUimLpa1_2 = null;
                } else if(mUimLpa1_1 != null) {
                    Log.d(LOG_TAG, "Service with V1_1 version died");
                    mUimLpa1_1.unlinkToDeath(mUimLpaDeathRecipient);
                    mUimLpa1_1 = null;
                } else {
                    Log.d(LOG_TAG, "Service with V1_0 version died");
                    mUimLpa.unlinkToDeath(mUimLpaDeathRecipient);
                    mUimLpa = null;
                }
            } catch (RemoteException ex) {
                Log.e(LOG_TAG, "serviceDied: exception" + ex);
            }
            // All four references are nulled whichever branch ran and even if unlinking threw, so
            // getService returns null until the next onRegistration rebinds.
            mUimLpa = null;
            mUimLpa1_1 = null;
            mUimLpa1_2 = null;
            mUimLpa1_3 = null;
        }
        //***** Inner Classes
        private final class UimLpaHidlResponse extends vendor.qti.hardware.radio.lpa.V1_2.IUimLpaResponse.Stub {
            @Override
            public void UimLpaUserResponse(int token, UimLpaUserResp response) {
                if(mIsDisposed) {
                    Log.e(LOG_TAG, "Uim LPA Response not exist");
                    return;
                }
                UimLpaResultObj resultObj;
                if(response != null) {
                    //creating result object.
                    resultObj = convertHidlRespToResultObj(response);
                } else {
                    resultObj = new UimLpaResultObj();
                }
                Log.d(LOG_TAG, "UimLpaUserResponse," + ((response == null) ? "null" :
                                                         response.toString()));
                Log.d(LOG_TAG, "UimLpaUserResponse," + ((resultObj == null) ? "null" :
                                                         resultObj.toString()));
                if(mQtiEuiccServiceHelper.isTokenPresentInSparseArray(token)) {
                    Message m = mQtiEuiccServiceHelper.getMessageFromToken(token);
                    QtiEuiccServiceImpl.MainThreadRequest request = (QtiEuiccServiceImpl.MainThreadRequest) m.obj;
                    request.result = resultObj;
                    m.sendToTarget();
                } else {
                    mRespHdlr.sendMessage(mRespHdlr.obtainMessage(
                            UimLpaService.EVENT_PROCESS_USER_REQ_RESP, mInstance, token, resultObj));
                }
            }
            @Override
            public void UimLpaUserResponse_1_2(int token, UimLpaUserRespV1_2 response) {
                if(mIsDisposed) {
                    Log.e(LOG_TAG, "Uim LPA Response1_2 not exist");
                    return;
                }
                Log.d(LOG_TAG, "UimLpaUserResponse1_2," + ((response == null) ? "null" :
                             response.toString()));
                UimLpaResultObj resultObj = new UimLpaResultObj();
                if (response != null) {
                    resultObj = convertHidlRespToResultObj(response.base);
                    resultObj.setUimLpaResult(response.base.result);
                    resultObj.setEuicc_info2(arrayListToPrimitiveArray(response.euicc_info2));
                } else {
                    resultObj = new UimLpaResultObj();
                }

                Log.d(LOG_TAG, "UimLpaUserResponse," + ((resultObj == null) ? "null" :
                             resultObj.toString()));

                if(mQtiEuiccServiceHelper.isTokenPresentInSparseArray(token)) {
                    Message m = mQtiEuiccServiceHelper.getMessageFromToken(token);
                    QtiEuiccServiceImpl.MainThreadRequest request = (QtiEuiccServiceImpl.MainThreadRequest) m.obj;
                    request.result = resultObj;
                    m.sendToTarget();
                } else {
                    mRespHdlr.sendMessage(mRespHdlr.obtainMessage(
                            UimLpaService.EVENT_PROCESS_USER_REQ_RESP1_2, mInstance, token, resultObj));
                }
            }

            @Override
            public void UimLpaHttpTxnCompletedResponse(int token, int result) {
                if(mIsDisposed) {
                    Log.e(LOG_TAG, "Uim Remote Client Response not exist");
                    return;
                }
                if(result == 0) {
                    Log.d(LOG_TAG, "Received Success for http request");
                }
                else {
                    Log.d(LOG_TAG, "Received failure for http request");
                }
            }
        }
        private UimLpaResultObj convertHidlRespToResultObj(UimLpaUserResp resp) {
            UimLpaResultObj resultObj = new UimLpaResultObj();

            // Profiles are parsed only for a get-profiles event and the EID only for a get-EID
            // event. Server addresses are copied whenever srvAddr is present.
            if(resp.event == UimLpaUserEventId.UIM_LPA_GET_PROFILE) {
                //setting Profiles if any.
                resultObj.setUimLpaProfiles(uimLpaRetrieveProfileInfo(resp));
            }
             Log.d(LOG_TAG, "UimLpaUserResponse," + ((resp == null) ? "null" :
                                        resp.toString()));
                 Log.d(LOG_TAG, "UimLpaUserResponse," + ((resultObj == null) ? "null" :
                                       resultObj.toString()));
            // Event and result are copied for every response, whatever the event.
            resultObj.setUimLpaUserEventId(resp.event);
            resultObj.setUimLpaResult(resp.result);
               Log.d(LOG_TAG, "UimLpaUserResponse," + ((resp == null) ? "null" :
                                       resp.event));
                 Log.d(LOG_TAG, "UimLpaUserResponse," + ((resultObj == null) ? "null" :
                                      resultObj.getUimLpaUserEventId()));
            //setting Eid if any
            if (resp.event == UimLpaUserEventId.UIM_LPA_GET_EID) {
                resultObj.setEid(arrayListToPrimitiveArray(resp.eid));
            }
            //setting smdp and smds address if any.
            if(resp.srvAddr != null) {
                resultObj.setSmdpAddress(resp.srvAddr.smdpAddress);
                resultObj.setSmdsAddress(resp.srvAddr.smdsAddress);
            }

            // Set on every result from the instance-wide field written by uimLpaGetSrvAddr or
            // uimLpaSetSrvAddr; it is 0 if neither has been called.
            resultObj.setUimLpaOpCode(srv_addr_opcode);

            Log.d(LOG_TAG, "UimLpaUserResponse," + ((resultObj == null) ? "null" :
                                  resultObj.toString()));
            return resultObj;
        }
        /**
         * Returns null, not an empty array, when the HAL lists no profiles; resp.profiles itself
         * must be non-null. Each HAL entry maps to one UimLpaProfile in the same order.
         */
        private UimLpaProfile[] uimLpaRetrieveProfileInfo(UimLpaUserResp resp) {
            UimLpaProfileInfo[] p = null;
            UimLpaProfile[] profiles = null;

            Log.d(LOG_TAG, "uimLpaRetrieveProfileInfo");
            int i = 0;
            int num = resp.profiles.size();
            Log.d(LOG_TAG, "received " + num + " profiles");

            if(num > 0) {
                profiles = new UimLpaProfile[num];
                p = resp.profiles.toArray(new UimLpaProfileInfo[num]);
                for(i = 0; i < num; i++) {
                    profiles[i] = new UimLpaProfile();
                    Log.d(LOG_TAG, "profile state " + p[i].state);
                    // Only an active state maps to true. Every other value maps to false.
                    profiles[i].setProfileState(
                            p[i].state == UimLpaProfileState.UIM_LPA_PROFILE_STATE_ACTIVE);
                    profiles[i].setProfilename(p[i].profileName);
                    profiles[i].setNickname(p[i].nickName);
                    // An empty iccid leaves the profile's iccid unset instead of storing a
                    // zero-length array.
                    if(!p[i].iccid.isEmpty()) {
                        Log.d(LOG_TAG, "profile iccid is valid");
                        profiles[i].setIccid(arrayListToPrimitiveArray(p[i].iccid));
                    }
                    profiles[i].setSpnName(p[i].spName);
                    // The icon type and icon are copied only when the type is known; for example,
                    // a profile sent with an unknown type and icon bytes ends up with neither.
                    if(p[i].iconType != UimLpaIconType.UIM_LPA_ICON_TYPE_UNKNOWN) {
                        Log.d(LOG_TAG, "profile icon type" + Integer.toString(p[i].iconType));
                        profiles[i].setIconType(p[i].iconType);
                        if (p[i].icon.size() != 0) {
                            Log.d(LOG_TAG, "profile icon");
                            profiles[i].setIcon(arrayListToPrimitiveArray(p[i].icon));
                        }
                    }
                    Log.d(LOG_TAG, "profile class" + Integer.toString(p[i].profileClass));
                    profiles[i].setProfileClass(p[i].profileClass);
                    Log.d(LOG_TAG, "profile policy" + Integer.toString(p[i].profilePolicy));
                    profiles[i].setProfilePolicy(p[i].profilePolicy);
                }
            }
            Log.d(LOG_TAG, "successfully parsed profiles");
            return profiles;
        }
        //****** UimLpa Functions
        public synchronized IUimLpa getService() {
            if (mIsDisposed) {
                return null;
            }
            if (mUimLpa1_3 != null) {
                Log.d(LOG_TAG, "Sending V1_3 service");
                return mUimLpa1_3;
            }
            if (mUimLpa1_2 != null) {
                Log.d(LOG_TAG, "Sending V1_2 service");
                return mUimLpa1_2;
            }
            if (mUimLpa1_1 != null) {
                Log.d(LOG_TAG, "Sending V1_1 service");
                return mUimLpa1_1;
            }
            Log.d(LOG_TAG, "Sending V1_0 service");
            return mUimLpa;
        }
        //***** Private Methods
        private synchronized void initUimLpaHidl() {
            Log.d(LOG_TAG, "initUimLpaHidl");
            try {
                mUimLpa = IUimLpa.getService(mInstanceName);
                if (mUimLpa == null) {
                    Log.e(LOG_TAG, "initUimLpaHidl: mUimLpaHidl == null");
                    return;
                }
                mUimLpa1_1 = vendor.qti.hardware.radio.lpa.V1_1.IUimLpa.castFrom(mUimLpa);
                if (mUimLpa1_1 != null) {
                    mUimLpa1_2 = vendor.qti.hardware.radio.lpa.V1_2.IUimLpa.castFrom(mUimLpa);
                    if(mUimLpa1_2 != null) {
                        mUimLpa1_3 = vendor.qti.hardware.radio.lpa.V1_3.IUimLpa.castFrom(mUimLpa);
                        if(mUimLpa1_3 != null) {
                            Log.d(LOG_TAG, "initUimLpa: found lpa1_3 service");
                            // The cookie is incremented before linking, so any earlier link's
                            // death notice no longer matches.
                            mUimLpa1_3.linkToDeath(mUimLpaDeathRecipient, mUimLpaCookie.incrementAndGet());
                            mUimLpa1_3.setCallback(mUimLpaResp, mUimLpaInd);
                        } else {
                            Log.d(LOG_TAG, "initUimLpaHidl: found lpa1_2 service");
                            mUimLpa1_2.linkToDeath(mUimLpaDeathRecipient, mUimLpaCookie.incrementAndGet());
                            mUimLpa1_2.setCallback(mUimLpaResp, mUimLpaInd);
                        }
                    } else {
                        Log.d(LOG_TAG, "initUimLpaHidl: found lpa1_1 service");
                        mUimLpa1_1.linkToDeath(mUimLpaDeathRecipient, mUimLpaCookie.incrementAndGet());
                        mUimLpa1_1.setCallback(mUimLpaResp, mUimLpaInd);
                    }
                } else {
                    mUimLpa.linkToDeath(mUimLpaDeathRecipient, mUimLpaCookie.incrementAndGet());
                    mUimLpa.setCallback(mUimLpaResp, mUimLpaInd);
                }
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "initUimLpaHidl: Exception=" + e);
            }
        }
        /**
         * A death notice tears down the binding only when its cookie matches the latest one
         * issued, so a notice from an earlier binding cannot reset the current one.
         */
        private final class UimLpaHidlDeathRecipient
                implements IHwBinder.DeathRecipient {
            @Override
            public void serviceDied(long cookie) {
                if (cookie != mUimLpaCookie.get()) {
                    return;
                }
                Log.e(LOG_TAG, "IUimLpa service died");
                resetHalInterfaces();
            }
        }
        /**
         * Indications are posted to mRespHdlr with the slot in arg1, except HTTP transactions,
         * which go to mProfileDownloadHdlr.
         */
        private final class UimLpaHidlIndication
        extends IUimLpaIndication.Stub {
            @Override
            public void UimLpaEndUserConsentIndication(int user_consent_type) {
                // Forwarded as LPA_END_USER_CONSENT_INDICATION with arg2 set to 1. The consent type
                // argument is not passed on.
                Log.d(LOG_TAG, "UimLpaEndUserConsentIndication");
                mRespHdlr.sendMessage(mRespHdlr.obtainMessage(
                             UimLpaService.LPA_END_USER_CONSENT_INDICATION, mInstance, 1, null));
            }

            @Override
            public void UimLpaHttpTxnIndication(UimLpaHttpTransactionInd txnInd) {
                Log.d(LOG_TAG, "UimLpaHttpTxnIndication");
                if (mConnectivity != null ) {
                    mNetworkInfo = mConnectivity.getActiveNetworkInfo();
                    if ((mNetworkInfo != null) && (mNetworkInfo.isConnected() == true)) {
                        Log.d(LOG_TAG, "Network connectivity available over "
                                        + mNetworkInfo.getType());
                        // Posted at once with this slot; the HTTP work runs in an AsyncTask that
                        // the handler starts.
                        mProfileDownloadHdlr.sendMessage(
                                mProfileDownloadHdlr.obtainMessage(
                                                EVENT_DOWNLOAD_PROFILE, mInstance, 0, txnInd));
                    }
                    else {
                        Log.d(LOG_TAG, "No Network connectivity - retry");
                        // Only one transaction can be replayed. A second indication arriving
                        // without a network replaces mDeferredMessage and arms a second timeout;
                        // the first then fails on its own timeout.
                        mWaitingforRetry = true;
                        mCurrentSlot = mInstance;
                        mDeferredMessage = txnInd;
                        mProfileDownloadHdlr.sendMessageDelayed(
                            mProfileDownloadHdlr.obtainMessage(
                                    EVENT_RETRY_DOWNLOAD_TIMEOUT, mInstance, 0, txnInd),
                                    mHttpRetryTime);
                    }
                }
            }
            @Override
            public void UimLpaAddProfileProgressIndication(UimLpaAddProfileProgressInd progressInd) { // for 1_0
                Log.d(LOG_TAG, "UimLpaAddProfileProgressIndication");
                UimLpaDownloadProgress progress = new UimLpaDownloadProgress();
                progress.setStatus(progressInd.status);
                progress.setCause(progressInd.cause);
                progress.setProgress(progressInd.progress);
                progress.setProfilePolicyMask(progressInd.policyMask);
                progress.setUserConsent(progressInd.userConsentRequired);
                Log.i(LOG_TAG,  progressInd.toString());
                mRespHdlr.sendMessage(mRespHdlr.obtainMessage(
                             UimLpaService.EVENT_DOWNLOAD_PROGRESS_INDICATION, mInstance, 0, progress));
            }
            @Override
            public void UimLpaAddProfileProgressIndication_1_1(UimLpaAddProfileProgressIndV1_1 progressInd) {
                Log.d(LOG_TAG, "UimLpaAddProfileProgressIndication");
                UimLpaDownloadProgress progress = new UimLpaDownloadProgress();
                progress.setStatus(progressInd.base.status);
                progress.setCause(progressInd.base.cause);
                progress.setProgress(progressInd.base.progress);
                progress.setProfilePolicyMask(progressInd.base.policyMask);
                progress.setUserConsent(progressInd.base.userConsentRequired);
                progress.setProfileName(progressInd.profileName);
                Log.i(LOG_TAG,  progressInd.toString());
                mRespHdlr.sendMessage(mRespHdlr.obtainMessage(
                             UimLpaService.EVENT_DOWNLOAD_PROGRESS_INDICATION, mInstance, 0, progress));
            }
             @Override
            public void UimLpaAddProfileProgressIndication_1_3(vendor.qti.hardware.radio.lpa.V1_3.UimLpaAddProfileProgressIndV1_1 progressInd) {
                Log.d(LOG_TAG, "UimLpaAddProfileProgressIndication");
                UimLpaDownloadProgress progress = new UimLpaDownloadProgress();
                progress.setStatus(progressInd.base.base.status);
                progress.setCause(progressInd.base.base.cause);
                progress.setProgress(progressInd.base.base.progress);
                progress.setProfilePolicyMask(progressInd.base.base.policyMask);
                progress.setUserConsent(progressInd.base.base.userConsentRequired);
                progress.setProfileName(progressInd.base.profileName);
                Log.i(LOG_TAG,  progressInd.toString());
                progress.set_user_consent_type(progressInd.user_consent_type);
                mRespHdlr.sendMessage(mRespHdlr.obtainMessage(
                             UimLpaService.EVENT_DOWNLOAD_PROGRESS_INDICATION, mInstance, 0, progress));
            }
        }
        /**
         * The service manager calls onRegistration for every registration of the interface; only
         * this slot's instance name triggers a bind. A restarted service registers again, so this
         * is also the rebind path after serviceDied.
         */
        private final class ServiceNotification
                extends IServiceNotification.Stub {
            @Override
            public void onRegistration(String fqName, String name, boolean preexisting) {
                if (mInstanceName.equals(name) && !mIsDisposed) {
                    Log.d(LOG_TAG, "ServiceNotification - onRegistration");
                    initUimLpaHidl();
                    return;
                }
                Log.d(LOG_TAG, "onRegistration: Ignoring.");
            }
        }
    }

    //**** Download profile async handler
    protected Handler mProfileDownloadHdlr = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // Each message starts its own AsyncTask, and execute() runs such tasks one at a
                // time on the shared serial executor. mDeferredMessage stays set until the task
                // finishes.
                case EVENT_DOWNLOAD_PROFILE: {
                    int slot = msg.arg1;
                    UimLpaHttpTransactionInd txnInd =
                                    (UimLpaHttpTransactionInd) msg.obj;
                    mWaitingforRetry = false;
                    new LpaHidlDownloadProfileTask(slot).execute(txnInd);
                    break;
                }
                case EVENT_RETRY_DOWNLOAD_TIMEOUT: {
                    UimLpaHttpTransactionInd txnInd =
                           (UimLpaHttpTransactionInd) msg.obj;
                    int slot = msg.arg1;
                    // Removes only this transaction's timeout. The transaction is then reported to
                    // the HAL as failed (result 1) with an empty body and no headers.
                    removeMessages(EVENT_RETRY_DOWNLOAD_TIMEOUT, txnInd);
                    Log.d(LOG_TAG, "could not connect to network");

                    // The flag is cleared only if this is still the current deferral, so a timeout
                    // for a replaced transaction leaves the newer one waiting.
                    if (mDeferredMessage == txnInd) {
                        mWaitingforRetry = false;
                    }
                    int txnId = txnInd.tokenId;
                    ArrayList<Byte> respData = new ArrayList<Byte>();
                    ArrayList<UimLpaHttpCustomHeader> respCustHeader =
                                       new ArrayList<UimLpaHttpCustomHeader>();

                    // Returning here skips the reset below, so mDeferredMessage keeps this
                    // transaction; mWaitingforRetry is already false, so onAvailable will not
                    // replay it.
                    if (mUimLpaHals[slot] == null) {
                        Log.e(LOG_TAG, "Server is not connected");
                        return;
                    }
                    if (mUimLpaHals[slot].getService() == null) {
                        Log.e(LOG_TAG, "Sevice is not connected");
                        return;
                    }
                    try {
                        mUimLpaHals[slot].getService().UimLpaHttpTxnCompletedRequest(txnId, 1,
                                         respData, respCustHeader);
                    } catch (RemoteException ex) {
                        Log.e(LOG_TAG, "UimLpaHttpTxnCompletedRequest: "
                                     + "exception" + ex);
                    }

                    // Resets the deferral state it holds after the failure has been reported, so a
                    // later network callback finds nothing to replay.
                    if (mDeferredMessage == txnInd) {
                        mCurrentSlot = 0;
                        mDeferredMessage = null;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Runs one HTTPS POST for a HAL transaction on a background thread and reports the outcome to
     * the HAL whenever that slot's service is bound.
     */
    private class LpaHidlDownloadProfileTask extends AsyncTask<UimLpaHttpTransactionInd, Void, Integer> {
        int slotId = 0;
        public LpaHidlDownloadProfileTask(int slot) {
            slotId = slot;
        }
        /**
         * Only txnInd[0] is used. A connection is opened only while mNetworkInfo reports
         * connected; otherwise status stays 0 and the HAL receives result 1.
         */
        protected Integer doInBackground(UimLpaHttpTransactionInd... txnInd) {
            HttpsURLConnection conn = null;
            String url = txnInd[0].url.toString();
            String type = txnInd[0].contentType.toString();
            int txnId = txnInd[0].tokenId;
            // A null payload yields null here; it is first dereferenced inside the request try
            // block, where the resulting exception counts as a failed transfer.
            byte reqData[] = arrayListToPrimitiveArray(txnInd[0].payload);
            int hdr_count = txnInd[0].customHeaders.size();
            ArrayList<UimLpaHttpCustomHeader> custom_headers =
                                                txnInd[0].customHeaders;
            byte response[] = null;
            int status = 0;
            ArrayList<Byte> respData = new ArrayList<Byte>();
            ArrayList<UimLpaHttpCustomHeader> respCustHeader =
                                              new ArrayList<UimLpaHttpCustomHeader>();

            Log.d(LOG_TAG, "URL- " + url);
            Log.d(LOG_TAG, "Content Type - " + type);
            Log.d(LOG_TAG, "header count - "+ hdr_count);
            if ((mNetworkInfo != null) && (mNetworkInfo.isConnected() == true)) {
                try {
                    final URL uri = new URL(url);
                    // The cast requires an https URL; a plain http URL throws ClassCastException,
                    // which is caught here and leaves conn null.
                    conn = (HttpsURLConnection) uri.openConnection();
                } catch (Exception e) {
                    Log.d(LOG_TAG, "exception "+e);
                }
            }
            if (conn != null) {
                try {
                    // http_conn_fail picks the context: 0 selects ssl_context and 1 selects
                    // ssl_context1. The first time ssl_context1 is chosen, ssl_context_reinit_flag
                    // drops to 0 and ssl_context1 is not rebuilt after that.
                    if(http_conn_fail > 0) {
                        Log.d(LOG_TAG, "Trying ssl_context");
                        conn.setSSLSocketFactory(ssl_context1.getSocketFactory());
                        ssl_context_reinit_flag = 0;
                    } else {
                        Log.d(LOG_TAG, "Trying ssl_context1");
                        conn.setSSLSocketFactory(ssl_context.getSocketFactory());
                    }
                    // The HAL's custom headers are applied after the fixed ones, so a custom
                    // Content-Type or Accept replaces them.
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", type);
                    conn.setRequestProperty("Content-Length", Integer.toString(reqData.length));
                    conn.setRequestProperty("Accept", "application/json");
                    for (UimLpaHttpCustomHeader hdr : custom_headers) {
                        Log.d(LOG_TAG," header name - " + hdr.headerName.toString() +
                                      " header value - " + hdr.headerValue.toString());
                        conn.setRequestProperty(hdr.headerName.toString(), hdr.headerValue.toString());
                    }
                    // The whole payload is written first; getResponseCode then completes the
                    // request and reads the status.
                    OutputStream os = conn.getOutputStream();
                    os.write(reqData);
                    os.flush();
                    os.close();
                    status = conn.getResponseCode();
                    Log.d(LOG_TAG, "http status code " + status);
                    // A body is read only for 200, in 1024-byte chunks until end of stream; a 204
                    // leaves response null.
                    if (status == HttpsURLConnection.HTTP_OK) {
                        Log.d(LOG_TAG, "Connected to http server successfully ");

                        Log.d(LOG_TAG, "Response Header...");

                        // Get the response header from the server
                        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                            Log.d(LOG_TAG, "Key : " + header.getKey() + ", Value : " + header.getValue());
                        }
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        InputStream is = conn.getInputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        response = bos.toByteArray();
                        Log.d(LOG_TAG, "JSON response");
                        Log.d(LOG_TAG, new String(response));
                    } else if (status == HttpsURLConnection.HTTP_NO_CONTENT) {
                        Log.d(LOG_TAG, "Connected to http server successfully No Content");
                      }
                } catch (Exception e) {
                       // Each failure flips http_conn_fail, so a run of failures alternates
                       // contexts: starting at 0, a failure sets 1 and the next transfer uses
                       // ssl_context1; if that one also fails, the value returns to 0.
                       if(http_conn_fail > 0) {
                           http_conn_fail = 0;
                       } else {
                           http_conn_fail = 1;
                       }
                       // ssl_context1 is rebuilt only while the flag is still 1, that is before it
                       // has first been used.
                       if(ssl_context_reinit_flag > 0) {
                           try {
                               ApplicationInfo appInfo = new ApplicationInfo();
                               appInfo.targetSdkVersion = 10000;
                               appInfo.targetSandboxVersion = 1;

                               String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                               tmf1 = TrustManagerFactory.getInstance(defaultAlgorithm);
                               tmf1.init((KeyStore)null);
                               ssl_context1 = SSLContext.getInstance("TLS");
                               ssl_context1.init(null, tmf1.getTrustManagers(), null);
                           } catch(Exception ex) {
                               Log.d(LOG_TAG, "exception "+ex);
                           }
                       }
                       Log.d(LOG_TAG, "Error downloading profile ", e);
                       e.printStackTrace();
                } finally {
                    if(conn != null) {
                         Log.d(LOG_TAG, "Disconnecting connection");
                         conn.disconnect();
                    }
                }
            }

            int result;
            // Only 200 and 204 count as success; any other status counts as failure. Status stays
            // 0 when no connection was opened or an exception was thrown before a response code
            // was read.
            if (status == HttpsURLConnection.HTTP_OK
                    || status == HttpsURLConnection.HTTP_NO_CONTENT) {
                Log.d(LOG_TAG, "Success from server");
                result = 0;
                // Any success returns the admin-protocol header; Content-Type, echoing the
                // request's type, and Content-Length are added only when a 200 body was read. For
                // example, a 200 with 512 bytes yields three headers and Content-Length 512, while
                // a 204 yields one header and empty data.
                UimLpaHttpCustomHeader respHeader =
                                       new UimLpaHttpCustomHeader();
                respHeader.headerName = new String("X-Admin-Protocol");
                respHeader.headerValue = new String("gsma/rsp1");
                respCustHeader.add(respHeader);
                if (response != null) {
                    Log.d(LOG_TAG, "received bytes " + response.length + " from server");
                    UimLpaHttpCustomHeader contentType =
                                           new UimLpaHttpCustomHeader();
                    contentType.headerName = new String("Content-Type");
                    contentType.headerValue = type;
                    respCustHeader.add(contentType);
                    UimLpaHttpCustomHeader contentLength =
                                           new UimLpaHttpCustomHeader();
                    contentLength.headerName = new String("Content-Length");
                    contentLength.headerValue = Integer.toString(response.length);
                    respCustHeader.add(contentLength);
                    respData.addAll(primitiveArrayToArrayList(response));
                }
            } else {
                // Any other status, including 0, reaches the HAL as result 1 with empty data and
                // no headers.
                Log.d(LOG_TAG, "received null payload from server");
                result = 1;
            }

            // Returning early skips the HAL report and also leaves mDeferredMessage as it is.
            if (mUimLpaHals[slotId] == null) {
                Log.e(LOG_TAG, "Server is not connected");
                return 1;
            }
            if (mUimLpaHals[slotId].getService() == null) {
                Log.e(LOG_TAG, "Sevice is not connected");
                return 1;
            }

            try {
                mUimLpaHals[slotId].getService().UimLpaHttpTxnCompletedRequest(txnId, result,
                                    respData, respCustHeader);
            } catch (RemoteException ex) {
                Log.e(LOG_TAG, "UimLpaHttpTxnCompletedRequest: "
                                    + "exception" + ex);
            }

            // Clears deferral state that holds this transfer, so one deferred meanwhile is still
            // replayed.
            if (mDeferredMessage == txnInd[0]) {
                mCurrentSlot = 0;
                mDeferredMessage = null;
            }
            // Returns 0 once the HAL call was attempted, even if that call threw.
            return 0;
        }
    }
}
