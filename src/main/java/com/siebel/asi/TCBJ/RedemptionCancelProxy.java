/*
 * Wraps the RedemptionCancel port from CRMRedemptionTxnWSLocator so callers need not handle
 * service lookup or stub properties. Lookup happens in both constructors and is repeated from
 * getRedemptionCancel and redemptionCancel while the port is null. The initializer and setEndpoint
 * keep _endpoint equal to the stub's endpoint address property.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.holders.StringHolder;

public class RedemptionCancelProxy implements RedemptionCancel {
  private String _endpoint = null;
  private RedemptionCancel redemptionCancel = null;
  
  public RedemptionCancelProxy() {
    _initRedemptionCancelProxy();
  }
  
  public RedemptionCancelProxy(String endpoint) {
    _endpoint = endpoint;
    _initRedemptionCancelProxy();
  }
  
  /**
   * The lookup must succeed before the stub can be cast and configured, hence the null check; a
   * thrown ServiceException leaves the field unchanged.
   */
  private void _initRedemptionCancelProxy() {
    try {
      redemptionCancel = (new CRMRedemptionTxnWSLocator()).getRedemptionCancel();
      if (redemptionCancel != null) {
        if (_endpoint != null)
          ((Stub)redemptionCancel)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((Stub)redemptionCancel)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * Example: new RedemptionCancelProxy() followed by setEndpoint(e) replaces the address copied
   * from the stub, so later cancels go to e.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (redemptionCancel != null)
      ((Stub)redemptionCancel)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public RedemptionCancel getRedemptionCancel() {
    if (redemptionCancel == null)
      _initRedemptionCancelProxy();
    return redemptionCancel;
  }
  
  public void redemptionCancel(String orderSN, String txnIdList , String clerkMobileNo, String storeNo, String POSNum, String source, StringHolder errCode, StringHolder errDesc, StringHolder outXml) throws java.rmi.RemoteException{
    if (redemptionCancel == null)
      _initRedemptionCancelProxy();
    redemptionCancel.redemptionCancel(orderSN, txnIdList , clerkMobileNo, storeNo, POSNum, source, errCode, errDesc, outXml);
  }
  
}
