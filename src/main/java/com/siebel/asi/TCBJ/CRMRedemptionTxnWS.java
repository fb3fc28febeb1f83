/*
 * JAX-RPC service contract exposing nine ports for points, redemption and exchange-order
 * operations. Every port comes as the same triple of members: a getter for its endpoint address, a
 * no-argument getter for the port itself, and an overload that takes a caller-supplied URL
 * instead. Callers obtain one port at a time and invoke its operations. No state shared between
 * the ports is declared here.
 */
package com.siebel.asi.TCBJ;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface CRMRedemptionTxnWS extends Service {
    /**
     * Address getters return plain Strings, so a caller who wants to pass one to a URL overload
     * must first convert it to java.net.URL.
     */
    public java.lang.String getPointsRedeemAddress();

    public PointsRedeem getPointsRedeem() throws ServiceException;

    /**
     * ServiceException here reports failure to obtain the port, which is distinct from errors
     * raised later by calls made on it.
     */
    public PointsRedeem getPointsRedeem(java.net.URL portAddress) throws ServiceException;

    public java.lang.String getExchangeOrderDetailQAddress();

    public ExchangeOrderDetailQ getExchangeOrderDetailQ() throws ServiceException;

    public ExchangeOrderDetailQ getExchangeOrderDetailQ(java.net.URL portAddress) throws ServiceException;

    public java.lang.String getPointsCollectPreQAddress();

    public PointsCollectPreQ getPointsCollectPreQ() throws ServiceException;

    public PointsCollectPreQ getPointsCollectPreQ(java.net.URL portAddress) throws ServiceException;

    public java.lang.String getRedemptionDetailQueryAddress();

    public RedemptionDetailQuery getRedemptionDetailQuery() throws ServiceException;

    public RedemptionDetailQuery getRedemptionDetailQuery(java.net.URL portAddress) throws ServiceException;

    public java.lang.String getExchangeOrderUpdateAddress();

    public ExchangeOrderUpdate getExchangeOrderUpdate() throws ServiceException;

    public ExchangeOrderUpdate getExchangeOrderUpdate(java.net.URL portAddress) throws ServiceException;

    public java.lang.String getPointsManualDebitAddress();

    public PointsManualDebit getPointsManualDebit() throws ServiceException;

    public PointsManualDebit getPointsManualDebit(java.net.URL portAddress) throws ServiceException;

    public java.lang.String getRedemptionCancelAddress();

    public RedemptionCancel getRedemptionCancel() throws ServiceException;

    public RedemptionCancel getRedemptionCancel(java.net.URL portAddress) throws ServiceException;

    public java.lang.String getStorePointsCollectAddress();

    public StorePointsCollect getStorePointsCollect() throws ServiceException;

    public StorePointsCollect getStorePointsCollect(java.net.URL portAddress) throws ServiceException;

    public java.lang.String getExchangeOrderListQAddress();

    public ExchangeOrderListQ getExchangeOrderListQ() throws ServiceException;

    /**
     * Last of the nine port groups; a port added to this service should bring all three members so
     * it matches the others.
     */
    public ExchangeOrderListQ getExchangeOrderListQ(java.net.URL portAddress) throws ServiceException;
}
