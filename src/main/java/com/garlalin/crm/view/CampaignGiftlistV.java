package com.garlalin.crm.view;

import java.io.Serializable;

/**
 * A row of the CampaignGiftlistV view: a gift of a campaign.
 */
public class CampaignGiftlistV implements Serializable {

	/**
	 * Changing serialVersionUID breaks deserializing instances written before the change.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String campaignId;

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
}
