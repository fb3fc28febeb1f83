/*
 * Builds Excel workbooks in memory with jxl, uploads them to the target imports, and checks both
 * the text the import leaves in the model under "rtn" and the rows it saves. The target test saves
 * a partner, a big area and a customer tying the two, then reloads the cache. It imports the same
 * partner twice and expects one Target holding the later December value and the region's parent as
 * its channel. The sales-people test uploads a sheet, finds the salesman's row in the listing for
 * 1-ORG, and expects an unknown customer number to be reported by row.
 */
package com.garlalin.crm.targetx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.entity.EmployeeMatchCustomer;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayOutputStream;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The imports of the targets page: the customers' targets (a row a customer: type, number, name,
 * twelve months, unit, brand) and the customers' sales people (a row a customer: name, number,
 * then name and number of the salesman, city, area and big area manager), each under a header.
 */
public class TargetXControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Autowired
	private Cache cache;

	/** Posts the rows as a workbook to url under the file field name, answering the import's result. */
	public static String upload(MockMvc mvc, MockHttpSession session, String url, String field, String year, String[]... rows) throws Exception {
		// The workbook goes to a byte buffer, so no file is written.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook wb = Workbook.createWorkbook(out);
		WritableSheet sheet = wb.createSheet("s", 0);
		// Each array becomes one sheet row and each string a text Label in its column, so the
		// first array is the header row.
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				sheet.addCell(new Label(c, r, rows[r][c]));
		// The workbook is written and closed before its bytes are taken.
		wb.write();
		wb.close();
		// The file goes under the field name the controller reads, with year as a plain parameter.
		// The answer is the model entry rtn, cast to String.
		return (String) mvc.perform(fileUpload(url).file(new MockMultipartFile(field, "t.xls", null, out.toByteArray()))
				.session(session).param("year", year)).andReturn().getModelAndView().getModel().get("rtn");
	}

	/**
	 * One 2031 row for partnerNo with 1 in every month except December, which takes the given
	 * value.
	 */
	private String importTarget(String partnerNo, String december) throws Exception {
		return upload(mvc, session, "/targetx/uploadTarget.do", "target", "2031",
				new String[] { "type", "no", "name", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "unit", "brand" },
				new String[] { "销售目标", partnerNo, "Partner", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", december, "万元",
						"Garlalin" });
	}

	@Test
	public void importsTheTargetsOfTheOwnCustomersOncePerYearTypeAndBrand() throws Exception {
		Partner partner = new Partner();
		partner.setNo("TX-P1");
		partner.setName("Partner");
		partner.setMasterOuId("1-ORG");
		dao.save(partner);
		Region bigArea = new Region();
		bigArea.setParentId("TX-CHANNEL");
		dao.save(bigArea);
		Customer customer = new Customer();
		customer.setSupplierId("1-ORG");
		// The customer's applyer is the partner's id, which ties the imported partner number to
		// this customer.
		customer.setApplyerId(partner.getId());
		customer.setBigAreaCode(bigArea.getId());
		dao.save(customer);
		// Partners, regions and customers are reloaded so the import can resolve the new partner
		// number and its region.
		cache.initPartners();
		cache.initRegion();
		cache.initCustomers();

		assertTrue(importTarget("TX-P1", "5").contains("true:"));
		// A second import for the same year, type and brand must leave one Target rather than two.
		assertTrue(importTarget("TX-P1", "7").contains("true:"));
		List<Target> targets = dao.findEntity("from Target where objectId = ?", new Object[] { partner.getId() }, Target.class);
		assertEquals(1, targets.size());
		// December holds 7, the value from the second import.
		assertEquals(7.0, targets.get(0).getM12(), 0);
		assertEquals("TX-CHANNEL", targets.get(0).getChannelId());

		// A number that no partner has is reported in the answer.
		String rtn = importTarget("TX-NONE", "5");
		assertTrue(rtn, rtn.contains("没有找到该经销商"));
	}

	@Test
	public void importsTheSalesPeopleOfACustomer() throws Exception {
		String[] header = { "name", "no", "s", "sno", "c", "cno", "a", "ano", "b", "bno" };
		// the import replaces the organisation's sales people, so the sheet keeps the seeded dealer's
		String rtn = upload(mvc, session, "/targetx/uploadEmployeeMatchCustomer.do", "target", "", header,
				new String[] { "Garlalin", "GL", "Sales TX", "TX-S1", "City TX", "TX-C1", "", "", "Big TX", "TX-B1" },
				new String[] { "East Dealer", "D001", "张三", "E001", "", "", "", "", "", "" });
		assertTrue(rtn, rtn.contains("true:"));

		// Searches the listing for 1-ORG for the row of salesman TX-S1, since other rows may share
		// the page.
		Page page = (Page) mvc.perform(get("/target/viewEmclist.do").session(session).param("customerId", "1-ORG")).andReturn()
				.getModelAndView().getModel().get("page");
		EmployeeMatchCustomer row = null;
		for (Object o : page.getList())
			if ("TX-S1".equals(((EmployeeMatchCustomer) o).getSalemanNo()))
				row = (EmployeeMatchCustomer) o;
		// The area columns were left empty, while the city and big area managers are kept from
		// their own columns.
		assertEquals("City TX", row.getCityManagerName());
		assertEquals("TX-B1", row.getBigAreaManagerNo());

		// A sheet whose only data row names a customer number that is not found is reported by row
		// in the answer.
		rtn = upload(mvc, session, "/targetx/uploadEmployeeMatchCustomer.do", "target", "", header,
				new String[] { "Garlalin", "NO-SUCH", "Sales TX2", "TX-S2", "", "", "", "", "", "" });
		assertTrue(rtn, rtn.contains("第1行"));
	}
}
