package cn.alrinix.sdk.communication.socket;

import cn.alrinix.sdk.common.SDKProperties;
import cn.alrinix.sdk.communication.socket.socketSimulative.ServiceState;
import cn.alrinix.sdk.exceptions.FullSendBufferException;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

/**
 * 提供异步服务 read/write ,并提供部分方法 供子类实现
 */
abstract class AbstractAsynSocket extends AsynSocket
{
	/**
	 * 发送数据缓存 输出给SDKserver
	 */
	private int bufferSize = SDKProperties.INITBUFFERSIZE;
	/**
	 * Both buffers get the same initial capacity and are never reallocated, so each capacity stays
	 * fixed for the life of the socket.
	 */
	private ByteBuffer sendBuffer = ByteBuffer.allocate(bufferSize);
	/**
	 * 接收数据缓存 来自SDKserver
	 */
	private ByteBuffer receiveBuffer = ByteBuffer.allocate(bufferSize);

	public AbstractAsynSocket(InetAddress inetaddress, int port)
	{
		super(inetaddress, port);
	}

	/**
	 * 客户端起始函数
	 */
	public void startService()
	{
		if (logger.isDebugEnabled())
			logger.debug("SERVICE: message send/receive service started");

		// This loop runs until closeServer stops the socket. When the link is down it waits in
		// ServiceState until CheckConnection reconnects and notifies.
		while (!stopped)
		{
			try
			{
				Thread.sleep(1L);
				Selector selector = getSelector();
				if (selector != null && selector.isOpen())
				{
					selector.select();// 返回准备好的 channels的key的个数
					Set<SelectionKey> readyKeys = selector.selectedKeys();
					Iterator<SelectionKey> it = readyKeys.iterator();
					while (it.hasNext())
					{
						SelectionKey key = it.next();
						// A selected key stays in the selected set until removed. Without this,
						// the next select would report it again.
						it.remove();// 必须将处理过的准备好的 key从set中移除
						try
						{
							if (key.isReadable())
							{// 检查接收缓存剩余空间是否足够
								// Needs 2000 free bytes before each read. If that space never
								// appears, the exception is caught below and the link is closed.
								resizeBuffer(receiveBuffer, 2000);
								ByteBuffer receivebuffer = receive(key, receiveBuffer);
								// chuliReceive is called only when at least one byte is buffered.
								if (receivebuffer.position() > 0)
									chuliReceive(receivebuffer);
							}
							if (key.isWritable())
							{
								send(key, sendBuffer);
							}
						}
						catch (Exception e)
						{
							try
							{
								logger.error("SERVICE: net connect error ! begin reconnect...\r\nThe Exception is :" + e.toString());
								// Closing both makes isOpen false here and isConnection false in
								// CheckConnection, which then reconnects.
								key.channel().close();
								selector.close();
							}
							catch (Exception e1)
							{
							}
						}
						// Pauses 10 ms between keys, so one busy key cannot spin the loop.
						Thread.sleep(10L);
					}
				}
				else// 如果链路不可用Wait
				{
					ServiceState._Wait_Lock();// 等待解锁
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 处理来自服务的数据
	 */
	abstract void chuliReceive(ByteBuffer receiveBuffer);

	public ByteBuffer getSendBuffer()
	{
		return sendBuffer;
	}

	/**
	 * 检查缓存剩余空间是否足够容纳待写入的数据
	 * 
	 * @param buffer
	 * @param msgleng
	 * @return
	 * @throws Exception
	 */
	boolean resizeBuffer(ByteBuffer buffer, int msgleng) throws Exception
	{
		logger.debug("RESIZEBUFFER:缓存剩余空间是:" + buffer.remaining() + "\t待进入缓存数据大小是:" + msgleng);
		logger.debug("RESIZEBUFFER:capacity容量:" + buffer.capacity());
		logger.debug("RESIZEBUFFER:limit限制:" + buffer.limit());
		logger.debug("RESIZEBUFFER:position位置:" + buffer.position());
		/*
		 * 1 容量: 是指 buffer的大小，buffer大小，不能改变，即便 reset/clear
		 * 2 限制: 是对 position的最大值的限制 3 位置: position 是你当前读缓存的光标 ,在
		 * flip()/compact()中改变
		 */
		boolean goon = true;
		int time = SDKProperties.WAITBUFFERTIME;
		while (goon)
		{
			// Setting limit to capacity makes remaining count all free space after position. For
			// example, capacity 1000 and position 300 give 700.
			if (buffer.remaining() == 0 || buffer.limit() < buffer.capacity())
			{// 当没有剩余缓冲空间时
				logger.debug("RESIZEBUFFER!");
				buffer.limit(buffer.capacity());
			}

			// Each pass waits up to a second on the buffer, which send wakes after each write pass.
			// A buffer still short after WAITBUFFERTIME passes ends in an exception.
			if (buffer.remaining() < msgleng)
			{
				// 缓冲区已达上限
				logger.debug("RESIZEBUFFER:缓存空间已达到最大值:" + buffer.capacity() + ",缓存剩余空间:" + buffer.remaining() + ",延时1秒");
				goon = true;
				if (--time <= 0)
				{
					throw new FullSendBufferException("发送队列满,不允许再次发送,请检查网络质量!此次发送将返回错误码306");
				}
				synchronized (buffer)
				{
					buffer.wait(1000);
				}
			}
			else
				goon = false;
		}
		// Returns true whenever it returns; a full buffer always ends in FullSendBufferException
		// instead.
		return !goon;
	}
}
