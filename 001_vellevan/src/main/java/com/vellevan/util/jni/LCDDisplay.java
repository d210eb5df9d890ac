/*
 * Sends fixed command bytes and text to a device on a serial port through the gnu.io classes. A
 * single, lazily created instance tries to load the rxtxSerial native library from two fixed
 * directories, and each public call does nothing unless one of those loads succeeded. Every call
 * opens the port, writes, flushes and closes it, so nothing stays open between calls. doLCDDisplay
 * writes an upper and a lower message, formats the lower one as currency when it parses as an
 * integer, and places each message either at a fixed left position or right-aligned by
 * getMoveToRight.
 */
package com.vellevan.util.jni;

import com.vellevan.util.common.DLLFromJARClassLoader;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Enumeration;

public class LCDDisplay {

    /**
     * Command sequences are built once from hex text. moveToRightUpper and moveToRightLower stay
     * as text because getMoveToRight appends a computed position before converting them.
     */
    private static final byte[] initalizeDisplay = hexStringToByteArray("1B40");
    private static final byte[] moveToLeftUpper = hexStringToByteArray("1B435501");
    private static final byte[] moveToLeftLower = hexStringToByteArray("1B434401");
    private static final String moveToRightUpper = "1B4355";
    private static final String moveToRightLower = "1B4344";
    private static final byte[] setDisplayMode = hexStringToByteArray("1B455834");
    /**
     * Formats whole numbers with grouping and two decimals: 100 becomes "$100.00" and 1234567
     * becomes "$1,234,567.00".
     */
    private static final DecimalFormat currencyFormat = new DecimalFormat("$#,###,###,###,##0.00");
    private static LCDDisplay instance = null;

    /**
     * The flags are static and set only by a successful load; init tries the second directory even
     * when the first load already succeeded.
     */
    private static boolean loadLib1 = false;
    private static boolean loadLib2 = false;

    private LCDDisplay() {
        init();
    }

    public static LCDDisplay getInstance() {
        if (instance == null) {
            instance = new LCDDisplay();
        }
        return instance;
    }

    private void init() {
        DLLFromJARClassLoader sysLoader = new DLLFromJARClassLoader();
        if (!loadLib1) {
            try {
                loadLib1 = sysLoader.loadLibrary("C:\\Program Files\\Java\\jre7\\bin", "rxtxSerial", false);
            } catch (Exception e) {
                System.err.println("Load rxtxSerial1 Library Error");
            }
        }
        if (!loadLib2) {
            try {
                loadLib2 = sysLoader.loadLibrary("C:\\Program Files (x86)\\Java\\jre7\\bin", "rxtxSerial", false);
            } catch (Exception e) {
                System.err.println("Load rxtxSerial2 Library Error");
            }
        }
    }

