/*
 * Lets callers run the redemption detail query through a RedemptionDetailQuery that forwards to
 * the port from CRMRedemptionTxnWSLocator. The proxy fetches the port at construction and again on
 * demand while it is null. It mirrors the endpoint address between _endpoint and the stub, in
 * whichever direction the caller's input requires.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.holders.StringHolder;

public class RedemptionDetailQueryProxy implements RedemptionDetailQuery {
  private String _endpoint = null;
  private RedemptionDetailQuery redemptionDetailQuery = null;
  
  public RedemptionDetailQueryProxy() {
    _initRedemptionDetailQueryProxy();
  }
  
  public RedemptionDetailQueryProxy(String endpoint) {
    _endpoint = endpoint;
    _initRedemptionDetailQueryProxy();
  }
  
  /**
   * An endpoint from the constructor or an earlier setEndpoint is pushed to the stub; without one,
   * _endpoint takes the stub's address. A ServiceException is discarded and the port stays null.
   */
  private void _initRedemptionDetailQueryProxy() {
    try {
      redemptionDetailQuery = (new CRMRedemptionTxnWSLocator()).getRedemptionDetailQuery();
      if (redemptionDetailQuery != null) {
        if (_endpoint != null)
          ((Stub)redemptionDetailQuery)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((Stub)redemptionDetailQuery)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (redemptionDetailQuery != null)
      ((Stub)redemptionDetailQuery)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public RedemptionDetailQuery getRedemptionDetailQuery() {
    if (redemptionDetailQuery == null)
      _initRedemptionDetailQueryProxy();
    return redemptionDetailQuery;
  }
  
  /**
   * All eight input strings pass through unchanged; paging is given as the string values pageSize
   * and startRowNum.
   */
  public void redemptionDetailQuery(String inXml, String memSearchExpr, String txnSearchExpr, String pageSize, String viewMode, String source, String startRowNum, String queryMode, StringHolder errCode, StringHolder errDesc, StringHolder outXml) throws java.rmi.RemoteException{
    if (redemptionDetailQuery == null)
      _initRedemptionDetailQueryProxy();
    redemptionDetailQuery.redemptionDetailQuery(inXml, memSearchExpr, txnSearchExpr, pageSize, viewMode, source, startRowNum, queryMode, errCode, errDesc, outXml);
  }
  
  
}
