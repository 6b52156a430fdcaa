package vendor.qti.hardware.radio.lpa;

// Class: vendor.qti.hardware.radio.lpa.UimLpaEuiccResetMask
//                                    Mask of the LPA eUICC memory reset operation requested by the Android
//                                    telephony stack at one time in one request.
public @interface UimLpaEuiccResetMask {
/*
 Mask of the LPA eUICC memory reset operation requested by the Android
telephony stack at one time in one request.
*/
	public static final int UIM_LPA_EUICC_RESET_TEST_PROFILES = 0x1; // 1
	/**
	 * Each value is its own bit, so one request can OR them. For example, 0x1 | 0x2 = 3 resets
	 * both test and operational profiles.
	 */
	public static final int UIM_LPA_EUICC_RESET_OPERATIONAL_PROFILES = 0x2; // 2
	public static final int UIM_LPA_EUICC_RESET_TO_DEFAULT_SMDP_ADDRESS = 0x4; // 4
};
