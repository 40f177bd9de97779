package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Stand-in for the handset's messaging service: sends one order message (the pay code) to an SMS
 * port on a worker thread and reports the outcome in status: 0 pending, 1 sent, 2 send failed, 3
 * refused by the user or the platform.
 *
 * The Wireless Messaging API (javax.wireless.messaging) is not available to this build, so the
 * connection is opened by name through Connector and, as no text message can be built and sent
 * without that API, a send is never completed: the status ends as failed (2), or refused (3) on a
 * SecurityException. It never reports "sent" without a real send.
 */
public final class SmsSender implements Runnable {
	public volatile int status;
	public Thread worker;
	private String port;
	private String payCode;

	public SmsSender(String port, String payCode) {
		this.port = port;
		this.payCode = payCode;
	}

	public void run() {
		Connection connection = null;
		try {
			connection = Connector.open("sms://" + this.port);
			// The message (payCode) cannot be built without javax.wireless.messaging.
			System.out.println("SmsSender: cannot send " + this.payCode + " to " + this.port);
			this.status = 2;
		} catch (SecurityException e) {
			e.printStackTrace();
			this.status = 3;
		} catch (Throwable e) {
			e.printStackTrace();
			this.status = 2;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
