package com.garlalin.crm.dataupload;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.DataUpload;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Documents through DataUploadController: a licence uploaded, listed, then deleted.
 */
public class DataUploadControllerTest extends SignedInTest {

	/**
	 * Counts listed licences by file name, the only handle the test has on a fresh upload.
	 */
	private long count(String name) throws Exception {
		Page page = (Page) mvc.perform(get("/dataupload/licenseList.do").session(session)).andReturn().getModelAndView().getModel().get("page");
		return page.getList().stream().filter(x -> name.equals(((DataUpload) x).getEnclosureName())).count();
	}

	@Test
	public void keepsAnUploadedLicenceUntilDeleted() throws Exception {
		mvc.perform(fileUpload("/dataupload/uploadLicense.do").file(new MockMultipartFile("file", "du1.png", "image/png", "x".getBytes()))
				.session(session).param("enclosureType", "license"));
		// Exactly one licence named du1.png is expected, so a leftover from an earlier run would
		// fail here.
		assertEquals(1, count("du1.png"));
		Page page = (Page) mvc.perform(get("/dataupload/licenseList.do").session(session)).andReturn().getModelAndView().getModel().get("page");
		DataUpload d = (DataUpload) page.getList().stream().filter(x -> "du1.png".equals(((DataUpload) x).getEnclosureName())).findFirst().get();
		// del.do is sent the type "license" along with the id.
		mvc.perform(get("/dataupload/del.do").session(session).param("id", d.getId()).param("type", "license"));
		assertEquals(0, count("du1.png"));
	}
}
