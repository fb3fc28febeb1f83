/*
 * JAX-RPC service contract that supplies the review port either at its configured endpoint address
 * or at a caller-supplied URL.
 */
package com.landray.kmss.km.review.webservice;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface IKmReviewWebserviceServiceService extends Service {

    public java.lang.String getIKmReviewWebserviceServicePortAddress();

    public IKmReviewWebserviceService getIKmReviewWebserviceServicePort() throws ServiceException;

    /**
     * Targets the given URL instead of the configured address; ServiceException signals that no
     * port was obtained.
     */
    public IKmReviewWebserviceService getIKmReviewWebserviceServicePort(URL portAddress) throws ServiceException;

}
