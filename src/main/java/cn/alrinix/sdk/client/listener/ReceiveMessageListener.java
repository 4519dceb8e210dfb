package cn.alrinix.sdk.client.listener;

import cn.alrinix.sdk.communication.socket.ResponseMsg;

/**
 * Called with the ResponseMsg for a send; set through HandlerFactory or per asynSendSMS call.
 */
public abstract interface ReceiveMessageListener {
	public abstract void onReceive(ResponseMsg responseMsg);
}
