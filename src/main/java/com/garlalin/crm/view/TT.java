/*
 * Builds one ExchangeOrder holding one ExchangeDetail in its details list, then calls clone and
 * discards the result.
 */
package com.garlalin.crm.view;

public class TT  {

	public static void main(String[] args) {
		// 1、构造测试数据
		ExchangeOrder e1 = new ExchangeOrder();
		e1.setId("123");

		ExchangeDetail ed = new ExchangeDetail();
		ed.setId("detail");

		e1.getDetails().add(ed);

		e1.clone();
	}
}
