/*
 * Makes a PointsRedeem usable with an optional endpoint override by delegating to the port from
 * CRMRedemptionTxnWSLocator. The private initializer fetches that port, then either writes
 * _endpoint onto the stub or, if _endpoint is null, copies the stub's address into it. The getter
 * and pointsRedeem call the initializer again while the port is null.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.holders.StringHolder;

public class PointsRedeemProxy implements PointsRedeem {
  private String _endpoint = null;
  private PointsRedeem pointsRedeem = null;
  
  public PointsRedeemProxy() {
    _initPointsRedeemProxy();
  }
  
  public PointsRedeemProxy(String endpoint) {
    _endpoint = endpoint;
    _initPointsRedeemProxy();
  }
  
  private void _initPointsRedeemProxy() {
    try {
      pointsRedeem = (new CRMRedemptionTxnWSLocator()).getPointsRedeem();
      if (pointsRedeem != null) {
        if (_endpoint != null)
          ((Stub)pointsRedeem)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((Stub)pointsRedeem)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (pointsRedeem != null)
      ((Stub)pointsRedeem)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  /**
   * Returns the underlying port, which is null when the retried lookup also throws
   * ServiceException.
   */
  public PointsRedeem getPointsRedeem() {
    if (pointsRedeem == null)
      _initPointsRedeemProxy();
    return pointsRedeem;
  }
  
  /**
   * Outputs arrive in errCode, errDesc and outXml.
   */
  public void pointsRedeem(String inXml, String source, StringHolder errCode, StringHolder errDesc, StringHolder outXml) throws java.rmi.RemoteException{
    if (pointsRedeem == null)
      _initPointsRedeemProxy();
    pointsRedeem.pointsRedeem(inXml, source, errCode, errDesc, outXml);
  }
  
  
}
