package cn.alrinix.sdk.communication.socket.socketSimulative;

public class ServiceState {
	
	public static volatile int Connection = 0;
	// 锁
	private static Object ReadLock = new Object();
	private static Object SendLock = new Object();
	
	public static void _Wait_Send_Lock() {
		synchronized (SendLock) {
			// Callers block only while Connection is 1. Any other value returns at once.
			// _Notify_Send_Lock wakes the waiters, which wait again while it is still 1.
			while (Connection == 1) {
				try {
					SendLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// 保留中断状态, 不再等待
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
	
	/**
	 * 发送等待锁通知
	 */
	public static void _Notify_Send_Lock(){
		synchronized (SendLock) {
			try {
				SendLock.notifyAll();
			} catch (Exception e) {
			}
		}
	}
	
	// 接收堵塞线程
	public static void _Wait_Lock(){
		synchronized (ReadLock) {
			try {
				// Blocks only while the link is down (Connection 1), until _Notify_Lock is called. A
				// notify that came before this call, once the link is up, is not waited for.
				if (Connection == 1)
					ReadLock.wait();
			} catch (Exception e) {
			}

		}
	}
	
	// 接收堵塞线程通知
	public static void _Notify_Lock(){
		synchronized (ReadLock) {
			try {
				ReadLock.notifyAll();
			} catch (Exception e) {
			}
		}
	}
}
