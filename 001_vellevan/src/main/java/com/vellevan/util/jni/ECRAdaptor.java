/*
 * Drives a card transaction device over a serial port through native methods, as one lazily
 * created instance that loads four native libraries when first built. doECR opens the port and
 * calls SendCommHelper, which lays out a fixed-format message for the requested type and sends it
 * when the send side is idle. doECR then polls ReceiveStatus and PrintReceiveComm until a reply
 * type is accepted, the status goes negative or the timeout passes. The reply text is read from
 * m_data, whose first character gives its type, and doECR closes the port and returns
 * "status#reply".
 */
package com.vellevan.util.jni;

import com.vellevan.applet.HKAHNHSApplet;
import com.vellevan.util.common.DLLFromJARClassLoader;

import java.text.DecimalFormat;

public class ECRAdaptor {

	private native int OpenConnection(String comPort, String Settings);

	private native int CloseConnection();

	private native int SendComm(String STx, int length);

	private native int ReceiveComm(int size);

	private native int ReceiveStatus();

	/**
	 * SendCommHelper sends only when this returns RC_IDLE (0); a return of 1 is logged as a
	 * pending block.
	 */
	private native int SendStatus();

	private static final int RC_FAIL = -2;
	private static final int RC_DATA_ERROR = -1;
	private static final int RC_OK = 1;
	private static final int RC_IDLE = 0;

	private static final String DEFAULT_PASSWORD = "000000";

	private static ECRAdaptor instance = null;
	
	/**
	 * Each flag turns true only when loadLibrary returns true; an exception leaves it false.
	 */
	private static boolean loadLib1 = false;
	private static boolean loadLib2 = false;
	private static boolean loadLib3 = false;
	private static boolean loadLib4 = false;

	/**
	 * Formats to two decimals, and SendCommHelper then removes the point. 150 becomes "150.00"
	 * then "15000", and 0.5 becomes ".50" then "50".
	 */
	private static final DecimalFormat decFormat = new DecimalFormat("#.00");

	/**
	 * Reply text read after ReceiveComm. Its first character is the message type that
	 * PrintReceiveComm switches on.
	 */
	private String m_data = null;
	private String revRef = null;

	private ECRAdaptor() {
		init();
	}

	public static ECRAdaptor getInstance() {
		if (instance == null) {
			HKAHNHSApplet.writeLog("[ECRAdaptor]in ECR getInstance]");
			instance = new ECRAdaptor();
			HKAHNHSApplet.writeLog("[ECRAdaptor]instance: " + instance.toString());
		}
		return instance;
	}

	/**
	 * Both runtime copies are loaded before ECR32 and ECRJavaToC. A failure is logged with its
	 * stack trace and does not stop the later loads.
	 */
	private void init() {
		DLLFromJARClassLoader cl = new DLLFromJARClassLoader();

		HKAHNHSApplet.writeLog("[ECRAdaptor] init]");

		if (!loadLib1) {
			HKAHNHSApplet.writeLog("[ECRAdaptor]load msvcr110d (32bit)");
			try {
				loadLib1 = cl.loadLibrary("C:\\Windows\\System32", "msvcr110d_32", "msvcr110d", false);
				HKAHNHSApplet.writeLog("[ECRAdaptor]load msvcr110d (32bit): " + Boolean.toString(loadLib1));
			} catch (Exception ex) {
				HKAHNHSApplet.writeLog("[ECRAdaptor]Load msvcr110d (32bit) Library Error:");
				StackTraceElement s[] = ex.getStackTrace();
				for (StackTraceElement ss : s) {
					HKAHNHSApplet.writeLog("[ECRAdaptor]" + ss.toString());
				}
			}
		}

		if (!loadLib2) {
			HKAHNHSApplet.writeLog("[ECRAdaptor]load msvcr110d (64bit)");
			try {
				loadLib2 = cl.loadLibrary("C:\\Windows\\SysWow64", "msvcr110d_64", "msvcr110d", false);
				HKAHNHSApplet.writeLog("[ECRAdaptor]load msvcr110d (64bit):" + Boolean.toString(loadLib2));
			} catch (Exception ex) {
				HKAHNHSApplet.writeLog("[ECRAdaptor]Load msvcr110d (64bit) Library Error:");
				StackTraceElement s[] = ex.getStackTrace();
				for (StackTraceElement ss : s) {
					HKAHNHSApplet.writeLog("[ECRAdaptor]" + ss.toString());
				}
			}

		}

		if (!loadLib3) {
			HKAHNHSApplet.writeLog("[ECRAdaptor]load ECR32");
			try {
				loadLib3 = cl.loadLibrary("C:\\hat", "ECR32", false);
				HKAHNHSApplet.writeLog("[ECRAdaptor]load ECR32:" + Boolean.toString(loadLib3));
			} catch (Exception ex) {
				HKAHNHSApplet.writeLog("[ECRAdaptor]Load ECR32 Library Error:");
				StackTraceElement s[] = ex.getStackTrace();
				for (StackTraceElement ss : s) {
					HKAHNHSApplet.writeLog("[ECRAdaptor]" + ss.toString());
				}
			}
		}

		if (!loadLib4) {
			System.out.println("[in if loadLib4]");
			try {
				loadLib4 = cl.loadLibrary("C:\\hat", "ECRJavaToC", true);
				System.out.println("[in if loadLib4] loadLib4:" + Boolean.toString(loadLib4));
			} catch (Exception ex) {
				System.out.println("Load ECRJavaToC Library Error:");
				StackTraceElement s[] = ex.getStackTrace();
				for (StackTraceElement ss : s) {
					HKAHNHSApplet.writeLog("[ECRAdaptor]" + ss.toString());
				}
			}
		}
	}

