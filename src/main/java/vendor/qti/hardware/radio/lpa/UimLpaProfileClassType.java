package vendor.qti.hardware.radio.lpa;

// Class: vendor.qti.hardware.radio.lpa.UimLpaProfileClassType
//                                    Type of supported profile classes by eUICC
public @interface UimLpaProfileClassType {
/*
 Type of supported profile classes by eUICC
*/
	public static final int UIM_LPA_PROFILE_CLASS_TEST = 0x0;
	/**
	 * Zero is TEST here, so a default-initialised profileClass field reads as a test profile.
	 */
	public static final int UIM_LPA_PROFILE_CLASS_PROVISIONING = 0x1;
	public static final int UIM_LPA_PROFILE_CLASS_OPERATIONAL = 0x2;
};
