/*
 * Delegates ExchangeOrderUpdate calls to the port that CRMRedemptionTxnWSLocator supplies, looking
 * it up lazily and keeping its endpoint address in step with _endpoint. The constructors, and the
 * getter and update method while the port is null, all run the same initializer. As a result, an
 * endpoint passed to setEndpoint before a successful lookup is still applied once the lookup
 * succeeds.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.holders.StringHolder;

public class ExchangeOrderUpdateProxy implements ExchangeOrderUpdate {
  private String _endpoint = null;
  private ExchangeOrderUpdate exchangeOrderUpdate = null;
  
  public ExchangeOrderUpdateProxy() {
    _initExchangeOrderUpdateProxy();
  }
  
  public ExchangeOrderUpdateProxy(String endpoint) {
    _endpoint = endpoint;
    _initExchangeOrderUpdateProxy();
  }
  
  /**
   * A ServiceException is swallowed, leaving exchangeOrderUpdate null; the next getter or update
   * call tries the lookup again.
   */
  private void _initExchangeOrderUpdateProxy() {
    try {
      exchangeOrderUpdate = (new CRMRedemptionTxnWSLocator()).getExchangeOrderUpdate();
      if (exchangeOrderUpdate != null) {
        if (_endpoint != null)
          ((Stub)exchangeOrderUpdate)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((Stub)exchangeOrderUpdate)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * With no port yet, the value is only stored; the next initializer run sees a non-null _endpoint
   * and sets it on the stub.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (exchangeOrderUpdate != null)
      ((Stub)exchangeOrderUpdate)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public ExchangeOrderUpdate getExchangeOrderUpdate() {
    if (exchangeOrderUpdate == null)
      _initExchangeOrderUpdateProxy();
    return exchangeOrderUpdate;
  }
  
  public void exchangeOrderUpdate(String inXml, String source, StringHolder errCode, StringHolder errDesc) throws java.rmi.RemoteException{
    if (exchangeOrderUpdate == null)
      _initExchangeOrderUpdateProxy();
    exchangeOrderUpdate.exchangeOrderUpdate(inXml, source, errCode, errDesc);
  }
  
  
}
