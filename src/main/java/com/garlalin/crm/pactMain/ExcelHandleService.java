/*
 * Imports a contract workbook with the jxl library and stores the result. readSheetByExcel reads
 * six sheets in a fixed order: contract body, targets, invested resources, budget channels,
 * activity inputs and expense plans. It turns each data row into an entity and records validation
 * failures as AdjustStockUtil messages. Cell codes are translated through dictionary lists from
 * the static Cache, and customer, product-group and public-pool-group codes are resolved through
 * ClientService and BaseDao. Reading stops after the first sheet that produced any message, and
 * the parsed lists go to the PactMainExcel argument. save persists PactMain records with their
 * child lists, giving each child the parent's id.
 */
package com.garlalin.crm.pactMain;

import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.PactActivit;
import com.garlalin.crm.entity.PactBrand;
import com.garlalin.crm.entity.PactChannel;
import com.garlalin.crm.entity.PactExpense;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.PactResourc;
import com.garlalin.crm.entity.ProductGroup;
import com.garlalin.crm.entity.PublicPoolGroup;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ValidataUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service registered under the bean name "excelHandleService". Its instance state is only
 * the injected collaborators, so per-call data lives in locals and in the PactMainExcel the caller
 * passes in.
 */
@Service("excelHandleService")
public class ExcelHandleService {
	/**
	 * Used for the duplicate contract-number check and the group lookups while reading, and for
	 * every insert in save.
	 */
	@Autowired
	BaseDao baseDao;
	/**
	 * Supplies the customers the current employee may name as the second party; only initMap calls
	 * it.
	 */
	@Autowired
	ClientService clientService;
	@Autowired
	com.garlalin.crm.cache.Cache cache;

	/**
	 * Pattern handed to DateUtils.formDate for every date column. validateDate writes the same
	 * pattern literally, so the two must change together.
	 */
	private static final String FORMDATE = "yyyy-MM-dd";

	/**
	 * Saves each contract first and then its six child lists. The parent has to be saved before
	 * the children because each child takes pactMain.getId() as it reads after that save. The
	 * state set here, "1", replaces the "0" assigned while reading. PactMbo is linked through
	 * setPactMainId; the other children use setPactId.
	 */
	public void save(List<PactMain> pactMains) {
		for (PactMain pactMain : pactMains) {
			pactMain.setPactState("1");
			baseDao.save(pactMain);
			// The child lists are read from the PactMain itself. readSheetByExcel attaches only
			// the brand list to each PactMain and puts the other five lists on PactMainExcel.
			for (PactActivit pactActivit : pactMain.getPactActivit()) {
				pactActivit.setPactId(pactMain.getId());
				baseDao.save(pactActivit);
			}
			for (PactChannel pactChannel : pactMain.getPactChannel()) {
				pactChannel.setPactId(pactMain.getId());
				baseDao.save(pactChannel);
			}
			for (PactExpense pactExpense : pactMain.getPactExpense()) {
				pactExpense.setPactId(pactMain.getId());
				baseDao.save(pactExpense);
			}
			for (PactMbo pactMbo : pactMain.getPactMbo()) {
				pactMbo.setPactMainId(pactMain.getId());
				baseDao.save(pactMbo);
			}
			for (PactResourc pactResourc : pactMain.getPactResourc()) {
				pactResourc.setPactId(pactMain.getId());
				baseDao.save(pactResourc);
			}
			for (PactBrand pactBrand : pactMain.getPactBrand()) {
				pactBrand.setPactId(pactMain.getId());
				baseDao.save(pactBrand);
			}
		}
	}

	public void setResult(List<AdjustStockUtil> megs, PactMain pactMain,
			String message, String rs) {

	}

	/**
	 * Normalizes a date cell. Null gives "", otherwise the text is trimmed and each "/" becomes
	 * "-", so a slash-separated value can satisfy the yyyy-MM-dd check in validateDate. An empty
	 * result is later reported as a missing value.
	 */
	public String changDate(Object object) {
		String data = "";
		if (object != null) {
			data = String.valueOf(object).trim();
			data = data.replace("/", "-");
		}

		return data;
	}

