package cn.alrinix.sdk.communication.socket.socketSimulative;

public class ServiceState {
	
	public static int Connection = 0;
	// 锁
	private static Object ReadLock = new Object();
	private static Object SendLock = new Object();
	
	public static void _Wait_Send_Lock() {
		synchronized (SendLock) {
			// Callers block only while Connection is 1. Any other value returns at once.
			// _Notify_Send_Lock releases the waiters.
			if (Connection == 1) {
				try {
					SendLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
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
				// Blocks with no condition until _Notify_Lock is called.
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
