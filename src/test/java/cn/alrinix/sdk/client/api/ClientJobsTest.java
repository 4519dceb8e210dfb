/*
 * Drives each public job of Client against the gateway that GatewayStandIn starts. Each test uses
 * its own serial, so the gateway's per-account state never passes from one test to another:
 * session key, balance, forward list, pending reports and uplinks. The expectations rest on the
 * gateway's data: password 111111, balances that start at 10.0, and a fee of 0.1 per mobile. Most
 * tests register first through registered(), because the gateway answers -5 to every command
 * except registration when there is no session. Uplink messages are injected as typed lines
 * through GatewayStandIn.type.
 */
package cn.alrinix.sdk.client.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.alrinix.sdk.GatewayStandIn;
import cn.alrinix.sdk.client.HandlerFactory;
import cn.alrinix.sdk.client.api.impl.SDKClientImpl;
import cn.alrinix.sdk.common.UtilList;
import cn.alrinix.sdk.communication.socket.AsynSocketImpl;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of Client, against the stand-in gateway, each with a serial number of its own.
 */
class ClientJobsTest {
	static final String PASSWORD = "111111";
	static final String[] ONE = { "13800000001" };

	@BeforeAll
	static void startGateway() throws Exception {
		GatewayStandIn.start();
	}

	/**
	 * Registers under the key "key-" + serial. Direct SDKClientImpl calls must pass that same key,
	 * because the gateway compares it against the one stored at registration.
	 */
	static Client registered(String serial) throws Exception {
		Client client = new Client(serial, "key-" + serial);
		assertEquals(0, client.registEx(PASSWORD));
		return client;
	}

	@Test
	void connectsToTheSetGatewayOrAGivenAddress() throws Exception {
		// The fourth argument names the gateway's address, and the third is the client listener,
		// null here.
		assertEquals(0, new Client("6SDK-JOB-01", "k1", null, "127.0.0.1").registEx(PASSWORD));
		AsynSocketImpl shared = AsynSocketImpl.getAsynSocketImpl(null, InetAddress.getLoopbackAddress());
		// Asking again with null arguments returns the same instance, so one socket is shared
		// rather than built per call.
		assertSame(shared, AsynSocketImpl.getAsynSocketImpl(null, null));
		// Registering the same serial again under k2 replaces the session key the gateway keeps
		// for it.
		assertEquals(0, new SDKClientImpl(shared).registEx("6SDK-JOB-01", "k2", PASSWORD));
	}

	@Test
	void registersWithTheSerialsPassword() throws Exception {
		Client client = new Client("6SDK-JOB-02", "k");
		// A wrong password gives -4 and leaves no session, yet the retry with the right password
		// still succeeds.
		assertEquals(-4, client.registEx("999999"));
		assertEquals(0, client.registEx(PASSWORD));
	}

	@Test
	void sendsNowAndReturnsTheGatewaysCode() throws Exception {
		Client client = registered("6SDK-JOB-03");
		assertEquals(0, client.sendSMS(new String[] { "13800000001", "13800000002" }, "hello, world", 1));
		assertEquals(0, client.sendSMSEx(new String[] { "13800000003" }, "你好", "GBK", 1));
		assertEquals(0, new SDKClientImpl(HandlerFactory.getMessageHandler()).sendSMS1("6SDK-JOB-03", "key-6SDK-JOB-03",
				new String[] { "13800000004" }, "one", "", "GBK", 1, 4711L));
		// Four mobiles were sent at 0.1 each, so the balance is 10.0 - 4 × 0.1 = 9.6.
		assertEquals(9.6, client.getBalance(), 1e-9);
		List<StatusReport> reports = client.getReport();
		// Reports come back in send order, and within a send in mobile order, so index 3 is the
		// sendSMS1 message whose smsId became its seqID.
		assertEquals(4, reports.size());
		assertEquals("13800000004", reports.get(3).getMobile());
		assertEquals(4711L, reports.get(3).getSeqID());
	}

