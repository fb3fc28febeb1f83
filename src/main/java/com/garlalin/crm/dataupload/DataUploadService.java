/*
 * Holds the queries and writes behind the document upload pages: product lookup, saving uploaded
 * files as DataUpload rows, and listing those rows by type. Queries are built as HQL with
 * positional parameters, added to the argument list in the same order as the ? marks. List methods
 * page through BaseDao.search with Constant.DEFAULT_ROWS per page, newest first. Visibility rests
 * on two columns: paramsId holds the owner id (a product or a partner), and enclosureValue holds
 * the uploading partner's id, which lets a child partner see rows its parent partner uploaded.
 */
package com.garlalin.crm.dataupload;

import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.DataUpload;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dataUploadService")
public class DataUploadService {
	
	@Autowired
	private BaseDao baseDao;
	@Autowired
	private ClientService clientService;
	
	public Page getProducts(DataUploadCondition condition, Employee me, int pageno){
		StringBuffer hql = new StringBuffer() ;
		List<Object> args = new ArrayList<Object>() ;
		hql.append(" from Product  where orgId=? ");
		args.add(me.getCurrentPartner().getOrganizationid());
		// Optional filters match substrings: productName "ab" binds "%ab%", and blank input adds
		// no condition.
		if (StringUtils.isNotBlank(condition.getProductName())) {
			hql.append("and  name like ?") ;
			args.add("%" + condition.getProductName() + "%") ;
		}

		if (StringUtils.isNotBlank(condition.getProductNo())) {
			hql.append("and no like ?") ;
			args.add("%" + condition.getProductNo() + "%") ;
		}
		hql.append(" order by no asc ");
		Page page = baseDao.search(hql.toString(),args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return page;
	}
	
	public Product getProduct(String productId){
		return baseDao.get(Product.class, productId);
	}
	
	
	public void saveUpload(List<IUploadFile> uploadFilelist,DataUpload dataUplad,Employee me){
		DataUpload data = null;
		// Creates and saves one DataUpload row per uploaded file. Only paramsId and enclosureType
		// come from dataUplad; the name and path come from the file itself.
		for (IUploadFile file : uploadFilelist) {
			data = new DataUpload();
			data.fillInitData(me);
			data.setParamsId(dataUplad.getParamsId());
			data.setEnclosureName(file.getName());
			data.setEnclosureType(dataUplad.getEnclosureType());
			data.setEnclosurePath(file.getWebPath());
			// In this method enclosureValue is always the uploader's current partner id, the value
			// that findCriterion and viewMoreByType compare with a child partner's parent partner
			// id.
			data.setEnclosureValue(me.getCurrentPartner().getId());
			baseDao.save(data);
		}
	
	}
	
	public List<DataUpload> findUploadProducts(String type ,String paramsId){
		String hql =" from DataUpload where paramsId=? and enclosureType=? order by created desc ";
		List<Object> args =new ArrayList<Object>();
		args.add(paramsId);
		args.add(type);
		return baseDao.findEntity(hql,args.toArray(), DataUpload.class);
	}
	
	public DataUpload getDataUpload(String id){
		return baseDao.get(DataUpload.class, id);
	}
	
	public Page findLicense(DataUploadCondition condition, Employee me, int pageno){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object> ();
		// Matches license rows owned by the partner or by its parent partner.
		hql.append(" from DataUpload where 1=1 and enclosureType='license' and (paramsId =? or paramsId=?)");
		args.add(me.getCurrentPartner().getId());	
		args.add(me.getCurrentPartner().getParPartnerId());
		if(StringUtils.isNotBlank(condition.getName())){
			hql.append(" and enclosureName like ? ");
			args.add("%" + condition.getName() + "%");
		}
		hql.append(" order by created desc ");
		return baseDao.search(hql.toString(),args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
	public Page findCriterion(DataUploadCondition condition, Employee me, int pageno){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object> ();
		// The second parameter is matched against enclosureValue, so rows uploaded by the parent
		// partner show up whatever their paramsId.
		hql.append(" from DataUpload where 1=1 and enclosureType='criterion' and (paramsId =? or enclosureValue =? )  ");
		args.add(me.getCurrentPartner().getId());	
		args.add(me.getCurrentPartner().getParPartnerId());
		if (StringUtils.isNotBlank(condition.getName())) {
			hql.append(" and enclosureName like ? ");
			args.add("%" + condition.getName() + "%");
		}
		hql.append(" order by created desc ");
		return baseDao.search(hql.toString(),args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
	public Page findCooperation(DataUploadCondition condition, Employee me, int pageno){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object> ();
		// Cooperation lists criterion rows, keeping only those whose paramsId is the parent
		// partner id.
		hql.append(" from DataUpload where 1=1 and enclosureType='criterion' and paramsId=?  ");
		args.add(me.getCurrentPartner().getParPartnerId());	
		if (StringUtils.isNotBlank(condition.getName())) {
			hql.append(" and enclosureName like ? ");
			args.add("%" + condition.getName() + "%");
		}
		hql.append(" order by created desc ");
		return baseDao.search(hql.toString(),args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
	public void deleteFile(String id){
		// A bulk HQL delete that removes the row with this id.
		String hql = " DELETE FROM DataUpload where id = ?";
		baseDao.executeHQL(hql, new Object[]{id});
	}
	
	public Page viewMoreByType(DataUploadCondition condition, Employee me, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		// Works like findCriterion for any enclosureType taken from the condition; the parameters
		// are bound in the order type, partner id, parent partner id.
		hql.append(" from DataUpload where 1=1 and enclosureType=? and (paramsId =? or enclosureValue =? )  ");
		args.add(condition.getType()) ;
		args.add(me.getCurrentPartner().getId());	
		args.add(me.getCurrentPartner().getParPartnerId());
		if (StringUtils.isNotBlank(condition.getName())) {
			hql.append(" and enclosureName like ? ");
			args.add("%" + condition.getName() + "%");
		}
		hql.append(" order by created desc ");
		return baseDao.search(hql.toString(),args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
}
