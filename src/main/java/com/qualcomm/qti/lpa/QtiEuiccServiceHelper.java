package com.qualcomm.qti.lpa;

import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

public class QtiEuiccServiceHelper {

    /**
     * Created on the first getInstance call and then shared, so all callers use one token table.
     */
    private static QtiEuiccServiceHelper sInstance;

    protected static synchronized QtiEuiccServiceHelper getInstance() {
        if(sInstance == null) {
            sInstance = new QtiEuiccServiceHelper();
        }
        return sInstance;
    }

    /** List of message tokens.
     * This Sparse array holds request events.
    */
    private SparseArray<Message> mMessageTokens = new SparseArray<Message>();

    private final String LOG_TAG = "QtiEuiccServiceHelper";

    private QtiEuiccServiceHelper() {
        Log.i(LOG_TAG, "QtiEuiccServiceHelper initialized ...");
    }

    /**
     * saving the request message event when an async call has been  made for the event
     * @param msgToken : Token built for the particular request message event
     * @param message : Request message event
     */
    protected void saveMessageTokenInSparseArray(int msgToken, Message message) {
        synchronized (this) {
            // Replaces any Message already stored under this token.
            mMessageTokens.put(msgToken, message);
        }
    }

    /**
     * Returns the MessageEvent based on token provided
     * @param msgToken : The token for which the Message event is required
     * @return : The Message event that is stored in the array against the token provided
     */
    protected Message getMessageFromToken(int msgToken) {
        synchronized (this) {
            // Null when the token has no entry.
            return mMessageTokens.get(msgToken);
        }
    }

    /**
     * Removes the particular Message event based on the token.
     * @param msgToken : The token whose corresponding message event request is to be removed.
     */
    protected void removeTokenFromSparseArray(int msgToken) {
        synchronized (this) {
            mMessageTokens.remove(msgToken);
        }
    }

    /** Clear all tokens stored in the array.
     */
    protected void clearAllTokens() {
        synchronized (this) {
            mMessageTokens.clear();
        }
    }

    /**
     * Checks if the token sent is present in the array or not
     * @param msgToken : The token that is to be searched
     * @return : true if present, false if absent
     */
    protected boolean isTokenPresentInSparseArray(int msgToken) {
        synchronized (this) {
            if(mMessageTokens.contains(msgToken)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hex-encodes each byte as two lowercase digits, and %02x prints a negative byte as its
     * unsigned value, so {0x0A, (byte) 0xFF} gives "0aff". Null input returns null, and an empty
     * array returns "".
     */
    protected String convertByteArrayToString(byte[] inByteArray) {
        String eidHexString = null;
        if (inByteArray != null) {
            StringBuilder sb = new StringBuilder(inByteArray.length * 2);
            for (byte b : inByteArray) {
                sb.append(String.format("%02x", b));
            }
            eidHexString = sb.toString();
        }
        return eidHexString;
    }
}
