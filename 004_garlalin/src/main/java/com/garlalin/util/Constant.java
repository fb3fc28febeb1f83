/*
 * Shared settings and status codes: public static fields for row limits, state numbers and a money
 * ceiling, plus enums that pair each named state or type with the string code or label kept in
 * their fields. No field is final, so an assignment anywhere changes the value every reader sees.
 */
package com.garlalin.util;

import java.math.BigDecimal;

public class Constant {
	/**
	 * ORACLE 默认查询行数
	 */
	public static int DEFAULT_ROWS = 10;
	/**
	 * 批量保存或导入时每次操作的数量
	 */
	public static int BATCH_ROWS = 100;
	/**
	 * 状态
	 */
	public static int STATE_START = 1;
	public static int STATE_STOP = 2;
	/**
	 * With STATE_START and STATE_STOP the codes are 1, 2 and 9, so 3 to 8 are unused and a
	 * validity check cannot be a simple range test.
	 */
	public static int STATE_DELETE = 9;

	public static int ESB_PAGE_ROWS = 10;
	public static String DEFAULT_PASSWORD = "111111";

	public static String SCALETYPE_QUANTITY = "QUANTITY";// 物料换算方式：数量换算
	public static Double FREE_RATE = 4.0;

	public static String BACK_PARAM = "resource/login/newImages";

	/**
	 * Built from a string, so it holds exactly 999999999.99 with scale 2 and none of the binary
	 * rounding new BigDecimal(double) would bring.
	 */
	public static BigDecimal MONEY_MAX_VALUE = new BigDecimal("999999999.99");

	/***************************审批状态 *****************************/
	public enum PredictAdditionApplyState {
		draft("0"), waitApprove("1"), approvePass("2"), approveNoPass("3"), oaPass("4"), cancel("5");

		public String value;

		PredictAdditionApplyState(String state) {
			this.value = state;
		}
	}

	public enum PredictApplyState {
		draft("0"), waitApprove("1"), approvePass("2"), approveNoPass("3");

		public String value;

		PredictApplyState(String state) {
			this.value = state;
		}
	}

	/***************************活动跟踪 *****************************/
	/**
	 * 活动跟踪明细类型
	 */
	public enum ActivityTrackAddType {
		prePayAdd("1"), prePayDel("2"), historyAdd("3"), historyDel("4"), historyHold("5");

		public String value;

		ActivityTrackAddType(String state) {
			this.value = state;
		}
	}

	/**
	 * 活动跟踪状态
	 */
	public enum ActivityTrackState {
		/**
		 * Declaration order differs from the codes: valid has ordinal 0 but code "1", so store
		 * value, not ordinal().
		 */
		valid("1"), invalid("0");

		public String value;

		ActivityTrackState(String state) {
			this.value = state;
		}
	}

	/**
	 * 订单活动类型表
	 */
	public enum ActivityType {
		/**
		 * Codes run against declaration order (amount is "2", amount_for_deduct is "1"), so
		 * ordinal() cannot stand in for value.
		 */
		amount("2"), amount_for_deduct("1");

		public String value;

		ActivityType(String state) {
			this.value = state;
		}
	}

	public enum LogiticState {
		submit("1"), approve("2"), finaced("3"), picked("4"), send("5"), received("6");

		public String value;

		LogiticState(String state) {
			this.value = state;
		}
	}

	public enum FreeMoneyType {
		PRODUCT_MONEY("产品金额"), PRODUCT_DISCOUNTMONEY("产品折让后金额");

		public String value;

		FreeMoneyType(String  type) {
			this.value = type;
		}
	}

	/*********************************订单类型 ****************************/
	public enum OrderProductType {
		MATERIAL("物料"), PRODUCT("产品"), GIFT("赠品");

		public String value;

		OrderProductType(String type) {
			this.value = type;
		}
	}
	/*******************费用基础表状态********************/
	public enum ExpBaseStatus { 
		/**
		 * Each constant keeps a stored code in key and a display label in value; the constructor
		 * always overwrites the "" initializers.
		 */
		disable("0","已作废"), 
		submit("1","已提交"), 
		balance("2","已核销"), 
		OA_CLOSURE("3","OA已结案");

		public String key = "";
		public String value = "";

		ExpBaseStatus(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}
}
