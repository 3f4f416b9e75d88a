// Stand-in for the service-directory server that SDClient (com.garlevel.eworkstyle.utilbeans) logs in to and sends commands, for local runs and tests.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Listens on 127.0.0.1 (port: the first argument, default 9001, the client's). The other arguments
 * are its accounts (user:password) and the services it lists (a name each, running at start).
 * A connection: the prompt "login: " and the user name, the prompt "password: " and the password
 * (the client sends each without a line end: a field ends where the client pauses), then one line,
 * "welcome <user>", or "login refused for <user>" and the connection closes. Then, before each
 * command line, the prompt "> "; the commands: list (each service and its state), status, block
 * and resume (with a service name), logout (answers "bye <user>" and closes).
 */
public final class ServiceDirectoryServer {
	private static final int PAUSE_MILLIS = 250;

	private final ServerSocket server;
	private final Map<String, String> accounts = new LinkedHashMap<>();
	private final Map<String, String> services = new LinkedHashMap<>();
	private Thread acceptor;

	private ServiceDirectoryServer(ServerSocket server) {
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		ServiceDirectoryServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9001,
				Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
		System.out.println("Service-directory server stand-in on 127.0.0.1:" + s.port() + ", services " + s.services.keySet());
		s.acceptor.join();
	}

	/** Listens on 127.0.0.1:port (0 picks a free port) with the accounts and services given, and returns at once. */
	public static ServiceDirectoryServer start(int port, String... accountsAndServices) throws IOException {
		ServiceDirectoryServer s = new ServiceDirectoryServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		for (String a : accountsAndServices) {
			int colon = a.indexOf(':');
			if (colon > 0)
				s.accounts.put(a.substring(0, colon), a.substring(colon + 1));
			else
				s.services.put(a, "running");
		}
		s.acceptor = new Thread(s::acceptLoop, "sd-accept");
		s.acceptor.setDaemon(true);
		s.acceptor.start();
		return s;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket c = server.accept();
				Thread t = new Thread(() -> serve(c), "sd-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed())
					System.err.println("Service-directory server stand-in: " + e);
			}
		}
	}

	private void serve(Socket c) {
		try {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			write(out, "login: ");
			String user = field(c, in);
			write(out, "password: ");
			String password = field(c, in);
			if (user == null || password == null)
				return;
			if (!password.equals(accounts.get(user))) {
				write(out, "login refused for " + user + "\r\n");
				return;
			}
			write(out, "welcome " + user + "\r\n");
			while (true) {
				write(out, "> ");
				String command = line(in);
				if (command == null)
					return;
				String[] words = command.trim().split("\\s+", 2);
				if ("logout".equals(words[0])) {
					write(out, "bye " + user + "\r\n");
					return;
				}
				write(out, answer(words[0], words.length > 1 ? words[1].trim() : "") + "\r\n");
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				c.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	/** The answer line of a command on the services. */
	private String answer(String command, String name) {
		synchronized (services) {
			if ("list".equals(command)) {
				StringBuilder list = new StringBuilder();
				for (Map.Entry<String, String> e : services.entrySet())
					list.append(list.length() == 0 ? "" : ", ").append(e.getKey()).append(' ').append(e.getValue());
				return list.length() == 0 ? "no services" : list.toString();
			}
			if (!"status".equals(command) && !"block".equals(command) && !"resume".equals(command))
				return "unknown command " + command;
			String state = services.get(name);
			if (state == null)
				return "no service " + name;
			if (!"status".equals(command)) {
				state = "block".equals(command) ? "blocked" : "running";
				services.put(name, state);
			}
			return name + " " + state;
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/** A field sent without a line end: the bytes up to the client's pause; null when it closed. */
	private static String field(Socket c, InputStream in) throws IOException {
		int b = in.read();
		if (b < 0)
			return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(b);
		c.setSoTimeout(PAUSE_MILLIS);
		try {
			while ((b = in.read()) >= 0)
				bytes.write(b);
		} catch (SocketTimeoutException e) {
			// the client paused: the field is complete
		} finally {
			c.setSoTimeout(0);
		}
		return bytes.toString(StandardCharsets.ISO_8859_1);
	}

	/** One line without its end; null when the client closed. */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n')
			bytes.write(b);
		if (b < 0 && bytes.size() == 0)
			return null;
		return bytes.toString(StandardCharsets.ISO_8859_1).replace("\r", "");
	}
}
