/*
 * Creates posts by JSON through the post controller and finds each again by name on the list
 * page's Page, so every test uses its own post names. Numbering is checked for a parent and two
 * children. The picker and view tests take URLs from the rendered list with link and read the JSON
 * behind them with json, while a duplicate name and unreadable uploads are checked for their
 * refusal code and message.
 */
package com.garlalin.crm.post;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Position;
import com.garlalin.framework.util.Page;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Posts kept through PostController: each level numbers its posts after the parent's number.
 */
public class PostControllerTest extends SignedInTest {

	/**
	 * Inserts a customer row that the partner picker must offer.
	 */
	@Autowired
	private DataSource dataSource;

	/**
	 * Asks for JSON and returns the body as text.
	 */
	private String json(String url) throws Exception {
		return mvc.perform(get(url).session(session).accept(MediaType.APPLICATION_JSON)).andReturn().getResponse().getContentAsString();
	}

	/**
	 * Builds the request for a new post with a fixed start date and no shops or partners, under
	 * the given parent; parentId 0 is used for top-level posts.
	 */
	private MockHttpServletRequestBuilder add(String name, String parentId) {
		return post("/post/add.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"postName\":\"" + name + "\",\"startDate\":\"2020-01-01\",\"parentId\":\""
						+ parentId + "\",\"shop\":[],\"partner\":[]}");
	}

	/**
	 * Returns the first post on the list filtered by name; an empty list makes get(0) throw rather
	 * than return null.
	 */
	private Position find(String name) throws Exception {
		Page page = (Page) mvc.perform(get("/post/list.do").session(session).param("postName", name)).andReturn()
				.getModelAndView().getModel().get("page");
		return (Position) page.getList().get(0);
	}

	@Test
	public void numbersThePostsOfEachLevel() throws Exception {
		mvc.perform(add("PT-Top", "0")).andExpect(content().string(containsString("\"status\":\"200\"")));
		Position top = find("PT-Top");
		mvc.perform(add("PT-Child-1", top.getId()));
		mvc.perform(add("PT-Child-2", top.getId()));
		// Children take the parent's number followed by a two-digit sequence: 01 for the first and
		// 02 for the second.
		assertEquals(top.getNo() + "01", find("PT-Child-1").getNo());
		assertEquals(top.getNo() + "02", find("PT-Child-2").getNo());
		// Adding a second top-level post with the same name is refused with code 3101.
		assertEquals("3101", refusal(add("PT-Top", "0")));
	}

	@Test
	public void thePartnerPickerOfAPostOffersTheOrganisationsCustomers() throws Exception {
		// A customer supplied by 1-ORG whose code PTD1 begins with PTD, so the picker's name
		// search below finds it.
		new JdbcTemplate(dataSource).update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, APPLYER_CODE, SUPPLIER_ID, STARTDATE) "
				+ "VALUES ('PT-C1', 'PT-D1', 'PT Dealer', 'PTD1', '1-ORG', DATE '2000-01-01')");
		mvc.perform(add("PT-Picker", "0"));
		Position post = find("PT-Picker");
		String picker = link("/post/list.do?postName=PT-Picker", "getPartners.do?");
		// The picker link on the list carries the organisation 1-ORG and the post's id.
		assertEquals("/post/getPartners.do?partnerId=1-ORG&userId=" + post.getId(), picker);
		assertThat(json(link(picker, "selectPartner.do?") + "name=PTD"), containsString("\"applyerId\":\"PT-D1\""));
	}

	@Test
	public void theViewOfAPostListsItsShopsAndPartners() throws Exception {
		mvc.perform(add("PT-Links", "0"));
		Position post = find("PT-Links");
		// The edit keeps the post's number and adds one partner, PT-D2, with an empty shop list.
		mvc.perform(post("/post/edit.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"" + post.getId() + "\",\"postName\":\"PT-Links\",\"no\":\"" + post.getNo() + "\",\"orgId\":\"1-ORG\",\"parentId\":\"0\",\"startDate\":\"2020-01-01\","
						+ "\"shop\":[],\"partner\":[{\"applyerId\":\"PT-D2\",\"startdate\":\"2020-01-01\"}]}"));
		String view = link("/post/list.do?postName=PT-Links", "view.do?");
		// The view's partner link returns the partner added by the edit, and its shop link reports
		// count 0 because no shop was sent.
		assertThat(json(link(view, "editPartner.do?")), containsString("\"applyerId\":\"PT-D2\""));
		assertThat(json(link(view, "editShop.do?")), containsString("\"count\":0"));
	}

	@Test
	public void anUnreadableSheetOfShopsOrPartnersIsReportedAndNotImported() throws Exception {
		// Both uploads get bytes that are not a workbook, and each must answer the read-failure
		// message in rtn.
		for (String url : new String[] { "/post/excelshop.do", "/post/excelpartner.do" }) {
			Object rtn = mvc.perform(fileUpload(url).file(new MockMultipartFile("file", "post.xls", null, "no sheet".getBytes()))
					.session(session)).andReturn().getModelAndView().getModel().get("rtn");
			assertThat((String) rtn, containsString("文件读取失败"));
		}
	}
}
