package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * The answer of a filled questionnaire (resultId) to one question (psqResultId): the option
 * chosen lands in its own column A to D, anything else in E; result is the answer as posted.
 */
public class QuestionnaireResultDetail extends BaseEntity {

	private String id;
	/**
	 * Groups the answers of one filled questionnaire, one row per question answered.
	 */
	private String resultId;
	private String psqResultId;
	private String result;
	/**
	 * Columns pair by letter with resultA to resultE of the question, but answerE also takes any
	 * answer outside A to D.
	 */
	private String answerA;
	private String answerB;
	private String answerC;
	private String answerD;
	private String answerE;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public String getPsqResultId() {
		return psqResultId;
	}

	public void setPsqResultId(String psqResultId) {
		this.psqResultId = psqResultId;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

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
