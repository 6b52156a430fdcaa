// Stand-in for the modem's eUICC, which cannot be had here: one in-memory card (EID, profiles,
// server addresses, euicc_info2) that answers the LPA HAL's requests from its state. The HAL
// stand-ins (FakeUimLpaAidlHal, FakeUimLpaHidlHal) carry the requests in and the answers out.
package com.qualcomm.qti.lpa.host;

import android.os.RemoteException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UimLpaCard {
    static final int STATE_ACTIVE = 1;
    static final int STATE_INACTIVE = 2;
    static final int CLASS_TEST = 0;
    static final int CLASS_OPERATIONAL = 2;
    static final int STATUS_ERROR = 1;
    static final int STATUS_DOWNLOAD_PROGRESS = 2;
    static final int STATUS_INSTALLATION_COMPLETE = 4;

    /** One profile on the card. */
    public static class Profile {
        public String iccid;
        public String name = "";
        public String nickname = "";
        public String provider = "";
        public boolean enabled;
        public int profileClass = CLASS_OPERATIONAL;
        public int policy;

        public Profile(String iccid, String name, String provider) {
            this.iccid = iccid;
            this.name = name;
            this.provider = provider;
        }
    }

    /** A request as it reached the card, whatever HAL form carried it. */
    public static class Request {
        public int event;
        public String activationCode = "";
        public String confirmationCode = "";
        public String nickname = "";
        public String iccid = "";
        public int resetMask;
        public boolean userOk;
        public int opCode;
        public String smdpAddress = "";
        public int nokReason;
        public int consentType;
    }

    /** The card's answer to one request. */
    public static class Answer {
        public int event;
        public int result;
        public byte[] eid = new byte[0];
        public List<Profile> profiles = new ArrayList<>();
        public String smdpAddress = "";
        public String smdsAddress = "";
        public byte[] euiccInfo2 = new byte[0];
    }

    /** What the card sends out, through the HAL form that carries it. */
    public interface Sink {
        void respond(int token, Answer answer) throws RemoteException;

        void httpTransaction(int txnId, String url, byte[] payload, String contentType,
                String headerName, String headerValue) throws RemoteException;

        void httpTransactionCompleted(int txnId, int result) throws RemoteException;

        void progress(int status, int cause, int progress, String profileName, int consentType)
                throws RemoteException;

        void endUserConsent(int consentType) throws RemoteException;
    }

    public final byte[] eid;
    public final byte[] euiccInfo2;
    public final List<Profile> profiles = new ArrayList<>();
    public final String defaultSmdpAddress;
    public String smdpAddress;
    public String smdsAddress;
    /** Every request that reached the card, oldest first. */
    public final List<Request> requests = new ArrayList<>();
    /** Add-profile requests waiting for their HTTP transaction, by transaction id. */
    private final Map<Integer, Integer> mPendingDownloads = new HashMap<>();
    private int mNextTxnId = 1;
    private Sink mSink;

    public UimLpaCard(byte[] eid, byte[] euiccInfo2, String smdpAddress, String smdsAddress) {
        this.eid = eid;
        this.euiccInfo2 = euiccInfo2;
        this.defaultSmdpAddress = smdpAddress;
        this.smdpAddress = smdpAddress;
        this.smdsAddress = smdsAddress;
    }

    void setSink(Sink sink) {
        mSink = sink;
    }

    public synchronized Profile find(String iccid) {
        for (Profile profile : profiles) {
            if (profile.iccid.equals(iccid)) {
                return profile;
            }
        }
        return null;
    }

    public synchronized Profile enabledProfile() {
        for (Profile profile : profiles) {
            if (profile.enabled) {
                return profile;
            }
        }
        return null;
    }

    /** Carries out one request and answers it, at once or, for a download, after its HTTP. */
    public synchronized void request(int token, Request req) throws RemoteException {
        requests.add(req);
        Answer answer = new Answer();
        answer.event = req.event;
        answer.result = 1;
        Profile profile = find(req.iccid);
        switch (req.event) {
            case 1:
                if (startDownload(token, req.activationCode)) {
                    return;
                }
                break;
            case 2:
                if (profile != null) {
                    for (Profile other : profiles) {
                        other.enabled = false;
                    }
                    profile.enabled = true;
                    answer.result = 0;
                }
                break;
            case 3:
                if (profile != null && profile.enabled) {
                    profile.enabled = false;
                    answer.result = 0;
                }
                break;
            case 4:
                if (profile != null) {
                    profiles.remove(profile);
                    answer.result = 0;
                }
                break;
            case 5:
                answer.result = reset(req.resetMask);
                break;
            case 6:
                answer.profiles = new ArrayList<>(profiles);
                answer.result = 0;
                break;
            case 7:
                if (profile != null) {
                    profile.nickname = req.nickname;
                    answer.result = 0;
                }
                break;
            case 8:
                answer.eid = eid;
                answer.result = 0;
                break;
            case 9:
                answer.result = 0;
                mSink.endUserConsent(req.consentType);
                break;
            case 10:
                if (req.opCode == 1) {
                    answer.smdpAddress = smdpAddress;
                    answer.smdsAddress = smdsAddress;
                    answer.result = 0;
                } else if (req.opCode == 2) {
                    smdpAddress = req.smdpAddress;
                    answer.result = 0;
                }
                break;
            case 11:
                // An empty confirmation code is the user's cancel.
                answer.result = req.confirmationCode.isEmpty() ? 1 : 0;
                break;
            case 12:
                answer.euiccInfo2 = euiccInfo2;
                answer.result = 0;
                break;
            default:
                break;
        }
        mSink.respond(token, answer);
    }

    /** Resets by mask: 1 test profiles, 2 operational profiles, 4 the default SM-DP+ address. */
    private int reset(int mask) {
        if (mask <= 0 || (mask & ~7) != 0) {
            return 1;
        }
        profiles.removeIf(p -> ((mask & 1) != 0 && p.profileClass == CLASS_TEST)
                || ((mask & 2) != 0 && p.profileClass == CLASS_OPERATIONAL));
        if ((mask & 4) != 0) {
            smdpAddress = defaultSmdpAddress;
        }
        return 0;
    }

    /**
     * Parses the activation code "1$SM-DP+ address$matching id" ("LPA:" before it allowed) and
     * asks the app to POST the matching id to that SM-DP+. False for a malformed code.
     */
    private boolean startDownload(int token, String activationCode) throws RemoteException {
        String code = activationCode.startsWith("LPA:") ? activationCode.substring(4)
                : activationCode;
        String[] parts = code.split("\\$");
        if (parts.length < 3 || !parts[0].equals("1") || parts[1].isEmpty()
                || parts[2].isEmpty()) {
            return false;
        }
        int txnId = mNextTxnId++;
        mPendingDownloads.put(txnId, token);
        mSink.httpTransaction(txnId, "https://" + parts[1] + "/gsma/rsp2/es9plus/downloadProfile",
                parts[2].getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8",
                "X-Admin-Protocol", "gsma/rsp/v2.2.0");
        return true;
    }

    /**
     * The app's report of an HTTP transaction. A download that got a body installs the profile
     * it describes ({"iccid", "name", "provider"}); anything else fails the download.
     */
    public synchronized void httpCompleted(int txnId, int result, byte[] body)
            throws RemoteException {
        Integer token = mPendingDownloads.remove(txnId);
        mSink.httpTransactionCompleted(txnId, token == null ? 1 : 0);
        if (token == null) {
            return;
        }
        Answer answer = new Answer();
        answer.event = 1;
        answer.result = 1;
        Profile profile = null;
        try {
            if (result == 0 && body != null && body.length > 0) {
                JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                profile = new Profile(json.getString("iccid"), json.optString("name"),
                        json.optString("provider"));
            }
        } catch (Exception e) {
            profile = null;
        }
        if (profile == null || find(profile.iccid) != null) {
            mSink.progress(STATUS_ERROR, 1, 0, "", 0);
        } else {
            mSink.progress(STATUS_DOWNLOAD_PROGRESS, 0, 50, profile.name, 0);
            profiles.add(profile);
            mSink.progress(STATUS_INSTALLATION_COMPLETE, 0, 100, profile.name, 0);
            answer.result = 0;
        }
        mSink.respond(token, answer);
    }
}
