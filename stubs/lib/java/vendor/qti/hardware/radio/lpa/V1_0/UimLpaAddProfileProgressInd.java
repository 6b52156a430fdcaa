// Stand-in for the vendor LPA HAL's HIDL interface @1.0, which cannot be had here: only the
// members that UimLpaHidl and the HAL stand-in use.
package vendor.qti.hardware.radio.lpa.V1_0;

public final class UimLpaAddProfileProgressInd {
    public int /* UimLpaAddProfileStatus */ status = 0;
    public int /* UimLpaAddProfileFailureCause */ cause = 0;
    public int progress = 0;
    public int /* UimLpaProfilePolicyMask */ policyMask = 0;
    public boolean userConsentRequired = false;
}
