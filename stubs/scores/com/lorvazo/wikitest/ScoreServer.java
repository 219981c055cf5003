// Stand-in for the game's score server, for the tests and the start launcher only: it answers
// Records' two calls on a loopback port, over an in-memory SQLite database. It runs the SQL that
// Records sends as it is sent, as the real server does.
package com.lorvazo.wikitest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.SQLiteDataSource;

public class ScoreServer {
	private final HttpServer server;
	private final Connection db;

	public ScoreServer() throws IOException, SQLException {
		SQLiteDataSource source = new SQLiteDataSource();
		source.setUrl("jdbc:sqlite::memory:");
		db = source.getConnection();
		Statement statement = db.createStatement();
		statement.execute("CREATE TABLE wiki_quiz_records (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, location TEXT, result INTEGER, date INTEGER)");
		statement.execute("CREATE TABLE country_iso_code (iso TEXT PRIMARY KEY, country TEXT)");
		statement.close();
		PreparedStatement insert = db.prepareStatement("INSERT INTO country_iso_code (iso, country) VALUES (?, ?)");
		for (String iso : Locale.getISOCountries()) {
			insert.setString(1, iso.toLowerCase(Locale.ROOT));
			insert.setString(2, new Locale("", iso).getDisplayCountry(Locale.ENGLISH));
			insert.executeUpdate();
		}
		insert.close();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	// The address to give Records in the scores.server property
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() throws SQLException {
		server.stop(0);
		db.close();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		int status = 200;
		try {
			if (exchange.getRequestMethod().equals("POST")) {
				Map<String, String> form = new HashMap<String, String>();
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				for (String pair : body.split("&")) {
					String[] field = pair.split("=", 2);
					form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
							field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
				}
				String path = exchange.getRequestURI().getPath();
				if (path.startsWith("/AddAccelerationData.php")) {
					answer.put("id", save(form));
				} else if (path.startsWith("/GetAccelerationData.php")) {
					answer.put("scores", rows(form.get("topRecords")));
					answer.put("position", rows(form.get("userPosition")));
					answer.put("points", rows(form.get("userPoints")));
				}
			}
		} catch (SQLException | JSONException e) {
			status = 500;
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// Adds a new player, or updates the row of a known id; answers the player's id
	private long save(Map<String, String> form) throws SQLException {
		String userId = form.get("userID");
		boolean newPlayer = userId == null || userId.isEmpty();
		PreparedStatement statement = db.prepareStatement(newPlayer
				? "INSERT INTO wiki_quiz_records (name, location, result, date) VALUES (?, ?, ?, ?)"
				: "UPDATE wiki_quiz_records SET name = ?, location = ?, result = ?, date = ? WHERE id = ?");
		statement.setString(1, form.get("userName"));
		statement.setString(2, form.get("userLocation"));
		statement.setInt(3, Integer.parseInt(form.get("highScore")));
		statement.setLong(4, System.currentTimeMillis());
		if (!newPlayer) {
			statement.setLong(5, Long.parseLong(userId));
		}
		statement.executeUpdate();
		statement.close();
		if (!newPlayer) {
			return Long.parseLong(userId);
		}
		Statement last = db.createStatement();
		ResultSet key = last.executeQuery("SELECT last_insert_rowid()");
		long id = key.getLong(1);
		last.close();
		return id;
	}

	// Runs one query and gives its rows, each keyed by its column labels
	private JSONArray rows(String sql) throws SQLException, JSONException {
		JSONArray rows = new JSONArray();
		Statement statement = db.createStatement();
		ResultSet result = statement.executeQuery(sql);
		ResultSetMetaData meta = result.getMetaData();
		while (result.next()) {
			JSONObject row = new JSONObject();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				Object value = result.getObject(i);
				row.put(meta.getColumnLabel(i), value == null ? JSONObject.NULL : value);
			}
			rows.put(row);
		}
		statement.close();
		return rows;
	}
}
