package com.vellevan.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Types;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.PGConnection;

import standin.OracleStandIn;

/**
 * Database calls (job B8) on PostgreSQL, Oracle call blocks through the Oracle stand-in. Settings:
 * -Ddb.host, -Ddb.port, -Ddb.name, -Ddb.user, -Ddb.password.
 */
public class UtilDBTest {

	private static final String ITEMS = "SELECT code, name, price FROM vl_item WHERE code LIKE ? ORDER BY code";
	private static final String ITEM = "SELECT 1 FROM vl_item WHERE code = ? AND name = ?";

	private static BasicDataSource pg;
	private static DataSource oracle;

	@BeforeClass
	public static void setUp() throws Exception {
		pg = new BasicDataSource();
		pg.setDriverClassName("org.postgresql.Driver");
		pg.setUrl("jdbc:postgresql://" + System.getProperty("db.host", "127.0.0.1") + ":" + System.getProperty("db.port", "5432")
			+ "/" + System.getProperty("db.name", "vellevan"));
		pg.setUsername(System.getProperty("db.user", "vellevan"));
		pg.setPassword(System.getProperty("db.password", "vellevan"));
		// This lets getNativeConnection reach the PostgreSQL connection behind the pool's wrapper
		// in nativeConnection.
		pg.setAccessToUnderlyingConnectionAllowed(true);
		Connection conn = pg.getConnection();
		// The whole script goes through a single execute call.
		conn.createStatement().execute(new String(Files.readAllBytes(Paths.get(UtilDBTest.class.getResource("/utildb.sql").toURI())), "UTF-8"));
		conn.close();
		oracle = OracleStandIn.dataSource(pg);
	}

	/** Splits a result into the header's five values and the rows after them. */
	private static String[] split(String result) {
		// A limit of 6 splits off the five header fields and keeps all rows together in the sixth
		// element, so r[5] can be compared whole.
		return result.split("<FIELD/>", 6);
	}

	@Test
	public void queryGivesRowsAfterHeader() {
		String[] r = split(UtilDB.getQueueResults(pg, ITEMS, new String[] { "Q%" }, 0));
		// A null price becomes an empty field. A last argument of 1 keeps only the first row.
		assertEquals("0|OK|Q1<FIELD/>Apple<FIELD/>3<FIELD/><LINE/>Q2<FIELD/>Apricot<FIELD/><FIELD/><LINE/>", r[3] + "|" + r[4] + "|" + r[5]);
		assertEquals("Q1<FIELD/>Apple<FIELD/>3<FIELD/><LINE/>", split(UtilDB.getQueueResults(pg, ITEMS, new String[] { "Q%" }, 1))[5]);
		r = split(UtilDB.getQueueResults(pg, ITEMS, new String[] { "none" }, 0));
		assertEquals("-1|No record found.|", r[3] + "|" + r[4] + "|" + r[5]);
		r = split(UtilDB.getQueueResults(pg, "SELECT name FROM nowhere", 0));
		assertEquals("-999|null|", r[3] + "|" + r[4] + "|" + r[5]);
	}

	@Test
	public void listAndExist() {
		// get(1) is the second row and getValue(1) is its name column, so both indexes count from
		// zero.
		assertEquals("Apricot", UtilDB.getReportableList(pg, ITEMS, new String[] { "Q%" }).get(1).getValue(1));
		assertEquals(1, UtilDB.getReportableList(pg, ITEMS, new String[] { "Q%" }, 1).size());
		assertTrue(UtilDB.getReportableList(pg, "SELECT name FROM nowhere").isEmpty());
		assertTrue(UtilDB.isExist(pg, ITEM, new String[] { "Q2", "Apricot" }));
		assertFalse(UtilDB.isExist(pg, ITEM, new String[] { "Q2", "Apple" }));
	}

	@Test
	public void update() {
		assertTrue(UtilDB.updateQueue(pg, "INSERT INTO vl_item (code, name) VALUES (?, ?)", new String[] { "U1", "Ugli" }));
		assertEquals(1, UtilDB.updateQueueInt(pg, "UPDATE vl_item SET name = ? WHERE code = ?", new String[] { "Uva", "U1" }));
		assertTrue(UtilDB.isExist(pg, ITEM, new String[] { "U1", "Uva" }));
		// updateQueue gives false when no row changed. updateQueueInt gives 0 both when no rows
		// match and when the statement fails.
		assertFalse(UtilDB.updateQueue(pg, "DELETE FROM vl_item WHERE code = ?", new String[] { "none" }));
		assertEquals(0, UtilDB.updateQueueInt(pg, "UPDATE nowhere SET name = ?", new String[] { "x" }));
	}

