package com.garlalin.crm.shop;

/**
 * Codes of a shop application: whether it adds or edits a shop, and its approval state. The
 * other applications that go through the same approval share these states.
 */
public class ShopEnum {

	public enum ApplyType {
		add("1"), edit("2");
		private final String value;

		public String getValue() {
			return value;
		}

		ApplyType(String i) {
			value = i;
		}
	}

	public enum ApproveState {
		/**
		 * Codes are not consecutive, as del is "9", so store and compare getValue(), never
		 * ordinal().
		 */
		draft("0"), audit("1"), pass("2"), notpass("3"), del("9");
		private final String value;

		public String getValue() {
			return value;
		}

		ApproveState(String i) {
			value = i;
		}
	}
}
