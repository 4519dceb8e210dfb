/*
 * Loads client settings once, at class initialization, from the resource bundle named client on
 * the classpath, and exposes each key as a public static field.
 */
package cn.alrinix.sdk.common;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public final class SDKProperties {
	/**
	 * bundle must stay first, because static initializers run in text order and every later field
	 * reads it. A missing key throws MissingResourceException and a non-numeric value throws
	 * NumberFormatException. Either one fails class initialization, so the first access to any
	 * field, such as HandlerFactory reading SERVERADDR, throws ExceptionInInitializerError.
	 */
	private static ResourceBundle bundle = PropertyResourceBundle.getBundle("client");
	public static String CHARSETCODE = bundle.getString("CHARSETCODE");
	public static String BYTECODE = bundle.getString("BYTECODE");
	public static String SERVERADDR = bundle.getString("SERVERADDR");
	public static int SERVERPORT = Integer.parseInt(bundle.getString("SERVERPORT"));
	public static String PROXYADDR = bundle.getString("PROXYADDR");
	public static int PROXYPORT = Integer.parseInt(bundle.getString("PROXYPORT"));
	public static long ClearTimeoutDateTime = Long.parseLong(bundle.getString("ClearTimeoutDateTime"));
	public static int INITBUFFERSIZE = Integer.parseInt(bundle.getString("INITBUFFERSIZE"));
	public static int WAITBUFFERTIME = Integer.parseInt(bundle.getString("WAITBUFFERTIME"));
	public static int WAITRESPONSETIME = Integer.parseInt(bundle.getString("WAITRESPONSETIME"));
	public static int SENDRECEIVESPEED = Integer.parseInt(bundle.getString("SENDRECEIVESPEED"));
	public static int STOPHEARDTIME = Integer.parseInt(bundle.getString("STOPHEARDTIME"));
	public static String version = bundle.getString("version");
}
