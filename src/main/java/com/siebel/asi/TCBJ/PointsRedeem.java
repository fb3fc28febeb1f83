/*
 * Remote points redemption: the request XML and source go in, and the error code, description and
 * response XML come out via holders.
 */
package com.siebel.asi.TCBJ;

/**
 * Points Redeem
 */
public interface PointsRedeem extends java.rmi.Remote {
    public void pointsRedeem(String inXml, String source, javax.xml.rpc.holders.StringHolder errCode, javax.xml.rpc.holders.StringHolder errDesc, javax.xml.rpc.holders.StringHolder outXml) throws java.rmi.RemoteException;
}
