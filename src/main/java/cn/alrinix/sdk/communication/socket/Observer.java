/*
 * Holds one pending message's optional listener together with the time it was created;
 * AsynSocketImpl keys these by id, calls the listener when that id's reply comes, and compares the
 * time against ClearTimeoutDateTime to expire it.
 */
package cn.alrinix.sdk.communication.socket;

import cn.alrinix.sdk.client.listener.ReceiveMessageListener;

/**
 * 网络通道短信发送
 * 
 */


public class Observer
{
	/**
	 * 消息发送时间
	 */
	private long sendTime;
	/**
	 * 消息监听器
	 */
	private ReceiveMessageListener receivemessagelistener;
	private boolean stopGlobalListener = false;

	public Observer(ReceiveMessageListener receivemessagelistener)
	{
		// asynSendMessage builds this just before sending, so age is measured from the send.
		sendTime = System.currentTimeMillis();
		this.receivemessagelistener = receivemessagelistener;
	}

	public long getSendTime()
	{
		return sendTime;
	}

	public void setSendTime(long sendTime)
	{
		this.sendTime = sendTime;
	}

	public ReceiveMessageListener getReceivemessagelistener()
	{
		return receivemessagelistener;
	}

	public void setReceivemessagelistener(ReceiveMessageListener receivemessagelistener)
	{
		this.receivemessagelistener = receivemessagelistener;
	}

	public boolean isStopGlobalListener()
	{
		return stopGlobalListener;
	}

	public void setStopGlobalListener(boolean stopGlobalListener)
	{
		this.stopGlobalListener = stopGlobalListener;
	}
}
