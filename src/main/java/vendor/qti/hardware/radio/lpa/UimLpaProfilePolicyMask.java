package vendor.qti.hardware.radio.lpa;

// Class: vendor.qti.hardware.radio.lpa.UimLpaProfilePolicyMask
//                                    Policy information supported by the profile
public @interface UimLpaProfilePolicyMask {
/*
 Profile type indicates the disable is not allowed
*/
	public static final int UIM_LPA_PROFILE_TYPE_DISABLE_NOT_ALLOWED = 0x1; // 1
/*
 Profile type indicates the delete is not allowed
*/
	public static final int UIM_LPA_PROFILE_TYPE_DELETE_NOT_ALLOWED = 0x2; // 2
/*
 Profile type indicates the delete must be done once disabled
*/
	public static final int UIM_LPA_PROFILE_TYPE_DELETE_ON_DISABLE = 0x4; // 4
};
