/*
 * Checks an uploaded Excel sheet of shops row by row and turns each row into a Shop the caller can
 * save. newReadShopByExcel reads rows as header-keyed maps through Excels, and readShopByExcel
 * reads cells by column position through jxl. Each method builds its lookup maps once per call
 * (sub-partners, salesmen, big areas, areas, dictionary items) and then resolves each row's
 * display text to stored values through them, adding a Chinese message for each failure. Both
 * append one Shop per row to the caller's list. Only when no row fails do they compare every pair
 * of rows for repeats. The helper methods below check dates, whole numbers, client numbers and
 * shop names, some through ShopService.
 */
package com.garlalin.crm.shop;

import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.Shop;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Excels;
import com.garlalin.util.ValidataUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("shopExcelVaildateService")
public class ShopExcelVaildateService {
	@Autowired
	BaseDao baseDao;
	@Autowired
	ClientService clientService;
	@Autowired
	Cache cache;
	@Autowired
	PartnerService partnerService;
	@Autowired
	PersonnelService personnelService;
	@Autowired
	ShopService shopService;
	@Autowired
	RegionService regionService;
	/**
	 * Date cells are tried against FORMDATE first and then FORMDATE_2. The required start date is
	 * also converted from FORMDATE into yyyy-MM-dd.
	 */
	private static final String FORMDATE = "MM/dd/yy";
	private static final String FORMDATE_2 = "yyyy-MM-dd";
	private final Logger LOG = LoggerFactory.getLogger(ShopExcelVaildateService.class);

	// A purely numeric value is rejected as a date
	private String checkDate(String date) {
		try {
			Long.valueOf(date);
			return "日期格式错误";
		} catch (Exception e) {

		}

		return "";
	}

