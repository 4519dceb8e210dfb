/*
 * Checked exception that Verify.mobilesVerify throws for a malformed number or list.
 */
package cn.alrinix.sdk.exceptions;

/**
 * 目标号码不符合规格
 */
public class ErrorMobilesException extends Exception {
	private static final long serialVersionUID = 1L;

	public ErrorMobilesException(String message) {
		super(message);
	}
}
