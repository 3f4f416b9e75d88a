// Stand-in for the Iidp peer server that IidpClient (com.garlevel.Iidp) logs in to and asks for the files its peers share, for local runs and tests.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * Listens on 127.0.0.1 (port: the first argument, default 9010). The second argument is the folder
 * of what the peers share, one sub-folder a peer (named by its PEERID); the others are the
 * accounts (user:password; a user name is compared in upper case, as the client sends it).
 * A request is header lines, "GET|POST <command> IIDP/1.0" and "<KEY>: <value>", ended by an empty
 * line; the answer "IIDP/1.0 <code> <text>" with "Content-Length: <n>" (200) or "ERROR: <text>",
 * an empty line, and the content. The commands: AUTHENTICATION (USERNAME, PASSWORD), LOGOUT,
 * USERLIST (the users logged in now, a line each), and of the peer PEERID: SEARCH (a file-name
 * pattern with * and ?; "F#N#<path>" lines of its files that match), SHAREDFOLDERLIST (its
 * top folders, a line each), FOLDERLIST (FOLDER-PATH; "D#<Y if not empty, else N>#<name>" and
 * "F#N#<name>" lines) and DOCUMENT (DOCUMENT-PATH; the file). All but AUTHENTICATION need a log-in.
 */
public final class IidpPeerServer {
	private final ServerSocket server;
	private final Path shared;
	private final Map<String, String> accounts = new HashMap<>();
	private final Set<String> loggedIn = Collections.synchronizedSet(new TreeSet<>());
	private Thread acceptor;

	private IidpPeerServer(ServerSocket server, Path shared) {
		this.server = server;
		this.shared = shared;
	}

	public static void main(String[] args) throws Exception {
		IidpPeerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9010, Path.of(args.length > 1 ? args[1] : "."),
				args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : new String[0]);
		System.out.println("Iidp peer server stand-in on 127.0.0.1:" + s.port() + ", sharing " + s.shared.toAbsolutePath());
		s.acceptor.join();
	}

	/** Listens on 127.0.0.1:port (0 picks a free port) with the shared folder and accounts given, and returns at once. */
	public static IidpPeerServer start(int port, Path shared, String... accounts) throws IOException {
		IidpPeerServer s = new IidpPeerServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), shared.toAbsolutePath().normalize());
		for (String a : accounts) {
			int colon = a.indexOf(':');
			if (colon > 0)
				s.accounts.put(a.substring(0, colon).toUpperCase(Locale.ROOT), a.substring(colon + 1));
		}
		s.acceptor = new Thread(s::acceptLoop, "iidp-accept");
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
				Thread t = new Thread(() -> serve(c), "iidp-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed())
					System.err.println("Iidp peer server stand-in: " + e);
			}
		}
	}

	private void serve(Socket c) {
		String user = null;
		try {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			while (true) {
				Map<String, String> header = new HashMap<>();
				String first = readLine(in);
				if (first == null)
					return;
				String[] words = first.trim().split("\\s+");
				String line;
				while ((line = readLine(in)) != null && !line.isEmpty()) {
					int colon = line.indexOf(':');
					if (colon > 0)
						header.put(line.substring(0, colon).trim().toUpperCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
				String command = words.length == 3 ? words[1].toUpperCase(Locale.ROOT) : "";
				if ("AUTHENTICATION".equals(command)) {
					String name = header.getOrDefault("USERNAME", "").toUpperCase(Locale.ROOT);
					String password = accounts.get(name);
					if (password == null || !password.equals(header.get("PASSWORD"))) {
						refuse(out, 401, "Unauthorized", "unknown user or wrong password");
						continue;
					}
					if (user != null)
						loggedIn.remove(user);
					user = name;
					loggedIn.add(user);
					send(out, new byte[0]);
				} else if (user == null) {
					refuse(out, 401, "Unauthorized", "log in first");
				} else if ("LOGOUT".equals(command)) {
					loggedIn.remove(user);
					user = null;
					send(out, new byte[0]);
				} else if ("USERLIST".equals(command)) {
					synchronized (loggedIn) {
						send(out, String.join("\n", loggedIn).getBytes(StandardCharsets.US_ASCII));
					}
				} else {
					answerPeer(out, command, header);
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			if (user != null)
				loggedIn.remove(user);
			try {
				c.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	/** The answer to a command on what the peer PEERID shares. */
	private void answerPeer(OutputStream out, String command, Map<String, String> header) throws IOException {
		Path peer = inside(shared, header.getOrDefault("PEERID", ""));
		if (peer == null || !Files.isDirectory(peer)) {
			refuse(out, 404, "Not Found", "peer " + header.get("PEERID") + " shares nothing");
			return;
		}
		List<String> lines = new ArrayList<>();
		if ("SEARCH".equals(command)) {
			PathMatcher matcher = peer.getFileSystem().getPathMatcher("glob:" + header.getOrDefault("SEARCH", ""));
			Stream<Path> all = Files.walk(peer);
			try {
				all.filter(p -> Files.isRegularFile(p) && matcher.matches(p.getFileName()))
						.forEach(p -> lines.add("F#N#" + peer.relativize(p).toString().replace('\\', '/')));
			} finally {
				all.close();
			}
		} else if ("SHAREDFOLDERLIST".equals(command) || "FOLDERLIST".equals(command)) {
			boolean top = "SHAREDFOLDERLIST".equals(command);
			Path folder = top ? peer : inside(peer, header.getOrDefault("FOLDER-PATH", ""));
			if (folder == null || !Files.isDirectory(folder)) {
				refuse(out, 404, "Not Found", "no folder " + header.get("FOLDER-PATH"));
				return;
			}
			DirectoryStream<Path> entries = Files.newDirectoryStream(folder);
			try {
				for (Path p : entries)
					if (Files.isDirectory(p))
						lines.add(top ? p.getFileName().toString() : "D#" + (isEmpty(p) ? "N" : "Y") + "#" + p.getFileName());
					else if (!top)
						lines.add("F#N#" + p.getFileName());
			} finally {
				entries.close();
			}
		} else if ("DOCUMENT".equals(command)) {
			Path document = inside(peer, header.getOrDefault("DOCUMENT-PATH", ""));
			if (document == null || !Files.isRegularFile(document))
				refuse(out, 404, "Not Found", "no document " + header.get("DOCUMENT-PATH"));
			else
				send(out, Files.readAllBytes(document));
			return;
		} else {
			refuse(out, 400, "Bad Request", "unknown command " + command);
			return;
		}
		Collections.sort(lines);
		send(out, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	/** The path under root that relative names, or null when it leads out of root. */
	private static Path inside(Path root, String relative) {
		Path p = root.resolve(relative).normalize();
		return p.startsWith(root) ? p : null;
	}

	private static boolean isEmpty(Path folder) throws IOException {
		DirectoryStream<Path> entries = Files.newDirectoryStream(folder);
		try {
			return !entries.iterator().hasNext();
		} finally {
			entries.close();
		}
	}

	private static void send(OutputStream out, byte[] content) throws IOException {
		out.write(("IIDP/1.0 200 OK\nContent-Length: " + content.length + "\n\n").getBytes(StandardCharsets.US_ASCII));
		out.write(content);
		out.flush();
	}

	private static void refuse(OutputStream out, int code, String reason, String message) throws IOException {
		out.write(("IIDP/1.0 " + code + " " + reason + "\nERROR: " + message + "\n\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	/** One line without its end; null when the client closed. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n')
			bytes.write(b);
		if (b < 0 && bytes.size() == 0)
			return null;
		return bytes.toString(StandardCharsets.UTF_8).replace("\r", "");
	}
}
