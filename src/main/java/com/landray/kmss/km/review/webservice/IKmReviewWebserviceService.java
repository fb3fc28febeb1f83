/*
 * Remote service contract: one call sends a parameter form and returns a String result.
 */
package com.landray.kmss.km.review.webservice;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IKmReviewWebserviceService extends Remote{

    public String addReview(KmReviewParamterForm form) throws RemoteException, Exception;
	
}
