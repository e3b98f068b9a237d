package com.syrorio.rt.util;

import static org.junit.Assert.*;

import com.syrorio.MainOutput;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.srv.ambry.AgoStandInServer;
import com.syrorio.srv.ambry.StandIn;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The HTTP jobs of the application-server client, each against a stand-in server of its own.
 * The servers run until all are done, so that no server gets the port (and with it the login
 * the client remembers for the port) of another.
 */
public class AgrServerSessionHTTPTest
{
	/**
	 * The m_answers list feeds login replies in order, and m_prompts records the flag of each
	 * prompt shown.
	 */
	private static StandIn g_login;
	private static List<AgoStandInServer> g_servers = new ArrayList<AgoStandInServer>();
	private AgoStandInServer m_server;

	@BeforeClass
	public static void init()
	{
		g_login = new StandIn().install();
		AgRuntime.init();
	}

	@AfterClass
	public static void stop()
	{
		for (AgoStandInServer server : g_servers)
			server.stop();
	}

	@After
	public void clearLogin()
	{
		g_login.m_answers.clear();
		g_login.m_prompts.clear();
	}

	private AgrServerSessionHTTP connect(Properties settings) throws Exception
	{
		// The server is started with the given settings and kept for shutdown; it is not stopped
		// here.
		m_server = StandIn.start(settings, false);
		g_servers.add(m_server);
		// The URL uses the port the server reports, and the result of connect is cast to the HTTP
		// session type.
		return (AgrServerSessionHTTP)AgRuntime.connect(new URL("http://127.0.0.1:" + m_server.getHttpPort() + "/"));
	}

	private AgrServerSessionHTTP connect() throws Exception
	{
		return connect(StandIn.settings());
	}

	/** How many requests the server got of the method, for a path ending with the text. */
	private int requests(String method, String pathEnd)
	{
		// Query strings are cut off before matching, so GET /x?pos=d counts for the path end /x.
		// The space after the method keeps prefixes from matching.
		return (int)m_server.m_log.stream().filter(r -> r.startsWith(method + " ")
			&& r.replaceFirst("\\?.*", "").endsWith(pathEnd)).count();
	}

