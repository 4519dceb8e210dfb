/*
 * Client end of the message channel, normally reached through the static getAsynSocketImpl.
 * Outgoing text is encoded into the inherited send buffer; the inherited service loop hands
 * received bytes to chuliReceive, which splits them into '@'-ended frames and routes each frame's
 * result by its id. A caller of getResponse or asynSendMessage polls windowMsgMap and syncMsgMap
 * for its key until a reply arrives, a 306 window-full code is found or the response timeout
 * passes. Listeners for asynchronous sends are kept as Observers in observerMap and are failed
 * with SEND_TIME_OUT by hasTimeOutData or getCommunicationFailData.
 */
package cn.alrinix.sdk.communication.socket;

import cn.alrinix.sdk.client.MessageHandler;
import cn.alrinix.sdk.client.ServiceHandler;
import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.SDKErrCode;
import cn.alrinix.sdk.common.SDKProperties;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 为每个网络短信码返回保存 一个相应的listener
 */
public class AsynSocketImpl extends AbstractAsynSocket implements MessageHandler, ServiceHandler
{
	/**
	 * Hides the inherited logger: code in this class logs under AsynSocketImpl, code in the
	 * superclasses under AsynSocket.
	 */
	Log logger = LogFactory.getLog(AsynSocketImpl.class);
	/**
	 * 所有响应消息缓存
	 */
	private Map<String, Observer> observerMap = new LinkedHashMap<String, Observer>();
	/**
	 * 同步消息缓存
	 */
	private Map<String, String> syncMsgMap = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/**
	 * 窗口消息缓存
	 */
	private Map<String, String> windowMsgMap = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/**
	 * 系统默认返回错误码306
	 */
	private final String clientWindowFull = String.valueOf(SDKErrCode.CLIENT_WINDOW_FULL);
	/**
	 * 对于监听消息全局变量
	 */
	private ReceiveMessageListener receivemessagelistener;
	/**
	 * 消息编解码字符集
	 */
	private Charset charset = Charset.forName(SDKProperties.CHARSETCODE);
	/**
	 * AsynSocketImpl 单例
	 */
	private static volatile AsynSocketImpl asynsocketimpl;
	/**
	 * 管理 线程服务
	 */
	private ServiceGroup serviceGroup;

	public AsynSocketImpl(ReceiveMessageListener receivemessagelistener, InetAddress inetaddress)
			throws UnknownHostException
	{
		// The super constructor already starts the link-check thread; the service thread started
		// below then runs startService, waiting in ServiceState until that check has connected.
		super(inetaddress, SDKProperties.SERVERPORT);
		this.receivemessagelistener = receivemessagelistener;
		serviceGroup = new ServiceGroup(this);
		serviceGroup.startServiceThread();
	}

	/**
	 * 创建网络通道单例
	 */
	public static synchronized AsynSocketImpl getAsynSocketImpl(ReceiveMessageListener receivemessagelistener,
			InetAddress inetaddress) throws UnknownHostException
	{
		// Only the first call builds the instance; later calls return it and ignore their listener
		// and address.
		return asynsocketimpl == null ? (asynsocketimpl = new AsynSocketImpl(receivemessagelistener, inetaddress))
				: asynsocketimpl;
	}

	// -------------------------______核心方法_______----------------------------------
	/**
	 * 窗口发送
	 */

	public void syncSendMessage(String key, String msg)
	{
		try
		{
			// If BYTECODE is unsupported, encode returns null. The resulting exception takes the
			// same 306 path as a full buffer. The buffer's lock keeps send from flipping it meanwhile.
			synchronized (super.getSendBuffer())
			{
				// resizeBuffer's wait releases this lock so that send can drain the buffer; once
				// it returns, nothing else writes before the put.
				resizeBuffer(super.getSendBuffer(), encode(msg, SDKProperties.BYTECODE).length);
				super.getSendBuffer().put(encode(msg, SDKProperties.BYTECODE));
			}
		}
		catch (Exception e)
		{
			// The value only drops while above 2, so repeated failures take it from, say, 5 to 4,
			// 3, 2 and no lower.
			if (SDKProperties.SENDRECEIVESPEED > 2)
			{
				/**
				 * 如果频繁发送,那么我将自动提示减少发送或接收频率.减少1
				 */
				SDKProperties.SENDRECEIVESPEED--;
				logger.debug("发送队列满!增快发送频率为:" + SDKProperties.SENDRECEIVESPEED + "毫秒");
			}
			logger.error(e);
			// Messages containing ASYN also report 306 to their observer. Every message leaves 306
			// in windowMsgMap, where getResponse returns it at once.
			if (msg.indexOf("ASYN") != -1)
				notifyObserver(key, clientWindowFull);
			windowMsgMap.put(key, clientWindowFull);
		}
	}

	/**
	 * 异步回调
	 */

