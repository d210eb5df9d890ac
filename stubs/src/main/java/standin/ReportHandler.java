package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.util.JRSaver;

/**
 * Part of the server stand-in (see ServerStandIn): answers hkahnhs/getreport. It fills the
 * report design standin/report.jrxml with JasperReports: the request's prtName is the title,
 * each field of inparam (split on &lt;FIELD/&gt;) a row. The answer is the filled JasperPrint,
 * serialized as JRLoader.loadObject reads it; a prtName not in the design's standin.reports
 * answers 404.
 */
class ReportHandler implements HttpHandler {

	private static final String SEPARATOR = "<FIELD/>";

	private JasperReport report;

	private List<String> names;

	public void handle(HttpExchange exchange) throws IOException {
		String name = ServerStandIn.param(exchange, "prtName");
		try {
			JasperReport design = design();
			if (name == null || !names.contains(name)) {
				ServerStandIn.answer(exchange, 404, ("no report " + name).getBytes("UTF-8"));
				return;
			}
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("TITLE", name);
			List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
			String inparam = ServerStandIn.param(exchange, "inparam");
			if (inparam != null) {
				for (String field : inparam.split(java.util.regex.Pattern.quote(SEPARATOR))) {
					rows.add(Collections.singletonMap("row", field));
				}
			}
			JasperPrint print = JasperFillManager.fillReport(design, parameters, new JRMapCollectionDataSource(rows));
			print.setName(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JRSaver.saveObject(print, out);
			ServerStandIn.answer(exchange, 200, out.toByteArray());
		} catch (JRException e) {
			e.printStackTrace();
			ServerStandIn.answer(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** The compiled design, compiled at the first request. */
	private synchronized JasperReport design() throws JRException {
		if (report == null) {
			report = JasperCompileManager.compileReport(getClass().getResourceAsStream("report.jrxml"));
			names = Arrays.asList(report.getProperty("standin.reports").split(","));
		}
		return report;
	}
}
