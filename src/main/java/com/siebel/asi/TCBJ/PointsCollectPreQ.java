/*
 * Remote pre-query of collectable points for a head store; the point totals and error details come
 * back in holders.
 */
package com.siebel.asi.TCBJ;

import java.rmi.Remote;

import javax.xml.rpc.holders.StringHolder;

public interface PointsCollectPreQ extends Remote {
  public void pointsCollectPreQ(String headStoreNo, String source, StringHolder errCode, StringHolder errDesc, StringHolder giftPointsTotal, StringHolder productPointsTotal) throws java.rmi.RemoteException;
}
