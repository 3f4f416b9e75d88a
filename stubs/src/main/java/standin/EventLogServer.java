// Stand-in for the event-log server that EventLogClient (com.garlevel.eworkstyle.utilbeans) sends its records to, for local runs and tests.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives event-log records, one datagram of EventLog XML each, on 127.0.0.1 (port: the first
 * argument, default 9003, the client's), and logs each as one line, "<level> <application>
 * [#<message id>][: <text>]", on standard output; it keeps the lines until they are taken. A
 * datagram without LogLevel and AppName is no record and is left out.
 */
public final class EventLogServer {
	private static final Pattern TAG = Pattern.compile("<(LogLevel|AppName|MsgId|MsgText)>(.*?)</\\1>", Pattern.DOTALL);

	private final DatagramSocket socket;
	private final BlockingQueue<String> records = new LinkedBlockingQueue<>();
	private Thread receiver;

	private EventLogServer(DatagramSocket socket) {
		this.socket = socket;
	}

	public static void main(String[] args) throws Exception {
		EventLogServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9003);
		System.out.println("Event-log server stand-in on 127.0.0.1:" + s.port());
		s.receiver.join();
	}

	/** Listens on 127.0.0.1:port (0 picks a free port) and returns at once. */
	public static EventLogServer start(int port) throws IOException {
		EventLogServer s = new EventLogServer(new DatagramSocket(port, InetAddress.getLoopbackAddress()));
		s.receiver = new Thread(s::receive, "eventlog-receive");
		s.receiver.setDaemon(true);
		s.receiver.start();
		return s;
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		socket.close();
	}

	/** The oldest record not taken yet, waiting up to the seconds given; null when none came. */
	public String take(int seconds) throws InterruptedException {
		return records.poll(seconds, TimeUnit.SECONDS);
	}

	private void receive() {
		byte[] buffer = new byte[65535];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return; // stopped
			}
			String record = line(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
			if (record != null) {
				System.out.println(record);
				records.add(record);
			}
		}
	}

	/** The log line of one record, or null when it has no level or application. */
	private static String line(String xml) {
		String level = null, app = null, id = null, text = null;
		Matcher m = TAG.matcher(xml);
		while (m.find()) {
			String value = m.group(2).trim();
			switch (m.group(1)) {
				case "LogLevel" -> level = value;
				case "AppName" -> app = value;
				case "MsgId" -> id = value;
				default -> text = value;
			}
		}
		if (level == null || app == null)
			return null;
		return level + " " + app + (id == null ? "" : " #" + id) + (text == null ? "" : ": " + text);
	}
}