	/**
	 * Reads up to 2048 characters. Returns RC_OK for a reply type that ends the exchange, and
	 * RC_DATA_ERROR when doECR should keep polling: nothing received, a 'P' reply or an unlisted
	 * type.
	 */
	private int PrintReceiveComm() {

		int rc = this.ReceiveComm(2048);
		int retval = RC_DATA_ERROR;

		revRef = null;

		System.err.println("error before case   : [" + String.valueOf(rc) + "]");
		if (rc > 0) {
			HKAHNHSApplet.writeLog("[ECRAdaptor] m_data : [" + m_data + "]");
			switch (m_data.charAt(0)) {
			case 'P':
				// keeps the reference, result stays RC_DATA_ERROR
				try {
					// The log reads characters 131 to 136, so a reply shorter than 137 characters
					// throws here and skips the revRef assignment.
					System.err.println("Trace Case P   : [" + m_data.substring(131, 137) + "]");
					revRef=m_data.substring(1, 17);
				} catch (Exception ex) {
					;
				}
				break;
			case 'X':
				// server busy
				try {
					HKAHNHSApplet.writeLog("[ECRAdaptor] ReceiveComm Type     : [" + m_data.substring(0, 1) + "]:server Busy");
					HKAHNHSApplet.writeLog("[ECRAdaptor] ReceiveComm RspCode  : [" + m_data.substring(41, 43) + "]");
					HKAHNHSApplet.writeLog("[ECRAdaptor] ReceiveComm RspDesc  : [" + m_data.substring(43, 63) + "]");
				} catch (Exception ex) {
				}
				// A busy reply still counts as final, so doECR stops and returns it.
				retval = RC_OK;
				break;
			case '7':
				retval = RC_OK;
				break;
			case '6':
				retval = RC_OK;
				break;
			case '5':
				retval = RC_OK;
				break;
			case ':':
				retval = RC_OK;
				break;
			case 'd':
				retval = RC_OK;
				break;
			case 'a':
			case 'b':
			case 'c':
			case 'h':
			case 'l':
				retval = RC_OK;
				break;
			case '8':
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
				try {
					System.err.println("Type 1    : [" + m_data.substring(0, 1) + "]");
					}catch(Exception ex){;}
				retval = RC_OK;

				break;

			default:
				System.err.println("wait mdata[" + m_data + "]");
				HKAHNHSApplet.writeLog("[ECRAdaptor] ReceiveComm  msg   : Wait");
				break;
			}
		}

		return retval;
	}

