/*
 * Static factory that turns an optional host string and optional listener into a socket-backed
 * handler. The three shorter getMessageHandler overloads pass nulls into the two-argument one, and
 * getServiceHandler repeats the same address logic. Every call builds a new AsynSocketImpl, so two
 * calls never share one object.
 */
package cn.alrinix.sdk.client;

import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.SDKProperties;
import cn.alrinix.sdk.communication.socket.AsynSocketImpl;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HandlerFactory {
	public static MessageHandler getMessageHandler() throws UnknownHostException {
		return getMessageHandler(null, null);
	}

	public static MessageHandler getMessageHandler(ReceiveMessageListener rml) throws UnknownHostException {
		return getMessageHandler(rml, null);
	}

	public static MessageHandler getMessageHandler(String serverAddr) throws UnknownHostException {
		return getMessageHandler(null, serverAddr);
	}

	public static MessageHandler getMessageHandler(ReceiveMessageListener rml, String serverAddr) throws UnknownHostException {
		// A null or empty serverAddr falls back to SDKProperties.SERVERADDR. The name is resolved
		// right away, so an unknown host throws UnknownHostException here, before any handler
		// exists.
		InetAddress ia = serverAddr != null && !"".equals(serverAddr) ? InetAddress.getByName(serverAddr) : InetAddress.getByName(SDKProperties.SERVERADDR);
		return new AsynSocketImpl(rml, ia);
	}

	public static ServiceHandler getServiceHandler(ReceiveMessageListener rml, String serverAddr) throws UnknownHostException {
		InetAddress ia = serverAddr != null && !"".equals(serverAddr) ? InetAddress.getByName(serverAddr) : InetAddress.getByName(SDKProperties.SERVERADDR);
		return new AsynSocketImpl(rml, ia);
	}
}
