/*
 * Remote store points collection for a head store; the error details and the total gift and
 * product points collected return via holders.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.holders.StringHolder;

/**
 * Store Points Collect Operation
 */
public interface StorePointsCollect extends java.rmi.Remote {
    public void storePointsCollect(String headStoreNo, String source, StringHolder errCode, StringHolder errDesc, StringHolder totGiftPointsCollected, StringHolder totProdPointsCollected) throws java.rmi.RemoteException;
}
