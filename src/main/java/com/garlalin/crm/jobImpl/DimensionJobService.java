/*
 * Polls approval records of business type 5 for dimensions waiting in state 8, then writes state 1
 * or 2 back through DimensionService. For approved records, updateFile first writes the attached
 * blob to a new file under the web application root. save then stores a ShoppeApplyFile row
 * pointing at that file, keyed by business type plus business id. Approval rows are read with a
 * session from sessionFactory3, while dimension lookups and saves use baseDao.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.crm.dimension.DimensionService;
import com.garlalin.crm.entity.Dimension;
import com.garlalin.crm.entity.ShoppeApplyFile;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.upload.UploadFileImpl;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DimensionJobService {
	
	@Autowired
	private BaseDao baseDao;
	@Autowired
	DimensionService dimensionService;
	@Autowired
	SessionFactory sessionFactory3;
	
	public void updateDimensionJob(){
		List<Dimension> listDimension=baseDao.findEntity("from Dimension d where d.state='8' ",Dimension.class);
		String ids="";
		for (Dimension dimension : listDimension) {
			ids+="'"+dimension.getId()+"',";
		}
		
		// This session comes from sessionFactory3 and is closed when the method ends.
		Session session = sessionFactory3.openSession();
		try {
		List<Object[]> list = new ArrayList<Object[]>();
		
		String sql="select state,ATTACHMENT_NAME,flow,BUSINESS_ID,BUSINESS_TYPE from CX_OA_APPLY " +
				"where BUSINESS_TYPE='5' ";
		// Builds the same id list as the design job: quoted, comma-joined, trailing comma removed.
		// With no pending dimensions, 1=2 returns no rows.
		if(!"".equals(ids)){
			ids = ids.substring(0, ids.length() - 1);
			sql +=" and BUSINESS_ID in("+ids+") ";
		}else{
			sql +=" and 1=2 ";
		}
		list = session.createSQLQuery(sql).list();
		for (Object[] objects : list) {
			String state=objects[0].toString();
			Blob flow=(Blob) objects[2];
			String fileName=objects[1].toString();
			String businessId=objects[3].toString();
			String businessType=objects[4].toString();
			
			Dimension dimension=baseDao.get(Dimension.class, businessId);
			
			if("1".equals(state)){
				List<IUploadFile> filelist=updateFile(fileName,flow,"dimension");
				// The apply id joins type and id with no separator, e.g. "5" and "abc" give
				// "5abc".
				save(businessType+businessId,filelist);
			}else{
				// Any state other than 1 is stored as 2, and no file is written.
				state="2";
			}
			dimension.setState(state);
			dimensionService.updateState(dimension);
		}
		} finally {
			session.close();
		}
	}
	
	
	public List<IUploadFile> updateFile(String fileName,Blob flow,String path){
		List<IUploadFile> result = new ArrayList<IUploadFile>();
		
		String pathTop = this.getClass().getClassLoader().getResource("/").getPath(); 
		// Drops the first character of the class root path and strips WEB-INF/classes/, so files
		// land under the application root; e.g. /C:/app/WEB-INF/classes/ becomes C:/app/.
		pathTop= pathTop.substring(1).replace("WEB-INF/classes/", "");
		
		String fileType="";
		// The suffix keeps its dot, e.g. photo.jpg gives .jpg. A name with no dot, or whose only
		// dot is at index 0, gets no suffix.
		if(fileName.lastIndexOf(".")>0)
			fileType = fileName.substring(fileName.lastIndexOf("."));
		// A random UUID names each file, so new names do not collide and the exists check below
		// normally passes.
		String newName = (new StringBuffer(path)).append('/').append(UUID.randomUUID().toString()).append(fileType).toString();
		System.out.println("");
		
		File dir = new File(pathTop + path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File f = new File(pathTop + newName);

		if (!f.exists()) {
			OutputStream out =null;
			try {
				f.createNewFile(); 
				out = new BufferedOutputStream(new FileOutputStream(f));
				BufferedInputStream is = null;
				byte[] bytes = null;
				try {
					is = new BufferedInputStream(flow.getBinaryStream());
					// 初始化byte数组大小
					bytes = new byte[(int) flow.length()];
					int len = bytes.length;
					int offset = 0;
					int read = 0;
					// 把二进制流转化为byte字节数组
					while (offset < len
							&& (read = is.read(bytes, offset, len - offset)) >= 0) {
						offset += read;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				out.write(bytes);
				out.flush();
	
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				   try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}  

		}
		
		UploadFileImpl uf = new UploadFileImpl();
		uf.setName(fileName);
		// The record is filled in even if the write failed. Its size comes from the blob, not the
		// file, and the content type is fixed whatever the suffix.
		uf.setFieldName(fileName);
		uf.setRealPath(f.getPath());
		try {
			uf.setSize(flow.length());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		uf.setWebPath(newName);
		uf.setContentType("image/pjpeg");
		uf.setSuffix(fileType);
		result.add(uf);
		return result;
	}
	
	public void save(String id,List<IUploadFile> filelist){
		// One ShoppeApplyFile is built per uploaded file, and all of them are saved in a single
		// baseDao.save call with the list.
		List<ShoppeApplyFile> files = new ArrayList<ShoppeApplyFile>();
		for (IUploadFile iUploadFile : filelist) {
			ShoppeApplyFile f = new ShoppeApplyFile();
			f.fillInitData(new Employee());
			f.setApplyId(id);
			f.setFileName(iUploadFile.getName());
			f.setPath(iUploadFile.getWebPath());
			f.setSuffix(iUploadFile.getSuffix());
			files.add(f);
		}
		baseDao.save(files);
	}

}
