package cn.alrinix.sdk.client;

/**
 * Also backed by AsynSocketImpl, but not the message handler's instance.
 */
public abstract interface ServiceHandler {
	public abstract void startServiceThread();

	public abstract void stopServiceThread();
}
