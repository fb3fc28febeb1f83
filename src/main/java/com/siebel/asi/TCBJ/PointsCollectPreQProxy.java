/*
 * Gives callers a PointsCollectPreQ that forwards to the port fetched from
 * CRMRedemptionTxnWSLocator, creating that port when it is first needed. The endpoint address is
 * held both in _endpoint and on the stub. A constructor argument or setEndpoint writes it to the
 * stub, while no-argument construction copies the stub's address into _endpoint.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.holders.StringHolder;

public class PointsCollectPreQProxy implements PointsCollectPreQ {
  private String _endpoint = null;
  private PointsCollectPreQ pointsCollectPreQ = null;
  
  public PointsCollectPreQProxy() {
    _initPointsCollectPreQProxy();
  }
  
  public PointsCollectPreQProxy(String endpoint) {
    _endpoint = endpoint;
    _initPointsCollectPreQProxy();
  }
  
  /**
   * Reached from both constructors and, while pointsCollectPreQ is null, from the getter and the
   * query; a ServiceException from the lookup is caught so it does not escape the constructor.
   */
  private void _initPointsCollectPreQProxy() {
    try {
      pointsCollectPreQ = (new CRMRedemptionTxnWSLocator()).getPointsCollectPreQ();
      if (pointsCollectPreQ != null) {
        if (_endpoint != null)
          ((Stub)pointsCollectPreQ)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((Stub)pointsCollectPreQ)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (pointsCollectPreQ != null)
      ((Stub)pointsCollectPreQ)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public PointsCollectPreQ getPointsCollectPreQ() {
    if (pointsCollectPreQ == null)
      _initPointsCollectPreQProxy();
    return pointsCollectPreQ;
  }
  
  /**
   * The method returns void: the error code, error description and the two point totals are read
   * from the holders after the call.
   */
  public void pointsCollectPreQ(String headStoreNo, String source, StringHolder errCode, StringHolder errDesc, StringHolder giftPointsTotal, StringHolder productPointsTotal) throws java.rmi.RemoteException{
    if (pointsCollectPreQ == null)
      _initPointsCollectPreQProxy();
    pointsCollectPreQ.pointsCollectPreQ(headStoreNo, source, errCode, errDesc, giftPointsTotal, productPointsTotal);
  }
  
  
}
