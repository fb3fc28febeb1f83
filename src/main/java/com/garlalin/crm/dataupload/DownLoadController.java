/*
 * Serves a stored upload to the signed-in partner, either as a download or as a preview page. Both
 * handlers load the DataUpload by id and call checkPartner first. checkPartner throws
 * SecurityException unless the record is tied to the current partner, its parent partner, or a
 * product of the partner's organisation. downloadNet resolves the record's enclosure path against
 * the web application's real root and copies that file into the response. previewImage only hands
 * the relative path to the preview template.
 */
package com.garlalin.crm.dataupload;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.entity.DataUpload;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/dataupload")
public class DownLoadController extends BaseController {
	
	@Autowired
	private BaseDao baseDao;
	
	@Autowired
	private DataUploadService service;

	@RequestMapping(value = "/downLoad.do", method = {RequestMethod.GET, RequestMethod.POST})
	public void downloadNet(HttpServletRequest request,  
            HttpServletResponse response,String id) throws IOException {
		DataUpload attachment=service.getDataUpload(id);
		// Runs before any path is built, so a refused request never touches the file system.
		checkPartner(attachment);
		// path是指欲下载的文件的路径。  
        String path = request.getSession().getServletContext()  
                .getRealPath("/") + attachment.getEnclosurePath();   
        File file = new File(path);  
        // A missing file or a directory at that path ends the request with error code 8004 before
        // any header is set.
        if (!file.exists()||file.isDirectory()) {  
            throw new AppException("8004");
        }  
        // 以流的形式下载文件。  
        InputStream fis = new FileInputStream(new File(path));
        OutputStream out = response.getOutputStream();
        response.setContentType("APPLICATION/OCTET-STREAM");  
        // The name is encoded as GBK bytes and each byte is read back as one ISO8859-1 character,
        // so the header carries the GBK bytes unchanged; a client that decodes the name as GBK
        // sees the original characters.
        response.setHeader("Content-Disposition", "attachment; filename=\""  
                + new String((attachment.getEnclosureName()).getBytes("GBK"),  
                        "ISO8859-1") + "\"");  
          byte[] b = new byte[1024];  
          int len;  
          try {  
              // Copies in 1024-byte chunks until read reports the end of the stream with -1.
              while ((len = fis.read(b)) > 0) {  
                  out.write(b, 0, len);  
              }  
              out.flush();  
          } catch (Exception e) {  
              e.printStackTrace();  
          } finally {  
          	try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
              if (out != null) {  
                  out.close();  
              }  
          }
	}
	
	@RequestMapping(value = "/previewImage.do", method = {RequestMethod.GET, RequestMethod.POST})
	public String previewImage(HttpServletRequest request,String id,Model model) throws IOException{
		DataUpload attachment=service.getDataUpload(id);
		checkPartner(attachment);
		// The template gets the relative enclosure path, not the real file path that downloadNet
		// builds.
		model.addAttribute("path", attachment.getEnclosurePath());
		return "/dataupload/preview.ftl";
	}

	/**
	 * Refuses an upload that no list of the current partner shows: one not his own or his parent
	 * partner's, nor a file of a product of his organisation.
	 */
	private void checkPartner(DataUpload attachment) {
		EmployeePartner me = getCurrentEmployee().getCurrentPartner();
		String parent = String.valueOf(me.getParPartnerId());
		// A product is looked up only for uploads of type "product" that name a paramsId. With
		// product null, the last test below always holds, so the refusal then depends only on the
		// first three.
		Product product = "product".equals(attachment.getEnclosureType()) && attachment.getParamsId() != null ? service.getProduct(attachment.getParamsId()) : null;
		// Example: a record whose paramsId is the partner's own id passes at the first test. A
		// product file passes only when the product's orgId equals the partner's organisation id
		// as text.
		if (!me.getId().equals(attachment.getParamsId()) && !parent.equals(attachment.getParamsId()) && !parent.equals(attachment.getEnclosureValue())
				&& (product == null || !String.valueOf(me.getOrganizationid()).equals(product.getOrgId()))) {
			throw new SecurityException();
		}
	}
	
}
