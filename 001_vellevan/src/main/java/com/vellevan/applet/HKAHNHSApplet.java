/*
 * Serves as a bridge that page JavaScript calls for printing reports, reading and choosing printer
 * sets, driving a card-payment terminal and an LCD display, and launching one configured local
 * program. init installs a security manager, preloads common library classes behind a progress
 * bar, and creates the printer, payment and Jacob adaptors. It then stores the browser window and
 * the codebase URL in static fields that later calls rely on. The Crystal Reports classes are
 * preloaded on demand, at most once per instance, the first time a day-end report or green card is
 * printed. Several methods parse string arguments as int, so non-numeric input throws
 * NumberFormatException.
 */
package com.vellevan.applet;

import com.vellevan.util.common.CommandProcesser;
import com.vellevan.util.FileUtil;
import com.vellevan.util.common.HKAHNHSSecurityManager;
import com.vellevan.util.common.LogHelper;
import com.vellevan.util.common.PrintGreenCard;
import com.vellevan.util.common.PrinterConfig;
import com.vellevan.util.common.ReprintDayEndReport;
import com.vellevan.util.jasper.JasperPrintAdaptor;
import com.vellevan.util.jni.ECRAdaptor;
import com.vellevan.util.jni.JacobAdaptor;
import com.vellevan.util.jni.LCDDisplay;

import java.applet.Applet;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

public class HKAHNHSApplet extends Applet {

	private static final long serialVersionUID = 1L;

	/**
	 * Built with backslash separators, so it forms a Windows-style path; setPortalHost deletes and
	 * recreates this directory.
	 */
	public static String TEMP_DIR = System.getProperty("java.io.tmpdir") + "\\HKAHNHS\\";

	private JacobAdaptor jacobAdaptor = null;

	public static String baseUrl = null;

	/**
	 * Static and set only by init, so jsAlertMsg works only after init has run.
	 */
	public static JSObject win = null;

	public static String portalHost = null;

	/**
	 * Set before the preload runs, so printDayEndReport and printGreenCard together show the
	 * Crystal preload bar only once per applet instance.
	 */
	public boolean loadCrystalReport = false;

	/**
	 * Each name is loaded in turn, and a name that fails to load still advances the bar, so the
	 * bar reaches its end even when a library is absent.
	 */
	static private final String[] initClasses =
		{ "org.apache.commons.logging.Log",
									"org.apache.commons.collections.CollectionUtils",
									"org.apache.commons.digester.Digester",
									"net.sf.jasperreports.view.JasperViewer",
									"org.json.simple.JSONArray",
									"org.apache.poi.POIDocument",
									"com.businessobjects.foundation.logging.LoggerManager",
									"org.apache.log4j.Logger",
									"org.apache.commons.configuration.ConfigurationUtils",
									"org.apache.commons.lang.Entities" };

	static private final String[] crystalReportClasses =
		{ "com.crystaldecisions.ReportViewer.ReportViewer",
									"com.crystaldecisions.reports.common.CrystalCommonResources",
									"com.crystaldecisions.common.keycode.KeyDecoder" };

