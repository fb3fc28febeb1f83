/*
 * Remote paged list query: a transaction string, a search expression, a sort expression, and start
 * row and page size as strings; results return through StringHolders.
 */
package com.siebel.asi.TCBJ;

public interface ExchangeOrderListQ extends java.rmi.Remote {
    public void exchangeOrderListQ(java.lang.String inputTxn, java.lang.String searchExp, java.lang.String sortExpr, java.lang.String startRowNum, java.lang.String pageSize, javax.xml.rpc.holders.StringHolder errorCode, javax.xml.rpc.holders.StringHolder errorMessage, javax.xml.rpc.holders.StringHolder xmlOutput) throws java.rmi.RemoteException;
}
