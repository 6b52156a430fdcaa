package vendor.qti.hardware.radio.lpa;

// Class: vendor.qti.hardware.radio.lpa.UimLpaProfileState
//                                    State of the profile on the EUICC
public @interface UimLpaProfileState {
/*
 State of the profile on the EUICC
*/
	public static final int UIM_LPA_PROFILE_STATE_UNKNOWN = 0x0;
	/**
	 * Zero is UNKNOWN, so a freshly built profile info reports an unknown state.
	 */
	public static final int UIM_LPA_PROFILE_STATE_ACTIVE = 0x1;
	public static final int UIM_LPA_PROFILE_STATE_INACTIVE = 0x2;
};
