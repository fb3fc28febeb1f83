/*
 * Rebuilds the warning summary table from dealer barcode data read through a second DAO.
 * updateWarSummary deletes every WarSummary through baseDao, then runs one SQL Server query
 * through baseDao2 that counts barcodes per dealer, item, production date and batch inside six
 * expiry windows. Each result row becomes six WarSummary entities, one per window, and the whole
 * list is saved in a single call at the end.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.crm.common.BaseDao2;
import com.garlalin.crm.entity.WarSummary;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.dao.SQLHibernateCallback;
import com.garlalin.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.stereotype.Service;

@Service("warningJobService")
public class WarningJobService {
	@Autowired
	BaseDao2 baseDao2;
	@Autowired
	BaseDao baseDao;

	public void updateWarSummary() {
		baseDao.executeHQL("delete from WarSummary");
		StringBuffer sb = new StringBuffer();
		baseDao2.execute((HibernateCallback) new SQLHibernateCallback(" select * from V_DealerBarcodeLib ", null, 0));
		// The outer select takes zid, ItemCode, batch and a15..a120 from the nested joins aliased
		// q and a180 from y, giving nine columns that the loop reads as obj[0]..obj[8].
		sb.append("select q.zid,q.ItemCode,q.batch,q.a15,q.a30,q.a60,q.a90,q.a120,y.a180 from ( ");
		sb.append("select * from ( ");
		sb.append("select * from ( ");
		sb.append("select * from ( ");
		sb.append("SELECT * FROM ( ");
		sb.append("select * from ( "); 

		// Groups are keyed by zid + ItemCode + production date as yyyy-mm-dd + batch, so two
		// batches with the same date each get their own set of counts.
		sb.append(" select a.ZID,a.Batch,a.ItemCode,CONVERT(varchar(100), a.ProductionDate, 23) as ProductionDate,a.zid+a.ItemCode+CONVERT(CHAR(23), CONVERT(varchar(100), a.ProductionDate, 23), 21)+ISNULL(a.Batch,'') as id1 from V_DealerBarcodeLib a GROUP BY a.ZID,a.ItemCode,CONVERT(varchar(100), a.ProductionDate, 23) ,a.Batch  ");
		sb.append(" ) b LEFT JOIN ( ");

		// Each joined subquery counts barcodes whose expiry, taken as production date plus two
		// years, is at most N days from now; already expired items give a negative difference and
		// are counted too, so for one key a15 <= a30 <= a60 <= a90 <= a120 <= a180.
		sb.append(" select count(*) as a15,zid+ItemCode+CONVERT(CHAR(23), CONVERT(varchar(100), ProductionDate, 23), 21)+ISNULL(Batch,'') as id2 from V_DealerBarcodeLib ");
		sb.append(" where DATEDIFF(DAY, SYSDATETIME(),  DATEADD(YEAR, 2,CONVERT(varchar(100), ProductionDate, 23)) ) <= '15' ");
		sb.append(" GROUP BY ZID,ItemCode,CONVERT(varchar(100), ProductionDate, 23),Batch ");
		// The LEFT JOIN keeps every key from b; a key with no barcode in a window gets NULL for
		// that count, which the mapping below turns into 0.
		sb.append(" ) c on b.id1 = c.id2 ");

		sb.append(" ) d LEFT JOIN ( ");

		sb.append(" select count(*) as a30,zid+ItemCode+CONVERT(CHAR(23), CONVERT(varchar(100), ProductionDate, 23), 21)+ISNULL(Batch,'') as id3 from V_DealerBarcodeLib ");
		sb.append(" where DATEDIFF(DAY, SYSDATETIME(),  DATEADD(YEAR, 2,CONVERT(varchar(100), ProductionDate, 23)) ) <= '30' ");
		sb.append(" GROUP BY ZID,ItemCode,CONVERT(varchar(100), ProductionDate, 23),Batch ");
		sb.append(" ) e on d.id1 = e.id3 ");
		sb.append(" ) f LEFT JOIN( ");

		sb.append(" select count(*) as a60,zid+ItemCode+CONVERT(CHAR(23), CONVERT(varchar(100), ProductionDate, 23), 21)+ISNULL(Batch,'') as id4 from V_DealerBarcodeLib ");
		sb.append(" where DATEDIFF(DAY, SYSDATETIME(),  DATEADD(YEAR, 2,CONVERT(varchar(100), ProductionDate, 23)) ) <= '60' ");
		sb.append(" GROUP BY ZID,ItemCode,CONVERT(varchar(100), ProductionDate, 23),Batch ");
		sb.append(" ) g on f.id1 = g.id4 ");

		sb.append(" ) h LEFT JOIN ( ");

		sb.append(" select count(*) as a90,zid+ItemCode+CONVERT(CHAR(23), CONVERT(varchar(100), ProductionDate, 23), 21)+ISNULL(Batch,'') as id5 from V_DealerBarcodeLib ");
		sb.append(" where DATEDIFF(DAY, SYSDATETIME(),  DATEADD(YEAR, 2,CONVERT(varchar(100), ProductionDate, 23)) ) <= '90' ");
		sb.append(" GROUP BY ZID,ItemCode,CONVERT(varchar(100), ProductionDate, 23),Batch ");
		sb.append(" ) m on h.id1 = m.id5 ");

		sb.append(" ) n LEFT JOIN ( ");

		sb.append(" select count(*) as a120,zid+ItemCode+CONVERT(CHAR(23), CONVERT(varchar(100), ProductionDate, 23), 21)+ISNULL(Batch,'') as id6 from V_DealerBarcodeLib ");
		sb.append(" where DATEDIFF(DAY, SYSDATETIME(),  DATEADD(YEAR, 2,CONVERT(varchar(100), ProductionDate, 23)) ) <= '120' ");
		sb.append(" GROUP BY ZID,ItemCode,CONVERT(varchar(100), ProductionDate, 23),Batch ");
		sb.append(" ) p on n.id1 = p.id6 ");

		sb.append(" ) q LEFT JOIN ( ");

		sb.append(" select count(*) as a180,zid+ItemCode+CONVERT(CHAR(23), CONVERT(varchar(100), ProductionDate, 23), 21)+ISNULL(Batch,'') as id7 from V_DealerBarcodeLib ");
		sb.append(" where DATEDIFF(DAY, SYSDATETIME(),  DATEADD(YEAR, 2,CONVERT(varchar(100), ProductionDate, 23)) ) <= '180' ");
		sb.append(" GROUP BY ZID,ItemCode,CONVERT(varchar(100), ProductionDate, 23),Batch ");
		sb.append(" ) y on q.id1 = y.id7 ");
		List<Object[]> list = (List<Object[]>) baseDao2.execute((HibernateCallback) new SQLHibernateCallback(sb.toString(), null, 0));
		List<WarSummary> alllist = new ArrayList<WarSummary>();
		WarSummary warSummary = null;
		// Example: a row (Z1, P1, B1, 2, 5, 5, 7, 8, 9) yields six summaries for Z1/P1/B1 with
		// totals 2, 5, 5, 7, 8, 9 and warning dates "15", "30", "60", "90", "120", "180".
		for (Object[] objects : list) {
			// The new array is replaced at once by objects, so obj just aliases the query row.
			Object[] obj = new Object[9];
			obj = objects;
			for (int i = 0; i < 6; i++) {
				warSummary = new WarSummary();
				// Null key columns are stored as the string "0"; non-null ones are cast to String,
				// so the driver has to return these columns as strings.
				warSummary.setOutClientNo((String) (obj[0] == null ? "0": obj[0]));
				warSummary.setProductNo((String) (obj[1] == null ? "0": obj[1]));
				warSummary.setBatchNo((String) (obj[2] == null ? "0" : obj[2]));
				switch (i) {
				case 0:
					// count(*) comes back as Integer; paired with 0d in the conditional it is
					// unboxed and widened to double, so a NULL count becomes 0.0.
					warSummary.setSummaryTotal((obj[3] == null ? 0d : (Integer) obj[3]));
					warSummary.setWarningDate("15");
					warSummary.setCreateDt(DateUtils.now());
					warSummary.setCreatorId("1-1");
					warSummary.setLastUpdateDt(DateUtils.now());
					warSummary.setLastUpdatorId("1-1");
					alllist.add(warSummary);
					break;
				case 1:
					warSummary.setSummaryTotal((obj[4] == null ? 0d : (Integer) obj[4]));
					warSummary.setWarningDate("30");
					warSummary.setCreateDt(DateUtils.now());
					warSummary.setCreatorId("1-1");
					warSummary.setLastUpdateDt(DateUtils.now());
					warSummary.setLastUpdatorId("1-1");
					alllist.add(warSummary);
					break;
				case 2:
					warSummary.setSummaryTotal((obj[5] == null ? 0d : (Integer) obj[5]));
					warSummary.setWarningDate("60");
					warSummary.setCreateDt(DateUtils.now());
					warSummary.setCreatorId("1-1");
					warSummary.setLastUpdateDt(DateUtils.now());
					warSummary.setLastUpdatorId("1-1");
					alllist.add(warSummary);
					break;
				case 3:
					warSummary.setSummaryTotal((obj[6] == null ? 0d : (Integer) obj[6]));
					warSummary.setWarningDate("90");
					warSummary.setCreateDt(DateUtils.now());
					warSummary.setCreatorId("1-1");
					warSummary.setLastUpdateDt(DateUtils.now());
					warSummary.setLastUpdatorId("1-1");
					alllist.add(warSummary);
					break;
				case 4:
					warSummary.setSummaryTotal((obj[7] == null ? 0d : (Integer) obj[7]));
					warSummary.setWarningDate("120");
					warSummary.setCreateDt(DateUtils.now());
					warSummary.setCreatorId("1-1");
					warSummary.setLastUpdateDt(DateUtils.now());
					warSummary.setLastUpdatorId("1-1");
					alllist.add(warSummary);
					break;
				case 5:
					warSummary.setSummaryTotal((obj[8] == null ? 0d : (Integer) obj[8]));
					warSummary.setWarningDate("180");
					warSummary.setCreateDt(DateUtils.now());
					warSummary.setCreatorId("1-1");
					warSummary.setLastUpdateDt(DateUtils.now());
					warSummary.setLastUpdatorId("1-1");
					alllist.add(warSummary);
					break;
				}
			}
		}

		System.out.println("总条数=====" + alllist.size());
		//插入预警汇总表
		baseDao.save(alllist);
	}
}