	private static Object field(Class<?> c, Object o, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static List<Object> column(AgoData data, String name) throws Exception
	{
		List<Object> values = new ArrayList<Object>();
		for (boolean more = data.gotoFirst(); more; more = data.gotoNext())
			values.add(data.getProperty(name));
		return values;
	}

	private static boolean gotoRow(AgoData data, String name, Object value) throws Exception
	{
		for (boolean more = data.gotoFirst(); more; more = data.gotoNext())
			if (value.equals(data.getProperty(name)))
				return true;
		return false;
	}

	private List<String> serverNames()
	{
		List<String> names = new ArrayList<String>();
		// Column 1 of each server row holds the name.
		for (Object[] row : m_server.getTable("people").rows())
			names.add((String)row[1]);
		return names;
	}

	@Test
	public void connectChecksTheVersionAndOpensASession() throws Exception
	{
		AgrServerSession session = connect();
		assertEquals(1, requests("GET", "/VersionCheck"));
		assertTrue(m_server.m_sessions.containsKey(session.getSessionId()));
		assertEquals(m_server.getHttpPort(), session.getServerPort());
		assertEquals("127.0.0.1", session.getServerHostName());
		// Connecting also fills the ORB singleton's CSIv2 realm map, which is read by reflection
		// from m_csiv2RealmMap.
		assertEquals(Collections.singletonMap("default", "corp"),
			field(AgoOrbSingleton.class, AgoOrbSingleton.getOrbSingleton(), "m_csiv2RealmMap"));
		assertEquals(1, requests("HEAD", "/Invoker"));
		// In the heartbeat test below, isServerAlive(true) adds a second HEAD request.
		assertTrue(session.isServerAlive(false));
		// Connecting again to the same host and port returns the established session object
		// itself.
		assertSame(session, AgRuntime.connect("127.0.0.1:" + m_server.getHttpPort()));
		session.close();
	}

	@Test
	public void aVersionTheServerRefusesNamesTheOneItWants() throws Exception
	{
		Properties settings = StandIn.settings();
		settings.setProperty("version", "100.5");
		try
		{
			connect(settings);
			fail();
		}
		catch (AgoVersionUnsupportedException e)
		{
			assertEquals(new AgVersionNumber(100, 5), e.getPreferredVersionNumber());
		}
		// No session ID was requested and no session was recorded for the port.
		assertEquals(0, requests("GET", "/SessionID"));
		assertNull(AgRuntime.getEstablishedSession("127.0.0.1", m_server.getHttpPort()));
	}

	@Test
	public void loginAsksTheUserAgainAfterABadPasswordAndStopsOnCancel() throws Exception
	{
		AgrServerSession session = connect();
		// With no answer queued, loginUser returns false and the user stays Anonymous.
		assertFalse(session.loginUser());
		assertEquals("Anonymous", session.getRemoteUser().getName());

		for (int i = 0; i < 5; i++)
			g_login.m_answers.add(new AgoUserLoginInfo("ann", "wrong"));
		try
		{
			session.loginUser();
			fail();
		}
		catch (AgoUnrecoverableSystemException e)
		{
			// Only the flags of the first three prompts are compared. Each try fails, and the
			// session ends in AgoUnrecoverableSystemException.
			assertEquals(Arrays.asList(false, false, true), g_login.m_prompts.subList(0, 3));
		}
		assertEquals("Anonymous", session.getRemoteUser().getName());

		g_login.m_prompts.clear();
		g_login.m_answers.clear();
		g_login.m_answers.add(new AgoUserLoginInfo("ann", "wrong"));
		// A wrong then a right password takes two prompts, and the user then carries the name and
		// groups the server holds.
		g_login.m_answers.add(new AgoUserLoginInfo("ann", "annpw"));
		assertTrue(session.loginUser());
		assertEquals(Arrays.asList(false, true), g_login.m_prompts);
		assertEquals("ann", session.getRemoteUser().getName());
		assertEquals(Arrays.asList("staff", "dev"),
			Collections.list(((AgiUser)session.getRemoteUser()).enumerateGroups()));
		session.close();
	}

	@Test
	public void businessObjectsAnswerAValueOrThrow() throws Exception
	{
		AgrServerSession session = connect();
		// Divide answers 7 and 2 with 3, integer division. Dividing by zero reaches the client as
		// ArithmeticException.
		assertEquals(3, session.invokeBusinessObject("Divide", new int[] { 7, 2 }));
		try
		{
			session.invokeBusinessObject("Divide", new int[] { 1, 0 });
			fail();
		}
		catch (ArithmeticException e)
		{
		}
		try
		{
			// An unknown business object gives IllegalArgumentException whose message ends with
			// the name.
			session.invokeBusinessObject("Nothing");
			fail();
		}
		catch (IllegalArgumentException e)
		{
			assertTrue(e.getMessage().endsWith("Nothing"));
		}
		session.close();
	}

	@Test
	public void serverInformation() throws Exception
	{
		AgrServerSession session = connect();
		assertEquals("HTTP", session.getServerRemoteMethodProtocol());
		// The HTTP session reports -1 as the naming service port.
		assertEquals(-1, session.getServerNamingServicePort());
		assertEquals(m_server.m_uuid, session.getServerUUID());
		session.close();
	}

	@Test
	public void rowsOfADataSourceAreQueriedAndQueriedAgain() throws Exception
	{
		AgrServerSession session = connect();
		AgrData data = new AgrData();
		data.setDataSource("people");
		data.init(session);
		// invokeQuery returns the row count: two of the three starting rows have PRICE above 8.
		assertEquals(2, data.invokeQuery("PRICE > 8"));
		assertEquals(Arrays.asList("Ann", "Bob"), column(data, "NAME"));
		// Index 2 names the third column, matching the ID, NAME, PRICE order used by addRow below.
		assertEquals("PRICE", data.getPropertyName(2));
		assertEquals(new BigDecimal("10.50"), column(data, "PRICE").get(0));

		// query takes a filter and an order: Bob (ID 2) and ID 1 come back by descending ID.
		data.query("NAME = 'Bob' or ID = 1", "ID desc");
		assertEquals(Arrays.asList(2, 1), column(data, "ID"));

		m_server.getTable("people").addRow("4,Dee,9.00");
		// Dee matches neither condition of the last query, so refreshRows still gives IDs 2 and 1.
		// A new query on PRICE >= 9 brings in Ann, Bob and Dee.
		data.refreshRows();
		assertEquals(Arrays.asList(2, 1), column(data, "ID"));
		data.query("PRICE >= 9", null);
		assertEquals(Arrays.asList("Ann", "Bob", "Dee"), column(data, "NAME"));

		// With no filter, all four rows count.
		assertEquals(4, data.invokeQuery(null));
		data.close();
		// Closing the data leaves this exact request for row 2 with pos=d in the server log.
		assertTrue(m_server.m_log.contains("GET /" + AGC.getTablesPath() + "people/2?pos=d"));
		session.close();
	}

	@Test
	public void updatesInsertsAndDeletesReachTheServerAndComeBack() throws Exception
	{
		AgrServerSession session = connect();
		AgrData data = new AgrData();
		data.setDataSource("people");
		data.init(session);
		data.invokeQuery(null);
		assertTrue(gotoRow(data, "NAME", "Ann"));
		// A rename, a delete and an insert after the last row are all sent by the one updateRows
		// call below.
		data.setProperty("NAME", "Annie");
		assertTrue(gotoRow(data, "NAME", "Bob"));
		data.delete();
		data.gotoLast();
		data.insertAfter();
		data.setProperty("NAME", "Dee");
		data.setProperty("PRICE", new BigDecimal("7.5"));
		data.updateRows();

		assertEquals(Arrays.asList("Annie", "Cid", "Dee"), serverNames());
		assertTrue(gotoRow(data, "NAME", "Dee"));
		// The server gives the new row ID 4, one past the three starting rows, and the client row
		// picks it up.
		assertEquals(4, data.getProperty("ID"));
		data.refreshRows();
		assertEquals(Arrays.asList("Annie", "Cid", "Dee"), column(data, "NAME"));
		session.close();
	}

	@Test
	public void aRefusedUpdateThrowsTheExceptionOfItsCode() throws Exception
	{
		AgrServerSession session = connect();
		AgrData data = new AgrData();
		data.setDataSource("people");
		data.init(session);
		data.invokeQuery(null);
		assertTrue(gotoRow(data, "NAME", "Cid"));
		// A null NAME makes the server refuse the update, and the client throws
		// AgoMissingDataException naming the field.
		data.setProperty("NAME", null);
		try
		{
			data.updateRows();
			fail();
		}
		catch (AgoMissingDataException e)
		{
			assertEquals("NAME", e.getFieldName());
		}
		data.refreshRows();

		// A second AgrData renames row 1 on the server, so the first one's copy of Ann is stale.
		// Updating it fails with AgoDataConcurrencyException, and the server keeps Anna.
		AgrData other = new AgrData();
		other.setDataSource("people");
		other.init(session);
		other.invokeQuery("ID = 1");
		other.gotoFirst();
		other.setProperty("NAME", "Anna");
		other.updateRows();
		assertTrue(gotoRow(data, "NAME", "Ann"));
		data.setProperty("PRICE", new BigDecimal("1"));
		try
		{
			data.updateRows();
			fail();
		}
		catch (AgoDataConcurrencyException e)
		{
		}
		assertEquals(Arrays.asList("Anna", "Bob", "Cid"), serverNames());
		session.close();
	}

	@Test
	public void closeLogsOutAndForgetsTheSession() throws Exception
	{
		AgrServerSession session = connect();
		g_login.m_answers.add(new AgoUserLoginInfo("bob", "bobpw"));
		assertTrue(session.loginUser());
		session.close();
		assertEquals(1, requests("GET", "/Logout"));
		assertNull(AgRuntime.getEstablishedSession("127.0.0.1", m_server.getHttpPort()));
		AgrServerSession again = AgRuntime.connect("127.0.0.1", m_server.getHttpPort());
		assertNotSame(session, again);
		assertEquals("Anonymous", again.getRemoteUser().getName());
		again.close();
	}

	/** The events queued on the timer that every heartbeat shares. */
	private static int queuedHeartbeats() throws Exception
	{
		// The timer is a static field of ClientHeartbeat, read by reflection. Each queued event's
		// line in dumpQueue contains seconds away, so the number of split pieces minus one is the
		// queue length.
		AgTimerManager timers = (AgTimerManager)field(ClientHeartbeat.class, null, "m_timermgr");
		String queue = MainOutput.of("", timers::dumpQueue);
		return queue.split("seconds away", -1).length - 1;
	}

	@Test
	public void theHeartbeatTellsWhetherTheServerIsAliveAndStopsOnClose() throws Exception
	{
		AgrServerSession session = connect();
		int queued = queuedHeartbeats();
		assertTrue(session.isServerAlive(true));
		// isServerAlive(true) adds a second HEAD request after the one made at connect.
		assertEquals(2, requests("HEAD", "/Invoker"));
		session.close();
		// Closing removes exactly one event, this session's heartbeat, from the queue.
		assertEquals(queued - 1, queuedHeartbeats());

		AgrServerSession other = AgRuntime.connect("127.0.0.1", m_server.getHttpPort());
		m_server.stop();
		// Once the server is stopped, the live check must answer false.
		assertFalse(other.isServerAlive(true));
		other.close();
	}

	@Test
	public void presentationInformationKeepsEveryCharacter() throws Exception
	{
		// The test is skipped when the default charset cannot encode the text, since every
		// character has to come back unchanged.
		Assume.assumeTrue(Charset.defaultCharset().newEncoder().canEncode("\u0141\u00f3d\u017a"));
		AgrServerSession session = connect();
		// The three strings come back in the order they were given.
		String[] info = session.getRunPresentationInfo("\u0141\u00f3d\u017a", "text/html", "city.html");
		assertEquals("\u0141\u00f3d\u017a", info[0]);
		assertEquals("text/html", info[1]);
		assertEquals("city.html", info[2]);
		session.close();
	}
}