	/**
	 * Validates every data row of the sheet and fills the caller's list with one Shop per row,
	 * valid or not. It returns null when the sheet has no data rows, and otherwise the per-row
	 * messages. If any row fails, the cross-row duplicate check is skipped, so duplicates are
	 * reported only on a clean file. An exception is printed, and a message for it is added to
	 * those gathered so far, which are returned.
	 */
	public List<AdjustStockUtil> newReadShopByExcel(String filePath, Employee me, List<Shop> list) {
		// Gathers one message per failing row and then one per repeated pair. The same list is
		// returned from the exception path as well.
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		try {

			// The position of each key is the position of its column, so readExcel uses this array
			// to name the cells of each row. Reordering the sheet's columns means reordering this
			// array.
			String[] headers = { "applyerCode", "supplier", "applyer", "applyerPhone", "bigArea", "region", "province",
					"city", "area", "shopName", "shopType", "shopSubType", "phone", "address", "memberFlag",
					"sellSchema", "shopArea", "shopBrandArea", "longitude", "latitude", "clientCode", "clientLevel",
					"sellMemberCount", "shopCount", "acceptStock", "startDate", "endDate" };

			List<Map> datas = Excels.readExcel(filePath, new FileInputStream(filePath), headers);
			if (Beans.isEmpty(datas)) {
				return null;
			}
			// The lookup maps are loaded once before the loop, so the services and cache are not
			// queried again for each row. Salesmen come from the current partner's organization.
			Map<String, String> partnerMap = partnerService.findSubPartnersMap(me);
			Map<String, String> saleManMap = personnelService
					.getByOrgMap(me.getCurrentPartner().getOrganizationid());

			Map<String, String> regionMap = this.getRegionMap(me);
			Map<String, String> areaMap = this.getAreaMap(me);
			Map<String, String> provinceTypeMap = this.getItenMap("STATE_ABBREV");
			Map<String, String> cityTypeMap = this.getItenMap("TCBJ_CITY");
			Map<String, String> countyTypeMap = this.getItenMap("COUNTY");
			Map<String, String> stroreTypeMap = this.getItenMap("TCBJ_STORE_TYPE");
			Map<String, String> subTypeMap = this.getItenMap("TCBJ_STORE_SUBTYPE");
			Map<String, String> levelTypeMap = this.getItenMap("TCBJ_TERMIMAL_LEVEL");
			Map<String, String> modeTypeMap = this.getItenMap("TCBJ_PROMOTION_MODE");
			// Maps the yes/no text "是" and "否" to the stored flags Y and N. It is used for both
			// the member-shop flag and the accept-stock flag.
			Map<String, String> selectTypeMap = new HashMap<String, String>();
			selectTypeMap.put("是", "Y");
			selectTypeMap.put("否", "N");

			String message = null;
			String result = null;
			Shop shop = null;
			// j counts data rows from 1, and messages print j + 1. The first data row is therefore
			// reported as row 2, under the header row.
			int j = 1;
			for (Map data : datas) {
				shop = new Shop();
				// A null result means the row has no failure yet. Each failure appends " label
				// ：message;", so one row can carry many failures.
				result = null;

				message = ValidataUtils.validataMap(data.get("applyerCode"), partnerMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 上级经销商助记码 ：" + message + ";";
				} else {
					shop.setParentDealerId(partnerMap.get(data.get("applyerCode")));
				}

				// message is reset so the salesman lookup below runs only when both the name and
				// the phone are present. A missing cell still records its own "cannot be empty"
				// text.
				message = null;
				if (data.get("applyer") == null) {
					message = result = (result == null ? "" : result) + " 业务员不能为空;";
				}
				if (data.get("applyerPhone") == null) {
					message = result = (result == null ? "" : result) + " 业务员手机号码不能为空;";
				}

				if (message == null) {
					// saleManMap is keyed by name, an underscore and phone. Name "A" with phone
					// "139" is therefore looked up as "A_139".
					message = ValidataUtils
							.validataMap((data.get("applyer") + "_" + data.get("applyerPhone")), saleManMap);
				}
				if (message != null) {
					result = (result == null ? "" : result) + " 业务员 ：" + message + ";";
				} else {
					shop.setSalseManId(
							saleManMap.get(data.get("applyer") + "_" + data.get("applyerPhone")));
				}

				message = ValidataUtils.validataMap(data.get("bigArea"), regionMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 大区 ：" + message + ";";
				} else {
					shop.setBigAreaId(regionMap.get(data.get("bigArea")));
				}

				message = ValidataUtils.validataMap(data.get("region"), areaMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 区域 ：" + message + ";";
				} else {
					shop.setAreaId(areaMap.get(data.get("region")));
				}

				// Empty cells stay null rather than becoming "null" through toString. The map
				// checks and the county emptiness test then see a real absence.
				String provinceId = (data.get("province") != null ? data.get("province").toString() : null);
				String cityId = (data.get("city") != null ? data.get("city").toString() : null);
				String countyId = (data.get("area") != null ? data.get("area").toString() : null);
				DictionaryItem province = null, city = null, county = null;

				message = ValidataUtils.validataMap(provinceId, provinceTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 省份 ：" + message + ";";
				} else {
					province = Cache.getItem("STATE_ABBREV", provinceTypeMap.get(provinceId));
					shop.setProvinceId(provinceTypeMap.get(provinceId));
				}
				message = ValidataUtils.validataMap(cityId, cityTypeMap);
				 
				if (message != null) {
					result = (result == null ? "" : result) + " 城市 ：" + message + ";";
				} else {
					city = Cache.getItem("TCBJ_CITY", cityTypeMap.get(cityId));
					shop.setCityId(cityTypeMap.get(cityId));
				}

				// The county is optional: validateMapOrNull lets an empty cell pass, and the
				// county is looked up and set only when the cell has text.
				message = ValidataUtils.validateMapOrNull(countyId, countyTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 县城 ：" + message + ";";
				} else if (StringUtils.isNotEmpty(countyId)) {
					county = Cache.getItem("COUNTY", countyTypeMap.get(countyId));
					shop.setCountyId(countyTypeMap.get(countyId));
				}

				// A city whose parent name differs from its province's name is rejected. The
				// county-to-city check runs only when the province and city agree, so one row gets
				// at most one mismatch message. Both checks need their items resolved above.
				if ((city != null && province != null) && (!city.getParName().equals(province.getName()))) {
					result = (result == null ? "" : result) + " 省份 ：" + provinceId + "与城市" + cityId + "不匹配;";
				} else if (county != null && city != null && !county.getParName().equals(city.getName())) {
					result = (result == null ? "" : result) + " 城市 ：" + cityId + "与县城" + countyId + "不匹配;";
				}

				// Checks that the name is present and that ShopService accepts a shop with this
				// address and outer client number for the current partner.
				message = this.validaShopName(me, data.get("shopName"), data.get("address"),
						data.get("outerClientNo"));
				if (message != null) {
					result = (result == null ? "" : result) + " 门店名称 ：" + message + ";";
				} else {
					shop.setShopName(data.get("shopName").toString());
				}
				message = ValidataUtils.validataMap(data.get("shopType"), stroreTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 门店类型 ：" + message + ";";
				} else {
					shop.setShopType(stroreTypeMap.get(data.get("shopType")));
				}
				message = ValidataUtils.validataMap(data.get("shopSubType"), subTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 门店分类 ：" + message + ";";
				} else {
					shop.setShopClassify(subTypeMap.get(data.get("shopSubType")));
				}

				// The phone and address are copied as they are, with no format check. The address
				// still takes part in the shop-name, uniqueness and repeat checks.
				shop.setShopTel(data.get("phone") != null ? data.get("phone").toString() : null);
				shop.setAddressDetails(data.get("address") != null ? data.get("address").toString() : null);

				message = ValidataUtils.validataMap(data.get("memberFlag"), selectTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 是否会员店 ：" + message + ";";
				} else {
					shop.setIsMenberShop(selectTypeMap.get(data.get("memberFlag")));
				}
				message = ValidataUtils.validataMap(data.get("sellSchema"), modeTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 促销模式 ：" + message + ";";
				} else {
					shop.setPromotionMode(modeTypeMap.get(data.get("sellSchema")));
				}
				// Areas are optional decimals. They are parsed only after validataDoubleOrNull
				// passes and only when the cell is non-empty, so Double.valueOf does not see blank
				// text.
				message = ValidataUtils.validataDoubleOrNull(data.get("shopArea"));
				if (message != null) {
					result = (result == null ? "" : result) + "门店总面积 ：" + message + ";";
				} else if (Beans.isNotEmpty(data.get("shopArea"))) {
					shop.setShopTotalArea(Double.valueOf(data.get("shopArea").toString()));
				}

				message = ValidataUtils.validataDoubleOrNull(data.get("shopBrandArea"));
				if (message != null) {
					result = (result == null ? "" : result) + "门店品牌面积 ：" + message + ";";
				} else if (Beans.isNotEmpty(data.get("shopBrandArea"))) {
					shop.setShopBrandArea(Double.valueOf(data.get("shopBrandArea").toString()));
				}
				// Longitude and latitude go through validateLongIsNull, so only whole numbers
				// pass. For example, "121.5" is rejected with a format message.
				message = this.validateLongIsNull(data.get("longitude"));
				if (message != null) {
					result = (result == null ? "" : result) + "经度 ：" + message + ";";
				} else if (Beans.isNotEmpty(data.get("longitude"))) {
					shop.setLongitude(Long.valueOf(data.get("longitude").toString()));
				}
				message = this.validateLongIsNull(data.get("latitude"));
				if (message != null) {
					result = (result == null ? "" : result) + "纬度 ：" + message + ";";
				} else if (Beans.isNotEmpty(data.get("latitude"))) {
					shop.setLatitude(Long.valueOf(data.get("latitude").toString()));
				}

				// The outer client number is optional here: the occupancy check in
				// validateOutCilentNo runs only when the cell has text.
				if (data.get("clientCode") != null && data.get("clientCode").toString().length() > 0)

				{
					message = validateOutCilentNo(data.get("clientCode").toString());
					if (message != null) {
						result = (result == null ? "" : result) + "外围客户端编号 ：" + message + ";";
					} else {
						shop.setOuterClientNo(data.get("clientCode").toString());
					}
				}
				message = ValidataUtils.validataMap(data.get("clientLevel"), levelTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 终端等级 ：" + message + ";";
				} else {
					// If validataMap passes while the level cell is empty, the shop gets an empty
					// level rather than a lookup result.
					shop.setTerminalLevel(
							Beans.isEmpty(data.get("clientLevel")) ? "" : levelTypeMap.get(data.get("clientLevel")));
				}

				message = this.validateLongIsNull(data.get("sellMemberCount"));
				if (message != null) {
					result = (result == null ? "" : result) + "促销人数：" + message + ";";
				} else if (Beans.isNotEmpty(data.get("sellMemberCount"))) {
					shop.setPromotionNumber(Long.valueOf(data.get("sellMemberCount").toString()));
				}

				message = this.validateLongIsNull(data.get("shopCount"));
				if (message != null) {
					result = (result == null ? "" : result) + "专柜个数：" + message + ";";
				} else if (Beans.isNotEmpty(data.get("shopCount"))) {
					shop.setShoppeNumber(Long.valueOf(data.get("shopCount").toString()));
				}

				// Accept-stock is optional. A blank cell defaults to "N", and otherwise "是"/"否"
				// map to Y/N.
				message = ValidataUtils.validateMapOrNull(data.get("acceptStock"), selectTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 是否默认接受库存 ：" + message + ";";
				} else {

					shop.setIsReceiveAllot(
							Beans.isEmpty(data.get("acceptStock")) ? "N" : selectTypeMap.get(data.get("acceptStock")));
				}
				// The start date is required. It must parse under one of the two patterns and must
				// not be plain digits, and only then is it converted. A failed conversion is
				// recorded as a row message instead of ending the read.
				message = this.validateDate(data.get("startDate"));
				if (message != null) {
					result = (result == null ? "" : result) + " 开始时间 ：" + message + ";";
				} else {
					message = checkDate(data.get("startDate").toString());

					if (Beans.isNotEmpty(message)) {
						result = (result == null ? "" : result) + " 开始时间：" + message + ";";
					} else {
						try {
							shop.setStartDate(DateUtils.autoFormatDate(data.get("startDate").toString(), "yyyy-MM-dd", FORMDATE));
						} catch (Exception e) {
							result = (result == null ? "" : result) + " 开始时间：" + "格式有误;";
						}

					}
				}
				// The end date is optional and is parsed with the yyyy-MM-dd pattern only. Each
				// step is skipped for a blank cell.
				message = this.validateDateIsNull(data.get("endDate"));
				if (message != null) {
					result = (result == null ? "" : result) + " 结束时间 ：" + message + ";";
				} else if (Beans.isNotEmpty(data.get("endDate"))) {
					message = checkDate(data.get("endDate").toString());

					if (Beans.isNotEmpty(message)) {
						result = (result == null ? "" : result) + " 结束时间：" + message + ";";
					} else {
						try {
							shop.setEndDate(DateUtils.formDate(data.get("endDate").toString(), "yyyy-MM-dd"));
						} catch (Exception e) {
							result = (result == null ? "" : result) + " 结束时间：" + "格式有误;";
						}

					}
				}
				// Compares the row against stored shops by dealer code, shop name and address.
				// Empty cells are passed as null.
				message = shopService.validateShopUnique(data.get("applyerCode") != null ? data.get("applyerCode").toString() : null,
						data.get("shopName") != null ? data.get("shopName").toString() : null, data.get("address")!=null?data.get("address").toString():null);
				if (message != null) {
					result = (result == null ? "" : result) + " 门店消息 ：" + message + ";";
				}
				
				// All failures of one row go into a single message prefixed by its sheet row
				// number, for example "第2行:" for the first data row.
				if (result != null) {
					megs.add(new AdjustStockUtil("第" + (j + 1) + "行:" + result));
				}
				// Every row is added, valid or not. List index k therefore matches sheet row k + 2
				// in the repeat check below.
				shop.fillInitData(null, me);
				list.add(shop);
				j++;
			}
			if (megs.size() > 0) {
				return megs;
			}
			Shop t1 = null, t2 = null;
			String s1 = null, s2 = null, clientNo1 = null, clientNo2 = null;
			// Each pair of rows is compared once, so this takes n·(n−1)/2 comparisons. Index k
			// maps to sheet row k + 2, so k = 0 and k2 = 3 are reported as rows 2 and 5.
			for (int k = 0; k < list.size(); k++) {
				t1 = list.get(k);
				// The repeat key concatenates the dealer id, name, address and client number. A
				// null field becomes the text "null", so two rows that both lack an address can
				// still match.
				s1 = t1.getParentDealerId() + t1.getShopName() + t1.getAddressDetails()+t1.getOuterClientNo();
				clientNo1 = t1.getOuterClientNo();
				for (int k2 = k + 1; k2 < list.size(); k2++) {
					t2 = list.get(k2);
					s2 = t2.getParentDealerId() + t2.getShopName() + t2.getAddressDetails()+t2.getOuterClientNo();
					clientNo2 = t2.getOuterClientNo();
					// Client numbers are compared only when both are non-empty, so blank ones
					// never count as repeats of each other.
					if(StringUtils.isNotEmpty(clientNo1) && StringUtils.isNotEmpty(clientNo2) )
					{
						if(clientNo1.equals(clientNo2)){
							megs.add(new AdjustStockUtil("第" + (k + 2) + "和" + (k2 + 2) + "外围客户端编号重复："+clientNo1));
						}
					}
					
					if (s1.equals(s2)) {
						megs.add(new AdjustStockUtil("第" + (k + 2) + "和" + (k2 + 2) + "行数据重复"));
					}
				}
			}
			if (megs.size() > 0) {
				return megs;
			}

			if (megs.size() > 0) {
				return megs;
			}

			// An empty list here means every row passed, and the caller's list holds one filled
			// Shop per data row.
			return megs;
		} catch (Exception e) {

			// The caller's list may already hold shops from rows read before the exception. The
			// message carries only the exception's text.
			e.printStackTrace();
			megs.add(new AdjustStockUtil("读取文件出错：" + e.getMessage()));
		}
		return megs;
	}