    private boolean isLibraryLoaded() {
        if (loadLib1 || loadLib2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the port with a 6000 ms timeout, naming this class as owner, sends only the initialise
     * sequence and closes it. A port already owned by another program is skipped with a message
     * instead of being waited for.
     */
    public void doLCDInitial(String portName) {
        if (!isLibraryLoaded()) {
            return;
        }
        CommPort commPort = null;
        try {
            CommPortIdentifier portIdentifier = getAvaiableCommPort(portName);
            if (portIdentifier != null && !portIdentifier.isCurrentlyOwned()) {
                commPort = portIdentifier.open(this.getClass().getName(), 6000);
                if (commPort instanceof SerialPort) {
                    SerialPort serialPort = (SerialPort) commPort;
                    OutputStream os = serialPort.getOutputStream();

                    // init
                    os.write(initalizeDisplay);
                    os.flush();
                    os.close();

                    // closePort
                    serialPort.close();
                } else {
                    System.err.println("Error: Only serial ports are handled.");
                }
            } else {
                System.err.println("Error: Fail to find any serial port.");
            }
        } catch (Exception e) {
            System.err.println("Error: Fail to call doLCDInitial.");
            // a failed write must not leave the port owned
            if (commPort != null) {
                commPort.close();
            }
        }
    }

    /**
     * A msg1Left or msg2Left of exactly "Y" uses the fixed left position; any other value, null
     * included, right-aligns the text. A null or empty message is skipped, so only the initialise
     * and mode commands are sent.
     */
    public void doLCDDisplay(String portName, String msg1, String msg2, String msg1Left, String msg2Left) {
        if (!isLibraryLoaded()) {
            return;
        }
        CommPort commPort = null;
        try {
            CommPortIdentifier portIdentifier = getAvaiableCommPort(portName);
            if (portIdentifier != null && !portIdentifier.isCurrentlyOwned()) {
                commPort = portIdentifier.open(this.getClass().getName(), 6000);
                if (commPort instanceof SerialPort) {
                    SerialPort serialPort = (SerialPort) commPort;
                    OutputStream os = serialPort.getOutputStream();

                    // init
                    os.write(initalizeDisplay);

                    os.write(setDisplayMode);

                    if (msg1 != null && msg1.length() > 0) {
                        if ("Y".equals(msg1Left)) {
                            os.write(moveToLeftUpper);
                        } else {
                            os.write(getMoveToRight(msg1, true));
                        }
                        os.write(msg1.getBytes());
                    }
                    if (msg2 != null && msg2.length() > 0) {
                        String text = null;
                        try {
                            // Only whole numbers are formatted: "100" gives "$100.00", while
                            // "12.50" or a value beyond int range fails parseInt and is shown as
                            // typed.
                            text = currencyFormat.format(Integer.parseInt(msg2));
                        } catch (Exception e) {
                            text = msg2;
                            e.printStackTrace();
                        }
                        if ("Y".equals(msg2Left)) {
                            os.write(moveToLeftLower);
                        } else {
                            // The right-aligned position is worked out from the formatted text, so
                            // the currency sign and separators count toward the length.
                            os.write(getMoveToRight(text, false));
                        }
                        os.write(text.getBytes());
                    }
                    os.flush();
                    os.close();

                    // closePort
                    serialPort.close();
                } else {
                    System.err.println("Error: Only serial ports are handled.");
                }
            } else {
                System.err.println("Error: Fail to find any serial port.");
            }
        } catch (Exception e) {
            System.err.println("Error: Fail to call doLCDDisplay.");
            // a failed write must not leave the port owned
            if (commPort != null) {
                commPort.close();
            }
        }
    }

    /**
     * Tries the named port first. If that lookup throws, it returns the first serial port the
     * system lists, or null when there is none, so a wrong name can still reach another serial
     * port.
     */
    private static CommPortIdentifier getAvaiableCommPort(String portName) {
        try {
            return CommPortIdentifier.getPortIdentifier(portName);
        } catch (Exception e) {
            System.err.println("Error: Fail to find a serial port[" + portName + "].");
            try {
                CommPortIdentifier serialPortIdentifier = null;
                Enumeration portList = CommPortIdentifier.getPortIdentifiers();
                while (portList.hasMoreElements()) {
                    CommPortIdentifier portIdentifier = (CommPortIdentifier) portList.nextElement();
                    if (portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                        serialPortIdentifier = portIdentifier;
                        break;
                    }
                }
                return serialPortIdentifier;
            } catch (Exception ee) {
                System.err.println("Error: Fail to find any serial port.");
                return null;
            }
        }
    }

    /**
     * Each pair of hex digits becomes one byte, high digit first, so "0C" gives 12; an odd-length
     * string throws at charAt(i + 1).
     */
    private static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    private static byte[] getMoveToRight(String msg, boolean isUpper) {
        StringBuffer result = new StringBuffer();
        if (isUpper) {
            result.append(moveToRightUpper);
        } else {
            result.append(moveToRightLower);
        }
        // For "Balance" (7 characters), num = 20 - 7 - 1 = 12, appended as "0C". Past 19
        // characters num stays 0, as for 19, so the one byte is still a position.
        int num = Math.max(0, 20 - msg.length() - 1);
        // The leading zero keeps the position at exactly two hex digits, one byte; num is at most
        // 19, so two digits are always enough.
        if (num < 16) {
            result.append("0");
        }
        String s = Integer.toHexString(num).toUpperCase();
        result.append(s);
        return hexStringToByteArray(result.toString());
    }

    /**
     * Sample run on COM1: "Balance" at the upper-left position and "$100.00" right-aligned on the
     * lower line.
     */
    public static void main(String[] args) {
        getInstance().doLCDDisplay("COM1", "Balance", "100", "Y", "N");
    }

}
