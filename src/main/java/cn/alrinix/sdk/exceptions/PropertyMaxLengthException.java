/*
 * Checked exception that Verify.maxLang and seqIDVerify throw for over-long values.
 */
package cn.alrinix.sdk.exceptions;

/**
 * 属性长度超过上限
 */
public class PropertyMaxLengthException extends Exception {
	private static final long serialVersionUID = 1L;

	public PropertyMaxLengthException(String message) {
		super(message);
	}
}
