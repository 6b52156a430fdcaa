/*
 * Result codes: zero for success, one for a generic error.
 */
package com.qualcomm.qti.lpa;

public class UimLpaError {
  public static final int UIM_LPA_SUCCESS                  = 0;
  public static final int UIM_LPA_ERROR                    = 1;
}
