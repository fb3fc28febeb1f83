/*
 * Forwards addReview to a port looked up from the locator on first use and then reused, so the
 * address setting is read once per proxy.
 */
package com.landray.kmss.km.review.webservice;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

/**
 * Lazy wrapper around the OA review port at its configured address.
 */
public class IKmReviewWebserviceServiceProxy implements IKmReviewWebserviceService {

	private IKmReviewWebserviceService port;

	public String addReview(KmReviewParamterForm form) throws RemoteException, Exception {
		if (port == null) {
			try {
				// A failed lookup leaves port null, so the next call tries again.
				port = new IKmReviewWebserviceServiceServiceLocator().getIKmReviewWebserviceServicePort();
			} catch (ServiceException e) {
				throw new RemoteException("OA review service unavailable", e);
			}
		}
		return port.addReview(form);
	}
}
