/*
 * Builds clients of the review port: the no-argument getter reads the oa_review_url setting on
 * every call, turns it into a URL and hands it to the URL overload, which wraps it in a SOAP
 * binding stub tied to this service.
 */
package com.landray.kmss.km.review.webservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import com.garlalin.util.StringUtils;

/**
 * Axis service of the OA review endpoint, whose address is the setting oa_review_url.
 */
public class IKmReviewWebserviceServiceServiceLocator extends org.apache.axis.client.Service
		implements IKmReviewWebserviceServiceService {

	private static final long serialVersionUID = 1L;

	public String getIKmReviewWebserviceServicePortAddress() {
		return StringUtils.getConfigure("oa_review_url");
	}

	public IKmReviewWebserviceService getIKmReviewWebserviceServicePort() throws ServiceException {
		try {
			// A malformed address surfaces as a ServiceException.
			return getIKmReviewWebserviceServicePort(new URL(getIKmReviewWebserviceServicePortAddress()));
		} catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
	}

	public IKmReviewWebserviceService getIKmReviewWebserviceServicePort(URL portAddress) throws ServiceException {
		return new IKmReviewWebserviceServiceSoapBindingStub(portAddress, this);
	}
}
