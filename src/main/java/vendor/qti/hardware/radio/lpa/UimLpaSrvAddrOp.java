package vendor.qti.hardware.radio.lpa;

// Class: vendor.qti.hardware.radio.lpa.UimLpaSrvAddrOp
//                                    SMDP server address operations allowed
public @interface UimLpaSrvAddrOp {
/*
 SMDP server address operations allowed
*/
	public static final int UIM_LPA_SERVER_ADDRESS_GET_OPERATION = 0x1;
	/**
	 * Numbering starts at 1, so no operation is defined for 0.
	 */
	public static final int UIM_LPA_SERVER_ADDRESS_SET_OPERATION = 0x2;
};
