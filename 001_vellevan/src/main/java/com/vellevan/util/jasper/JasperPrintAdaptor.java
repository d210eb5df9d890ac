/*
 * Fetches serialized JasperReports JasperPrint objects from the applet's code-base server (path
 * "hkahnhs/getreport") and either prints them on a local printer or saves them as XLS or RTF
 * files. getHelper builds the request URL for one report, loads it with JRLoader and hands it to
 * print. getBatchHelper parses a JSON list of report specs, loads each one through getRptJasperPrt
 * and hands the collected list to print in batch mode. print can reverse each report's pages, then
 * opens a save dialog, exports RTF to a given path, or sends a job to the service chosen by
 * getPrintService. A print job also changes the JVM default locale to English.
 */
package com.vellevan.util.jasper;

import com.vellevan.applet.HKAHNHSApplet;
import com.vellevan.util.common.PrinterConfig;

import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.type.OrientationEnum;
import net.sf.jasperreports.engine.util.JRLoader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Holds only static methods and no fields.
 */
public class JasperPrintAdaptor {
    public JasperPrintAdaptor() {
        super();
    }
    
    /**
     * Builds the getreport URL for one report of a batch and returns the loaded JasperPrint, or
     * null when loading fails. Unlike getHelper, missing optional values get defaults, no
     * isIgnorePagination or rptPrintDate is sent, and nothing is printed; the caller collects the
     * result.
     */
    public static JasperPrint getRptJasperPrt(String prterName,String rptName, String mapKey, String mapValue, String patcName,String inParam,String columnName,String noOfSub,String subRptJSONString,String exCodeInParamIndex,String externalResources, String getExMsgEng, String getExMsgTRC, String getExMsgSMC, String returnJP, String paperSize, String reversePageOrder, URL codeBase){
        URL url = null;
        JasperPrint jasperPrint = null;
        // A null paper size becomes "", so the URL ends with "&pageSize=" rather than
        // "&pageSize=null".
        if (paperSize == null || paperSize.length() == 0 ) {
        	paperSize = "";
        }
	// The patient name is URL-encoded in place so spaces and non-ASCII text survive the query
	// string; a null name is appended as the text "null".
	if(patcName!=null){
		try {
			patcName = URLEncoder.encode(patcName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			 e.printStackTrace();	
			 System.out.println("3.cause:"+e.getCause());
			 HKAHNHSApplet.writeLog("[JasperPrintAdaptor] getRptJasperPrt error1: "+e.getCause());
		}		
	 }
	String newMapValue = null;
        String newMapKey = null;
        System.out.println("JSON:" + subRptJSONString);
        // Key and value are encoded only when mapKey is present; otherwise both stay null and
        // appear in the URL as "null". mapValue must be non-null whenever mapKey is, since
        // encoding null throws a NullPointerException that this catch does not handle.
        if(mapKey!=null){
             try {
                 newMapValue = URLEncoder.encode(mapValue, "UTF-8");
                 newMapKey = URLEncoder.encode(mapKey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                 e.printStackTrace();
                 System.out.println("4.cause:"+e.getCause());
                 HKAHNHSApplet.writeLog("[JasperPrintAdaptor] getRptJasperPrt error2: "+e.getCause());
            }
        }
        // The path is absolute, taken from codeBase, so resolving it against codeBase below keeps
        // the code base's protocol, host and port: for a code base path "/app/" the request goes
        // to "/app/hkahnhs/getreport?...". rptName is appended without encoding.
        String urlStr = codeBase.getPath()+"hkahnhs/getreport?prtName="+rptName+"&mapkey="+newMapKey+"&mapvalue="+newMapValue+"&patcname="+patcName+"&noOfSub="+((noOfSub!=null && !"".equals(noOfSub))? noOfSub:"0");
        // Each optional value falls back when null or empty, to "0" for the index and "FALSE" for
        // the four flags, so the server always receives every parameter.
        String externalCodeParams = "&exCodeInParamIndex="+((exCodeInParamIndex!=null && !"".equals(exCodeInParamIndex))? exCodeInParamIndex:"0")+
                             "&externalResources="+((externalResources!=null && !"".equals(externalResources))? externalResources:"FALSE")+
                             "&getExMsgEng="+((getExMsgEng!=null && !"".equals(getExMsgEng))? getExMsgEng:"FALSE") +"&getExMsgTRC="+((getExMsgTRC!=null && !"".equals(getExMsgTRC))? getExMsgTRC:"FALSE") + "&getExMsgSMC=" + ((getExMsgSMC!=null && !"".equals(getExMsgSMC))? getExMsgSMC:"FALSE");
        urlStr = urlStr + externalCodeParams;
        // Encoding turns the <FIELD/> separators into %3CFIELD%2F%3E, so the whole list travels as
        // one parameter value.
        if(inParam!=null){
            try {
                urlStr+="&inparam="+URLEncoder.encode(inParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                HKAHNHSApplet.writeLog("[JasperPrintAdaptor] getRptJasperPrt error3: "+e.getCause());
            }
        }  
        // columnName is appended as given, without encoding.
        if(columnName!=null)
            urlStr+="&columnName="+columnName;
        
        String newJsonString = null;
        // The sub-report JSON is sent only when non-empty. It is encoded because braces, quotes
        // and commas cannot appear raw in a query.
        if(subRptJSONString != null && !"".equals(subRptJSONString)){
             try {
                     newJsonString = URLEncoder.encode(subRptJSONString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
                     System.out.println("5.cause:"+e.getCause());
                     HKAHNHSApplet.writeLog("[JasperPrintAdaptor] getRptJasperPrt error4: "+e.getCause());
            }
            urlStr+="&JSONString="+newJsonString;
        }
        urlStr+="&pageSize="+paperSize;        
        // The current time in milliseconds makes every request URL distinct, so a cached copy of
        // an earlier response is not reused.
        urlStr+="&t="+System.currentTimeMillis();
              
        // A malformed URL is only logged, and processing continues with url still null.
        try {
        	url = new URL(codeBase, urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            System.out.println("6.cause:"+e.getCause());
            HKAHNHSApplet.writeLog("[JasperPrintAdaptor] getRptJasperPrt error5: "+e.getCause());
        }
	
	try {
            System.out.println("in");
            System.out.println("newMapValue:"+newMapValue);
            System.out.println("URL: " + url);       
            // JRLoader reads one serialized object from the URL's stream. The server must answer
            // with a serialized JasperPrint, or the cast throws; any exception here makes the
            // method return null.
            jasperPrint = (JasperPrint)JRLoader.loadObject(url);
            System.out.println("out: " + jasperPrint.getName());  
          } catch (Exception e) {
            e.printStackTrace();
            System.out.println( e.getMessage());
            HKAHNHSApplet.writeLog("[JasperPrintAdaptor] getRptJasperPrt error6....");
            System.out.println("1.cause:"+e.getCause());
            HKAHNHSApplet.writeLog("[JasperPrintAdaptor] "+e.getCause());
            // The stack trace goes to both the console and the applet log, one frame per line.
            StackTraceElement[] st = e.getStackTrace();
		for(StackTraceElement ste:st){
			System.out.println(ste.toString());
            HKAHNHSApplet.writeLog("[JasperPrintAdaptor] "+ste.toString());
		}
            return null;
	  }
        return jasperPrint;
    }
    
    /**
     * Prints several reports as one job. allRptJSONString must be an object whose "allRpt" array
     * has at least noOfRpts entries with string fields read by name below; a parse error returns
     * false. An empty or null JSON string leaves the list empty, which print turns into false.
     */
    public static boolean getBatchHelper(String prterName, String allRptJSONString,String noOfRpts, String reversePageOrder, URL codeBase, String showPageOfJasperViewer_B){
        List jasperPrintList = new ArrayList();
        // Only the exact string "Y" turns on reversed pages; "y", "yes" or null do not.
        boolean isReversePage = "Y".equals(reversePageOrder);  
        // Each iteration overwrites this value, so it ends as the orientation of the last report
        // read, and that single value is applied to every report in the batch.
        String paperOrientation = "";
            if(allRptJSONString!= null && !"".equals(allRptJSONString)){
                JSONObject allJO = null;
                System.out.println("allRptJSONString: " + allRptJSONString);
                JSONParser parser = new JSONParser();
                try {
                    allJO = (JSONObject) parser.parse(allRptJSONString);
                } catch (ParseException e) {
                    e.printStackTrace();
                    System.out.println(e);
                    HKAHNHSApplet.writeLog("[JasperPrintAdaptor] getBatchHelper error1: "+e.getCause());
                    return false;
                }
                System.out.println("allJO key:" + allJO.keySet().toString());
                System.out.println("allJO COntent:" + allJO.values().toString());
                // A missing "allRpt" key leaves allJA null, and the size call then throws.
                JSONArray allJA = (JSONArray) allJO.get("allRpt");
                System.out.println("allJA size:" + allJA.size());
                // noOfRpts is parsed on every iteration. A non-numeric value throws
                // NumberFormatException, and a count larger than the array makes get throw;
                // neither is caught here.
                for(int k=0;k<Integer.parseInt(noOfRpts);k++){
                    JSONObject subJO = (JSONObject) allJA.get(k);
                    if(subJO != null){
                        System.out.println("subJO:" + subJO.toJSONString());
                        HKAHNHSApplet.writeLog("[JasperPrintAdaptor] Batch ReportName: " +(String) subJO.get("RptName"));
                        paperOrientation = (String) subJO.get("pageOrientation");
                        // Each spec is loaded with its own pageSize. That size only reaches the
                        // server request, because the batch print below passes no paper size.
                        JasperPrint rptJasperPrt = JasperPrintAdaptor.getRptJasperPrt(prterName, (String) subJO.get("RptName"),
                                                                     (String) subJO.get( "mapKey"), (String) subJO.get( "mapValue"),
                                                                     (String) subJO.get( "patcname"),(String) subJO.get( "inParam"),
                                                                     (String) subJO.get( "columnName"), (String) subJO.get( "noOfSub"),
                                                                     (String) subJO.get( "subRptJSONString"), (String) subJO.get( "exCodeInParamIndex"),
                                                                     (String) subJO.get("externalResources"),(String) subJO.get("getExMsgEng"), (String) subJO.get("getExMsgTRC"), (String) subJO.get("getExMsgSMC"), (String) subJO.get("returnJP"),
                                                                     (String) subJO.get("pageSize"),reversePageOrder, codeBase);
                        HKAHNHSApplet.writeLog("[JasperPrintAdaptor] Batch Jasper: " + rptJasperPrt );
                        HKAHNHSApplet.writeLog("[JasperPrintAdaptor] noOfCopies: " + (String) subJO.get("noOfCopies") );
                        // Reports that failed to load are skipped, as are those whose noOfCopies
                        // is the literal "0". A null count still includes the report, and any
                        // other count is otherwise ignored because the batch prints one copy.
                        if(rptJasperPrt!=null && !"0".equals((String) subJO.get("noOfCopies")))
                            jasperPrintList.add(rptJasperPrt); 
                    }
                }
        }
            // Batch mode uses one copy, an empty export path and paper size, and saveAs "false",
            // so print always takes the printer branch with the whole list.
            return print(jasperPrintList, null, prterName, isReversePage, 1, true, "","", paperOrientation, "false", null, null);
}
    
    /**
     * Loads one report and then prints it, exports it to RTF at exportWordPath, or offers a save
     * dialog, as decided in print. Returns false when the URL cannot be built or the report cannot
     * be loaded, and otherwise whatever print returns. Optional values are sent as given, so a
     * null one appears in the URL as "null".
     */
    public static boolean getHelper(String prterName,String rptName, String mapKey, String mapValue, String patcName,String inParam,String columnName,String noOfSub,String subRptJSONString,String exCodeInParamIndex,String externalResources,String getExMsgEng, String getExMsgTRC, String getExMsgSMC, String returnJP, String reversePageOrder, int noOfCopies, String exportWordPath, URL codeBase, String paperSize, String pageOrientation, String saveAs, String fileType, String returnToServer, HKAHNHSApplet jApplet){
        HKAHNHSApplet.writeLog("[JasperPrintAdaptor] ReportName: " +rptName);
        JasperPrint jasperPrint = null;
        boolean isReversePage = "Y".equals(reversePageOrder);  
        String showRptNameWIdate = null;
        
        System.out.println("printer name: "+prterName);    
        System.out.println("report name: "+rptName);
        System.out.println("inParam: "+inParam);

        // inParam is split on <FIELD/> into trimmed tokens. The tokens are used only to find a
        // date that follows a leading "rptNameWDate" token, and that date is sent as rptPrintDate.
        if(inParam!=null){
            ArrayList inParamList = new ArrayList();
            int pointer = 0;
            String identifier = "<FIELD/>";
                // split inParam on the <FIELD/> separator
                while(true){
                    // For "a<FIELD/>b<FIELD/>c", the loop adds "a" and "b" at each separator found
                    // and "c" once no further separator exists, giving three tokens. An empty
                    // inParam yields one empty token.
                    int index = inParam.indexOf(identifier, pointer);
                    System.out.println("[pointer]: "+ index);
                    if(index<0){
                        inParamList.add(inParam.substring(pointer,inParam.length()).trim());
                        break;
                    }else{
                        inParamList.add(inParam.substring(pointer,  index).trim() );
                        pointer = index + identifier.length();
                    }
                    // The loop stops when the separator just found ends the string.
                    // "a<FIELD/>b<FIELD/>" (length 18, second separator at index 10 = 18 - 8)
                    // therefore gives ["a","b"], with no empty trailing token.
                    if(index == inParam.length()-identifier.length())
                        break;
                }
                String[] inparamArray = (String[]) inParamList.toArray(new String[0]);
                String[] paramValues = new String[inparamArray.length]; 
                boolean hasRptNameWDate = false;
                // Tokens are examined only when the first one is not the separator text itself.
                if (!identifier.equals( inparamArray[0] )){
                    for(int i=0;i<inparamArray.length;i++){
                        if(inparamArray[i] != null){                            
                            paramValues[i] = inparamArray[i] ;
                            
                            // The flag is set from token 0 and stays set, so token 1 is read as
                            // the date only when token 0 is exactly "rptNameWDate".
                            if(i==0 && "rptNameWDate".equals(paramValues[0])){
                                hasRptNameWDate = true;
                            }
                            
                            if(hasRptNameWDate){
                            	if(i==1){
                            		// remove all slashes from the date that follows the rptNameWDate param
                            		showRptNameWIdate = paramValues[1];
                            		try{
                            			showRptNameWIdate = showRptNameWIdate.replaceAll("/", "");
                            		}catch (Exception e){
                            			e.printStackTrace();
                            			System.out.println(e.getMessage());
                            		}
                            	}
                            }
                        }else
                            paramValues[i] = "";
                    }    
              }
        }
            System.out.println("column name: "+columnName);
            System.out.println("No. of sub report: "+noOfSub);
            System.out.println("Sub Report json string: "+subRptJSONString);
            System.out.println("External Code Index in Param: "+exCodeInParamIndex);
            System.out.println("External Resources: "+externalResources);
            System.out.println("External Eng: "+getExMsgEng);
            System.out.println("External Trc: "+getExMsgTRC);
            System.out.println("External Smc: "+getExMsgSMC);
            System.out.println("Return JP: "+returnJP);
            System.out.println("Reverse Page Order: "+reversePageOrder);
            System.out.println("No. of Copies: "+noOfCopies);
            System.out.println("Export Word: "+exportWordPath);
            System.out.println("Code Base: "+codeBase);
            System.out.println("Page Size: "+paperSize);
            System.out.println("Page Orientation: "+pageOrientation);
            System.out.println("Save as: "+saveAs);
            System.out.println("File type: "+fileType);
            System.out.println("Is ignore pagination: "+returnToServer);
            System.out.println("Show report name with print date: "+showRptNameWIdate);

            // A null size becomes "", which keeps the paperSize.equals comparisons in print from
            // throwing.
            if (paperSize == null || paperSize.length() == 0 ) {
                    paperSize = "";
            }

            URL url = null;
            String newMapValue = null;
            if(patcName!=null){
                    try {
                                    patcName = URLEncoder.encode(patcName, "UTF-8");		       
                                    System.out.println("patcname: "+patcName);
                    } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();	
                                    System.out.println("(getHelper)1.cause:"+e.getCause());
                                    HKAHNHSApplet.writeLog("[JasperPrintAdaptor] getHelper error1: "+e.getCause());
                    }		
                 }
            String newMapKey = null;
            if(mapKey!=null){
                 try {
                     System.out.println("old map key: "+mapKey);
                     System.out.println("old map value: "+mapValue);
                     newMapValue = URLEncoder.encode(mapValue, "UTF-8");
                     newMapKey = URLEncoder.encode(mapKey, "UTF-8");
                     System.out.println("new map key: "+newMapKey);
                     System.out.println("new map value: "+newMapValue);
                } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
                     System.out.println("(getHelper)2.cause:"+e.getCause());
                     HKAHNHSApplet.writeLog("[JasperPrintAdaptor] getHelper error2: "+e.getCause());
                }
            }

            // Unlike getRptJasperPrt, values are appended without defaults. This request also
            // carries returnToServer as isIgnorePagination and the date taken from inParam as
            // rptPrintDate.
            String urlStr = codeBase.getPath()+"hkahnhs/getreport?prtName="+rptName+"&mapkey="+newMapKey+"&mapvalue="+newMapValue+"&patcname="+patcName+"&noOfSub="+noOfSub+"&exCodeInParamIndex="+exCodeInParamIndex+"&externalResources="+externalResources+
                              "&getExMsgEng="+getExMsgEng +"&getExMsgTRC="+getExMsgTRC+"&getExMsgSMC="+getExMsgSMC+"&isIgnorePagination="+returnToServer+"&rptPrintDate="+showRptNameWIdate;
            // An encoding failure here aborts with false instead of only being logged.
            if(inParam!=null){
                try {
                    urlStr+="&inparam="+URLEncoder.encode(inParam, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    HKAHNHSApplet.writeLog("[JasperPrintAdaptor] getHelper error3: "+e.getCause());
                    return false;
                }
            }            
            if(columnName!=null)
                urlStr+="&columnName="+columnName;
            
            String newJsonString = null;
            if(subRptJSONString != null && !"".equals(subRptJSONString)){
                 try {
                         newJsonString = URLEncoder.encode(subRptJSONString, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                         e.printStackTrace();
                         System.out.println("(getHelper)3.cause:"+e.getCause());
                         HKAHNHSApplet.writeLog("[JasperPrintAdaptor] getHelper error4: "+e.getCause());
                         return false;
                }
                urlStr+="&JSONString="+newJsonString;
            }
            urlStr+="&pageSize="+paperSize;
            urlStr+="&t="+System.currentTimeMillis();
            
try {
                    url = new URL(codeBase, urlStr);		
            } catch (MalformedURLException e) {
                    e.printStackTrace();
                    System.out.println("(getHelper)4.cause:"+e.getCause());
                    HKAHNHSApplet.writeLog("[JasperPrintAdaptor] getHelper error5: "+e.getCause());
                    return false;
            }
            
            // Any load failure, including a response that is not a JasperPrint, returns false
            // after each stack frame is logged.
            try {
                System.out.println("--------------------------------");
                System.out.println("URL: " + url);
                System.out.println("--------------------------------");
                jasperPrint = (JasperPrint)JRLoader.loadObject(url);
                System.out.println("out: " + jasperPrint.getName());  
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println( e.getMessage());
                System.out.println("(getHelper)5.cause:"+e.getCause());
                HKAHNHSApplet.writeLog("[JasperPrintAdaptor] getHelper error6: "+e.getCause());
                StackTraceElement[] st = e.getStackTrace();
                    for(StackTraceElement ste:st){
                            System.out.println(ste.toString());
                            HKAHNHSApplet.writeLog(ste.toString());
                    }

                return false;
              }  
        // Single-report mode: the list is null and isBatch is false, so print works on jasperPrint
        // alone. The applet argument is null, so a save dialog opens without a parent component.
        return print(null, jasperPrint, prterName, isReversePage, noOfCopies, false,exportWordPath, paperSize,pageOrientation, saveAs, fileType ,null);
    }
    
    /**
     * Returns the names of all local print services, each followed by <FIELD/> including the last,
     * for example "P1<FIELD/>P2<FIELD/>". With no printers it returns an empty string. The
     * separator is the same one getHelper splits inParam on.
     */
    public static String getLocalPrterList(){
        String returnValue = "";
        PrintService[] pServices = PrintServiceLookup.lookupPrintServices(null, null);                          
        for (int i=0;i<pServices.length;i++) {
            returnValue += pServices[i].getName() +"<FIELD/>";
        }
        return returnValue;
    } 
    
    /**
     * lookupDefaultPrintService returns null when the machine has no default printer, and this
     * call then throws a NullPointerException.
     */
    public static String getDefaultPrinter(){
        return PrintServiceLookup.lookupDefaultPrintService().getName();
    }    

	/**
	 * Outputs either one report or, when isBatch is true, the whole jasperPrintList. saveAs "true"
	 * opens a save dialog and writes XLS; otherwise a non-empty exportWordPath writes RTF;
	 * otherwise the reports go to a printer. The first two return true whatever the export
	 * outcome, and printing returns whether exportReport completed without an exception.
	 */
	private static boolean print(final List<JasperPrint> jasperPrintList, final JasperPrint jasperPrint, final String prterName, boolean isReversePage, final int noOfCopies, final boolean isBatch,final String exportWordPath, final String paperSize, final String pageOrientation, String saveAs, final String fileType, final HKAHNHSApplet jApplet){
	    final JasperPrint print;
	    // There is nothing to output when there is no single report outside batch mode, or when
	    // the list is empty in batch mode. In batch mode with a non-empty list, jasperPrint may be
	    // null.
	    if(jasperPrint == null && (!isBatch || jasperPrintList.size()<=0) ){
	        return false;
	    }else{
	        print = jasperPrint;
	    }
	    // prints lets the reversal and orientation steps treat both modes as a list.
	    final List<JasperPrint> prints = isBatch ? jasperPrintList : Collections.singletonList(print);
	    if(isReversePage){
	      for(JasperPrint each : prints){
	        // The pages are copied first so the reversed order is built from an unchanged
	        // snapshot. Removing the first page size times empties the report, and adding from the
	        // copy's end refills it, so [p1,p2,p3] becomes [p3,p2,p1]. This changes the
	        // JasperPrint objects themselves, before any output branch runs.
	        List pages = each.getPages();
	        List reverseArray = new ArrayList(pages);
	        int size = pages.size();
	        for(int i=0;i<size;i++){
	            each.removePage(0);
	        }
	        int listSize = reverseArray.size();
	        for(int i=0;i<listSize;i++){
	            each.addPage(  (JRPrintPage) reverseArray.get( (listSize-i)-1) );                   
	        }     
	      }
	    }
        
        
        // Only a case-insensitive "true" selects the save path; null or any other text falls
        // through.
        if(Boolean.parseBoolean(saveAs)){
            System.out.println("Show file chooser......");
            // The dialog and file writing run inside doPrivileged, so permission checks stop at
            // this code's own protection domain rather than also covering callers further up the
            // stack.
            AccessController.doPrivileged(new PrivilegedAction() {
              public Object run() {
                   
                  final JFileChooser fileChooser = new JFileChooser();
                  // A fileType such as "[xls,csv]" has its brackets removed and is split on commas
                  // into one filter per extension, here xls and csv. Entries are not trimmed, so
                  // "[xls, csv]" yields " csv". Turning off the all-files filter means a listed
                  // type is always the active filter, and the report's name is suggested as the
                  // file name.
                  if(fileType != null){
                      fileChooser.setAcceptAllFileFilterUsed(false);
                      String[] fileTypeArray = fileType.replaceAll("\\[", "").replaceAll("\\]", "").split(",");
                      for(String suffix: fileTypeArray){
                          fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(suffix+" file", suffix)); 
                      }
                      
                      fileChooser.setSelectedFile( new File(jasperPrint.getName()) );
                      // When the user switches filter, the selected file's extension is replaced
                      // by the new filter's first extension: "/out/report.xls" becomes
                      // "/out/report.csv". A name without a dot gets "." plus the extension
                      // appended.
                      fileChooser.addPropertyChangeListener("fileFilterChanged", new PropertyChangeListener() {
                          @Override
                          public void propertyChange(PropertyChangeEvent e) {
                              String suffixName = ((FileNameExtensionFilter)e.getNewValue()).getExtensions()[0];
                              String selectFilePath = fileChooser.getSelectedFile().getAbsolutePath();
                              String filePathWithoutSuffix;
                              if(fileChooser.getSelectedFile().getName().lastIndexOf(".")>-1){
                                  filePathWithoutSuffix = selectFilePath.substring(0,selectFilePath.lastIndexOf(".")+1);
                              }else{
                                  filePathWithoutSuffix = selectFilePath+".";
                              }                              
                              if(!filePathWithoutSuffix.endsWith(suffixName))
                                  fileChooser.setSelectedFile( new File(filePathWithoutSuffix+suffixName));
                          }
                      });
                  }
                  
                  // This call blocks until the user approves or cancels. Cancelling writes
                  // nothing, and print still returns true.
                  int returnVal = fileChooser.showSaveDialog(jApplet);
                  if (returnVal == JFileChooser.APPROVE_OPTION) {
                      
                          try {
                              
                              // The same extension rewrite is applied again on approval, because
                              // the user may have typed a name after the last filter change.
                              if(fileType != null){
                                  String targetSuffix = ((FileNameExtensionFilter)fileChooser.getFileFilter()).getExtensions()[0];
                                  String absolutePath = fileChooser.getSelectedFile().getAbsolutePath();
                                  String filePathWithoutSuffix;
                                  if(fileChooser.getSelectedFile().getName().lastIndexOf(".")>-1){
                                      filePathWithoutSuffix = absolutePath.substring(0,absolutePath.lastIndexOf(".")+1);
                                  }else{
                                       filePathWithoutSuffix = absolutePath+".";
                                  }
                                  
                                  if(!filePathWithoutSuffix.endsWith(targetSuffix))
                                      fileChooser.setSelectedFile(new File(filePathWithoutSuffix+targetSuffix));
                              }
                                System.out.println("You chose to save this file: " +
                                    fileChooser.getSelectedFile().getName());
                                System.out.println("File Path: " + 
                                fileChooser.getSelectedFile().getAbsolutePath());
                            // The file is always written as XLS, whatever extension was chosen.
                            // All pages go on one sheet, cell types are detected from the values,
                            // and no white page background is drawn.
                            JRXlsExporter exporter = new JRXlsExporter();
                             // Opening this stream already creates the chosen file. The stream is
                             // closed only after saveFile has run the export into it.
                             FileOutputStream outputStream = new FileOutputStream(fileChooser.getSelectedFile());
                             exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, fileChooser.getSelectedFile().getAbsolutePath());
                             exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                             exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
                             exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
                              exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, false);
                              exporter.setParameter(JRXlsExporterParameter.IS_AUTO_DETECT_CELL_TYPE, true);
                              exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, false);
                              exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, false);

                             JasperPrintAdaptor.saveFile(exporter, fileChooser.getSelectedFile().getAbsolutePath() );
                             
                             outputStream.close();
                         } catch (Exception e) {
                                      System.out.println("save as file error.");
                                      e.printStackTrace();
                         }
                      
                  }
                  
                  return null;
              }
        });//End Privileged Action
            
        }else if(!"".equals(exportWordPath) && exportWordPath!=null){
        		   JRRtfExporter exporter = new JRRtfExporter();
             exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, exportWordPath);
             exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
             exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
             JasperPrintAdaptor.saveFile(exporter, exportWordPath);                              
        }else{
        // A one-element array lets the anonymous Runnable set the result, because a captured local
        // cannot be reassigned. run() is called directly, so the job runs on the current thread
        // and the flag is settled before the return below.
        final boolean[] printed = { true };
        new Runnable() {
                                 public void run() {
            try {
                                            PrinterJob printerJob = PrinterJob.getPrinterJob();
                                            // PrinterConfig may map the requested name to another
                                            // printer; the requested name is used only when no
                                            // mapping exists. getPrintService then falls back to
                                            // the default printer if that name matches nothing.
                                            String prterNameMapping = PrinterConfig.getInstance().getPrinter(prterName);
                                            PrintService service = getPrintService(prterNameMapping==null?prterName:prterNameMapping);                                                                                                                                                                                                                   
                                            printerJob.setPrintService(service);
                                            AccessController.doPrivileged(new PrivilegedAction() {
                     public Object run() {
                        // This changes the JVM-wide default locale to English for everything that
                        // runs afterwards, not just this job.
                        Locale.setDefault(Locale.ENGLISH);
                        return null;
                     }
                  });                                            
                                            PrintRequestAttributeSet printRequestAttr = new HashPrintRequestAttributeSet();
                        // Copies rejects values below 1 with IllegalArgumentException, so a count
                        // of 0 ends in the catch and the method returns false.
                        printRequestAttr.add(new Copies(noOfCopies));
                                            // Only exactly "A5" or "A4" adds a media size; any
                                            // other value, including "", adds no media attribute.
                                            if(paperSize.equals("A5"))
                                              printRequestAttr.add(MediaSizeName.ISO_A5);
                            else if(paperSize.equals("A4"))
                              printRequestAttr.add(MediaSizeName.ISO_A4);
                                            // Orientation is compared case-insensitively with
                                            // "LANSCAPE" and "PORTRAIT"; any other value keeps
                                            // each report's own orientation.
                                            for(JasperPrint each : prints){
                                            if("LANSCAPE".equalsIgnoreCase(pageOrientation))
                                                    each.setOrientation(OrientationEnum.LANDSCAPE);
                                            
                                            if("PORTRAIT".equalsIgnoreCase(pageOrientation))
                                                    each.setOrientation(OrientationEnum.PORTRAIT);
                                            }

                                        // Batch mode hands the whole list to one exporter, so
                                        // every report goes out in a single export.
                                        // DISPLAY_PAGE_DIALOG false sends the job without showing
                                        // a print dialog.
                                        JRPrintServiceExporter exporter = new JRPrintServiceExporter();
                                        
                                        if(isBatch){
                                            exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, jasperPrintList);
                                        }else{
                                            exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
                                        }
                                        
                                            
                                            exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, printRequestAttr);
                                            exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);                                           
                                        exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, service);                                     
            
