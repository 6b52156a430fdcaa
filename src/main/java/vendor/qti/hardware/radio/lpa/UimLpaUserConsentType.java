package vendor.qti.hardware.radio.lpa;

// Class: vendor.qti.hardware.radio.lpa.UimLpaUserConsentType
//                                    Level of user confirmation required before a profile operation.
public @interface UimLpaUserConsentType {
	/**
	 * Values rise with strength: a higher value asks for a stronger user confirmation.
	 */
	public static final int UIM_LPA_NO_CONFIRMATION_REQD = 0x0;
	public static final int UIM_LPA_SIMPLE_CONFIRMATION_REQD = 0x1;
	public static final int UIM_LPA_STRONG_CONFIRMATION_REQD = 0x2;
};