	/**
	 * Fills a 2048-char buffer with the type character and fixed-width fields, ends it with NUL
	 * and passes idx - 1 so the NUL is not counted. Sends only if SendStatus is idle and then
	 * returns SendComm's result; otherwise it returns the status. A status of 1 is returned as is,
	 * and doECR treats it like a sent message and starts polling.
	 */
	private int SendCommHelper(char msgType, String amountStr, String Reference, String traceNo, String cardBrand, String ecrRefNo, String authCode) {
		char[] mdata = new char[2048];
		int idx = 0;
		int stTemp = -101;
		String tmpRef = null;

		stTemp = this.SendStatus();
		if (stTemp == RC_IDLE) {
			switch (msgType) {
			case '1':
			case 'm':
			case 'b':
				mdata[idx++] = msgType;
				// Padding with zeros and then dropping ecrRefNo's length from the front always
				// leaves 16 characters. "1234" gives 0000000000001234, and a longer value keeps
				// its last 16.
				tmpRef = "0000000000000000" + ecrRefNo;
				tmpRef = tmpRef.substring(ecrRefNo.length());  //16s
				for (int i = 0; i < tmpRef.length(); i++) {
					mdata[idx++] = tmpRef.charAt(i);
				}
				// Amount
				tmpRef = "000000000000" + amountStr + "00";
				// amountStr is taken as whole units: "00" is appended and the result cut to 12
				// digits, so "150" gives 000000015000.
				tmpRef = tmpRef.substring(amountStr.length()+2); //6s +2d
				for (int i = 0; i < tmpRef.length(); i++) {
					mdata[idx++] = tmpRef.charAt(i);
				}

				// Tips
				tmpRef = "000000000000";  //6s +2d
				for (int i = 0; i < tmpRef.length(); i++) {
					mdata[idx++] = tmpRef.charAt(i);
				}
				
				// Reference, space padded to 6 chars
				tmpRef = "      " + Reference;
				tmpRef = tmpRef.substring(Reference.length());
				for (int i = 0; i < tmpRef.length(); i++) {
					mdata[idx++] = tmpRef.charAt(i);
				}
				//end
				mdata[idx++] = 0x00;
				// Sends 47 characters: type, 16 reference, 12 amount, 12 tips and 6 Reference.
				stTemp = this.SendComm(new String(mdata), idx - 1);

				break;

			case '0':
			case '2':
			case '5':
			case '8':
			case 'a':
			case 'c':
			case 'l':
				
				mdata[idx++] = msgType;
				// Unlike the first branch, this accepts decimals: "12.5" becomes 1250, padded to
				// 000000001250. A whole "150" gives the same 000000015000, and the message has no
				// Reference field.
				String decAmount = decFormat.format(Double.parseDouble(amountStr.toString())).replace(".", "");
				HKAHNHSApplet.writeLog("[ECRAdaptor]  decAmount     : [" + decAmount + "] [length]:" + decAmount.length());
				tmpRef = "0000000000000000" + ecrRefNo;
				tmpRef = tmpRef.substring(ecrRefNo.length());
				for (int i = 0; i < tmpRef.length(); i++) {
					mdata[idx++] = tmpRef.charAt(i);
				}
				// Amount
				tmpRef = "000000000000" + decAmount;
				tmpRef = tmpRef.substring(decAmount.length());
				for (int i = 0; i < tmpRef.length(); i++) {
					mdata[idx++] = tmpRef.charAt(i);
				}

				// Tips
				tmpRef = "000000000000";
				for (int i = 0; i < tmpRef.length(); i++) {
					mdata[idx++] = tmpRef.charAt(i);
				}
				
				//INPUT :END
				mdata[idx++] = 0x00;
				stTemp = this.SendComm(new String(mdata), idx - 1);
				break;
			case '3':
			case '4':
			case '6':
				mdata[idx++] = msgType;
				// Trace no, zero padded to 6 chars
				tmpRef = "000000" + traceNo;
				tmpRef = tmpRef.substring(traceNo.length());
				for (int i = 0; i < tmpRef.length(); i++) {
					mdata[idx++] = tmpRef.charAt(i);
				}
				mdata[idx++] = 0x00;
				stTemp = this.SendComm(new String(mdata), idx - 1);
				break;
			case '7': {
				// card brand code
				mdata[idx++] = msgType;
				if ("VISA".equals(cardBrand)) {
					mdata[idx++] = '1';
				} else if ("MASTER".equals(cardBrand)) {
					mdata[idx++] = '2';
				} else if ("JCB".equals(cardBrand)) {
					mdata[idx++] = '3';
				} else if ("AMEX".equals(cardBrand)) {
					mdata[idx++] = '4';
				} else if ("DINERS".equals(cardBrand)) {
					mdata[idx++] = '5';
				} else if ("EPS".equals(cardBrand)) {
					mdata[idx++] = '6';
				} else {
					// Any other brand, including null, is sent as '0'.
					mdata[idx++] = '0';
				}
				mdata[idx++] = 0x00;
				stTemp = this.SendComm(new String(mdata), idx - 1);
				break;
			}
			case 'd':
				mdata[idx++] = msgType;
				//Trace ID,
				tmpRef = "000000" + traceNo;
				tmpRef = tmpRef.substring(traceNo.length());
				for (int i = 0; i < tmpRef.length(); i++) {
					mdata[idx++] = tmpRef.charAt(i);
				}
				//APR code
				if (authCode == null || authCode.length() == 0) {
					authCode = "000000";
				}
				for (int i = 0; i < authCode.length(); i++) {
					mdata[idx++] = authCode.charAt(i);
				}
				mdata[idx++] = 'a';
				
				//end
				mdata[idx++] = 0x00;

				stTemp = this.SendComm(new String(mdata), idx - 1);
				break;
			// An unknown type sends nothing and returns 0, so doECR skips polling and answers
			// "0#".
			default:
				break;
			}
		} else if (stTemp == 1) {
			HKAHNHSApplet.writeLog("[ECRAdaptor] Send status: A message block is pending to be sent");
		} else if (stTemp == RC_DATA_ERROR) {
			HKAHNHSApplet.writeLog("[ECRAdaptor] Send status: Data error");
		} else if (stTemp == RC_FAIL) {
			HKAHNHSApplet.writeLog("[ECRAdaptor] Send status: Interface error for getting status for an unopened port");
		} else {
			stTemp = -1;
			HKAHNHSApplet.writeLog("[ECRAdaptor] Send status: Unknown error");
		}
		return stTemp;
	}

