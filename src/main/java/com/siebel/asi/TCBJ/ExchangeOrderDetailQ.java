/*
 * Remote operation that takes two input strings and returns an error code, an error message and
 * XML output through StringHolder out-parameters.
 */
package com.siebel.asi.TCBJ;

public interface ExchangeOrderDetailQ extends java.rmi.Remote {
    public void exchangeOrderDetailQ(java.lang.String inputTxn, java.lang.String searchExp, javax.xml.rpc.holders.StringHolder errorCode, javax.xml.rpc.holders.StringHolder errorMessage, javax.xml.rpc.holders.StringHolder xmlOutput) throws java.rmi.RemoteException;
}
