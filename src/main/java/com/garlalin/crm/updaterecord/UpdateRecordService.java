/*
 * Writes and reads UpdateRecord entries through BaseDao. Each entry ties an operation code and
 * type to a data id, with the acting employee's details filled in by fillInitData.
 */
package com.garlalin.crm.updaterecord;

import com.garlalin.crm.entity.UpdateRecord;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("updateRecordService")
public class UpdateRecordService {
	@Autowired
	private BaseDao baseDao;
	public void save(UpdateRecord ur){
		baseDao.save(ur);
	}
	public void save(String id, String type, Employee me, String code, String data, String remark){
		UpdateRecord updateRecord = new UpdateRecord();
		updateRecord.fillInitData(me);
		updateRecord.setOperationCode(code);
		updateRecord.setDataMainId(id);
		updateRecord.setOperationType(type);
		// A null remark is stored as an empty string, while data is stored as given.
		updateRecord.setRemark(remark==null?"":remark);
		updateRecord.setOperationData(data);
		baseDao.save(updateRecord);
	}
	/**
	 * Builds a parameterized HQL query limited to the employee's current partner organization, the
	 * given code and the data id, with the newest operationDate first.
	 */
	public List<UpdateRecord> getByCodeAndId(String code, String id, Employee emp) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		hql.append("from UpdateRecord where orgId = ?");
		args.add(emp.getCurrentPartner().getOrganizationid());
		
		hql.append(" and operationCode = ? ");
		args.add(code);
		
		hql.append(" and dataMainId = ? ");
		args.add(id);
		
		// The space before order comes from the trailing space of the previous fragment.
		hql.append("order by operationDate desc");

		return this.baseDao.findEntity(hql.toString(), args.toArray(), UpdateRecord.class);
	}
	public UpdateRecord get(String id){
		return baseDao.get(UpdateRecord.class, id);
	}
}
