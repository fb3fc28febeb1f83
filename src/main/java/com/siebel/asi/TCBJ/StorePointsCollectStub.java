package com.siebel.asi.TCBJ;

import javax.xml.rpc.holders.StringHolder;

/**
 * Axis client of the StorePointsCollect port.
 */
public class StorePointsCollectStub extends RedemptionStub implements StorePointsCollect {

	public StorePointsCollectStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
		super(endpointURL, service);
	}

	public void storePointsCollect(String headStoreNo, String source, StringHolder errCode, StringHolder errDesc, StringHolder totGiftPointsCollected, StringHolder totProdPointsCollected) throws java.rmi.RemoteException {
		// Two inputs and four outputs. The holders are filled in the order of the output names:
		// ErrCode, ErrDesc, then the gift total before the product total.
		invoke("StorePointsCollect", new String[] { "HeadStoreNo", "Source" }, new Object[] { headStoreNo, source }, new String[] { "ErrCode", "ErrDesc", "TotGiftPointsCollected", "TotProdPointsCollected" }, errCode, errDesc, totGiftPointsCollected, totProdPointsCollected);
	}
}
