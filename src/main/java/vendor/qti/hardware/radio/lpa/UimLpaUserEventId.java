package vendor.qti.hardware.radio.lpa;

// Class: vendor.qti.hardware.radio.lpa.UimLpaUserEventId
//                                    Request from LPA response to be sent back to User.
public @interface UimLpaUserEventId {
/*
 Request from LPA response to be sent back to User.
*/
	public static final int UIM_LPA_UNKNOWN_EVENT_ID = 0x0;
	/**
	 * Each request kind has its own code. Zero is the unknown event, so a response with an unset
	 * id falls into that case.
	 */
	public static final int UIM_LPA_ADD_PROFILE = 0x1;
	public static final int UIM_LPA_ENABLE_PROFILE = 0x2;
	public static final int UIM_LPA_DISABLE_PROFILE = 0x3;
	public static final int UIM_LPA_DELETE_PROFILE = 0x4;
	public static final int UIM_LPA_EUICC_MEMORY_RESET = 0x5;
	public static final int UIM_LPA_GET_PROFILE = 0x6;
	public static final int UIM_LPA_UPDATE_NICKNAME = 0x7;
	public static final int UIM_LPA_GET_EID = 0x8;
	public static final int UIM_LPA_USER_CONSENT = 0x9;
	public static final int UIM_LPA_SRV_ADDR_OPERATION = 0xA;
	public static final int UIM_LPA_CONFIRM_CODE = 0xB;
	public static final int UIM_LPA_EUICC_INFO2 = 0xC;
};
