/*
 * Bridges an LPA service to the vendor IUimLpa HAL for one SIM slot. It binds the HAL by its
 * declared service name, registers response and indication callbacks, and binds again when the
 * binder dies. User operations are built as UimLpaUserReq messages on a common default and sent
 * with a caller token. Replies go either to a main-thread request waiting on that token or to the
 * registered response handler. The HAL can also ask this side to run HTTPS POSTs: these pass
 * through mProfileDownloadHdlr to an AsyncTask that reports the outcome back to the HAL. Without a
 * network, one transaction is parked in mDeferredMessage until the network callback resends it or
 * a retry timeout reports failure.
 */
package com.qualcomm.qti.lpa;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qualcomm.qti.servicelib.ServiceLib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import vendor.qti.hardware.radio.lpa.IUimLpa;
import vendor.qti.hardware.radio.lpa.IUimLpaIndication;
import vendor.qti.hardware.radio.lpa.IUimLpaResponse;
import vendor.qti.hardware.radio.lpa.UimLpaAddProfileProgressInd;
import vendor.qti.hardware.radio.lpa.UimLpaHttpCustomHeader;
import vendor.qti.hardware.radio.lpa.UimLpaHttpTransactionInd;
import vendor.qti.hardware.radio.lpa.UimLpaIconType;
import vendor.qti.hardware.radio.lpa.UimLpaProfileInfo;
import vendor.qti.hardware.radio.lpa.UimLpaProfileState;
import vendor.qti.hardware.radio.lpa.UimLpaSrvAddrOp;
import vendor.qti.hardware.radio.lpa.UimLpaSrvAddrOpReq;
import vendor.qti.hardware.radio.lpa.UimLpaUserEventId;
import vendor.qti.hardware.radio.lpa.UimLpaUserReq;
import vendor.qti.hardware.radio.lpa.UimLpaUserResp;

/**
 * Each instance serves one slot. The slot id fixes the HAL instance name and is placed in arg1 of
 * every message forwarded to the response handler.
 */
public class UimLpaAidl implements IUimLpaClientInterface {

    private final String LOG_TAG = "UimLpaAidl";

    private Context mContext;
    private UimLpaAidlDeathRecipient mAidlDeathRecipient;
    private QtiEuiccServiceHelper mQtiEuiccServiceHelper;

    private IUimLpaResponse mUimLpaResponseAidl;
    private IUimLpaIndication mUimLpaIndicationAidl;
    /**
     * Static, so all instances share it and the handler registered last receives every slot's
     * responses and indications; arg1 tells the slots apart.
     */
    private static Handler mRespHdlr;

    private final String IUIM_LPA_STABLE_AIDL_SERVICE_INSTANCE = "UimLpa";
    /**
     * The prefix followed by the slot id, so slot 1 binds the instance named UimLpa1.
     */
    private String mServiceInstance;
    private IUimLpa mUimLpa;
    private IBinder mBinder;
    /**
     * Set when an HTTP indication is deferred for lack of network. Cleared when a resend is
     * handled or the deferred transaction's timeout fires. The network callback resends only while
     * it is true.
     */
    private boolean mWaitingforRetry = false;
    /**
     * The constructor overwrites this from a system property, so the initializer holds only until
     * then.
     */
    private int mHttpRetryTime = 120000; // 2 minutes
    /**
     * Default-trust TLS setup built in the constructor. It is used for HTTP transactions while
     * http_conn_fail is 0.
     */
    private TrustManagerFactory tmf;
    private SSLContext ssl_context;
    /**
     * Flips between 0 and 1 on each failed HTTP attempt and chooses which SSL context the next
     * attempt uses.
     */
    private int http_conn_fail = 0;
    /**
     * Phone count from TelephonyManager. Slots at or above it fail lpaValidatePreconditions.
     */
    private int mSimSlots = 0;
    /**
     * Slot of the deferred transaction, passed as arg1 when it is resent. Reset to 0 when the
     * deferral is cleared.
     */
    private int mCurrentSlot = 0;
    /**
     * Opcode of the most recent server-address get or set. It is copied into every converted user
     * response.
     */
    private int srv_addr_opcode = 0;
    /**
     * Starts at 1 and drops to 0 the first time ssl_context1 is used; after that, failures no
     * longer rebuild ssl_context1.
     */
    private int ssl_context_reinit_flag = 1;
    /**
     * Second TLS setup, built in the failure path of an HTTP attempt and used by the attempt that
     * follows it.
     */
    private TrustManagerFactory tmf1;
    private SSLContext ssl_context1;

    /**
     * Guards the joint swap of mUimLpa and the callback objects during binding and reset. Request
     * paths read mUimLpa without taking it.
     */
    private final Object mHalSync = new Object();
    private int mSlotId;

    private ConnectivityManager mConnectivity = null;
    private NetworkInfo mNetworkInfo = null;
    /**
     * The only HTTP transaction waiting for network. It is compared by reference with the
     * indication a task or timeout has finished, so only that exact object clears it.
     */
    private UimLpaHttpTransactionInd mDeferredMessage = null;

    private static final int EVENT_DOWNLOAD_PROFILE  = 12;
    private static final int EVENT_RETRY_DOWNLOAD_TIMEOUT  = 13;
    private static final int EVENT_PROCESS_USER_REQ_RESP = 14;

