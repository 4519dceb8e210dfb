/*
 * Contract for sending string messages tagged by a seqId, either synchronously or asynchronously
 * with an optional per-call listener, and for reading string results back through getResponse or
 * getSyncMsgMap.
 */
package cn.alrinix.sdk.client;

import cn.alrinix.sdk.client.listener.ReceiveMessageListener;

import java.util.Map;

public interface MessageHandler {
	public void syncSendMessage(String seqId, String message);

	public boolean asynSendMessage(String seqId, String message, ReceiveMessageListener listener);

	public boolean asynSendMessage(String seqId, String message);

	public Map<String, String> getSyncMsgMap();

	public String getResponse(String seqId, String message);

	public boolean isSuccCheckData(String seqId, String data);
}
