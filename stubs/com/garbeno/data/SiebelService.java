/*
 * Stand-in for the Siebel Java Data Bean (outside code that no registry serves): a business
 * service of the Siebel CRM server. The stand-in keeps each workflow's input in memory under a
 * new row id and answers success; a product code lookup finds no code ("000").
 */
package com.garbeno.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SiebelService {

	private static final AtomicLong ROW_IDS = new AtomicLong();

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
			String rowId = "1-" + Long.toString(ROW_IDS.incrementAndGet(), 36).toUpperCase();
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

	public void release() {
		released = true;
	}
}
