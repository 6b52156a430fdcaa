// Stand-in for the vendor LPA HAL interface (stable AIDL), which cannot be had here:
// only the members that UimLpaAidl uses.
package vendor.qti.hardware.radio.lpa;

import vendor.qti.hardware.radio.lpa.IUimLpaIndication;
import vendor.qti.hardware.radio.lpa.IUimLpaResponse;
import vendor.qti.hardware.radio.lpa.UimLpaHttpCustomHeader;
import vendor.qti.hardware.radio.lpa.UimLpaUserReq;

interface IUimLpa {
    oneway void setCallback(in IUimLpaResponse responseCallback,
            in IUimLpaIndication indicationCallback);
    oneway void uimLpaUserRequest(in int token, in UimLpaUserReq userReq);
    oneway void uimLpaHttpTxnCompletedRequest(in int token, in int result,
            in byte[] responsePayload, in UimLpaHttpCustomHeader[] customHeaders);
}
