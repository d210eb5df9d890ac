package com.vellevan.util.db;

import com.vellevan.constant.ConstantsErrorMessage;
import com.vellevan.constant.ConstantsVariable;
import com.vellevan.util.TextUtil;
import com.vellevan.util.queue.HKAHQUtl;
import com.vellevan.web.common.ReportableListObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import javax.sql.DataSource;

import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.apache.commons.dbcp.DelegatingConnection;

/**
 * Static helpers that run SQL or Oracle functions and return rows as ReportableListObject lists or
 * as strings. In those strings each value is followed by "<FIELD/>" and each row by "<LINE/>".
 * Methods taking a Connection close it when done, except getFunctionResults(Connection, ...),
 * which leaves it open for the caller. Errors are printed and turned into return values rather
 * than thrown.
 */
public class UtilDB implements ConstantsVariable, ConstantsErrorMessage {
	//**************************************************************************************
	// getQueueResults
	//**************************************************************************************
	public static String getQueueResults(DataSource dataSource, String sqlStr, int max_no_of_records) {
		return getQueueResults(dataSource, sqlStr, null, max_no_of_records);
	}

	public static String getQueueResults(Connection conn, String sqlStr, int max_no_of_records) {
		return getQueueResults(conn, sqlStr, null, max_no_of_records);
	}

