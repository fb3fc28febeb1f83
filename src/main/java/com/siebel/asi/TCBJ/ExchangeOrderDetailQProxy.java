/*
 * Forwards ExchangeOrderDetailQ calls to a stub obtained from a fresh CRMRedemptionTxnWSLocator,
 * keeping the endpoint the same on proxy and stub. The stub is built in the constructor and built
 * again whenever it is still null. An endpoint given before the stub exists is applied when it is
 * created; otherwise the proxy adopts the stub's configured endpoint.
 */
package com.siebel.asi.TCBJ;

public class ExchangeOrderDetailQProxy implements com.siebel.asi.TCBJ.ExchangeOrderDetailQ {
  private String _endpoint = null;
  private com.siebel.asi.TCBJ.ExchangeOrderDetailQ exchangeOrderDetailQ = null;
  
  public ExchangeOrderDetailQProxy() {
    _initExchangeOrderDetailQProxy();
  }
  
  public ExchangeOrderDetailQProxy(String endpoint) {
    _endpoint = endpoint;
    _initExchangeOrderDetailQProxy();
  }
  
  /**
   * A ServiceException, such as one for an unparseable configured address, is swallowed, and so is
   * a null returned on AxisFault. Either way the stub stays null, and the forwarding call then
   * throws NullPointerException.
   */
  private void _initExchangeOrderDetailQProxy() {
    try {
      exchangeOrderDetailQ = (new com.siebel.asi.TCBJ.CRMRedemptionTxnWSLocator()).getExchangeOrderDetailQ();
      if (exchangeOrderDetailQ != null) {
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)exchangeOrderDetailQ)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)exchangeOrderDetailQ)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (exchangeOrderDetailQ != null)
      ((javax.xml.rpc.Stub)exchangeOrderDetailQ)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public com.siebel.asi.TCBJ.ExchangeOrderDetailQ getExchangeOrderDetailQ() {
    if (exchangeOrderDetailQ == null)
      _initExchangeOrderDetailQProxy();
    return exchangeOrderDetailQ;
  }
  
  public void exchangeOrderDetailQ(java.lang.String inputTxn, java.lang.String searchExp, javax.xml.rpc.holders.StringHolder errorCode, javax.xml.rpc.holders.StringHolder errorMessage, javax.xml.rpc.holders.StringHolder xmlOutput) throws java.rmi.RemoteException{
    if (exchangeOrderDetailQ == null)
      _initExchangeOrderDetailQProxy();
    exchangeOrderDetailQ.exchangeOrderDetailQ(inputTxn, searchExp, errorCode, errorMessage, xmlOutput);
  }
  
  
}
