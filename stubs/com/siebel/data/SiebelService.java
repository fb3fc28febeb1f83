/*
 * Stand-in for the Siebel Java Data Bean (outside code that no registry serves): a business
 * service of the Siebel CRM server. The stand-in keeps each workflow's input in memory under a
 * row id and answers success: an update (InXml with Operation "update") under the Id that it
 * names, anything else under a new row id; a product code lookup finds no code ("000").
 */
package com.siebel.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiebelService {

	private static final AtomicLong ROW_IDS = new AtomicLong();

	private static final Pattern ID = Pattern.compile("<Id>([^<]+)</Id>");

	/** The workflow inputs received, by the row id answered. */
	static final Map<String, SiebelPropertySet> RECEIVED = new ConcurrentHashMap<String, SiebelPropertySet>();

	private final String name;

	private boolean released;

	SiebelService(String name) {
		this.name = name;
	}

	public void invokeMethod(String method, SiebelPropertySet input, SiebelPropertySet output) throws SiebelException {
		if (released) {
			throw new SiebelException(name + " is released");
		}
		if ("RunProcess".equals(method)) {
			if (input.getProperty("ProcessName") == null) {
				throw new SiebelException("no ProcessName");
			}
			String rowId = updatedRow(input.getProperty("InXml"));
			if (rowId == null) {
				rowId = "1-" + Long.toString(ROW_IDS.incrementAndGet(), 36).toUpperCase();
			}
			// Nothing runs here: the input is only kept and success is answered. Siebel's
			// RunProcess runs the workflow named by ProcessName.
			RECEIVED.put(rowId, input);
			output.setProperty("ErrCode", "100");
			output.setProperty("ErrDesc", "");
			output.setProperty("PrimaryRowId", rowId);
			output.setProperty("OutPutOrderId", rowId);
		} else if ("FW_GetProdInfoByCode".equals(method)) {
			output.setProperty("systemState", "000");
		} else {
			throw new SiebelException("unknown method " + method + " of " + name);
		}
	}

	/**
	 * The row that an update names: the first Id of an InXml whose Operation is "update"; null
	 * for anything else.
	 */
	private static String updatedRow(String xml) {
		if (xml == null || !xml.contains("<Operation>update</Operation>")) {
			return null;
		}
		Matcher m = ID.matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	public void release() {
		released = true;
	}
}
