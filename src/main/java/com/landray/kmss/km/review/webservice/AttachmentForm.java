package com.landray.kmss.km.review.webservice;

/**
 * A file attached to an OA review: its name, the form field it belongs to and its content.
 */
public class AttachmentForm implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String fdFileName;

	private String fdKey;

	private byte[] fdAttachment;

	public String getFdFileName() {
		return fdFileName;
	}

	public void setFdFileName(String fdFileName) {
		this.fdFileName = fdFileName;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public byte[] getFdAttachment() {
		return fdAttachment;
	}

	public void setFdAttachment(byte[] fdAttachment) {
		this.fdAttachment = fdAttachment;
	}
}
