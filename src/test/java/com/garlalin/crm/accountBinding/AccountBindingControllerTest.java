/*
 * Saves account bindings and account relevances as JSON, reads them back through the BaseDao and
 * deletes them by their group code. The imports are tested by building an .xls workbook in memory,
 * uploading it as a multipart file, and then reading both the handler's rtn message and the stored
 * rows. Each test uses account names of its own, AB1, AR1, LISI or D001, so that its queries match
 * only the rows it created.
 */
package com.garlalin.crm.accountBinding;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.AccountBinding;
import com.garlalin.crm.entity.BrandAccountRelevance;
import com.garlalin.framework.dao.BaseDao;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Account bindings and account relevances: a group of accounts kept under one code, then deleted.
 */
public class AccountBindingControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	/**
	 * Posts two entries for person 1-ADMIN under the given list name: the account itself, and the
	 * account with b appended. Only the first entry carries partner 1-ORG. The answer must report
	 * status 200.
	 */
	private void save(String url, String list, String account) throws Exception {
		mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"" + list + "\":[{\"personId\":\"1-ADMIN\",\"relevanceAccount\":\"" + account
						+ "\",\"partnerId\":\"1-ORG\"},{\"personId\":\"1-ADMIN\",\"relevanceAccount\":\"" + account + "b\"}]}"))
				.andExpect(content().string(containsString("\"status\":\"200\"")));
	}

	@Test
	public void keepsAGroupOfBoundAccountsUntilDeleted() throws Exception {
		save("/accountBinding/edit.do", "accountBindings", "AB1");
		// The LIKE pattern AB1% matches both AB1 and AB1b.
		List<AccountBinding> l = dao.findEntity("from AccountBinding where relevanceAccount like ?", "AB1%", AccountBinding.class);
		assertEquals(2, l.size());
		// Both entries of one save get the same relevance group.
		assertEquals(l.get(0).getRelevanceGroup(), l.get(1).getRelevanceGroup());
		// Deleting by the group's code removes every row in it, so none match afterwards.
		mvc.perform(get("/accountBinding/del.do").session(session).param("relevanceCode", l.get(0).getRelevanceGroup()));
		assertEquals(0, dao.findEntity("from AccountBinding where relevanceAccount like ?", "AB1%", AccountBinding.class).size());
	}

	@Test
	public void keepsAGroupOfRelevantAccountsUntilDeleted() throws Exception {
		// The same two-entry save, this time as relevances under the AR1 names.
		save("/accountRelevance/edit.do", "accountRelevances", "AR1");
		List<BrandAccountRelevance> l = dao.findEntity("from BrandAccountRelevance where relevanceAccount like ?", "AR1%",
				BrandAccountRelevance.class);
		assertEquals(2, l.size());
		mvc.perform(get("/accountRelevance/del.do").session(session).param("relevanceCode", l.get(0).getRelevanceGroup()));
		assertEquals(0, dao.findEntity("from BrandAccountRelevance where relevanceAccount like ?", "AR1%",
				BrandAccountRelevance.class).size());
	}

	/**
	 * Row 0 is a header. Each account goes in column 1 of its own row below, with group G in
	 * column 0, so with two accounts the second sits in the third row.
	 */
	private String upload(String url, String... accounts) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("group");
		for (int i = 0; i < accounts.length; i++) {
			sheet.createRow(i + 1).createCell(0).setCellValue("G");
			sheet.getRow(i + 1).createCell(1).setCellValue(accounts[i]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		// The sheet goes up as the part named file, with no content type, and the handler's answer
		// is read from the rtn model attribute.
		return (String) mvc.perform(fileUpload(url).file(new MockMultipartFile("file", "ab.xls", null,
				out.toByteArray())).session(session)).andReturn().getModelAndView().getModel().get("rtn");
	}

	@Test
	public void theImportBindsKnownLoginsOnly() throws Exception {
		// NOBODY sits in the third row, which the message names as 第3行. No binding is stored for
		// lisi either, so one unknown login keeps the whole file out.
		assertEquals(true, upload("/accountBinding/intoExcel.do", "lisi", "NOBODY").contains("第3行"));
		assertEquals(0, dao.findEntity("from AccountBinding where relevanceAccount = ?", "LISI", AccountBinding.class).size());
		upload("/accountBinding/intoExcel.do", "lisi");
		// The login is stored upper-cased, so lisi becomes LISI, bound to person 1-LS.
		AccountBinding b = dao.findFirstEntity("from AccountBinding where relevanceAccount = ?", "LISI", AccountBinding.class);
		assertEquals("1-LS", b.getPersonId());
	}

	@Test
	public void theRelevanceImportRelatesTheLoginsOfTheOrganisationsPeople() throws Exception {
		// The answer for zhangsan and d001 must contain true:, the only success check made on it.
		assertEquals(true, upload("/accountRelevance/intoExcel.do", "zhangsan", "d001").contains("true:"));
		// d001 is stored as D001, with person 1-DLR-U and organisation 1-ORG.
		BrandAccountRelevance r = dao.findFirstEntity("from BrandAccountRelevance where relevanceAccount = ?", "D001", BrandAccountRelevance.class);
		assertEquals("1-DLR-U", r.getPersonId());
		assertEquals("1-ORG", r.getOrgId());
	}
}
