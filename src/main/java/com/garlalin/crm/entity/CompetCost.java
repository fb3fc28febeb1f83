/*
 * Holds one cost record for a competition, tied to it by competitionId, with a total cost, a fee
 * type, chain, market and partner cost splits and a ranking, all kept as plain fields with
 * accessors.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

public class CompetCost extends BaseEntity implements Serializable{
	/**
	 * Fixed stream id of 1, so serialized instances stay readable after a recompile while the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String competitionId;
	/**
	 * The costs are boxed Doubles and places is a boxed Integer, so each is null until set and
	 * unboxing an unset one throws NullPointerException; nothing here ties cost to the sum of the
	 * three splits.
	 */
	private Double cost;
	private String feeType;
	private Double chainCost;    // 连锁费用
	private Double marketCost;   // 市场费用
	private Double partnerCost;  // 客户费用
	private Integer places;      // 排名
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCompetitionId() {
		return competitionId;
	}
	public void setCompetitionId(String competitionId) {
		this.competitionId = competitionId;
	}
	public Double getCost() {
		return cost;
	}
	public void setCost(Double cost) {
		this.cost = cost;
	}
	public String getFeeType() {
		return feeType;
	}
	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}
	public Double getChainCost() {
		return chainCost;
	}
	public void setChainCost(Double chainCost) {
		this.chainCost = chainCost;
	}
	public Double getMarketCost() {
		return marketCost;
	}
	public void setMarketCost(Double marketCost) {
		this.marketCost = marketCost;
	}
	public Double getPartnerCost() {
		return partnerCost;
	}
	public void setPartnerCost(Double partnerCost) {
		this.partnerCost = partnerCost;
	}
	public Integer getPlaces() {
		return places;
	}
	public void setPlaces(Integer places) {
		this.places = places;
	}
	
	
}
