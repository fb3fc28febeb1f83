package com.garlalin.crm.competition;

/**
 * Condition of the competition list and the extra fields of its form: the costs as JSON, and
 * on an edit the ids of the costs (delIds) and files (fileId) deleted, comma separated.
 */
public class CompetitionCondition {

	private String partnerId;
	private String json;
	/**
	 * Both lists are split on commas and empty pieces are skipped, so a trailing comma does no
	 * harm. Both must be non-null when an edit is saved.
	 */
	private String delIds;
	private String fileId;

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getDelIds() {
		return delIds;
	}

	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
}