	public boolean asynSendMessage(String key, String msg, ReceiveMessageListener receivemessagelistener)
	{
		// The observer is stored before the message goes out, so a reply handled by chuliReceive
		// straight away still finds it.
		Observer observer = new Observer(receivemessagelistener);
		addSendMessage(key, observer);
		String resp = getResponse(key, msg);
		int rc = 1;
		try
		{
			// resp is a numeric code as text: 0 gives true, while 306 or the timeout code parse
			// fine and give false.
			rc = Integer.parseInt(resp);
		}
		catch (NumberFormatException e)
		{
			logger.warn(e);
			rc = SDKErrCode.SERVER_DATA_ERR;
		}
		return rc == 0;
	}

	/**
	 * 异步SMS 实现
	 */
	public boolean asynSendMessage(String key, String msg)
	{
		// With no per-message listener, only the global listener, if any, hears the reply.
		return asynSendMessage(key, msg, null);
	}

	/**
	 * 同步消息缓存
	 */

	public Map<String, String> getSyncMsgMap()
	{
		return syncMsgMap;
	}

	/**
	 * Being synchronized, concurrent callers wait here one at a time; each reply is removed from
	 * its map when read, so it is returned to one caller only.
	 */
	public synchronized String getResponse(String key, String message)
	{
		logger.debug("发送数据" + message);
		int waittime = 1;
		long timeOut = 0;
		syncSendMessage(key, message);
		String response = null;
		while (response == null)
		{
			// windowMsgMap only holds the 306 left by a failed write; removing the entry means it
			// is seen once.
			response = windowMsgMap.remove(key);
			if (response != null && clientWindowFull.equals(response))
			{
				return response;
			}
			// chuliReceive stores replies of every frame type here, so answers to asynchronous
			// sends are also caught.
			if (this.getSyncMsgMap() != null && this.getSyncMsgMap().size() > 0)
			{
				response = this.getSyncMsgMap().remove(key);
			}
			// timeOut counts 1 ms sleeps, not wall time. With WAITRESPONSETIME 30000 that is 30000
			// sleeps, and the real wait is longer.
			timeOut += waittime;
			if (timeOut > SDKProperties.WAITRESPONSETIME)
			{
				return String.valueOf(SDKErrCode.SEND_TIME_OUT);
			}
			try
			{
				Thread.sleep(waittime);
			}
			catch (InterruptedException e)
			{
			}
		}
		// Wakes any thread waiting on this instance's monitor before the reply is returned.
		notifyAll();
		return response;
	}

