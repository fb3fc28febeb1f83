/*
 * Builds a store-list spreadsheet export. get gathers the current organization's shops,
 * store-to-staff links, cached employees and partners into one ExcelRow per shop, resolving each
 * shop's dealer chain up to three levels and its staff columns by duty code. excels writes those
 * rows into one or more .xls files under a per-call temporary folder in the web root, zips the
 * folder, deletes it and streams the zip to the response; print chains the two.
 * updateInOutProductId back-fills missing product IDs on stock items from their remarks, and
 * ZipFiles zips an arbitrary list of files.
 */
package com.garlalin.crm.util;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.ContactShop;
import com.garlalin.crm.entity.OrderInOutItem;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.Product;
import com.garlalin.crm.view.ShopView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.SessionUtils;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;
import com.garlalin.util.ZipCompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ImportData {
	/**
	 * Read once when the class loads and shared by every call; staff whose partner ID equals it
	 * count as in-house, and a partner whose parent equals it is first level.
	 */
	private static String OrgId = StringUtils.getOrgId();

	/**
	 * Needs a Spring request bound to the current thread, because the shop query is filtered by
	 * the organization of the session's employee; rows come out in that query's
	 * start-date-descending order.
	 */
	public static List<ExcelRow> get(BaseDao dao) {
		List<ContactShop> employeeShops = dao
				.findEntity("from ContactShop", ContactShop.class);
		List args = new ArrayList();
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
				.getRequestAttributes()).getRequest();
		args.add(SessionUtils.getEmployee(request).getCurrentPartner().getOrganizationid());
		List<ShopView> shops = dao
				.findEntity("from ShopView where orgId = ? order by startDate DESC",
						args.toArray(), ShopView.class);

		List<PartnerForExcel> partners = dao.findEntity("from PartnerForExcel",
				PartnerForExcel.class);
		Map<String, List<PartnerContact>> shopEmployeeMap = new HashMap<String, List<PartnerContact>>();
		Map<String, PartnerContact> employeeMap = new HashMap<String, PartnerContact>();
		Map<String, PartnerForExcel> partnerMap = new HashMap<String, PartnerForExcel>();

		// The cached employee map replaces the empty one created above and is keyed by user ID; it
		// serves both the store-staff lookup and the salesman lookup below.
		employeeMap = Cache.getEmployees();

		// Groups contacts by shop ID; a user ID missing from the cache adds a null entry, which
		// the staff loop below skips.
		for (ContactShop es : employeeShops) {
			List<PartnerContact> shopEmployees = shopEmployeeMap.get(es.getShopId());
			if (shopEmployees == null) {
				shopEmployees = new ArrayList();
				shopEmployeeMap.put(es.getShopId(), shopEmployees);
			}
			String employeeId = es.getUserId();
			PartnerContact e = employeeMap.get(employeeId);
			shopEmployees.add(e);
		}
		// Every partner starts at level 1, so ones with no parent or an unknown parent still have
		// a level; initPartnerLevel then raises deeper ones.
		for (PartnerForExcel partner : partners) {
			partner.setCengji(Integer.valueOf(1));
			partnerMap.put(partner.getId(), partner);
		}
		initPartnerLevel(partnerMap, partners);
		List<ExcelRow> rows = new ArrayList<ExcelRow>();
		for (ShopView shop : shops) {
			ExcelRow row = new ExcelRow();
			row.setNo(shop.getShopNumber());
			row.setName(shop.getShopName());
			row.setArea(shop.getAreaId());
			row.setBigarea(shop.getBigAreaId());
			row.setProvince(shop.getProvinceId());
			row.setCity(shop.getCityId());
			row.setCounty(shop.getCountyId());
			row.setMianji(shop.getShopTotalArea());
			row.setType(shop.getShopType());
			row.setSubType(shop.getShopClassify());
			row.setIsmember(shop.getIsMenberShop());
			row.setPromotionNumber(shop.getPromotionNumber());
			row.setSaleMode(shop.getPromotionMode());
			row.setShoppeNumber(shop.getShoppeNumber());
			row.setShopTel(shop.getShopTel());
			row.setAddressDetails(shop.getAddressDetails());
			row.setStartDate(shop.getStartDate());
			row.setEndDate(shop.getEndDate());

			// Seller stays unset when the salesman ID is not in the employee cache.
			PartnerContact e = employeeMap.get(shop.getSalseManId());
			if (e != null) {
				row.setSeller(e.getContactName());
			}
			String partnerId = shop.getParentDealerId();
			setPartner(row, partnerMap, partnerId);
			List<PartnerContact> shopEmployees = (List) shopEmployeeMap.get(shop
					.getId());
			if (shopEmployees != null) {
				for (PartnerContact employee : shopEmployees) {
					// The else below pairs with the partner-ID test, not the null check: in-house
					// staff fill the manager and marketer columns by duty code, while dealer staff
					// fill the first-level dealer's marketer and guide columns. When several staff
					// share a duty, the last one in the list wins.
					if (employee != null)

						if (employee.getPartnerId().equals(OrgId)) {
							if ("Distict Manager".equals(employee.getDutyTypeCode())) {
								row.setBigManager(employee.getContactName());
							} else if ("Region Manager".equals(employee
									.getDutyTypeCode())) {
								row.setAreaManager(employee.getContactName());
							} else if ("City Manager".equals(employee.getDutyTypeCode())) {
								row.setCityManager(employee.getContactName());
							} else if ("Market Represent".equals(employee
									.getDutyTypeCode()))
								row.setMarketer(employee.getContactName());
						} else
							if ("Market Represent".equals(employee.getDutyTypeCode())) {
								row.setPartner1M(employee.getContactName());
							} else if ("Shopping Guide".equals(employee.getDutyTypeCode()))
								row.setPartner1D(employee.getContactName());
				}
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Assigns a level by following up to three parent links until the organization ID is reached.
	 * Example: A's parent is the organization, so A is 1; B's parent is A, so B is 2; C's parent
	 * is B, so C is 3. A partner whose chain does not reach the organization within three hops
	 * keeps the level it already had.
	 */
	private static void initPartnerLevel(Map<String, PartnerForExcel> partnerMap,
			List<PartnerForExcel> partners) {
		for (PartnerForExcel partner : partners) {
			String pid = partner.getParentPartnerId();
			if (StringUtils.isEmpty(pid))
				continue;
			if (pid.equals(OrgId)) {
				partner.setCengji(Integer.valueOf(1));
			} else {
				// Ancestors are looked up in partnerMap only, so a parent missing from the partner
				// list stops the walk for this partner.
				PartnerForExcel p_partner = partnerMap.get(pid);
				if (p_partner == null)
					continue;
				if ((!StringUtils.isEmpty(p_partner.getParentPartnerId()))
						&& (p_partner.getParentPartnerId().equals(OrgId)))
					partner.setCengji(Integer.valueOf(2));
				PartnerForExcel p2_partner = partnerMap.get(p_partner
						.getParentPartnerId());
				if ((p2_partner != null)
						&& (!StringUtils.isEmpty(p2_partner.getParentPartnerId()))
						&& (p2_partner.getParentPartnerId().equals(OrgId)))
					partner.setCengji(Integer.valueOf(3));
			}
		}
	}

	/**
	 * Fills the dealer columns from the shop's direct dealer upward: a level-3 dealer also fills
	 * the level-2 and level-1 columns from its parent and grandparent, a level-2 dealer fills
	 * level 2 and its parent's level 1, and a level-1 dealer fills only level 1. An unknown dealer
	 * ID or missing level leaves all dealer columns empty.
	 */
	private static void setPartner(ExcelRow row,
			Map<String, PartnerForExcel> partnerMap, String partnerId) {
		PartnerForExcel partner = partnerMap.get(partnerId);
		if (partner == null)
			return;
		Integer centji = partner.getCengji();
		if (centji == null)
			return;
		if (centji.intValue() == 3) {
			row.setPartner3(partner.getName());
			row.setPartner3F(partner.getSmName());
			row.setPartner3M(partner.getSmPhone());
			row.setPartner3No(partner.getNo());
			PartnerForExcel partner2 = partnerMap.get(partner.getParentPartnerId());
			if (partner2 != null) {
				row.setPartner2(partner2.getName());
				row.setPartner2No(partner2.getNo());
				row.setPartner2F(partner2.getSmName());
				row.setPartner2M(partner2.getSmPhone());
				PartnerForExcel partner1 = partnerMap.get(partner2
						.getParentPartnerId());
				if (partner1 != null) {
					row.setPartner1(partner1.getName());
					row.setPartner1No(partner1.getNo());
				}
			}
		} else if (centji.intValue() == 2) {
			row.setPartner2(partner.getName());
			row.setPartner2F(partner.getSmName());
			row.setPartner2M(partner.getSmPhone());
			row.setPartner2No(partner.getNo());
			PartnerForExcel partner1 = partnerMap.get(partner.getParentPartnerId());
			if (partner1 != null) {
				row.setPartner1(partner1.getName());
				row.setPartner1No(partner1.getNo());
			}
		} else if (centji.intValue() == 1) {
			row.setPartner1(partner.getName());
			row.setPartner1No(partner.getNo());
		}
	}

	/**
	 * Each pass of the outer loop builds one workbook from a window of up to 20,000 rows starting
	 * at 20000*j, clamped to the list size; the workbook count comes from list.size()/10000+1, and
	 * a window starting past the end yields a file holding only the header. Example: 25,000 rows
	 * give 3 workbooks with 20,000, 5,000 and 0 data rows.
	 */
	public static void excels(List<ExcelRow> list, String path, String name,
			HttpServletResponse response, HttpServletRequest request) {
		int t = 10000;
		int sheetSize = list.size() / t + 1;
		String zipPath = path;
		// The per-call UUID folder keeps concurrent exports apart; it is relative to the web
		// application's real path, which is prefixed whenever a file is created, zipped or
		// deleted.
		path = path + File.separatorChar + "temp" + File.separatorChar
				+ UUID.randomUUID().toString() + File.separatorChar;
		for (int j = 0; j < sheetSize; j++) {
			Workbook wb = new HSSFWorkbook();
			Sheet sheet = wb.createSheet("0");
			Row row = sheet.createRow(0);
			// Header order must match the cell indices 0 to 41 written for each data row below.
			String[] names = { "大区", "大区经理", "省份", "区域", "区域经理", "城市", "县城（区）",
					"城市经理", "市场代表", "业务员", "一级经销商编码", "一级经销商", "经销商市场代表", "经销商导购",
					"二批属性", "连锁编号", "连锁/二级分销商", "三级连锁编号", "连锁/三级分销商",
					"连锁/三级分销商负责人", "负责人手机号", "门店编号", "是否会员店", "会员店申请时间",
					"门店名称", "详细地址", "店长姓名", "店长手机", "销售模式", "门店类型", "门店分级",
					"促销人员数", "专柜个数", "门店总面积(平方米）", "会员店平台系统", "门店可用产品积分", "门店可用礼品积分",
					"门店销售积分", "门店总积分", "备注", "开始时间", "结束时间" };
			for (int i = 0; i < names.length; i++) {
				row.createCell(i).setCellValue(names[i]);
			}
			int size = 20000 * (j + 1);
			if (size > list.size()) {
				size = list.size();
			}
			int k = 0;
			ExcelRow stu = null;
			for (int i = 20000 * j; i < size; ++i) {
				// k restarts at 0 in each workbook, so data rows always begin at sheet row 1 under
				// the header.
				row = sheet.createRow(k + 1);
				stu = list.get(i);
				row.createCell(0).setCellValue(stu.getBigAreaName());
				row.createCell(1).setCellValue(stu.getBigManager());
				row.createCell(2).setCellValue(stu.getProvinceName());
				row.createCell(3).setCellValue(stu.getAreaName());
				row.createCell(4).setCellValue(stu.getAreaManager());
				row.createCell(5).setCellValue(stu.getCityName());
				row.createCell(6).setCellValue(stu.getCountyName());
				row.createCell(7).setCellValue(stu.getCityManager());
				row.createCell(8).setCellValue(stu.getMarketer());
				row.createCell(9).setCellValue(stu.getSeller());
				row.createCell(10).setCellValue(stu.getPartner1No());
				row.createCell(11).setCellValue(stu.getPartner1());
				row.createCell(12).setCellValue(stu.getPartner1M());
				row.createCell(13).setCellValue(stu.getPartner1D());
				// Columns with no source field in ExcelRow are written as empty strings so every
				// row has all 42 cells.
				row.createCell(14).setCellValue("");
				row.createCell(15).setCellValue(stu.getPartner2No());
				row.createCell(16).setCellValue(stu.getPartner2());
				row.createCell(17).setCellValue(stu.getPartner3No());
				row.createCell(18).setCellValue(stu.getPartner3());
				row.createCell(19).setCellValue(stu.getPartner3F());
				row.createCell(20).setCellValue(stu.getPartner3M());
				row.createCell(21).setCellValue(stu.getNo());
				row.createCell(22).setCellValue(stu.getIsMemberName());
				row.createCell(23).setCellValue("");
				row.createCell(24).setCellValue(stu.getName());
				row.createCell(25).setCellValue(stu.getAddressDetails());
				row.createCell(26).setCellValue("");
				row.createCell(27).setCellValue(stu.getShopTel());
				row.createCell(28).setCellValue(stu.getSaleModeName());
				row.createCell(29).setCellValue(stu.getTypeName());
				row.createCell(30).setCellValue(stu.getSubTypeName());
				row.createCell(31).setCellValue(String.valueOf(stu.getPromotionNumber()));
				row.createCell(32).setCellValue(
						String.valueOf(stu.getShoppeNumber()));
				row.createCell(33).setCellValue(String.valueOf(stu.getMianji()));
				row.createCell(34).setCellValue("");
				row.createCell(35).setCellValue("");
				row.createCell(36).setCellValue("");
				row.createCell(37).setCellValue("");
				row.createCell(38).setCellValue("");
				row.createCell(39).setCellValue("");
				row.createCell(40).setCellValue(String.valueOf(stu.getStartDate()));
				row.createCell(41).setCellValue(String.valueOf(stu.getEndDate()));

				System.out.println(stu.getName() + "----------" + stu.getNo()
						+ "--------k=" + k + "--------i=" + i);
				k++;
			}
			// A write failure is only printed; the loop continues and the zip is built from
			// whatever files exist.
			try {
				String newName = new StringBuffer(path).append("/")
						.append(UUID.randomUUID().toString()).append(".xls").toString();
				File dir = new File(request.getSession().getServletContext()
						.getRealPath("/")
						+ path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File f = new File(request.getSession().getServletContext()
						.getRealPath("/")
						+ newName);
				if (!f.exists()) {
					f.createNewFile();
				}
				FileOutputStream fout = new FileOutputStream(f);
				wb.write(fout);
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The zip goes in the caller's path folder, outside the temporary folder, so deleting that
		// folder afterwards keeps it; compressing must therefore happen before the delete.
		String zip = new StringBuilder()
				.append(request.getSession().getServletContext().getRealPath("/"))
				.append(zipPath).append("/").append(UUIDUtils.getId()).append(".zip")
				.toString();
		ZipCompressor zipCompressor = ZipCompressor.getInstance(zip);
		zipCompressor
				.compressExe(new StringBuilder()
						.append(request.getSession().getServletContext()
								.getRealPath("/")).append(path).toString());
		try {
			FileUtils.deleteDirectory(new File(new StringBuilder()
					.append(request.getSession().getServletContext().getRealPath("/"))
					.append(path).toString()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Download runs even when deleting the temporary folder failed.
		ExcelUtil.download(zip, response);
	}

	/**
	 * Runs the whole export, placing the zip under the web root's shop folder.
	 */
	public static void print(BaseDao dao, HttpServletResponse response,
			HttpServletRequest request) {
		List<ExcelRow> rows = get(dao);
		excels(rows, "shop", new StringBuilder().append(new Date().getTime())
				.append(".xls").toString(), response, request);
	}

	/**
	 * Only items with no product ID and a remark containing a dot after position 0 are touched:
	 * the text after the last dot is looked up as a product number in the cache. Example: remark
	 * "X.P100" yields "P100". Each match is saved with its own update call.
	 */
	public static void updateInOutProductId(BaseDao dao, HttpServletResponse response) {
		List<OrderInOutItem> items = dao.findEntity("from OrderInOutItem",
				OrderInOutItem.class);
		for (OrderInOutItem item : items) {
			String remark = item.getRemark();
			String productId = item.getProductId();
			if (StringUtils.isNotEmpty(productId))
				continue;
			if (StringUtils.isEmpty(remark))
				continue;
			int pos = remark.lastIndexOf(".");
			if (pos <= 0)
				continue;
			String pn = remark.substring(pos + 1);
			Product p = Cache.getProductByNo(pn);
			if (p == null)
				continue;
			item.setProductId(p.getId());
			dao.update(item);
		}
	}

	/**
	 * Each file becomes an entry named by its bare file name, so two sources with the same name
	 * collide; any I/O error is printed and stops the remaining files.
	 */
	public static void ZipFiles(File[] srcfile, File zipfile) {
		byte[] buf = new byte[1024];
		try {
			ZipOutputStream out = new ZipOutputStream(
					new FileOutputStream(zipfile));
			for (int i = 0; i < srcfile.length; i++) {
				FileInputStream in = new FileInputStream(srcfile[i]);
				out.putNextEntry(new ZipEntry(srcfile[i].getName()));
				int len;
				// Copies in 1 KB chunks until read signals end of file.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.closeEntry();
				in.close();
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
