package cn.alrinix.sdk.communication.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * SecurityCode's main in a JVM of its own, with stubs/ first on PATH (its ifconfig) and a hosts
 * file that maps this machine's name to its non-loopback IPv4 address.
 */
class SecurityCodeTest {

	@Test
	void printsTheEncryptedMacOfThisMachinesAddress() throws Exception {
		NetworkInterface nic = null;
		InetAddress address = null;
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress ia : Collections.list(ni.getInetAddresses())) {
				if (ia instanceof Inet4Address && !ia.isLoopbackAddress() && ni.getHardwareAddress() != null) {
					nic = ni;
					address = ia;
				}
			}
		}
		assertNotNull(address, "no interface with an IPv4 address");
		StringBuilder mac = new StringBuilder();
		for (byte b : nic.getHardwareAddress()) {
			mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", b));
		}
		String name = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname"))).trim();
		Path hosts = Files.createTempFile("hosts", "");
		Files.write(hosts, (address.getHostAddress() + " " + name + "\n").getBytes());
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=" + hosts, "-cp",
				System.getProperty("java.class.path"), SecurityCode.class.getName());
		builder.environment().put("PATH", Paths.get("stubs").toAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		Process process = builder.redirectErrorStream(true).start();
		String printed = new String(process.getInputStream().readAllBytes()).trim();
		assertEquals(0, process.waitFor());
		byte[] digest = MessageDigest.getInstance("MD5").digest(mac.toString().getBytes());
		assertEquals(String.format("%032X", new BigInteger(1, digest)), printed);
	}
}
