package com.qualcomm.qti.lpa;

import com.qualcomm.qti.lpa.IUimLpaServiceCallback;

interface IUimLpaService {
    int registerCallback(IUimLpaServiceCallback cb);
    int deregisterCallback(IUimLpaServiceCallback cb);
    int uimLpaAddProfile(int slot, int token, String activationCode, String confirmationCode);
    int uimLpaConfirmationcodeReq(int slot, int token, String confirmationCode);
    int uimLpaEnableProfile(int slot, int token, in byte[] iccid);
    int uimLpaDisableProfile(int slot, int token, in byte[] iccid);
    int uimLpaDeleteProfile(int slot, int token, in byte[] iccid);
    int uimLpaUpdateNickname(int slot, int token, in byte[] iccid, String nickname);
    int uimLpaeUICCMemoryReset(int slot, int token, int option);
    int uimLpaGetProfiles(int slot, int token);
    int uimLpaGetEid(int slot, int token);
    int uimLpaGetEuiccInfo2(int slot, int token);
    int uimLpaUserConsent(int slot, int token, boolean userOk);
    int uimLpaUserConsent_1_1(int slot, int token, boolean userOk, int nok_reason);
    int uimLpaUserConsent_1_3(int slot, int token, boolean userOk, int nok_reason,
            int user_consent_type);
    int uimLpaGetSrvAddr(int slot, int token);
    int uimLpaSetSrvAddr(int slot, int token, String smdp);
}
