// Stand-in for the modem's LPA HAL over HIDL, which cannot be had here: offered at one version
// (1.0 to 1.3) chosen when it is made, it answers queryLocalInterface for that version and the
// ones below it only, registers with the hwservicemanager stand-in as UimLpa<slot>, and uses only
// its version's callbacks to carry its card's answers and indications back.
package com.qualcomm.qti.lpa.host;

import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vendor.qti.hardware.radio.lpa.V1_0.IUimLpaIndication;
import vendor.qti.hardware.radio.lpa.V1_0.IUimLpaResponse;
import vendor.qti.hardware.radio.lpa.V1_0.UimLpaAddProfileProgressInd;
import vendor.qti.hardware.radio.lpa.V1_0.UimLpaHttpCustomHeader;
import vendor.qti.hardware.radio.lpa.V1_0.UimLpaHttpTransactionInd;
import vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfileInfo;
import vendor.qti.hardware.radio.lpa.V1_0.UimLpaUserResp;
import vendor.qti.hardware.radio.lpa.V1_1.UimLpaAddProfileProgressIndV1_1;
import vendor.qti.hardware.radio.lpa.V1_2.UimLpaUserRespV1_2;
import vendor.qti.hardware.radio.lpa.V1_3.IUimLpa;

public class FakeUimLpaHidlHal extends IUimLpa.Stub implements UimLpaCard.Sink {
    private static final List<String> VERSIONS = Arrays.asList(
            vendor.qti.hardware.radio.lpa.V1_0.IUimLpa.kInterfaceName,
            vendor.qti.hardware.radio.lpa.V1_1.IUimLpa.kInterfaceName,
            vendor.qti.hardware.radio.lpa.V1_2.IUimLpa.kInterfaceName,
            IUimLpa.kInterfaceName);

    public final UimLpaCard card;
    /** The minor version offered: 0 to 3. */
    public final int version;
    private final String mName;
    private final Map<IHwBinder.DeathRecipient, Long> mDeathRecipients = new LinkedHashMap<>();
    private IUimLpaResponse mResponse;
    private IUimLpaIndication mIndication;
    /** The custom headers of the app's last HTTP completion. */
    public List<UimLpaHttpCustomHeader> lastCompletionHeaders;

    public FakeUimLpaHidlHal(int slot, int version, UimLpaCard card) throws RemoteException {
        this.card = card;
        this.version = version;
        card.setSink(this);
        mName = "UimLpa" + slot;
        registerService(mName);
    }

    /** The HAL dies: every death recipient hears of it, then it is back and registers again. */
    public void die() throws RemoteException {
        Map<IHwBinder.DeathRecipient, Long> recipients;
        synchronized (mDeathRecipients) {
            recipients = new LinkedHashMap<>(mDeathRecipients);
            mDeathRecipients.clear();
        }
        mResponse = null;
        mIndication = null;
        for (Map.Entry<IHwBinder.DeathRecipient, Long> entry : recipients.entrySet()) {
            // Each recipient gets its cookie on the caller's thread before die returns, whereas
            // hwbinder delivers death notices on a hwbinder thread.
            entry.getKey().serviceDied(entry.getValue());
        }
        registerService(mName);
    }

    @Override
    public IHwInterface queryLocalInterface(String descriptor) {
        int answered = VERSIONS.indexOf(descriptor);
        return (answered >= 0 && answered <= version) ? this : null;
    }

