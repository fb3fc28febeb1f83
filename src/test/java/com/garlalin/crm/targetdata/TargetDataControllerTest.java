/*
 * Uploads one-row spreadsheets to the completed-values import through TargetXControllerTest.upload
 * and checks the saved TargetData. The test saves a big area region and a customer of 1-ORG
 * pointing at it, then reloads the cached regions and customers so the import can resolve customer
 * number TD-1. The imported row must carry brand GL, the region's parent as its channel, and 12 as
 * the twelfth month. A repeat with another unit, and a row with an unknown number, must each be
 * reported in the returned text.
 */
package com.garlalin.crm.targetdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.targetx.TargetXControllerTest;
import com.garlalin.crm.view.Customer;
import com.garlalin.framework.dao.BaseDao;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The import of the customers' completed values: a row a customer (target type, year, customer
 * number and name, brand, the twelve months, unit).
 */
public class TargetDataControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Autowired
	private Cache cache;

	/**
	 * Uploads a header and one 2031 data row whose months hold 1 to 12. Only the customer number
	 * and the unit vary between calls.
	 */
	private String importRow(String customerNo, String unit) throws Exception {
		return TargetXControllerTest.upload(mvc, session, "/targetdata/add.do", "file", "2031",
				new String[] { "type", "year", "no", "name", "brand", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "unit" },
				new String[] { "销售目标", "2031", customerNo, "Customer", "Garlalin", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
						"12", unit });
	}

	@Test
	public void importsTheValuesOfTheOwnCustomers() throws Exception {
		Region bigArea = new Region();
		bigArea.setParentId("TD-CHANNEL");
		dao.save(bigArea);
		Customer c = new Customer();
		c.setSupplierId("1-ORG");
		c.setApplyerId("TD-C1");
		c.setApplyerCode("TD-1");
		// The customer's big area is the saved region, whose parent TD-CHANNEL should come out as
		// the channel.
		c.setBigAreaCode(bigArea.getId());
		dao.save(c);
		// Reloads the cache after saving, so the import sees the new region and customer.
		cache.initRegion();
		cache.initCustomers();

		String rtn = importRow("TD-1", "万元");
		assertTrue(rtn, rtn.contains("true:"));
		List<TargetData> saved = dao.findEntity("from TargetData where applyerId = ?", new Object[] { "TD-C1" }, TargetData.class);
		assertEquals(1, saved.size());
		// The brand text Garlalin in the row is stored as GL.
		assertEquals("GL", saved.get(0).getBrand());
		assertEquals("TD-CHANNEL", saved.get(0).getChannelId());
		// M12 holds the twelfth month's value, which is 12 in the row.
		assertEquals(12.0, saved.get(0).getM12(), 0);

		// The same row with another unit is not accepted, and the answer holds the unit message
		// checked for.
		rtn = importRow("TD-1", "个");
		assertTrue(rtn, rtn.contains("单位"));
	}

	@Test
	public void reportsARowOfAnUnknownCustomer() throws Exception {
		// An unknown customer number comes back as a message in the answer, which is checked as
		// text.
		String rtn = importRow("TD-NONE", "万元");
		assertTrue(rtn, rtn.contains("客户助记码"));
	}
}
