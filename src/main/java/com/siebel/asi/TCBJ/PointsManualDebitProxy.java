/*
 * Forwards PointsManualDebit calls to a port obtained lazily from CRMRedemptionTxnWSLocator and
 * keeps the stub's endpoint address matched to _endpoint. The initializer runs at construction,
 * and again from the getter or debit call whenever the port is still null. Later calls therefore
 * retry a lookup that threw ServiceException.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.holders.StringHolder;

public class PointsManualDebitProxy implements PointsManualDebit {
  /**
   * Null until it is filled by a constructor argument, by setEndpoint, or by a successful lookup
   * with no override.
   */
  private String _endpoint = null;
  private PointsManualDebit pointsManualDebit = null;
  
  public PointsManualDebitProxy() {
    _initPointsManualDebitProxy();
  }
  
  public PointsManualDebitProxy(String endpoint) {
    _endpoint = endpoint;
    _initPointsManualDebitProxy();
  }
  
  private void _initPointsManualDebitProxy() {
    try {
      pointsManualDebit = (new CRMRedemptionTxnWSLocator()).getPointsManualDebit();
      if (pointsManualDebit != null) {
        if (_endpoint != null)
          ((Stub)pointsManualDebit)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((Stub)pointsManualDebit)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * The stub is updated at once only if the port exists; otherwise the stored value takes effect
   * at the next initializer run.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (pointsManualDebit != null)
      ((Stub)pointsManualDebit)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public PointsManualDebit getPointsManualDebit() {
    if (pointsManualDebit == null)
      _initPointsManualDebitProxy();
    return pointsManualDebit;
  }
  
  public void pointsManualDebit(String inXml, String source, StringHolder errCode, StringHolder errDesc, StringHolder outXml) throws java.rmi.RemoteException{
    if (pointsManualDebit == null)
      _initPointsManualDebitProxy();
    pointsManualDebit.pointsManualDebit(inXml, source, errCode, errDesc, outXml);
  }
  
  
}