    /**
     * Registered in the constructor for networks with internet capability. It refreshes
     * mNetworkInfo and triggers resends only; first sends are decided in uimLpaHttpTxnIndication.
     */
    private ConnectivityManager.NetworkCallback nwCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            Log.d(LOG_TAG, "default network connected");
            if (mConnectivity != null) {
                // The network passed in need not be the active one, so connectivity is checked
                // again through the active network info before anything is resent.
                mNetworkInfo = mConnectivity.getActiveNetworkInfo();
                // A deferred transaction is resent only while a retry is pending. Its pending
                // timeout is removed first so the HAL does not also get a failure completion for
                // the same token; one it replaced keeps its own timeout.
                if (mWaitingforRetry &&
                    mNetworkInfo != null &&
                    mNetworkInfo.isConnected()) {
                    Log.d(LOG_TAG, "Default network connected - retry");
                    mProfileDownloadHdlr.removeMessages(EVENT_RETRY_DOWNLOAD_TIMEOUT,
                            mDeferredMessage);
                    if (mDeferredMessage != null) {
                        /* post message to profile download handler */
                        Message msg = mProfileDownloadHdlr.obtainMessage(EVENT_DOWNLOAD_PROFILE, mCurrentSlot,
                                0, mDeferredMessage);
                        // mDeferredMessage is not cleared here. The download task clears it after
                        // reporting, so it stays set while the POST runs.
                        msg.sendToTarget();
                    }
                }
            }
        }
        @Override
        public void onLost(Network network) {
            Log.d(LOG_TAG, "default network disconnected");
            // Nothing else happens here; each new indication checks the active network again for
            // itself.
            mNetworkInfo = null;
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this object. Resends and timeouts are therefore handled one at a time in posting
     * order.
     */
    protected Handler mProfileDownloadHdlr = new  Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                /* If wireless access is available, proceed with profile download */
                case EVENT_DOWNLOAD_PROFILE: {
                    // arg1 is mSlotId for direct sends and mCurrentSlot for resends.
                    int slot = msg.arg1;
                    UimLpaHttpTransactionInd msgReq = (UimLpaHttpTransactionInd) msg.obj;
                    // Cleared before the task starts, so a network callback during the POST does
                    // not post the same transaction again.
                    mWaitingforRetry = false;
                    /* Do profile download */
                    LpaAidlDownloadProfileTask task = new LpaAidlDownloadProfileTask(slot);
                    // The POST and the report to the HAL run on AsyncTask's background executor,
                    // not on this handler's thread.
                    task.execute(msgReq);
                } break;

                /* If no wireless access is available even after retry timer */
                case EVENT_RETRY_DOWNLOAD_TIMEOUT:{
                    UimLpaHttpTransactionInd msgReq = (UimLpaHttpTransactionInd) msg.obj;
                    // Only this transaction's timeout is cleared; a transaction deferred after it
                    // keeps its own timeout and its deferral.
                    removeMessages(EVENT_RETRY_DOWNLOAD_TIMEOUT, msgReq);
                    /*Send HTTP txn completed with failure*/
                    Log.d(LOG_TAG, "could not connect to network");
                    // Only the transaction that is currently deferred ends the waiting state. A
                    // superseded one leaves the newer deferral waiting.
                    if (mDeferredMessage == msgReq) {
                        mWaitingforRetry = false;
                    }
                    // With no HAL bound the failure cannot be reported. Returning here skips the
                    // clearing of the deferred state further down.
                    if (mUimLpa == null) {
                        Log.e(LOG_TAG, "Server is not connected");
                        return;
                    }
                    // The failure report has an empty body and no headers; only the token and
                    // result 1 carry meaning.
                    int tokenId = msgReq.tokenId;
                    ArrayList<Byte> response = new ArrayList<>();
                    ArrayList<UimLpaHttpCustomHeader> respCustHeader = new ArrayList<>();
                    try{
                    mUimLpa.uimLpaHttpTxnCompletedRequest(tokenId, 1/*FAILURE*/,
                             arrayListToPrimitiveArray(response),
                            respCustHeader.toArray(new UimLpaHttpCustomHeader[0]));
                    } catch (RemoteException ex) {
                            Log.e(LOG_TAG, "UimLpaHttpTxnCompletedRequest: exception" + ex);
                    }
                    // Cleared after the report, in the same way as the download task, so a
                    // deferral made later survives.
                    if (mDeferredMessage == msgReq) {
                        mCurrentSlot = 0;
                        mDeferredMessage = null;
                    }
                } break;
            }
        }
    };



    /**
     * Called when the HAL process dies. It drops the stale binder and proxies, then binds again
     * through initUimLpaAidl, which registers fresh callback objects.
     */
    final class UimLpaAidlDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Log.e(LOG_TAG, "IUimLpa Died");
            resetHalInterfaces();
            initUimLpaAidl();
        }
    }

    /**
     * Receives HAL replies to requests sent through mUimLpa.
     */
    class UimLpaResponseAidl extends IUimLpaResponse.Stub {
        public final int getInterfaceVersion() {
            return 1;
        }
        public String getInterfaceHash() {
            return "97897c77c52681cded4336885835d7739b3f3f5b";
        }

        /**
         * Acknowledges a completion report sent by the download task or the retry timeout; 0 means
         * success. The result is only logged and nothing is forwarded.
         */
        public void uimLpaHttpTxnCompletedResponse(int token, int result) {
            if (result == 0) {
                Log.d(LOG_TAG, "Received Success for http request");
            } else {
                Log.d(LOG_TAG, "Received failure for http request");
            }
        }

        /**
         * serial is the token that was passed to sendLpaUserRequest. A null response still
         * produces an empty result object, so a waiting caller is released either way.
         */
        public void uimLpaUserResponse(int serial, UimLpaUserResp response) {

            Log.d(LOG_TAG,"UimLpaUserResponse," + response);
            UimLpaResultObj resultObj;
            if (response!=null) {
                resultObj = convertAidlRespToResultObj(response);
            }
            else {
                resultObj = new UimLpaResultObj();
            }
            // Tokens registered with QtiEuiccServiceHelper belong to a caller waiting on a
            // MainThreadRequest: its result is filled in and the stored message is sent to its
            // target. Any other token goes to the shared handler, with the slot in arg1 and the
            // serial in arg2.
            if (mQtiEuiccServiceHelper.isTokenPresentInSparseArray(serial)) {
                Message msg = mQtiEuiccServiceHelper.getMessageFromToken(serial);
                QtiEuiccServiceImpl.MainThreadRequest request =
                        (QtiEuiccServiceImpl.MainThreadRequest) msg.obj;
                request.result = resultObj;
                msg.sendToTarget();
            } else {
                /* generic LPA response event */
                mRespHdlr.sendMessage(mRespHdlr.obtainMessage(
                            UimLpaService.EVENT_PROCESS_USER_REQ_RESP1_2,
                            mSlotId, serial, resultObj));
            }
        }
    }
    class UimLpaIndicationAidl extends IUimLpaIndication.Stub {
        public final int getInterfaceVersion() {
            return 1;
        }
        public String getInterfaceHash() {
            return "97897c77c52681cded4336885835d7739b3f3f5b";
        }
        /**
         * Copies each indication field into a UimLpaDownloadProgress and forwards it with the slot
         * in arg1.
         */
        public void uimLpaAddProfileProgressIndication(UimLpaAddProfileProgressInd progressInd) {
              Log.d(LOG_TAG,"UimLpaAddProfileProgressIndication");
              UimLpaDownloadProgress progress = new UimLpaDownloadProgress();
              progress.setStatus(progressInd.status);
              progress.setCause(progressInd.cause);
              progress.setProgress(progressInd.progress);
              progress.setProfilePolicyMask(progressInd.policyMask);
              progress.setUserConsent(progressInd.userConsentRequired);
              Log.i(LOG_TAG, progressInd.toString());
              /* download progress event */
              mRespHdlr.sendMessage(mRespHdlr.obtainMessage(
                    UimLpaService.EVENT_DOWNLOAD_PROGRESS_INDICATION, mSlotId, 0, progress));
        }
        /**
         * Forwards only the slot: arg2 is fixed at 1 and the message carries no object.
         */
        public void uimLpaEndUserConsentIndication(int user_consent_type) {
              Log.d(LOG_TAG,"UimLpaEndUserConsentIndication");
              /* close user consent UI event */
              mRespHdlr.sendMessage(mRespHdlr.obtainMessage(
                      UimLpaService.LPA_END_USER_CONSENT_INDICATION, mSlotId, 1, null));
        }

        /**
         * Each indication is sent at once when the active network is connected and deferred
         * otherwise. When mConnectivity is null, nothing is posted and no timeout is set for the
         * token.
         */
        public void uimLpaHttpTxnIndication(UimLpaHttpTransactionInd txnInd) {
              Log.d(LOG_TAG,"UimLpaHttpTxnIndication");
              int minTimeToStart;
              if (mConnectivity != null) {
                  mNetworkInfo = mConnectivity.getActiveNetworkInfo();
                  if (mNetworkInfo != null &&
                      mNetworkInfo.isConnected()) {
                      Log.d(LOG_TAG, "Network connectivity available over " + mNetworkInfo.getType());
                      minTimeToStart = 0;
                      /* post message to profile download handler */
                      mProfileDownloadHdlr.sendMessage(mProfileDownloadHdlr.obtainMessage(
                            EVENT_DOWNLOAD_PROFILE, mSlotId, minTimeToStart, txnInd));
                  } else {
                      Log.d(LOG_TAG, "No Network connectivity - retry");
                      // Only one transaction can be resent. A second indication that arrives
                      // while waiting overwrites mDeferredMessage; the first then fails on its
                      // own timeout.
                      mWaitingforRetry = true;
                      mCurrentSlot = mSlotId;
                      mDeferredMessage = txnInd;
                      /* Try txn after given delay */
                      mProfileDownloadHdlr.sendMessageDelayed(mProfileDownloadHdlr.obtainMessage(
                                EVENT_RETRY_DOWNLOAD_TIMEOUT, mSlotId, 0, txnInd), mHttpRetryTime);
                  }
              }
        }
    }

    /**
     * Must be called before HAL callbacks arrive, since the indication and response paths send to
     * mRespHdlr without a check. Because the field is static, the last call applies to every slot.
     */
    public void registerResponseHandler(Handler responseHandler) {
        mRespHdlr = responseHandler;
    }

    /**
     * Sets up the default TLS context, reads the retry timer, and registers for network changes
     * before binding the HAL. mConnectivity is therefore already set when the callbacks registered
     * by initUimLpaAidl can first fire.
     */
    public UimLpaAidl(int slotId, Context context) {
        mContext = context;
        mSlotId = slotId;
        mServiceInstance = IUIM_LPA_STABLE_AIDL_SERVICE_INSTANCE + mSlotId;
        mAidlDeathRecipient = new UimLpaAidlDeathRecipient();
        mQtiEuiccServiceHelper = QtiEuiccServiceHelper.getInstance();
        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(
                Context.TELEPHONY_SERVICE);
        mSimSlots = telephonyManager.getPhoneCount();
        // If any step throws, only a log is left and ssl_context may stay null or uninitialised.
        try {
            String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            tmf = TrustManagerFactory.getInstance(defaultAlgorithm);
            tmf.init((KeyStore)null);
            ssl_context = SSLContext.getInstance("TLS");
            Log.i(LOG_TAG, "Initializing ssl context");
            ssl_context.init(null,tmf.getTrustManagers(),null);
        } catch(Exception e) {
            Log.d(LOG_TAG,"exception " + e);
        }
        /* Reading the retry timer value in minutes from system property */
        int downloadRetryTimer = SystemProperties.getInt("persist.radio.httptimer", 2);
        // Values of 5 or more fall back to 2. For example, 3 gives 3 * 60000 = 180000 ms and 7
        // gives 2 * 60000 = 120000 ms. Smaller values, 0 included, are used as read.
        if (downloadRetryTimer >= 5) {
            downloadRetryTimer = 2;
        }
        /* convert minutes to milli seconds */
        mHttpRetryTime = 60000 * downloadRetryTimer;

        mConnectivity =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mConnectivity != null) {
            Log.d(LOG_TAG, "Registering for default connectivity status change");
            NetworkRequest nwRequest = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
            // Only the internet capability is requested, so the callback fires for whichever
            // network satisfies it.
            mConnectivity.requestNetwork(nwRequest, nwCallback);
        }
        initUimLpaAidl();
    }

    private void initUimLpaAidl() {
        IUimLpa uimLpa;
        Log.i(LOG_TAG, "initUimLpaAidl");
        // The HAL is looked up by its declared AIDL service name. On failure only a log is left
        // and mUimLpa stays null, so later requests are not sent and return 1.
        ServiceLib serviceLibObj = new ServiceLib();
        mBinder = (IBinder) serviceLibObj.waitForDeclaredService("vendor.qti.hardware.radio.lpa.IUimLpa/" + mServiceInstance);
        if (mBinder == null) {
            Log.e(LOG_TAG,"initUimLpaAidl failed");
            return;
        }
        // Wraps the binder in an IUimLpa proxy. A null result leaves mUimLpa unset, as when the
        // binder lookup fails.
        uimLpa = IUimLpa.Stub.asInterface(mBinder);
        if (uimLpa == null) {
            Log.e(LOG_TAG, "Get binder for UimLpa StableAIDL failed");
            return;
        }
        Log.i(LOG_TAG, "Get binder for UimLpa StableAIDL is successful");

        try {
            // Linked before the callbacks are registered, so a death during registration still
            // leads to a rebind. If linking throws, binding goes on without death notification.
            mBinder.linkToDeath(mAidlDeathRecipient, 0);
        } catch (RemoteException ex) {
            Log.e(LOG_TAG, "initUimLpaAidl: Exception=" + ex);
        }

        // New callback objects are created on every bind. mUimLpa is set only after setCallback
        // has been tried, and it is set even if that call threw.
        synchronized (mHalSync) {
            Log.i(LOG_TAG, "creating a interface response object");
            mUimLpaResponseAidl = new UimLpaResponseAidl();
            mUimLpaIndicationAidl = new UimLpaIndicationAidl();
            try {
                Log.i(LOG_TAG, "calling setcallback to qcril");
                uimLpa.setCallback(mUimLpaResponseAidl, mUimLpaIndicationAidl);
            } catch (RemoteException ex) {
                Log.e(LOG_TAG, "Failed to call setCallbacks stable AIDL API" + ex);
            }
            mUimLpa = uimLpa;
        }
    }

    /**
     * Clearing mUimLpa makes every request path return 1 until a later bind sets it again. Any
     * exception from unlinking is swallowed.
     */
    private void resetHalInterfaces() {
        Log.d(LOG_TAG, "resetHalInterfaces: Resetting HAL interfaces.");
        if (mBinder != null) {
            try {
                mBinder.unlinkToDeath(mAidlDeathRecipient, 0);
                mBinder = null;
            } catch (Exception e) {
            }
        }
        synchronized (mHalSync) {
            mUimLpa = null;
            mUimLpaResponseAidl = null;
            mUimLpaIndicationAidl = null;
        }
    }

    /**
     * Profiles and the EID are copied only for their own events; server addresses are copied
     * whenever the response has them.
     */
    private UimLpaResultObj convertAidlRespToResultObj(UimLpaUserResp response) {
        UimLpaResultObj resultObj = new UimLpaResultObj();
        if (response.event == UimLpaUserEventId.UIM_LPA_GET_PROFILE) {
            resultObj.setUimLpaProfiles(uimLpaRetrieveProfileInfo(response));
        }
        resultObj.setUimLpaUserEventId(response.event);
        resultObj.setUimLpaResult(response.result);
        if (response.event == UimLpaUserEventId.UIM_LPA_GET_EID) {
            resultObj.setEid(response.eid);
        }
        if (response.srvAddr != null) {
            resultObj.setSmdpAddress(response.srvAddr.smdpAddress);
            resultObj.setSmdsAddress(response.srvAddr.smdsAddress);
        }
        // Taken from the most recent get or set call made through this object, not from the
        // response.
        resultObj.setUimLpaOpCode(srv_addr_opcode);
        resultObj.setEuicc_info2(response.euicc_info2);
        return resultObj;
    }

    /**
     * resp.profiles must not be null. An empty list gives null rather than an empty array.
     */
    private UimLpaProfile[] uimLpaRetrieveProfileInfo(UimLpaUserResp resp) {
       Log.d(LOG_TAG, "uimLpaRetrieveProfileInfo");
       int numProfiles = resp.profiles.length;
       Log.d(LOG_TAG, "received " + numProfiles + " profiles");
        UimLpaProfile[] profileList = null;
       if (numProfiles > 0) {
           profileList = new UimLpaProfile[numProfiles];
           UimLpaProfileInfo p[] = resp.profiles;
            for(int t = 0; t < numProfiles; t++) {

                profileList[t] = new UimLpaProfile();
                Log.d(LOG_TAG, "profile state " + p[t].state);
                // Only the active state maps to true; every other state becomes false.
                profileList[t].setProfileState(
                        p[t].state == UimLpaProfileState.UIM_LPA_PROFILE_STATE_ACTIVE);
                profileList[t].setProfilename(p[t].profileName);
                profileList[t].setNickname(p[t].nickName);
                // An empty ICCID leaves the profile's ICCID unset.
                if (p[t].iccid.length > 0) {
                    Log.d(LOG_TAG, "profile iccid is valid");
                    profileList[t].setIccid(p[t].iccid);
                }
                profileList[t].setSpnName(p[t].spName);

                // Icon type and bytes are copied only for a known type, so an icon whose type is
                // unknown is dropped.
                if (p[t].iconType != UimLpaIconType.UIM_LPA_ICON_TYPE_UNKNOWN) {
                    Log.d(LOG_TAG, "profile icon type" + Integer.toString(p[t].iconType));
                    profileList[t].setIconType(p[t].iconType);
                    if (p[t].icon.length > 0) {
                        Log.d(LOG_TAG, "profile icon");
                        profileList[t].setIcon(p[t].icon);
                    }
                }

                Log.d(LOG_TAG, "profile class" + Integer.toString(p[t].profileClass));
                profileList[t].setProfileClass(p[t].profileClass);
                Log.d(LOG_TAG, "profile policy" + Integer.toString(p[t].profilePolicy));
                profileList[t].setProfilePolicy(p[t].profilePolicy);
            }
        }
        Log.d(LOG_TAG, "successfully parsed profiles");
        return profileList;
    }

    public int uimLpaAddProfile(int slot, int token, String activationCode, String confirmationCode)
         throws RemoteException {
        Log.d(LOG_TAG, "uimLpaAddProfile: serial = " + token);
        UimLpaUserReq msg = new UimLpaUserReq();
        setUimLpaUserReqDefault(msg);
        msg.event = UimLpaUserEventId.UIM_LPA_ADD_PROFILE;
        msg.activationCode = activationCode;
        // A null confirmation code keeps the default set by setUimLpaUserReqDefault.
        if (confirmationCode != null) {
            msg.confirmationCode = confirmationCode;
        }
        return sendLpaUserRequest(slot, token, msg);
    }


    public int uimLpaEnableProfile(int slot, int token, byte[] iccid)
         throws RemoteException {
        Log.d(LOG_TAG, "uimLpaEnableProfile: serial = " + token);
        UimLpaUserReq msg = new UimLpaUserReq();
        setUimLpaUserReqDefault(msg);
        msg.event = UimLpaUserEventId.UIM_LPA_ENABLE_PROFILE;
        msg.iccid = iccid;
        return sendLpaUserRequest(slot, token, msg);
    }

    public int uimLpaDisableProfile(int slot, int token, byte[] iccid)
         throws RemoteException {
        Log.d(LOG_TAG, "uimLpaDisableProfile: serial = " + token);
        UimLpaUserReq msg = new UimLpaUserReq();
        setUimLpaUserReqDefault(msg);
        msg.event = UimLpaUserEventId.UIM_LPA_DISABLE_PROFILE;
        msg.iccid = iccid;
        return sendLpaUserRequest(slot, token, msg);
    }

    public int uimLpaDeleteProfile(int slot, int token, byte[] iccid)
         throws RemoteException {
        Log.d(LOG_TAG, "uimLpaDeleteProfile: serial = " + token);
        UimLpaUserReq msg = new UimLpaUserReq();
        setUimLpaUserReqDefault(msg);
        msg.event = UimLpaUserEventId.UIM_LPA_DELETE_PROFILE;
        msg.iccid = iccid;
        return sendLpaUserRequest(slot, token, msg);
    }

    public int uimLpaUpdateNickname(int slot, int token, byte[] iccid, String nickname)
         throws RemoteException {
        Log.d(LOG_TAG, "uimLpaUpdateNickname: serial = " + token);
        UimLpaUserReq msg = new UimLpaUserReq();
        setUimLpaUserReqDefault(msg);
        msg.event = UimLpaUserEventId.UIM_LPA_UPDATE_NICKNAME;
        msg.iccid = iccid;
        msg.nickname = nickname;
        return sendLpaUserRequest(slot, token, msg);
    }

    public int uimLpaeUICCMemoryReset(int slot, int token, int option)
         throws RemoteException {
        Log.d(LOG_TAG, "uimLpaeUICCMemoryReset: serial = " + token);
        Log.d(LOG_TAG,"uimeUICCMemoryReset() - option: " + option);
        UimLpaUserReq msg = new UimLpaUserReq();
        setUimLpaUserReqDefault(msg);
        msg.event = UimLpaUserEventId.UIM_LPA_EUICC_MEMORY_RESET;
        // The reset option passes straight through as the HAL's reset mask.
        msg.resetMask = option;
        return sendLpaUserRequest(slot, token, msg);
    }

    public int uimLpaGetProfiles(int slot, int token) throws RemoteException {
        Log.d(LOG_TAG, "uimLpaGetProfiles: serial = " + token);
        Log.d(LOG_TAG,"uimGetProfiles() - slot: " + slot);
        // Only this method and uimLpaGetEid check slot range and binding before building the
        // request. Either failure returns 1 without sending.
        int ret = lpaValidatePreconditions(slot);
        if(0 != ret) {
            Log.e(LOG_TAG,"Invalid preconditions");
            return 1;
        }
        UimLpaUserReq msg = new UimLpaUserReq();
        setUimLpaUserReqDefault(msg);
        msg.event = UimLpaUserEventId.UIM_LPA_GET_PROFILE;
        Log.d(LOG_TAG,"uimGetProfiles() - nok_reason: " + msg.nok_reason);
        return sendLpaUserRequest(slot, token, msg);
    }

    public int uimLpaGetEid(int slot, int token) throws RemoteException {
        Log.d(LOG_TAG,"uimGetEid() - slot: " + slot);
        int ret = lpaValidatePreconditions(slot);
        if(0 != ret) {
            Log.e(LOG_TAG,"Invalid preconditions");
            return 1;
        }
        UimLpaUserReq msg = new UimLpaUserReq();
        setUimLpaUserReqDefault(msg);
        msg.event = UimLpaUserEventId.UIM_LPA_GET_EID;
        return sendLpaUserRequest(slot, token, msg);
    }

    public int uimLpaUserConsent(int slot, int token, boolean userOk)
        throws RemoteException {
        Log.d(LOG_TAG, "uimLpaUserConsent: serial = " + token);
        UimLpaUserReq msg = new UimLpaUserReq();
        setUimLpaUserReqDefault(msg);
        msg.event = UimLpaUserEventId.UIM_LPA_USER_CONSENT;
        msg.userOk = userOk;
        return sendLpaUserRequest(slot, token, msg);
    }

    public int uimLpaGetSrvAddr(int slot, int token) throws RemoteException {
        Log.d(LOG_TAG,"uimLpaGetSrvAddr () - slot: " + slot);
        // Recorded before sending, so the response conversion can tag the result with the get
        // operation.
        srv_addr_opcode = UimLpaSrvAddrOp.UIM_LPA_SERVER_ADDRESS_GET_OPERATION;
        UimLpaUserReq msg = new UimLpaUserReq();
        setUimLpaUserReqDefault(msg);
        msg.srvOpReq.opCode = srv_addr_opcode;
        msg.event = UimLpaUserEventId.UIM_LPA_SRV_ADDR_OPERATION;
        Log.d(LOG_TAG,"uimLpaGetSrvAddr () - opCode " + msg.srvOpReq.opCode);
        return sendLpaUserRequest(slot, token, msg);
    }

    public int uimLpaSetSrvAddr(int slot, int token, String smdp)
        throws RemoteException {
        Log.d(LOG_TAG,"uimLpaSetSrvAddr() - slot: " + slot + "smdp: " + smdp);
        // Recorded before sending, so the later response is tagged as a set operation.
        srv_addr_opcode = UimLpaSrvAddrOp.UIM_LPA_SERVER_ADDRESS_SET_OPERATION;
        UimLpaUserReq msg = new UimLpaUserReq();
        setUimLpaUserReqDefault(msg);
        msg.srvOpReq.opCode = srv_addr_opcode;
        msg.srvOpReq.smdpAddress = smdp;
        msg.event = UimLpaUserEventId.UIM_LPA_SRV_ADDR_OPERATION;
        return sendLpaUserRequest(slot, token, msg);
    }

    public int uimLpaConfirmationcodeReq(int slot, int token,String confirmationCode)
          throws RemoteException {
       Log.d(LOG_TAG,"uimLpaConfirmationCodeReq - slot: " + slot);
       UimLpaUserReq msg = new UimLpaUserReq();
       setUimLpaUserReqDefault(msg);
       msg.event = UimLpaUserEventId.UIM_LPA_CONFIRM_CODE;
       // A null code is only logged as cancelled, and the request goes out carrying the default
       // code.
       if (confirmationCode == null) {
           Log.d(LOG_TAG, "Confirmation Code cancelled");
       } else {
           msg.confirmationCode = confirmationCode;
       }
       return sendLpaUserRequest(slot, token, msg);
    }

    /**
     * Same consent event as uimLpaUserConsent, with a refusal reason added.
     */
    public int uimLpaUserConsent_1_1(int slot, int token, boolean userOk, int nok_reason)
           throws RemoteException {
        Log.d(LOG_TAG,"uimLpaUserConsent1_1() - slot: " + slot + "userOk: " + userOk + "nok_reason" + nok_reason);
        UimLpaUserReq msg = new UimLpaUserReq();
        setUimLpaUserReqDefault(msg);
        msg.event = UimLpaUserEventId.UIM_LPA_USER_CONSENT;
        msg.userOk = userOk;
        msg.nok_reason = nok_reason;
        return sendLpaUserRequest(slot, token, msg);
    }

    public int uimLpaGetEuiccInfo2(int slot, int token) throws RemoteException {
        Log.d(LOG_TAG,"uimLpaGetEuiccInfo2() - slot: " + slot);
        UimLpaUserReq msg = new UimLpaUserReq();
        setUimLpaUserReqDefault(msg);
        msg.event = UimLpaUserEventId.UIM_LPA_EUICC_INFO2;
        return sendLpaUserRequest(slot, token, msg);
    }

    /**
     * Adds the consent type on top of uimLpaUserConsent_1_1.
     */
    public int uimLpaUserConsent_1_3(int slot, int token, boolean userOk, int nok_reason,
                                     int user_consent_type) throws RemoteException {
        Log.d(LOG_TAG,"uimLpaUserConsent1_3() - slot: " + slot + "userOk: " + userOk
                      + "nok_reason" + nok_reason);
        UimLpaUserReq msg = new UimLpaUserReq();
        setUimLpaUserReqDefault(msg);
        msg.event = UimLpaUserEventId.UIM_LPA_USER_CONSENT;
        msg.userOk = userOk;
        msg.nok_reason = nok_reason;
        msg.user_consent_type = user_consent_type;
        return sendLpaUserRequest(slot, token, msg);
    }

    /**
     * Returns 1 when the slot is at or above the phone count, for example slot 1 with a count of
     * 1, or when no HAL is bound. Otherwise it returns 0.
     */
    private int lpaValidatePreconditions(int slot) {
        if(slot >= mSimSlots) {
            Log.e(LOG_TAG,"Sim Slot not supported!" + slot);
            return 1;
        }
        if(mUimLpa == null) {
            Log.e(LOG_TAG,"server is not connected");
            return 1;
        }
        return 0;
    }

    /**
     * Fills every field the builders use, so each builder sets only its own. The ICCID default is
     * one zero byte, not an empty array.
     */
    private void setUimLpaUserReqDefault(UimLpaUserReq msg) {
        Log.d(LOG_TAG,"setting lpa default request ...");
        msg.event = 0;
        msg.activationCode = new String("");
        msg.confirmationCode = new String("");
        msg.nickname = new String("");
        byte[] iccid = {(byte)0};
        msg.iccid = iccid;
        msg.resetMask = 0;
        msg.userOk = false;
        msg.srvOpReq = new UimLpaSrvAddrOpReq();
        msg.srvOpReq.opCode = 0;
        msg.srvOpReq.smdpAddress = new String("");
        msg.nok_reason = 0;
        msg.user_consent_type = 0;
    }

    /**
     * Returns 0 once the request is sent. When mUimLpa is null, or the call throws
     * RemoteException, no response will come for the token, and 1 tells the caller so.
     */
    private int sendLpaUserRequest(int slot, int token, UimLpaUserReq msg) {

        Log.d(LOG_TAG, "sendLpaUserRequest Enter");
        if(mUimLpa == null) {
            Log.e(LOG_TAG, "Server is not connected");
            return 1;
        }

        /*send request*/
        try {
            Log.d(LOG_TAG,"uimGetProfiles() - req.event: " + msg.event);
            mUimLpa.uimLpaUserRequest(token, msg);
        } catch (RemoteException ex) {
                Log.e(LOG_TAG, "UimLpaUserRequest: exception" + ex);
                return 1;
        }
        return 0;
    }

    /**
     * A null array gives null, and each byte is boxed in order.
     */
    private ArrayList<Byte> primitiveArrayToArrayList(byte[] arr) {
        if (arr == null) {
            return null;
        }
        ArrayList<Byte> arrayList = new ArrayList<Byte>(arr.length);
        for (byte b : arr) {
            arrayList.add(b);
        }
        return arrayList;
    }

    /**
     * A null list gives null. Unboxing throws if an element is null.
     */
    private byte[] arrayListToPrimitiveArray(ArrayList<Byte> bytes) {
        if (bytes == null) {
            return null;
        }
        byte[] ret = new byte[bytes.size()];
        for (int i=0; i<ret.length; i++) {
            ret[i] = bytes.get(i);
        }
        return ret;
    }

    /**
     * customHeaders must not be null. An empty list gives a zero-length array.
     */
    private UimLpaHttpCustomHeader[] convertArrayListToArray(
            List<UimLpaHttpCustomHeader> customHeaders) {

        UimLpaHttpCustomHeader[] headers = new UimLpaHttpCustomHeader[0];
        if (customHeaders.size() > 0) {
            headers = new UimLpaHttpCustomHeader[customHeaders.size()];
            for (int i=0; i<customHeaders.size(); i++) {
                headers[i] = customHeaders.get(i);
            }
        }
        return headers;
    }


    /**
     * Runs one HTTPS POST on behalf of the HAL and reports the outcome back through
     * uimLpaHttpTxnCompletedRequest. The HAL gets the result, not the caller, so doInBackground
     * returns 0, or 1 when the HAL has gone since the request.
     */
    private class LpaAidlDownloadProfileTask extends AsyncTask<UimLpaHttpTransactionInd, Void, Integer> {

        /**
         * Slot given by the handler message; it is stored with the task.
         */
        private int slotId;

        public LpaAidlDownloadProfileTask(int slot) {
            this.slotId = slot;
        }
        /* Description:
         *    Reads content type and body from the HTTP transaction indication,
         *    executes an HTTP POST request to the server.
         */
        protected Integer doInBackground(UimLpaHttpTransactionInd... httpTxnInd) {
            URL url_input = null;
            byte[] payload = null;
            int tokenId = 0;
            int result = 1; // Request Failure
            HttpsURLConnection conn = null;
            String url_name = null;
            String contentType = null;
            byte[] data;
            int header_count = 0;
            int status = 0;
            UimLpaHttpCustomHeader[] customHeaderList;

            // url, contentType and customHeaders must not be null, because they are dereferenced
            // before any connection is opened.
            url_name = (httpTxnInd[0].url).toString();
            contentType = (httpTxnInd[0].contentType).toString();
            tokenId = httpTxnInd[0].tokenId;
            data = httpTxnInd[0].payload;
            header_count = httpTxnInd[0].customHeaders.length;
            customHeaderList = httpTxnInd[0].customHeaders;

            ArrayList<Byte> response = new ArrayList<>();
            ArrayList<UimLpaHttpCustomHeader> respCustHeader = new ArrayList<>();

            Log.d(LOG_TAG,"URL- " + url_name);
            Log.d(LOG_TAG,"Content Type - " + contentType);
            Log.d(LOG_TAG,"header count - " + header_count);

            // A malformed URL, or a scheme whose connection is not HTTPS, fails the cast here and
            // leaves conn null. status then stays 0 and failure is reported.
            try {
                url_input = new URL(url_name);
                conn = (HttpsURLConnection) url_input.openConnection();
            } catch(Exception e) {
                Log.d(LOG_TAG,"exception " + e);
            }
            if(conn != null) {
                 try {
                    // After a failed attempt (http_conn_fail 1), the next attempt uses
                    // ssl_context1; otherwise it uses ssl_context.
                    if( http_conn_fail > 0) {
                        Log.d(LOG_TAG,"Trying ssl_context");
                        conn.setSSLSocketFactory(ssl_context1.getSocketFactory());
                        ssl_context_reinit_flag = 0;
                    } else {
                        Log.d(LOG_TAG,"Trying ssl_context1");
                        conn.setSSLSocketFactory(ssl_context.getSocketFactory());
                    }
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type",contentType);
                    // Content-Length is the payload size in bytes; 300 bytes gives "300".
                    conn.setRequestProperty("Content-Length",Integer.toString(data.length));
                    conn.setRequestProperty("Accept", "application/json");
                    for (UimLpaHttpCustomHeader httpHeader : customHeaderList) {
                           Log.d(LOG_TAG," header name - " +
                                         httpHeader.headerName.toString() +
                                         " header value - " +
                                         httpHeader.headerValue.toString());
                           // HAL-supplied headers are applied after the fixed ones, so a header
                           // with the same name replaces the fixed value.
                           conn.setRequestProperty(httpHeader.headerName.toString(),
                                                   httpHeader.headerValue.toString());
                    }

                    OutputStream os = conn.getOutputStream();
                    os.write(data);
                    os.flush();
                    os.close();

                    // check the result
                    status = conn.getResponseCode();
                    Log.d(LOG_TAG,"http status code " + status);

                    if(status == HttpsURLConnection.HTTP_OK) {
                       Log.d(LOG_TAG,"Connected to http server successfully ");
                       Log.d(LOG_TAG,"Response Header...");
                       Map<String, List<String>> map = conn.getHeaderFields();
                       for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                          Log.d(LOG_TAG,"Key : " + entry.getKey() +
                                         ", Value : " + entry.getValue());
                       }
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        InputStream in = conn.getInputStream();
                        byte[] dataBuffer = new byte[1024];
                        int nRead=0;
                        // Reads the body in 1024-byte chunks until end of stream, so a 2500-byte
                        // body takes three reads.
                        while((nRead=in.read(dataBuffer))!=-1) {
                           byteStream.write(dataBuffer,0,nRead);
                        }
                        payload = byteStream.toByteArray();
                        Log.d(LOG_TAG,"JSON response");
                        Log.d(LOG_TAG,new String(payload));
                    } else if(status == HttpsURLConnection.HTTP_NO_CONTENT) {
                       Log.d(LOG_TAG,"Connected to http server successfully No Content");
                    }
                 } catch(Exception e) {
                      // Each failure flips the flag, so attempts alternate contexts. A failure
                      // with ssl_context sends the next attempt to ssl_context1; if that fails
                      // too, the one after returns to ssl_context.
                      if( http_conn_fail > 0) {
                          http_conn_fail = 0;
                      } else {
                          http_conn_fail = 1;
                      }
                      // ssl_context1 is rebuilt with default trust after failures until it has
                      // been used once.
                      if ( ssl_context_reinit_flag > 0) {
                          try {
                              ApplicationInfo info = new ApplicationInfo();
                              info.targetSdkVersion = 10000;
                              info.targetSandboxVersion = 1;
                              String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                              tmf1 = TrustManagerFactory.getInstance(defaultAlgorithm);
                              tmf1.init((KeyStore)null);
                              ssl_context1 = SSLContext.getInstance("TLS");
                              ssl_context1.init(null,tmf1.getTrustManagers(),null);
                          } catch(Exception ex) {
                              Log.d(LOG_TAG,"exception " + ex);
                          }
                      }
                      Log.d(LOG_TAG,"Error downloading profile ", e);
                      e.printStackTrace();
                 } finally {
                    // Disconnects whether the attempt succeeded or threw.
                    if(conn != null) {
                        Log.d(LOG_TAG,"Disconnecting connection");
                        conn.disconnect();
                    }
                 }
            }
            // Only 200 and 204 succeed. A 204 reply succeeds with no payload, and only the
            // X-Admin-Protocol header is returned. Any other status, or 0 when no connection or
            // response was obtained, is reported as failure.
            if(status == HttpsURLConnection.HTTP_OK
                    || status == HttpsURLConnection.HTTP_NO_CONTENT) {
                Log.d(LOG_TAG, "Success from server");
                result = 0;
                UimLpaHttpCustomHeader header0 = new UimLpaHttpCustomHeader();
                header0.headerName = new String("X-Admin-Protocol");
                header0.headerValue = new String("gsma/rsp1");
                respCustHeader.add(header0);
                // With a body, Content-Type repeats the request's content type and Content-Length
                // is the number of bytes read; 512 bytes gives "512".
                if (payload != null) {
                    Log.d(LOG_TAG, "received bytes " + payload.length + " from server");
                    UimLpaHttpCustomHeader header1 = new UimLpaHttpCustomHeader();
                    header1.headerName = new String("Content-Type");
                    header1.headerValue = contentType;
                    respCustHeader.add(header1);
                    UimLpaHttpCustomHeader header2 = new UimLpaHttpCustomHeader();
                    header2.headerName = new String("Content-Length");
                    header2.headerValue = Integer.toString(payload.length);
                    respCustHeader.add(header2);
                    response.addAll(primitiveArrayToArrayList(payload));
                }
            } else {
                Log.d(LOG_TAG, "received null payload from server");
                result = 1;
            }

            // Checked after the POST because the HAL may have died while it ran. Returning here
            // leaves the deferred state unchanged.
            if (mUimLpa == null) {
                Log.e(LOG_TAG, "Server is not connected");
                return 1;
            }
            try {
                     mUimLpa.uimLpaHttpTxnCompletedRequest(tokenId, result,
                             arrayListToPrimitiveArray(response),
                             convertArrayListToArray(respCustHeader));
            } catch (RemoteException ex) {
                    Log.e(LOG_TAG, "UimLpaHttpTxnCompletedRequest: exception" + ex);
            }
            // The deferred state is cleared when it holds this transaction, so one deferred
            // meanwhile is still resent.
            if (mDeferredMessage == httpTxnInd[0]) {
                mCurrentSlot = 0;
                mDeferredMessage = null;
            }
            // 0 only marks that a report to the HAL was attempted; the HAL learns the outcome from
            // the result code sent above.
            return 0;
        }
    }
}
