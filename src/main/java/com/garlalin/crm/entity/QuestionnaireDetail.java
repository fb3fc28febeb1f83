/*
 * Stores one question of a questionnaire, linked by questionnaireId, with its text and up to five
 * option texts, resultA to resultE. All fields are unchecked strings, so unused options simply
 * stay null.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A question of a questionnaire: its order (sortId), its text and the texts of its options A to
 * E.
 */
public class QuestionnaireDetail extends BaseEntity {

	private String id;
	private String questionnaireId;
	/**
	 * Held as a String, so sorting by it compares text: for example "10" sorts before "9" unless
	 * the values are padded or converted to numbers first.
	 */
	private String sortId;
	private String psqContent;
	/**
	 * Each option column is set on its own. Nothing here requires earlier options to be filled
	 * before later ones.
	 */
	private String resultA;
	private String resultB;
	private String resultC;
	private String resultD;
	private String resultE;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestionnaireId() {
		return questionnaireId;
	}

	public void setQuestionnaireId(String questionnaireId) {
		this.questionnaireId = questionnaireId;
	}

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getPsqContent() {
		return psqContent;
	}

	public void setPsqContent(String psqContent) {
		this.psqContent = psqContent;
	}

	public String getResultA() {
		return resultA;
	}

	public void setResultA(String resultA) {
		this.resultA = resultA;
	}

	public String getResultB() {
		return resultB;
	}

	public void setResultB(String resultB) {
		this.resultB = resultB;
	}

	public String getResultC() {
		return resultC;
	}

	public void setResultC(String resultC) {
		this.resultC = resultC;
	}

	public String getResultD() {
		return resultD;
	}

	public void setResultD(String resultD) {
		this.resultD = resultD;
	}

	public String getResultE() {
		return resultE;
	}

	public void setResultE(String resultE) {
		this.resultE = resultE;
	}
}
