package vendor.qti.hardware.radio.lpa;

// Class: vendor.qti.hardware.radio.lpa.UimLpaAddProfileStatus
//                                    Status of the ADD PROFILE request, which can be tracked with each request token.
public @interface UimLpaAddProfileStatus {
/*
 Status of the ADD PROFILE request, which can be tracked
with each request token.
*/
	public static final int UIM_LPA_ADD_PROFILE_STATUS_NONE = 0x0;
	/**
	 * These are plain codes, not flags. The two progress values come before completion. Values 5
	 * and 6 report that more input is needed.
	 */
	public static final int UIM_LPA_ADD_PROFILE_STATUS_ERROR = 0x1;
	public static final int UIM_LPA_ADD_PROFILE_STATUS_DOWNLOAD_PROGRESS = 0x2;
	public static final int UIM_LPA_ADD_PROFILE_STATUS_INSTALLATION_PROGRESS = 0x3;
	public static final int UIM_LPA_ADD_PROFILE_STATUS_INSTALLATION_COMPLETE = 0x4;
/*
 User consent is required.
*/
	public static final int UIM_LPA_ADD_PROFILE_STATUS_GET_USER_CONSENT = 0x5;
/*
 Confirmation code applicable for Add Profile operation was missing.
*/
	public static final int UIM_LPA_ADD_PROFILE_STATUS_SEND_CONF_CODE_REQ = 0x6;
};
