// Stand-in for the vendor LPA HAL interface (stable AIDL), which cannot be had here:
// only the members that UimLpaAidl uses.
package vendor.qti.hardware.radio.lpa;

import vendor.qti.hardware.radio.lpa.UimLpaAddProfileProgressInd;
import vendor.qti.hardware.radio.lpa.UimLpaHttpTransactionInd;

interface IUimLpaIndication {
    oneway void uimLpaAddProfileProgressIndication(in UimLpaAddProfileProgressInd progressInd);
    oneway void uimLpaEndUserConsentIndication(in int userConsentType);
    oneway void uimLpaHttpTxnIndication(in UimLpaHttpTransactionInd txnInd);
}
