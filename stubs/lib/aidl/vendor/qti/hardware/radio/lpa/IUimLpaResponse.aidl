// Stand-in for the vendor LPA HAL interface (stable AIDL), which cannot be had here:
// only the members that UimLpaAidl uses.
package vendor.qti.hardware.radio.lpa;

import vendor.qti.hardware.radio.lpa.UimLpaUserResp;

interface IUimLpaResponse {
    oneway void uimLpaUserResponse(in int token, in UimLpaUserResp response);
    oneway void uimLpaHttpTxnCompletedResponse(in int token, in int result);
}