	public List<AdjustStockUtil> readShopByExcel(String filePath, Employee me, List<Shop> list) {
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		try {
			InputStream is = new FileInputStream(filePath);
			Workbook rwb = Workbook.getWorkbook(is);
			Sheet st = rwb.getSheet(0);
			int myCol = st.getColumns();
			int myR = st.getRows();
			LOG.debug("//列数" + myCol + "//行数:" + myR);
			// Fewer than two rows means at most a header row, so null is returned as in the other
			// reader.
			if (myR < 2) {
				return null;
			}
			Map<String, String> partnerMap = partnerService.findSubPartnersMap(me);
			Map<String, String> saleManMap = personnelService
					.getByOrgMap(me.getCurrentPartner().getOrganizationid());

			Map<String, String> regionMap = this.getRegionMap(me);
			Map<String, String> areaMap = this.getAreaMap(me);
			Map<String, String> provinceTypeMap = this.getItenMap("STATE_ABBREV");
			Map<String, String> cityTypeMap = this.getItenMap("TCBJ_CITY");
			Map<String, String> countyTypeMap = this.getItenMap("COUNTY");
			Map<String, String> stroreTypeMap = this.getItenMap("TCBJ_STORE_TYPE");
			Map<String, String> subTypeMap = this.getItenMap("TCBJ_STORE_SUBTYPE");
			Map<String, String> levelTypeMap = this.getItenMap("TCBJ_TERMIMAL_LEVEL");
			Map<String, String> modeTypeMap = this.getItenMap("TCBJ_PROMOTION_MODE");
			Map<String, String> selectTypeMap = new HashMap<String, String>();
			selectTypeMap.put("是", "Y");
			selectTypeMap.put("否", "N");

			String message = null;
			String result = null;
			Shop shop = null;
			// j is the zero-based sheet row index, with row 0 as the header. The printed j + 1 is
			// therefore the row number a user sees.
			for (int j = 1; j < myR; j++) {
				shop = new Shop();
				result = null;

				message = ValidataUtils.validataMap(st.getCell(0, j).getContents().trim(), partnerMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 上级经销商助记码 ：" + message;
				} else {
					shop.setParentDealerId(partnerMap.get(st.getCell(0, j).getContents().trim()));
				}

				// Columns 2 and 3 hold the salesman name and phone, and they are joined with "_"
				// to match the keys of saleManMap.
				message = ValidataUtils.validataMap(st.getCell(2, j).getContents().trim() + "_"
						+ st.getCell(3, j).getContents().trim(), saleManMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 业务员 ：" + message;
				} else {
					shop.setSalseManId(saleManMap
							.get(st.getCell(2, j).getContents().trim() + "_" + st.getCell(3, j).getContents().trim()));
				}
				message = ValidataUtils.validataMap(st.getCell(4, j).getContents().trim(), regionMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 大区 ：" + message;
				} else {
					shop.setBigAreaId(regionMap.get(st.getCell(4, j).getContents().trim()));
				}

				message = ValidataUtils.validataMap(st.getCell(5, j).getContents().trim(), areaMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 区域 ：" + message;
				} else {
					shop.setAreaId(areaMap.get(st.getCell(5, j).getContents().trim()));
				}

				message = ValidataUtils.validataMap(st.getCell(6, j).getContents().trim(), provinceTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 省份 ：" + message;
				} else {
					shop.setProvinceId(provinceTypeMap.get(st.getCell(6, j).getContents().trim()));
				}
				message = ValidataUtils.validataMap(st.getCell(7, j).getContents().trim(), cityTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 城市 ：" + message;
				} else {
					shop.setCityId(cityTypeMap.get(st.getCell(7, j).getContents().trim()));
				}

				message = ValidataUtils.validateMapOrNull(st.getCell(8, j).getContents().trim(), countyTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 县城 ：" + message;
				} else if (StringUtils.isNotEmpty(st.getCell(8, j).getContents().trim())) {
					shop.setCountyId(countyTypeMap.get(st.getCell(8, j).getContents().trim()));
				}

				// Column 9 is the shop name, 13 the address and 20 the outer client number. These
				// match the order of the header keys in the other reader.
				message = this.validaShopName(me, st.getCell(9, j).getContents().trim(),
						st.getCell(13, j).getContents().trim(), st.getCell(20, j).getContents().trim());
				if (message != null) {
					result = (result == null ? "" : result) + " 门店名称 ：" + message;
				} else {
					shop.setShopName(st.getCell(9, j).getContents().trim());
				}
				message = ValidataUtils.validataMap(st.getCell(10, j).getContents().trim(), stroreTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 门店类型 ：" + message;
				} else {
					shop.setShopType(stroreTypeMap.get(st.getCell(10, j).getContents().trim()));
				}
				message = ValidataUtils.validataMap(st.getCell(11, j).getContents().trim(), subTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 门店分类 ：" + message;
				} else {
					shop.setShopClassify(subTypeMap.get(st.getCell(11, j).getContents().trim()));
				}

				shop.setShopTel(st.getCell(12, j).getContents().trim());
				shop.setAddressDetails(st.getCell(13, j).getContents().trim());

				message = ValidataUtils.validataMap(st.getCell(14, j).getContents().trim(), selectTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 是否会员店 ：" + message;
				} else {
					shop.setIsMenberShop(selectTypeMap.get(st.getCell(14, j).getContents().trim()));
				}
				message = ValidataUtils.validataMap(st.getCell(15, j).getContents().trim(), modeTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 促销模式 ：" + message;
				} else {
					shop.setPromotionMode(modeTypeMap.get(st.getCell(15, j).getContents().trim()));
				}
				message = ValidataUtils.validataDoubleOrNull(st.getCell(16, j).getContents().trim());
				if (message != null) {
					result = (result == null ? "" : result) + "门店总面积 ：" + message;
				} else if (StringUtils.isNotEmpty(st.getCell(16, j).getContents().trim())) {
					shop.setShopTotalArea(Double.valueOf(st.getCell(16, j).getContents().trim()));
				}

				message = ValidataUtils.validataDoubleOrNull(st.getCell(17, j).getContents().trim());
				if (message != null) {
					result = (result == null ? "" : result) + "门店品牌面积 ：" + message;
				} else if (StringUtils.isNotEmpty(st.getCell(17, j).getContents().trim())) {
					shop.setShopBrandArea(Double.valueOf(st.getCell(17, j).getContents().trim()));
				}
				message = this.validateLongIsNull(st.getCell(18, j).getContents().trim());
				if (message != null) {
					result = (result == null ? "" : result) + "经度 ：" + message;
				} else if (StringUtils.isNotEmpty(st.getCell(18, j).getContents().trim())) {
					shop.setLongitude(Long.valueOf(st.getCell(18, j).getContents().trim()));
				}
				message = this.validateLongIsNull(st.getCell(19, j).getContents().trim());
				if (message != null) {
					result = (result == null ? "" : result) + "纬度 ：" + message;
				} else if (StringUtils.isNotEmpty(st.getCell(19, j).getContents().trim())) {
					shop.setLatitude(Long.valueOf(st.getCell(19, j).getContents().trim()));
				}

				// Unlike the other reader, this check is made for every row, including rows with a
				// blank client number.
				message = validateOutCilentNo(st.getCell(20, j).getContents().trim());
				if (message != null) {
					result = (result == null ? "" : result) + "外围客户端编号 ：" + message;
				} else {
					shop.setOuterClientNo(st.getCell(20, j).getContents().trim());
				}

				message = ValidataUtils.validateMapOrNull(st.getCell(21, j).getContents().trim(),
						levelTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 终端等级 ：" + message;
				} else {
					shop.setTerminalLevel(StringUtils.isEmpty(st.getCell(21, j).getContents().trim()) ? ""
							: levelTypeMap.get(st.getCell(21, j).getContents().trim()));
				}

				message = this.validateLongIsNull(st.getCell(22, j).getContents().trim());
				if (message != null) {
					result = (result == null ? "" : result) + "促销人数：" + message;
				} else if (StringUtils.isNotEmpty(st.getCell(22, j).getContents().trim())) {
					shop.setPromotionNumber(Long.valueOf(st.getCell(22, j).getContents().trim()));
				}

				message = this.validateLongIsNull(st.getCell(23, j).getContents().trim());
				if (message != null) {
					result = (result == null ? "" : result) + "专柜个数：" + message;
				} else if (StringUtils.isNotEmpty(st.getCell(23, j).getContents().trim())) {
					shop.setShoppeNumber(Long.valueOf(st.getCell(23, j).getContents().trim()));
				}

				message = ValidataUtils.validateMapOrNull(st.getCell(24, j).getContents(),
						selectTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 是否默认接受库存 ：" + message;
				} else {

					shop.setIsReceiveAllot(StringUtils.isEmpty(st.getCell(24, j).getContents().trim()) ? "N"
							: selectTypeMap.get(st.getCell(24, j).getContents()));
				}
				message = this.validateDate(st.getCell(25, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 开始时间 ：" + message;
				} else {
					// No local try here, so an exception from autoFormatDate stops the loop. The
					// outer catch then returns its single read-error message.
					shop.setStartDate(DateUtils.autoFormatDate(st.getCell(25, j).getContents().trim(), "yyyy-MM-dd", FORMDATE));
				}
				message = this.validateDateIsNull(st.getCell(26, j).getContents().trim());
				if (message != null) {
					result = (result == null ? "" : result) + " 结束时间 ：" + message;
				} else if (StringUtils.isNotEmpty(st.getCell(26, j).getContents().trim())) {
					shop.setEndDate(DateUtils.formDate(st.getCell(26, j).getContents().trim(), "yyyy-MM-dd"));
				}
				message = shopService.validateShopUnique(st.getCell(0, j).getContents().trim(),
						st.getCell(9, j).getContents().trim(), st.getCell(13, j).getContents().trim());
				if (message != null) {
					result = (result == null ? "" : result) + " 门店消息 ：" + message;
				}

				if (result != null) {
					megs.add(new AdjustStockUtil("第" + (j + 1) + "行:" + result));
				}
				list.add(shop);
			}
			if (megs.size() > 0) {
				return megs;
			}
			// This is the same pairwise repeat check as in newReadShopByExcel, with index k
			// reported as sheet row k + 2.
			Shop t1 = null, t2 = null;
			String s1 = null, s2 = null, clientNo1 = null, clientNo2 = null;
			for (int k = 0; k < list.size(); k++) {
				t1 = list.get(k);
				s1 = t1.getParentDealerId() + t1.getShopName() + t1.getAddressDetails()+t1.getOuterClientNo();
				clientNo1 = t1.getOuterClientNo();
				for (int k2 = k + 1; k2 < list.size(); k2++) {
					t2 = list.get(k2);
					s2 = t2.getParentDealerId() + t2.getShopName() + t2.getAddressDetails()+t2.getOuterClientNo();
					clientNo2 = t2.getOuterClientNo();
					if(StringUtils.isNotEmpty(clientNo1) && StringUtils.isNotEmpty(clientNo2) )
					{
						if(clientNo1.equals(clientNo2)){
							megs.add(new AdjustStockUtil("第" + (k + 2) + "和" + (k2 + 2) + "外围客户端编号重复："+clientNo1));
						}
					}
					
					if (s1.equals(s2)) {
						megs.add(new AdjustStockUtil("第" + (k + 2) + "和" + (k2 + 2) + "行数据重复"));
					}
				}
			}
			if (megs.size() > 0) {
				return megs;
			}

			if (megs.size() > 0) {
				return megs;
			}
			 rwb.close();

			return megs;
		} catch (Exception e) {

			e.printStackTrace();
			megs.add(new AdjustStockUtil("读取文件出错：" + e.getMessage()));
		}
		return megs;
	}

	/**
	 * Maps each big-area name to its id for the current partner's organization. If two areas share
	 * a name, the later one wins because HashMap.put overwrites.
	 */
	private Map<String, String> getRegionMap(Employee me) {
		List<Region> list = regionService.getBigAreas(me.getCurrentPartner().getOrganizationid());
		Map<String, String> map = new HashMap<String, String>();
		for (Region r : list) {
			map.put(r.getRegionName(), r.getId());
		}
		return map;
	}

	/**
	 * Areas are fetched by the partner's own id, not by its organization id, and are keyed by name
	 * like the big areas.
	 */
	private Map<String, String> getAreaMap(Employee me) {
		List<Region> list = regionService.getAreas(me.getCurrentPartner().getId());

		Map<String, String> map = new HashMap<String, String>();
		for (Region r : list) {
			map.put(r.getRegionName(), r.getId());
		}
		return map;
	}

	/**
	 * Empty text passes because the date is optional. A non-String argument throws
	 * ClassCastException at the cast before any parsing. SimpleDateFormat is lenient by default,
	 * so "13/01/24" passes as January of the next year.
	 */
	public String validateDateIsNull(Object object) {

		String s = (String) object;
		if (StringUtils.isEmpty(s)) {
			return null;
		}
		try {
			// "2024-03-15" fails here because "/" is expected after the month digits, and it then
			// passes under yyyy-MM-dd in the fallback.
			SimpleDateFormat sdf = new SimpleDateFormat(FORMDATE);
			sdf.parse(s);
		} catch (Exception e) {
			try {

				SimpleDateFormat sdf = new SimpleDateFormat(FORMDATE_2);
				sdf.parse(s);
			} catch (ParseException e1) {
				return "时间格式错误";
			}
		}
		return null;
	}

	/**
	 * Works like validateDateIsNull but rejects empty text as missing data. It trims before
	 * parsing, so it does not depend on the caller to trim.
	 */
	public String validateDate(Object object) {
		String dateStr = (String) object;
		if (StringUtils.isEmpty(dateStr)) {
			return "数据不能为空。";
		} else {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
				sdf.parse(dateStr.trim());
			} catch (Exception e) {
				try {

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					sdf.parse(dateStr.trim());
				} catch (ParseException e1) {
					return "时间格式错误";
				}
			}

		}
		return null;
	}

