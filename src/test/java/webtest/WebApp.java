package webtest;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONArray;

import standin.DocServer;

/**
 * Starts, once per test run, the document-server stand-in on 127.0.0.1:3333 with its seed data
 * and the web application from src/main/webapp in an embedded Jetty; a User is one browser
 * session against it.
 */
public final class WebApp {
	private static String base;

	static synchronized String base() throws Exception {
		if (base == null) {
			DocServer.start(3333);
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
