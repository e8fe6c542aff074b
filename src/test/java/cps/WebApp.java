package cps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/* The application served by Jetty from src/main/webapp, started once for all tests, and its database */
final class WebApp {

	private static final HttpClient client = HttpClient.newHttpClient();
	private static Server server;

	/**
	 * Synchronized, so that tests calling at once start a single server. Port 0 lets the system
	 * pick a free port, which is read back below.
	 */
	private static synchronized String base() throws Exception {
		// Started on the first request and never stopped, so it lasts as long as the JVM.
		if (server == null) {
			server = new Server(new InetSocketAddress("localhost", 0));
			server.setHandler(new WebAppContext("src/main/webapp", "/"));
			server.start();
		}
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/* Requests a page with name/value pairs as its query string, as the GET forms do */
	static String page(String path, String... params) throws Exception {
		StringBuilder url = new StringBuilder(base()).append(path);
		// The params alternate name and value, and an odd count throws. Only values are
		// URL-encoded.
		for (int i = 0; i < params.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
				.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(url.toString())).build(),
				HttpResponse.BodyHandlers.ofString());
		// SQL errors are expected in the body, so every page must still answer 200.
		assertEquals(200, response.statusCode());
		return response.body();
	}

	static void sql(String... statements) throws SQLException {
		// The db.url system property must be set. Statements run in order on one connection, which
		// is closed afterwards.
		try (Connection con = DriverManager.getConnection(System.getProperty("db.url"));
				Statement stmt = con.createStatement()) {
			for (String s : statements) {
				stmt.execute(s);
			}
		}
	}

	/* Each row of a query as its columns joined by "|" */
	static List<String> rows(String query) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Connection con = DriverManager.getConnection(System.getProperty("db.url"));
				Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(query)) {
			while (rs.next()) {
				// Seeding with the first column puts "|" only between columns. SQL null prints as
				// "null".
				StringBuilder row = new StringBuilder(String.valueOf(rs.getObject(1)));
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
					row.append('|').append(rs.getObject(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/* Connections open to the database, besides the one asking */
	static String connections() throws SQLException {
		// This counts PostgreSQL sessions on this database, leaving out the one running this
		// query.
		return rows("select count(*) from pg_stat_activity where datname = current_database() and pid <> pg_backend_pid()").get(0);
	}

	/* A closed connection leaves the server a moment later; one left open stays */
	static void assertConnectionsBackTo(String before) throws Exception {
		// Polls for up to 50 × 100 ms = 5 s, then asserts once more, so a failure reports the last
		// count.
		for (int i = 0; i < 50 && !before.equals(connections()); i++) {
			Thread.sleep(100);
		}
		assertEquals(before, connections(), "connections left open");
	}
}
