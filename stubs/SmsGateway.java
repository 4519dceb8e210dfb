/*
 * Stand-in for the SMS gateway that the library talks to, which can't be had here: a small working
 * replacement written from what SDKClientImpl and AsynSocketImpl send and read. It listens on
 * loopback only.
 *
 *   java stubs/SmsGateway.java [port] [data file]     (defaults: 9080, stubs/accounts.txt)
 *
 * A frame is <pattern>,<TYPE>-C<nnn>-<base64>,<seqId>,<SYNC@|ASYN@>; the answer is
 * <result>,<command>,<serial>,<seqId>,<SYNC@|ASYN@>. Accounts, the fee per message and recharge
 * cards come from the data file. An uplink message is a line typed on standard input:
 * <serial> <mobile> <text>. Connections, commands and forwarded messages are shown on standard
 * output.
 *
 * Codes it answers besides 0 (success):
 *   -2  malformed frame: the body doesn't match its pattern, or won't decode
 *   -3  unknown command
 *   -4  wrong serial number or password (registEx)
 *   -5  no session under this serial number and key
 *   -6  balance too short for the send
 *   -7  unknown or spent recharge card, or wrong card password
 *   -8  wrong old password (serialPwdUpd)
 *   -9  a field the gateway can't use (missing, smsId not a number, sendTime not yyyyMMddHHmmss)
 */

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SmsGateway {
	static final Charset GBK = Charset.forName("GBK");
	static final int PAGE = 5;
	static final String TIME = "yyyyMMddHHmmss";
	static BigDecimal fee = BigDecimal.ZERO;
	static final Map<String, Account> accounts = new HashMap<>();
	static final Map<String, String[]> cards = new HashMap<>();
	static int uplinks = 0;

	static class Account {
		String password;
		BigDecimal balance;
		String key;
		String details;
		List<String> forwards = new ArrayList<>();
		Map<String, String> lastAddSerial = new HashMap<>();
		List<Record> mos = new ArrayList<>();
		List<Record> reports = new ArrayList<>();
	}

	static class Record {
		long due;
		String text;

		Record(long due, String text) {
			this.due = due;
			this.text = text;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9080;
		for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/accounts.txt"))) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("fee")) {
				fee = new BigDecimal(f[1]);
			} else if (f[0].equals("serial")) {
				Account a = new Account();
				a.password = f[2];
				a.balance = new BigDecimal(f[3]);
				accounts.put(f[1], a);
			} else if (f[0].equals("card")) {
				cards.put(f[1], new String[] { f[2], f[3] });
			}
		}
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		say("listening on " + server.getLocalSocketAddress());
		Thread uplink = new Thread(SmsGateway::readUplinks);
		uplink.setDaemon(true);
		uplink.start();
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	static synchronized void say(String line) {
		System.out.println(line);
		System.out.flush();
	}

	static void serve(Socket socket) {
		say("connect " + socket.getRemoteSocketAddress());
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				frame.write(b);
				if (b == '@') {
					out.write(answer(new String(frame.toByteArray(), GBK).trim()).getBytes(GBK));
					out.flush();
					frame.reset();
				}
			}
		} catch (IOException e) {
			say("error " + e);
		}
		say("close " + socket.getRemoteSocketAddress());
	}

	static String answer(String frame) {
		String[] f = frame.split(",", -1);
		String seq = f.length > 2 ? f[f.length - 2] : "";
		String type = f.length > 3 ? f[f.length - 1] : "SYNC@";
		String command = "";
		String[] p = new String[] { "" };
		String result;
		try {
			if (f.length != 4 || !f[1].matches(f[0])) {
				throw new IllegalArgumentException("no match");
			}
			String[] body = f[1].split("-", 3);
			command = body[1];
			p = new String(Base64.getDecoder().decode(body[2]), GBK).split(",", -1);
		} catch (RuntimeException e) {
			result = "-2";
			say("frame " + seq + " " + result);
			return result + "," + command + ",," + seq + "," + type;
		}
		synchronized (SmsGateway.class) {
			try {
				result = command(command, p);
			} catch (RuntimeException e) {
				result = "-9";
			}
		}
		say(command + " " + p[0] + " " + seq + " " + result);
		return result + "," + command + "," + p[0] + "," + seq + "," + type;
	}

	static String command(String command, String[] p) {
		Account a = accounts.get(p[0]);
		if (command.equals("C001")) {
			if (a == null || !a.password.equals(p[3])) {
				return "-4";
			}
			a.key = p[2];
			return "0";
		}
		if (a == null || a.key == null || !a.key.equals(p[2])) {
			return "-5";
		}
		switch (command) {
		case "C002":
			return send(a, p, System.currentTimeMillis());
		case "C003":
			SimpleDateFormat format = new SimpleDateFormat(TIME);
			format.setLenient(false);
			try {
				return send(a, p, format.parse(p[1]).getTime());
			} catch (java.text.ParseException e) {
				return "-9";
			}
		case "C004":
			String[] card = cards.get(p[1]);
			if (card == null || !card[0].equals(p[3])) {
				return "-7";
			}
			cards.remove(p[1]);
			a.balance = a.balance.add(new BigDecimal(card[1]));
			return "0";
		case "C005":
			a.key = null;
			return "0";
		case "C006":
			a.details = String.join(",", Arrays.copyOfRange(p, 3, 11));
			say("details " + p[0] + ": " + a.details);
			return "0";
		case "C007":
			if (!a.password.equals(p[1])) {
				return "-8";
			}
			a.password = p[3];
			return "0";
		case "C008":
			a.forwards.clear();
			return "0";
		case "C009":
		case "C010":
			a.forwards = new ArrayList<>(Arrays.asList(p).subList(3, p.length));
			return "0";
		case "C011":
			return a.balance.stripTrailingZeros().toPlainString();
		case "C012":
			return fee.stripTrailingZeros().toPlainString();
		case "C013":
			return "0.R001-" + page(p[0], a.mos);
		case "C014":
			return "0.R002-" + page(p[0], a.reports);
		default:
			return "-3";
		}
	}

	/**
	 * serial, priority or sendTime, key, smsId, addSerial, charset, mobiles joined by '.', content
	 */
	static String send(Account a, String[] p, long due) {
		Long.parseLong(p[3]);
		String[] mobiles = p[6].split("\\.");
		String content = String.join(",", Arrays.copyOfRange(p, 7, p.length));
		BigDecimal cost = fee.multiply(new BigDecimal(mobiles.length));
		if (a.balance.compareTo(cost) < 0) {
			return "-6";
		}
		a.balance = a.balance.subtract(cost);
		String submitted = new SimpleDateFormat(TIME).format(new Date());
		String delivered = new SimpleDateFormat(TIME).format(new Date(due));
		for (String mobile : mobiles) {
			a.lastAddSerial.put(mobile, p[4]);
			// errorCode, serial, memo, receiveDate, status, seqID, serviceCodeAdd, submitDate, mobile
			a.reports.add(new Record(due, String.join(".", "DELIVRD", p[0], "", delivered, "0", p[3], p[4], submitted, mobile)));
		}
		say("deliver " + p[0] + " " + p[3] + " at " + delivered + " to " + p[6] + ": " + content);
		return "0";
	}

	/**
	 * One page of the records that are due: count, 1 if another page waits, serial, records
	 */
	static String page(String serial, List<Record> records) {
		List<String> taken = new ArrayList<>();
		boolean more = false;
		for (Iterator<Record> it = records.iterator(); it.hasNext();) {
			Record r = it.next();
			if (r.due > System.currentTimeMillis()) {
				continue;
			}
			if (taken.size() == PAGE) {
				more = true;
				break;
			}
			taken.add(r.text);
			it.remove();
		}
		String text = taken.size() + "," + (more ? 1 : 0) + "," + serial + "," + String.join(";", taken);
		return Base64.getEncoder().encodeToString(text.getBytes(GBK));
	}

	static void readUplinks() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.trim().split("\\s+", 3);
				synchronized (SmsGateway.class) {
					Account a = accounts.get(f[0]);
					if (f.length < 3 || a == null || f[2].matches(".*[,.;].*")) {
						say("uplink refused, want <serial> <mobile> <text> without , . ;: " + line);
						continue;
					}
					String ext = a.lastAddSerial.getOrDefault(f[1], "");
					String time = new SimpleDateFormat(TIME).format(new Date());
					// number, serial, content, time, charset, addSerial, -, addSerialRev, mobile
					a.mos.add(new Record(0, String.join(".", String.valueOf(++uplinks), f[0], f[2], time, "GBK", ext, "", ext, f[1])));
					say("uplink " + f[0] + " from " + f[1] + ": " + f[2]);
					for (String forward : a.forwards) {
						say("forward " + f[0] + " from " + f[1] + " to " + forward + ": " + f[2]);
					}
				}
			}
		} catch (IOException e) {
			say("error " + e);
		}
	}
}
