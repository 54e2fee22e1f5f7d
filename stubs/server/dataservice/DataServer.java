/*
 * Stand-in for the app's data service: a small HTTP server on localhost (JDK com.sun.net.httpserver)
 * that answers from the data files in stubs/data. The app reaches it through the string setting
 * data_service_url. Tests start it in-process; `main` runs it on its own. Its files (feeds, images,
 * KML tile sets, map packages zipped from their folders) carry ETags and are answered 304 when
 * unchanged.
 */
package dataservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataServer {
	public static final int PORT = 8089;
	private final File dataDir;
	private final HttpServer server;
	/** The devices registered for push messages, as they were posted. */
	public final List<JsonObject> pushRegistrations = new CopyOnWriteArrayList<JsonObject>();
	/** The paths of the files that were answered 304 Not Modified, in order. */
	public final List<String> notModified = new CopyOnWriteArrayList<String>();
	/** The geo-challenge exchange's users by email. */
	private final Map<String, JsonObject> registrations = new ConcurrentHashMap<String, JsonObject>();

	public DataServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static DataServer start() throws IOException {
		DataServer dataServer = new DataServer(new File(System.getProperty("stubs.data", "stubs/data")), PORT);
		dataServer.server.start();
		return dataServer;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("data service on http://localhost:" + PORT + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/feeds/") || path.startsWith("/images/") || path.startsWith("/kml/")) {
				File file = new File(dataDir, path.substring(1));
				if (!file.isFile()) {
					send(exchange, 404, "text/plain", "no such file " + path);
				} else {
					sendFile(exchange, Files.readAllBytes(file.toPath()));
				}
			} else if (path.matches("/maps/\\w+\\.zip")) {
				File folder = new File(dataDir, path.substring(1, path.length() - 4));
				if (!folder.isDirectory()) {
					send(exchange, 404, "text/plain", "no such map " + path);
				} else {
					sendFile(exchange, zip(folder));
				}
			} else if (path.matches("/(\\w+/)?FriendFinder\\.svc/app/\\d+/session/\\d+/(currentlocation|info)")) {
				String[] parts = path.split("/");
				sendSession(exchange, parts[parts.length - 4], parts[parts.length - 2], parts[parts.length - 1]);
			} else if (path.endsWith("/LoginService.svc/VerifyPreviewAppCode") && "POST".equals(exchange.getRequestMethod())) {
				String environment = path.substring(1, path.indexOf("LoginService.svc")).replace("/", "");
				JsonObject body = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
				JsonObject answer = verifyPreviewCode(body.has("code") ? body.get("code").getAsString() : "", environment, baseUrl(exchange));
				if (answer == null) {
					send(exchange, 404, "text/plain", "no environment " + environment);
				} else {
					sendJson(exchange, answer);
				}
			} else if (path.matches("/(\\w+/)?(Content|GeoChallenge)Service\\.svc/\\w+/app/\\d+")) {
				String[] parts = path.split("/");
				sendTables(exchange, "content.json", parts[parts.length - 3], parts[parts.length - 1]);
			} else if (path.matches("/(\\w+/)?SponsorService\\.svc/app/\\d+")) {
				sendTables(exchange, "sponsors.json", null, path.substring(path.lastIndexOf('/') + 1));
			} else if (path.equals("/twitter/1.1/statuses/user_timeline.json")) {
				String auth = exchange.getRequestHeaders().getFirst("Authorization");
				String query = exchange.getRequestURI().getQuery();
				String screenName = query == null ? null : query.replaceAll("^(.*&)?screen_name=([^&]*).*$", "$2");
				JsonObject timelines = readJson("tweets.json").getAsJsonObject();
				// Only the OAuth prefix is checked here; Twitter verifies the request's signature.
				if (auth == null || !auth.startsWith("OAuth")) {
					send(exchange, 401, "application/json", "{\"errors\":[{\"message\":\"Bad Authentication data\",\"code\":215}]}");
				} else if (screenName == null || !timelines.has(screenName)) {
					send(exchange, 404, "application/json", "{\"errors\":[{\"message\":\"Sorry, that page does not exist\",\"code\":34}]}");
				} else {
					sendJson(exchange, timelines.get(screenName));
				}
			} else if (path.equals("/ocn/register/") && "POST".equals(exchange.getRequestMethod())) {
				register(exchange, JsonParser.parseString(readBody(exchange)).getAsJsonObject());
			} else if (path.equals("/ocn/login/") && "POST".equals(exchange.getRequestMethod())) {
				JsonObject login = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
				JsonObject user = login.has("email") ? registrations.get(login.get("email").getAsString().toLowerCase()) : null;
				if (user != null && login.has("password") && user.get("password").getAsString().equals(login.get("password").getAsString())) {
					send(exchange, 200, "text/plain", "welcome " + user.get("screenName").getAsString());
				} else {
					send(exchange, 401, "text/plain", "Wrong email or password.");
				}
			} else if (path.matches("/(\\w+/)?content\\.svc/push/register") && "POST".equals(exchange.getRequestMethod())) {
				JsonObject device = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
				if (!device.has("DeviceToken") || !device.has("AppDomainId")) {
					send(exchange, 400, "text/plain", "DeviceToken and AppDomainId are needed");
				} else {
					pushRegistrations.add(device);
					JsonObject answer = new JsonObject();
					answer.addProperty("success", true);
					sendJson(exchange, answer);
				}
			} else {
				send(exchange, 404, "text/plain", "unknown service " + path);
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", "bad request: " + e);
		}
	}

	/**
	 * Looks the code up among the preview codes of the environment ("" for the default one); null
	 * when no code has that environment.
	 */
	JsonObject verifyPreviewCode(String code, String environment, String baseUrl) throws IOException {
		JsonObject answer = null;
		for (JsonElement element : readJson("preview_codes.json").getAsJsonArray()) {
			JsonObject entry = element.getAsJsonObject();
			if (!entry.get("environment").getAsString().equals(environment)) {
				continue;
			}
			if (answer == null) {
				answer = new JsonObject();
				answer.addProperty("success", false);
			}
			if (entry.get("code").getAsString().equals(code.trim())) {
				JsonObject data = new JsonObject();
				data.add("appDomainId", entry.get("appDomainId"));
				JsonArray splashes = new JsonArray();
				for (JsonElement splash : entry.getAsJsonArray("splashScreens")) {
					JsonObject pair = new JsonObject();
					pair.addProperty("key", splash.getAsJsonObject().get("key").getAsString());
					pair.addProperty("value", baseUrl + splash.getAsJsonObject().get("image").getAsString());
					splashes.add(pair);
				}
				data.add("splashScreenUrls", splashes);
				answer.addProperty("success", true);
				answer.add("data", data);
			}
		}
		return answer;
	}

	/** Registers a user of the geo-challenge exchange for an app it knows, once per email. */
	private void register(HttpExchange exchange, JsonObject user) throws IOException {
		for (String field : new String[] {"email", "password", "birthDate", "appGuid", "screenName"}) {
			if (!user.has(field) || user.get(field).getAsString().trim().isEmpty()) {
				send(exchange, 400, "text/plain", field + " is missing.");
				return;
			}
		}
		boolean knownApp = false;
		for (JsonElement app : readJson("ocn.json").getAsJsonObject().getAsJsonArray("apps")) {
			knownApp |= app.getAsString().equals(user.get("appGuid").getAsString());
		}
		if (!knownApp) {
			send(exchange, 403, "text/plain", "This app can't register users.");
		} else if (registrations.putIfAbsent(user.get("email").getAsString().toLowerCase(), user) != null) {
			send(exchange, 409, "text/plain", "That email is already registered.");
		} else {
			send(exchange, 201, "text/plain", "");
		}
	}

	/**
	 * Answers a friend finder session of the app domain: where it is (currentlocation) or its
	 * icon (info); a session that ended, or that the app domain doesn't have, is not found.
	 */
	private void sendSession(HttpExchange exchange, String appDomainId, String pin, String what) throws IOException {
		for (JsonElement element : readJson("ff_sessions.json").getAsJsonArray()) {
			JsonObject session = element.getAsJsonObject();
			if (session.get("AppDomainId").getAsString().equals(appDomainId) && session.get("Pin").getAsString().equals(pin)
					&& !session.get("Ended").getAsBoolean()) {
				JsonObject answer = new JsonObject();
				if (what.equals("info")) {
					answer.add("IconUrl", session.get("IconUrl"));
				} else {
					for (String field : new String[] {"Name", "Latitude", "Longitude", "SessionTimedOut", "LogTime"}) {
						answer.add(field, session.get(field));
					}
				}
				sendJson(exchange, answer);
				return;
			}
		}
		send(exchange, 404, "text/plain", "no session " + pin);
	}

	/** A zip of the folder's files, named by their paths inside it and dated by their own times. */
	private static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			List<Path> files;
			try (Stream<Path> walk = Files.walk(folder.toPath())) {
				files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
			}
			for (Path file : files) {
				ZipEntry entry = new ZipEntry(folder.toPath().relativize(file).toString().replace(File.separatorChar, '/'));
				// the file's own time, so an unchanged folder zips to the same bytes and ETag
				entry.setTime(file.toFile().lastModified());
				zip.putNextEntry(entry);
				zip.write(Files.readAllBytes(file));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Sends a file's bytes with an ETag of their MD5, or 304 Not Modified when the request's
	 * If-None-Match names it; gzip-encoded when the request accepts gzip.
	 */
	private void sendFile(HttpExchange exchange, byte[] body) throws IOException {
		String etag;
		try {
			etag = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		String known = exchange.getRequestHeaders().getFirst("If-None-Match");
		exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
		// A list of tags or * never matches here, though HTTP allows both in If-None-Match.
		if (known != null && known.replace("\"", "").trim().equals(etag)) {
			notModified.add(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(304, -1);
			exchange.close();
			return;
		}
		String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		// Any mention of gzip counts, even one weighted q=0, which HTTP reads as a refusal.
		if (accepted != null && accepted.contains("gzip")) {
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
				gzip.write(body);
			}
			body = packed.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		String name = exchange.getRequestURI().getPath();
		send(exchange, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".zip") ? "application/zip"
				: name.endsWith(".xml") ? "application/rss+xml" : "text/plain; charset=utf-8", body);
	}

	/**
	 * Answers the rows of the app domain from the tables of a data file (one table, or all when
	 * table is null), as an object of table name to rows, without their AppDomainId.
	 */
	private void sendTables(HttpExchange exchange, String file, String table, String appDomainId) throws IOException {
		JsonObject tables = readJson(file).getAsJsonObject();
		if (table != null && !tables.has(table)) {
			send(exchange, 404, "text/plain", "no table " + table);
			return;
		}
		JsonObject answer = new JsonObject();
		for (String name : tables.keySet()) {
			if (table != null && !table.equals(name)) {
				continue;
			}
			JsonArray rows = new JsonArray();
			for (JsonElement row : tables.getAsJsonArray(name)) {
				JsonObject copy = row.getAsJsonObject().deepCopy();
				if (copy.remove("AppDomainId").getAsString().equals(appDomainId)) {
					rows.add(copy);
				}
			}
			answer.add(name, rows);
		}
		sendJson(exchange, answer);
	}

	private JsonElement readJson(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
	}

	private static String baseUrl(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, read);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(json));
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
