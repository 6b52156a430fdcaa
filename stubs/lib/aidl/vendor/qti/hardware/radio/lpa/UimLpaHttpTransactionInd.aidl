// Stand-in for the vendor LPA HAL interface (stable AIDL), which cannot be had here:
// only the members that UimLpaAidl uses.
package vendor.qti.hardware.radio.lpa;

import vendor.qti.hardware.radio.lpa.UimLpaHttpCustomHeader;

parcelable UimLpaHttpTransactionInd {
    int tokenId;
    byte[] payload;
    String contentType;
    UimLpaHttpCustomHeader[] customHeaders;
    String url;
}