                                        exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, service.getAttributes());
                                        exporter.setParameter(JRPrintServiceExporterParameter.CHARACTER_ENCODING, "UTF-8");	

                                        exporter.exportReport();   
                            } catch (Exception e) {
                                                    printed[0] = false;
                                                    StringWriter sw = new StringWriter();
                                                    e.printStackTrace(new PrintWriter(sw));                                
                                                    System.out.println(e.toString());
                                                    System.out.println("2.cause:"+e.getCause());
                            }
     }
 }.run(); // run here, so the page learns whether the report printed
        return printed[0];
}
return true;
	}
 
    
	/**
	 * Picks the local print service for prterName, comparing names case-insensitively. A service
	 * matches when its name equals prterName, or starts with two backslashes and ends with a
	 * backslash plus prterName, so "Ward1" matches "\\SRV01\WARD1". The first match wins. With no
	 * match, or a null or empty name, the default service is returned, which is null when none is
	 * set.
	 */
	private static PrintService getPrintService(String prterName){
	    boolean isPrinterMatch = false;
	    PrintService[] pServices = PrintServiceLookup.lookupPrintServices(null, null);	
            int selectService = 0;
	    System.out.println("prterName.toUpperCase():" + String.valueOf(prterName).toUpperCase());
            // Both this line and the next call lookupDefaultPrintService().getName(), so a machine
            // without a default printer throws here before any name is compared.
            System.out.println("defaultName.toUpperCase():"+ PrintServiceLookup.lookupDefaultPrintService().getName());
            HKAHNHSApplet.writeLog("[JasperPrintAdaptor] Default Printer in LocalPC: "+ PrintServiceLookup.lookupDefaultPrintService().getName());
            if(!"".equals(prterName) && prterName != null){
                    for(int i=0;i<pServices.length;i++) {
                      String currentServiceName = pServices[i].getName().toUpperCase();
                       System.out.println(pServices[i].getName());
                       // match either the exact name or a network printer named \\server\<printerName>
                       if (currentServiceName.equals(prterName.toUpperCase()) || (currentServiceName.startsWith("\\\\") && currentServiceName.endsWith("\\"+prterName.toUpperCase())) ){
                              selectService = i;
                              isPrinterMatch = true;
                              System.out.println("isPrinterMatch:true");
                              break;
                       }
                    }
                    if(isPrinterMatch){
                            System.out.println("selectService: " + pServices[selectService].getName());
                            HKAHNHSApplet.writeLog("[JasperPrintAdaptor] Selected Printer: "+pServices[selectService].getName());
                            return pServices[selectService];
                    }else{
                            HKAHNHSApplet.writeLog("[JasperPrintAdaptor] Select Default Printer.....");
                            return PrintServiceLookup.lookupDefaultPrintService();
                    }
            }else{
                  HKAHNHSApplet.writeLog("[JasperPrintAdaptor] Select Default Printer.....");
                  return PrintServiceLookup.lookupDefaultPrintService();
            }
	}
	
	
