/*
 * Remote redemption detail query that takes input XML, member and transaction search expressions,
 * paging values, and view and query modes; results come back in holders.
 */
package com.siebel.asi.TCBJ;

/**
 * RedemptionDetailQuery
 */
public interface RedemptionDetailQuery extends java.rmi.Remote {
    public void redemptionDetailQuery(String inXml, String memSearchExpr, String txnSearchExpr, String pageSize, String viewMode, String source, String startRowNum, String queryMode, javax.xml.rpc.holders.StringHolder errCode, javax.xml.rpc.holders.StringHolder errDesc, javax.xml.rpc.holders.StringHolder outXml) throws java.rmi.RemoteException;
}