	@Test
	public void plainFunctionCalls() {
		UtilDB.executeFunction(pg, "vl_item_clean");
		assertFalse(UtilDB.isExist(pg, ITEM, new String[] { "X1", "Xigua" }));
		assertFalse(UtilDB.executeFunction(pg, "vl_nowhere"));
		// The result comes back as an Integer on success but as the String -999 on failure.
		assertEquals(2, UtilDB.callFunctionGeneral(pg, "vl_item_count", null, new Object[] { "Q" }, new int[] { Types.VARCHAR }, Types.INTEGER));
		assertEquals("-999", UtilDB.callFunctionGeneral(pg, "vl_nowhere", null, new Object[] { "Q" }, new int[] { Types.VARCHAR }, Types.INTEGER));
	}

	@Test
	public void oracleCall() {
		// With the last argument true, the whole header comes back, starting with the function
		// name. With false, only the code is returned, as the DEL call shows.
		String[] r = split(UtilDB.callFunction(oracle, "vl_item_save", "ADD", new String[] { "O1", "Orange" }, true));
		assertEquals("vl_item_save|0|OK", r[0] + "|" + r[3] + "|" + r[4]);
		assertTrue(UtilDB.isExist(pg, ITEM, new String[] { "O1", "Orange" }));
		assertEquals("-1", UtilDB.callFunction(oracle, "vl_item_save", "DEL", new String[] { "none", "" }, false));
		r = split(UtilDB.callFunction(oracle, "vl_item_save", "ADD", new String[] { "O1", "Olive" }, true));
		// Adding O1 a second time fails, and the database's duplicate-key text is passed through
		// as the message.
		assertTrue(r[3] + r[4], r[3].equals("-1") && r[4].contains("duplicate key"));
		// Table queues need Oracle's own types, which only a real Oracle connection gives.
		r = split(UtilDB.callFunction(oracle, "vl_item_save", "ADD", new String[] { "T1", "Tangerine" }, "VL_ITEM_REC", "T1<FIELD/><LINE/>", true));
		// The call has to fail with -1 and carry real error text rather than null.
		assertTrue(r[3] + r[4], r[3].equals("-1") && !r[4].equals("null"));
	}

	@Test
	public void oracleCallWithResult() {
		String[] r = split(UtilDB.callFunction(oracle, "vl_item_price", "MOD_WITH_RESULT", new String[] { "P1", "7" }, true));
		assertEquals("0|OK|P1<FIELD/>Peach<FIELD/>7<FIELD/><LINE/>", r[3] + "|" + r[4] + "|" + r[5]);
	}

	@Test
	public void callsWithoutQueueValuesOrConnection() {
		assertEquals("0", UtilDB.callFunction(oracle, "vl_item_check", null, null, false));
		// Passing Q as the third argument with empty value and type arrays gives the same count as
		// passing it inside the arrays.
		assertEquals(2, UtilDB.callFunctionGeneral(pg, "vl_item_count", "Q", new Object[0], new int[0], Types.INTEGER));
		// A BasicDataSource with nothing set cannot connect, and this is reported as -999, like a
		// failing statement.
		String[] r = split(UtilDB.getFunctionResultsStr(new BasicDataSource(), "vl_item_find", new String[] { "Ap" }));
		assertEquals("-999|null|", r[3] + "|" + r[4] + "|" + r[5]);
	}

	@Test
	public void cursorFunction() {
		String[] r = split(UtilDB.getFunctionResultsStr(oracle, "vl_item_find", new String[] { "Ap" }));
		assertEquals("vl_item_find|0|OK|Q1<FIELD/>Apple<FIELD/>3<FIELD/><LINE/>Q2<FIELD/>Apricot<FIELD/><FIELD/><LINE/>", r[0] + "|" + r[3] + "|" + r[4] + "|" + r[5]);
		r = split(UtilDB.getFunctionResultsStr(oracle, "vl_item_find", new String[] { "none" }));
		assertEquals("-1|No record found.|", r[3] + "|" + r[4] + "|" + r[5]);
	}

	@Test
	public void nativeConnection() throws Exception {
		Connection conn = pg.getConnection();
		// The pooled connection must unwrap to the driver's own PGConnection.
		assertTrue(UtilDB.getNativeConnection(conn, false) instanceof PGConnection);
		conn.close();
	}

	@Test
	public void array2ArrayListLeavesEmptyListEmpty() {
		assertEquals(2, UtilDB.array2ArrayList(new String[] { "a", "b" }).size());
		assertEquals(0, UtilDB.array2ArrayList(null).size());
	}
}