/**
 * Runs an already configured exporter with this code's own file-system permissions. Missing parent
 * directories and an empty target file are created first, then exportReport writes the output. A
 * JRException is only printed, so callers cannot tell that the export failed.
 */
private static void saveFile(final JRAbstractExporter exporter, final String filePath){
	    
	    System.out.println("Save file path: " + filePath);
	  AccessController.doPrivileged( new PrivilegedAction() {
	          public Object run() {
	            try {
                        System.out.println("Save file.....");
                        
                    File localFile = new File(filePath);
                    // filePath must include a directory part, because getParent returns null for a
                    // bare file name and the File constructor throws on null.
                    File localFileDir = new File(localFile.getParent());
                        System.out.println("Export File path: " + localFile.getAbsolutePath());
                        System.out.println("Export File Dir path: " + localFileDir.getAbsolutePath());
                    if (!localFileDir.exists())
                    {
                        localFileDir.mkdirs();
                    }
                    if (!localFile.exists())
                    {
                          try{
                            // An IOException while creating the file is printed, and the export is
                            // still attempted.
                            localFile.createNewFile();
                          }catch (IOException e) {
                          	  e.printStackTrace();
                              System.out.println("Create new file error: " + e);
                          }
                    }
                        exporter.exportReport();
	            } catch (JRException e1) {
	                e1.printStackTrace();
	                System.out.println("e1: " + e1);
	            }
	            return null;
	          }
	        });
 }	
}
