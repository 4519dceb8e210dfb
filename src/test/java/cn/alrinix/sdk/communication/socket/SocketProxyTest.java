/*
 * Starts microsocks on a free port and waits until it accepts a connection. It then runs
 * SocketProxy's constructor with System.out captured and checks the eleven printed answers.
 * PROXYPORT and System.out are restored in finally.
 */
package cn.alrinix.sdk.communication.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.alrinix.sdk.GatewayStandIn;
import cn.alrinix.sdk.common.SDKProperties;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * SocketProxy through Debian's microsocks, started here on a port of the test's own, to the
 * stand-in gateway.
 */
class SocketProxyTest {

	@Test
	void printsTheGatewaysAnswerToEachOfItsElevenFrames() throws Exception {
		GatewayStandIn.start();
		int port = SDKProperties.PROXYPORT;
		SDKProperties.PROXYPORT = GatewayStandIn.freePort();
		Process microsocks = new ProcessBuilder("microsocks", "-i", SDKProperties.PROXYADDR, "-p", String.valueOf(SDKProperties.PROXYPORT)).start();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// Up to 100 tries 50 ms apart gives the proxy about 5 s to start listening.
			for (int i = 0; i < 100; i++) {
				try (Socket probe = new Socket(SDKProperties.PROXYADDR, SDKProperties.PROXYPORT)) {
					break;
				} catch (java.io.IOException notYet) {
					Thread.sleep(50);
				}
			}
			// Output is captured as UTF-8 so the Chinese text reads back intact.
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			new SocketProxy();
		} finally {
			System.setOut(out);
			SDKProperties.PROXYPORT = port;
			microsocks.destroy();
		}
		// -2 with an empty command and serial is the gateway's answer to a malformed frame, here
		// with seqId 18780000.
		String answer = "返回的内容-2,,,18780000,SYNC@";
		assertEquals(String.join("\n", Collections.nCopies(11, answer)), printed.toString("UTF-8").trim());
	}
}
