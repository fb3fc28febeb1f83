package com.landray.kmss.km.review.webservice;

/**
 * The parameters of a new OA review: the flow template, the creator (a JSON object naming the
 * login), the form values (one JSON string) and the attachments.
 */
public class KmReviewParamterForm implements java.io.Serializable {

	/**
	 * Fixed at 1, so forms serialized by one build stay readable by another until this value
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private String fdTemplateId;

	private String docCreator;

	private String formValues;

	/**
	 * Stays null when no attachments are set, as in the test client.
	 */
	private AttachmentForm[] attachmentForms;

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(String docCreator) {
		this.docCreator = docCreator;
	}

	public String getFormValues() {
		return formValues;
	}

	public void setFormValues(String formValues) {
		this.formValues = formValues;
	}

	public AttachmentForm[] getAttachmentForms() {
		return attachmentForms;
	}

	public void setAttachmentForms(AttachmentForm[] attachmentForms) {
		this.attachmentForms = attachmentForms;
	}
}
