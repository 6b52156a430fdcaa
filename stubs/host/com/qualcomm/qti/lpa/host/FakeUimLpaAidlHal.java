// Stand-in for the modem's LPA HAL over stable AIDL, which cannot be had here: it declares itself
// in ServiceLib as vendor.qti.hardware.radio.lpa.IUimLpa/UimLpa<slot> and carries requests to its
// card and the card's answers and indications back through the callbacks it was given.
package com.qualcomm.qti.lpa.host;

import android.os.IBinder;
import android.os.RemoteException;

import com.qualcomm.qti.servicelib.ServiceLib;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import vendor.qti.hardware.radio.lpa.IUimLpa;
import vendor.qti.hardware.radio.lpa.IUimLpaIndication;
import vendor.qti.hardware.radio.lpa.IUimLpaResponse;
import vendor.qti.hardware.radio.lpa.UimLpaAddProfileProgressInd;
import vendor.qti.hardware.radio.lpa.UimLpaHttpCustomHeader;
import vendor.qti.hardware.radio.lpa.UimLpaHttpTransactionInd;
import vendor.qti.hardware.radio.lpa.UimLpaProfileInfo;
import vendor.qti.hardware.radio.lpa.UimLpaSrvAddrOpResp;
import vendor.qti.hardware.radio.lpa.UimLpaUserReq;
import vendor.qti.hardware.radio.lpa.UimLpaUserResp;

public class FakeUimLpaAidlHal extends IUimLpa.Stub implements UimLpaCard.Sink {
    public final UimLpaCard card;
    private final String mName;
    private final List<IBinder.DeathRecipient> mDeathRecipients = new ArrayList<>();
    private IUimLpaResponse mResponse;
    private IUimLpaIndication mIndication;
    /** The custom headers of the app's last HTTP completion. */
    public UimLpaHttpCustomHeader[] lastCompletionHeaders;

    public FakeUimLpaAidlHal(int slot, UimLpaCard card) {
        this.card = card;
        card.setSink(this);
        mName = "vendor.qti.hardware.radio.lpa.IUimLpa/UimLpa" + slot;
        ServiceLib.addService(mName, this);
    }

    /** The HAL dies: every death recipient hears of it, then it is back and declared again. */
    public void die() {
        List<IBinder.DeathRecipient> recipients;
        synchronized (mDeathRecipients) {
            recipients = new ArrayList<>(mDeathRecipients);
            mDeathRecipients.clear();
        }
        mResponse = null;
        mIndication = null;
        for (IBinder.DeathRecipient recipient : recipients) {
            // Recipients run on the caller's thread before die returns, whereas binder delivers
            // death notices on a binder thread.
            recipient.binderDied();
        }
        ServiceLib.addService(mName, this);
    }

    /** Takes the declaration back, as when the HAL is gone for good. */
    public void withdraw() {
        ServiceLib.addService(mName, null);
    }

    /**
     * Recipients are kept so that die can call them, whereas a local android.os.Binder ignores
     * linkToDeath because it cannot die apart from its own process.
     */
    @Override
    public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
        synchronized (mDeathRecipients) {
            mDeathRecipients.add(recipient);
        }
    }

    @Override
    public boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
        synchronized (mDeathRecipients) {
            return mDeathRecipients.remove(recipient);
        }
    }

    @Override
    public int getInterfaceVersion() {
        return VERSION;
    }

    /** Whether a client has bound: it gave its callbacks. */
    public boolean bound() {
        return mResponse != null;
    }

    @Override
    public void setCallback(IUimLpaResponse response, IUimLpaIndication indication) {
        mResponse = response;
        mIndication = indication;
    }

    @Override
    public void uimLpaUserRequest(int token, UimLpaUserReq userReq) throws RemoteException {
        UimLpaCard.Request req = new UimLpaCard.Request();
        req.event = userReq.event;
        req.activationCode = userReq.activationCode;
        req.confirmationCode = userReq.confirmationCode;
        req.nickname = userReq.nickname;
        req.iccid = new String(userReq.iccid, StandardCharsets.US_ASCII);
        req.resetMask = userReq.resetMask;
        req.userOk = userReq.userOk;
        req.opCode = userReq.srvOpReq.opCode;
        req.smdpAddress = userReq.srvOpReq.smdpAddress;
        req.nokReason = userReq.nok_reason;
        req.consentType = userReq.user_consent_type;
        card.request(token, req);
    }

    @Override
    public void uimLpaHttpTxnCompletedRequest(int token, int result, byte[] responsePayload,
            UimLpaHttpCustomHeader[] customHeaders) throws RemoteException {
        lastCompletionHeaders = customHeaders;
        card.httpCompleted(token, result, responsePayload);
    }

    @Override
    public void respond(int token, UimLpaCard.Answer answer) throws RemoteException {
        UimLpaUserResp resp = new UimLpaUserResp();
        resp.event = answer.event;
        resp.result = answer.result;
        resp.eid = answer.eid;
        resp.profiles = new UimLpaProfileInfo[answer.profiles.size()];
        for (int i = 0; i < resp.profiles.length; i++) {
            UimLpaCard.Profile profile = answer.profiles.get(i);
            UimLpaProfileInfo info = new UimLpaProfileInfo();
            info.state = profile.enabled ? UimLpaCard.STATE_ACTIVE : UimLpaCard.STATE_INACTIVE;
            info.iccid = profile.iccid.getBytes(StandardCharsets.US_ASCII);
            info.profileName = profile.name;
            info.nickName = profile.nickname;
            info.spName = profile.provider;
            // The icon is always empty in this stub, whereas the modem's HAL reports the icon
            // stored with the profile.
            info.icon = new byte[0];
            info.profileClass = profile.profileClass;
            info.profilePolicy = profile.policy;
            resp.profiles[i] = info;
        }
        resp.srvAddr = new UimLpaSrvAddrOpResp();
        resp.srvAddr.smdpAddress = answer.smdpAddress;
        resp.srvAddr.smdsAddress = answer.smdsAddress;
        resp.euicc_info2 = answer.euiccInfo2;
        mResponse.uimLpaUserResponse(token, resp);
    }

    @Override
    public void httpTransaction(int txnId, String url, byte[] payload, String contentType,
            String headerName, String headerValue) throws RemoteException {
        UimLpaHttpTransactionInd ind = new UimLpaHttpTransactionInd();
        ind.tokenId = txnId;
        ind.url = url;
        ind.payload = payload;
        ind.contentType = contentType;
        UimLpaHttpCustomHeader header = new UimLpaHttpCustomHeader();
        header.headerName = headerName;
        header.headerValue = headerValue;
        ind.customHeaders = new UimLpaHttpCustomHeader[] {header};
        mIndication.uimLpaHttpTxnIndication(ind);
    }

    @Override
    public void httpTransactionCompleted(int txnId, int result) throws RemoteException {
        mResponse.uimLpaHttpTxnCompletedResponse(txnId, result);
    }

    @Override
    public void progress(int status, int cause, int progress, String profileName,
            int consentType) throws RemoteException {
        UimLpaAddProfileProgressInd ind = new UimLpaAddProfileProgressInd();
        ind.status = status;
        ind.cause = cause;
        ind.progress = progress;
        mIndication.uimLpaAddProfileProgressIndication(ind);
    }

    @Override
    public void endUserConsent(int consentType) throws RemoteException {
        mIndication.uimLpaEndUserConsentIndication(consentType);
    }
}
