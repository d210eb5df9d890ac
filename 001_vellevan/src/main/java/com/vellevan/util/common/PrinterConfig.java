/*
 * Holds printer sets read from a text file of KEY=VALUE lines as a list of maps, one per set
 * number, each mapping a paper parameter to a printer value. init, run by each construction, and
 * reloadConfig both write a two-set default file when none exists, parse it with readConfig and
 * log the result. All fields are static, so every instance shares one list and one applied set
 * number. That number picks the map getPrinter reads, and setAppliedSetNo changes it in memory and
 * in the file.
 */
package com.vellevan.util.common;

import com.vellevan.applet.HKAHNHSApplet;
import com.vellevan.util.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrinterConfig {
	private static String PRINTER_CONFIG_FILE = "C:\\\\hat\\NHS.ini";
	private static File configFile = null;
	private static File tempFile = null;
	/**
	 * Index i holds set i+1; stays null until the first set line is parsed.
	 */
	private static ArrayList<Map<String, String>> printerConfig = null;
	private static final String PRINTER_CONFIG_APPLYSET = "PRINTER.CONFIG.APPLYSET";
	/**
	 * Stays -1 until an APPLYSET line parses, and getPrinter returns null meanwhile.
	 */
	private static int appliedSet = -1;
	private static PrinterConfig instance = null;

	public PrinterConfig() {
		init();
	}

	public static PrinterConfig getInstance() {
		if (instance == null) {
			instance = new PrinterConfig();
		}
		return instance;
	}

	private void init() {
		HKAHNHSApplet.writeLog("[PrinterConfig] init]");

		if (!FileUtil.isExist(PRINTER_CONFIG_FILE)) {
			createConfigFile();
		} else {
			configFile =  FileUtil.getFile(PRINTER_CONFIG_FILE);
		}

		readConfig();
		showConfig();
	}

	/**
	 * There is no range check, and getPrinter later indexes the list with this number. A failed
	 * file write is ignored, leaving memory and file different.
	 */
	public void setAppliedSetNo(int set) {
		appliedSet = set;
		changeApplySetNo(String.valueOf(set));
	}

	public int getAppliedSetNo() {
		return appliedSet;
	}

	private void changeApplySetNo(String appliedSet) {
		HKAHNHSApplet.writeLog("[PrintConfig] Change ApplySet: " + appliedSet);

		try {
			BufferedReader br = new BufferedReader(new FileReader(configFile));
			String inputLine = "";
			String content = "";

			while ((inputLine = br.readLine()) != null) {
				if (inputLine.indexOf(PRINTER_CONFIG_APPLYSET) > -1) {
					// Index key length + 1 is the first character after '=', e.g. 24 in
					// PRINTER.CONFIG.APPLYSET=1. replace(char, char) swaps each occurrence of that
					// character in the line for the new value's first character, so only one digit
					// is written.
					inputLine = inputLine.replace(inputLine.charAt(PRINTER_CONFIG_APPLYSET.length() + 1), appliedSet.charAt(0));
				}

				// All lines are rejoined with CRLF, whatever line endings the file used before.
				content += inputLine + "\r\n";
			}

			br.close();

			FileOutputStream fo = new FileOutputStream(configFile);
			fo.write(content.getBytes());

			fo.close();

		} catch (Exception e) { // ignore

		}
	}

	/**
	 * The key is the text between "PRINTER." and ".SET", so with set 1 applied, "HATS_A4" finds
	 * the value of PRINTER.HATS_A4.SET1. Returns null when nothing is loaded, no set is applied or
	 * the key is absent.
	 */
	public String getPrinter(String paperParameter) {
		String result = null;
		if (printerConfig != null && appliedSet != -1) {
			result = printerConfig.get(appliedSet - 1).get(paperParameter);
		}

		return result;
	}

	/**
	 * Gives e.g. "SET=1,{NAME=DEFAULT SET, ...}", with entries in HashMap order.
	 */
	public String getCurPrinterSetList() {
		return "SET=" + appliedSet + "," + printerConfig.get(appliedSet - 1).toString();
	}

	public String getSelectedPrinterSetList(int setNumber) {
		System.out.println("[printerConfig.get(setNo-1).toString()]" + printerConfig.get(setNumber - 1).toString());
		return printerConfig.get(setNumber - 1).toString();
	}

	public String getNoOfPrinterSet() {
		return Integer.toString(printerConfig.size());
	}

	/**
	 * Gives e.g. "{1=DEFAULT SET, 2=BACKUP SET}" for the default file, numbering sets from 1;
	 * returns null when nothing has been read.
	 */
	public String getPrinterNameSet() {

		Map<Integer, String> nameMap = new HashMap<Integer, String>();
		int i = 0;
		if (printerConfig != null) {
			for (Map<String, String> element : printerConfig) {
				nameMap.put(i + 1, element.get("NAME"));
				i++;
			}
			System.out.println("nameMap:" + nameMap.toString());
			return nameMap.toString();
		}

		return null;
	}

	/**
	 * Clearing the list lets readConfig rebuild it from index 0. appliedSet keeps its value if the
	 * file lacks a valid APPLYSET line.
	 */
	public void reloadConfig() {
		HKAHNHSApplet.writeLog("[PrinterConfig]: reloadConfig");
		if (printerConfig != null) {
			printerConfig.clear();
		}
		if (!FileUtil.isExist(PRINTER_CONFIG_FILE)) {
			createConfigFile();
		} else {
			configFile =  FileUtil.getFile(PRINTER_CONFIG_FILE);
		}

		readConfig();
		showConfig();
	}

	private void showConfig() {
		try {
			if (printerConfig != null) {
				HKAHNHSApplet.writeLog("[PrintConfig]No of Set: " + printerConfig.size());
				for (int i = 0; i < printerConfig.size(); i++) {
					HKAHNHSApplet.writeLog("---------------------Set " + i + "---------------------");
					for (String key : printerConfig.get(i).keySet()) {
						HKAHNHSApplet.writeLog(key + " : " + printerConfig.get(i).get(key));
					}
				}
			}

		} catch (Exception e) {
			System.out.println("error 3..........");
			e.printStackTrace();
		}
	}

	/**
	 * Lines starting with '#' are skipped. Each other line either sets appliedSet or stores one
	 * set entry, and a line that fails to parse is logged and skipped without ending the read.
	 */
	private void readConfig() {
		if (configFile != null) {
			int curSet = 0;
			try {
				BufferedReader inputRead = new BufferedReader(new FileReader(configFile));
				try {
					String line = inputRead.readLine();
					while (line != null) {
						if (!line.startsWith("#")) {
							if (line.indexOf(PRINTER_CONFIG_APPLYSET) > -1) {
								try {
									// Parses the text from index key length + 1, just after '=' in
									// PRINTER.CONFIG.APPLYSET=2. A value with spaces or extra text
									// fails and leaves appliedSet unchanged.
									appliedSet = Integer.parseInt(line.substring(PRINTER_CONFIG_APPLYSET.length() + 1));
								} catch (Exception e) {
									System.out.println("error4.....");
									e.printStackTrace();
								}

							} else if (line.startsWith("PRINTER.") && (line.indexOf(".SET") > -1)) {
								// Only the one digit after ".SET" is read, so sets run 1 to 9.
								// The list only grows until it holds the set number, so a lower
								// set's line may follow a higher set's.
								try {
									// the same line is processed again until its set exists
									if (Integer.parseInt(line.substring(line.indexOf(".SET") + 4, line.indexOf(".SET") + 5)) != curSet) {
										curSet = Integer.parseInt(line.substring(line.indexOf(".SET") + 4, line.indexOf(".SET") + 5));
										continue;
									}
									if (printerConfig == null) {
										printerConfig = new ArrayList<Map<String, String>>();
									}

									// For PRINTER.NAME.SET1 as the first entry, pass one sets
									// curSet to 1, pass two adds the first map and pass three
									// stores NAME. A jump from set 1 to set 3 adds two maps, one
									// per pass.
									if (printerConfig.size() < curSet) {
										System.out.println("[inSize=curSizeElse]" + line);
										printerConfig.add(new HashMap<String, String>());
										continue;
									}
									System.out.println("[inSize=curSize]" + line);
									// The key starts at index 8, just after "PRINTER.", and the
									// value is all text after the first '='.
									printerConfig.get(curSet - 1).put(line.substring(8, line.indexOf(".SET")), line.substring(line.indexOf("=") + 1));
								} catch (Exception e) {
									System.out.println("error2.....");
									e.printStackTrace();
								}
							}
						}

						line = inputRead.readLine();
					}

				} finally {
					inputRead.close();
				}
			} catch (Exception e) {
				System.out.println("error1.....");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes APPLYSET=1 and two sets with the same keys, named DEFAULT SET and BACKUP SET, each
	 * value equal to its key. readConfig ignores the lines that start with '#'.
	 */
	private void createConfigFile() {
		configFile =  FileUtil.getFile(PRINTER_CONFIG_FILE);
		BufferedWriter bf = null;
		try {
			configFile.createNewFile();
			bf = new BufferedWriter(new FileWriter(configFile));
			bf.append("PRINTER.CONFIG.APPLYSET=1\r\n");
			bf.append("#Printer Set 1\r\n");
			bf.append("#PRINTER.DEFAULT.SET1=HATS_A4\r\n");
			bf.append("PRINTER.NAME.SET1=DEFAULT SET\r\n");
			bf.append("PRINTER.LABEL.SET1=LABEL\r\n");
			bf.append("PRINTER.MEDCHARTLABEL.SET1=MEDCHARTLABEL\r\n");
			bf.append("PRINTER.WRISTBANDADULT.SET1=WRISTBANDADULT\r\n");
			bf.append("PRINTER.WRISTBANDBABY.SET1=WRISTBANDBABY\r\n");
			bf.append("PRINTER.HATSFORM.SET1=HATSFORM\r\n");
			bf.append("PRINTER.HATS_A4.SET1=HATS_A4\r\n");
			bf.append("PRINTER.HATS_A5.SET1=HATS_A5\r\n");
			bf.append("PRINTER.REDCARD.SET1=REDCARD\r\n");
			bf.append("PRINTER.K3.SET1=K3\r\n");
			bf.append("PRINTER.K3-IPD.SET1=K3-IPD\r\n");
			bf.append("PRINTER.K3-INFORM.SET1=K3-INFORM\r\n");
			bf.append("PRINTER.HATSLETTER.SET1=HATSLETTER\r\n");
			bf.append("#Printer Set 2 is BackUp set for IT Support to update\r\n");
			bf.append("#Printer Set 2\r\n");
			bf.append("#PRINTER.DEFAULT.SET2=HATS_A4\r\n");
			bf.append("PRINTER.NAME.SET2=BACKUP SET\r\n");
			bf.append("PRINTER.LABEL.SET2=LABEL\r\n");
			bf.append("PRINTER.MEDCHARTLABEL.SET2=MEDCHARTLABEL\r\n");
			bf.append("PRINTER.WRISTBANDADULT.SET2=WRISTBANDADULT\r\n");
			bf.append("PRINTER.WRISTBANDBABY.SET2=WRISTBANDBABY\r\n");
			bf.append("PRINTER.HATSFORM.SET2=HATSFORM\r\n");
			bf.append("PRINTER.HATS_A4.SET2=HATS_A4\r\n");
			bf.append("PRINTER.HATS_A5.SET2=HATS_A5\r\n");
			bf.append("PRINTER.REDCARD.SET2=REDCARD\r\n");
			bf.append("PRINTER.K3.SET2=K3\r\n");
			bf.append("PRINTER.K3-IPD.SET2=K3-IPD\r\n");
			bf.append("PRINTER.K3-INFORM.SET2=K3-INFORM\r\n");
			bf.append("PRINTER.HATSLETTER.SET2=HATSLETTER\r\n");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
