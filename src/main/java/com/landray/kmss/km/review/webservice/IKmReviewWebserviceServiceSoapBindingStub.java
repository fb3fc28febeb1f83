/*
 * Sends one addReview request as a document/literal wrapped SOAP call and returns the reply as
 * text. Each call is built fresh: the cached endpoint is applied, both form bean types are
 * registered for serialization, and the single form travels as the unqualified part arg0.
 */
package com.landray.kmss.km.review.webservice;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Axis client of the OA review port.
 */
public class IKmReviewWebserviceServiceSoapBindingStub extends org.apache.axis.client.Stub
		implements IKmReviewWebserviceService {

	static final String NS = "http://webservice.review.km.kmss.landray.com/";

	public IKmReviewWebserviceServiceSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) {
		super.service = service;
		super.cachedEndpoint = endpointURL;
	}

	public String addReview(KmReviewParamterForm form) throws RemoteException {
		Call call;
		try {
			call = super._createCall();
		} catch (ServiceException e) {
			throw new AxisFault("Failure trying to get the Call object", e);
		}
		if (super.cachedEndpoint != null) {
			call.setTargetEndpointAddress(super.cachedEndpoint);
		}
		call.setOperationStyle("wrapped");
		call.setOperationUse("literal");
		// With no encoding style, no xsi:type attributes and no multi-ref elements, the body is
		// plain literal XML in which every bean is written inline.
		call.setEncodingStyle(null);
		call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		QName formType = new QName(NS, "kmReviewParamterForm");
		QName attType = new QName(NS, "attachmentForm");
		// Without these mappings Axis could not write the form or its attachment array under the
		// service namespace.
		call.registerTypeMapping(KmReviewParamterForm.class, formType,
				new BeanSerializerFactory(KmReviewParamterForm.class, formType),
				new BeanDeserializerFactory(KmReviewParamterForm.class, formType));
		call.registerTypeMapping(AttachmentForm.class, attType, new BeanSerializerFactory(AttachmentForm.class, attType),
				new BeanDeserializerFactory(AttachmentForm.class, attType));
		call.setOperationName(new QName(NS, "addReview"));
		call.addParameter(new QName("", "arg0"), formType, KmReviewParamterForm.class, ParameterMode.IN);
		call.setReturnType(XMLType.XSD_STRING, String.class);
		call.setUseSOAPAction(true);
		call.setSOAPActionURI("");
		Object resp = call.invoke(new Object[] { form });
		// Axis may hand a fault back as the result instead of throwing it, so it is rethrown here;
		// any other reply is returned through toString, and null stays null.
		if (resp instanceof RemoteException) {
			throw (RemoteException) resp;
		}
		return resp == null ? null : resp.toString();
	}
}
