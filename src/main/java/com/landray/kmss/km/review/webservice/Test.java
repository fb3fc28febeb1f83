/*
 * Manual run that sends one sample review through the proxy: a template id, a creator given as a
 * JSON object with a login name, and form values as one JSON string in which fd_subtable holds an
 * array per subtable column.
 */
package com.landray.kmss.km.review.webservice;

import java.rmi.RemoteException;

import org.apache.axis.AxisFault;

public class Test {

	public static void main(String[] args) throws AxisFault {
		IKmReviewWebserviceService impl = new IKmReviewWebserviceServiceProxy();

		KmReviewParamterForm form = new KmReviewParamterForm();

		form.setFdTemplateId("13bdb8811f57a534347ce9647b6984cf");
		form.setDocCreator("{\"LoginName\": \"test.user@company.example\"}");
		String formValues = "{\"business_type\":\"2\",\"business_id\":\"12345678\",\"fd_zgsq_applyerId\":\"A\", \"fd_pxsq_city\":\"测试城市\", \"fd_pxsq_trainNo\":\"30\",\"fd_pxsq_phone\":\"10000000000\",\"fd_pxsq_agent\":\"测试代理商\",\"fd_pxsq_applyDt\":\"2011-10-26\", \"fd_subtable\":{\"fd_subtable.fd_test_property\":[\"555555\",\"777777\"]}}";
		form.setFormValues(formValues);
		// Failures are printed and main ends normally.
		try {
			impl.addReview(form);

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
