/*
 * Shared Axis client for the redemption service operations. A subclass passes the operation name,
 * the input part names with their values, and the output part names with matching holders; invoke
 * builds the operation description, configures a fresh Call from the stub's cached settings, sends
 * it, and copies each named output into its holder as a string.
 */
package com.siebel.asi.TCBJ;

import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.soap.SOAPConstants;

/**
 * Axis client base of the redemption service ports: each operation is a document/literal wrapped
 * call whose parts are strings.
 */
public abstract class RedemptionStub extends org.apache.axis.client.Stub {

	static final String NS = "http://siebel.com/asi/TCBJ";

	protected RedemptionStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
		// A null service is replaced by a new Axis service; a given service must be an Axis
		// Service, as the cast on the next line requires.
		super.service = service == null ? new org.apache.axis.client.Service() : service;
		((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
		super.cachedEndpoint = endpointURL;
	}

	/**
	 * Calls the operation with the inputs named in (values in the same order) and puts the outputs
	 * named out into the holders, in the same order.
	 */
	protected void invoke(String operation, String[] in, Object[] values, String[] out, StringHolder... holders)
			throws RemoteException {
		// The description is rebuilt on each call, with every input and output declared as an
		// xsd:string part in the service namespace and no return value.
		OperationDesc oper = new OperationDesc();
		oper.setName(operation);
		for (String name : in) {
			oper.addParameter(new ParameterDesc(new QName(NS, name), ParameterDesc.IN, XMLType.XSD_STRING,
					String.class, false, false));
		}
		for (String name : out) {
			oper.addParameter(new ParameterDesc(new QName(NS, name), ParameterDesc.OUT, XMLType.XSD_STRING,
					String.class, false, false));
		}
		oper.setReturnType(XMLType.AXIS_VOID);
		oper.setStyle(Style.WRAPPED);
		oper.setUse(Use.LITERAL);
		Call call;
		try {
			call = super._createCall();
		} catch (ServiceException e) {
			throw new AxisFault("Failure trying to get the Call object", e);
		}
		// Credentials, endpoint, timeout, port name and properties set on the stub are copied onto
		// the call only when present.
		if (super.cachedUsername != null) {
			call.setUsername(super.cachedUsername);
		}
		if (super.cachedPassword != null) {
			call.setPassword(super.cachedPassword);
		}
		if (super.cachedEndpoint != null) {
			call.setTargetEndpointAddress(super.cachedEndpoint);
		}
		if (super.cachedTimeout != null) {
			call.setTimeout(super.cachedTimeout);
		}
		if (super.cachedPortName != null) {
			call.setPortName(super.cachedPortName);
		}
		for (Map.Entry<Object, Object> p : super.cachedProperties.entrySet()) {
			call.setProperty((String) p.getKey(), p.getValue());
		}
		call.setOperation(oper);
		call.setUseSOAPAction(true);
		// For PointsRedeem the SOAPAction is document/ followed by the namespace, a colon and
		// PointsRedeem.
		call.setSOAPActionURI("document/" + NS + ":" + operation);
		call.setEncodingStyle(null);
		call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
		call.setOperationName(new QName(NS, operation));
		setRequestHeaders(call);
		setAttachments(call);
		Object resp = call.invoke(values);
		if (resp instanceof RemoteException) {
			throw (RemoteException) resp;
		}
		extractAttachments(call);
		Map<?, ?> output = call.getOutputParams();
		// Outputs are matched by qualified name, not position; the holders array needs at least as
		// many entries as out, and a part absent from the reply leaves its holder null.
		for (int i = 0; i < out.length; i++) {
			Object v = output.get(new QName(NS, out[i]));
			holders[i].value = v == null ? null : v.toString();
		}
	}
}
