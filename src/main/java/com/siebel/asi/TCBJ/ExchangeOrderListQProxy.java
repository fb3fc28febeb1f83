/*
 * Wraps the ExchangeOrderListQ port from CRMRedemptionTxnWSLocator behind the same interface,
 * handling both port lookup and the endpoint address. Both constructors run the private
 * initializer. The query method and the port getter run it again while the port is still null, so
 * a lookup that failed earlier is retried on the next use.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.holders.StringHolder;

public class ExchangeOrderListQProxy implements ExchangeOrderListQ {
  private String _endpoint = null;
  /**
   * Stays null until a lookup succeeds; it is cast to javax.xml.rpc.Stub whenever the endpoint
   * address is read or set.
   */
  private ExchangeOrderListQ exchangeOrderListQ = null;
  
  public ExchangeOrderListQProxy() {
    _initExchangeOrderListQProxy();
  }
  
  public ExchangeOrderListQProxy(String endpoint) {
    _endpoint = endpoint;
    _initExchangeOrderListQProxy();
  }
  
  private void _initExchangeOrderListQProxy() {
    try {
      exchangeOrderListQ = (new CRMRedemptionTxnWSLocator()).getExchangeOrderListQ();
      if (exchangeOrderListQ != null) {
        // A given endpoint overrides the stub's address; with none, the stub's own address is
        // copied back so getEndpoint reports the address that calls will use.
        if (_endpoint != null)
          ((Stub)exchangeOrderListQ)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((Stub)exchangeOrderListQ)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (exchangeOrderListQ != null)
      ((Stub)exchangeOrderListQ)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public ExchangeOrderListQ getExchangeOrderListQ() {
    if (exchangeOrderListQ == null)
      _initExchangeOrderListQProxy();
    return exchangeOrderListQ;
  }
  
  public void exchangeOrderListQ(String pageSize, String sortSpec, String source, String startRowNum, String searchExpr, StringHolder errCode, StringHolder errDesc, StringHolder outXml) throws java.rmi.RemoteException{
    if (exchangeOrderListQ == null)
      _initExchangeOrderListQProxy();
    exchangeOrderListQ.exchangeOrderListQ(pageSize, sortSpec, source, startRowNum, searchExpr, errCode, errDesc, outXml);
  }
  
  
}
