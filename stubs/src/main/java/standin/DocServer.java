// Stand-in for the document server, for local runs and tests: the socket server.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on 127.0.0.1 (port: system property standin.port, default 3333). Each request and answer
 * is a 4-byte big-endian length and then that many bytes of UTF-8 XML; a connection may carry
 * several. The store is seeded from standin.seed, default stubs/seed.xml (or seed.xml) in the
 * working directory.
 */
public final class DocServer {
	private static final int MAX_REQUEST = 256 * 1024 * 1024;

	private final ServerSocket server;
	private final Store store;
	private final Calls calls = new Calls();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final boolean verbose = Boolean.getBoolean("standin.verbose");
	private Thread acceptor;

	private DocServer(ServerSocket server, Store store) {
		this.server = server;
		this.store = store;
	}

	public static void main(String[] args) throws Exception {
		DocServer s = start(Integer.getInteger("standin.port", 3333));
		System.out.println("Document server stand-in: cabinet " + s.store.cabinetName + " on 127.0.0.1:" + s.port());
		s.acceptor.join();
	}

	/** Seeds a store, listens on 127.0.0.1:port (0 picks a free port) and returns at once. */
	public static DocServer start(int port) throws IOException {
		Store store;
		Path seed = seedFile();
		try {
			store = Store.load(seed);
		} catch (Exception e) {
			throw new IOException("Cannot read the seed file " + seed.toAbsolutePath() + ": " + e, e);
		}
		DocServer s = new DocServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), store);
		s.acceptor = new Thread(s::acceptLoop, "standin-accept");
		s.acceptor.setDaemon(true);
		s.acceptor.start();
		return s;
	}

	private static Path seedFile() {
		String set = System.getProperty("standin.seed");
		if (set != null)
			return Path.of(set);
		Path seed = Path.of("stubs", "seed.xml");
		return Files.exists(seed) ? seed : Path.of("seed.xml");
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
		for (Socket c : clients)
			try {
				c.close();
			} catch (IOException e) {
				// closing anyway
			}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket c = server.accept();
				clients.add(c);
				Thread t = new Thread(() -> serve(c), "standin-call");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed())
					System.err.println("Document server stand-in: " + e);
			}
		}
	}

	private void serve(Socket c) {
		try (c) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(c.getOutputStream()));
			while (true) {
				int length;
				try {
					length = in.readInt();
				} catch (EOFException e) {
					return;
				}
				if (length < 0 || length > MAX_REQUEST)
					return;
				byte[] request = new byte[length];
				in.readFully(request);
				String xml = new String(request, StandardCharsets.UTF_8);
				String answer = calls.answer(Request.parse(xml), store);
				if (verbose)
					System.out.println("> " + xml.replaceAll("(?is)(<UserPassword>).*?(</UserPassword>)", "$1***$2") + "\n< " + answer);
				byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
				out.writeInt(bytes.length);
				out.write(bytes);
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			clients.remove(c);
		}
	}
}
