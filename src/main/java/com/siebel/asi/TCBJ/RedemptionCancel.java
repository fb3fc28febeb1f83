/*
 * Remote cancellation of a redemption by order and transaction list, with clerk, store and POS
 * details; results return through holders.
 */
package com.siebel.asi.TCBJ;

import java.rmi.Remote;

import javax.xml.rpc.holders.StringHolder;

public interface RedemptionCancel extends Remote {
  public void redemptionCancel(String orderSN, String txnIdList , String clerkMobileNo, String storeNo, String POSNum, String source, StringHolder errCode, StringHolder errDesc, StringHolder outXml) throws java.rmi.RemoteException;
}