	@Test
	void asynchronousSendIsHeardByBothListeners() throws Exception {
		List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		Client client = new Client("6SDK-JOB-04", "k", rm -> heard.add("client " + rm.getSmsId() + " " + rm.getResult()));
		assertEquals(0, client.registEx(PASSWORD));
		assertTrue(client.asynSendSMS(ONE, "async", "", "GBK", 1, "12345", rm -> heard.add("send " + rm.getSmsId() + " " + rm.getResult())));
		// The check runs straight after the call returns, so both listeners must already have run,
		// the send's own listener before the client's.
		assertEquals(Arrays.asList("send 12345 0", "client 12345 0"), heard);
	}

	@Test
	void scheduledMessagesAreHeldUntilTheirTime() throws Exception {
		Client client = registered("6SDK-JOB-05");
		SDKClientImpl impl = new SDKClientImpl(HandlerFactory.getMessageHandler());
		long at = System.currentTimeMillis() + 4000;
		// Only whole seconds are kept, so the due time is at most "at", and sleeping until at plus
		// 100 ms is enough.
		String sendTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(at));
		assertEquals(0, client.sendScheduledSMS(ONE, "later", sendTime));
		assertEquals(0, impl.sendScheduledSMSEx("6SDK-JOB-05", "key-6SDK-JOB-05", new String[] { "13800000002" }, "later", sendTime, "", "GBK", 99L));
		// Before their time the gateway holds both messages back, and a fetch that finds nothing
		// yields null rather than an empty list.
		assertNull(client.getReport());
		Thread.sleep(Math.max(0, at - System.currentTimeMillis() + 100));
		List<StatusReport> reports = client.getReport();
		assertEquals(2, reports.size());
		assertEquals(99L, reports.get(1).getSeqID());
	}

	@Test
	void rechargeCardCountsOnce() throws Exception {
		Client client = registered("6SDK-JOB-06");
		assertEquals(0, client.chargeUp("8800000001", "4321"));
		// The gateway drops a card once it has been used, so the same card and password now give
		// -7.
		assertEquals(-7, client.chargeUp("8800000001", "4321"));
		// 10.0 plus the card's 50 makes 60.0; the refused second charge added nothing.
		assertEquals(60.0, client.getBalance(), 1e-9);
	}

	@Test
	void readsBalanceAndFee() throws Exception {
		Client client = registered("6SDK-JOB-07");
		assertEquals(10.0, client.getBalance(), 1e-9);
		assertEquals(0.1, client.getEachFee(), 1e-9);
	}

	@Test
	void registersTheCompanysDetails() throws Exception {
		Client client = registered("6SDK-JOB-08");
		assertEquals(0, client.registDetailInfo("Alrinix", "Li Lei", "01088886666", "13800000001", "li@example.com", "01088886667", "Beijing", "100000"));
		// The gateway prints the eight fields joined by commas in argument order, so waiting for
		// this exact line checks what reached it.
		assertTrue(GatewayStandIn.await("details 6SDK-JOB-08: Alrinix,Li Lei,01088886666,13800000001,li@example.com,01088886667,Beijing,100000", 1, 5000));
	}

	@Test
	void changedPasswordIsTheOneThatRegisters() throws Exception {
		Client client = registered("6SDK-JOB-09");
		assertEquals(0, client.serialPwdUpd(PASSWORD, "222222"));
		// After the change, the old password is refused like any wrong one.
		assertEquals(-4, client.registEx(PASSWORD));
		assertEquals(0, client.registEx("222222"));
	}

	@Test
	void forwardsUplinkMessagesUntilCancelled() throws Exception {
		Client client = registered("6SDK-JOB-10");
		assertEquals(0, client.setMOForward("13900000001"));
		GatewayStandIn.type("6SDK-JOB-10 13800000001 first");
		// Each forward number gets a printed line of its own.
		assertTrue(GatewayStandIn.await("forward 6SDK-JOB-10 from 13800000001 to 13900000001: first", 1, 5000));
		assertEquals(0, client.setMOForwardEx(new String[] { "13900000002", "13900000003" }));
		GatewayStandIn.type("6SDK-JOB-10 13800000001 second");
		// setMOForwardEx replaces the forward list rather than adding to it. The gateway prints
		// one message's forward lines in list order, so once the line for 13900000003 appears, the
		// count for 13900000002 is final, and 13900000001 got no line.
		assertTrue(GatewayStandIn.await("to 13900000003: second", 1, 5000));
		assertEquals(1, GatewayStandIn.count("to 13900000002: second"));
		assertEquals(0, GatewayStandIn.count("to 13900000001: second"));
		assertEquals(0, client.cancelMOForward());
		GatewayStandIn.type("6SDK-JOB-10 13800000001 third");
		GatewayStandIn.type("6SDK-JOB-10 13800000001 fourth");
		// Typed lines are handled in order, so once the fourth's uplink line appears the third has
		// been handled too. The third's only line is its uplink line, with no forward line.
		assertTrue(GatewayStandIn.await("uplink 6SDK-JOB-10 from 13800000001: fourth", 1, 5000));
		assertEquals(1, GatewayStandIn.count(": third"));
	}

	@Test
	void fetchesUplinkMessagesPageByPage() throws Exception {
		Client client = registered("6SDK-JOB-11");
		// The addSerial "77" sent to 13800000001 is what the gateway attaches to later uplinks
		// from that mobile.
		assertEquals(0, client.sendSMS(ONE, "ask", "77", 1));
		for (int i = 1; i <= 7; i++) {
			// "1380000000" + i gives the eleven-digit numbers 13800000001 to 13800000007.
			GatewayStandIn.type("6SDK-JOB-11 1380000000" + i + " reply " + i);
		}
		// Lines are stored in typed order, so the seventh's line means all seven are waiting.
		assertTrue(GatewayStandIn.await("uplink 6SDK-JOB-11 from 13800000007: reply 7", 1, 5000));
		UtilList page = client.getMOEx();
		// Seven are waiting and pages hold five, so this call gets five with the next flag set,
		// leaving two for getMO.
		assertEquals(5, page.size());
		assertTrue(page.isHaveNext());
		MO first = (MO) page.get(0);
		assertEquals("reply 1", first.getSmsContent());
		assertEquals("13800000001", first.getMobileNumber());
		assertEquals("77", first.getAddSerial());
		List<MO> rest = client.getMO();
		assertEquals(2, rest.size());
		assertEquals("reply 7", rest.get(1).getSmsContent());
		// Once everything has been drained, getMO returns null.
		assertNull(client.getMO());
		GatewayStandIn.type("6SDK-JOB-11 13800000008 last one");
		assertTrue(GatewayStandIn.await("uplink 6SDK-JOB-11 from 13800000008: last one", 1, 5000));
		String mos = new SDKClientImpl(HandlerFactory.getMessageHandler()).getMOString("6SDK-JOB-11", "key-6SDK-JOB-11");
		// The raw string starts with three empty fields and then the mobile. The content travels
		// as Base64 of its GBK bytes, and the record ends with ",@".
		assertTrue(mos.startsWith(",,,13800000008,"));
		assertTrue(mos.endsWith("," + Base64.getEncoder().encodeToString("last one".getBytes("GBK")) + ",@"));
	}

	@Test
	void fetchesStatusReportsPageByPage() throws Exception {
		Client client = registered("6SDK-JOB-12");
		String[] six = { "13800000001", "13800000002", "13800000003", "13800000004", "13800000005", "13800000006" };
		// Six mobiles under the one smsId 31 give six reports: one page of five plus one more.
		assertEquals(0, client.sendSMSEx(six, "to six", "", "GBK", 1, 31L));
		UtilList page = client.getReportEx();
		assertEquals(5, page.size());
		assertTrue(page.isHaveNext());
		StatusReport first = (StatusReport) page.get(0);
		assertEquals("DELIVRD", first.getErrorCode());
		assertEquals("13800000001", first.getMobile());
		assertEquals(31L, first.getSeqID());
		assertEquals(0, first.getReportStatus());
		// getReport picks up where getReportEx stopped, so only the report for 13800000006 is
		// left.
		List<StatusReport> rest = client.getReport();
		assertEquals(1, rest.size());
		assertEquals("13800000006", rest.get(0).getMobile());
		// With nothing left, the paged fetch returns null as well.
		assertNull(client.getReportEx());
	}

	@Test
	void loggedOutSerialIsRefused() throws Exception {
		Client client = registered("6SDK-JOB-13");
		assertEquals(0, client.logout());
		// After logout the gateway has no session for this serial, so it answers -5.
		assertEquals(-5, client.sendSMS(ONE, "after", 1));
		// A refused balance query comes back as 0.0, not as the negative code.
		assertEquals(0.0, client.getBalance(), 0);
	}

	@Test
	void readsTheLibrarysVersion() throws Exception {
		// getVersion must match the version key of the client resource bundle.
		assertEquals(ResourceBundle.getBundle("client").getString("version"), new Client("6SDK-JOB-14", "k").getVersion());
	}

	@Test
	void closesTheServiceConnectionForGood() throws Exception {
		// The counts are taken first because connections from other tests are already in the
		// gateway's output.
		int connects = GatewayStandIn.count("connect ");
		int closes = GatewayStandIn.count("close ");
		Client client = new Client("6SDK-JOB-15", "k");
		assertEquals(0, client.registEx(PASSWORD));
		// Registering this client opens two new connections.
		assertTrue(GatewayStandIn.await("connect ", connects + 2, 5000));
		client.closeSocketConnect();
		assertTrue(GatewayStandIn.await("close ", closes + 1, 5000));
		// The 3.5 s pause gives any reopened connection, or any further close, time to show in the
		// counts.
		Thread.sleep(3500);
		assertEquals(connects + 2, GatewayStandIn.count("connect "));
		assertEquals(closes + 1, GatewayStandIn.count("close "));
		// One of the two connections is still open after closeSocketConnect, and sends through it
		// are still answered.
		assertEquals(0, client.sendSMS(ONE, "still answered", 1));
	}

	/**
	 * Each of these is refused before anything is sent.
	 */
	@Test
	void refusesLocallyWhatTheGatewayCouldNotTake() throws Exception {
		// This client never registers, so every result below must come from the local checks; the
		// gateway itself would have answered -5.
		Client client = new Client("6SDK-JOB-14", "k");
		String[] bad = { "2380000000" };
		// 307 marks a number that fails the mobile check; this one has ten digits and starts with
		// 2.
		assertEquals(307, client.sendSMS(bad, "x", 1));
		assertEquals(307, client.sendScheduledSMS(bad, "x", "20300101000000"));
		// One bad number among good ones is enough to refuse the whole list.
		assertEquals(307, client.setMOForwardEx(new String[] { "13900000001", "139" }));
		assertFalse(client.asynSendSMS(bad, "x", "", "GBK", 1));
		// A new password that is not all digits gives 308.
		assertEquals(308, client.serialPwdUpd(PASSWORD, "12a"));
		// A seven-digit new password gives -1, so the length limit is below seven.
		assertEquals(-1, client.serialPwdUpd(PASSWORD, "1234567"));
		// An empty company name gives -1, and so does a seven-digit postcode below; a bad mobile
		// among the details gives 307.
		assertEquals(-1, client.registDetailInfo("", "Li", "010", "13800000001", "a@b.c", "010", "Bj", "100000"));
		assertEquals(-1, client.registDetailInfo("A", "Li", "010", "13800000001", "a@b.c", "010", "Bj", "1000000"));
		assertEquals(307, client.registDetailInfo("A", "Li", "010", "99999999999", "a@b.c", "010", "Bj", "100000"));
		String ascii = String.join("", Collections.nCopies(1001, "a"));
		// Content of 1001 ASCII characters is refused with -1.
		assertEquals(-1, client.sendSMS(ONE, ascii, 1));
		// With one non-ASCII character, even 501 characters are refused.
		assertEquals(-1, client.sendSMS(ONE, "短" + ascii.substring(0, 500), 1));
		assertFalse(client.asynSendSMS(ONE, ascii, "", "GBK", 1));
		// A negative smsId gives -1. With a null socket, that check has to happen before anything
		// is sent.
		assertEquals(-1, new SDKClientImpl(null).sendScheduledSMSEx("S", "k", ONE, "x", "20300101000000", "", "GBK", -5L));
	}
}
