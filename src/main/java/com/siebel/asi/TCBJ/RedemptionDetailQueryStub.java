/*
 * Client of the RedemptionDetailQuery operation, built on the shared call logic of RedemptionStub.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.holders.StringHolder;

/**
 * Axis client of the RedemptionDetailQuery port.
 */
public class RedemptionDetailQueryStub extends RedemptionStub implements RedemptionDetailQuery {

	public RedemptionDetailQueryStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
		super(endpointURL, service);
	}

	public void redemptionDetailQuery(String inXml, String memSearchExpr, String txnSearchExpr, String pageSize, String viewMode, String source, String startRowNum, String queryMode, StringHolder errCode, StringHolder errDesc, StringHolder outXml) throws java.rmi.RemoteException {
		// The names array and the values array must keep the same order, here ending with Source,
		// StartRowNum and QueryMode; the reply fills ErrCode, ErrDesc and OutXml, in that order.
		invoke("RedemptionDetailQuery", new String[] { "InXml", "MemSearchExpr", "TxnSearchExpr", "PageSize", "ViewMode", "Source", "StartRowNum", "QueryMode" }, new Object[] { inXml, memSearchExpr, txnSearchExpr, pageSize, viewMode, source, startRowNum, queryMode }, new String[] { "ErrCode", "ErrDesc", "OutXml" }, errCode, errDesc, outXml);
	}
}