	/**
	 * ShopService reports through a boolean whether the number is free. false produces an "already
	 * occupied" message that starts with the number itself.
	 */
	public String validateOutCilentNo(String outClientNo) {

		boolean flag = shopService.validateSiebelCilentNo(null, outClientNo, "");
		if (!flag) {
			return outClientNo + " 已经被占用";
		}

		return null;
	}

	/**
	 * Only emptiness of the name is checked here. The probe Shop carries just the address and
	 * outer client number, and the name appears only in the returned "already exists" message.
	 */
	private String validaShopName(Employee me, Object obj1, Object obj2, Object obj3) {
		String shopName = (String) obj1;
		String address = (String) obj2;
		String outerClientNo = (String) obj3;
		if (StringUtils.isEmpty(shopName)) {
			return "数据不能为空。";
		}
		Shop shop = new Shop();
		shop.setAddressDetails(address);
		shop.setOuterClientNo(outerClientNo);
		boolean flag = shopService.validateShopViewName(me.getCurrentPartner().getId(), "", shop);
		if (!flag) {
			return shopName + " 已经存在";
		}
		return null;
	}

	/**
	 * Keys each dictionary item by its val and maps it to its name, so sheet text is matched
	 * against the val. Later items overwrite earlier ones that share a val.
	 */
	private Map<String, String> getItenMap(String string) {
		List<DictionaryItem> items = Cache.getItems(string);

		Map<String, String> map = new HashMap<String, String>();
		for (DictionaryItem dictionaryItem : items) {
			map.put(dictionaryItem.getVal(), dictionaryItem.getName());
		}
		return map;
	}