	public static String getQueueResults(DataSource dataSource, String sqlStr, String[] parameter, int max_no_of_records) {
		try {
			// Null only when no connection can be obtained; the overload below owns and closes the
			// connection.
			return getQueueResults(dataSource.getConnection(), sqlStr, parameter, max_no_of_records);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static String getQueueResults(Connection conn, String sqlStr, String[] parameter, int max_no_of_records) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		ResultSetMetaData metadata = null;

		StringBuffer result = new StringBuffer();
		String retCode = RETURN_DB_ERROR;
		String returnMsg = null;

		try {
			ps = conn.prepareStatement(sqlStr);
			if (parameter != null && parameter.length > 0) {
				for (int i = 0; i < parameter.length; i++) {
					ps.setString(i + 1, parameter[i]);
				}
			}
			rs = ps.executeQuery();

			metadata = rs.getMetaData();
			int count = 0;

			// A max_no_of_records of zero or less means all rows. The check runs after rs.next(),
			// so with a limit of 2, rows one and two are kept and the loop ends on the third
			// fetch.
			while (rs.next() && (max_no_of_records <= 0 || count++ < max_no_of_records)) {
				for (int i = 1; i <= metadata.getColumnCount(); i++) {
					result.append(resultParser(rs.getString(i))).append("<FIELD/>");
				}
				result.append("<LINE/>");
			}

			// Every row adds at least "<LINE/>", so a non-empty buffer means at least one row was
			// read. A failure in the try leaves "-999" with a null message, followed by whatever
			// rows were appended before it.
			if (result.length() > 0) {
				retCode = RETURN_PASS;
				returnMsg = "OK";
			} else {
				retCode = RETURN_FAIL;
				returnMsg = "No record found.";
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.getQueueResults, Cannot close ResultSet, [sql:" + sqlStr + "]");
				}
				rs = null;
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.getQueueResults, Cannot close PreparedStatement, [sql:" + sqlStr + "]");
				}
				ps = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.getQueueResults, Cannot close Connection, [sql:" + sqlStr + "]");
				}
				conn = null;
			}
		}
		// The header carries an empty transaction code, since no function is called here.
		return HKAHQUtl.packHeader("", retCode, returnMsg) + result.toString();
	}

	//**************************************************************************************
	// General updateQueue by String[] inQueue / return boolean
	//**************************************************************************************
	/**
	 * Perform updateQueue by String[] inQueue. Return true / false.
	 * @param dataSource Datasource
	 * @param sqlStr     SQL string
	 * @return           if success: true; else: false
	 */
	public static boolean updateQueue(DataSource dataSource, String sqlStr) {
		return updateQueue(dataSource, sqlStr, null);
	}

	/**
	 * Perform updateQueue by String[] inQueue. Return true / false.
	 * @param dataSource Datasource
	 * @param sqlStr     SQL string
	 * @param parameter  String[] parameter
	 * @return           if success: true; else: false
	 */
	public static boolean updateQueue(DataSource dataSource, String sqlStr, String[] parameter) {
		try {
			return updateQueue(dataSource.getConnection(), sqlStr, parameter);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Perform updateQueue by String[] inQueue. Return true / false.
	 * @param conn       Connection
	 * @param sqlStr     SQL string
	 * @param parameter  String[] parameter
	 * @return           if success: true; else: false
	 */
	public static boolean updateQueue(Connection conn, String sqlStr, String[] parameter) {
		PreparedStatement ps = null;
		boolean result = false;

		try {
			ps = conn.prepareStatement(sqlStr);
			if (parameter != null && parameter.length > 0) {
				for (int i = 0; i < parameter.length; i++) {
					ps.setString(i + 1, parameter[i]);
				}
			}
			// True only when at least one row was changed; errors also give false.
			result = ps.executeUpdate() > 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.updateQueue, Cannot close PreparedStatement, [sql:" + sqlStr + "]");
				}
				ps = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.updateQueue, Cannot close Connection, [sql:" + sqlStr + "]");
				}
				conn = null;
			}
		}
		return result;
	}

	//**************************************************************************************
	// General updateQueue by String[] inQueue / return int
	//**************************************************************************************
	/**
	 * Perform updateQueue by String[] inQueue.<br>
	 * Return int: 0 -> No record(s) updated or error. ; >0 -> record(s) updated. ; -1 -> Cannot get connection
	 * @param dataSource Datasource
	 * @param sqlStr     SQL string
	 * @return           int >= 1 -> No. of record updated.
	 *                   0 -> No record updated.
	 *                   <0 -> Error
	 */
	public static int updateQueueInt(DataSource dataSource, String sqlStr, String[] parameter) {
		try {
			return updateQueueInt(dataSource.getConnection(), sqlStr, parameter);
		} catch (Exception e) {
			// -1 here means no connection could be obtained. The overload below reports SQL errors
			// as 0, the same as no rows changed.
			return -1;
		}
	}

	/**
	 * Perform updateQueue by String[] inQueue.<br>
	 * Return int: 0 -> No record(s) updated or error. ; >0 -> record(s) updated.
	 * @param conn       Connection
	 * @param sqlStr     SQL string
	 * @return           int >= 1 -> No. of record updated.
	 *                   0 -> No record updated or error.
	 */
	public static int updateQueueInt(Connection conn, String sqlStr, String[] parameter) {
		PreparedStatement ps = null;
		int result = 0;

		try {
			ps = conn.prepareStatement(sqlStr);
			if (parameter != null && parameter.length > 0) {
				for (int i = 0; i < parameter.length; i++) {
					ps.setString(i + 1, parameter[i]);
				}
			}
			result = ps.executeUpdate();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.updateQueueInt, Cannot close PreparedStatement, [sql:" + sqlStr + "]");
				}
				ps = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.updateQueueInt, Cannot close Connection, [sql:" + sqlStr + "]");
				}
				conn = null;
			}
		}
		return result;
	}

	//**************************************************************************************
	// General isExist by String[] inQueue
	//**************************************************************************************
	/**
	 * Perform query getting record return by String sqlStr.
	 * Return boolean true if record exists.
	 * @param dataSource Datasource
	 * @param sqlStr     SQL string
	 * @return           true if record exists. though no data return.
	 */
	public static boolean isExist(DataSource dataSource, String sqlStr) {
		return isExist(dataSource, sqlStr, null);
	}

	/**
	 * Perform query getting record return by String sqlStr.
	 * Return boolean true if record exists.
	 * @param dataSource Datasource
	 * @param sqlStr     SQL string
	 * @return           true if record exists. though no data return.
	 */
	public static boolean isExist(DataSource dataSource, String sqlStr, String[] parameter) {
		try {
			return isExist(dataSource.getConnection(), sqlStr, parameter);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Perform query getting record return by String sqlStr.
	 * Return boolean true if record exists.
	 * @param conn       Connection
	 * @param sqlStr     SQL string
	 * @return           true if record exists. though no data return.
	 */
	public static boolean isExist(Connection conn, String sqlStr, String[] parameter) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean result = false;
		try {
			ps = conn.prepareStatement(sqlStr);
			if (parameter != null && parameter.length > 0) {
				for (int i = 0; i < parameter.length; i++) {
					ps.setString(i + 1, parameter[i]);
				}
			}
			rs = ps.executeQuery();
			// One row is enough and its content is not read. Errors also give false.
			if (rs.next()) {
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.isExist, Cannot close ResultSet, [sql:" + sqlStr + "]");
				}
				rs = null;
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.isExist, Cannot close PreparedStatement, [sql:" + sqlStr + "]");
				}
				ps = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.isExist, Cannot close Connection, [sql:" + sqlStr + "]");
				}
				conn = null;
			}
		}
		return result;
	}

	//**************************************************************************************
	// General callFunction by String[] inQueue
	//**************************************************************************************
	// without table queue
	public static String callFunction(DataSource dataSource, String txCode, String actionType, String[] inQueue, boolean withHeader) {
		return callFunction(dataSource, false, txCode, actionType, inQueue, new String[0], new String[0], withHeader);		
	}
	
	// with table queue
	public static String callFunction(DataSource dataSource, String txCode, String actionType, String[] inQueue, String structDescriptor, String tableQueue, boolean withHeader) {
		return callFunction(dataSource, false, txCode, actionType, inQueue, structDescriptor, tableQueue, withHeader);		
	}
	public static String callFunction(DataSource dataSource, String txCode, String actionType, String[] inQueue, String[] structDescriptors, String[] tableQueues, boolean withHeader) {
		return callFunction(dataSource, false, txCode, actionType, inQueue, structDescriptors, tableQueues, withHeader);		
	}
	public static String callFunction(DataSource dataSource, boolean isWebsphere, String txCode, String actionType, String[] inQueue, String structDescriptor, String tableQueue, boolean withHeader) {
		try {
			return callFunction(dataSource.getConnection(), isWebsphere, txCode, actionType, inQueue, 
				(structDescriptor==null ? new String[0] : new String[] { structDescriptor }), 
				(tableQueue==null ? new String[0] : new String[] { tableQueue }), withHeader);
		} catch (Exception ex) {
			return null;
		}
	}

	public static String callFunction(DataSource dataSource, boolean isWebsphere, String txCode, String actionType, String[] inQueue, String[] structDescriptors, String[] tableQueues, boolean withHeader) {
		try {
			return callFunction(dataSource.getConnection(), isWebsphere, txCode, actionType, inQueue, structDescriptors, tableQueues, withHeader);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Call Function by String[] inQueue.
	 * Return String
	 * @param conn        Connection
	 * @param txCode      Function Name
	 * @param actionType  Action Type
	 * @param inQueue     String[] inQueue
	 * @param withHeader  return with header (TxCode, RetCode, ReturnMsg)
	 * @return            result with header, or return code only if withHeader is false
	 */
	private static String callFunction(Connection conn, boolean isWebsphere, String txCode, String actionType, String[] inQueue, String[] structDescriptors, String[] tableQueues, boolean withHeader) {
		CallableStatement cs = null;
		ResultSet rs = null;
 		StringBuffer SQLstr = new StringBuffer();
 		StringBuffer result = new StringBuffer();
		String retCode = RETURN_DB_ERROR;
		String returnMsg = null;

		int queueLen = (inQueue != null ? inQueue.length : 0);  
		int withActionType = 0;
		int withOracleArray = 0;
		int tableQLen = (tableQueues != null ? tableQueues.length : 0);
		// The *_WITH_RESULT action types make the function return a cursor in index 1. They also
		// add one out slot, so the return code and the message both come back as out parameters.
		boolean returnCur = ("ADD_WITH_RESULT".equals(actionType) || "MOD_WITH_RESULT".equals(actionType) || "DEL_WITH_RESULT".equals(actionType));

		try {
			// The call is built as "begin ? := TXCODE(...); end ;", so index 1 always holds the
			// function result. The action type, if given, is index 2, and the queue values follow
			// it. Then comes one index per table queue, and the out parameters come last. Example:
			// actionType "ADD" with two queue values, no table queue and a plain action gives
			// "begin ? := F(?, ?, ?, ?); end ;". That binds the result at 1, the action at 2, the
			// values at 3 and 4, and the message out at 5.
			SQLstr.append("begin ? := ");
			SQLstr.append(txCode.toUpperCase());
			SQLstr.append("(");
			SQLstr.append("?");
			if (actionType != null) {
				withActionType = 1;
			}
			if (queueLen > 0) {
				// The leading "?" already takes the first slot, so this loop adds queueLen +
				// withActionType - 1 more. With an action type and two values, that is two more.
				for (int i = 1; i < (queueLen + withActionType); i++) {
					SQLstr.append(", ?");
				}
			}
			if (tableQLen > 0) {//Table Queue
				for(int i = 0; i < tableQLen; i++) {
					SQLstr.append(", ?");
				}
			}
			if (returnCur) {
				SQLstr.append(", ?");
			}
			// With neither an action type nor queue values the leading "?" is the next slot itself.
			SQLstr.append(queueLen + withActionType > 0 ? ", ?); end ;" : "); end ;");
			// Auto-commit is switched off before the call, so the commit or rollback below covers
			// everything the function does. This method always closes conn in the finally block.
			conn.setAutoCommit(false);
			cs = conn.prepareCall(SQLstr.toString());

			if (returnCur) {
				cs.registerOutParameter(1, OracleTypes.CURSOR);
			} else {
				cs.registerOutParameter(1, Types.CHAR);
			}

			if (actionType != null) {
				// The _WITH_RESULT suffix is stripped before binding, so the database function
				// only sees ADD, MOD or DEL.
				if ("ADD_WITH_RESULT".equals(actionType)) {
					cs.setString(2, "ADD");
				} else if ("MOD_WITH_RESULT".equals(actionType)) {
					cs.setString(2, "MOD");
				} else if ("DEL_WITH_RESULT".equals(actionType)) {
					cs.setString(2, "DEL");
				} else {
					cs.setString(2, actionType);
				}
			}

			for (int i = 0; i < queueLen; i++) {
				cs.setString(i + 2 + withActionType, inQueue[i]);
			}
			if (tableQLen > 0) {//Table Queue
				String structDescriptor = null; 
				// Oracle STRUCT and ARRAY descriptors are built against the driver's own
				// connection, not the wrapper handed in.
				Connection nativeConnection = getNativeConnection(conn, isWebsphere);
				StructDescriptor recDescriptor = null;
				ArrayDescriptor arrayDescriptor = null;
				Vector<Object> array_of_records = null;
				Object[] dataobj = null, records2array = null; 
				int idx = -1;
				String[] record = null, fields = null;
				for(int j = 0; j < tableQLen; j++) {
					structDescriptor = structDescriptors[j];
					recDescriptor = StructDescriptor.createDescriptor(structDescriptor, nativeConnection);
					// The collection type name is the record type name with "_TAB" appended, and
					// both types must exist under these names. structDescriptors needs at least as
					// many entries as tableQueues.
					arrayDescriptor = ArrayDescriptor.createDescriptor(structDescriptor + "_TAB", nativeConnection);
					array_of_records = new Vector<Object>(); 
					if (tableQueues[j] != null && !tableQueues[j].isEmpty()) {
						// Each table queue is a list of rows separated by "<LINE/>". Each row is
						// split into field values and becomes one STRUCT of the record type.
						record = TextUtil.split(tableQueues[j], "<LINE/>");
						fields = null;
						for (int i = 0; i < record.length; i++) {
							fields = TextUtil.split(record[i]);
							// A row that is only "<FIELD/>" is skipped and adds no record to the
							// array.
							if (!"<FIELD/>".equals(record[i])) {
								dataobj = TextUtil.stringArray2ObjectArray(fields);
								array_of_records.add(new STRUCT(recDescriptor, nativeConnection, dataobj));
							}
						}
					}

					// withOracleArray counts the arrays bound so far, so each table queue takes
					// the next index after the queue values. Example: with an action type and two
					// values, the first array goes to 5 and the second to 6.
					idx = queueLen + 2 + withActionType + withOracleArray;
					if (array_of_records != null && !array_of_records.isEmpty()) {
						records2array = array_of_records.toArray(new Object[array_of_records.size()]);
					} else {
						// A null or empty table queue is still bound, as a zero-length array, so
						// the placeholder count built above stays matched.
						records2array = array_of_records.toArray(new Object[0]);
					}
					cs.setObject(idx, new ARRAY(arrayDescriptor, nativeConnection, records2array));
					withOracleArray++;
				}
			}//Table Queue

			// The out parameters sit right after the last array. With a cursor, the first one is
			// the integer return code and the next one the message. Otherwise the return code
			// comes from index 1 and this single slot holds the message.
			if (returnCur) {
				cs.registerOutParameter(queueLen + 2 + withActionType  + withOracleArray, Types.INTEGER);
				cs.registerOutParameter(queueLen + 3 + withActionType  + withOracleArray, Types.CHAR);
			} else {
				cs.registerOutParameter(queueLen + 2 + withActionType  + withOracleArray, Types.CHAR);
			}
			cs.execute();

			if (returnCur) {
				retCode = cs.getString(queueLen + 2 + withActionType  + withOracleArray);
				returnMsg = cs.getString(queueLen + 3 + withActionType  + withOracleArray);
				rs = (ResultSet) cs.getObject(1);
				while (rs.next()) {
					for (int j = 0; j < rs.getMetaData().getColumnCount(); j++) {
						result.append(resultParser(rs.getString(j + 1))).append("<FIELD/>");
					}
					result.append("<LINE/>");
				}
			} else {
				retCode = cs.getString(1);
				returnMsg = cs.getString(queueLen + 2 + withActionType  + withOracleArray);
			}
			conn.commit();
		} catch (Exception ex) {
			// On any failure the return code becomes "-1" with the exception message, and the
			// whole call is rolled back.
			retCode = RETURN_FAIL;
			returnMsg = ex.getMessage();
			ex.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception ex1) {
				System.err.println("[ERROR] UtilDB.callFunction, Cannot rollback, [txCode:" + txCode + ",actionType:"+ actionType + "]");
			}
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.callFunction, Cannot close CallableStatement, [txCode:" + txCode + ",actionType:"+ actionType + "]");
				}
				cs = null;
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.callFunction, Cannot close ResultSet, [txCode:" + txCode + ",actionType:"+ actionType + "]");
				}
				rs = null;
			}
			if (conn != null) {
				try {
					// Auto-commit is switched back on before close, undoing the change made before
					// the call.
					conn.setAutoCommit(true);
					conn.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.callFunction, Cannot close Connection, [txCode:" + txCode + ",actionType:"+ actionType + "]");
				}
				conn = null;
			}
		}
		// Without the header only the return code is returned, and any cursor rows read are
		// dropped.
		if (withHeader) {
			return HKAHQUtl.packHeader(txCode, retCode, returnMsg) + result.toString();
		} else {
			return retCode;
		}
	}

	//**************************************************************************************
	// General callFunction by Object[] inQueue
	//**************************************************************************************
	/**
	 * Call Function by Object[] inQueue, with int[] type order with Object[] inQueue.
	 * Return Object
	 * @param dataSource  Datasource
	 * @param txCode      Function Name
	 * @param actionType  Action Type
	 * @param inQueue     Object[] inQueue
	 * @param inTypes     int[] inTypes
	 * @param outType     int outType
	 * @return            result
	 */
	public static Object callFunctionGeneral(DataSource dataSource, String txCode, String actionType, Object[] inQueue, int[] inTypes, int outType) {
		Connection conn = null;
		CallableStatement cs = null;
		StringBuffer SQLstr = new StringBuffer();
		Object ret = null;
		String retCode = RETURN_DB_ERROR;

		int paraIdx = 1;
		// inQueue is read before the try, so a null array throws NullPointerException to the
		// caller. inTypes needs at least inQueue.length entries.
		int queueLen = inQueue.length;

		try {
			conn = dataSource.getConnection();
			conn.setAutoCommit(false);
			// This uses the JDBC call escape syntax: the action type first, then one placeholder
			// per queue value, then the out parameter last. Example: action "ADD" with two values
			// gives "{ call F(?, ?, ?, ?)}", with the out parameter at 4.
			SQLstr.append("{ call ").append(txCode).append("(");
			if (queueLen > 0 || actionType != null) {
				if (actionType != null) {
					SQLstr.append("?");
				}
				for (int i = 0; i < queueLen; i++) {
					if (i > 0 || actionType != null) {
						SQLstr.append(", ");
					}
					SQLstr.append("?");
				}
				SQLstr.append(", ");
			}
			SQLstr.append("?)}");
			cs = conn.prepareCall(SQLstr.toString());

			if (actionType != null) {
				cs.setString(paraIdx++, actionType);
			}

			for (int i = 0; i < queueLen; i++) {
				Object inObject = inQueue[i];
				int inType = inTypes[i];
				cs.setObject(paraIdx++, inObject, inType);
			}

			// paraIdx now points one past the last input, which is the out parameter.
			cs.registerOutParameter(paraIdx, outType);
			cs.execute();
			ret = cs.getObject(paraIdx);			
			conn.commit();
			return ret;
		} catch (Exception ex) {
			// On failure the result is the string "-999", not a value of outType, so callers must
			// check for it.
			ret = retCode;
			ex.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception ex1) {
				System.err.println("[ERROR] UtilDB.callFunctionGeneral, Cannot rollback, [txCode:" + txCode + ",actionType:"+ actionType + "]");
			}
			return ret;
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.callFunctionGeneral, Cannot close CallableStatement, [txCode:" + txCode + ",actionType:"+ actionType + "]");
				}
				cs = null;
			}
			if (conn != null) {
				try {
					conn.setAutoCommit(true);
					conn.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.callFunctionGeneral, Cannot close Connection, [txCode:" + txCode + ",actionType:"+ actionType + "]");
				}
				conn = null;
			}
		}
	}

	//**************************************************************************************
	// General getFunctionResult
	//**************************************************************************************
	/**
	 * Perform updateQueue getting record return by String[] inQueue.<br>
	 * Return String object
	 * @param dataSource Datasource
	 * @param txCode     Function Name
	 * @param inQueue    String[] inQueue
	 * @return String return result with header
	 */
	public static String getFunctionResultsStr(DataSource dataSource, String txCode, String[] inQueue) {
		StringBuffer result = new StringBuffer();
		String retCode = RETURN_DB_ERROR;
		String returnMsg = null;

		ArrayList<ReportableListObject> record = getFunctionResults(dataSource, txCode, inQueue);
		// Values from getFunctionResults have already had nulls turned into "". A null list (no
		// connection) leaves "-999" with a null message.
		if (record != null && record.size() > 0) {
			retCode = RETURN_PASS;
			returnMsg = "OK";
			ReportableListObject row = null;
			for (int i = 0; i < record.size(); i++) {
				row = record.get(i);
				for (int j = 0; j < row.getSize(); j++) {
					result.append(row.getValue(j)).append("<FIELD/>");
				}
				result.append("<LINE/>");
			}
		} else if (record != null) {
			retCode = RETURN_FAIL;
			returnMsg = "No record found.";
		}
		return HKAHQUtl.packHeader(txCode, retCode, returnMsg) + result.toString();
	}

	/**
	 * Perform updateQueue getting record return by String[] inQueue.<br>
	 * Return ArrayList object
	 * @param dataSource Datasource
	 * @param txCode     Function Name
	 * @return   ArrayList object
	 */
	public static ArrayList<ReportableListObject> getFunctionResults(DataSource dataSource, String txCode) {
		return getFunctionResults(dataSource, txCode, null);
	}

	/**
	 * Perform updateQueue getting record return by String[] inQueue.<br>
	 * Return ArrayList object
	 * @param dataSource Datasource
	 * @param txCode     Function Name
	 * @param inQueue    String[] inQueue
	 * @return   ArrayList object
	 */
	public static ArrayList<ReportableListObject> getFunctionResults(DataSource dataSource, String txCode, String[] inQueue) {
		Connection conn = null;
		ArrayList<ReportableListObject> reportableList = null;
		try {
			conn = dataSource.getConnection();

			reportableList = getFunctionResults(conn, txCode, inQueue);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {conn.close();} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.getFunctionResults, Cannot close Connection, [txCode:" + txCode + "]");
				}
				conn = null;
			}
		}
		return reportableList;
	}

	/**
	 * Perform updateQueue getting record return by String[] inQueue.<br>
	 * Return ArrayList object
	 * @param conn    Connection
	 * @param txCode  Function Name
	 * @param inQueue String[] inQueue
	 * @return   ArrayList object
	 */
	public static ArrayList<ReportableListObject> getFunctionResults(Connection conn, String txCode, String[] inQueue) {
		// This overload neither closes conn nor changes its auto-commit; the DataSource overload
		// closes it. On error it returns the rows read so far, never null.
		CallableStatement cs = null;
		ResultSet rs = null;
		StringBuffer SQLstr = new StringBuffer();
		ReportableListObject reportableListObject = null;

		ArrayList<ReportableListObject> reportableList = new ArrayList<ReportableListObject>();
		int queueLen = (inQueue == null ? 0 : inQueue.length);

		try {
			SQLstr.append("begin ? := ");
			SQLstr.append(txCode);
			SQLstr.append("(");
			if (queueLen > 0) {
				SQLstr.append("?");
				for (int i = 1; i < queueLen; i++) {
					SQLstr.append(", ?");
				}
			}
			SQLstr.append("); end ;");
			cs = conn.prepareCall(SQLstr.toString());

			// Index 1 is the cursor returned by the function, and the inputs start at 2.
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			for (int i = 0; i < queueLen; i++) {
				cs.setString(2 + i, inQueue[i]);
			}

			cs.execute();
			rs = (ResultSet) cs.getObject(1);
			while (rs.next()) {
				reportableListObject = new ReportableListObject(rs.getMetaData().getColumnCount());
				for (int j = 0; j < rs.getMetaData().getColumnCount(); j++) {
					reportableListObject.setValue(j, resultParser(rs.getString(j + 1)));
				}
				reportableList.add(reportableListObject);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.getFunctionResults 2, Cannot close CallableStatement, [txCode:" + txCode + "]");
				}
				cs = null;
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.getFunctionResults 2, Cannot close ResultSet, [txCode:" + txCode + "]");
				}
				rs = null;
			}
		}
		return reportableList;
	}

	//**************************************************************************************
	// General Call Void Function
	//**************************************************************************************
	/**
	 * Execute Function Name in SQL, without input parameter.
	 * return the result of CallableStatement.execute()
	 * @param dataSource Datasource
	 * @param txCode     Function Name
	 * @return   boolean
	 */
	public static boolean executeFunction(DataSource dataSource, String txCode) {
		Connection conn = null;
		CallableStatement cs = null;
		boolean result = false;
		try {
			conn = dataSource.getConnection();
			StringBuffer SQLstr = new StringBuffer();
			// No parameters are bound, so txCode must be the whole call text, including any
			// arguments.
			SQLstr.append("{call ").append(txCode).append("}");

			cs = conn.prepareCall(SQLstr.toString());
			// execute() is true only when the first result is a ResultSet, so a call that only
			// writes gives false even when it succeeds. Errors also give false.
			result = cs.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.executeFunction, Cannot close CallableStatement, [txCode:" + txCode + "]");
				}
				cs = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.executeFunction, Cannot close Connection, [txCode:" + txCode + "]");
				}
				conn = null;
			}
		}
		return result;
	}

	//**************************************************************************************
	// General getReportableList
	//**************************************************************************************
	/**
	 * Perform updateQueue getting record return by String[] inQueue.<br>
	 * Return ArrayList object
	 * @param dataSource Datasource
	 * @param sqlStr     SQL string
	 * @return  ArrayList object, null if no connection can be obtained
	 */
	public static ArrayList<ReportableListObject> getReportableList(DataSource dataSource, String sqlStr) {
		return getReportableList(dataSource, sqlStr, null, 0);
	}
	public static ArrayList<ReportableListObject> getReportableList(DataSource dataSource, String sqlStr, int max_no_of_records) {
		return getReportableList(dataSource, sqlStr, null, max_no_of_records);
	}
	public static ArrayList<ReportableListObject> getReportableList(DataSource dataSource, String sqlStr, String[] parameter) {
		return getReportableList(dataSource, sqlStr, parameter, 0);
	}
	/**
	 * Perform updateQueue getting record return by String[] inQueue.<br>
	 * Return ArrayList object
	 * @param dataSource Datasource
	 * @param sqlStr     SQL string
	 * @return  ArrayList object, null if no connection can be obtained
	 */
	public static ArrayList<ReportableListObject> getReportableList(DataSource dataSource, String sqlStr, String[] parameter, int max_no_of_records) {
		try {
			return getReportableList(dataSource.getConnection(), sqlStr, parameter, max_no_of_records);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// Null only when no connection can be obtained; the Connection overload returns an empty
		// list on error.
		return null;
	}

	/**
	 * Perform updateQueue getting record return by String[] inQueue.<br>
	 * Return ArrayList object
	 * @param conn      Connection
	 * @param sqlStr    SQL string
	 * @return  ArrayList object, not return null
	 */
	public static ArrayList<ReportableListObject> getReportableList(Connection conn, String sqlStr) {
		return getReportableList(conn, sqlStr, null, 0);
	}
	public static ArrayList<ReportableListObject> getReportableList(Connection conn, String sqlStr, int max_no_of_records) {
		return getReportableList(conn, sqlStr, null, max_no_of_records);
	}
	public static ArrayList<ReportableListObject> getReportableList(Connection conn, String sqlStr, String[] parameter) {
		return getReportableList(conn, sqlStr, parameter, 0);
	}
	/**
	 * Perform updateQueue getting record return by String[] inQueue.<br>
	 * Return ArrayList object
	 * @param conn      Connection
	 * @param sqlStr    SQL string
	 * @return  ArrayList object, not return null
	 */
	public static ArrayList<ReportableListObject> getReportableList(Connection conn, String sqlStr, String[] parameter, int max_no_of_records) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		ResultSetMetaData metadata = null;
		ReportableListObject reportableListObject = null;

		ArrayList<ReportableListObject> reportableList = new ArrayList<ReportableListObject>();

		try {
			ps = conn.prepareStatement(sqlStr);
			if (parameter != null && parameter.length > 0) {
				for (int i = 0; i < parameter.length; i++) {
					ps.setString(i + 1, parameter[i]);
				}
			}
			rs = ps.executeQuery();
			metadata = rs.getMetaData();
			int size = metadata.getColumnCount();

			int count = 0;
			// The same limit rule as getQueueResults applies: zero or less reads all rows. On
			// error the rows read so far are returned.
			while (rs.next() && (max_no_of_records <= 0 || count++ < max_no_of_records)) {
				reportableListObject = new ReportableListObject(size);
				for (int i = 0; i < size; i++) {
					reportableListObject.setValue(i, resultParser(rs.getString(i + 1)));
				}
				reportableList.add(reportableListObject);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.getReportableList, Cannot close ResultSet, [sql:" + sqlStr + "]");
				}
				rs = null;
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.getReportableList, Cannot close PreparedStatement, [sql:" + sqlStr + "]");
				}
				ps = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					System.err.println("[ERROR] UtilDB.getReportableList, Cannot close Connection, [sql:" + sqlStr + "]");
				}
				conn = null;
			}
		}
		return reportableList;
	}

	//**************************************************************************************
	// Protected methods
	//**************************************************************************************
	/**
	 * Format the string.<br>
	 * Return empty string for null value, otherwise the value itself.
	 * @param value    string before format
	 * @return         string after format
	 */
	protected static String resultParser(String value) {
		// Null column values become "", so the delimited output never holds the text "null".
		if (value != null) {
			return value;
		} else {
			return "";
		}
	}

	/**
	 * Convert ArrayList to Array.
	 * @param record  ArrayList
	 * @return  Array
	 */
	protected static String[] arrayList2Array(ArrayList<ReportableListObject> record) {
		// Null input gives null. Otherwise each row is combined into one string by
		// TextUtil.combine, in list order.
		if (record != null) {
			String result[] = new String[record.size()];
			for (int i = 0; i < record.size(); i++) {
				result[i] = TextUtil.combine(record.get(i).getValues());
			}
			return result;
		}
		return null;
	}

	protected static ArrayList<ReportableListObject> array2ArrayList(String[] record) {
		// Null input returns EMPTY_ARRAYLIST. Otherwise each string is split with TextUtil.split
		// into one row, in array order.
		if (record != null) {
			ArrayList<ReportableListObject> reportableList = new ArrayList<ReportableListObject>();
			for( int i=0; i<record.length; i++ ) {
				reportableList.add(new ReportableListObject(TextUtil.split(record[i])));
			}
			return reportableList;
		}
		return EMPTY_ARRAYLIST;
	}
	
	public static Connection getNativeConnection(Connection con, boolean isWebsphere) throws SQLException {
		// con must be a DBCP DelegatingConnection, or this cast throws ClassCastException. If the
		// innermost delegate is null, the connection reported by its metadata is used instead.
		Connection nativeCon = ((DelegatingConnection) con).getInnermostDelegate(); 
		return (nativeCon != null ? nativeCon : con.getMetaData().getConnection());
	}
}
