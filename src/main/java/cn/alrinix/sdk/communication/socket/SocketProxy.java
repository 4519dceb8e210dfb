/*
 * Within its constructor, opens a blocking socket through a SOCKS proxy, then writes a fixed SYNC@
 * frame and prints each reply in a loop before closing; any error is only printed.
 */
package cn.alrinix.sdk.communication.socket;

import cn.alrinix.sdk.common.SDKProperties;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketProxy
{
	public SocketProxy()
	{
		try
		{
			// Connects through the configured SOCKS proxy to the configured server.
			SocketAddress addr = new InetSocketAddress(SDKProperties.PROXYADDR, SDKProperties.PROXYPORT);
			Proxy proxy = new Proxy(Proxy.Type.SOCKS, addr);
			Socket socket = new Socket(proxy);

			InetSocketAddress dest = new InetSocketAddress(SDKProperties.SERVERADDR, SDKProperties.SERVERPORT);
			socket.connect(dest);
			// i runs from 0 to 10 and the break comes after the write and read, so eleven frames
			// go out.
			for (int i = 0;; i++)
			{
				OutputStream stream = socket.getOutputStream();
				stream.write(
						"[A-Z]{4}\\-C\\d{3}-[A-Z|0-9|a-z|+|/|=]{76},SYNC-C011-YOUR_CREDENTIAL_PLACEHOLDER,18780000,SYNC@"
								.getBytes());

				/* 读取返回的数据 */
				byte[] content = new byte[1024];
				// 下面方法阻塞程序
				socket.getInputStream().read(content);

				// content is 1024 bytes whatever was read; the trim below also removes the zero
				// bytes left in its unused tail.
				String contentString = new String(content);
				// 去 空回车换行
				contentString = contentString.replaceAll("\r\n", "").trim();
				System.out.println("返回的内容" + contentString);
				if (i >= 10)
				{
					break;
				}
			}
			socket.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String SendMessage(String Message)
	{
		return "";

	}
}