	/**
	 * Null or blank input passes, because these fields are optional. "12 " passes after trimming,
	 * while "1.5" and "9223372036854775808" (past Long.MAX_VALUE) fail parseLong and get the
	 * format message.
	 */
	public String validateLongIsNull(Object object) {
		if (object == null)
			return null;
		String s = String.valueOf(object).trim();
		if (StringUtils.isEmpty(s)) {
			return null;
		}
		try {
			Long.parseLong(String.valueOf(object).trim());
			return null;
		} catch (Exception e) {
		}
		return "数据格式不正确。";
	}

	/**
	 * null, blank text and "NULL" in any case become "". Because the NULL test is made before
	 * trimming, " null " returns "null".
	 */
	public static String str(String str) {
		if (str == null || "".equals(str.trim()) || "NULL".equals(str.toUpperCase())) {
			str = "";
		}
		return str.trim();

	}

	/**
	 * Fills the caller's map in place, with each applyer code mapped to its applyer id. If codes
	 * repeat, the later customer in the list wins.
	 */
	public void initMap(Map<String, String> cusMap, String partnerId, String userId) {
		List<Customer> list = clientService.findRegionApplys(partnerId, userId);
		for (Customer customer : list) {
			cusMap.put(customer.getApplyerCode(), customer.getApplyerId());
		}
	}

}
