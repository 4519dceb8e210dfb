/*
 * Builds a per-machine code by running the platform's interface listing command, picking a MAC
 * address out of its text output and passing that to Encryption.getEncryptedString.
 * getSecurityCode picks the platform from the os.name prefix. Each platform has a runner that
 * returns the command's raw stdout and a parser that first settles a local IP address, then scans
 * the output line by line, with a length test deciding what counts as a MAC. ParseExceptions from
 * runners and parsers reach the caller as IOException. getIpv6 shortens long addresses before they
 * are used.
 */
package cn.alrinix.sdk.communication.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取本机MAC地址.
 */
public final class SecurityCode {

	/**
	 * Compared with the start of the lower-cased os.name, so "Windows 10" or "SunOS" match by
	 * prefix.
	 */
	public static final String OS_WINDOWS = "windows";
	public static final String OS_LINUX = "linux";
	public static final String OS_SOLARIS = "sunos";
	public static final String OS_AIX = "aix";//IBM系统

	/**
	 * get encrypted MAC address as OS security code.
	 */
	public static final String getSecurityCode() throws IOException {

		// Lower-cased so the constants above match whatever case the platform reports.
		String os = System.getProperty("os.name").toLowerCase();
		Encryption enc = new Encryption();
		try {
			if (os.startsWith(OS_WINDOWS))
				return enc.getEncryptedString(windowsParseMacAddress(windowsRunIpConfigCommand()));
			else if (os.startsWith(OS_LINUX))
				return enc.getEncryptedString(linuxParseMacAddress(linuxRunIfConfigCommand()));
			else if (os.startsWith(OS_SOLARIS))
				return enc.getEncryptedString(solarisParseMacAddress(solarisRunIfConfigCommand()));
			else if (os.startsWith(OS_AIX))
				return enc.getEncryptedString(aixParseMacAddress(aixRunIfConfigCommand()));
			else
				throw new IOException("unknown operating system: " + os);
		} catch (ParseException ex) {
			// The IOException keeps only the message and does not carry the ParseException as its
			// cause, so the stack is printed here.
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * linux下解析mac地址
	 * 
	 * @param ipConfigResponse
	 * @return
	 * @throws ParseException
	 */
	private static final String linuxParseMacAddress(String ipConfigResponse) throws ParseException {
		String localHost = null; // 本机IP地址
		Enumeration<NetworkInterface> em = null;
		Enumeration<InetAddress> em1 = null;
		try {
			// 获取本机的合法ip
			localHost = InetAddress.getLocalHost().getHostAddress();
			if (localHost.length() > 15) {
				localHost = getIpv6(localHost);
			}
			// Loopback and 0.0. addresses jump to the catch, which searches the interfaces
			// instead.
			if (localHost.startsWith("127.0.") || localHost.startsWith("0.0.")) {
				throw new Exception();
			}
		} catch (Exception ex) {
			localHost = null;
			try {
				em = NetworkInterface.getNetworkInterfaces();
			} catch (Exception e) {
				throw new ParseException("getNetworkInterfaces() error!(Emay sdk)", 0);
			}
			// Every interface and address is visited with no break, so the last non-loopback
			// site-local (private range) address found wins; finding none leaves localHost null.
			while (em.hasMoreElements()) {
				NetworkInterface ni = em.nextElement();
				em1 = ni.getInetAddresses();
				while (em1.hasMoreElements()) {
					InetAddress ia = em1.nextElement();
					if (!ia.isLoopbackAddress() && ia.isSiteLocalAddress()) {
						localHost = ia.getHostAddress();
					}
				}
			}
		}
		if (localHost == null)
			throw new ParseException("迭代全部ip失败!", 0);
		// Lines are scanned top down, an interface at a time: its first line starts at column 0.
		// The result is the MAC of the interface that holds localHost, given after "HWaddr" above
		// its address (older ifconfig) or after "ether" below it (current net-tools).
		StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
		// Pattern.quote makes the dots in localHost match only literal dots.
		Pattern address = Pattern.compile("(?<![\\w.])" + Pattern.quote(localHost) + "(?![\\w.])");
		// Group 2 is the first run of non-space characters after the label, e.g. "ether
		// aa:bb:cc:dd:ee:ff txqueuelen 1000" gives "aa:bb:cc:dd:ee:ff".
		Pattern labelledMacAddress = Pattern.compile("(HWaddr|ether)\\s+(\\S+)");
		String lastMacAddress = null;
		boolean localHostSeen = false;
		while (tokenizer.hasMoreTokens()) {
			String rawLine = tokenizer.nextToken();
			String line = rawLine.trim();
			// StringTokenizer never returns an empty token, so charAt(0) exists; an unindented
			// line starts a new interface block and drops what was gathered for the previous one.
			if (!Character.isWhitespace(rawLine.charAt(0))) {
				lastMacAddress = null;
				localHostSeen = false;
			}
			// The whole address, so 192.168.1.1 does not match 192.168.1.10.
			boolean containsLocalHost = address.matcher(line).find();
			// see if line contains IP address
			if (containsLocalHost && lastMacAddress != null)
				return lastMacAddress;
			// Latched for the rest of the block, so a MAC line found after the address line is
			// returned at once.
			localHostSeen = localHostSeen || containsLocalHost;
			// see if line contains MAC address
			Matcher macAddress = labelledMacAddress.matcher(line);
			if (!macAddress.find())
				continue;

			// The word after the label must be 17 characters to be kept.
			String macAddressCandidate = macAddress.group(2);
			if (linuxIsMacAddress(macAddressCandidate)) {
				if (localHostSeen)
					return macAddressCandidate;
				lastMacAddress = macAddressCandidate;
			}
			continue;
		}
		// Reached when no block ties the address to a MAC; the whole command output goes into the
		// message.
		ParseException ex = new ParseException("cannot read MAC address for " + localHost + " from [" + ipConfigResponse + "]", 0);
		ex.printStackTrace();
		throw ex;
	}

	/**
	 * 验证mac地址是否有效
	 * 
	 * @param macAddressCandidate
	 * @return
	 */
	private static final boolean linuxIsMacAddress(String macAddressCandidate) {
		// Only the length is tested: six two-digit groups and five separators make 17, as in
		// aa:bb:cc:dd:ee:ff.
		if (macAddressCandidate.length() != 17)
			return false;
		return true;
	}

	/**
	 * 运行linux命令 ifconfig
	 * 
	 * @return
	 * @throws IOException
	 */
	private static final String linuxRunIfConfigCommand() throws IOException {

		Process p = null;
		try {
			// If running ifconfig by name throws IOException, the /sbin path is tried; a failure
			// there propagates to the caller.
			p = Runtime.getRuntime().exec("ifconfig");
		} catch (IOException ioEx) {
			p = Runtime.getRuntime().exec("/sbin/ifconfig");
		}

		InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
		StringBuffer buffer = new StringBuffer();
		while (true) {
			// Reads stdout to end of stream without waiting on the process; each byte becomes one
			// char, so the output is taken as single-byte text.
			int c = stdoutStream.read();
			if (c == -1)
				break;
			buffer.append((char) c);
		}
		String outputText = buffer.toString();
		stdoutStream.close();
		return outputText;
	}

	/**
	 * windows平台下解析mac地址
	 * 
	 * @param ipConfigResponse
	 * @return
	 * @throws ParseException
	 */
	private static final String windowsParseMacAddress(String ipConfigResponse) throws ParseException {
		String localHost = null; // 本机IP地址
		Enumeration<NetworkInterface> em = null;
		Enumeration<InetAddress> em1 = null;
		try {
			// 获取本机的合法ip
			localHost = InetAddress.getLocalHost().getHostAddress();
			if (localHost.length() > 15) {
				localHost = getIpv6(localHost);
			}
			if (localHost.startsWith("127.0.") || localHost.startsWith("0.0.")) {
				throw new Exception();
			}
		} catch (Exception ex) {
			localHost = null; // 当出现异常时，将原来的localhost初始化
			try {
				em = NetworkInterface.getNetworkInterfaces();
			} catch (Exception e) {
				throw new ParseException("getNetworkInterfaces() error!(Emay sdk)", 0);
			}
			// Unlike the Linux fallback there is no site-local test, so any address not starting
			// with 127.0. or 0.0. qualifies.
			while (localHost == null && em.hasMoreElements()) {
				NetworkInterface ni = em.nextElement();
				em1 = ni.getInetAddresses();
				InetAddress ia;
				while (em1.hasMoreElements()) {
					ia = em1.nextElement();
					// Loopback and 0.0. addresses are set back to null, so the break is taken only
					// on some other address. The break leaves the inner loop, and the outer one then
					// ends, so the first such address is kept.
					localHost = ia.getHostAddress();
					if (localHost != null)
						if (localHost.startsWith("127.0.") || localHost.startsWith("0.0.")) {
							localHost = null;
						}
					if (localHost != null)
						break;
				}
			}
		}
		if (localHost == null)
			throw new ParseException("getNetworkInterfaces() error!localHost is null(Emay sdk)", 0);
		// The MAC must come before the address line: lastMacAddress is held until the next
		// Physical Address line replaces it and is returned at the first line ending with
		// localHost.
		StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
		String lastMacAddress = null;

		while (tokenizer.hasMoreTokens()) {
			String line = tokenizer.nextToken().trim();
			// see if line contains IP address, which may be followed by a status such as (Preferred)
			if (line.replaceFirst("\\([^()]*\\)$", "").endsWith(localHost) && lastMacAddress != null) {
				return lastMacAddress;
			}
			// see if line contains MAC address
			if (line.indexOf("Physical Address") >= 0) {
				int macAddressPosition = line.indexOf(":");
				if (macAddressPosition < 0)
					continue;
				String macAddressCandidate = line.substring(macAddressPosition + 1).trim();
				if (windowsIsMacAddress(macAddressCandidate))
					lastMacAddress = macAddressCandidate;
			}
		}

		ParseException ex = new ParseException("cannot read MAC address from [" + ipConfigResponse + "]", 0);
		ex.printStackTrace();
		throw ex;
	}

	/**
	 * 判断mac地址是否为真
	 * 
	 * @param macAddressCandidate
	 * @return
	 */
	private static final boolean windowsIsMacAddress(String macAddressCandidate) {
		// Same length-only test as linuxIsMacAddress.
		if (macAddressCandidate.length() != 17)
			return false;
		return true;
	}

	/**
	 * windows平台下，执行获取mac命令
	 * 
	 * @return
	 * @throws IOException
	 */
	private static final String windowsRunIpConfigCommand() throws IOException {

		// The /all switch is needed because plain ipconfig prints no Physical Address lines.
		Process p = Runtime.getRuntime().exec("ipconfig /all");
		InputStream stdoutStream = new BufferedInputStream(p.getInputStream());

		StringBuffer buffer = new StringBuffer();
		while (true) {
			int c = stdoutStream.read();
			if (c == -1)
				break;
			buffer.append((char) c);
		}

		String outputText = buffer.toString();
		stdoutStream.close();

		return outputText;
	}

	/**
	 * solaris平台下，解析mac地址
	 * 
	 * @param ipConfigResponse
	 * @return
	 * @throws ParseException
	 */
	private static final String solarisParseMacAddress(String ipConfigResponse) throws ParseException {
		String localHost = null; // 本机IP地址
		Enumeration<NetworkInterface> em = null;
		Enumeration<InetAddress> em1 = null;
		try {
			// 获取本机的合法ip
			localHost = InetAddress.getLocalHost().getHostAddress();
			if (localHost.length() > 15) {
				localHost = getIpv6(localHost);
			}
			if (localHost.startsWith("127.0.") || localHost.startsWith("0.0.")) {
				throw new Exception();
			}
		} catch (Exception ex) {
			localHost = null; // 当出现异常时，将原来的localhost初始化
			try {
				em = NetworkInterface.getNetworkInterfaces();
			} catch (Exception e) {
				throw new ParseException("getNetworkInterfaces() error!(Emay sdk)", 0);
			}
			while (localHost == null && em.hasMoreElements()) {
				NetworkInterface ni = em.nextElement();
				em1 = ni.getInetAddresses();
				InetAddress ia;
				while (em1.hasMoreElements()) {
					ia = em1.nextElement();
					localHost = ia.getHostAddress();
					if (localHost != null)
						if (localHost.startsWith("127.0.") || localHost.startsWith("0.0.")) {
							localHost = null;
						}
					if (localHost != null)
						break;
				}
			}
		}
		if (localHost == null)
			throw new ParseException("getNetworkInterfaces() error!localHost is null(Emay sdk)", 0);
		StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");

		// The first line containing "ether" whose remainder passes solarisIsMacAddress is
		// returned.
		while (tokenizer.hasMoreTokens()) {
			String line = tokenizer.nextToken().trim();
			// see if line contains MAC address ether
			int macAddressPosition = line.indexOf("ether");
			if (macAddressPosition < 0)
				continue;
			// +6 skips "ether" and the following space; the whole rest of the line is the
			// candidate, e.g. "ether 8:0:20:ab:cd:ef" gives "8:0:20:ab:cd:ef" (15 characters),
			// while any trailing text makes it too long.
			String macAddressCandidate = line.substring(macAddressPosition + 6).trim();
			if (solarisIsMacAddress(macAddressCandidate))
				return macAddressCandidate;
			continue;
		}
		ParseException ex = new ParseException("cannot read MAC address for " + localHost + " from [" + localHost + "]", 0);
		ex.printStackTrace();
		throw ex;
	}
	
	private static final String aixParseMacAddress(String ipConfigResponse) throws ParseException {
		String localHost = null;
		Enumeration<NetworkInterface> em = null;
		Enumeration<InetAddress> em1 = null;
		try {
			// 获取本机的合法ip
			localHost = InetAddress.getLocalHost().getHostAddress();
			if (localHost.length() > 15) {
				localHost = getIpv6(localHost);
			}
			if (localHost.startsWith("127.0.") || localHost.startsWith("0.0.")) {
				throw new Exception();
			}
		} catch (Exception ex) {
			localHost = null; // 当出现异常时，将原来的localhost初始化
			try {
				em = NetworkInterface.getNetworkInterfaces();
			} catch (Exception e) {
				throw new ParseException("getNetworkInterfaces() error!(Emay sdk)", 0);
			}
			while (localHost == null && em.hasMoreElements()) {
				NetworkInterface ni = em.nextElement();
				em1 = ni.getInetAddresses();
				InetAddress ia;
				while (em1.hasMoreElements()) {
					ia = em1.nextElement();
					localHost = ia.getHostAddress();
					if (localHost != null)
						if (localHost.startsWith("127.0.") || localHost.startsWith("0.0.")) {
							localHost = null;
						}
					if (localHost != null)
						break;
				}
			}
		}
		if (localHost == null)
			throw new ParseException("getNetworkInterfaces() error!localHost is null(Emay sdk)", 0);
		StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
		while (tokenizer.hasMoreTokens()) {
			String line = tokenizer.nextToken().trim();
			// see if line contains MAC address en0; the header line lists flags there instead
			int macAddressPosition = line.indexOf("en0");
			if (macAddressPosition < 0 || line.indexOf("flags=") >= 0)
				continue;
			// The candidate is the characters 10 to 17 past the start of "en0", trimmed; with
			// "en0" at index 0 that is substring(10, 18).
			String macAddressCandidate = line.substring(macAddressPosition + 10,macAddressPosition + 18).trim();
			if (aixIsMacAddress(macAddressCandidate))
				return macAddressCandidate;
			continue;
		}
		ParseException ex = new ParseException("cannot read MAC address for " + localHost + " from [" + localHost + "]", 0);
		ex.printStackTrace();
		throw ex;
	}
	
	private static final boolean aixIsMacAddress(String macAddressCandidate) {
		// Exactly 8 characters, so a candidate that lost whitespace to trim() is rejected and the
		// next en0 line is tried.
		if (macAddressCandidate.length() == 8)
			return true;
		else
			return false;
	}

	/**
	 * solaris验证mac地址是否为真
	 * 
	 * @param macAddressCandidate
	 * @return
	 */
	private static final boolean solarisIsMacAddress(String macAddressCandidate) {

		// Accepts 14 to 17 characters inclusive, so forms whose octets drop a leading zero, like
		// the 15-character example above, pass.
		if (macAddressCandidate.length() < 14 || macAddressCandidate.length() > 17)
			return false;
		return true;
	}

	/**
	 * 执行solaris获取mac地址时，执行命令
	 * 
	 * @return
	 * @throws IOException
	 */
	private static final String solarisRunIfConfigCommand() throws IOException, ParseException {

		Process p = null;
		try {
			// A failure to start ifconfig -a becomes a ParseException, which getSecurityCode
			// reports as IOException.
			p = Runtime.getRuntime().exec("ifconfig -a");
		} catch (IOException ioEx) {
			throw new ParseException("parse solaris Mac address error", 0);
		}

		InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
		StringBuffer buffer = new StringBuffer();
		while (true) {
			int c = stdoutStream.read();
			if (c == -1)
				break;
			buffer.append((char) c);
		}
		String outputText = buffer.toString();
		stdoutStream.close();
		return outputText;
	}
	
	/**
	 * 执行aix获取mac地址时，执行命令
	 * 
	 * @return
	 * @throws IOException
	 */
	private static final String aixRunIfConfigCommand() throws IOException, ParseException {
		Process p = null;
		try {
			// Same handling as the Solaris runner.
			p = Runtime.getRuntime().exec("ifconfig -a");
		} catch (IOException ioEx) {
			throw new ParseException("parse aix Mac address error", 0);
		}

		InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
		StringBuffer buffer = new StringBuffer();
		while (true) {
			int c = stdoutStream.read();
			if (c == -1)
				break;
			buffer.append((char) c);
		}
		String outputText = buffer.toString();
		stdoutStream.close();
		return outputText;
	}

	/**
	 * 格式化ipv6
	 * 
	 * @param localHost
	 * @return
	 */
	private static final String getIpv6(String localHost) {
		// Compresses the first run of two or more zero groups to "::" and writes every other zero
		// group as "0"; e.g. fe80:0:0:0:2:3:4:5 gives "fe80:", three zeros counted, ":2:" appended
		// to make "fe80::2:", then "3:4:5:", and cutting the last colon leaves fe80::2:3:4:5.
		StringTokenizer to = new StringTokenizer(localHost, ":");
		String group = "";
		String shortened = "";
		int zeroGroups = 0;
		int compressedRuns = 0;
		while (to.hasMoreTokens()) {
			group = to.nextToken().trim();
			// Zeros are counted only until one run has been compressed; after that a "0" falls
			// through to the plain append.
			if (group.equals("0") && compressedRuns == 0) {
				zeroGroups++;

				continue;
			}
			if (zeroGroups > 1 && compressedRuns == 0) {
				shortened += ":" + group + ":";
				zeroGroups = 0;
				compressedRuns = 1;
				continue;
			}
			// A lone zero is written out and does not use up the single compression.
			if (zeroGroups == 1 && compressedRuns == 0) {
				shortened += "0:" + group + ":";
				zeroGroups = 0;
				continue;
			}
			shortened += group + ":";
		}
		// Zero groups at the end: a run of them becomes "::", a single one stays "0".
		if (zeroGroups > 1 && compressedRuns == 0)
			shortened += "::";
		if (zeroGroups == 1 && compressedRuns == 0)
			shortened += "0:";

		// Every append ends with a colon, so the last character is dropped; e.g. 1:0:0 builds
		// "1:::" and becomes "1::".
		shortened = shortened.substring(0, shortened.length() - 1);
		// A leading run such as 0:0:1:2:... builds ":1:2:...", which gets a second colon to read
		// "::1:2:...".
		if (shortened.substring(0, 1).equals(":")) {
			shortened = ":" + shortened;
		}
		return shortened;
	}

	/**
	 * Exercises the Linux path, whatever the current OS, then prints this machine's security code.
	 */
	public static final void main(String[] args) {
		try {
			// A ParseException here is printed and ends main before getSecurityCode runs.
			String result = linuxRunIfConfigCommand();
			linuxIsMacAddress(linuxParseMacAddress(result));
			System.out.println(getSecurityCode());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
