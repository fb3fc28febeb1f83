/*
 * Client of the PointsRedeem operation, built on the shared call logic of RedemptionStub.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.holders.StringHolder;

/**
 * Axis client of the PointsRedeem port.
 */
public class PointsRedeemStub extends RedemptionStub implements PointsRedeem {

	public PointsRedeemStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
		super(endpointURL, service);
	}

	public void pointsRedeem(String inXml, String source, StringHolder errCode, StringHolder errDesc, StringHolder outXml) throws java.rmi.RemoteException {
		// Sends InXml and Source; the holders receive ErrCode, ErrDesc and OutXml as strings, in
		// that order.
		invoke("PointsRedeem", new String[] { "InXml", "Source" }, new Object[] { inXml, source }, new String[] { "ErrCode", "ErrDesc", "OutXml" }, errCode, errDesc, outXml);
	}
}
