package com.garlalin.crm.budget;

import static org.junit.Assert.assertEquals;

import com.garlalin.crm.entity.BudgetItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The order in which the expense balance reports list budget items: by target, then expense type,
 * then expense item.
 */
public class BudgetItemTest {

	private BudgetItem item(String type, String subType) {
		BudgetItem i = new BudgetItem();
		i.setType(type);
		i.setSubType(subType);
		return i;
	}

	@Test
	public void anItemWithoutAnExpenseItemSortsAmongTheOthers() {
		BudgetItem mkt = item("MKT", "ADV"), mktOnly = item("MKT", null), adm = item("ADM", "OFF");
		List<BudgetItem> items = new ArrayList<BudgetItem>(Arrays.asList(mkt, mktOnly, adm));
		Collections.sort(items);
		assertEquals(Arrays.asList(adm, mkt, mktOnly), items);
	}
}
