/*
 * Tests AsynSocketImpl against a local ServerSocket that accepts connections but never answers, so
 * every send goes unanswered. Both tests change the static SDKProperties that other tests also
 * read, and they restore those settings in finally. Each test stops the socket's service thread
 * when it ends.
 */
package cn.alrinix.sdk.communication.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.alrinix.sdk.client.api.impl.SDKClientImpl;
import cn.alrinix.sdk.common.SDKProperties;
import cn.alrinix.sdk.communication.socket.socketSimulative.ServiceState;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Sends that nothing answers, and the buffers between the caller and the link: a server of the
 * test's own takes the connection and never replies.
 */
class AsynSocketImplTest {
	static final String[] ONE = { "13800000001" };

	@Test
	void unansweredSendsAreReportedAs303() throws Exception {
		// These values are saved so finally can restore them, because they are static and shared
		// by all tests.
		int port = SDKProperties.SERVERPORT;
		int wait = SDKProperties.WAITRESPONSETIME;
		long clear = SDKProperties.ClearTimeoutDateTime;
		List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		AsynSocketImpl socket = null;
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// The port only has to point at the silent server while the socket is being built; it
			// is restored right after construction.
			SDKProperties.SERVERPORT = silent.getLocalPort();
			socket = new AsynSocketImpl(rm -> heard.add(rm.getSmsId() + " " + rm.getResult()), InetAddress.getLoopbackAddress());
			SDKProperties.SERVERPORT = port;
			// An unanswered send is given up after 300 ms.
			SDKProperties.WAITRESPONSETIME = 300;
			SDKClientImpl client = new SDKClientImpl(socket);
			// With no answer within that wait, the send gives 303.
			assertEquals(303, client.sendSMS("S", "k", ONE, "x", 1));
			// sendSMS1 alone reports a 303 as 0
			assertEquals(0, client.sendSMS1("S", "k", ONE, "x", "", "GBK", 1, 0L));
			// An unanswered asynchronous send returns false, and its listener has heard nothing
			// yet.
			assertFalse(client.asynSendSMS("S", "k", ONE, "x", "", "GBK", 1, "111"));
			// With a 60 s expiry, the pending send 111 is reported as waiting but is too young to
			// be cleared, so the listener stays silent.
			SDKProperties.ClearTimeoutDateTime = 60000;
			assertTrue(socket.hasTimeOutData());
			assertTrue(heard.isEmpty());
			// With a zero expiry, after 5 ms the entry is old enough. The next call finds it,
			// clears it and tells the listener "111 303", and the call after that finds nothing.
			SDKProperties.ClearTimeoutDateTime = 0;
			Thread.sleep(5);
			assertTrue(socket.hasTimeOutData());
			assertEquals(Arrays.asList("111 303"), heard);
			assertFalse(socket.hasTimeOutData());
			assertFalse(client.asynSendSMS("S", "k", ONE, "x", "", "GBK", 1, "222"));
			assertFalse(client.asynSendSMS("S", "k", ONE, "x", "", "GBK", 1, "333"));
			// Each pending send is reported to the listener as 303, in send order, and none is
			// left behind.
			socket.getCommunicationFailData();
			assertEquals(Arrays.asList("111 303", "222 303", "333 303"), heard);
			assertFalse(socket.hasTimeOutData());
		} finally {
			SDKProperties.SERVERPORT = port;
			SDKProperties.WAITRESPONSETIME = wait;
			SDKProperties.ClearTimeoutDateTime = clear;
			if (socket != null) {
				socket.stopServiceThread();
			}
		}
	}

	@Test
	void buffersKeepWhatCannotBeHandledYet() throws Exception {
		int port = SDKProperties.SERVERPORT;
		AsynSocketImpl socket = null;
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			SDKProperties.SERVERPORT = silent.getLocalPort();
			socket = new AsynSocketImpl(null, InetAddress.getLoopbackAddress());
			SDKProperties.SERVERPORT = port;
			// a read that ends inside a frame: its start waits for the rest
			ByteBuffer received = ByteBuffer.allocate(64);
			// One whole frame, answer 0 for seqId 1, followed by the start of a second frame.
			received.put("0,a,b,1,SYNC@-5,a,".getBytes());
			socket.chuliReceive(received);
			// The rest is appended to the same buffer, so chuliReceive must have kept the unread
			// start of the second frame in it.
			received.put("b,2,SYNC@".getBytes());
			socket.chuliReceive(received);
			// The map goes from a frame's fourth field, the seqId, to its first field, the result.
			assertEquals("0", socket.getSyncMsgMap().get("1"));
			assertEquals("-5", socket.getSyncMsgMap().get("2"));
			// a full send buffer takes the message once send has written what it held
			ByteBuffer queued = ByteBuffer.allocate(8);
			// Eight bytes in eight bytes of room leaves the buffer full.
			queued.put(new byte[8]);
			new Thread(() -> {
				try {
					Thread.sleep(200);
					synchronized (queued) {
						// flip followed by position(limit) marks all eight bytes as consumed;
						// compact then leaves position 0 and limit 8, which is room for 8.
						queued.flip();
						queued.position(queued.limit());
						queued.compact();
						queued.notifyAll();
					}
				} catch (InterruptedException e) {
				}
			}).start();
			// resizeBuffer has to wait on the buffer's monitor until 4 bytes fit, then return true
			// once the thread above notifies.
			assertTrue(socket.resizeBuffer(queued, 4));
		} finally {
			SDKProperties.SERVERPORT = port;
			if (socket != null) {
				socket.stopServiceThread();
			}
		}
		// the service loop waits for a link that is down, not for one that is up
		ServiceState._Notify_Lock();
		ServiceState.Connection = 0;
		// After a notify, and with Connection set to 0, _Wait_Lock must return within 300 ms
		// rather than block.
		assertTimeoutPreemptively(Duration.ofMillis(300), ServiceState::_Wait_Lock);
	}
}