	/**
	 * Returns every message gathered. An empty list occurs only when all six sheets were read
	 * without a message, and in that case PactMainExcel holds all six parsed lists. Sheets are
	 * processed strictly in order, and the method returns right after the first sheet whose rows
	 * produced any message, so later sheets stay unread. Any exception, including those raised by
	 * bad number or brand text, becomes a single system-error message.
	 */
	public List<AdjustStockUtil> readSheetByExcel(String filePath, Employee em,
			PactMainExcel pactMainExcel) {
		// 读取Excel文档
		// 提示信息
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		// Declared outside the try so that finally can close the workbook. The try-with-resources
		// closes the file stream itself before the catch and finally blocks run.
		Workbook rwb = null;
		try (InputStream is = new FileInputStream(filePath)) {
			// 打开Excel文档
			rwb = Workbook.getWorkbook(is);

			// -------------------------合同主体-------------------------//
			Sheet st = rwb.getSheet(0);
			// getRows includes the header rows. Data starts at row index 2 in every loop below, so
			// rows 0 and 1 are never read.
			int myR = st.getRows();
			// 拿到购销类型
			List<DictionaryItem> items = Cache.getItems("TCBJ_CHECK_TYPE");
			// Maps the dictionary value, which is the code written in the sheet, to the dictionary
			// name, which is what gets stored. Used for the scale type column and the free scale
			// type column.
			Map<String, String> itemsMap = new HashMap<String, String>();
			for (DictionaryItem dictionaryItem : items) {
				itemsMap.put(dictionaryItem.getVal(), dictionaryItem.getName());
			}

			// 乙方
			Map<String, String> cusMap = new HashMap<String, String>();
			// Filled with applyer code to applyer id for the customers returned for the current
			// partner and employee; column 3 is validated against it.
			initMap(cusMap, em.getCurrentPartner().getId(), em.getId());

			List<PactMain> pactMains = new ArrayList<PactMain>();
			// Shared across all six sheets. message holds the latest check result, where null
			// means the check passed, and result holds the text being built for megs.
			String message = null, result = null;
			PactMain pactMain = null;
			// Starts true so that a sheet with no rows below the two header rows gives the
			// empty-body message. Each iterated row resets it to false, and it becomes true again
			// for a row whose contract number is blank but which has content elsewhere.
			boolean allEmp = true;
			// j is the zero-based row index. Messages use j + 1, so index 2 is reported as row 3,
			// which is the row number a user sees in the spreadsheet.
			for (int j = 2; j < myR; j++) {
				allEmp = false;
				pactMain = new PactMain();
				// 合同编号
				message = ValidataUtils.validataString(st.getCell(0, j).getContents());
				// A blank contract number with no cell in columns 1 to 29 passing validataString
				// (t = 30) marks the row as blank, and it is skipped. If changEmp finds such a
				// cell, the row is reported and still parsed field by field.
				if (st.getCell(0, j).getContents().equals("")
						|| st.getCell(0, j).getContents() == null) {
					if (!changEmp(st, j, 30))
						continue;
					allEmp = true;
					megs.add(new AdjustStockUtil("第" + (j + 1) + "行(合同编号:"
							+ message + ")"));
				}
				// In this sheet each failing field adds its own message, holding only the field
				// label and the check text. Because result is set to null just before, the ternary
				// always starts from "".
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 合同编号 ：" + message;
					megs.add(new AdjustStockUtil(result));
				} else {
					// The number must be new for the current partner. A match on pactNo plus
					// supplierId rejects the row; otherwise the number, state "0" and the supplier
					// id are set on the new PactMain.
					String pactNo = validatastr(st.getCell(0, j).getContents());
					// 查找数据是否存在
					PactMain p = baseDao.findFirstEntity(
							"from PactMain  where pactNo=? and supplierId=?",
							new Object[] { pactNo,
									em.getCurrentPartner().getId() },
							PactMain.class);
					if (p == null) {
						pactMain.setPactNo(pactNo);
						pactMain.setPactState("0");
						pactMain.setSupplierId(em.getCurrentPartner().getId());
					} else {
						result = (result == null ? "" : result) + " 合同编号已经存在 ";
						megs.add(new AdjustStockUtil(result));
					}
				}

				// 合同名称
				message = ValidataUtils.validataString(st.getCell(1, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 合同名称 ：" + message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setPactName(validatastr(st.getCell(1, j).getContents()));
				}

				// 乙方 助记码
				message = ValidataUtils.validataMap(st.getCell(3, j).getContents(),
						cusMap);
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 乙方助记码 ：" + message;
					megs.add(new AdjustStockUtil(result));
				} else {
					// The applyer id is looked up with the trimmed cell text. The same id is later
					// passed to getPublicPoolGroup for the public pool check.
					pactMain.setApplyerId(cusMap.get(validatastr(st.getCell(3,
							j).getContents())));
				}

				// 合作模式
				message = st.getCell(5, j).getContents();
				// The cell is compared untrimmed, so only exactly "A", "B", a blank or a
				// whitespace-only value passes, and a padded " A" is rejected. An accepted value
				// is stored trimmed, with a blank stored as "".
				if (message != null && !"".equals(message.trim()) && !"A".equals(message)
						&& !"B".equals(message)) {
					// Messages for the fixed-letter columns replace result outright and carry the
					// row number themselves.
					result = "合同主体:第" + (j + 1) + "行( 合作模式 : 只能填写大写的A,B或者为空)";
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setCopModel(validatastr(st.getCell(5, j)
							.getContents()));
				}

				// 合同签署日期
				String signDate = changDate(st.getCell(6, j).getContents());
				message = validateDate(signDate);
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 合同签署日期 ："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setSignDate(DateUtils.formDate(signDate,
							FORMDATE));
				}

				// 品牌发展基金额度比例(%)
				message = ValidataUtils.validataDouble(st.getCell(7, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 品牌发展基金额度比例(%) ："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setBrandDevRate(Double.valueOf(validatastr(st
							.getCell(7, j).getContents())));
				}

				// 推广基金额度比例(%)
				message = ValidataUtils.validataDouble(st.getCell(8, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 推广基金额度比例(%) ："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setFoundationRate(Double.valueOf(validatastr(st
							.getCell(8, j).getContents())));
				}

				// 银行名称
				message = ValidataUtils.validataString(st.getCell(9, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 银行名称 ：" + message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setBankName(validatastr(st.getCell(9, j)
							.getContents()));
				}

				// 帐号
				message = ValidataUtils.validataString(st.getCell(10, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 账号 ：" + message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setAccount(validatastr(st.getCell(10, j)
							.getContents()));
				}

				// 销售目标
				message = ValidataUtils.validataDouble(st.getCell(11, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 销售目标(万元) ："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setSalesTarget(Double.valueOf(validatastr(st
							.getCell(11, j).getContents())));
				}

				// 结算价扣率(%）
				message = ValidataUtils.validataDouble(st.getCell(12, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 结算价扣率(%)："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setSettleRate(Double.valueOf(validatastr(st
							.getCell(12, j).getContents())));
				}

				// 销售区域
				pactMain.setSalesArea(validatastr(st.getCell(13, j)
						.getContents()));

				// 销售渠道
				message = st.getCell(14, j).getContents();
				if (message != null && !"".equals(message.trim()) && !"A".equals(message)
						&& !"B".equals(message)) {
					result = "合同主体:第" + (j + 1) + "行( 销售渠道: 只能填写大写的A,B或者为空)";
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setSalesChannel(validatastr(st.getCell(14, j)
							.getContents()));
				}

				// 合同生效开始日期
				String startDate = changDate(st.getCell(15, j).getContents());
				message = validateDate(startDate);
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 合同生效开始日期："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setStartDate(DateUtils.formDate(
							startDate, FORMDATE));
				}

				// 合同结束开始日期
				String endDate = changDate(st.getCell(16, j).getContents());
				message = validateDate(endDate);
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 合同结束开始日期："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setEndDate(DateUtils.formDate(endDate,
							FORMDATE));
				}

				// 退换货免费额度比例
				message = ValidataUtils.validataDouble(st.getCell(17, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 退换货免费额度比例(%)："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setReturnsFreeQuota(Double.valueOf(validatastr(st
							.getCell(17, j).getContents())));
				}

				// 超出部分金额比例(%）
				message = ValidataUtils.validataDouble(st.getCell(18, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 超出部分金额比例(%)："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setOvertopMoneyQuota(Double.valueOf(validatastr(st
							.getCell(18, j).getContents())));
				}

				// 信用额度（万元）
				message = ValidataUtils.validataDouble(st.getCell(19, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 信用额度(万元)："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setCreditQuota(Double.valueOf(validatastr(st
							.getCell(19, j).getContents())));
				}

				// 可购产品与赠品比例类型
				message = ValidataUtils.validataMap(st.getCell(20, j)
						.getContents(),
						itemsMap);
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 可购产品与赠品比例类型："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					// The stored scale type is the dictionary name, not the code typed in the
					// sheet.
					pactMain.setScaleType(itemsMap.get(validatastr(st.getCell(
							20, j).getContents())));
				}

				// 可购产品与赠品比例
				message = ValidataUtils.validataDouble(st.getCell(21, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 可购产品与赠品比例(%)："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setScale(Double.valueOf(validatastr(st.getCell(21,
							j).getContents())));
				}
				// 免赠方式
				message = st.getCell(31, j).getContents();
				// Column 31 must be exactly "order" or "single". Any other value, including a
				// padded one, adds a message and leaves freeType unset, so neither of the
				// dependent branches below runs.
				if (Beans.isEmpty(message)) {
					result = "合同主体:第" + (j + 1) + "行( 免赠方式 : 不能为空)";
					megs.add(new AdjustStockUtil(result));
				} else {
					if (Beans.isNotEmpty(message)
							&& ("order".equals(message) || "single"
									.equals(message))) {
						pactMain.setFreeType(st.getCell(31, j).getContents()
								.trim());
					} else {
						// 免赠方式只能为order或single
						result = "合同主体:第" + (j + 1) + "行( 免赠方式 : 只能填写order,single)";
						megs.add(new AdjustStockUtil(result));
					}

					// For "order", columns 22 to 24 describe the free scale. Column 22 gives the
					// type through the same TCBJ_CHECK_TYPE map, column 23 the money type unless
					// that type's name is "QUANTITY", and column 24 the ratio.
					if ("order".equals(pactMain.getFreeType())) {
						// 免费产品与赠品比例类型
						message = ValidataUtils.validataMap(st.getCell(22, j).getContents(), 
								itemsMap);
						if (message != null) {
							result = null;
							result = (result == null ? "" : result)
									+ " 免费产品与赠品比例类型："
									+ message;
							megs.add(new AdjustStockUtil(result));
						} else {
							pactMain.setFreeScaleType(itemsMap.get(validatastr(st.getCell(22, j).getContents())));
						}

						// 免费产品与赠品金额类型
						if (!"QUANTITY".equals(pactMain.getFreeScaleType())) {
							message = ValidataUtils.validataString(st.getCell(23, j).getContents());
							if (message == null) {
								// 按填写值匹配金额类型
								Constant.FreeMoneyType freeMoneyType = null;
								// Walks every FreeMoneyType and compares its value field with the
								// raw, untrimmed cell text. freeMoneyType is overwritten on each
								// pass, so after the loop it is non-null only when the break fired
								// on a match. The enum constant's name, not the cell text, is
								// stored.
								for (Constant.FreeMoneyType ft : Constant.FreeMoneyType.values()) {
									freeMoneyType = ft.value
											.equals(st.getCell(23, j)
													.getContents()) ? ft : null;
									if (freeMoneyType != null) {
										break;
									}
								}
								if (freeMoneyType == null) {
									megs.add(new AdjustStockUtil("合同主体:第"
											+ (j + 1)
											+ "行免费产品与赠品金额类型不正确"));
								} else {
									pactMain.setFreeMoneyType(freeMoneyType
											.name());
								}
							} else {
								// A non-null validataString result here is always reported as a
								// missing value.
								megs.add(new AdjustStockUtil("合同主体:第" + (j + 1)
										+ "行免费产品与赠品金额类型不能为空"));
							}
						}

						// 免费可购产品与赠品比例
						message = ValidataUtils.validataDouble(st.getCell(24, j).getContents());
						if (message != null) {
							result = null;
							result = (result == null ? "" : result)
									+ " 免费可购产品与赠品比例(%)："
									+ message;
							megs.add(new AdjustStockUtil(result));
						} else {
							pactMain.setFreeScale(Double.valueOf(validatastr(st
									.getCell(24, j).getContents())));
						}
					} else if ("single".equals(pactMain.getFreeType())) {
						// 单品组
						message = st.getCell(33, j).getContents();
						// The lookup runs before the blank check, so a blank code still queries
						// getProductGroup. A code with no group in the current partner's
						// organization gets the wrong-code message.
						ProductGroup productGroup = getProductGroup(message, em);
						if (Beans.isEmpty(message)) {
							result = "合同主体:第" + (j + 1)
									+ "行( 单品组 : 在免赠方式填写为single时不能为空)";
							megs.add(new AdjustStockUtil(result));
						} else if (Beans.isEmpty(productGroup)) {
							result = "合同主体:第" + (j + 1) + "行( 单品组 : 编码填写错误)";
							megs.add(new AdjustStockUtil(result));
						} else {
							// The group's row id, not its code, is stored on the contract.
							pactMain.setProductGroupId(productGroup.getRowId());
						}
					}
				}
				
				// 是否流入公共池
				message = st.getCell(32, j).getContents();
				// Column 32 must be exactly "Y" or "N". Only "Y" requires column 34, which names a
				// public pool group that must exist in the partner's organization and be allotted
				// to the second party.
				if (Beans.isEmpty(message)) {
					result = "合同主体:第" + (j + 1) + "行( 是否流入公共池 : 不能为空)";
					megs.add(new AdjustStockUtil(result));
				}else if (Beans.isNotEmpty(message) && !("Y".equals(message) || "N".equals(message))) {
					result = "合同主体:第" + (j + 1) + "行( 是否流入公共池 : 只能填写大写的Y,N)";
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setPublicPoolSwitch(st.getCell(32, j)
							.getContents().trim());
					if("Y".equals(pactMain.getPublicPoolSwitch())){
						//公共池组
						message = st.getCell(34, j).getContents();
						// The applyer id comes from column 3 earlier in this row. The lookup runs
						// before the blank-code check.
						PublicPoolGroup publicPoolGroup = getPublicPoolGroup(message, pactMain.getApplyerId(), em.getCurrentPartner().getOrganizationid());
						if(Beans.isEmpty(message)) {
							result = "合同主体:第" + (j + 1)
									+ "行( 公共池组 : 在是否流入公共池填写为Y时不能为空)";
							megs.add(new AdjustStockUtil(result));
						} else if (Beans.isEmpty(publicPoolGroup)) {
							result = "合同主体:第" + (j + 1) + "行( 公共池组 : 编码填写错误或者公共池组未分配给乙方)";
							megs.add(new AdjustStockUtil(result));
						} else {
							pactMain.setPublicPoolGroupId(publicPoolGroup.getRowId());
						}
					}
				}
				// 违约金第一次
				message = ValidataUtils.validataDoubleOrNull(st.getCell(25, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 违约金第一次(元)："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setPenaltyMoney1(Double.valueOf(validatastr(
							st.getCell(25, j).getContents()).equals("") ? "0"
							: validatastr(st.getCell(25, j).getContents())));
				}

				// 违约金第二次
				message = ValidataUtils.validataDoubleOrNull(st.getCell(26, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 违约金第二次(元)："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setPenaltyMoney2(Double.valueOf(validatastr(
							st.getCell(26, j).getContents()).equals("") ? "0"
							: validatastr(st.getCell(26, j).getContents())));
				}

				// 违约金第三次
				message = ValidataUtils.validataDoubleOrNull(st.getCell(27, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 违约金第三次(元)："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setPenaltyMoney3(Double.valueOf(validatastr(
							st.getCell(27, j).getContents()).equals("") ? "0"
							: validatastr(st.getCell(27, j).getContents())));
				}

				// 违约金第四次
				message = ValidataUtils.validataDoubleOrNull(st.getCell(28, j).getContents());
				if (message != null) {
					result = null;
					result = (result == null ? "" : result) + " 违约金第四次(元)："
							+ message;
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setPenaltyMoney4(Double.valueOf(validatastr(
							st.getCell(28, j).getContents()).equals("") ? "0"
							: validatastr(st.getCell(28, j).getContents())));
				}

				// 销售支持
				pactMain.setSalesSupport(validatastr(st.getCell(29, j)
						.getContents()));

				// 客户类型
				message = st.getCell(30, j).getContents();
				// Column 30 also bounds the changEmp scan above. Allowed values are A, B, C, a
				// blank or a whitespace-only value, compared untrimmed.
				if (message != null && !"".equals(message.trim()) && !"A".equals(message)
						&& !"B".equals(message) && !"C".equals(message)) {
					result = "合同主体：第" + (j + 1) + "行( 客户类型: 只能填写大写的A,B,C或者为空)";
					megs.add(new AdjustStockUtil(result));
				} else {
					pactMain.setCusType(validatastr(st.getCell(30, j)
							.getContents()));
				}
				//多品牌扣率
				message = st.getCell(35, j).getContents();
				// Multi-brand rates use full-width punctuation: entries are separated by "，" and
				// each has the form brand "：" rate. For "A：12.5，B：10" the split gives two entries.
				// "A" is looked up as a TCBJ_PRODUCT_BRAND value, and that item's name is stored
				// together with rate 12.5.
				if(Beans.isNotEmpty(message)) {
					String[] messages = message.split("，");
					List<PactBrand> pactBrand = new ArrayList<PactBrand>();
					for(String temp:messages) {
						PactBrand pb = new PactBrand();
						String brand = "";
						// An entry without "：" makes indexOf return -1 and substring throw. A rate
						// that is not a number makes Double.valueOf throw. Either case ends the
						// whole read through the outer catch, which adds only the system-error
						// message.
						String brandName = temp.substring(0, temp.indexOf("："));
						Double settleRate = Double.valueOf(temp.substring(temp.indexOf("：") + 1));
						List<DictionaryItem> dicitems = Cache.getItems("TCBJ_PRODUCT_BRAND");
						// Every item is scanned and there is no break, so the last matching item
						// decides the brand name.
						for (DictionaryItem item : dicitems) {
							if(brandName.equals(item.getVal())) {
								brand = item.getName();
							}
						}
						if(!StringUtils.isEmpty(brand) && settleRate != null) {
							pb.setBrand(brand);
							pb.setSettleRate(settleRate);
						}else {
							megs.add(new AdjustStockUtil("合同主体：第" + (j + 1) + "行(多品牌扣率请按照规范填写！)"));
						}
						// An unmatched entry is still added as an empty PactBrand. Its message
						// makes megs non-empty, though, so the method returns after this sheet.
						// setPactBrand is called on each pass with the same list object.
						pactBrand.add(pb);
						pactMain.setPactBrand(pactBrand);
					}
				}
				// Each row is added even when it produced messages, and the list is put on
				// PactMainExcel before the error check.
				pactMain.fillInitData(em);
				pactMains.add(pactMain);

			}
			pactMainExcel.setPactMain(pactMains);

			// Only the final value of allEmp counts: it is true when there were no data rows, or
			// when the last row had a blank number but content elsewhere.
			if (allEmp) {
				megs.add(new AdjustStockUtil("合同主体为空!请按要求填写后再提交"));
			}

			// Early exit: the target sheet and later sheets are read only when the contract body
			// sheet produced no message.
			if (megs.size() > 0) {
				return megs;
			}

			// -------------------------合同指标-------------------------//
			// 读取Excel文档
			Sheet st1 = rwb.getSheet(1);
			int myR1 = st1.getRows();
			// 目标类型
			List<DictionaryItem> targetTypes = Cache
					.getItems("TCBJ_PACT_TARGET_TYPE");
			Map<String, String> targetTypeMap = new HashMap<String, String>();
			for (DictionaryItem targetType : targetTypes) {
				targetTypeMap.put(targetType.getVal(), targetType.getName());
			}

			// 目标
			List<DictionaryItem> targetSubTypes = Cache
					.getItems("TCBJ_PACT_TARGET_SUB_TYPE");
			Map<String, String> targetSubTypeMap = new HashMap<String, String>();
			for (DictionaryItem targetSubType : targetSubTypes) {
				targetSubTypeMap.put(targetSubType.getVal(),
						targetSubType.getName());
			}
			List<PactMbo> pactMbos = new ArrayList<PactMbo>();
			PactMbo pactMbo = null;
			for (int j = 2; j < myR1; j++) {
				pactMbo = new PactMbo();
				// From here on, result gathers all failures of one row, and one message per row is
				// added. For index 4 with a bad year and a bad January value the message is
				// "目标,第5行: 年份：… 1月：…".
				result = null;
				if ("".equals(st1.getCell(0, j).getContents())
						|| st1.getCell(0, j).getContents() == null) {
					continue;
				}
				// 合同编号
				message = ValidataUtils.validataString(st1.getCell(0, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 合同编号："
							+ message;
				} else {
					// Only the contract number is recorded; these rows are not attached to a
					// PactMain here.
					pactMbo.setPactNo(validatastr(st1.getCell(0, j).getContents()));
				}

				// 目标类型
				message = ValidataUtils.validataMap(st1.getCell(2, j).getContents(),
						targetTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 目标类型："
							+ message;
				} else {
					pactMbo.setTargetType(targetTypeMap.get(validatastr(st1
							.getCell(2, j).getContents())));
				}

				// 目标
				message = ValidataUtils.validataMap(st1.getCell(3, j).getContents(),
						targetSubTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 目标：" + message;
				} else {
					pactMbo.setTarget(targetSubTypeMap.get(validatastr(st1
							.getCell(3, j).getContents())));
				}

				// 年份
				message = ValidataUtils.validataDouble(st1.getCell(5, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 年份："
							+ message;
				} else {
					// Long.valueOf needs whole-number text. Anything else throws and ends the read
					// through the outer catch.
					pactMbo.setYear(Long.valueOf(validatastr(st1.getCell(5, j)
							.getContents())));
				}

				// 1月
				message = ValidataUtils.validataDouble(st1.getCell(6, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 1月：" + message;
				} else {
					pactMbo.setMonth1(Double.valueOf(validatastr(st1.getCell(6,
							j).getContents())));
				}

				// 2月
				message = ValidataUtils.validataDouble(st1.getCell(7, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 2月：" + message;
				} else {
					pactMbo.setMonth2(Double.valueOf(validatastr(st1.getCell(7,
							j).getContents())));
				}

				// 3月
				message = ValidataUtils.validataDouble(st1.getCell(8, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 3月：" + message;
				} else {
					pactMbo.setMonth3(Double.valueOf(validatastr(st1.getCell(8,
							j).getContents())));
				}

				// 4月
				message = ValidataUtils.validataDouble(st1.getCell(9, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 4月：" + message;
				} else {
					pactMbo.setMonth4(Double.valueOf(validatastr(st1.getCell(9,
							j).getContents())));
				}

				// 5月
				message = ValidataUtils.validataDouble(st1.getCell(10, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 5月：" + message;
				} else {
					pactMbo.setMonth5(Double.valueOf(validatastr(st1.getCell(
							10, j).getContents())));
				}

				// 6月
				message = ValidataUtils.validataDouble(st1.getCell(11, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 6月：" + message;
				} else {
					pactMbo.setMonth6(Double.valueOf(validatastr(st1.getCell(
							11, j).getContents())));
				}

				// 7月
				message = ValidataUtils.validataDouble(st1.getCell(12, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 7月：" + message;
				} else {
					pactMbo.setMonth7(Double.valueOf(validatastr(st1.getCell(
							12, j).getContents())));
				}

				// 8月
				message = ValidataUtils.validataDouble(st1.getCell(13, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 8月：" + message;
				} else {
					pactMbo.setMonth8(Double.valueOf(validatastr(st1.getCell(
							13, j).getContents())));
				}

				// 9月
				message = ValidataUtils.validataDouble(st1.getCell(14, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 9月：" + message;
				} else {
					pactMbo.setMonth9(Double.valueOf(validatastr(st1.getCell(
							14, j).getContents())));
				}

				// 10月
				message = ValidataUtils.validataDouble(st1.getCell(15, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 10月：" + message;
				} else {
					pactMbo.setMonth10(Double.valueOf(validatastr(st1.getCell(
							15, j).getContents())));
				}

				// 11月
				message = ValidataUtils.validataDouble(st1.getCell(16, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 11月：" + message;
				} else {
					pactMbo.setMonth11(Double.valueOf(validatastr(st1.getCell(
							16, j).getContents())));
				}

				// 12月
				message = ValidataUtils.validataDouble(st1.getCell(17, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 12月：" + message;
				} else {
					pactMbo.setMonth12(Double.valueOf(validatastr(st1.getCell(
							17, j).getContents())));
				}

				// A null result means every column in the row passed its check.
				if (result != null) {
					megs.add(new AdjustStockUtil("目标," + "第" + (j + 1) + "行:"
							+ result));
				}

				pactMbo.fillInitData(em);
				pactMbos.add(pactMbo);
			}

			pactMainExcel.setPactMbo(pactMbos);

			if (megs.size() > 0) {
				return megs;
			}

			// -------------------------合同投入资源-------------------------//
			Sheet st2 = rwb.getSheet(2);
			int myR2 = st2.getRows();

			List<DictionaryItem> sourceTypes = Cache
					.getItems("TCBJ_PACT_SOURCE_TYPE");
			Map<String, String> sourceTypeMap = new HashMap<String, String>();
			for (DictionaryItem sourceType : sourceTypes) {
				sourceTypeMap
						.put(sourceType.getVal(), sourceType.getName());
			}

			List<DictionaryItem> sourceSubTypes = Cache
					.getItems("TCBJ_PACT_SOURCE_SUB_TYPE");
			Map<String, String> sourceSubTypeMap = new HashMap<String, String>();
			for (DictionaryItem sourceSubType : sourceSubTypes) {
				sourceSubTypeMap.put(sourceSubType.getVal(),
						sourceSubType.getName());
			}

			List<PactResourc> pactResourcs = new ArrayList<PactResourc>();
			PactResourc pactResourc = null;
			for (int j = 2; j < myR2; j++) {
				pactResourc = new PactResourc();
				result = null;
				if ("".equals(st2.getCell(0, j).getContents())
						|| st2.getCell(0, j).getContents() == null) {
					continue;
				}

				// 合同编号
				message = ValidataUtils.validataString(st2.getCell(0, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 合同编号："
							+ message;
				} else {
					pactResourc.setPactNo(validatastr(st2.getCell(0, j).getContents()));
				}

				// 资源类型
				message = ValidataUtils.validataMap(st2.getCell(2, j).getContents(),
						sourceTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 资源类型："
							+ message;
				} else {
					pactResourc.setResourceType(sourceTypeMap.get(validatastr(st2.getCell(2,
							j).getContents())));
				}

				// 资源
				message = ValidataUtils.validataMap(st2.getCell(3, j).getContents(),
						sourceSubTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 资源："
							+ message;
				} else {
					pactResourc.setResources(sourceSubTypeMap.get(validatastr(st2
							.getCell(3, j).getContents())));
				}

				// 年份
				message = ValidataUtils.validataDouble(st2.getCell(4, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 年份："
							+ message;
				} else {
					pactResourc.setYear(Long.valueOf(validatastr(st2.getCell(4,
							j).getContents())));
				}

				// 值
				message = ValidataUtils.validataDouble(st2.getCell(5, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 值：" + message;
				} else {
					// Quantity must be whole-number text for Long.valueOf, just like the year.
					pactResourc.setQuantity(Long.valueOf(validatastr(st2
							.getCell(5, j).getContents())));
				}

				if (result != null) {
					megs.add(new AdjustStockUtil("投入资源," + "第" + (j + 1) + "行:"
							+ result));
				}
				pactResourc.fillInitData(em);
				pactResourcs.add(pactResourc);
			}

			pactMainExcel.setPactResourc(pactResourcs);

			if (megs.size() > 0) {
				return megs;
			}

			// -------------------------合同预算费用-------------------------//
			Sheet st3 = rwb.getSheet(3);
			int myR3 = st3.getRows();

			List<DictionaryItem> expenseTypes = Cache
					.getItems("TCBJ_PACT_EXPENSE_TYPE");
			// expenseTypeMap is reused for the expense plan sheet further down.
			Map<String, String> expenseTypeMap = new HashMap<String, String>();
			for (DictionaryItem expenseType : expenseTypes) {
				expenseTypeMap
						.put(expenseType.getVal(), expenseType.getName());
			}

			List<DictionaryItem> coeficientTypes = Cache
					.getItems("TCBJ_COEFFICIENT_TYPE");
			Map<String, String> coeficientTypeMap = new HashMap<String, String>();
			for (DictionaryItem coeficientType : coeficientTypes) {
				coeficientTypeMap.put(coeficientType.getVal(),
						coeficientType.getName());
			}

			List<PactChannel> pactChannels = new ArrayList<PactChannel>();
			PactChannel pactChannel = null;
			for (int j = 2; j < myR3; j++) {
				pactChannel = new PactChannel();
				result = null;
				if ("".equals(st3.getCell(0, j).getContents())
						|| st3.getCell(0, j).getContents() == null) {
					continue;
				}

				// 合同编号
				message = ValidataUtils.validataString(st3.getCell(0, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 合同编号："
							+ message;
				} else {
					pactChannel.setPactNo(validatastr(st3.getCell(0, j).getContents()));
				}

				// 费用类型
				message = ValidataUtils.validataMap(st3.getCell(2, j).getContents(),
						expenseTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 费用类型："
							+ message;
				} else {
					pactChannel.setExpenseType(expenseTypeMap.get(validatastr(st3
							.getCell(2, j).getContents())));
				}

				// 年份
				message = ValidataUtils.validataDouble(st3.getCell(3, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 年份："
							+ message;
				} else {
					pactChannel.setYear(Long.valueOf(validatastr(st3.getCell(3,
							j).getContents())));
				}

				// 类型
				message = ValidataUtils.validataMap(st3.getCell(4, j).getContents(),
						coeficientTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 类型："
							+ message;
				} else {
					pactChannel.setType(coeficientTypeMap.get(validatastr(st3
							.getCell(4, j).getContents())));
				}

				// 值
				message = ValidataUtils.validataDouble(st3.getCell(5, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 值：" + message;
				} else {
					// The value is kept as trimmed text rather than being converted to a number.
					pactChannel.setWorth(validatastr(st3.getCell(5, j)
							.getContents()));
				}

				if (result != null) {
					megs.add(new AdjustStockUtil("预算费用," + "第" + (j + 1) + "行:"
							+ result));
				}
				pactChannel.fillInitData(em);
				pactChannels.add(pactChannel);
			}
			pactMainExcel.setPactChannel(pactChannels);

			if (megs.size() > 0) {
				return megs;
			}

			// -------------------------合同活动投入-------------------------//
			Sheet st4 = rwb.getSheet(4);
			int myR4 = st4.getRows();

			List<DictionaryItem> activeTypes = Cache
					.getItems("TCBJ_PACT_ACTIVE_TYPE");
			Map<String, String> activeTypeMap = new HashMap<String, String>();
			for (DictionaryItem activeType : activeTypes) {
				activeTypeMap.put(activeType.getVal(), activeType.getName());
			}

			List<DictionaryItem> activeSubTypes = Cache
					.getItems("TCBJ_PACT_ACTIVE_SUB_TYPE");
			Map<String, String> activeSubTypeMap = new HashMap<String, String>();
			for (DictionaryItem activeSubType : activeSubTypes) {
				activeSubTypeMap.put(activeSubType.getVal(),
						activeSubType.getName());
			}

			List<PactActivit> pactActivits = new ArrayList<PactActivit>();
			PactActivit pactActivit = null;
			for (int j = 2; j < myR4; j++) {
				pactActivit = new PactActivit();
				result = null;
				if ("".equals(st4.getCell(0, j).getContents())
						|| st4.getCell(0, j).getContents() == null) {
					continue;
				}

				// 合同编号
				message = ValidataUtils.validataString(st4.getCell(0, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 合同编号："
							+ message;
				} else {
					pactActivit.setPactNo(validatastr(st4.getCell(0, j).getContents()));
				}

				// 活动类型
				message = ValidataUtils.validataMap(st4.getCell(2, j).getContents(),
						activeTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 活动类型："
							+ message;
				} else {
					pactActivit.setActivityType(activeTypeMap
							.get(validatastr(st4.getCell(2, j).getContents())));
				}

				// 活动
				message = ValidataUtils.validataMap(st4.getCell(3, j).getContents(),
						activeSubTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 活动："
							+ message;
				} else {
					pactActivit.setActivity(activeSubTypeMap.get(validatastr(st4
							.getCell(3, j).getContents())));
				}

				// 年份
				message = ValidataUtils.validataDouble(st4.getCell(4, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 年份："
							+ message;
				} else {
					pactActivit.setYear(Long.valueOf(validatastr(st4.getCell(4,
							j).getContents())));
				}

				// 1月
				message = ValidataUtils.validataDouble(st4.getCell(5, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 1月：" + message;
				} else {
					pactActivit.setMonth1(Double.valueOf(validatastr(st4.getCell(
							5, j).getContents())));
				}

				// 2月
				message = ValidataUtils.validataDouble(st4.getCell(6, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 2月：" + message;
				} else {
					pactActivit.setMonth2(Double.valueOf(validatastr(st4.getCell(
							6, j).getContents())));
				}

				// 3月
				message = ValidataUtils.validataDouble(st4.getCell(7, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 3月：" + message;
				} else {
					pactActivit.setMonth3(Double.valueOf(validatastr(st4.getCell(
							7, j).getContents())));
				}

				// 4月
				message = ValidataUtils.validataDouble(st4.getCell(8, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 4月：" + message;
				} else {
					pactActivit.setMonth4(Double.valueOf(validatastr(st4.getCell(
							8, j).getContents())));
				}

				// 5月
				message = ValidataUtils.validataDouble(st4.getCell(9, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 5月：" + message;
				} else {
					pactActivit.setMonth5(Double.valueOf(validatastr(st4.getCell(
							9, j).getContents())));
				}

				// 6月
				message = ValidataUtils.validataDouble(st4.getCell(10, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 6月：" + message;
				} else {
					pactActivit.setMonth6(Double.valueOf(validatastr(st4.getCell(
							10, j).getContents())));
				}

				// 7月
				message = ValidataUtils.validataDouble(st4.getCell(11, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 7月：" + message;
				} else {
					pactActivit.setMonth7(Double.valueOf(validatastr(st4.getCell(
							11, j).getContents())));
				}

				// 8月
				message = ValidataUtils.validataDouble(st4.getCell(12, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 8月：" + message;
				} else {
					pactActivit.setMonth8(Double.valueOf(validatastr(st4.getCell(
							12, j).getContents())));
				}

				// 9月
				message = ValidataUtils.validataDouble(st4.getCell(13, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 9月：" + message;
				} else {
					pactActivit.setMonth9(Double.valueOf(validatastr(st4.getCell(
							13, j).getContents())));
				}

				// 10月
				message = ValidataUtils.validataDouble(st4.getCell(14, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 10月：" + message;
				} else {
					pactActivit.setMonth10(Double.valueOf(validatastr(st4.getCell(
							14, j).getContents())));
				}

				// 11月
				message = ValidataUtils.validataDouble(st4.getCell(15, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 11月：" + message;
				} else {
					pactActivit.setMonth11(Double.valueOf(validatastr(st4.getCell(
							15, j).getContents())));
				}

				// 12月
				message = ValidataUtils.validataDouble(st4.getCell(16, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 12月：" + message;
				} else {
					pactActivit.setMonth12(Double.valueOf(validatastr(st4.getCell(
							16, j).getContents())));
				}

				if (result != null) {
					megs.add(new AdjustStockUtil("活动投入," + "第" + (j + 1) + "行:"
							+ result));
				}
				pactActivit.fillInitData(em);
				pactActivits.add(pactActivit);
			}
			pactMainExcel.setPactActivit(pactActivits);

			if (megs.size() > 0) {
				return megs;
			}

			// -------------------------合同费用用投预支算及分担比例-------------------------//
			Sheet st5 = rwb.getSheet(5);
			int myR5 = st5.getRows();

			List<DictionaryItem> planShapes = Cache
					.getItems("TCBJ_PACT_PLAN_SHAPE");
			Map<String, String> planShapeMap = new HashMap<String, String>();
			for (DictionaryItem planShape : planShapes) {
				planShapeMap.put(planShape.getVal(), planShape.getName());
			}

			List<PactExpense> pactExpenses = new ArrayList<PactExpense>();
			PactExpense pactExpense = null;
			for (int j = 2; j < myR5; j++) {
				result = null;
				pactExpense = new PactExpense();
				if ("".equals(st5.getCell(0, j).getContents())
						|| st5.getCell(0, j).getContents() == null) {
					continue;
				}

				// 合同编号
				message = ValidataUtils.validataString(st5.getCell(0, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 合同编号："
							+ message;
				} else {
					pactExpense.setPactNo(validatastr(st5.getCell(0, j).getContents()));
				}
				// 费用类型
				message = ValidataUtils.validataMap(st5.getCell(2, j).getContents(),
						expenseTypeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 费用类型："
							+ message;
				} else {
					pactExpense.setExpenseType(expenseTypeMap.get(validatastr(st5
							.getCell(2, j).getContents())));
				}
				// 年份
				message = ValidataUtils.validataDouble(st5.getCell(3, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 年份："
							+ message;
				} else {
					// Unlike the other sheets, the year here is stored as a Double, so a decimal
					// year text does not throw.
					pactExpense.setYear(Double.valueOf(validatastr(st5.getCell(3,
							j).getContents())));
				}

				// 金额（万）
				message = ValidataUtils.validataDouble(st5.getCell(4, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 金额（万）："
							+ message;
				} else {
					pactExpense.setMoney(Double.valueOf(validatastr(st5.getCell(
							4, j).getContents())));
				}

				// 计划投入形式
				message = ValidataUtils.validataMap(st5.getCell(5, j).getContents(),
						planShapeMap);
				if (message != null) {
					result = (result == null ? "" : result) + " 计划投入形式："
							+ message;
				} else {
					pactExpense.setPlanShape(planShapeMap.get(validatastr(st5
							.getCell(5, j).getContents())));
				}

				// 计划投入时间
				String planDate = changDate(st5.getCell(6, j).getContents());
				message = validateDate(planDate);
				if (message != null) {
					result = (result == null ? "" : result) + " 计划投入时间："
							+ message;
				} else {
					pactExpense.setPlanDate(DateUtils.formDate(planDate,
							FORMDATE));
				}

				// 上一年金额
				message = ValidataUtils.validataDouble(st5.getCell(7, j).getContents());
				if (message != null) {
					result = (result == null ? "" : result) + " 上一年金额（万）："
							+ message;
				} else {
					pactExpense.setLastYearMoney(Double.valueOf(validatastr(st5
							.getCell(7, j).getContents())));
				}

				if (result != null) {
					megs.add(new AdjustStockUtil("费用投入预支算及分担比例," + "第"
							+ (j + 1) + "行:" + result));
				}
				// Used and occupied amounts start at zero for every imported expense row.
				pactExpense.setEmployMoney(0.00d);
				pactExpense.setOccupyMoney(0.00d);
				pactExpense.fillInitData(em);
				pactExpenses.add(pactExpense);
			}
			// There is no early return after the last sheet. Any messages collected here reach the
			// caller through the final return, with all six lists already set.
			pactMainExcel.setPactExpense(pactExpenses);
		} catch (Exception e) {
			e.printStackTrace();
			megs.add(new AdjustStockUtil("系统异常"));
		} finally {
			// Runs on the early returns as well as after an exception, so the workbook is released
			// on every path.
			if (rwb != null) {
				rwb.close();
			}
		}

		return megs;
	}

	/**
	 * Returns the first ProductGroup with this code in the current partner's organization.
	 * readSheetByExcel treats an empty result as a wrong code.
	 */
	public ProductGroup getProductGroup(String code, Employee em) {
		return baseDao
				.findFirstEntity(
						" from ProductGroup where code = ? and orgId = ? ",
						new Object[] { code,
								em.getCurrentPartner().getOrganizationid() },
						ProductGroup.class);
	}
	
	/**
	 * Builds an HQL query for a public pool group with the given code and organization that has a
	 * PublicPoolAllot row whose allotId equals the second party's id, area code, big area code or
	 * sales channel type code. Arguments are appended in placeholder order: code, orgId, then the
	 * four allot values, which must stay in the same order as the "?" marks in the exists clause.
	 */
	public PublicPoolGroup getPublicPoolGroup(String code,String applyerId,String orgId) {
		StringBuilder hql = new StringBuilder();
		List<String> args = new ArrayList<String>();
		hql.append(" select g from PublicPoolGroup g where g.code = ? and g.orgId = ? ");
		args.add(code);
		args.add(orgId);
		//乙方
		Partner partner = Cache.getPartnerById(applyerId);

		//分配代码为该主机构、该隶属大区或省、渠道的公共池组
		hql.append(" and exists(select 1 from PublicPoolAllot a where a.publicPoolGroupId = g.rowId and (a.allotId = ? or a.allotId = ? or a.allotId = ? or a.allotId = ?)) ");
		args.add(partner.getId());
		args.add(partner.getAreaCode());
		args.add(partner.getBigAreaCode());
		args.add(partner.getSaleChannelTypeCode());
		PublicPoolGroup publicPoolGroup =  baseDao
				.findFirstEntity(hql.toString(),args.toArray(), PublicPoolGroup.class);
		return publicPoolGroup ;
	}


	/**
	 * Returns null when the trimmed text parses with yyyy-MM-dd; otherwise it returns one message
	 * for blank input and another for a parse failure. The parsed value is discarded, and callers
	 * convert the same string again with DateUtils.formDate. A new SimpleDateFormat is created per
	 * call because that class keeps mutable state.
	 */
	private String validateDate(Object object) {
		if (object == null || "".equals(String.valueOf(object).trim())) {
			return "数据不能为空。";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			sdf.parse(String.valueOf(object).trim());
		} catch (Exception e) {
			return "数据格式不正确。";
		}
		return null;
	}

	/**
	 * Normalizes cell text before it is stored or used as a map key. Null, blank and "NULL" in any
	 * letter case become "", and anything else is trimmed. The "NULL" test runs on the untrimmed
	 * text, so " null " is not matched and comes back as "null".
	 */
	private String validatastr(String value) {
		if (value == null || "".equals(value.trim())
				|| "NULL".equals(value.toUpperCase())) {
			value = "";
		}
		return value.trim();

	}

	/**
	 * 加载可选乙方：助记码 -> 乙方ID
	 * 
	 * @param cusMap
	 * @param partnerId
	 * @param userId
	 */
	private void initMap(Map<String, String> cusMap, String partnerId,
			String userId) {
		// If an applyer code repeats, the map keeps the id of the last customer in the list.
		List<Customer> list = clientService.findRegionApplys(partnerId, userId);
		for (Customer customer : list) {
			cusMap.put(customer.getApplyerCode(), customer.getApplyerId());
		}
	}
	/**
	 * 判断该行第二列起是否有已填写的单元格
	 * @param st
	 * @param j  行号
	 * @param t  列长度
	 * @return
	 */
	public Boolean changEmp(Sheet st ,int j ,int t){
		// Scans columns 1 to t - 1 of row j and returns true at the first cell whose
		// validataString check passes, or false when none passes. Column 0 is left out because the
		// caller has already found it blank. For t = 30 the scan covers columns 1 to 29.
		for(int i=1;i<t;i++){
			if(ValidataUtils.validataString(st.getCell(i, j).getContents())==null){
				return true; 
			}
		}
		return false;
	}
	
}
