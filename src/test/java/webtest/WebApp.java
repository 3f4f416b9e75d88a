package webtest;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONArray;

/**
 * Starts, once per test run, the document-server stand-in on 127.0.0.1:3333 with its seed data,
 * loaded as `mvn exec:java` loads it (child first, over the same class path), and the web
 * application from src/main/webapp in an embedded Jetty; a User is one browser session against it.
 */
public final class WebApp {
	private static String base;

	static synchronized String base() throws Exception {
		if (base == null) {
			startStandIn();
			Server server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			server.addConnector(connector);
			WebAppContext context = new WebAppContext("src/main/webapp", "/omnidocs");
			context.setParentLoaderPriority(true);
			// the JSP engine, as jetty:run has it: the servlets that ask JspFactory for a page context find one
			context.setAttribute("org.eclipse.jetty.containerInitializers",
					java.util.List.of(new org.eclipse.jetty.plus.annotation.ContainerInitializer(new org.eclipse.jetty.apache.jsp.JettyJasperInitializer(), null)));
			context.addBean(new org.eclipse.jetty.annotations.ServletContainerInitializersStarter(context), true);
			server.setHandler(context);
			server.start();
			base = "http://127.0.0.1:" + connector.getLocalPort() + "/omnidocs/";
		}
		return base;
	}

	/**
	 * The stand-in's classes come from the class path before the JVM's own (but java., jdk., sun.,
	 * org.w3c.dom. and org.xml.sax.), as exec:java's class loader gives them, and its threads have that loader.
	 */
	private static void startStandIn() throws Exception {
		List<URL> urls = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(new File(entry).toURI().toURL());
		ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c == null && !name.matches("(java|jdk|sun|org\\.w3c\\.dom|org\\.xml\\.sax)\\..*"))
						try {
							c = findClass(name);
						} catch (ClassNotFoundException e) {
							// the parent's
						}
					return c != null ? c : super.loadClass(name, resolve);
				}
			}
		};
		ClassLoader before = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try {
			loader.loadClass("standin.DocServer").getMethod("start", int.class).invoke(null, 3333);
		} finally {
			Thread.currentThread().setContextClassLoader(before);
		}
	}

	/** A new browser session logged in as the seed's supervisor. */
	static User supervisor() throws Exception {
		User user = new User();
		user.login("supervisor", "supervisor351");
		return user;
	}

	/** One client with its own cookies, as one browser. */
	public static final class User {
		private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		public final String uid = "uid" + System.nanoTime();

		public HttpResponse<byte[]> send(String path, String body) throws Exception {
			HttpRequest request = HttpRequest.newBuilder(URI.create(base() + path))
					.header("Referer", base()).header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(body)).build();
			return client.send(request, HttpResponse.BodyHandlers.ofByteArray());
		}

		/** Posts bytes of any content type (a multipart form, say). */
		public HttpResponse<byte[]> send(String path, String contentType, byte[] body) throws Exception {
			HttpRequest request = HttpRequest.newBuilder(URI.create(base() + path))
					.header("Referer", base()).header("Content-Type", contentType)
					.POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
			return client.send(request, HttpResponse.BodyHandlers.ofByteArray());
		}

		/** A GET of the path (with its query), as a link the browser follows. */
		public HttpResponse<byte[]> get(String path) throws Exception {
			HttpRequest request = HttpRequest.newBuilder(URI.create(base() + path)).header("Referer", base()).GET().build();
			return client.send(request, HttpResponse.BodyHandlers.ofByteArray());
		}

		public String post(String path, String body) throws Exception {
			return new String(send(path, body).body(), StandardCharsets.UTF_8);
		}

		public JSONArray login(String userName, String password) throws Exception {
			return new JSONArray(post("LoginServlet", "{\"userName\":\"" + userName + "\",\"password\":\"" + password
					+ "\",\"cabinetName\":\"docs\",\"userDbId\":\"\",\"omnidocsUID\":\"" + uid
					+ "\",\"IsForceFully\":\"N\",\"loginafterpassexpirewarn\":\"false\",\"webpage\":\"web\"}"));
		}

		/** Calls a component through the ControllerServlet; extra is "&name=value..." or "". */
		public String call(String component, String extra, String json) throws Exception {
			return post("ControllerServlet?requestCall=" + URLEncoder.encode(component, "UTF-8") + "&OD_UID=" + uid + extra, json);
		}
	}
}