    /**
     * A generated HIDL stub returns true from linkToDeath and unlinkToDeath for a local service
     * and keeps nothing. This stub keeps each recipient with its cookie for die, and unlinkToDeath
     * reports whether the recipient was found.
     */
    @Override
    public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
        synchronized (mDeathRecipients) {
            mDeathRecipients.put(recipient, cookie);
        }
        return true;
    }

    @Override
    public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
        synchronized (mDeathRecipients) {
            return mDeathRecipients.remove(recipient) != null;
        }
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
    public void UimLpaUserRequest(int token,
            vendor.qti.hardware.radio.lpa.V1_0.UimLpaUserReq userReq) throws RemoteException {
        card.request(token, toCardRequest(userReq));
    }

    @Override
    public void UimLpaUserRequest_1_1(int token,
            vendor.qti.hardware.radio.lpa.V1_1.UimLpaUserReq userReq) throws RemoteException {
        UimLpaCard.Request req = toCardRequest(userReq.base);
        req.nokReason = userReq.nok_reason;
        card.request(token, req);
    }

    @Override
    public void UimLpaUserRequest_1_3(int token,
            vendor.qti.hardware.radio.lpa.V1_3.UimLpaUserReq userReq) throws RemoteException {
        UimLpaCard.Request req = toCardRequest(userReq.base.base);
        req.nokReason = userReq.base.nok_reason;
        req.consentType = userReq.user_consent_type;
        card.request(token, req);
    }

    private static UimLpaCard.Request toCardRequest(
            vendor.qti.hardware.radio.lpa.V1_0.UimLpaUserReq userReq) {
        UimLpaCard.Request req = new UimLpaCard.Request();
        req.event = userReq.event;
        req.activationCode = userReq.activationCode;
        req.confirmationCode = userReq.confirmationCode;
        req.nickname = userReq.nickname;
        req.iccid = new String(toBytes(userReq.iccid));
        req.resetMask = userReq.resetMask;
        req.userOk = userReq.userOk;
        req.opCode = userReq.srvOpReq.opCode;
        req.smdpAddress = userReq.srvOpReq.smdpAddress;
        return req;
    }

    @Override
    public void UimLpaHttpTxnCompletedRequest(int token, int result,
            ArrayList<Byte> responsePayload, ArrayList<UimLpaHttpCustomHeader> customHeaders)
            throws RemoteException {
        lastCompletionHeaders = customHeaders;
        card.httpCompleted(token, result, toBytes(responsePayload));
    }

    @Override
    public void respond(int token, UimLpaCard.Answer answer) throws RemoteException {
        UimLpaUserResp resp = new UimLpaUserResp();
        resp.event = answer.event;
        // Before 1.2 the HAL knows no euicc_info2.
        resp.result = (answer.event == 12 && version < 2) ? 1 : answer.result;
        resp.eid = toList(answer.eid);
        for (UimLpaCard.Profile profile : answer.profiles) {
            UimLpaProfileInfo info = new UimLpaProfileInfo();
            info.state = profile.enabled ? UimLpaCard.STATE_ACTIVE : UimLpaCard.STATE_INACTIVE;
            info.iccid = toList(profile.iccid.getBytes());
            info.profileName = profile.name;
            info.nickName = profile.nickname;
            info.spName = profile.provider;
            info.profileClass = profile.profileClass;
            info.profilePolicy = profile.policy;
            resp.profiles.add(info);
        }
        resp.srvAddr.smdpAddress = answer.smdpAddress;
        resp.srvAddr.smdsAddress = answer.smdsAddress;
        if (version >= 2) {
            UimLpaUserRespV1_2 resp1_2 = new UimLpaUserRespV1_2();
            resp1_2.base = resp;
            resp1_2.euicc_info2 = toList(answer.euiccInfo2);
            ((vendor.qti.hardware.radio.lpa.V1_2.IUimLpaResponse) mResponse)
                    .UimLpaUserResponse_1_2(token, resp1_2);
        } else {
            mResponse.UimLpaUserResponse(token, resp);
        }
    }

    @Override
    public void httpTransaction(int txnId, String url, byte[] payload, String contentType,
            String headerName, String headerValue) throws RemoteException {
        UimLpaHttpTransactionInd ind = new UimLpaHttpTransactionInd();
        ind.tokenId = txnId;
        ind.url = url;
        ind.payload = toList(payload);
        ind.contentType = contentType;
        UimLpaHttpCustomHeader header = new UimLpaHttpCustomHeader();
        header.headerName = headerName;
        header.headerValue = headerValue;
        ind.customHeaders.add(header);
        mIndication.UimLpaHttpTxnIndication(ind);
    }

    @Override
    public void httpTransactionCompleted(int txnId, int result) throws RemoteException {
        mResponse.UimLpaHttpTxnCompletedResponse(txnId, result);
    }

    @Override
    public void progress(int status, int cause, int progress, String profileName,
            int consentType) throws RemoteException {
        UimLpaAddProfileProgressIndV1_1 ind1_1 = new UimLpaAddProfileProgressIndV1_1();
        UimLpaAddProfileProgressInd ind = ind1_1.base;
        ind.status = status;
        ind.cause = cause;
        ind.progress = progress;
        ind1_1.profileName = profileName;
        if (version == 3) {
            vendor.qti.hardware.radio.lpa.V1_3.UimLpaAddProfileProgressIndV1_1 ind1_3 =
                    new vendor.qti.hardware.radio.lpa.V1_3.UimLpaAddProfileProgressIndV1_1();
            ind1_3.base = ind1_1;
            ind1_3.user_consent_type = consentType;
            indication1_3().UimLpaAddProfileProgressIndication_1_3(ind1_3);
        } else if (version >= 1) {
            ((vendor.qti.hardware.radio.lpa.V1_1.IUimLpaIndication) mIndication)
                    .UimLpaAddProfileProgressIndication_1_1(ind1_1);
        } else {
            mIndication.UimLpaAddProfileProgressIndication(ind);
        }
    }

    @Override
    public void endUserConsent(int consentType) throws RemoteException {
        // The end of user consent is a 1.3 indication.
        if (version == 3) {
            indication1_3().UimLpaEndUserConsentIndication(consentType);
        }
    }

    private vendor.qti.hardware.radio.lpa.V1_3.IUimLpaIndication indication1_3() {
        return (vendor.qti.hardware.radio.lpa.V1_3.IUimLpaIndication) mIndication;
    }

    private static ArrayList<Byte> toList(byte[] bytes) {
        ArrayList<Byte> list = new ArrayList<>();
        for (byte b : bytes) {
            list.add(b);
        }
        return list;
    }

    private static byte[] toBytes(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }
}
