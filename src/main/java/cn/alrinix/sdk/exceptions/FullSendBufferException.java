/*
 * Checked exception that carries only a message, passed on to Exception.
 */
package cn.alrinix.sdk.exceptions;

/**
 * 发送缓存已满
 */
public class FullSendBufferException extends Exception {
	private static final long serialVersionUID = 1L;

	public FullSendBufferException(String message) {
		super(message);
	}
}
