/*
 * Stand-in of the application server: the host program that AgRuntime, AgrServerSessionHTTP,
 * AgrServerSessionRMI and TableDataStoreHTTP are the client of, which this code does not hold.
 * Its HTTP side (com.sun.net.httpserver) answers the client's requests at the paths of the
 * client's own settings keys and defaults: the version check, session ids, Basic login and
 * logout against the users of its settings, the Invoker (heartbeat, server and user
 * information, business objects, presentation information) and the in-memory tables of data
 * source calls. Its RMI-IIOP side is AgoStandInRemote.
 *
 * Start: java ... com.syrorio.srv.ambry.AgoStandInServer <settings.properties> [httpPort [iiopPort]]
 * Settings: user.<name>=<password>:<group>,... ; version=<major.minor> (the client version it
 * requires, default the client's own); realm.<local>=<csiv2 realm>; table.<name>=<NAME:TAG[!],...>
 * with table.<name>.<n>=<v1,v2,...> rows; http.port, iiop.port.
 */
package com.syrorio.srv.ambry;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AmbryInputStream;
import com.syrorio.rt.util.AmbryOutputStream;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.shr.http.UrlStrings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AgoStandInServer implements HttpHandler
{
	/** The first part of the client's default request paths. */
	public static final String PRODUCT = UrlStrings.LOCATION_AMBRY_ADMIN.substring(0,
		UrlStrings.LOCATION_AMBRY_ADMIN.indexOf('/'));

	private final Properties m_settings;
	private final AgVersionNumber m_version;
	public final String m_uuid = UUID.randomUUID().toString();
	final Map<String, AgoStandInTable> m_tables = new TreeMap<String, AgoStandInTable>();
	private final Map<String, AgoStandInTable.Cursor> m_cursors = new ConcurrentHashMap<String, AgoStandInTable.Cursor>();
	/** Session id to the user it was opened for ("" for none). */
	public final Map<String, String> m_sessions = new ConcurrentHashMap<String, String>();
	/** The users that logged in and did not log out. */
	private final Set<String> m_loggedIn = ConcurrentHashMap.newKeySet();
	/** "METHOD path?query" of each HTTP request, in order. */
	public final List<String> m_log = new CopyOnWriteArrayList<String>();
	private int m_cursorCount;
	private HttpServer m_http;
	private ExecutorService m_executor;
	private AgoStandInRemote m_remote;

	public AgoStandInServer(Properties settings)
	{
		m_settings = settings;
		m_version = AgVersionNumber.valueOf(settings.getProperty("version", AgVersionNumber.CUR_VALUE.toString()));
		for (String key : settings.stringPropertyNames())
			if (key.startsWith("table.") && key.indexOf('.', 6) < 0)
				m_tables.put(key.substring(6), new AgoStandInTable(key.substring(6), settings.getProperty(key)));
		for (AgoStandInTable table : m_tables.values())
			for (int n = 1; settings.getProperty("table." + table.m_name + "." + n) != null; n++)
				table.addRow(settings.getProperty("table." + table.m_name + "." + n));
	}

	public static void main(String[] args) throws Exception
	{
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args[0]))
		{
			settings.load(in);
		}
		int http = Integer.parseInt(args.length > 1 ? args[1] : settings.getProperty("http.port", "0"));
		int iiop = Integer.parseInt(args.length > 2 ? args[2] : settings.getProperty("iiop.port", "-1"));
		AgoStandInServer server = new AgoStandInServer(settings);
		server.start(http, iiop);
		System.out.println("http " + server.getHttpPort() + " iiop " + server.getIiopPort());
	}

	/** Starts the HTTP side on 127.0.0.1 (port 0: a free one) and, unless iiopPort is -1, the RMI-IIOP side. */
	public void start(int httpPort, int iiopPort) throws Exception
	{
		if (iiopPort != -1)
			m_remote = new AgoStandInRemote(this, iiopPort);
		m_http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		m_http.createContext("/", this);
		m_executor = Executors.newCachedThreadPool();
		m_http.setExecutor(m_executor);
		m_http.start();
	}

	public void stop()
	{
		m_http.stop(0);
		m_executor.shutdownNow();
		if (m_remote != null)
			m_remote.shutdown();
	}

	public int getHttpPort()
	{
		return m_http.getAddress().getPort();
	}

	public int getIiopPort()
	{
		return (m_remote == null) ? -1 : m_remote.m_port;
	}

	public AgoStandInTable getTable(String name)
	{
		return m_tables.get(name);
	}

	/** The path of a Location.* setting of the client, as the client builds it. */
	private static String location(String name)
	{
		return "/" + AGC.getStringFromIni("com.syrorio.srv.ambry.Location." + name, PRODUCT + '/' + name);
	}

	/** The value of an HTTP.* action setting of the client. */
	private static String action(String name, String defaultValue)
	{
		return AGC.getStringFromIni("com.syrorio.srv.ambry.HTTP." + name, defaultValue);
	}

	public void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		m_log.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
		try
		{
			if (path.equals(location("VersionCheck")))
				versionCheck(ex);
			else if (path.equals(location("SessionID")))
				send(ex, 200, lines(newSession(loggedInUser(ex))));
			else if (path.equals(location("Login")))
				login(ex);
			else if (path.equals("/" + PRODUCT + "/Logout"))
			{
				String user = user(ex);
				if (user != null)
					m_loggedIn.remove(user);
				send(ex, 200, lines("logged out"));
			}
			else if (path.equals(location("Invoker")))
				invoker(ex, parameters(query));
			else if (path.startsWith("/" + AGC.getTablesPath()))
				table(ex, path.substring(1 + AGC.getTablesPath().length()), parameters(query));
			else
				send(ex, 404, lines("Not found: " + path));
		}
		catch (Exception e)
		{
			send(ex, 500, lines(e.toString()));
		}
	}

	/** Answers the server's version, host and ports, or 501 with the version it requires. */
	private void versionCheck(HttpExchange ex) throws IOException
	{
		String agent = ex.getRequestHeaders().getFirst("User-Agent");
		AgVersionNumber client = AgVersionNumber.MIN_VALUE;
		try
		{
			client = AgVersionNumber.valueOf(agent.substring(agent.lastIndexOf('/') + 1));
		}
		catch (RuntimeException e)
		{
			// no version: refused below
		}
		if (!client.isCompatibleRequest(m_version))
			send(ex, 501, lines(m_version.toString()));
		else
			send(ex, 200, lines(m_version.toString(), ex.getLocalAddress().getAddress().getHostAddress(),
				Integer.toString(getHttpPort()), Integer.toString(getIiopPort())));
	}

	/** A new session id, remembered with its user until the server stops. */
	String newSession(String user)
	{
		String id = UUID.randomUUID().toString();
		m_sessions.put(id, user == null ? "" : user);
		return id;
	}

	/** Logs in the user of the Basic credentials; without good ones asks for them. */
	private void login(HttpExchange ex) throws IOException
	{
		String user = user(ex);
		if (user == null)
		{
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + PRODUCT + "\"");
			send(ex, 401, lines("Login required"));
			return;
		}
		m_loggedIn.add(user);
		send(ex, 200, lines(user));
	}

	/** The user whose name and password the request's Basic credentials give, or null. */
	private String user(HttpExchange ex)
	{
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6))
			return null;
		String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.ISO_8859_1);
		int colon = pair.indexOf(':');
		String name = pair.substring(0, Math.max(colon, 0));
		return password(name) != null && password(name).equals(pair.substring(colon + 1)) ? name : null;
	}

	private String loggedInUser(HttpExchange ex)
	{
		String user = user(ex);
		return (user != null && m_loggedIn.contains(user)) ? user : null;
	}

	String password(String user)
	{
		String entry = m_settings.getProperty("user." + user);
		return (entry == null) ? null : entry.substring(0, entry.indexOf(':'));
	}

	String[] groups(String user)
	{
		String entry = (user == null) ? null : m_settings.getProperty("user." + user);
		return (entry == null) ? new String[0] : entry.substring(entry.indexOf(':') + 1).split(",");
	}

	/** The local-to-CSIv2 realm map of the settings, or null when they name none. */
	Map<String, String> realmMap()
	{
		Map<String, String> map = new TreeMap<String, String>();
		for (String key : m_settings.stringPropertyNames())
			if (key.startsWith("realm."))
				map.put(key.substring(6), m_settings.getProperty(key));
		return map.isEmpty() ? null : map;
	}

	/** The client version the server requires, or null when it takes this one. */
	AgVersionNumber refuses(AgVersionNumber client)
	{
		return client.isCompatibleRequest(m_version) ? null : m_version;
	}

	private void invoker(HttpExchange ex, Map<String, String> params) throws Exception
	{
		String method = ex.getRequestMethod();
		if (method.equals("HEAD"))
		{
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		String user = loggedInUser(ex);
		String act = params.get("action");
		if (method.equals("POST"))
		{
			post(ex, user);
			return;
		}
		if (act == null)
			send(ex, 400, lines("No action"));
		else if (act.equals(action("GetCsiv2RealmMap", "getCsiv2RealmMap")))
		{
			AgMetaData md = new AgMetaData();
			Map<String, String> map = realmMap();
			if (map != null)
			{
				List<String> pairs = new ArrayList<String>();
				for (Map.Entry<String, String> e : map.entrySet())
				{
					pairs.add(e.getKey());
					pairs.add(e.getValue());
				}
				md.setValue("ClassFiles", pairs.toArray(new String[0]));
			}
			send(ex, 200, metaText(md));
		}
		else if (act.equals(action("GetRemoteAccessProtocol", "getRemoteAccessProtocol")))
			send(ex, 200, lines(m_remote == null ? "HTTP" : "IIOP"));
		else if (act.equals(action("GetNameServicePort", "getNameServicePort")))
			send(ex, 200, lines(Integer.toString(getIiopPort())));
		else if (act.equals(action("GetServerUUID", "getServerUUID")))
			send(ex, 200, lines(m_uuid));
		else if (act.equals(action("GetLoggedInUserName", "getloggedinusername")))
			send(ex, 200, lines(user == null ? "Anonymous" : user));
		else if (act.equals(action("GetLoggedInUserGroups", "getloggedinusergroups")))
		{
			AgMetaData groups = new AgMetaData();
			for (String g : groups(user))
			{
				AgMetaData node = new AgMetaData("Group");
				node.setValue("Name", g);
				groups.appendTail(node);
			}
			send(ex, 200, groups.getFirstChild() == null ? new byte[0] : metaText(groups.getFirstChild()));
		}
		else
			send(ex, 400, lines("Unknown action " + act));
	}

	/**
	 * A POST to the Invoker: metadata naming a business object (Subtype Invoked or DataSource)
	 * followed by its serialized argument, or a presentation (Subtype run or test).
	 */
	private void post(HttpExchange ex, String user) throws Exception
	{
		BufferedInputStream in = new BufferedInputStream(ex.getRequestBody());
		AgMetaData md = MetaDataParser.fromStream(in);
		String name = md.getStringValue("Name");
		String subtype = md.getStringValue("Subtype");
		if (subtype.equals(action("AccessModeRun", "run")) || subtype.equals(action("AccessModeTest", "test")))
		{
			// business object and content type, file, the file's place, access mode, user, server
			int colon = name.lastIndexOf(':');
			String file = md.getStringValue("Type");
			send(ex, 200, String.join("\n", colon < 0 ? "" : name.substring(0, colon), name.substring(colon + 1),
				file, "/" + AGC.getPagesPath() + file, subtype, user == null ? "Anonymous" : user, m_uuid)
				.getBytes());
			return;
		}
		Serializable arg = (Serializable)new ObjectInputStream(in).readObject();
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		Serializable result;
		if (subtype.equals("DataSource") != m_tables.containsKey(name))
			result = new IllegalArgumentException("No " + subtype + " business object " + name);
		else
			result = invoke(name, arg, base);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(body))
		{
			out.writeObject(result);
		}
		send(ex, 200, body.toByteArray());
	}

	/**
	 * Runs a business object; an exception it ends with is the result. A table is a data source:
	 * its argument is a filter, and it answers the URL of the rows and how many there are.
	 * "Divide" divides the first int of its argument by the second.
	 */
	Serializable invoke(String name, Serializable arg, String base)
	{
		try
		{
			AgoStandInTable table = m_tables.get(name);
			if (table != null)
			{
				String id;
				synchronized (this)
				{
					id = name + "/" + (++m_cursorCount);
				}
				AgoStandInTable.Cursor cursor = table.openCursor((String)arg);
				m_cursors.put(id, cursor);
				int count = 0;
				for (Object[] row : table.rows())
					if (table.matches(row, (String)arg))
						count++;
				return new Object[] { base + AGC.getTablesPath() + id, Integer.valueOf(count) };
			}
			if (name.equals("Divide"))
			{
				int[] ab = (int[])arg;
				return Integer.valueOf(ab[0] / ab[1]);
			}
			return new IllegalArgumentException("No business object " + name);
		}
		catch (RuntimeException e)
		{
			return e;
		}
	}

	/** The requests of TableDataStoreHTTP on the rows of one data source call. */
	private void table(HttpExchange ex, String id, Map<String, String> params) throws Exception
	{
		AgoStandInTable.Cursor cursor = m_cursors.get(id);
		if (cursor == null)
		{
			send(ex, 404, lines("No rows at " + id));
			return;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		AmbryOutputStream out = new AmbryOutputStream(body);
		if ("true".equals(params.get("query")))
		{
			AgMetaData md = MetaDataParser.fromStream(new BufferedInputStream(ex.getRequestBody()));
			cursor.query(md.getStringValue("Method"), md.getStringValue("Expression", null),
				md.getStringValue("OrderBy", null));
			cursor.writeHeader(out);
		}
		else if ("true".equals(params.get("header")))
			cursor.writeHeader(out);
		else if ("true".equals(params.get("cursor")))
			cursor.writeRows(out, Integer.parseInt(params.get("count")));
		else if ("true".equals(params.get("columnnames")))
			cursor.writeColumnNames(out);
		else if ("d".equals(params.get("pos")))
		{
			cursor.close();
			m_cursors.remove(id);
			out.writeInt(0);
		}
		else if (ex.getRequestMethod().equals("POST"))
			getTable(id.substring(0, id.indexOf('/'))).update(new AmbryInputStream(ex.getRequestBody()), out);
		else
		{
			send(ex, 400, lines("Unknown table request"));
			return;
		}
		out.flush();
		send(ex, 200, body.toByteArray());
	}

	private static Map<String, String> parameters(String query)
	{
		Map<String, String> params = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&"))
			{
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	private static byte[] metaText(AgMetaData md) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MetaDataStreamer.toStream(md, out, null, MetaDataStreamer.TO_TEXT);
		return out.toByteArray();
	}

	private static byte[] lines(String... lines)
	{
		return (String.join("\r\n", lines) + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException
	{
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
		ex.close();
	}
}
