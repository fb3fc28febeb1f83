/*
 * Forwards storePointsCollect to the port supplied by CRMRedemptionTxnWSLocator, hiding lookup and
 * endpoint handling. Both constructors call the private initializer, and getStorePointsCollect and
 * storePointsCollect call it again whenever the port is null, so a failed lookup is retried rather
 * than kept. getEndpoint reports _endpoint, which is pushed to the stub whenever it is set.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.holders.StringHolder;

public class StorePointsCollectProxy implements StorePointsCollect {
  private String _endpoint = null;
  /**
   * Null before a successful lookup; the initializer is the only code that assigns it.
   */
  private StorePointsCollect storePointsCollect = null;
  
  public StorePointsCollectProxy() {
    _initStorePointsCollectProxy();
  }
  
  public StorePointsCollectProxy(String endpoint) {
    _endpoint = endpoint;
    _initStorePointsCollectProxy();
  }
  
  private void _initStorePointsCollectProxy() {
    try {
      storePointsCollect = (new CRMRedemptionTxnWSLocator()).getStorePointsCollect();
      if (storePointsCollect != null) {
        if (_endpoint != null)
          ((Stub)storePointsCollect)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((Stub)storePointsCollect)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (storePointsCollect != null)
      ((Stub)storePointsCollect)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public StorePointsCollect getStorePointsCollect() {
    if (storePointsCollect == null)
      _initStorePointsCollectProxy();
    return storePointsCollect;
  }
  
  /**
   * Results are read from the four StringHolder arguments after the call; the remote call may
   * throw RemoteException.
   */
  public void storePointsCollect(String headStoreNo, String source, StringHolder errCode, StringHolder errDesc, StringHolder totGiftPointsCollected, StringHolder totProdPointsCollected) throws java.rmi.RemoteException{
    if (storePointsCollect == null)
      _initStorePointsCollectProxy();
    storePointsCollect.storePointsCollect(headStoreNo, source, errCode, errDesc, totGiftPointsCollected, totProdPointsCollected);
  }
  
  
}
