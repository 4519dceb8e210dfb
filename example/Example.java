/*
 * Runs a client through one session: register the serial's password, send one text to two numbers,
 * print the balance and the fee, print any status reports and uplink messages, then log out and
 * close the connection. registEx has to come first, because the gateway answers -5 to any other
 * command from a serial that has no session.
 */
import cn.alrinix.sdk.client.api.Client;
import cn.alrinix.sdk.client.api.MO;
import cn.alrinix.sdk.client.api.StatusReport;

import java.util.List;

/**
 * Uses the library as a caller would, against the gateway named in client.properties.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Client client = new Client("6SDK-DEMO-0001", "example-key");
		System.out.println("registEx: " + client.registEx("123456"));
		System.out.println("sendSMS to two numbers: " + client.sendSMS(new String[] { "13800000001", "13800000002" }, "Hello from the example", 1));
		System.out.println("balance: " + client.getBalance() + ", fee per message: " + client.getEachFee());
		List<StatusReport> reports = client.getReport();
		// getReport and getMO can return null when nothing is waiting, so both loops check for
		// null before reading the size.
		for (int i = 0; reports != null && i < reports.size(); i++) {
			StatusReport r = reports.get(i);
			System.out.println("report: " + r.getMobile() + " " + r.getErrorCode() + " seqID " + r.getSeqID() + " at " + r.getReceiveDate());
		}
		List<MO> mos = client.getMO();
		System.out.println("uplink messages: " + (mos == null ? "none" : mos.size()));
		for (int i = 0; mos != null && i < mos.size(); i++) {
			System.out.println("uplink: " + mos.get(i).getMobileNumber() + " " + mos.get(i).getSmsContent());
		}
		System.out.println("logout: " + client.logout());
		client.closeSocketConnect();
		System.out.println("closeSocketConnect: the service connection is closed");
		// System.exit ends the JVM even if non-daemon threads are still running.
		System.exit(0);
	}
}
