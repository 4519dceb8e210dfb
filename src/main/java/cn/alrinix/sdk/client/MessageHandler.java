package cn.alrinix.sdk.client;

import cn.alrinix.sdk.client.listener.ReceiveMessageListener;

import java.util.Map;

/**
 * HandlerFactory returns AsynSocketImpl for this type.
 */
public abstract interface MessageHandler {
	public abstract void syncSendMessage(String seqId, String message);

	/**
	 * Takes a listener for this one send, apart from the one given to HandlerFactory.
	 */
	public abstract boolean asynSendMessage(String seqId, String message, ReceiveMessageListener listener);

	public abstract boolean asynSendMessage(String seqId, String message);

	public abstract Map<String, String> getSyncMsgMap();

	public abstract String getResponse(String seqId, String message);

	public abstract boolean isSuccCheckData(String seqId, String data);
}
