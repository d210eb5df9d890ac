package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import oracle.jdbc.OracleTypes;

/**
 * Stand-in for an Oracle database server (none can be had here), for the library's database calls
 * (UtilDB). It wraps the DataSource of another database (PostgreSQL in the tests) and hands the
 * work to it:
 * - a PL/SQL call block "begin ? := F(?, ...); end ;" runs "SELECT * FROM F(...)" with the values
 *   set at the other indexes, in index order. The first column of the row answers index 1 (the
 *   function's result), the next ones the other registered out parameters, in index order. An out
 *   parameter registered as OracleTypes.CURSOR gets the rows of its column's cursor as a ResultSet.
 *   As with Oracle's driver, a "?" of the block that is neither set nor registered fails the call.
 * - everything else goes to the wrapped database as it is.
 * Oracle object types (oracle.sql STRUCT and ARRAY) need a real Oracle connection: not offered.
 */
public class OracleStandIn implements InvocationHandler {

	private static final Pattern CALL = Pattern.compile("(?is)\\s*begin\\s+\\?\\s*:=\\s*([\\w.$#]+)\\s*\\(.*\\)\\s*;\\s*end\\s*;\\s*");

	private final Object target;
	private final String function;
	private final TreeMap<Integer, Object> ins = new TreeMap<Integer, Object>();
	private final TreeMap<Integer, Integer> outs = new TreeMap<Integer, Integer>();
	private final Map<Integer, Object> values = new HashMap<Integer, Object>();
	private final ArrayList<Statement> statements = new ArrayList<Statement>();
	private int slots;

	private OracleStandIn(Object target, String function) {
		this.target = target;
		this.function = function;
	}

	/**
	 * @param database the DataSource of the database that does the work
	 * @return a DataSource whose connections take Oracle call blocks
	 */
	public static DataSource dataSource(DataSource database) {
		return proxy(DataSource.class, new OracleStandIn(database, null));
	}

	private static <T> T proxy(Class<T> type, OracleStandIn handler) {
		return type.cast(Proxy.newProxyInstance(OracleStandIn.class.getClassLoader(), new Class<?>[] { type }, handler));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (function != null) {
			return call(name, args);
		}
		if ("prepareCall".equals(name)) {
			Matcher matcher = CALL.matcher((String) args[0]);
			if (matcher.matches()) {
				OracleStandIn call = new OracleStandIn(target, matcher.group(1));
				call.slots = ((String) args[0]).length() - ((String) args[0]).replace("?", "").length();
				return proxy(CallableStatement.class, call);
			}
		}
		Object result;
		try {
			result = method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		if (result instanceof Connection && target instanceof DataSource) {
			return proxy(Connection.class, new OracleStandIn(result, null));
		}
		return result;
	}

	/** The members of the call block's CallableStatement that UtilDB calls. */
	private Object call(String name, Object[] args) throws SQLException {
		if ("setString".equals(name)) {
			ins.put((Integer) args[0], args[1]);
			return null;
		} else if ("registerOutParameter".equals(name)) {
			outs.put((Integer) args[0], (Integer) args[1]);
			return null;
		} else if ("execute".equals(name)) {
			execute();
			return Boolean.FALSE;
		} else if ("getObject".equals(name)) {
			return values.get(args[0]);
		} else if ("getString".equals(name)) {
			Object value = values.get(args[0]);
			return value == null ? null : value.toString();
		} else if ("close".equals(name)) {
			for (Statement statement : statements) {
				statement.close();
			}
			return null;
		}
		throw new SQLFeatureNotSupportedException("Oracle stand-in: " + name + " on a call block");
	}

	private void execute() throws SQLException {
		for (int i = 1; i <= slots; i++) {
			if (!ins.containsKey(i) && !outs.containsKey(i)) {
				throw new SQLException("Missing IN or OUT parameter at index:: " + i);
			}
		}
		Connection conn = (Connection) target;
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(function).append("(");
		ArrayList<Object> params = new ArrayList<Object>();
		for (Map.Entry<Integer, Object> in : ins.entrySet()) {
			if (!outs.containsKey(in.getKey())) {
				sql.append(params.isEmpty() ? "?" : ", ?");
				params.add(in.getValue());
			}
		}
		// Oracle keeps a returned cursor open outside transactions; PostgreSQL only within one.
		boolean ownTransaction = outs.containsValue(OracleTypes.CURSOR) && conn.getAutoCommit();
		if (ownTransaction) {
			conn.setAutoCommit(false);
		}
		try {
			PreparedStatement ps = conn.prepareStatement(sql.append(")").toString());
			statements.add(ps);
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			ResultSet row = ps.executeQuery();
			row.next();
			int column = 1;
			for (Map.Entry<Integer, Integer> out : outs.entrySet()) {
				Object value;
				if (out.getValue() == OracleTypes.CURSOR) {
					// The column holds the cursor's name.
					String cursor = row.getString(column++);
					Statement fetch = conn.createStatement();
					statements.add(fetch);
					value = (cursor == null ? null : fetch.executeQuery("FETCH ALL FROM \"" + cursor.replace("\"", "\"\"") + "\""));
				} else {
					value = row.getObject(column++);
				}
				values.put(out.getKey(), value);
			}
			if (ownTransaction) {
				conn.commit();
			}
		} finally {
			if (ownTransaction) {
				conn.setAutoCommit(true);
			}
		}
	}
}
