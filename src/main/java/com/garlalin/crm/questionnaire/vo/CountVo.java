/*
 * A flat holder of answer counts for one questionnaire question: for each of five options A to E,
 * the count and the answer text, plus the questionnaire and result ids, a statistics dimension id
 * and a contact type. Only getRoleTypeName does more than return a field: it turns the stored
 * contact type code into a display name through Cache.
 */
package com.garlalin.crm.questionnaire.vo;

import com.garlalin.crm.cache.Cache;

import java.math.BigDecimal;

public class CountVo {
	// 调查问卷id
	private String psqId;
	// 调查结果id
	private String resultId;
	// 问卷名称
	private String psqName;
	// 问题编号 问题  以，分隔开
	private String psqContent;
	// A结果数
	private BigDecimal resultA;
	// B结果数
	private BigDecimal resultB;
	// C结果数
	private BigDecimal resultC;
	// D结果数
	private BigDecimal resultD;
	// E结果数
	private BigDecimal resultE;
	// A答案内容
	private String answerA;
	// B答案内容
	private String answerB;
	// C答案内容
	private String answerC;
	// D答案内容
	private String answerD;
	// E答案内容
	private String answerE;
	// 统计维度id
	private String sortId;
	// 联系人类型
	private String roleType;

	public String getPsqId() {
		return psqId;
	}

	public void setPsqId(String psqId) {
		this.psqId = psqId;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public String getPsqName() {
		return psqName;
	}

	public void setPsqName(String psqName) {
		this.psqName = psqName;
	}

	public String getPsqContent() {
		return psqContent;
	}

	public void setPsqContent(String psqContent) {
		this.psqContent = psqContent;
	}

	/**
	 * Counts are BigDecimal rather than int; resultA pairs with answerA, and so on through E.
	 */
	public BigDecimal getResultA() {
		return resultA;
	}

	public void setResultA(BigDecimal resultA) {
		this.resultA = resultA;
	}

	public BigDecimal getResultB() {
		return resultB;
	}

	public void setResultB(BigDecimal resultB) {
		this.resultB = resultB;
	}

	public BigDecimal getResultC() {
		return resultC;
	}

	public void setResultC(BigDecimal resultC) {
		this.resultC = resultC;
	}

	public BigDecimal getResultD() {
		return resultD;
	}

	public void setResultD(BigDecimal resultD) {
		this.resultD = resultD;
	}

	public BigDecimal getResultE() {
		return resultE;
	}

	public void setResultE(BigDecimal resultE) {
		this.resultE = resultE;
	}

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	/**
	 * Not stored: each call looks up roleType in the Cache under the CONTACT_TYPE category, so the
	 * name follows the current cache contents.
	 */
	public String getRoleTypeName() {
		return Cache.getItemName("CONTACT_TYPE", getRoleType());
	}

	/**
	 * answerA is the text of option A, and its count is in resultA.
	 */
	public String getAnswerA() {
		return answerA;
	}

	public void setAnswerA(String answerA) {
		this.answerA = answerA;
	}

	public String getAnswerB() {
		return answerB;
	}

	public void setAnswerB(String answerB) {
		this.answerB = answerB;
	}

	public String getAnswerC() {
		return answerC;
	}

	public void setAnswerC(String answerC) {
		this.answerC = answerC;
	}

	public String getAnswerD() {
		return answerD;
	}

	public void setAnswerD(String answerD) {
		this.answerD = answerD;
	}

	public String getAnswerE() {
		return answerE;
	}

	public void setAnswerE(String answerE) {
		this.answerE = answerE;
	}
}
