/*
 * Client of the ExchangeOrderUpdate operation, built on the shared call logic of RedemptionStub.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.holders.StringHolder;

/**
 * Axis client of the ExchangeOrderUpdate port.
 */
public class ExchangeOrderUpdateStub extends RedemptionStub implements ExchangeOrderUpdate {

	public ExchangeOrderUpdateStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
		super(endpointURL, service);
	}

	public void exchangeOrderUpdate(String inXml, String source, StringHolder errCode, StringHolder errDesc) throws java.rmi.RemoteException {
		// Sends InXml and Source; only ErrCode and ErrDesc come back, filled into the two holders.
		invoke("ExchangeOrderUpdate", new String[] { "InXml", "Source" }, new Object[] { inXml, source }, new String[] { "ErrCode", "ErrDesc" }, errCode, errDesc);
	}
}
