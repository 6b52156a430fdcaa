package vendor.qti.hardware.radio.lpa;

// Class: vendor.qti.hardware.radio.lpa.UimLpaIconType
//                                    Icon type supported by eUICC
public @interface UimLpaIconType {
/*
 Icon type supported by eUICC
*/
	public static final int UIM_LPA_ICON_TYPE_UNKNOWN = 0x0;
	/**
	 * Zero is unknown, so a default-initialised iconType reads as UNKNOWN.
	 */
	public static final int UIM_LPA_ICON_TYPE_JPEG = 0x1;
	public static final int UIM_LPA_ICON_TYPE_PNG = 0x2;
};
