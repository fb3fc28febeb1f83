/*
 * Holds shared settings and the string codes the rest of the system stores for states and types.
 * The plain fields are public static and not final, so an assignment anywhere changes the value
 * every reader sees. Each enum carries its code in a public value field, with ExpBaseStatus adding
 * key, and a constant's name differs from its code, so name() and value are not interchangeable.
 */
package com.garlalin.util;

import java.math.BigDecimal;

public class Constant {

	public static int DEFAULT_ROWS = 10;// 默认页面行数
	public static int BATCH_ROWS = 100;// 每批次处理数量(循环处理时用)
	public static int STATE_START = 1;// 状态启用
	public static int STATE_STOP = 2;// 状态停用
	public static int STATE_DELETE = 9;// 状态逻辑删除
	public static int ESB_PAGE_ROWS = 10; // 数据同步每页数量
	public static String DEFAULT_PASSWORD = "111111";
	public static String SCALETYPE_QUANTITY = "QUANTITY";
	public static Double FREE_RATE = 4.0;	//免税税率

	// 返回页面的公用图片路径
	public static String BACK_PARAM = "resource/login/newImages";
	/**
	 * Built from a string, so the bound is exact, with scale 2 and nine integer digits.
	 */
	public static BigDecimal MONEY_MAX_VALUE = new BigDecimal("999999999.99");
	
	/**
	 * Codes run "1" to "6" in declaration order, so here ordinal() + 1 equals the numeric code; a
	 * constant inserted in the middle would break that match.
	 */
	public enum LogiticState {
		submit("1"), // 提交申请
		approve("2"), // 物流公司接单
		finaced("3"), //财务审核
		picked("4"),
		send("5"), //出库
		received("6"); // 签收


		/**
		 * Public and not final, so a reassignment changes the code for every user of the constant.
		 */
		public String value;

		LogiticState(String state) {
			this.value = state;
		}
	}
	
	public enum ActivityType {
		amount("2"), // 活动类型，价格活动，返回金额模式
		amount_for_deduct("1"); // 活动类型，价格活动，预存款抵扣金额
		
		public String value;

		ActivityType(String state) {
			this.value = state;
		}
	}
	
	public enum ActivityTrackState {
		valid("1"), // 组合产品生效状态
		invalid("0"); // 组合产品失效状态
		
		public String value;

		ActivityTrackState(String state) {
			this.value = state;
		}
	}
	
	public enum ActivityTrackAddType {
		prePayAdd("1"), // 活动单个产品预存款抵扣增加
		prePayDel("2"), // 活动单个产品预存款抵扣删除
		historyAdd("3"), // 活动单个产品历史累计增加
		historyDel("4"), // 活动单个产品历史累计删除
		historyHold("5"); // 历史累计保留
		
		public String value;

		ActivityTrackAddType(String state) {
			this.value = state;
		}
	}
	
	public enum PredictApplyState {
		draft("0"),
		waitApprove("1"),
		approvePass("2"),
		approveNoPass("3");

		public String value;
		PredictApplyState(String state) {
			this.value = state;
		}
	}
	
	/**
	 * Same codes as PredictApplyState plus OA approval at "4" and cancel at "5".
	 */
	public enum PredictAdditionApplyState {
		draft("0"),
		waitApprove("1"),
		approvePass("2"),
		approveNoPass("3"),
		oaPass("4"),
		cancel("5");

		public String value;
		PredictAdditionApplyState(String state) {
			this.value = state;
		}
	}
	
	public enum SiebelDataSynchro {
		staff_shop("MKG_STAFF_SHOP"),
		channel("MKG_CHANNEL_TYPE"),
		region("MKG_REGION_MAIN"),
		fafsfa("MKG_CONTACTLIST_FORSFA"),
		partner("MKG_PARTNERLIST"),
		store("MKG_STORELIST");

		public String value;
		SiebelDataSynchro(String state) {
			this.value = state;
		}
	}
	
	/**
	 * Each value is a relative path starting with a slash.
	 */
	public enum CspDataSynchro {
		channel_add("/channel/add.do"),
		channel_edit("/channel/edit.do"),
		channel_del("/channel/del.do"),
		region_add("/region/add.do"),
		region_edit("/region/edit.do"),
		region_del("/region/del.do"),
		partner_audit("/partner/addOrUpdate.do"), // 分销商注册信息同步
		personnel_apply("/personnel/apply.do"),
		personnel_del("/personnel/del.do"),
		personnel_logout("/personnel/logout.do"),
		perShop_batchAdd("/contactShop/batchAdd.do"), 
		shop_audit("/shop/audit.do"),
		shop_batchAdd("/shop/batchAdd.do");

		public String value;
		CspDataSynchro(String state) {
			this.value = state;
		}
	}
	
	//产品金额类型
	public enum FreeMoneyType {
		PRODUCT_MONEY("\u4ea7\u54c1\u91d1\u989d"), // 业务类型，产品金额
		PRODUCT_DISCOUNTMONEY("\u4ea7\u54c1\u6298\u8ba9\u540e\u91d1\u989d"); // 业务类型，产品折让后金额
		
		public String value;

		FreeMoneyType(String type) {
			this.value = type;
		}
	}
	
	//订单中产品类型
	public enum OrderProductType {
		/**
		 * These constant names are the three product-type strings ExcelUtil's in/out export
		 * matches before writing an item row.
		 */
		MATERIAL("\u7269\u6599"),
		PRODUCT("\u4ea7\u54c1"),
		GIFT("\u8d60\u54c1");
		
		public String value;

		OrderProductType(String type) {
			this.value = type;
		}
	}

	/*******************费用基础表状态********************/
	public enum ExpBaseStatus {
		/**
		 * The constructor replaces the empty-string initializers for every constant; key holds the
		 * digit code and value the text beside it.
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
