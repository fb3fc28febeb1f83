/*
 * Saves a bigArea allotment through /allot/save.do and checks that /allotRegion/list.do renders it
 * as an HTML row with its name, its big area, an empty cell, and its start and end dates.
 */
package com.garlalin.crm.allotRegion;

import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;

import org.junit.Test;
import org.springframework.http.MediaType;

/**
 * The allotments of the big areas and areas through AllotRegionController.
 */
public class AllotRegionControllerTest extends SignedInTest {

	@Test
	public void listsABigAreasAllotmentWithItsNameAndDates() throws Exception {
		mvc.perform(post("/allot/save.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"allotName\":\"AR-T1\",\"allotType\":\"bigArea\",\"startDate\":\"2026-01-01\",\"endDate\":\"2099-12-31\","
						+ "\"cxQyAllotRowList\":[{\"bigAreaId\":\"RG-1\",\"productId\":\"AR-P1\",\"quotaNumber\":10}]}"));
		// The cells are matched as one exact string, so any change of column order or cell markup
		// in the list page breaks this check.
		mvc.perform(get("/allotRegion/list.do").session(session).param("allotName", "AR-T1"))
				.andExpect(content().string(containsString("<td>AR-T1</td><td>RG-1</td><td></td><td>2026-01-01</td><td>2099-12-31</td>")));
	}
}
