/*
 * Client of the RedemptionCancel operation, built on the shared call logic of RedemptionStub.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.holders.StringHolder;

/**
 * Axis client of the RedemptionCancel port.
 */
public class RedemptionCancelStub extends RedemptionStub implements RedemptionCancel {

	public RedemptionCancelStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
		super(endpointURL, service);
	}

	public void redemptionCancel(String orderSN, String txnIdList, String clerkMobileNo, String storeNo, String POSNum, String source, StringHolder errCode, StringHolder errDesc, StringHolder outXml) throws java.rmi.RemoteException {
		// The six inputs are sent in the order listed, OrderSN through Source, each as a string;
		// ErrCode, ErrDesc and OutXml are written into the holders in that order.
		invoke("RedemptionCancel", new String[] { "OrderSN", "TxnIdList", "ClerkMobileNo", "StoreNo", "POSNum", "Source" }, new Object[] { orderSN, txnIdList, clerkMobileNo, storeNo, POSNum, source }, new String[] { "ErrCode", "ErrDesc", "OutXml" }, errCode, errDesc, outXml);
	}
}
