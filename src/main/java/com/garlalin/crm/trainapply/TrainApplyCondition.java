package com.garlalin.crm.trainapply;

/**
 * Condition of the train applications list (applicant, state, type); on an edit, fileId lists
 * the attachment ids to remove, comma separated.
 */
public class TrainApplyCondition {

	/**
	 * list.do overwrites this with the current employee's id, so a value sent by the client is not
	 * used there.
	 */
	private String applyerId;
	private String state;
	private String type;
	private String fileId;

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
}
