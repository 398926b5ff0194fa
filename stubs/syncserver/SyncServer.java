/* Replacement for the Cloud Sync server, which cannot be had: a small HTTP server (the JDK's com.sun.net.httpserver
 * and Gson) that speaks the protocol the client in com.rentadex.android.sync implies. Each endpoint of ApiPath takes
 * a POST of JSON and answers 200 with the body of its OkResult, or 201 with {errorcode, errormessage} (ErrorCode).
 * It keeps, in memory, the accounts, the registered devices, the uploaded profiles and each device's connection to
 * a profile with its rights, and answers from what it keeps. GET userprofile?key=<login> answers service.MedAPI
 * with the details kept for that account.
 * Run: java -cp <gson jar> stubs/syncserver/SyncServer.java [port, default 8765] [accounts file]
 * The accounts file is a JSON array of {"login", "password", "details": {"weight", "blood", ...}}. */
package syncserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class SyncServer {

	static final String API_VERSION = "1";
	// rights: RightsAdapterProvider.READONLY 0, READWRITE 1; an account has READWRITE on the profiles it uploaded
	static final int READWRITE = 1;

	// the client's ErrorCode values this server gives
	static final int ACCESS_INVALID = -810;
	static final int DUPLICATE_PROFILE = -802;
	static final int API_MISMATCH = -501;
	static final int ACCOUNT_NOTFOUND = -601;
	static final int LOGIN_FAIL = -602;
	static final int DEVICE_NOTFOUND = -900;

	public static class Account {
		public final String login;
		public final String password;
		/** What GET userprofile answers, by the names of UserProfileResponse (weight, blood, program, ...). */
		public final Map<String, String> details = new LinkedHashMap<String, String>();

		Account(String login, String password) {
			this.login = login;
			this.password = password;
		}
	}

	static class Device {
		String key;
		String serial;
		String login;
	}

	static class Profile {
		int id;
		String uuid;
		String owner;
		long token;
		JsonObject fields; // as uploaded, without the device's local id
	}

	static class Connection {
		String uuid;
		String deviceKey;
		String synckey;
		int rights;
	}

	static class Refusal extends Exception {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Gson gson = new Gson();
	private final HttpServer http;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Device> devices = new HashMap<String, Device>();
	private final Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();
	private final List<Connection> connections = new ArrayList<Connection>();
	private int lastProfileId = 0;
	private long lastToken = 0;

	public SyncServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized Account addAccount(String login, String password) {
		Account account = new Account(login, password);
		accounts.put(login, account);
		return account;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		SyncServer server = new SyncServer(port);
		if (args.length > 1) {
			String text = new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8");
			for (JsonElement e : server.gson.fromJson(text, JsonArray.class)) {
				JsonObject o = e.getAsJsonObject();
				Account account = server.addAccount(o.get("login").getAsString(), o.get("password").getAsString());
				if (o.has("details")) {
					for (Map.Entry<String, JsonElement> d : o.getAsJsonObject("details").entrySet()) {
						account.details.put(d.getKey(), d.getValue().getAsString());
					}
				}
			}
		}
		server.start();
		System.out.println("sync server on http://127.0.0.1:" + port + "/, " + server.accounts.size() + " account(s)");
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		int status = 200;
		JsonElement out;
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				out = get(path, exchange.getRequestURI().getRawQuery());
			} else {
				out = post(path, gson.fromJson(read(exchange.getRequestBody()), JsonObject.class));
			}
			if (out == null) {
				status = 404;
				out = new JsonObject();
			}
		} catch (Refusal r) {
			status = 201;
			JsonObject error = new JsonObject();
			error.addProperty("errorcode", r.code);
			error.addProperty("errormessage", r.getMessage());
			out = error;
		} catch (RuntimeException e) {
			// a body that is no JSON object, or lacks a field an endpoint needs
			status = 400;
			out = new JsonObject();
		}
		byte[] bytes = gson.toJson(out).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private synchronized JsonElement get(String path, String query) throws IOException {
		if (!path.equals("userprofile") || query == null) {
			return null;
		}
		for (String pair : query.split("&")) {
			if (pair.startsWith("key=")) {
				Account account = accounts.get(URLDecoder.decode(pair.substring(4), "UTF-8"));
				return account == null ? null : gson.toJsonTree(account.details);
			}
		}
		return null;
	}

	private synchronized JsonElement post(String path, JsonObject in) throws Refusal {
		JsonObject out = new JsonObject();
		if (path.equals("ping")) {
			out.addProperty("ping", "pong");
			return out;
		}
		if (!API_VERSION.equals(text(in, "apiversion"))) {
			throw new Refusal(API_MISMATCH, "API version " + API_VERSION + " required");
		}
		switch (path) {
			case "deviceregister": {
				Account account = login(in);
				Device device = new Device();
				device.key = UUID.randomUUID().toString();
				device.serial = text(in, "hardwareserial");
				device.login = account.login;
				devices.put(device.key, device);
				out.addProperty("username", account.login);
				out.addProperty("hardwarekey", device.key);
				return out;
			}
			case "deviceunregister": {
				Device device = device(login(in), in);
				devices.remove(device.key);
				for (Iterator<Connection> it = connections.iterator(); it.hasNext(); ) {
					if (it.next().deviceKey.equals(device.key)) {
						it.remove();
					}
				}
				return out;
			}
			case "profilelistupload": {
				Account account = account(in);
				device(account, in);
				// the names given that one of the account's profiles already has
				JsonObject list = new JsonObject();
				for (JsonElement e : in.getAsJsonArray("namecanonicallist")) {
					if (isDuplicate(account, e.getAsString())) {
						JsonObject row = new JsonObject();
						row.addProperty("namecanonical", e.getAsString());
						list.add(String.valueOf(list.size()), row);
					}
				}
				out.add("namecanonicallist", list);
				return out;
			}
			case "profileupload": {
				Account account = login(in);
				Device device = device(account, in);
				JsonArray uploads = in.getAsJsonArray("profilelist");
				for (JsonElement e : uploads) {
					if (isDuplicate(account, text(e.getAsJsonObject(), "namecanonical"))) {
						throw new Refusal(DUPLICATE_PROFILE, "The account already has this profile");
					}
				}
				JsonArray list = new JsonArray();
				for (JsonElement e : uploads) {
					Profile profile = new Profile();
					profile.fields = e.getAsJsonObject().deepCopy();
					long localId = profile.fields.remove("id").getAsLong();
					profile.id = ++lastProfileId;
					profile.uuid = UUID.randomUUID().toString();
					profile.owner = account.login;
					profile.token = ++lastToken;
					profiles.put(profile.uuid, profile);
					Connection connection = connect(device, profile);

					JsonObject row = new JsonObject();
					row.addProperty("id", localId);
					row.addProperty("csuuid", profile.uuid);
					row.addProperty("cskey", connection.synckey);
					row.addProperty("csrights", connection.rights);
					row.addProperty("cssynctoken", profile.token);
					row.addProperty("username", account.login);
					row.addProperty("username_canonical", account.login.toLowerCase());
					list.add(row);
				}
				out.add("profilelist", list);
				return out;
			}
			case "profilelistdownload": {
				Account account = account(in);
				device(account, in);
				// uuidlist: the profiles the device already syncs, which it cannot download again
				List<String> held = new ArrayList<String>();
				for (JsonElement e : in.getAsJsonArray("uuidlist")) {
					held.add(e.getAsString());
				}
				JsonObject published = new JsonObject();
				for (Profile profile : profiles.values()) {
					if (profile.owner.equals(account.login)) {
						JsonObject row = new JsonObject();
						row.addProperty("uuid", profile.uuid);
						row.addProperty("username", profile.owner);
						row.addProperty("firstname", text(profile.fields, "namefirst"));
						row.addProperty("middleinitial", text(profile.fields, "middleinitial"));
						row.addProperty("lastname", text(profile.fields, "namelast"));
						row.addProperty("issyncable", held.contains(profile.uuid) ? 0 : 1);
						row.addProperty("ispublisher", 1);
						row.addProperty("errorcode", 0);
						published.add(String.valueOf(profile.id), row);
					}
				}
				out.add("profilelistpublished", published);
				// profiles of other accounts: this server shares none across accounts
				out.add("profilelistsubscribed", new JsonObject());
				return out;
			}
			case "profiledownload": {
				Account account = login(in);
				Device device = device(account, in);
				List<Profile> wanted = new ArrayList<Profile>();
				for (JsonElement e : in.getAsJsonArray("uuidlist")) {
					Profile profile = profiles.get(e.getAsString());
					if (profile == null || !profile.owner.equals(account.login)) {
						throw new Refusal(ACCESS_INVALID, "No such profile for this account");
					}
					wanted.add(profile);
				}
				JsonArray list = new JsonArray();
				for (Profile profile : wanted) {
					Connection connection = connect(device, profile);
					JsonObject row = profile.fields.deepCopy();
					row.addProperty("csuuid", profile.uuid);
					row.addProperty("name", name(profile.fields));
					row.addProperty("username", profile.owner);
					row.addProperty("username_canonical", profile.owner.toLowerCase());
					row.addProperty("csdirty", 0);
					row.addProperty("cssyncable", 1);
					row.addProperty("csanchor", "0");
					row.addProperty("cskey", connection.synckey);
					row.addProperty("csrights", connection.rights);
					row.addProperty("cssynclastsync", 0);
					row.addProperty("cssyncrequest", 0);
					row.addProperty("cssyncstamp", 0);
					row.addProperty("cssynctoken", profile.token);
					row.addProperty("suspended", 0);
					list.add(row);
				}
				out.add("profilelist", list);
				return out;
			}
			case "connectiondelete": {
				Account account = login(in);
				connections.remove(connection(device(account, in), in));
				return out;
			}
			case "connectioneditrequest": {
				Account account = account(in);
				Connection connection = connection(device(account, in), in);
				out.addProperty("accessrights", READWRITE);
				out.addProperty("syncdevicerights", connection.rights);
				return out;
			}
			case "connectioneditsubmit": {
				Account account = login(in);
				Connection connection = connection(device(account, in), in);
				int rights = in.get("syncdevicerights").getAsInt();
				if (rights < 0 || rights > READWRITE) {
					throw new Refusal(ACCESS_INVALID, "Rights out of range");
				}
				connection.rights = rights;
				out.addProperty("accessrights", READWRITE);
				out.addProperty("syncdevicerights", connection.rights);
				return out;
			}
			default:
				return null;
		}
	}

	private Account account(JsonObject in) throws Refusal {
		Account account = accounts.get(text(in, "accountlogin"));
		if (account == null) {
			throw new Refusal(ACCOUNT_NOTFOUND, "No such account");
		}
		return account;
	}

	private Account login(JsonObject in) throws Refusal {
		Account account = account(in);
		if (!account.password.equals(text(in, "accountpassword"))) {
			throw new Refusal(LOGIN_FAIL, "Wrong password");
		}
		return account;
	}

	private Device device(Account account, JsonObject in) throws Refusal {
		Device device = devices.get(text(in, "hardwarekey"));
		if (device == null || !device.login.equals(account.login)
				|| !Objects.equals(device.serial, text(in, "hardwareserial"))) {
			throw new Refusal(DEVICE_NOTFOUND, "Device not registered to this account");
		}
		return device;
	}

	private Connection connection(Device device, JsonObject in) throws Refusal {
		for (Connection connection : connections) {
			if (connection.deviceKey.equals(device.key) && connection.uuid.equals(text(in, "uuid"))
					&& connection.synckey.equals(text(in, "synckey"))) {
				return connection;
			}
		}
		throw new Refusal(ACCESS_INVALID, "No such connection");
	}

	/** The device's connection to the profile, made with the account's rights when it has none. */
	private Connection connect(Device device, Profile profile) {
		for (Connection connection : connections) {
			if (connection.deviceKey.equals(device.key) && connection.uuid.equals(profile.uuid)) {
				return connection;
			}
		}
		Connection connection = new Connection();
		connection.uuid = profile.uuid;
		connection.deviceKey = device.key;
		connection.synckey = UUID.randomUUID().toString();
		connection.rights = READWRITE;
		connections.add(connection);
		return connection;
	}

	/** A profile without a canonical name (the app leaves it empty) is never a duplicate. */
	private boolean isDuplicate(Account account, String namecanonical) {
		if (namecanonical == null || namecanonical.isEmpty()) {
			return false;
		}
		for (Profile profile : profiles.values()) {
			if (profile.owner.equals(account.login) && namecanonical.equals(text(profile.fields, "namecanonical"))) {
				return true;
			}
		}
		return false;
	}

	/** "First M Last" as the app builds a profile's name. */
	private static String name(JsonObject fields) {
		String middle = text(fields, "middleinitial");
		return (text(fields, "namefirst") + (middle.length() == 0 ? "" : " " + middle) + " "
				+ text(fields, "namelast")).trim();
	}

	private static String text(JsonObject in, String name) {
		JsonElement e = in.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
