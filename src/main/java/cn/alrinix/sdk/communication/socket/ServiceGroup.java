/*
 * Owns the single thread that runs the socket's send and receive loop, started from the
 * AsynSocketImpl constructor.
 */
package cn.alrinix.sdk.communication.socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 线程管理
 * 
 */


public class ServiceGroup
{
	Log logger = LogFactory.getLog(ServiceGroup.class);
	/**
	 * 维护 一个 AsynSocketImpl
	 */
	private AsynSocketImpl asynsocketimpl;
	/**
	 * 一个ServiceThread
	 */
	private ServiceThread servicethread;

	public ServiceGroup(AsynSocketImpl asynsocketimpl)
	{
		this.asynsocketimpl = asynsocketimpl;
	}

	/**
	 * 收发服务线程
	 */
	class ServiceThread extends Thread
	{

		private AsynSocketImpl asynsocketimpl;

		public ServiceThread(AsynSocketImpl asynsocketimpl)
		{
			this.asynsocketimpl = asynsocketimpl;
			super.setName("系统收发服务线程 ");
		}

		@Override
		public void run()
		{
			// startService returns once the socket is stopped, which ends this thread.
			asynsocketimpl.startService();
		}

	}

	/**
	 * 开启线程
	 */
	public void startServiceThread()
	{
		// A new thread is made only when none exists or the last one has ended, so calls while it
		// runs start nothing.
		if (servicethread == null || (!servicethread.isAlive()))
		{
			servicethread = new ServiceThread(asynsocketimpl);
			servicethread.start();
			if (logger.isInfoEnabled())
				logger.info("THREADGROUP:收发服务线程启动");
		}
	}
}
