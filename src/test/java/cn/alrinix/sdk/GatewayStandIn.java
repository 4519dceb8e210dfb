package cn.alrinix.sdk;

import cn.alrinix.sdk.common.SDKProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in gateway of stubs/ once for the whole test run, on a free loopback port with
 * the tests' accounts, and points the client's settings at it.
 */
public class GatewayStandIn {
	private static Process process;
	private static final List<String> output = new ArrayList<String>();

	public static synchronized void start() throws Exception {
		// The gateway starts once per JVM; later calls from other test classes reuse it.
		if (process != null) {
			return;
		}
		int port = freePort();
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SmsGateway.java", String.valueOf(port),
				"src/test/resources/accounts.txt").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Output is drained on a thread of its own so the gateway never blocks on a full pipe, and
		// lines are kept for count and await.
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null;) {
					synchronized (output) {
						output.add(line);
					}
				}
			} catch (IOException e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		if (!await("listening", 1, 30000)) {
			throw new IllegalStateException("the stand-in gateway did not start: " + output);
		}
		// The port is set only once the gateway listens, so no client connects before it is ready.
		SDKProperties.SERVERPORT = port;
	}

	public static int freePort() throws IOException {
		// Port 0 asks the system for a free port, which is free again once this socket closes.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/**
	 * Types a line on the stand-in's standard input, as an uplink message is given.
	 */
	public static void type(String line) throws IOException {
		OutputStream in = process.getOutputStream();
		in.write((line + "\n").getBytes());
		in.flush();
	}

	/**
	 * How many lines of the stand-in's output hold the text.
	 */
	public static int count(String text) {
		synchronized (output) {
			return (int) output.stream().filter(line -> line.contains(text)).count();
		}
	}

	/**
	 * Waits until so many lines of the stand-in's output hold the text.
	 */
	public static boolean await(String text, int lines, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (count(text) >= lines) {
				return true;
			}
		}
		return false;
	}
}
