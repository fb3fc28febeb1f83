/*
 * Client of the paged ExchangeOrderListQ operation, built on the shared call logic of
 * RedemptionStub.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.holders.StringHolder;

/**
 * Axis client of the ExchangeOrderListQ port.
 */
public class ExchangeOrderListQStub extends RedemptionStub implements ExchangeOrderListQ {

	public ExchangeOrderListQStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
		super(endpointURL, service);
	}

	public void exchangeOrderListQ(String inputTxn, String searchExp, String sortExpr, String startRowNum, String pageSize, StringHolder errorCode, StringHolder errorMessage, StringHolder xmlOutput) throws java.rmi.RemoteException {
		// All five inputs, StartRowNum and PageSize included, travel as strings; the holders
		// receive ErrorCode, ErrorMessage and XmlOutput in that order, null where the reply lacks
		// one.
		invoke("ExchangeOrderListQ", new String[] { "InputTxn", "SearchExp", "SortExpr", "StartRowNum", "PageSize" }, new Object[] { inputTxn, searchExp, sortExpr, startRowNum, pageSize }, new String[] { "ErrorCode", "ErrorMessage", "XmlOutput" }, errorCode, errorMessage, xmlOutput);
	}
}