	/**
	 * Installs the security manager, preloads classes and initialises the adaptors.
	 */
	public void init() {
		// The security manager is installed first, so every later step of init runs under it.
		System.setSecurityManager(new HKAHNHSSecurityManager());
		LogHelper.getInstance();
		showClassLoaderBar(initClasses);
		PrinterConfig.getInstance();
		ECRAdaptor.getInstance();
		jacobAdaptor = new JacobAdaptor();
		win = JSObject.getWindow(this);
		HKAHNHSSecurityManager.setCurrentHost(this.getCodeBase().getHost());
		try {
			// If toURI throws, the stack trace is printed and baseUrl keeps its previous value,
			// which is null on a first init.
			baseUrl = this.getCodeBase().toURI().toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loading runs synchronously on the calling thread, so the caller waits until every name has
	 * been tried; the bar disposes itself once its count equals classNames.length.
	 */
	private void showClassLoaderBar(String classNames[]) {
		AppletProgressBar progressBar = new AppletProgressBar(
			"Updating, please wait ...",
													classNames.length);
		progressBar.show();
		new ClassPreLoader(progressBar, classNames);
	}

	public void setPortalHost(String portalHost) {
		this.portalHost = portalHost;
		// The temp directory is wiped and then recreated each time the host is set, so files left
		// from earlier runs are cleared.
		FileUtil.deleteDirectory(TEMP_DIR);
		FileUtil.mkdirs(TEMP_DIR);
	}

	public boolean getMultiJasperPrint(String pData, String pFormat,
										String pPrtName, String pDupNum,
										String pDocType) {
		writeLog("----------------Print Multi Reports----------------");
		return JasperPrintAdaptor.getBatchHelper(	pData, pFormat, pPrtName,
													pDupNum, this.getCodeBase(),
													pDocType);
	}

	public boolean getJasperPrint(	String pData, String pFormat,
									String pPrtName, String pDupNum,
									String pPtName, String pEncounterNo,
									String pBillNo, String pOrderNo,
									String pReportPara, String pAdmDateFrom,
									String pAdmDateTo, String pRemovePage,
									String pReportTitle, String pOrderBy,
									String pHideTitle, String pReceiptHeader,
									String pStartPage, String pEndPage,
									String pProfitCentre, String pCompCode,
									String pSessionId, String pJSESSIONID,
									String pJobType) {
		// The parse happens before anything is logged or printed, so a non-numeric start page
		// aborts the whole call.
		int startPage = Integer.parseInt(pStartPage);
		writeLog("----------------Print Report----------------");
		return JasperPrintAdaptor.getHelper(pData, pFormat, pPrtName, pDupNum,
											pPtName, pEncounterNo, pBillNo,
											pOrderNo, pReportPara,
											pAdmDateFrom, pAdmDateTo,
											pRemovePage, pReportTitle, pOrderBy,
											pHideTitle, pReceiptHeader,
											startPage, pEndPage,
											this.getCodeBase(), pProfitCentre,
											pCompCode, pSessionId, pJSESSIONID,
											pJobType, this);
	}

	public boolean printDayEndReport(	String pData, String pFormat,
										String pPrtName, String pDupNum,
										String pDayEndTime, String pSessionId) {
		// The first call of either Crystal print method preloads these classes before the report
		// is produced.
		if (loadCrystalReport == false) {
			loadCrystalReport = true;
			showClassLoaderBar(crystalReportClasses);
		}
		return ReprintDayEndReport.print(	this.getCodeBase(), pData, pFormat,
											pPrtName, pDupNum, pDayEndTime,
											pSessionId);
	}

	public boolean printGreenCard(	String pData, String pPrtName, String pReq)
	{
		if (loadCrystalReport == false) {
			loadCrystalReport = true;
			showClassLoaderBar(crystalReportClasses);
		}
		return PrintGreenCard.print(pData, pPrtName, pReq);
	}

	public String getPrinterList() {
		return JasperPrintAdaptor.getLocalPrterList();
	}

	public String getDefaultPrinter() {
		return JasperPrintAdaptor.getDefaultPrinter();
	}

	public void setAppliedSetNo(String pSetNo) {
		PrinterConfig.getInstance().setAppliedSetNo(Integer.parseInt(pSetNo));
	}

	public String getAppliedSetNo() {
		return String.valueOf(PrinterConfig.getInstance().getAppliedSetNo());
	}

	public String getCurPrinterSetList() {
		return PrinterConfig.getInstance().getCurPrinterSetList();
	}

	public String getNoOfPrinterSet() {
		return PrinterConfig.getInstance().getNoOfPrinterSet();
	}

	public String getPrinterNameSet() {
		return PrinterConfig.getInstance().getPrinterNameSet();
	}

	public String getSelectedPrinterSetList(String pSetNo) {
		return PrinterConfig.getInstance().getSelectedPrinterSetList(
			Integer.parseInt(pSetNo));
	}

	public void reloadConfig() {
		PrinterConfig.getInstance().reloadConfig();
	}

	public String doCardPayment(String pApiName, String pType, String pAmount,
								String pTippingEnter, String pRefNo,
								String pAuthCode, String pTerminalID,
								String pCardBrand, String pPortName) {
		// Only the first character of pType is passed on, so "Sale" becomes 'S', and an empty
		// string throws StringIndexOutOfBoundsException.
		return ECRAdaptor.getInstance().doECR(	pApiName, pType.charAt(0),
												pAmount, pTippingEnter, pRefNo,
												pAuthCode, pTerminalID,
												pCardBrand, pPortName);
	}

	public void doCardCloseConnection() {
		ECRAdaptor.getInstance().doECRCloseConnection();
	}

	public void doLCDInitial(final String portName) {
		// doPrivileged lets the LCD calls run with the applet's own permissions rather than those
		// of the JavaScript that invoked this method.
		AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                LCDDisplay.getInstance().doLCDInitial(portName);
                return null;
            }
        });
	}

	public void doLCDDisplay(final String portName, final String line1, final String line2, final String line1AlignLeft, final String line2AlignLeft) {
		AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
            	LCDDisplay.getInstance().doLCDDisplay(portName, line1, line2, line1AlignLeft, line2AlignLeft);
                return null;
            }
        });
	}

	public static void jsAlertMsg(String msg) {
		// escape the message so it stays inside the JavaScript string literal
		String escaped = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n");
		// Backslashes are doubled before the quote and line-break escapes are added, so the
		// backslashes those escapes insert are not doubled again; "it's" becomes it\'s. A null
		// message yields the text null in the alert.
		win.eval("alert('" + escaped + "')");
	}

	public String openOTTmpReport(	String pFileName, String pData,
									boolean pPrntDialog, String pPrntr,
									boolean pNoPdf, String pJobType) {
		return jacobAdaptor.openOTTmp(pFileName, pData, pPrntDialog, pPrntr,
										pNoPdf, pJobType);
	}

	/**
	 * Runs the page's command only when its program, the first word, is the one that the applet's
	 * parameter LISProgram names; the command is run as its argument list, with no shell.
	 */
	public void openLIS(final String cmd) {
		// Only the first whitespace-separated token is compared, so "lis.exe /x" is checked as
		// lis.exe. A missing LISProgram parameter makes the comparison fail, and an empty or
		// all-space cmd throws NoSuchElementException.
		if (!new StringTokenizer(cmd).nextToken().equals(getParameter("LISProgram"))) {
			throw new SecurityException("openLIS runs only the program named by the parameter LISProgram");
		}
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				try {
					// An IOException is only printed, so the caller sees a normal return even when
					// the program fails to start.
					CommandProcesser.runProcess(cmd);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		});
	}

	public static void writeLog(String log) {
		LogHelper.getInstance().writeLog(log);
	}

}
