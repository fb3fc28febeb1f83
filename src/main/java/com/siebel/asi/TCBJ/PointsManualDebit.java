/*
 * Remote manual points debit: an XML request goes in, and the error code, description and response
 * XML are returned through holders.
 */
package com.siebel.asi.TCBJ;

/**
 * Points Manual Debit
 */
public interface PointsManualDebit extends java.rmi.Remote {
    public void pointsManualDebit(String inXml, String source, javax.xml.rpc.holders.StringHolder errCode, javax.xml.rpc.holders.StringHolder errDesc, javax.xml.rpc.holders.StringHolder outXml) throws java.rmi.RemoteException;
}
