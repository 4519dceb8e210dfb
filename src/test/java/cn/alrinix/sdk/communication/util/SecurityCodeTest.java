package cn.alrinix.sdk.communication.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * SecurityCode's main in a JVM of its own, with a hosts file that maps this machine's name to its
 * non-loopback IPv4 address: once with Debian's ifconfig (the MAC after "ether", below the
 * address), once with stubs/ first on PATH (busybox's, the MAC after "HWaddr", above it).
 */
class SecurityCodeTest {

	@Test
	void printsTheEncryptedMacOfThisMachinesAddress() throws Exception {
		NetworkInterface nic = null;
		InetAddress address = null;
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress ia : Collections.list(ni.getInetAddresses())) {
				// The loops never stop early, so the last matching interface is the one used.
				if (ia instanceof Inet4Address && !ia.isLoopbackAddress() && ni.getHardwareAddress() != null) {
					nic = ni;
					address = ia;
				}
			}
		}
		assertNotNull(address, "no interface with an IPv4 address");
		StringBuilder mac = new StringBuilder();
		for (byte b : nic.getHardwareAddress()) {
			// Colon-separated upper-case pairs, for example 00:1A:2B:3C:4D:5E.
			mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", b));
		}
		String name = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname"))).trim();
		Path hosts = Files.createTempFile("hosts", "");
		// Maps this host's name to the chosen address, so SecurityCode looks up that interface's
		// MAC.
		Files.write(hosts, (address.getHostAddress() + " " + name + "\n").getBytes());
		for (boolean busybox : new boolean[] { false, true }) {
			// A JVM of its own, so the hosts file setting applies from the start and leaves this
			// JVM untouched.
			ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=" + hosts, "-cp",
					System.getProperty("java.class.path"), SecurityCode.class.getName());
			if (busybox) {
				builder.environment().put("PATH", Paths.get("stubs").toAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
			}
			Process process = builder.redirectErrorStream(true).start();
			String printed = new String(process.getInputStream().readAllBytes()).trim();
			assertEquals(0, process.waitFor(), printed);
			// Debian's ifconfig prints the MAC in lower case, busybox's in upper case
			String shown = busybox ? mac.toString() : mac.toString().toLowerCase();
			byte[] digest = MessageDigest.getInstance("MD5").digest(shown.getBytes());
			// %032X keeps leading zeros, matching Encryption's 32 upper-case digits.
			assertEquals(String.format("%032X", new BigInteger(1, digest)), printed);
		}
	}

	/**
	 * Windows' and AIX's listings, read where this machine's name maps to loopback: the address is
	 * the first one of the interfaces.
	 */
	@Test
	void readsTheMacOfTheFirstAddressFromOtherSystemsListings() throws Exception {
		// The Physical Address line comes before the IPv4 lines that belong to it.
		StringBuilder ipconfig = new StringBuilder("   Physical Address. . . . . . . . . : 00-1A-2B-3C-4D-5E\r\n");
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress ia : Collections.list(ni.getInetAddresses())) {
				// Every non-loopback address is listed under the one MAC, so whichever address is
				// picked maps to it.
				if (!ni.isLoopback()) {
					ipconfig.append("   IPv4 Address. . . . . . . . . . . : " + ia.getHostAddress() + "(Preferred)\r\n");
				}
			}
		}
		assertEquals("00-1A-2B-3C-4D-5E", parse("windowsParseMacAddress", ipconfig.toString()));
		// AIX's ifconfig -a lists the flags after the interface's name, and no MAC
		InvocationTargetException e = assertThrows(InvocationTargetException.class,
				() -> parse("aixParseMacAddress", "en0: flags=1e080863,480<UP,BROADCAST,RUNNING>\n\tinet 192.0.2.2 netmask 0xffffff00\n"));
		assertInstanceOf(ParseException.class, e.getCause());
	}

	/**
	 * The parsers are private static, so reflection calls them; a throw arrives wrapped in
	 * InvocationTargetException.
	 */
	static String parse(String method, String listing) throws Exception {
		Method parse = SecurityCode.class.getDeclaredMethod(method, String.class);
		parse.setAccessible(true);
		return (String) parse.invoke(null, listing);
	}
}
