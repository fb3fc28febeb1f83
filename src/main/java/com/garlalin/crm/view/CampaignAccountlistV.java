package com.garlalin.crm.view;

import java.io.Serializable;

/**
 * A row of the CampaignAccountlistV view: a channel account (accountId) that a campaign is sent to.
 */
public class CampaignAccountlistV implements Serializable {

	/**
	 * Changing serialVersionUID makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String campaignId;
	private String accountId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
