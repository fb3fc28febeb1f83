/*
 * Holds one competition record: partner, client and organisation contacts, region, date range,
 * numeric targets and ratios, and a status code, plus lists of cost lines and attached files. Most
 * members are plain accessors. Six joiner methods each walk competCosts and pull one column from
 * every cost line into a single quoted, comma-separated string. getStateName turns the status code
 * into a label wrapped in a span element. The joiners need competCosts set first, since they
 * iterate it without a null check.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.springframework.util.StringUtils;

public class Competition extends BaseEntity implements Serializable {
	/**
	 * Fixed at 1, so serialized instances keep the same version id when fields are added or
	 * removed; Java serialization otherwise computes one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String partnerId;
	private String id;
    private String bigArea;
    private String channelId;
    private String province;
    private String city;
	private String clientId;
	private String partnerUserName;
	private String partnerUserPhone;
	private String clientUserName;
	private String clientUserPhone;
	private String orgUserName;
	private String orgUserPhone;
	private Double lsxtMoney;
	private Double lsxtMonthly;
	private Double yybcjMonthly;
	private Double yybcjRatio;
	private Date startDate;
	private Date endDate;
	private Double comMonthlyTarget;
	private Double comSumTarget;
	private Integer days;
	private Double firstMonthly;
	private String firstProduct;
	private Double firstRatio;
	private Double growthRate;
	private Double marketRatio;
	private Double budgetRatio;
	private Double partnerRatio;
	private Double chainRatio;
	private Double orgMonthly;
	private Double orgRatio;
	private Double shopMonthly;
	private Double shopRatio;
	private Integer shopSum;
	private Integer shopSumJoin;
	private Double shopThreeMonthly;
	private Double threeMonthly;
	private String sketch;
	/**
	 * Status code. getStateName recognises "0", "1", "2", "3" and "9", and treats null or empty
	 * like "0".
	 */
	private String state;
	
	/**
	 * Source for all six joiner methods below. It must be non-null before any of them is called,
	 * or their for-each loop throws NullPointerException; an empty list is allowed.
	 */
	private List<CompetCost> competCosts;
	
	private List<ShoppeApplyFile> shoppeApplyFiles; 
	
	
	public List<ShoppeApplyFile> getShoppeApplyFiles() {
		return shoppeApplyFiles;
	}

	public void setShoppeApplyFiles(List<ShoppeApplyFile> shoppeApplyFiles) {
		this.shoppeApplyFiles = shoppeApplyFiles;
	}

	public List<CompetCost> getCompetCosts() {
		return competCosts;
	}

	public void setCompetCosts(List<CompetCost> competCosts) {
		this.competCosts = competCosts;
	}

	/**
	 * Builds a space followed by each cost line's getCost value in double quotes, separated by
	 * commas. For two lines with costs 5 and 8, the loop produces ` "5","8",` and the trailing
	 * comma is then cut, giving ` "5","8"`. Values join by string concatenation, so a null cost
	 * appears as "null" inside the quotes.
	 */
	public String getCosts(){
		// The one-character seed keeps the later substring valid for an empty list. There it trims
		// the space itself and returns "", where an empty seed would call substring(0, -1) and
		// throw.
		String cost=" ";
		for(CompetCost competCost:this.competCosts){
			cost = cost + "\"" + competCost.getCost() +"\",";
		}
		// Drops the last character, which is the trailing comma whenever the list has at least one
		// element.
		cost= cost.substring(0, cost.length()-1);
		return cost;
	}
	
	/**
	 * Same join as getCosts, over each line's getFeeType value; the result keeps the leading space
	 * and has no trailing comma.
	 */
	public String getfeeTypes(){
		String cost=" ";
		for(CompetCost competCost:this.competCosts){
			cost = cost + "\"" + competCost.getFeeType() + "\",";
		}
		cost= cost.substring(0, cost.length()-1);
		return cost;
	}
	
	/**
	 * Same join as getCosts, taking getChainCost from each line in list order.
	 */
	public String getchainCosts(){
		String cost=" ";
		for(CompetCost competCost:this.competCosts){
			cost = cost + "\"" + competCost.getChainCost() + "\",";
		}
		cost= cost.substring(0, cost.length()-1);
		return cost;
	}
	
	/**
	 * Same join as getCosts, taking getMarketCost from each line in list order.
	 */
	public String getMarketCosts(){
		String cost=" ";
		for(CompetCost competCost:this.competCosts){
			cost = cost + "\"" + competCost.getMarketCost() + "\",";
		}
		cost= cost.substring(0, cost.length()-1);
		return cost;
	}
	
	/**
	 * Same join as getCosts, taking getPartnerCost from each line in list order.
	 */
	public String getPartnerCosts(){
		String cost=" ";
		for(CompetCost competCost:this.competCosts){
			cost = cost + "\"" + competCost.getPartnerCost() + "\",";
		}
		cost= cost.substring(0, cost.length()-1);
		return cost;
	}
	
	/**
	 * Same join as getCosts, taking getPlaces from each line; an empty list yields an empty
	 * string.
	 */
	public String getPlacess(){
		String cost=" ";
		for(CompetCost competCost:this.competCosts){
			cost = cost + "\"" + competCost.getPlaces() + "\",";
		}
		cost= cost.substring(0, cost.length()-1);
		return cost;
	}
	
	/**
	 * Maps the status code to a display label and wraps it in a span. isEmpty is checked first, so
	 * a null state never reaches equals. Null, "" and "0" give the draft label, "1" pending
	 * approval, "2" approved, "3" not approved, and "9" voided.
	 */
	public String getStateName(){
		// Default label for any other code, such as "5" or " 0" with a leading space, since
		// matching uses exact equals.
		String name = "未知";
		if (StringUtils.isEmpty(this.state)||this.state.equals("0")) {
			name="草稿";
		} else if (this.state.equals("1")) {
			name="待审批";
		} else if (this.state.equals("2")) {
			name="审批通过";
		} else if (this.state.equals("3")) {
			name="审批不通过";
		} else if (this.state.equals("9")) {
			name="作废";
		} 
		// Returned as HTML markup, so callers placing it in a page get a span element rather than
		// plain text.
		return "<span>"+name+"</span>";
		
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBigArea() {
		return bigArea;
	}
	public void setBigArea(String bigArea) {
		this.bigArea = bigArea;
	}
	public Double getBudgetRatio() {
		return budgetRatio;
	}
	public void setBudgetRatio(Double budgetRatio) {
		this.budgetRatio = budgetRatio;
	}
	public Double getChainRatio() {
		return chainRatio;
	}
	public void setChainRatio(Double chainRatio) {
		this.chainRatio = chainRatio;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getClientUserName() {
		return clientUserName;
	}
	public void setClientUserName(String clientUserName) {
		this.clientUserName = clientUserName;
	}
	public String getClientUserPhone() {
		return clientUserPhone;
	}
	public void setClientUserPhone(String clientUserPhone) {
		this.clientUserPhone = clientUserPhone;
	}
	
	public Double getComMonthlyTarget() {
		return comMonthlyTarget;
	}
	public void setComMonthlyTarget(Double comMonthlyTarget) {
		this.comMonthlyTarget = comMonthlyTarget;
	}
	public Double getComSumTarget() {
		return comSumTarget;
	}
	public void setComSumTarget(Double comSumTarget) {
		this.comSumTarget = comSumTarget;
	}
	/**
	 * Boxed, so an unset count stays null rather than zero; callers that unbox it must check for
	 * null first.
	 */
	public Integer getDays() {
		return days;
	}
	public void setDays(Integer days) {
		this.days = days;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public Double getFirstMonthly() {
		return firstMonthly;
	}
	public void setFirstMonthly(Double firstMonthly) {
		this.firstMonthly = firstMonthly;
	}
	public String getFirstProduct() {
		return firstProduct;
	}
	public void setFirstProduct(String firstProduct) {
		this.firstProduct = firstProduct;
	}
	public Double getFirstRatio() {
		return firstRatio;
	}
	public void setFirstRatio(Double firstRatio) {
		this.firstRatio = firstRatio;
	}
	public Double getGrowthRate() {
		return growthRate;
	}
	public void setGrowthRate(Double growthRate) {
		this.growthRate = growthRate;
	}
	
	public Double getLsxtMoney() {
		return lsxtMoney;
	}
	public void setLsxtMoney(Double lsxtMoney) {
		this.lsxtMoney = lsxtMoney;
	}
	public Double getLsxtMonthly() {
		return lsxtMonthly;
	}
	public void setLsxtMonthly(Double lsxtMonthly) {
		this.lsxtMonthly = lsxtMonthly;
	}
	public Double getMarketRatio() {
		return marketRatio;
	}
	public void setMarketRatio(Double marketRatio) {
		this.marketRatio = marketRatio;
	}
	
	public Double getOrgMonthly() {
		return orgMonthly;
	}
	public void setOrgMonthly(Double orgMonthly) {
		this.orgMonthly = orgMonthly;
	}
	public Double getOrgRatio() {
		return orgRatio;
	}
	public void setOrgRatio(Double orgRatio) {
		this.orgRatio = orgRatio;
	}
	public String getOrgUserName() {
		return orgUserName;
	}
	public void setOrgUserName(String orgUserName) {
		this.orgUserName = orgUserName;
	}
	public String getOrgUserPhone() {
		return orgUserPhone;
	}
	public void setOrgUserPhone(String orgUserPhone) {
		this.orgUserPhone = orgUserPhone;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	public Double getPartnerRatio() {
		return partnerRatio;
	}
	public void setPartnerRatio(Double partnerRatio) {
		this.partnerRatio = partnerRatio;
	}
	
	public String getPartnerUserName() {
		return partnerUserName;
	}
	public void setPartnerUserName(String partnerUserName) {
		this.partnerUserName = partnerUserName;
	}
	public String getPartnerUserPhone() {
		return partnerUserPhone;
	}
	public void setPartnerUserPhone(String partnerUserPhone) {
		this.partnerUserPhone = partnerUserPhone;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public Double getShopMonthly() {
		return shopMonthly;
	}
	public void setShopMonthly(Double shopMonthly) {
		this.shopMonthly = shopMonthly;
	}
	public Double getShopRatio() {
		return shopRatio;
	}
	public void setShopRatio(Double shopRatio) {
		this.shopRatio = shopRatio;
	}
	
	public Integer getShopSum() {
		return shopSum;
	}
	public void setShopSum(Integer shopSum) {
		this.shopSum = shopSum;
	}
	
	public Integer getShopSumJoin() {
		return shopSumJoin;
	}
	public void setShopSumJoin(Integer shopSumJoin) {
		this.shopSumJoin = shopSumJoin;
	}
	public Double getShopThreeMonthly() {
		return shopThreeMonthly;
	}
	public void setShopThreeMonthly(Double shopThreeMonthly) {
		this.shopThreeMonthly = shopThreeMonthly;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Double getThreeMonthly() {
		return threeMonthly;
	}
	public void setThreeMonthly(Double threeMonthly) {
		this.threeMonthly = threeMonthly;
	}
	public Double getYybcjMonthly() {
		return yybcjMonthly;
	}
	public void setYybcjMonthly(Double yybcjMonthly) {
		this.yybcjMonthly = yybcjMonthly;
	}
	public Double getYybcjRatio() {
		return yybcjRatio;
	}
	public void setYybcjRatio(Double yybcjRatio) {
		this.yybcjRatio = yybcjRatio;
	}
	public String getState() {
		return state;
	}
	/**
	 * Stores any string without validation; codes outside the known set show as the unknown label
	 * in getStateName.
	 */
	public void setState(String state) {
		this.state = state;
	}
	public String getSketch() {
		return sketch;
	}
	public void setSketch(String sketch) {
		this.sketch = sketch;
	}
	
	
	
	
}