	/**
	 * Loops without end, calling notify on each key string in windowMsgMap about once a
	 * millisecond; exceptions, such as from the map changing while its keys are walked, are
	 * dropped and the loop goes on.
	 */
	public class Notify implements Runnable
	{
		public void run()
		{
			while (true)
			{
				try
				{
					Set<String> _set = windowMsgMap.keySet();
					for (String string : _set)
					{
						synchronized (string)
						{
							string.notify();
						}
					}
					Thread.sleep(1);
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * 处理报文
	 */

	@Override
	void chuliReceive(ByteBuffer receiveBuffer)
	{
		// flip makes the bytes gathered so far readable from the start; decode then consumes all
		// of them.
		receiveBuffer.flip();
		String receiveData = decode(receiveBuffer);
		if (receiveData.indexOf("@") == -1)
		{
			receiveBuffer.mark();
			return;
		}
		String tempData = "";
		while (receiveData.indexOf("@") > -1)
		{
			// Example: data "0,x,y,42,SYNC@1,x" gives index 14, the frame "0,x,y,42,SYNC@" and the
			// leftover "1,x".
			int index = receiveData.indexOf("@") + 1;
			String outputData = receiveData.substring(0, index);
			tempData += outputData;
			logger.debug("收到的数据" + tempData);
			// A full frame has five comma-separated fields: field 0 is the result, field 3 the id,
			// field 4 the type with its '@'; any other count is only logged and the frame dropped.
			String[] aData = outputData.split(",");
			if (aData.length != 5)
			{
				StringBuilder sb = new StringBuilder();
				for (String data : aData)
				{
					sb.append(data);
				}
				logger.debug("接收的数据不是完整的:" + sb.toString());
			}
			else if ("SYNC@".equals(aData[4]) || "ACTI@".equals(aData[4]) || "AUTOMATON@".equals(aData[4]))
			{
				/**
				 * 同步消息,活性测试消息，返回同步消息
				 */
				logger.debug("SEQID:接收到同步消息返回id是" + aData[3]);
				// Sync, activity and automaton replies go to no observer; they wait in syncMsgMap
				// for getResponse.
				syncMsgMap.put(aData[3], aData[0]);
			}
			else
			{
				logger.debug("SEQID:接收到异步消息返回id是" + aData[3]);
				// Other types reach their observer and also syncMsgMap, where the asynSendMessage
				// call waiting in getResponse picks them up.
				notifyObserver(aData[3], aData[0]);
				syncMsgMap.put(aData[3], aData[0]);
			}
			receiveData = receiveData.substring(index, receiveData.length());
			// Clearing on each pass loses nothing, as the text still to parse is already held in
			// receiveData.
			receiveBuffer.clear();
		}
		// The start of a frame whose end has not come yet goes back into the buffer, so that the
		// next read adds to it.
		receiveBuffer.put(encode(receiveData));
	}

	/**
	 * Removing the observer before calling its listeners means each key's listeners fire at most
	 * once; the monitor is reentrant, so delSendMessage takes it again without blocking.
	 */
	private void notifyObserver(String key, String result)
	{
		synchronized (observerMap)
		{
			Observer observer = observerMap.get(key);
			if (observer != null)
			{
				delSendMessage(key);
				ResponseMsg rm = new ResponseMsg();
				rm.setResult(result);
				rm.setSmsId(key);
				sendListener(observer, rm);
			}
			observerMap.notifyAll();
		}
	}

	/**
	 * 用正则表达式校验数据
	 * 
	 * @param express
	 * @param rptCode
	 * @result boolean
	 */
	public boolean isSuccCheckData(String express, String rptCode)
	{
		// matches() needs the whole of rptCode to fit express, not just part of it; the pattern is
		// compiled anew on each call.
		return Pattern.compile(express).matcher(rptCode).matches();
	}

	private void addSendMessage(String key, Observer observer)
	{
		synchronized (observerMap)
		{
			// A second message with the same key replaces the earlier observer, whose listener
			// then never hears a reply.
			observerMap.put(key, observer);
			observerMap.notifyAll();
		}
	}

	private Observer delSendMessage(String key)
	{
		synchronized (observerMap)
		{
			Observer o = observerMap.remove(key);
			observerMap.notifyAll();
			return o;
		}
	}

	/**
	 * 发送响应给监听
	 */

	private void sendListener(Observer observer, ResponseMsg rm)
	{
		// Both may fire for one reply: the message's own listener first, then the global one given
		// to the constructor.
		if (observer.getReceivemessagelistener() != null)
			observer.getReceivemessagelistener().onReceive(rm);
		if (receivemessagelistener != null)
			receivemessagelistener.onReceive(rm);
	}

	// ----------------------______编码___解码_____________--------------------------

	private ByteBuffer encode(String string)
	{
		// Returns a buffer ready for reading, which chuliReceive puts back into the receive
		// buffer.
		return charset.encode(string);
	}

	private byte[] encode(String string, String coding)
	{
		try
		{
			return string.getBytes(coding);
		}
		catch (UnsupportedEncodingException e)
		{
			System.out.println(e.getMessage());
		}
		return null;
	}

	private String decode(ByteBuffer buffer)
	{
		// Bytes that are not valid in this charset are replaced in the text rather than raising an
		// exception.
		CharBuffer charBuffer = charset.decode(buffer);
		return charBuffer.toString();
	}

	/**
	 * 清理超时数据
	 */

	public boolean hasTimeOutData()
	{
		synchronized (observerMap)
		{
			if (observerMap.size() > 0)
			{
				Set<String> keySet = observerMap.keySet();
				Iterator<String> it = keySet.iterator();
				// Keys are gathered first and removed afterwards, because removing from the map
				// while its key iterator runs would make the iterator fail.
				List<String> timeOutKeys = new ArrayList<String>();
				while (it.hasNext())
				{
					String key = it.next();
					Observer o = observerMap.get(key);
					// Age counts from when the Observer was made; with ClearTimeoutDateTime at
					// 60000, an entry made 61 seconds ago is collected.
					if (System.currentTimeMillis() - o.getSendTime() > SDKProperties.ClearTimeoutDateTime)
					{
						timeOutKeys.add(key);
					}
				}
				getCommunicationFailData(timeOutKeys);
				observerMap.notifyAll();
				// Returns true whenever any observer is pending, even if none had timed out.
				return true;
			}
			else
			{
				observerMap.notifyAll();
				return false;
			}
		}
	}

	public void startServiceThread()
	{
		// Does nothing while the service thread is still alive.
		serviceGroup.startServiceThread();
	}

	public void stopServiceThread()
	{
		// The service loop then sees stopped and ends, and the link checker no longer reconnects.
		closeServer();
	}

	/**
	 * 将所有未响应的消息以303通知监听并清空
	 */

	public void getCommunicationFailData()
	{
		synchronized (observerMap)
		{
			if (observerMap.size() > 0)
			{
				Set<String> keySet = observerMap.keySet();
				Iterator<String> it = keySet.iterator();
				while (it.hasNext())
				{
					String key = it.next();
					ResponseMsg rm = new ResponseMsg();
					// Every pending message gets the timeout code whatever its age; clear runs
					// after the loop so the iteration is not disturbed.
					rm.setResult(String.valueOf(SDKErrCode.SEND_TIME_OUT));
					rm.setSmsId(key);
					Observer observer = observerMap.get(key);
					sendListener(observer, rm);
				}
				observerMap.clear();
			}
			observerMap.notifyAll();
		}
	}

	private void getCommunicationFailData(List<String> list)
	{
		Iterator<String> it = list.iterator();
		while (it.hasNext())
		{
			String key = it.next();
			ResponseMsg rm = new ResponseMsg();
			rm.setResult(String.valueOf(SDKErrCode.SEND_TIME_OUT));
			rm.setSmsId(key);
			// delSendMessage hands back the removed observer, so each listed key is failed once
			// and dropped.
			Observer observer = delSendMessage(key);
			sendListener(observer, rm);
		}
	}
}
