package com.qualcomm.qti.lpa;

import com.qualcomm.qti.lpa.UimLpaDownloadProgress;
import com.qualcomm.qti.lpa.UimLpaProfile;

interface IUimLpaServiceCallback {
    void uimLpaAddProfileResponse(int slot, int token, int result);
    void uimLpaEnableProfileResponse(int slot, int token, int result);
    void uimLpaDisableProfileResponse(int slot, int token, int result);
    void uimLpaDeleteProfileResponse(int slot, int token, int result);
    void uimLpaeUICCMemoryResetResponse(int slot, int token, int result);
    void uimLpaGetProfilesResponse(int slot, int token, int result, in UimLpaProfile[] profiles);
    void uimLpaUpdateNicknameResponse(int slot, int token, int result);
    void uimLpaGetEidResponse(int slot, int token, int result, in byte[] eid);
    void uimLpaGetSrvAddrResponse(int slot, int token, int result, String smdpAddress,
            String smdsAddress);
    void uimLpaSetSrvAddrResponse(int slot, int token, int result);
    void uimLpaConfirmationCodeResponse(int slot, int token, int result);
    void uimLpaGetEuiccInfo2Response(int slot, int token, int result, in byte[] euiccInfo2);
    void uimLpaDownloadProgressIndication(int slot, int progress,
            in UimLpaDownloadProgress progressInfo);
    void uimLpaUserConsentIndication(int slot, int userConsentType);
    void uimLpaRadioStateIndication(int slot, int radioState);
}
