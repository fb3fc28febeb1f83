/*
 * Client of the ExchangeOrderDetailQ operation, built on the shared call logic of RedemptionStub.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.holders.StringHolder;

/**
 * Axis client of the ExchangeOrderDetailQ port.
 */
public class ExchangeOrderDetailQStub extends RedemptionStub implements ExchangeOrderDetailQ {

	public ExchangeOrderDetailQStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
		super(endpointURL, service);
	}

	public void exchangeOrderDetailQ(String inputTxn, String searchExp, StringHolder errorCode, StringHolder errorMessage, StringHolder xmlOutput) throws java.rmi.RemoteException {
		// Sends InputTxn and SearchExp; the replies ErrorCode, ErrorMessage and XmlOutput are
		// written into the three holders in that order.
		invoke("ExchangeOrderDetailQ", new String[] { "InputTxn", "SearchExp" }, new Object[] { inputTxn, searchExp }, new String[] { "ErrorCode", "ErrorMessage", "XmlOutput" }, errorCode, errorMessage, xmlOutput);
	}
}
