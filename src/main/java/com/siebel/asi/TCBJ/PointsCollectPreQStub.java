/*
 * Client of the PointsCollectPreQ operation, built on the shared call logic of RedemptionStub.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.holders.StringHolder;

/**
 * Axis client of the PointsCollectPreQ port.
 */
public class PointsCollectPreQStub extends RedemptionStub implements PointsCollectPreQ {

	public PointsCollectPreQStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
		super(endpointURL, service);
	}

	public void pointsCollectPreQ(String headStoreNo, String source, StringHolder errCode, StringHolder errDesc, StringHolder giftPointsTotal, StringHolder productPointsTotal) throws java.rmi.RemoteException {
		// Queries by HeadStoreNo and Source; the gift and product point totals arrive as strings
		// in the last two holders, after ErrCode and ErrDesc.
		invoke("PointsCollectPreQ", new String[] { "HeadStoreNo", "Source" }, new Object[] { headStoreNo, source }, new String[] { "ErrCode", "ErrDesc", "GiftPointsTotal", "ProductPointsTotal" }, errCode, errDesc, giftPointsTotal, productPointsTotal);
	}
}
