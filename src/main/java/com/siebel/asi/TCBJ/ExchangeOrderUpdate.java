/*
 * Remote contract for updating an exchange order: XML and source go in, and the error code and
 * description come back through holders.
 */
package com.siebel.asi.TCBJ;

/**
 * Exchange Order Update
 */
public interface ExchangeOrderUpdate extends java.rmi.Remote {
    public void exchangeOrderUpdate(String inXml, String source, javax.xml.rpc.holders.StringHolder errCode, javax.xml.rpc.holders.StringHolder errDesc) throws java.rmi.RemoteException;
}
