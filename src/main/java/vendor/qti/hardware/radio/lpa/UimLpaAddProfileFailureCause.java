package vendor.qti.hardware.radio.lpa;

// Class: vendor.qti.hardware.radio.lpa.UimLpaAddProfileFailureCause
//                                    The possible generic profile installation result error for the ADD PROFILE failure.
public @interface UimLpaAddProfileFailureCause {
/*
 One of the following generic profile installation result errors
of currently supported profile
*/
	public static final int UIM_LPA_ADD_PROFILE_FAILURE_CAUSE_NONE = 0x0;
	/**
	 * Values 0 to 4 are single codes, not bit flags. Zero means no failure cause, so compare for
	 * equality.
	 */
	public static final int UIM_LPA_ADD_PROFILE_FAILURE_CAUSE_GENERIC = 0x1;
	public static final int UIM_LPA_ADD_PROFILE_FAILURE_CAUSE_SIM = 0x2;
	public static final int UIM_LPA_ADD_PROFILE_FAILURE_CAUSE_NETWORK = 0x3;
	public static final int UIM_LPA_ADD_PROFILE_FAILURE_CAUSE_MEMORY = 0x4;
};
