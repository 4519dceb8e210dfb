package cn.alrinix.sdk.communication.socket;

import cn.alrinix.sdk.communication.socket.socketSimulative.ServiceState;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 非阻塞服务
 */

class AsynSocket
{

	Log logger = LogFactory.getLog(AsynSocket.class);
	/**
	 * 非阻塞适配器 channel
	 */
	private SocketChannel socketChannel;
	/**
	 * 非阻塞适配器 selector
	 */
	private Selector selector;

	/**
	 * ip 地址
	 */
	private InetAddress inetaddress;
	/**
	 * 端口号
	 */
	private int port;
	/**
	 * Set by closeServer: the link checker no longer reconnects, and the service loop ends.
	 */
	volatile boolean stopped = false;

	public AsynSocket(InetAddress inetaddress, int port)
	{
		this.inetaddress = inetaddress;
		this.port = port;
		// The checker starts before any channel exists. isConnection then fails on the null
		// channel and reports false, so the first check connects.
		Thread thread = new Thread(new CheckConnection(), "链路检测");
		thread.start();
	}

	/**
	 * 链路连接
	 * Not synchronized: that monitor is the one getResponse holds while it waits, so a request
	 * waiting for its reply would hold off the connect that it waits for.
	 */
	private boolean connectServer()
	{
		try
		{
			if (!isConnection())
			{
				InetSocketAddress inetsocketaddress = new InetSocketAddress(inetaddress, port);
				// open(address) connects while still blocking, so the finishConnect loop below
				// ends at once.
				socketChannel = SocketChannel.open(inetsocketaddress);
				socketChannel.socket().setSoTimeout(0);
				socketChannel.configureBlocking(false);
				while (!socketChannel.finishConnect())
					;
				// The byte is read before the selector is set, so that the service loop has sent
				// nothing yet and no reply can lose its first byte here.
				ByteBuffer buffer = ByteBuffer.allocate(1);
				socketChannel.read(buffer);
				selector = Selector.open();
				// Registered for write too, so the key is writable on nearly every select and send
				// runs often.
				socketChannel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				// The service loop may already wait in select on this selector, which had no key
				// until now: wake it, so that its next select sees the channel.
				selector.wakeup();
				logger.info("SDKServer:" + inetaddress + " connected !");
				// Connection is 0 when the link is up and 1 when it is down, matching
				// CheckConnection.
				ServiceState.Connection = 0;
				return false;
			}
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			try
			{
				socketChannel.close();
				selector.close();
			}
			catch (Exception es)
			{
				System.out.println(es.getMessage());
			}
			logger.error("fail connect SDKServer:" + inetaddress + "！reconnecting ...");
			return false;
		}

		return true;
	}

	/**
	 * 链路检测
	 */
	class CheckConnection implements Runnable
	{
		public void run()
		{
			while (!stopped)
			{
				try
				{
					// 1 triggers a reconnect. 0 wakes the service loop waiting in ServiceState.
					ServiceState.Connection = isConnection() ? 0 : 1;
					if (ServiceState.Connection == 1)
						connectServer();
					else
						// 恢复线程服务
						ServiceState._Notify_Lock();
					// After a failed connect, the next attempt comes on the following one-second
					// check.
					Thread.sleep(1000);// 1秒钟检测一次
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
			// A connect under way when the socket was stopped is closed too.
			closeServer();
		}
	}

	/**
	 * 关闭链路, 不再重连
	 */
	void closeServer()
	{
		stopped = true;
		try
		{
			socketChannel.close();
			selector.close();
		}
		catch (Exception e)
		{
		}
		// 唤醒等待中的收发服务, 使其退出
		ServiceState._Notify_Lock();
	}

	public ByteBuffer receive(SelectionKey key, ByteBuffer receiveBuffer) throws IOException
	{
		SocketChannel socketChannel = (SocketChannel) key.channel();
		int bytesRead = socketChannel.read(receiveBuffer);// 将channel的数据丢给缓存
		// -1 means the peer closed. Throwing makes the service loop close the channel and
		// selector, which starts a reconnect.
		if (bytesRead == -1)
			throw new IOException();
		// Buffers made by ByteBuffer.allocate always have an array, so the same buffer comes back.
		return receiveBuffer.hasArray() ? receiveBuffer : null;
	}

	/**
	 * 非阻塞向服务器发送数据
	 */
	public void send(SelectionKey key, ByteBuffer sendBuffer) throws IOException
	{
		SocketChannel socketChannel = (SocketChannel) key.channel();
		synchronized (sendBuffer)
		{
			if (sendBuffer.position() > 0)
			{
				sendBuffer.flip();
				socketChannel.write(sendBuffer);
				// compact moves unwritten bytes to the front and leaves position after them. For
				// example, 100 queued and 60 written leaves position 40.
				sendBuffer.compact();
			}
			// Wakes any thread waiting on the buffer's monitor after each write pass.
			sendBuffer.notifyAll();
		}
	}

	/**
	 * 检测链路是否连接
	 */
	public boolean isConnection()
	{
		boolean connected = false;
		try
		{
			// Before the first connect socketChannel is null. The exception is caught and false is
			// returned.
			connected = socketChannel.isConnected();
			logger.debug("网络是否正常:" + connected);
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		return connected;
	}

	public Selector getSelector()
	{
		return selector;
	}

	public SocketChannel getSocketChannel()
	{
		return socketChannel;
	}
}
