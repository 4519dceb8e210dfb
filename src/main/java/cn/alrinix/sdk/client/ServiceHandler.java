/*
 * Start and stop control for a background thread; HandlerFactory returns an AsynSocketImpl as this
 * type.
 */
package cn.alrinix.sdk.client;

public interface ServiceHandler {
	public void startServiceThread();

	public void stopServiceThread();
}
