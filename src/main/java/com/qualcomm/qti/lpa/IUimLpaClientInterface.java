package com.qualcomm.qti.lpa;

import android.os.Handler;
import android.os.RemoteException;

/**
 * Requests for eUICC operations. Each one is addressed by a caller-chosen token and a slot ID.
 * QtiEuiccServiceHelper keeps one pending Message per token, and a new entry under the same token
 * replaces the old one. A token therefore must not be reused while its request is still
 * outstanding. Every call can throw RemoteException, which the Android framework raises when a
 * call across a Binder connection fails, so callers must handle that apart from the int result.
 * Profiles are identified by their ICCID as raw bytes rather than text, while nickname, server
 * address and activation data are passed as strings. The consent methods add arguments by version:
 * _1_1 adds consentType and _1_3 also adds the operation the consent applies to.
 */
public interface IUimLpaClientInterface {

    /* Registers handler to UimLpaClients */
    public void registerResponseHandler(Handler h);

    /** API to execute eUICC command to List profiles from the eUICC
    *
    * slotId: Valid slot ID on which profiles needs to be read
    */
    public int uimLpaGetProfiles(int slotId, int token) throws RemoteException;

    /** API to execute eUICC command to get EID from UIM
    *
    * slotId: Valid slot ID for which EID needs to be read.
    */
    public int uimLpaGetEid(int slotId, int token) throws RemoteException;

    /** API to execute eUICC command to get Server Address from the eUICC
    *
    *   slotId: Valid slot ID for which the server address needs to be read.
    *
    */
    public int uimLpaGetSrvAddr(int slotId, int token) throws RemoteException;

    /** API to execute eUICC command to set Server Address in the eUICC
    *
    *   addr: Server Address String
    *
    */
    public int uimLpaSetSrvAddr(int slotId, int token, String addr) throws RemoteException;

    /** API to execute eUICC command to enable profile in UIM
    *
    *   slot Id : Slot Id on which provisioning operation is to be performed
    *   iccid   : iccid of profile to be enabled
    *
    */
    public int uimLpaEnableProfile(int slotId, int token, byte[] iccid) throws RemoteException;

    /** API to execute eUICC command to disable profile in UIM
    *
    *   slot Id : Slot Id on which provisioning operation is to be performed
    *   iccid   : iccid of profile to be disabled
    *
    */
    public int uimLpaDisableProfile(int slotId, int token, byte[] iccid) throws RemoteException;

    /** API to execute eUICC command to delete profile in UIM
    *
    *   slot Id : Slot Id on which provisioning operation is to be performed
    *   iccid   : iccid of profile to be deleted
    *
    */
    public int uimLpaDeleteProfile(int slotId, int token, byte[] iccid) throws RemoteException;

    /** API to execute eUICC command to update nickname of profile
    *
    *   slot Id : Slot Id on which provisioning operation is to be performed
    *   iccid   : iccid of profile to be renamed
    *   nickname : new nick name of profile
    *
    */
    public int uimLpaUpdateNickname(int slotId, int token, byte[] iccid, String nickName)
            throws RemoteException;

    /** API to execute eUICC command to add a profile
    *
    *   slot Id : Slot Id on which provisioning operation is to be performed
    *   activationCode : activation code
    *   confirmationCode : confirmation code
    *
    */
    public int uimLpaAddProfile(int slotId, int token, String activationCode, String confirmationCode)
            throws RemoteException;

    /** API to execute eUICC command to get info from  UIM
    *
    *   slot Id : Slot Id on which get EuiccInfo operation is to be performed
    *
    */
    public int uimLpaGetEuiccInfo2(int slotId, int token) throws RemoteException;

    /** API to execute eUICC command confirmationCode from  UIM
    *
    *   slot Id : Slot Id on which confirmationcode operation is to be performed
    *   Confirmation Code: received  from SM-DP+
    *
    */
    public int uimLpaConfirmationcodeReq(
            int slotId, int token, String confirmationCode)
            throws RemoteException;

    /** API for sending user consent
     *
     *   slotId: slot ID
     *
     *   userConsent: true or false
     */
    public int uimLpaUserConsent(int slotId, int token, boolean userConsent) throws RemoteException;

    /** API for sending user consent for v1.1 support
     *
     *   slotId: slot ID
     *
     *   userConsent: true or false
     *
     *   consentType: 0 (user consent not required) or 1(user consent required)
     */
    public int uimLpaUserConsent_1_1(int slotId, int token, boolean userConsent, int consentType) throws RemoteException;

    /** API for sending user consent for v1.3 support
     *
     *   slotId: slot ID
     *
     *   userConsent: true or false
     *
     *   consentType: 0 (user consent not required) or 1(user consent required)
     *
     *   operation: 0(enable) or 1(delete) or 2(reset) or 3(disable) Profile
     */
    public int uimLpaUserConsent_1_3(int slotId, int token, boolean userConsent, int consentType, int operation) throws RemoteException;
    
    /** API to execute eUICC command to reset memory of UIM
    *
    *   slotId : Slot Id on which memory reset operation is to be performed.
    *   reset_option: Reset options operational profiles, test profiles
    *                 and operational_EcASD.
    *
    */
    public int uimLpaeUICCMemoryReset(int slotId, int token, int reset_option) throws RemoteException;
}
