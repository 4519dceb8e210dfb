/*
 * Single-method callback that receives a ResponseMsg; Client hands one to HandlerFactory for both
 * of its handlers.
 */
package cn.alrinix.sdk.client.listener;

import cn.alrinix.sdk.communication.socket.ResponseMsg;

public interface ReceiveMessageListener {
	public void onReceive(ResponseMsg responseMsg);
}
