/*
 * Defines the integer result codes reported in LPA responses: success, failure, or confirmation
 * code missing.
 */
package vendor.qti.hardware.radio.lpa;

// Class: vendor.qti.hardware.radio.lpa.UimLpaResult
public @interface UimLpaResult {
/*
 Status in the response.
*/
	public static final int UIM_LPA_RESULT_SUCCESS = 0x0;
	public static final int UIM_LPA_RESULT_FAILURE = 0x1;
	public static final int UIM_LPA_RESULT_CONFRM_CODE_MISSING = 0x2;
};
