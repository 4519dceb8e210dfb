/*
 * Named error-code constants. As static final ints they are inlined into callers, which must be
 * recompiled after any value changes.
 */
package cn.alrinix.sdk.common;

public class SDKErrCode {
	public static final int SEND_TIME_OUT = 303;
	public static final int SERVER_DATA_ERR = 305;
	public static final int CLIENT_WINDOW_FULL = 306;
	public static final int MOBILES_ERROR = 307;
	public static final int NUMBERFORMAT_ERROR = 308;
}