	/**
	 * If the port does not open with 1, the open code alone is returned, e.g. "-2#".
	 */
	public String doECR(String comPort, char msgType, String amountStr, String Reference, String traceNo, String cardBrand, String ecrRefNo, String authCode, String ecrTimeout) {
		HKAHNHSApplet.writeLog("[ECRAdaptor]  [in doECR] [ecrref]:"+ecrRefNo);
		int stTemp = -1;
		boolean rcBool = true;
		revRef = null;
		String rcTemp = null;
		// Seconds; a missing or non-numeric ecrTimeout keeps 60.
		int ecrTimeoutInt = 60;
		try {
			ecrTimeoutInt = Integer.parseInt(ecrTimeout);
		} catch (Exception e) {
		}

		long elapsedTime, startTime;
		// Timing starts before the port opens, so open and send time count against the timeout.
		// Integer division keeps elapsed time in whole seconds.
		startTime = System.currentTimeMillis();
		elapsedTime = 0;
		try {
			System.out.println("[try open connection status] portName:" + comPort);
			stTemp = this.OpenConnection(comPort, "9600, n, 8, 1");
			System.out.println("open connection status=[" + stTemp + "]");
			if (stTemp == RC_OK) {
				stTemp = SendCommHelper(msgType, amountStr, Reference, traceNo, cardBrand, ecrRefNo, authCode);

				if (stTemp > 0 && rcBool) {
					elapsedTime = (System.currentTimeMillis() - startTime) / 1000;
					// ReceiveStatus is called first in each test. After a reply is accepted, one
					// more status poll runs, and stTemp ends with its value rather than RC_OK.
					while (((stTemp = this.ReceiveStatus()) >= RC_IDLE) && rcBool && (elapsedTime < ecrTimeoutInt)) {
						HKAHNHSApplet.writeLog("[ECRAdaptor] totalTime=[" + elapsedTime + "]");
						System.err.println("after total mdata[" + m_data + "]");
						stTemp = this.PrintReceiveComm();
						System.err.println("error after ptrev [" + String.valueOf(stTemp) + "]");
						elapsedTime = (System.currentTimeMillis() - startTime) / 1000;
						if (stTemp >= RC_OK) {
							rcBool = false;
							rcTemp = m_data;
						}
					}
					System.err.println("error[" + stTemp + "] on [" + String.valueOf(rcBool) + "]");
				}
				try {
					this.CloseConnection();
				} catch (Exception e) {
					System.out.println("[1]" + e.getMessage());
				}
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			try {
				this.CloseConnection();
			} catch (Exception e1) {
			}
		}

		// The result is "<status>#<reply>" once a reply came, even when the last status poll is
		// negative; else only "<status>#". If SendCommHelper throws, stTemp keeps the open result
		// of 1, giving "1#".
		if (rcTemp != null) {
			return stTemp + "#" + rcTemp;
		}

		return stTemp + "#";

	}

	/**
	 * Returns RC_OK without touching the port, since doECR closes it before returning.
	 */
	public int doECRCloseConnection() {

		return RC_OK;
	}
}
