/*
 * Inserts orders straight into CX_ORDER, reads the listing's page by delivery status, and then
 * opens the items of a listed order through a detail link. Of four orders only the one sent by
 * SendByTCBJ, for brand 1-ORG and in the requested state is listed. An item whose PAR_ROW_ID
 * points at that order appears on its detail page.
 */
package com.garlalin.crm.yorder;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.view.CxAwkOrderView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The exchange orders that the organisation sends out itself, listed by delivery state through
 * YorderContoller with the items of each.
 */
public class YorderContollerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	/**
	 * Uses id as both the row id and the order number, so a listed order can be checked by its
	 * number.
	 */
	private void order(String id, String method, String brand, String status) {
		dao.executeSQL("INSERT INTO CX_ORDER (ROW_ID, ORDER_NO, EXCHANGE_METHOD, BH_BRANDID, DELIVERY_STATUS) VALUES (?, ?, ?, ?, ?)",
				new Object[] { id, id, method, brand, status });
	}

	private List<?> listed(String status) throws Exception {
		// The listing is filtered by the delivery_status parameter, and the rows come from the
		// Page under "page".
		Map<String, Object> model = mvc.perform(get("/yorder/list.do").session(session).param("delivery_status", status))
				.andReturn().getModelAndView().getModel();
		return ((Page) model.get("page")).getList();
	}

	@Test
	public void listsTheOrganisationsOwnDeliveriesByState() throws Exception {
		// Each of the other three differs from YO-T1 in one field: YO-T2 in state, YO-T3 in
		// exchange method, YO-T4 in brand.
		order("YO-T1", "SendByTCBJ", "1-ORG", "YO-Submitted");
		order("YO-T2", "SendByTCBJ", "1-ORG", "YO-Shipped");
		order("YO-T3", "SendByStore", "1-ORG", "YO-Submitted");
		order("YO-T4", "SendByTCBJ", "2-ORG", "YO-Submitted");
		List<?> found = listed("YO-Submitted");
		assertEquals(1, found.size());
		assertEquals("YO-T1", ((CxAwkOrderView) found.get(0)).getOrder_no());
		// The item row goes straight into CX_AWK_ORDER_XM_VIEW, with PAR_ROW_ID naming the order's
		// row id.
		dao.executeSQL("INSERT INTO CX_AWK_ORDER_XM_VIEW (ROW_ID, PAR_ROW_ID, NAME) VALUES ('YO-I1', 'YO-T1', 'Gift')");
		// link yields the detail URL from the filtered list, and its page must hold the single
		// item.
		Page items = (Page) mvc.perform(get(link("/yorder/list.do?delivery_status=YO-Submitted", "detail.do?")).session(session))
				.andReturn().getModelAndView().getModel().get("page");
		assertEquals(1, items.getList().size());
	}
}
