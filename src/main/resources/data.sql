-- What a first start needs: the organisation's administrator (account ADMIN, password admin; the
-- password is kept as its MD5), the organisation's own partner that he acts for, and a role that
-- holds every function, so that the menu reaches each screen.
INSERT INTO CX_AWK_USER (ROW_ID, ACCOUNT, PASSWORD, NAME, ORG_ID, START_DT) VALUES
	('1-ADMIN', 'ADMIN', '21232f297a57a5a743894a0e4a801fc3', 'Administrator', '1-ORG', DATE '2000-01-01');
INSERT INTO EMPLOYEE_PARTNER (ROW_ID, PERSON_ID, NO, NAME, TYPE, ORGANIZATIONID, ORGANIZATION) VALUES
	('1-ORG', '1-ADMIN', 'GL', 'Garlalin', 'Partner', '1-ORG', 'Garlalin');
INSERT INTO PARTNER (ROW_ID, NO, NAME, MASTER_OU_ID, CLIENT_APP_NO, SALE_CHANNEL_TYPE_CODE, BIG_AREA_CODE, AREA_CODE, START_DT, CREATE_DT, LAST_UPDATE_DT) VALUES
	('1-ORG', 'GL', 'Garlalin', '1-ORG', 'GL', 'CH-1', 'RG-1', 'RG-2', DATE '2000-01-01', DATE '2000-01-01', DATE '2000-01-01');

-- The role's last updater with no creator is the organisation's super user.
INSERT INTO ROLE_USE (ROW_ID, ROLE_NAME, ROLE_DES, ORGANIZATION_ID, LAST_UPDATOR_ID) VALUES
	('1-ROLE', 'Administrator', 'Holds every function', '1-ORG', '1-ADMIN');
INSERT INTO CX_AWK_ROLE_C (ROW_ID, ROLE_ID, USER_ID, START_DATE) VALUES ('1-ROLE-ADMIN', '1-ROLE', '1-ADMIN', DATE '2000-01-01');

-- The screens: one function per module, and under it one per page that the module's controller maps.
INSERT INTO CX_AWK_FUNCTION (ROW_ID, FUNCTION_CODE, PARENT_ID) VALUES
	('M-ability', 'ability', NULL),
	('M-abilitydata', 'abilitydata', NULL),
	('M-abilityreport', 'abilityreport', NULL),
	('M-account', 'account', NULL),
	('M-accountBinding', 'accountBinding', NULL),
	('M-accountRelevance', 'accountRelevance', NULL),
	('M-activityPlat', 'activityPlat', NULL),
	('M-adjustStockNew', 'adjustStockNew', NULL),
	('M-adjuststorage', 'adjuststorage', NULL),
	('M-allot', 'allot', NULL),
	('M-allotRegion', 'allotRegion', NULL),
	('M-annualPredict', 'annualPredict', NULL),
	('M-backParam', 'backParam', NULL),
	('M-budget', 'budget', NULL),
	('M-channelType', 'channelType', NULL),
	('M-check', 'check', NULL),
	('M-checkVouch', 'checkVouch', NULL),
	('M-client', 'client', NULL),
	('M-competition', 'competition', NULL),
	('M-dataSynchro', 'dataSynchro', NULL),
	('M-dataupload', 'dataupload', NULL),
	('M-desktop', 'desktop', NULL),
	('M-dimension', 'dimension', NULL),
	('M-employee', 'employee', NULL),
	('M-exchangeOrder', 'exchangeOrder', NULL),
	('M-exchangeOrderNew', 'exchangeOrderNew', NULL),
	('M-exp', 'exp', NULL),
	('M-expSummaryReport', 'expSummaryReport', NULL),
	('M-expbalance', 'expbalance', NULL),
	('M-expensesType', 'expensesType', NULL),
	('M-fgift', 'fgift', NULL),
	('M-function', 'function', NULL),
	('M-gift', 'gift', NULL),
	('M-intRule', 'intRule', NULL),
	('M-intRuleControl', 'intRuleControl', NULL),
	('M-intrebatemg', 'intrebatemg', NULL),
	('M-intrebatemgnew', 'intrebatemgnew', NULL),
	('M-memberShop', 'memberShop', NULL),
	('M-oaDepartment', 'oaDepartment', NULL),
	('M-operationtool', 'operationtool', NULL),
	('M-orderapply', 'orderapply', NULL),
	('M-orderinout', 'orderinout', NULL),
	('M-ordernew', 'ordernew', NULL),
	('M-org', 'org', NULL),
	('M-pactMain', 'pactMain', NULL),
	('M-parameter', 'parameter', NULL),
	('M-partner', 'partner', NULL),
	('M-partnerActInfo', 'partnerActInfo', NULL),
	('M-partnerActivity', 'partnerActivity', NULL),
	('M-partnerConcern', 'partnerConcern', NULL),
	('M-position', 'position', NULL),
	('M-post', 'post', NULL),
	('M-predictAddition', 'predictAddition', NULL),
	('M-predictAdjust', 'predictAdjust', NULL),
	('M-predictApply', 'predictApply', NULL),
	('M-predictConfig', 'predictConfig', NULL),
	('M-predictReport', 'predictReport', NULL),
	('M-priceAdjust', 'priceAdjust', NULL),
	('M-product', 'product', NULL),
	('M-productGroup', 'productGroup', NULL),
	('M-productManage', 'productManage', NULL),
	('M-productStock', 'productStock', NULL),
	('M-productSubType', 'productSubType', NULL),
	('M-productionPlan', 'productionPlan', NULL),
	('M-protocol', 'protocol', NULL),
	('M-publicPool', 'publicPool', NULL),
	('M-questionnaire', 'questionnaire', NULL),
	('M-refreshCache', 'refreshCache', NULL),
	('M-region', 'region', NULL),
	('M-reply', 'reply', NULL),
	('M-report', 'report', NULL),
	('M-role', 'role', NULL),
	('M-rtnorderapply', 'rtnorderapply', NULL),
	('M-safetystocokpartner', 'safetystocokpartner', NULL),
	('M-score', 'score', NULL),
	('M-scoreNew', 'scoreNew', NULL),
	('M-sendAdmin', 'sendAdmin', NULL),
	('M-sfaOrder', 'sfaOrder', NULL),
	('M-shop', 'shop', NULL),
	('M-shoppeOrder', 'shoppeOrder', NULL),
	('M-shoppeapply', 'shoppeapply', NULL),
	('M-specialRule', 'specialRule', NULL),
	('M-stat', 'stat', NULL),
	('M-statistics', 'statistics', NULL),
	('M-storage', 'storage', NULL),
	('M-systemFunction', 'systemFunction', NULL),
	('M-target', 'target', NULL),
	('M-targetdata', 'targetdata', NULL),
	('M-targetdatae', 'targetdatae', NULL),
	('M-targetmanage', 'targetmanage', NULL),
	('M-targetover', 'targetover', NULL),
	('M-targetrate', 'targetrate', NULL),
	('M-targetsplit', 'targetsplit', NULL),
	('M-targetview', 'targetview', NULL),
	('M-targetx', 'targetx', NULL),
	('M-trainapply', 'trainapply', NULL),
	('M-warning', 'warning', NULL),
	('F-001', '/ability/list.do', 'M-ability'),
	('F-003', '/abilitydata/list.do', 'M-abilitydata'),
	('F-004', '/abilityreport/report.do', 'M-abilityreport'),
	('F-005', '/account/accountHistory.do', 'M-account'),
	('F-006', '/account/list.do', 'M-account'),
	('F-007', '/account/myList.do', 'M-account'),
	('F-008', '/accountBinding/intoExcel.do', 'M-accountBinding'),
	('F-009', '/accountBinding/list.do', 'M-accountBinding'),
	('F-010', '/accountRelevance/intoExcel.do', 'M-accountRelevance'),
	('F-011', '/accountRelevance/list.do', 'M-accountRelevance'),
	('F-012', '/activityPlat/addAct.do', 'M-activityPlat'),
	('F-013', '/activityPlat/addRule.do', 'M-activityPlat'),
	('F-014', '/activityPlat/list.do', 'M-activityPlat'),
	('F-015', '/activityPlat/partnerTree.do', 'M-activityPlat'),
	('F-016', '/adjustStockNew/applys.do', 'M-adjustStockNew'),
	('F-017', '/adjustStockNew/batch.do', 'M-adjustStockNew'),
	('F-018', '/adjuststorage/apply.do', 'M-adjuststorage'),
	('F-019', '/adjuststorage/applys.do', 'M-adjuststorage'),
	('F-020', '/adjuststorage/batch.do', 'M-adjuststorage'),
	('F-021', '/allot/batchEdit.do', 'M-allot'),
	('F-022', '/allot/list.do', 'M-allot'),
	('F-023', '/allotRegion/list.do', 'M-allotRegion'),
	('F-025', '/annualPredict/apply.do', 'M-annualPredict'),
	('F-026', '/annualPredict/applys.do', 'M-annualPredict'),
	('F-027', '/backParam/list.do', 'M-backParam'),
	('F-028', '/backParam/upload.do', 'M-backParam'),
	('F-030', '/budget/allList.do', 'M-budget'),
	('F-031', '/budget/apply.do', 'M-budget'),
	('F-032', '/budget/areaEdit.do', 'M-budget'),
	('F-033', '/budget/areaList.do', 'M-budget'),
	('F-034', '/budget/audits.do', 'M-budget'),
	('F-035', '/budget/bigAreaEdit.do', 'M-budget'),
	('F-036', '/budget/bigAreaList.do', 'M-budget'),
	('F-037', '/budget/channelEdit.do', 'M-budget'),
	('F-038', '/budget/channelList.do', 'M-budget'),
	('F-039', '/budget/customerEdit.do', 'M-budget'),
	('F-040', '/budget/customerList.do', 'M-budget'),
	('F-041', '/budget/employeeEdit.do', 'M-budget'),
	('F-042', '/budget/employeeList.do', 'M-budget'),
	('F-043', '/budget/list.do', 'M-budget'),
	('F-045', '/budget/orgEdit.do', 'M-budget'),
	('F-046', '/budget/orgExcel.do', 'M-budget'),
	('F-047', '/budget/orgList.do', 'M-budget'),
	('F-048', '/channelType/list.do', 'M-channelType'),
	('F-049', '/check/list.do', 'M-check'),
	('F-050', '/checkVouch/apply.do', 'M-checkVouch'),
	('F-051', '/checkVouch/importExcel.do', 'M-checkVouch'),
	('F-052', '/checkVouch/list.do', 'M-checkVouch'),
	('F-053', '/client/apply.do', 'M-client'),
	('F-054', '/client/applys.do', 'M-client'),
	('F-055', '/competition/list.do', 'M-competition'),
	('F-057', '/dataSynchro/list.do', 'M-dataSynchro'),
	('F-058', '/dataupload/cooperationList.do', 'M-dataupload'),
	('F-059', '/dataupload/criterionList.do', 'M-dataupload'),
	('F-060', '/dataupload/licenseList.do', 'M-dataupload'),
	('F-062', '/dataupload/productList.do', 'M-dataupload'),
	('F-066', '/desktop/desktop.do', 'M-desktop'),
	('F-067', '/dimension/list.do', 'M-dimension'),
	('F-069', '/employee/belongTree.do', 'M-employee'),
	('F-070', '/employee/intoselectshop.do', 'M-employee'),
	('F-071', '/employee/list.do', 'M-employee'),
	('F-072', '/employee/orgTree.do', 'M-employee'),
	('F-073', '/employee/upload.do', 'M-employee'),
	('F-074', '/employee/uploadAccount.do', 'M-employee'),
	('F-075', '/employee/uploadOut.do', 'M-employee'),
	('F-076', '/employee/uploadRole.do', 'M-employee'),
	('F-077', '/exchangeOrder/myOrders.do', 'M-exchangeOrder'),
	('F-078', '/exchangeOrder/selHistoryOrderProducts.do', 'M-exchangeOrder'),
	('F-079', '/exchangeOrderNew/customerOrders.do', 'M-exchangeOrderNew'),
	('F-080', '/exchangeOrderNew/myOrders.do', 'M-exchangeOrderNew'),
	('F-081', '/exchangeOrderNew/selHistoryOrderProducts.do', 'M-exchangeOrderNew'),
	('F-082', '/exp/apply.do', 'M-exp'),
	('F-084', '/exp/applys.do', 'M-exp'),
	('F-085', '/exp/balance.do', 'M-exp'),
	('F-087', '/exp/balances.do', 'M-exp'),
	('F-090', '/exp/expApplyIntoExcel.do', 'M-exp'),
	('F-091', '/exp/expBalanceIntoExcel.do', 'M-exp'),
	('F-092', '/exp/selApplys.do', 'M-exp'),
	('F-093', '/exp/updRecords.do', 'M-exp'),
	('F-094', '/expSummaryReport/area.do', 'M-expSummaryReport'),
	('F-095', '/expSummaryReport/bigarea.do', 'M-expSummaryReport'),
	('F-096', '/expSummaryReport/channel.do', 'M-expSummaryReport'),
	('F-097', '/expSummaryReport/customer.do', 'M-expSummaryReport'),
	('F-098', '/expSummaryReport/subType.do', 'M-expSummaryReport'),
	('F-099', '/expbalance/area.do', 'M-expbalance'),
	('F-100', '/expbalance/bigarea.do', 'M-expbalance'),
	('F-101', '/expbalance/channel.do', 'M-expbalance'),
	('F-102', '/expbalance/customer.do', 'M-expbalance'),
	('F-103', '/expbalance/dlist.do', 'M-expbalance'),
	('F-104', '/expbalance/excel.do', 'M-expbalance'),
	('F-105', '/expbalance/list.do', 'M-expbalance'),
	('F-107', '/expbalance/my.do', 'M-expbalance'),
	('F-108', '/expbalance/subType.do', 'M-expbalance'),
	('F-109', '/expensesType/addItem.do', 'M-expensesType'),
	('F-110', '/expensesType/list.do', 'M-expensesType'),
	('F-111', '/expensesType/listItem.do', 'M-expensesType'),
	('F-112', '/fgift/addrebatearea.do', 'M-fgift'),
	('F-113', '/fgift/remainderadd.do', 'M-fgift'),
	('F-115', '/fgift/remainderlist.do', 'M-fgift'),
	('F-118', '/fgift/seriallist.do', 'M-fgift'),
	('F-120', '/function/list.do', 'M-function'),
	('F-121', '/gift/addRebatearea.do', 'M-gift'),
	('F-122', '/gift/addRemainderViolation.do', 'M-gift'),
	('F-123', '/gift/addrebatearea.do', 'M-gift'),
	('F-125', '/gift/fastselect.do', 'M-gift'),
	('F-126', '/gift/giftInterbatemgList.do', 'M-gift'),
	('F-127', '/gift/list.do', 'M-gift'),
	('F-128', '/gift/rebateareaList.do', 'M-gift'),
	('F-129', '/gift/rebateareaList2.do', 'M-gift'),
	('F-130', '/gift/remainderViolation.do', 'M-gift'),
	('F-131', '/gift/remainderadd.do', 'M-gift'),
	('F-133', '/gift/remainderlist.do', 'M-gift'),
	('F-135', '/gift/rowadd.do', 'M-gift'),
	('F-137', '/gift/seriallist.do', 'M-gift'),
	('F-138', '/intRule/addRtnList.do', 'M-intRule'),
	('F-139', '/intRule/inputOnlyProduct.do', 'M-intRule'),
	('F-140', '/intRule/inputRtnRule.do', 'M-intRule'),
	('F-141', '/intRule/list.do', 'M-intRule'),
	('F-142', '/intRule/rtnEdit.do', 'M-intRule'),
	('F-143', '/intRule/rtnLook.do', 'M-intRule'),
	('F-144', '/intRule/rtnlist.do', 'M-intRule'),
	('F-145', '/intRuleControl/list.do', 'M-intRuleControl'),
	('F-146', '/intRuleControl/upload.do', 'M-intRuleControl'),
	('F-147', '/intrebatemg/list.do', 'M-intrebatemg'),
	('F-148', '/intrebatemgnew/applys.do', 'M-intrebatemgnew'),
	('F-150', '/intrebatemgnew/intoExcel.do', 'M-intrebatemgnew'),
	('F-151', '/intrebatemgnew/list.do', 'M-intrebatemgnew'),
	('F-153', '/intrebatemgnew/rebateModeList.do', 'M-intrebatemgnew'),
	('F-154', '/intrebatemgnew/rebateTotalList.do', 'M-intrebatemgnew'),
	('F-155', '/intrebatemgnew/rebateTypeList.do', 'M-intrebatemgnew'),
	('F-156', '/login.do', 'M-desktop'),
	('F-157', '/login2.do', 'M-desktop'),
	('F-158', '/memberShop/membershop.do', 'M-memberShop'),
	('F-159', '/oaDepartment/list.do', 'M-oaDepartment'),
	('F-160', '/operationtool/item.do', 'M-operationtool'),
	('F-161', '/operationtool/list.do', 'M-operationtool'),
	('F-162', '/orderapply/applys.do', 'M-orderapply'),
	('F-163', '/orderapply/approves.do', 'M-orderapply'),
	('F-167', '/orderapply/proPrice.do', 'M-orderapply'),
	('F-168', '/orderinout/allreceives.do', 'M-orderinout'),
	('F-169', '/orderinout/allsends.do', 'M-orderinout'),
	('F-170', '/orderinout/corderLogiticList.do', 'M-orderinout'),
	('F-171', '/orderinout/orderLogiticList.do', 'M-orderinout'),
	('F-172', '/orderinout/receive.do', 'M-orderinout'),
	('F-173', '/orderinout/receives.do', 'M-orderinout'),
	('F-174', '/orderinout/receivings.do', 'M-orderinout'),
	('F-176', '/orderinout/sendings.do', 'M-orderinout'),
	('F-177', '/orderinout/sends.do', 'M-orderinout'),
	('F-178', '/ordernew/applyByScore.do', 'M-ordernew'),
	('F-179', '/ordernew/applys.do', 'M-ordernew'),
	('F-180', '/ordernew/approveByScore.do', 'M-ordernew'),
	('F-181', '/ordernew/approves.do', 'M-ordernew'),
	('F-182', '/ordernew/approves2.do', 'M-ordernew'),
	('F-183', '/ordernew/approves3.do', 'M-ordernew'),
	('F-184', '/ordernew/myscore.do', 'M-ordernew'),
	('F-185', '/ordernew/protocol.do', 'M-ordernew'),
	('F-186', '/org/list.do', 'M-org'),
	('F-187', '/org/orgTree.do', 'M-org'),
	('F-188', '/pactMain/intoExcel.do', 'M-pactMain'),
	('F-189', '/pactMain/list.do', 'M-pactMain'),
	('F-192', '/parameter/item.do', 'M-parameter'),
	('F-193', '/parameter/list.do', 'M-parameter'),
	('F-194', '/parameter/oaItem.do', 'M-parameter'),
	('F-195', '/parameter/oaList.do', 'M-parameter'),
	('F-196', '/partner/apply.do', 'M-partner'),
	('F-197', '/partner/applys.do', 'M-partner'),
	('F-198', '/partner/audits.do', 'M-partner'),
	('F-199', '/partner/partnerAddressImportExcel.do', 'M-partner'),
	('F-200', '/partner/partnerImportExcel.do', 'M-partner'),
	('F-201', '/partner/partnerTree.do', 'M-partner'),
	('F-202', '/partnerActInfo/applylist.do', 'M-partnerActInfo'),
	('F-203', '/partnerActInfo/list.do', 'M-partnerActInfo'),
	('F-204', '/partnerActInfo/listManualAdd.do', 'M-partnerActInfo'),
	('F-205', '/partnerActInfo/manualAddExcel.do', 'M-partnerActInfo'),
	('F-206', '/partnerActInfo/productview.do', 'M-partnerActInfo'),
	('F-207', '/partnerActivity/list.do', 'M-partnerActivity'),
	('F-208', '/partnerConcern/partnerConcern.do', 'M-partnerConcern'),
	('F-209', '/position/list.do', 'M-position'),
	('F-210', '/position/orgTree.do', 'M-position'),
	('F-212', '/post/excelpartner.do', 'M-post'),
	('F-213', '/post/excelshop.do', 'M-post'),
	('F-214', '/post/intoselectshop.do', 'M-post'),
	('F-215', '/post/list.do', 'M-post'),
	('F-216', '/post/orgTree.do', 'M-post'),
	('F-218', '/predictAddition/apply.do', 'M-predictAddition'),
	('F-219', '/predictAddition/applys.do', 'M-predictAddition'),
	('F-221', '/predictAdjust/adjust.do', 'M-predictAdjust'),
	('F-222', '/predictAdjust/list.do', 'M-predictAdjust'),
	('F-223', '/predictApply/apply.do', 'M-predictApply'),
	('F-224', '/predictApply/customerApplys.do', 'M-predictApply'),
	('F-225', '/predictApply/myApply.do', 'M-predictApply'),
	('F-226', '/predictApply/myApplys.do', 'M-predictApply'),
	('F-227', '/predictConfig/list.do', 'M-predictConfig'),
	('F-228', '/predictConfig/partnerTree.do', 'M-predictConfig'),
	('F-229', '/predictReport/list.do', 'M-predictReport'),
	('F-230', '/priceAdjust/list.do', 'M-priceAdjust'),
	('F-236', '/product/safetyStockPartnerRadix.do', 'M-product'),
	('F-237', '/product/safetyStockProductRadix.do', 'M-product'),
	('F-238', '/productGroup/list.do', 'M-productGroup'),
	('F-239', '/productManage/list.do', 'M-productManage'),
	('F-242', '/productManage/upload.do', 'M-productManage'),
	('F-243', '/productStock/JOBhandle.do', 'M-productStock'),
	('F-244', '/productStock/backCheck.do', 'M-productStock'),
	('F-245', '/productStock/definedCoustomerForOrder.do', 'M-productStock'),
	('F-246', '/productStock/forwordProductStock.do', 'M-productStock'),
	('F-247', '/productStock/list.do', 'M-productStock'),
	('F-249', '/productSubType/list.do', 'M-productSubType'),
	('F-250', '/productSubType/look.do', 'M-productSubType'),
	('F-251', '/productionPlan/apply.do', 'M-productionPlan'),
	('F-252', '/productionPlan/list.do', 'M-productionPlan'),
	('F-253', '/protocol/list.do', 'M-protocol'),
	('F-254', '/protocol/listPop.do', 'M-protocol'),
	('F-255', '/protocol/proEdit.do', 'M-protocol'),
	('F-256', '/publicPool/list.do', 'M-publicPool'),
	('F-257', '/publicPool/partnerTree.do', 'M-publicPool'),
	('F-258', '/questionnaire/apply.do', 'M-questionnaire'),
	('F-259', '/questionnaire/applys.do', 'M-questionnaire'),
	('F-260', '/questionnaire/auditPSQ.do', 'M-questionnaire'),
	('F-261', '/questionnaire/count.do', 'M-questionnaire'),
	('F-262', '/questionnaire/myPsqs.do', 'M-questionnaire'),
	('F-264', '/refreshCache/refresh.do', 'M-refreshCache'),
	('F-265', '/region/list.do', 'M-region'),
	('F-267', '/region/orgTree.do', 'M-region'),
	('F-268', '/region/welcome.do', 'M-region'),
	('F-269', '/relogin.do', 'M-desktop'),
	('F-270', '/reply/list.do', 'M-reply'),
	('F-271', '/reply/mylist.do', 'M-reply'),
	('F-272', '/report/discount.do', 'M-report'),
	('F-273', '/report/employeelist.do', 'M-report'),
	('F-274', '/report/productList.do', 'M-report'),
	('F-275', '/role/list.do', 'M-role'),
	('F-277', '/rtnorderapply/addAmountChange.do', 'M-rtnorderapply'),
	('F-278', '/rtnorderapply/amountChange.do', 'M-rtnorderapply'),
	('F-279', '/rtnorderapply/annualReport.do', 'M-rtnorderapply'),
	('F-280', '/rtnorderapply/applys.do', 'M-rtnorderapply'),
	('F-281', '/rtnorderapply/approves.do', 'M-rtnorderapply'),
	('F-285', '/rtnorderapply/myAnnualReport.do', 'M-rtnorderapply'),
	('F-286', '/rtnorderapply/orderRtnStart.do', 'M-rtnorderapply'),
	('F-287', '/rtnorderapply/rtnProductView.do', 'M-rtnorderapply'),
	('F-288', '/rtnorderapply/rtnView.do', 'M-rtnorderapply'),
	('F-289', '/rtnorderapply/uploadOrderRtnStart.do', 'M-rtnorderapply'),
	('F-290', '/safetystocokpartner/list.do', 'M-safetystocokpartner'),
	('F-292', '/score/myscore.do', 'M-score'),
	('F-293', '/score/shopApply.do', 'M-score'),
	('F-295', '/scoreNew/myscore.do', 'M-scoreNew'),
	('F-296', '/scoreNew/shopApply.do', 'M-scoreNew'),
	('F-297', '/sendAdmin/batchImport.do', 'M-sendAdmin'),
	('F-298', '/sendAdmin/list.do', 'M-sendAdmin'),
	('F-299', '/sfaOrder/sfaOrderList.do', 'M-sfaOrder'),
	('F-300', '/shop/apply.do', 'M-shop'),
	('F-301', '/shop/audits.do', 'M-shop'),
	('F-302', '/shop/monthly.do', 'M-shop'),
	('F-303', '/shop/myapplys.do', 'M-shop'),
	('F-304', '/shop/personShop.do', 'M-shop'),
	('F-305', '/shop/shopExcel.do', 'M-shop'),
	('F-306', '/shop/shopPoints.do', 'M-shop'),
	('F-307', '/shoppeOrder/apply.do', 'M-shoppeOrder'),
	('F-308', '/shoppeOrder/approves.do', 'M-shoppeOrder'),
	('F-310', '/shoppeOrder/list.do', 'M-shoppeOrder'),
	('F-311', '/shoppeOrder/listItem.do', 'M-shoppeOrder'),
	('F-312', '/shoppeapply/apply.do', 'M-shoppeapply'),
	('F-313', '/shoppeapply/intoselectshop.do', 'M-shoppeapply'),
	('F-314', '/shoppeapply/list.do', 'M-shoppeapply'),
	('F-316', '/stat/stocks.do', 'M-stat'),
	('F-317', '/statistics/orgTree.do', 'M-statistics'),
	('F-318', '/storage/list.do', 'M-storage'),
	('F-321', '/systemFunction/rootList.do', 'M-systemFunction'),
	('F-322', '/target/batchEditCustomerTarget.do', 'M-target'),
	('F-323', '/target/batchEditPersonTarget.do', 'M-target'),
	('F-324', '/target/customerList.do', 'M-target'),
	('F-325', '/target/personList.do', 'M-target'),
	('F-326', '/targetChart4Customer.do', 'M-desktop'),
	('F-327', '/targetdata/addItem.do', 'M-targetdata'),
	('F-328', '/targetdata/list.do', 'M-targetdata'),
	('F-329', '/targetdatae/list.do', 'M-targetdatae'),
	('F-330', '/targetmanage/budgetAdd.do', 'M-targetmanage'),
	('F-332', '/targetmanage/budgetList.do', 'M-targetmanage'),
	('F-334', '/targetover/list.do', 'M-targetover'),
	('F-335', '/targetrate/list.do', 'M-targetrate'),
	('F-336', '/targetsplit/addExcel.do', 'M-targetsplit'),
	('F-337', '/targetsplit/list.do', 'M-targetsplit'),
	('F-338', '/targetview/area.do', 'M-targetview'),
	('F-339', '/targetview/bigarea.do', 'M-targetview'),
	('F-340', '/targetview/channel.do', 'M-targetview'),
	('F-341', '/targetview/customer.do', 'M-targetview'),
	('F-342', '/targetview/org.do', 'M-targetview'),
	('F-343', '/targetview/seller.do', 'M-targetview'),
	('F-344', '/targetview/sellerCustomer.do', 'M-targetview'),
	('F-345', '/targetview/targetAll.do', 'M-targetview'),
	('F-346', '/targetx/uploadEmployeeMatchCustomer.do', 'M-targetx'),
	('F-347', '/targetx/uploadPersonTarget.do', 'M-targetx'),
	('F-348', '/targetx/uploadTarget.do', 'M-targetx'),
	('F-349', '/trainapply/list.do', 'M-trainapply'),
	('F-350', '/warning/collectList.do', 'M-warning'),
	('F-351', '/warning/list.do', 'M-warning'),
	('F-352', '/warning/myAdd.do', 'M-warning'),
	('F-353', '/warning/myList.do', 'M-warning');
UPDATE CX_AWK_FUNCTION SET FUNCTION_NAME = FUNCTION_CODE, FUTURE_URL_INVOKING = CASE WHEN PARENT_ID IS NOT NULL THEN FUNCTION_CODE END;
INSERT INTO CX_AWK_ROLE_F (ROW_ID, ROLE_ID, FUNCTION_ID, RANGE) SELECT 'RF-' || ROW_ID, '1-ROLE', ROW_ID, '3' FROM CX_AWK_FUNCTION;

-- ==== sign-in, desktop and administration: seed ====
-- The function tree's roots have the parent id "0" (FunctionService.getRootList).
UPDATE CX_AWK_FUNCTION SET PARENT_ID = '0' WHERE PARENT_ID IS NULL;
-- The audit lists open on the work to do, with the parameter that the menu links them with.
UPDATE CX_AWK_FUNCTION SET FUTURE_PARAMETER = 'auditType=dealing', FUTURE_URL_INVOKING = FUNCTION_CODE || '?auditType=dealing'
	WHERE FUNCTION_CODE IN ('/partner/audits.do', '/shop/audits.do');
-- The OA departments and the expense items that a department is matched with.
INSERT INTO OA_DEPARTMENT (FD_ID, FD_NAME) VALUES ('OAD-1', '销售部'), ('OAD-2', '市场部');
-- The department whose chain the OA expense jobs read (OaDepartmentService), under the sales department.
INSERT INTO OA_DEPARTMENT (FD_ID, FD_NAME, FD_PARENTID) VALUES ('13AFCB3F8509A3673838B8942D5B2AE8', '华东销售组', 'OAD-1');
INSERT INTO DICTIONARY_ITEM (ROW_ID, NAME, VAL, ORDER_BY, TYPE, ACTIVE_FLG, PAR_TYPE, PAR_NAME, PAR_VAL) VALUES
	('DI-EX-2', 'TRAVEL', '差旅费', 3, 'TCBJ_PACT_EXPENSE_TYPE', 'Y', 'TCBJ_EXPENSE_TYPE', 'SAL', '销售费用');
-- The employee as whom the ESB interface records what the calling platform reports.
INSERT INTO CX_AWK_DISPOSITION (ROW_ID, TYPE, VAL, FLAG) VALUES ('DP-ESB-EMP', 'YXY_CALL_IFACE_EMP', '1-ADMIN', '1');
-- ==== partners, shops and accounts: seed ====
-- The administrator as a person of his organisation, for the reports that start from the reader
INSERT INTO CX_AWK_PRTNR_CONTACTLIST_VIEW (ROW_ID, EMPNO, FULLNAME, ACCOUNT, ORG_ID, PARTNER_ORG_ID, PARTYID, PERSONTYPE, PHONENUMBER, EMAIL, STATE) VALUES
	('1-ADMIN', 'ADMIN', 'Administrator', 'ADMIN', '1-ORG', '1-ORG', '1-ORG', 'Employee', '13800000000', 'admin@garlalin.com', 'Y');
INSERT INTO CX_AWK_FUNCTION (ROW_ID, FUNCTION_CODE, FUNCTION_NAME, FUTURE_URL_INVOKING, PARENT_ID) VALUES
	('F-a9-1', '/partner/findPartners.do', '/partner/findPartners.do', '/partner/findPartners.do', 'M-partner'),
	('F-a9-2', '/partner/findNextPartners.do', '/partner/findNextPartners.do', '/partner/findNextPartners.do', 'M-partner'),
	('F-a9-3', '/partner/viewself.do', '/partner/viewself.do', '/partner/viewself.do', 'M-partner'),
	('F-a9-4', '/shop/findShopViews.do', '/shop/findShopViews.do', '/shop/findShopViews.do', 'M-shop'),
	('F-a9-5', '/shop/findShopReport.do', '/shop/findShopReport.do', '/shop/findShopReport.do', 'M-shop');
INSERT INTO CX_AWK_ROLE_F (ROW_ID, ROLE_ID, FUNCTION_ID, RANGE) SELECT 'RF-' || ROW_ID, '1-ROLE', ROW_ID, '3' FROM CX_AWK_FUNCTION WHERE ROW_ID LIKE 'F-a9-%';
-- The sales channel, big area and area that the partner, shop and customer forms offer; the
-- administrator answers for the big area, so its partners, shops and customers are his to see
INSERT INTO CX_CHANNEL_TYPE (ROW_ID, NAME, PARTNER_ID, START_DT) VALUES ('CH-1', 'Distribution', '1-ORG', DATE '2000-01-01');
INSERT INTO REGION (ROW_ID, REGION_CODE, REGION_NAME, PARENT_ID, CHANNEL_CODE, ORG_ID, START_DATE) VALUES
	('RG-1', 'E', 'East', 'CH-1', 'CH-1', '1-ORG', DATE '2000-01-01'),
	('RG-2', 'E1', 'East One', 'RG-1', 'CH-1', '1-ORG', DATE '2000-01-01');
INSERT INTO CONTACT_REGION (ROW_ID, USER_ID, REGION_ID, REGION_NAME, START_DATE) VALUES
	('CR-1', '1-ADMIN', 'RG-1', 'East', DATE '2000-01-01');
-- The dictionaries of the partner and shop forms and imports: a province, its city and county, the
-- shop types, the address types and receiving times of an address, a shop's promotion modes, and
-- the price decimal places of the partner export.
INSERT INTO DICTIONARY_ITEM (ROW_ID, NAME, VAL, ORDER_BY, TYPE, ACTIVE_FLG, PAR_TYPE, PAR_NAME, PAR_VAL) VALUES
	('DI-PV-1', 'SH', '上海', 1, 'STATE_ABBREV', 'Y', NULL, NULL, NULL),
	('DI-CT-1', 'SHS', '上海市', 1, 'TCBJ_CITY', 'Y', 'STATE_ABBREV', 'SH', '上海'),
	('DI-CO-1', 'PD', '浦东新区', 1, 'COUNTY', 'Y', 'TCBJ_CITY', 'SHS', '上海市'),
	('DI-SHT-1', 'DRUG', '药店', 1, 'TCBJ_STORE_TYPE', 'Y', NULL, NULL, NULL),
	('DI-SHS-1', 'CHAIN', '连锁', 1, 'TCBJ_STORE_SUBTYPE', 'Y', NULL, NULL, NULL),
	('DI-SHL-1', 'A', 'A类', 1, 'TCBJ_TERMIMAL_LEVEL', 'Y', NULL, NULL, NULL),
	('DI-AT-1', 'SHIP', '收货地址', 1, 'ADDR_TYPE', 'Y', NULL, NULL, NULL),
	('DI-AT-2', 'BILL', '开票地址', 2, 'ADDR_TYPE', 'Y', NULL, NULL, NULL),
	('DI-RT-1', 'ALLDAY', '全天', 1, 'TCBJ_RECEIVE_DATE_TYPE', 'Y', NULL, NULL, NULL),
	('DI-RT-2', 'WORKDAY', '工作日', 2, 'TCBJ_RECEIVE_DATE_TYPE', 'Y', NULL, NULL, NULL),
	('DI-PM-1', 'DISCOUNT', '打折', 1, 'TCBJ_PROMOTION_MODE', 'Y', NULL, NULL, NULL),
	('DI-PM-2', 'GIFT', '买赠', 2, 'TCBJ_PROMOTION_MODE', 'Y', NULL, NULL, NULL),
	('DI-PDD-1', '1', '1位', 1, 'TCBJ_PRICE_DECIMAL_DIGITS', 'Y', NULL, NULL, NULL),
	('DI-PDD-2', '2', '2位', 2, 'TCBJ_PRICE_DECIMAL_DIGITS', 'Y', NULL, NULL, NULL);
-- The partner levels, the sales channels that the organisation's partners are imported under.
INSERT INTO DICTIONARY_ITEM (ROW_ID, NAME, VAL, ORDER_BY, TYPE, ACTIVE_FLG, BUSINESS_ID) VALUES
	('DI-PL-1', 'A', 'A级', 1, 'TCBJ_PARTNER_LEVEL', 'Y', '1-ORG'),
	('DI-PL-2', 'B', 'B级', 2, 'TCBJ_PARTNER_LEVEL', 'Y', '1-ORG');
-- The dealer D001 of the organisation in the administrator's big area and area, its sub-partner
-- D002 (supplied by the dealer), and the two organisations that the OA fee, push order and rebate
-- jobs loop over.
INSERT INTO PARTNER (ROW_ID, NO, NAME, TYPE, MASTER_OU_ID, PARENT_PARTNER_ID, CLIENT_APP_NO, SALE_CHANNEL_TYPE_CODE, BIG_AREA_CODE, AREA_CODE,
		PROVINCE_CODE, CITY_CODE, COUNTY_CODE, PARTNER_LEVEL_CODE, CITY_MANAGER_ID, IS_STOCK_SHOW, NOTHING_CAN_ORDER_FLG, PRICE_DECIMAL_DIGITS, START_DT,
		CREATE_DT, LAST_UPDATE_DT) VALUES
	('1-DLR', 'D001', 'East Dealer', 'Partner', '1-ORG', '1-ORG', 'D001', 'CH-1', 'RG-1', 'RG-2', 'SH', 'SHS', 'PD', 'A', '1-ZS', 'Y', 'Y', '2', DATE '2000-01-01',
		DATE '2000-01-01', DATE '2000-01-01'),
	('1-SUB', 'D002', 'East Sub-dealer', 'Partner', '1-ORG', '1-DLR', 'D002', 'CH-1', 'RG-1', 'RG-2', 'SH', 'SHS', 'PD', 'B', '1-ZS', 'Y', 'Y', '2', DATE '2000-01-01',
		DATE '2000-01-01', DATE '2000-01-01'),
	('1-22UH', 'ORG2', 'Garlalin South', 'Partner', '1-ORG', NULL, 'ORG2', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, DATE '2000-01-01',
		DATE '2000-01-01', DATE '2000-01-01'),
	('1-1JK1', 'ORG3', 'Garlalin North', 'Partner', '1-ORG', NULL, 'ORG3', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, DATE '2000-01-01',
		DATE '2000-01-01', DATE '2000-01-01');
INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, APPLYER_CODE, SUPPLIER_ID, SUPPLIER_NAME, ORGTYPE, STARTDATE, BIG_AREA_CODE, AREA_CODE,
		EXT_CODE, PARTNER_CHNL_TYPE, PARTNER_LEVEL_CODE, CITY_MANAGER_ID, IS_STOCK_SHOW, NOTHING_CAN_ORDER_FLG, PRICE_DECIMAL_DIGITS, CURRENCY_CODE) VALUES
	('1-DLR', '1-DLR', 'East Dealer', 'D001', '1-ORG', 'Garlalin', 'Partner', DATE '2000-01-01', 'RG-1', 'RG-2', 'D001', 'CH-1', 'A', '1-ZS', 'Y', 'Y', '2', 'CNY'),
	('1-SUB', '1-SUB', 'East Sub-dealer', 'D002', '1-DLR', 'East Dealer', 'Partner', DATE '2000-01-01', 'RG-1', 'RG-2', 'D002', 'CH-1', 'B', '1-ZS', 'Y', 'Y', '2', 'CNY');
-- Every partner is the organisation's customer too, the sub-dealer with its related dealer (whose
-- rules and exclusions its orders are checked by).
INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, APPLYER_CODE, SUPPLIER_ID, SUPPLIER_NAME, ORGTYPE, STARTDATE, BIG_AREA_CODE, AREA_CODE,
		EXT_CODE, PARTNER_CHNL_TYPE, PARTNER_LEVEL_CODE, CITY_MANAGER_ID, IS_STOCK_SHOW, NOTHING_CAN_ORDER_FLG, PRICE_DECIMAL_DIGITS, CURRENCY_CODE,
		RELATED_DELEAR_ID) VALUES
	('CU-SUB', '1-SUB', 'East Sub-dealer', 'D002', '1-ORG', 'Garlalin', 'Partner', DATE '2000-01-01', 'RG-1', 'RG-2', 'D002', 'CH-1', 'B', '1-ZS', 'Y', 'Y', '2', 'CNY',
		'1-DLR');
-- The dealer's shop S001 (1-SHOP) as the dealer's customer, and its address as that customer's (Siebel's kept address).
INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, APPLYER_CODE, SUPPLIER_ID, SUPPLIER_NAME, ORGTYPE, STARTDATE, BIG_AREA_CODE, AREA_CODE,
		EXT_CODE, PARTNER_CHNL_TYPE, CITY_MANAGER_ID, CURRENCY_CODE) VALUES
	('CU-SHOP', '1-SHOP', 'East Pharmacy', 'S001', '1-DLR', 'East Dealer', 'Shop', DATE '2000-01-01', 'RG-1', 'RG-2', 'S001', 'CH-1', '1-ZS', 'CNY');
INSERT INTO SHOP_VIEW_ADDRESS (ROW_ID, SHOP_ID, ADDRESS_TYPE, ADRESS_DETAIL, PROVINCE_ID, CITY_ID, COUNTY_ID, DEFAULT_CONTACTS, CONTATS_PHONE,
		RECEIPT_TIME, START_DATE, CREATE_DT) VALUES
	('SA-SHOP', 'CU-SHOP', 'SHIP', '2 East Road', 'SH', 'SHS', 'PD', 'Wang Wu', '13800000003', 'ALLDAY', DATE '2000-01-01', DATE '2000-01-01');
INSERT INTO PARTNER_ADDRESS (ROW_ID, ADDRESS_TYPE_CODE, ADDRESS, PROVINCE_CODE, CITY_CODE, COUNTY_CODE, CONTACT_CODE, CONTACT_PHONE, RECEIVE_TIME_CODE,
		PARTNER_ID, START_DT) VALUES
	('PAD-SHOP', 'SHIP', '2 East Road', 'SH', 'SHS', 'PD', 'Wang Wu', '13800000003', 'ALLDAY', 'CU-SHOP', DATE '2000-01-01');
INSERT INTO PARTNER_AREA (ROW_ID, DISTRICT_ID, PARTNER_CODE, PARTNER_ID, REGION_ID) VALUES
	('PA-DLR', 'RG-1', 'D001', '1-DLR', 'RG-2'),
	('PA-SUB', 'RG-1', 'D002', '1-SUB', 'RG-2');
-- The partners' regions under their suppliers, by which the lists of orders (the deliveries) find
-- the orders of a reader's regions.
INSERT INTO PARTNER_REGION (ROW_ID, APPLYER_ID, SUPPLIER_ID, DISTRICT_ID, REGION_ID) VALUES
	('PRG-DLR', '1-DLR', '1-ORG', 'RG-1', 'RG-2'),
	('PRG-SUB', '1-SUB', '1-DLR', 'RG-1', 'RG-2');
-- The approved applications that added the dealer and the sub-dealer (an address import adds to a
-- partner's latest application), and the partners as Siebel's accounts name them.
INSERT INTO PARTNER_RECORD (ROW_ID, SIEBEL_ID, NO, NAME, PARTNER_TYPE, MASTER_OU_ID, PARENT_PARTNER_ID, CLIENT_APP_NO, SALE_CHANNEL_TYPE_CODE,
		BIG_AREA_CODE, AREA_CODE, PROVINCE_CODE, CITY_CODE, COUNTY_CODE, PARTNER_LEVEL_CODE, CITY_MANAGER_ID, START_DT, APPLY_TYPE, APPLY_STATE,
		AUDITOR_ID, AUDIT_DT, CREATOR_ID, CREATE_DT) VALUES
	('PR-DLR', '1-DLR', 'D001', 'East Dealer', 'Partner', '1-ORG', '1-ORG', 'D001', 'CH-1', 'RG-1', 'RG-2', 'SH', 'SHS', 'PD', 'A', '1-ZS',
		DATE '2000-01-01', '1', '2', '1-ADMIN', DATE '2000-01-01', '1-ADMIN', DATE '2000-01-01'),
	('PR-SUB', '1-SUB', 'D002', 'East Sub-dealer', 'Partner', '1-ORG', '1-DLR', 'D002', 'CH-1', 'RG-1', 'RG-2', 'SH', 'SHS', 'PD', 'B', '1-ZS',
		DATE '2000-01-01', '1', '2', '1-ADMIN', DATE '2000-01-01', '1-ADMIN', DATE '2000-01-01');
INSERT INTO S_ORG_EXT (ROW_ID, PAR_ROW_ID, OU_NUM, NAME, PRTNRSHP_START_DT) VALUES
	('1-ORG', '1-ORG', 'GL', 'Garlalin', DATE '2000-01-01'),
	('1-DLR', '1-DLR', 'D001', 'East Dealer', DATE '2000-01-01'),
	('1-SUB', '1-SUB', 'D002', 'East Sub-dealer', DATE '2000-01-01');
-- The dealer's address that its orders are shipped to.
INSERT INTO PARTNER_ADDRESS (ROW_ID, ADDRESS_TYPE_CODE, ADDRESS, PROVINCE_CODE, CITY_CODE, COUNTY_CODE, CONTACT_CODE, CONTACT_PHONE, PARTNER_ID, START_DT) VALUES
	('PAD-DLR', 'SHIP', '1 East Road', 'SH', 'SHS', 'PD', 'Li Si', '13800000002', '1-DLR', DATE '2000-01-01');
-- The storage place that an address's stock is kept at (the address-stock import checks it).
INSERT INTO PARAMETER (ROW_ID, NAME, TYPE, FLAG) VALUES ('P-SP', '仓位', 'STORAGE_PLACE', '1');
INSERT INTO PARAMETER_ITEM (ROW_ID, NAME, TYPE, PARENT_ID, VAL, DESCRIPTION, FLAG, ORDER_BY) VALUES ('PI-SP-1', 'SH01', 'STORAGE_PLACE', 'P-SP', 'SH01', 'SH01', '1', 1);
-- The dealer's own account (D001, password admin), the sub-dealer's (D002), and the administrator
-- acting for the dealer too (the desktop's /changePartner.do?id=1-DLR).
INSERT INTO CX_AWK_USER (ROW_ID, ACCOUNT, PASSWORD, NAME, ORG_ID, START_DT) VALUES
	('1-DLR-U', 'D001', '21232f297a57a5a743894a0e4a801fc3', 'East Dealer', '1-DLR', DATE '2000-01-01'),
	('1-SUB-U', 'D002', '21232f297a57a5a743894a0e4a801fc3', 'East Sub-dealer', '1-SUB', DATE '2000-01-01'),
	('1-ZS', 'ZHANGSAN', '21232f297a57a5a743894a0e4a801fc3', '张三', '1-ORG', DATE '2000-01-01'),
	('1-LS', 'LISI', '21232f297a57a5a743894a0e4a801fc3', '李四', '1-ORG', DATE '2000-01-01');
INSERT INTO EMPLOYEE_PARTNER (ROW_ID, PERSON_ID, NO, NAME, TYPE, ORGANIZATIONID, ORGANIZATION, PAR_PARTNER_ID) VALUES
	('1-DLR', '1-ADMIN', 'D001', 'East Dealer', 'Partner', '1-ORG', 'Garlalin', '1-ORG'),
	('1-DLR', '1-DLR-U', 'D001', 'East Dealer', 'Partner', '1-ORG', 'Garlalin', '1-ORG'),
	('1-SUB', '1-SUB-U', 'D002', 'East Sub-dealer', 'Partner', '1-ORG', 'Garlalin', '1-DLR'),
	('1-ORG', '1-ZS', 'GL', 'Garlalin', 'Partner', '1-ORG', 'Garlalin', NULL),
	('1-ORG', '1-LS', 'GL', 'Garlalin', 'Partner', '1-ORG', 'Garlalin', NULL);
INSERT INTO CX_AWK_ROLE_C (ROW_ID, ROLE_ID, USER_ID, START_DATE) VALUES
	('1-ROLE-DLR', '1-ROLE', '1-DLR-U', DATE '2000-01-01'),
	('1-ROLE-SUB', '1-ROLE', '1-SUB-U', DATE '2000-01-01');
-- The people of the organisation: the administrator and two sales people with logins, Zhang San
-- answering for the area RG-2 and the dealer's city manager; and the dealer's purchase manager,
-- whose login is the dealer's account.
INSERT INTO PARTNER_CONTACT (ROW_ID, PARTNER_ID, LOGIN, CONTACT_NAME, NO, MOBILE, EMAIL, PERSON_TYPE, ORG_ID, P_ORG_ID, START_DATE, CREATE_DT) VALUES
	('1-ADMIN', '1-ORG', 'ADMIN', 'Administrator', 'ADMIN', '13800000000', 'admin@garlalin.com', 'Employee', '1-ORG', '1-ORG', DATE '2000-01-01', DATE '2000-01-01'),
	('1-ZS', '1-ORG', 'ZHANGSAN', '张三', 'E001', '13800000001', 'zhangsan@garlalin.com', 'Employee', '1-ORG', '1-ORG', DATE '2000-01-01', DATE '2000-01-02'),
	('1-LS', '1-ORG', 'LISI', '李四', 'E002', '13800000002', 'lisi@garlalin.com', 'Employee', '1-ORG', '1-ORG', DATE '2000-01-01', DATE '2000-01-03'),
	('1-DLR-U', '1-DLR', 'D001', '赵六', 'D001-01', '13800000004', 'zhaoliu@eastdealer.com', 'External', '1-DLR', '1-ORG', DATE '2000-01-01', DATE '2000-01-04');
INSERT INTO CX_AWK_PRTNR_CONTACTLIST_VIEW (ROW_ID, EMPNO, FULLNAME, ACCOUNT, ORG_ID, PARTNER_ORG_ID, PARTYID, PERSONTYPE, ROLETYPE, PHONENUMBER, EMAIL, STATE) VALUES
	('1-ZS', 'E001', '张三', 'ZHANGSAN', '1-ORG', '1-ORG', '1-ORG', 'Employee', 'City Manager', '13800000001', 'zhangsan@garlalin.com', 'Y'),
	('1-LS', 'E002', '李四', 'LISI', '1-ORG', '1-ORG', '1-ORG', 'Employee', NULL, '13800000002', 'lisi@garlalin.com', 'Y'),
	('1-DLR-U', 'D001-01', '赵六', 'D001', '1-DLR', '1-ORG', '1-DLR', 'External', 'PURCHASE_MANAGER', '13800000004', 'zhaoliu@eastdealer.com', 'Y');
INSERT INTO CONTACT_REGION (ROW_ID, USER_ID, REGION_ID, REGION_NAME, START_DATE) VALUES
	('CR-2', '1-ZS', 'RG-2', 'East One', DATE '2000-01-01'),
	('CR-3', '1-DLR-U', 'RG-1', 'East', DATE '2000-01-01');
-- The dealer's shop that Siebel keeps, in the area RG-2.
INSERT INTO SIEBEL_STORE (ROW_ID, SHOP_NAME, SHOP_NUMBER, SHOP_TYPE, SHOP_CLASSIFY, PARENT_DEALER_ID, SALSE_MAN_ID, BIG_AREA_ID, AREA_ID,
		PROVINCE_ID, CITY_ID, COUNTY_ID, ADDRESS_DETAILS, TERMINAL_LEVEL, START_DATE, CREATE_DT) VALUES
	('1-SHOP', 'East Pharmacy', 'S001', 'DRUG', 'CHAIN', '1-DLR', '1-ZS', 'RG-1', 'RG-2', 'SH', 'SHS', 'PD', '2 East Road', 'A',
		DATE '2000-01-01', DATE '2000-01-01');
-- ==== orders and logistics: seed ====
-- The exchange orders' screen that the menu lacked.
INSERT INTO CX_AWK_FUNCTION (ROW_ID, FUNCTION_CODE, FUNCTION_NAME, PARENT_ID, FUTURE_URL_INVOKING) VALUES
	('M-yorder', 'yorder', 'yorder', '0', NULL),
	('F-a10-1', '/yorder/list.do', '/yorder/list.do', 'M-yorder', '/yorder/list.do');
INSERT INTO CX_AWK_ROLE_F (ROW_ID, ROLE_ID, FUNCTION_ID, RANGE) SELECT 'RF-' || ROW_ID, '1-ROLE', ROW_ID, '3' FROM CX_AWK_FUNCTION WHERE ROW_ID IN ('M-yorder', 'F-a10-1');
-- Whether a quantified allotment's quotas must be whole minimum packs (flag 1: yes); the start-up
-- cache keeps a parameter that has an item.
INSERT INTO PARAMETER (ROW_ID, NAME, TYPE, FLAG) VALUES ('P-QYMU', '定量配货最小包装', 'QY_ALLOT_MIN_UNIT', '1');
INSERT INTO PARAMETER_ITEM (ROW_ID, NAME, TYPE, PARENT_ID, VAL, FLAG, ORDER_BY) VALUES ('PI-QYMU', 'Y', 'QY_ALLOT_MIN_UNIT', 'P-QYMU', 'Y', '1', 1);
-- The organisation's id in EAS, which the EAS queries of shipped and returned goods filter by.
INSERT INTO CX_CRM_EAS_ORGID_RELATION (ROW_ID, CRM_ORG_ID, EAS_ORG_ID) VALUES ('EO-1', '1-ORG', '1-ORG');
-- The organisation as a customer of itself, whose name heads a printed order (Cache.getApplyer).
INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, APPLYER_CODE, SUPPLIER_ID, SUPPLIER_NAME, ORGTYPE, STARTDATE, BIG_AREA_CODE, AREA_CODE, EXT_CODE) VALUES
	('CU-ORG', '1-ORG', 'Garlalin', 'GL', '1-ORG', 'Garlalin', 'Partner', DATE '2000-01-01', 'RG-1', 'RG-2', 'GL');
-- The installation's own EAS organisations that the counter order and gift return jobs read by
-- number (011001, 010801).
INSERT INTO CX_CRM_EAS_ORGID_RELATION (ROW_ID, CRM_ORG_ID, EAS_ORG_ID) VALUES ('EO-2', '1-ORG', '011001'), ('EO-3', '1-ORG', '010801');
-- Two points exchange orders of the dealer's shop, sent by the dealer: one to approve, one approved
-- to ship.
INSERT INTO EXCHANGE_ORDER (ROW_ID, NO, SHOP_ID, SHOP_NAME, SHOP_NO, SUPPLIER_ID, ORGID, REDEEM_TYPE, REDEEM_TYPE_NAME, STATE, MEMBER_ID,
		RECEIVER_NAME, PHONE, SHIPPING_ADDRESS, ORDER_QUANTITY, ORDER_SCORE, CREATE_DT) VALUES
	('EXO-1', 'EX0001', '1-SHOP', 'East Pharmacy', 'S001', '1-DLR', '1-ORG', 'SendByPartner', '经销商发货', 'Submitted', 'M-1',
		'Wang Wu', '13800000003', '2 East Road', 2, 200, SYSDATE - 2),
	('EXO-2', 'EX0002', '1-SHOP', 'East Pharmacy', 'S001', '1-DLR', '1-ORG', 'SendByPartner', '经销商发货', 'Approved', 'M-1',
		'Wang Wu', '13800000003', '2 East Road', 1, 300, SYSDATE - 1);
INSERT INTO EXCHANGE_DETAIL (ROW_ID, ORDER_ID, ORDER_NO, PRODUCT_ID, PRODUCT_NO, PRODUCT_NAME, QUANTITY, POINTS, ROW_POINTS, TOTAL_SCORE,
		TRANSACTION_SUB_TYPE_CODE, SHOP_NAME, CREATE_DT) VALUES
	('EXD-1', 'EXO-1', 'EX0001', 'P-1', '10001', 'Vitamin C Tablets', 2, 100, 200, 200, 'GPRODUCT', 'East Pharmacy', SYSDATE - 2),
	('EXD-2', 'EXO-2', 'EX0002', 'P-2', '10002', 'Protein Powder', 1, 300, 300, 300, 'GPRODUCT', 'East Pharmacy', SYSDATE - 1);
-- A member's points order to be sent by the organisation (Y-order), with its product line.
INSERT INTO CX_ORDER (ROW_ID, ORDER_NO, EXCHANGE_METHOD, DELIVERY_STATUS, BH_BRANDID, STORE_ID, STORE_NAME, STORE_CODE, MEMBER_ID,
		RECEIVER_NAME, RECEIVER_PHONE, RECEIVER_ADDRESS, COUNTS, POINTS_TOTAL, CREATED) VALUES
	('YO-1', 'Y0001', 'SendByTCBJ', 'Submitted', '1-ORG', '1-SHOP', 'East Pharmacy', 'S001', 'M-1', 'Wang Wu', '13800000003', '2 East Road', 1, 100, SYSDATE - 1);
INSERT INTO CX_AWK_ORDER_XM_VIEW (ROW_ID, PAR_ROW_ID, PRODUCT_ID, PRODUCT_CODE, NAME, PRODUCT_QUANTITY, POINTS, POINTS_COUNT, CREATED) VALUES
	('YOI-1', 'YO-1', 'P-1', '10001', 'Vitamin C Tablets', 1, 100, 100, SYSDATE - 1);
-- Whom the counter order job mails about a shipped order.
INSERT INTO CX_AWK_DISPOSITION (ROW_ID, TYPE, VAL, DESCRIPTION, FLAG, ORDER_BY) VALUES ('DP-MAIL', 'emailTo', 'admin', 'admin@localhost', '1', '1');
-- The dealer's order of two days ago, approved and billed in EAS today (state 4-1), whose delivery is
-- to be recorded (/sendAdmin/list.do): ten P-1 at its contract price; and EAS's issue bill of it.
INSERT INTO CX_INDENT_APPLY (ROW_ID, INDENT_NUMBER, INDENT_DATE, DEALER_ID, SUPPLIER_ID, ORGANIZATION_ID, BIG_AREA_ID, AREA_CODE, CURRENCY_CODE,
		AMOUNT_SUMMARY, PRODUCT_TOTAL_MONEY, REBATE_END_MONEY, FREE_GIFT_POOL_MONEY, COLLECT_NUMBER, TOTAL_QUANTITY, SHIPPING_ADDRESS, CONTACTS, PHONE,
		ORDER_CONTACTS, ORDER_PHONE, SOURCE, NATURE, INDENT_FLAG, PACT_NO, APPROVER_ID, APPROVE_DT, EAS_ORDER_NUMBER, CREATOR_ID, CREATE_DT, LAST_UPDATOR_ID,
		LAST_UPDATE_DT) VALUES
	('OA-1', 'D00101' || TO_CHAR(SYSDATE - 2, 'YYMMDD') || '01', TRUNC(SYSDATE) - 2, '1-DLR', '1-ORG', '1-ORG', 'RG-1', 'RG-2', 'CNY',
		450, 450, 450, 0, 10, 10, '1 East Road', 'Li Si', '13800000002', '赵六', '13800000004',
		'商品订单', '1', '4-1', 'HT-D001', '1-ADMIN', TRUNC(SYSDATE) - 1, 'XS0001', '1-DLR-U', TRUNC(SYSDATE) - 2, '1-ADMIN', TRUNC(SYSDATE));
INSERT INTO CX_INDENT_LINE (ROW_ID, INDENT_APPLY_ID, PRODUCT_ID, PRODUCT_NO, NAME, UNIT_CODE, SPEC, TYPE, MIN_UNIT, QUANTITY, ACT_QUANTITY,
		BASE_PRICE, PRICE, ACT_PRICE, MONEY, IS_FREE, IS_NEW, CREATE_DT) VALUES
	('OAL-1', 'OA-1', 'P-1', '10001', 'Vitamin C Tablets', 'BOX', '100片/盒', 'PRODUCT', 1, 10, 10, 50, 45, 45, 450, 'N', 0, TRUNC(SYSDATE) - 2);
INSERT INTO V_SCP_SALEISSUEBILL_T (CRM_ORDER_NUMBER, EAS_ORDER_NUMBER, EAS_DELIVERED_NOTE, ORG_ID, BIZTYPENAME, TOTALAMOUNT, TOTALQTY, CREATED_DATE)
	SELECT INDENT_NUMBER, 'XS0001', 'CK0001', '010801', '普通销售', 450, 10, TRUNC(SYSDATE) FROM CX_INDENT_APPLY WHERE ROW_ID = 'OA-1';
-- The sub-dealer's order of yesterday to the dealer, two P-1 at its contract price, which the dealer
-- passed, and its delivery note that the dealer is to send (/orderinout/send.do?id=IO-1).
INSERT INTO CX_INDENT_APPLY (ROW_ID, INDENT_NUMBER, INDENT_DATE, DEALER_ID, SUPPLIER_ID, ORGANIZATION_ID, BIG_AREA_ID, AREA_CODE, CURRENCY_CODE,
		AMOUNT_SUMMARY, PRODUCT_TOTAL_MONEY, REBATE_END_MONEY, FREE_GIFT_POOL_MONEY, COLLECT_NUMBER, TOTAL_QUANTITY, SOURCE, NATURE, INDENT_FLAG,
		PACT_NO, APPROVER_ID, APPROVE_DT, CREATOR_ID, CREATE_DT, LAST_UPDATOR_ID, LAST_UPDATE_DT) VALUES
	('OA-2', 'D00201' || TO_CHAR(SYSDATE - 1, 'YYMMDD') || '01', TRUNC(SYSDATE) - 1, '1-SUB', '1-DLR', '1-ORG', 'RG-1', 'RG-2', 'CNY',
		100, 100, 100, 0, 2, 2, '商品订单', '1', '3', 'HT-D002', '1-DLR-U', TRUNC(SYSDATE), '1-SUB-U', TRUNC(SYSDATE) - 1, '1-DLR-U', TRUNC(SYSDATE));
INSERT INTO CX_INDENT_LINE (ROW_ID, INDENT_APPLY_ID, PRODUCT_ID, PRODUCT_NO, NAME, UNIT_CODE, SPEC, TYPE, MIN_UNIT, QUANTITY, ACT_QUANTITY,
		BASE_PRICE, PRICE, ACT_PRICE, MONEY, IS_FREE, IS_NEW, CREATE_DT) VALUES
	('OAL-2', 'OA-2', 'P-1', '10001', 'Vitamin C Tablets', 'BOX', '100片/盒', 'PRODUCT', 1, 2, 2, 50, 50, 50, 100, 'N', 0, TRUNC(SYSDATE) - 1);
INSERT INTO ORDER_IN_OUT (ROW_ID, ORDER_ID, NO, STATE, CREATOR_ID, CREATE_DT) VALUES ('IO-1', 'OA-2', 'CKD00001', '1', '1-DLR-U', TRUNC(SYSDATE));
INSERT INTO ORDER_IN_OUT_ITEM (ROW_ID, ORDER_IN_OUT_ID, ORDER_ITEM_ID, PRODUCT_ID, QUANTITY, CREATOR_ID, CREATE_DT) VALUES
	('IOI-1', 'IO-1', 'OAL-2', 'P-1', 2, '1-DLR-U', TRUNC(SYSDATE));
-- A return order scanned in the warehouse (DSS) for a customer number that CRM does not know, which
-- the interface refused (CRM_IFACE_FLAG 2) and whose customer is to be repaired (/productStock/list.do).
INSERT INTO CX_SALE_ORDER_HEADER_IFACE (ROW_ID, SOURCE_SYSTEM, TARGET_SYSTEM, TYPE, ORG_ID, MASTER_OU_ID, SCAN_ORDER_ID, SCAN_ORDER_NUMBER,
		ORDER_DATE, CUSTOMER_NUMBER, CRM_IFACE_FLAG, ORDER_IFACE_FLAG, CRM_PROCESS_MSG, LAST_UPDATE_DATE) VALUES
	('SOH-1', 'DSS', 'CRM', '退货', '1-ORG', '1-ORG', 'SO-1', 'TH0001', TRUNC(SYSDATE) - 1, 'D01', '2', '0', '经销商不存在，不允许退货！', TRUNC(SYSDATE) - 1);
INSERT INTO CX_SALE_ORDER_LINE_IFACE (SCAN_ORDER_LINE_ID, SCAN_ORDER_ID, ITEM_NUMBER, ITEM_UOM, ORDER_QUANTITY, SHIP_QUANTITY, SALE_PRICE,
		BATCH_NUM, MASTER_OU_ID, CREATED_BY_NAME, LAST_UPDATE_DATE) VALUES
	('SOL-1', 'SO-1', '10001', 'BOX', '2', '2', '45', 'B-30', '1-ORG', '赵六', TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD'));
-- An order that a salesman took in the sales force app (SFA), waiting to be passed.
INSERT INTO SFA_ORDER_APPLY (ROW_ID, SFA_ORDER_ID, SFA_ORDER_NUM, ORDER_STATUS, NAME, CREATE_DT) VALUES
	('SFA-1', 'SFA-10001', 'SFA0001', '0', 'East Dealer', TRUNC(SYSDATE) - 1);
INSERT INTO SFA_ORDER_APPLY_ITEM (ROW_ID, SFA_ORDER_ID, NAME, TYPE, CREATE_DT) VALUES
	('SFAI-1', 'SFA-10001', 'Vitamin C Tablets', 'PRODUCT', TRUNC(SYSDATE) - 1);
-- ==== products and stock: seed ====
-- The product sub-types (with their discount in LOW) shown to the organisation: the products that
-- are ordered and priced (PPRODUCT) and the gifts (PGIFT); and the days before expiry that a stock
-- warning is set at.
INSERT INTO S_LST_OF_VAL (ROW_ID, TYPE, NAME, VAL, LOW, SUB_TYPE, LANG_ID) VALUES
	('LOV-PT-1', 'TCBJ_PRODUCT_TYPE', 'Product', '产品', NULL, NULL, 'CHS'),
	('LOV-PST-1', 'TCBJ_PRODUCT_SUB_TYPE', 'PPRODUCT', '普通产品', '0.9', 'Product', 'CHS'),
	('LOV-PST-2', 'TCBJ_PRODUCT_SUB_TYPE', 'PGIFT', '赠品', '0.8', 'Product', 'CHS');
INSERT INTO PRODUCT_TYPE_EXTEND (ROW_ID, SIEBEL_ID, ORG_ID, IS_SHOW, NAME, TYPE) VALUES
	('PTE-1', 'LOV-PST-1', '1-ORG', 'Y', '普通产品', 'TCBJ_PRODUCT_SUB_TYPE'),
	('PTE-2', 'LOV-PST-2', '1-ORG', 'Y', '赠品', 'TCBJ_PRODUCT_SUB_TYPE');
INSERT INTO DICTIONARY_ITEM (ROW_ID, NAME, VAL, ORDER_BY, TYPE, ACTIVE_FLG) VALUES
	('DI-DD-1', '30', '30天', 1, 'TCBJ_DUE_DAYS', 'Y'),
	('DI-DD-2', '90', '90天', 2, 'TCBJ_DUE_DAYS', 'Y');
-- What a product is described by (the product import checks a row against these labels): type,
-- sub-type, unit, dosage form and status.
INSERT INTO DICTIONARY_ITEM (ROW_ID, NAME, VAL, ORDER_BY, TYPE, ACTIVE_FLG) VALUES
	('DI-PT-1', 'Product', '产品', 1, 'TCBJ_PRODUCT_TYPE', 'Y'),
	('DI-PST-1', 'PPRODUCT', '普通产品', 1, 'TCBJ_PRODUCT_SUB_TYPE', 'Y'),
	('DI-PST-2', 'PGIFT', '赠品', 2, 'TCBJ_PRODUCT_SUB_TYPE', 'Y'),
	('DI-UT-1', 'BOX', '盒', 1, 'TCBJ_UNIT_TYPE', 'Y'),
	('DI-UT-2', 'BTL', '瓶', 2, 'TCBJ_UNIT_TYPE', 'Y'),
	('DI-UU-1', 'TAB', '片剂', 1, 'TCBJ_PRODUCT_USE_TYPE', 'Y'),
	('DI-UU-2', 'POW', '粉剂', 2, 'TCBJ_PRODUCT_USE_TYPE', 'Y'),
	('DI-RS-1', 'ACTIVE', '有效', 1, 'TCBJ_STORE_RULE_STATUS', 'Y'),
	('DI-RS-2', 'INACTIVE', '无效', 2, 'TCBJ_STORE_RULE_STATUS', 'Y');
-- Two products of the organisation (base price in PRICE) and its gift, which a gift rule offers.
INSERT INTO PRODUCT (ROW_ID, NAME, NO, ORG_ID, EAS_NO, UNIT_CODE, SPEC, TYPE, SUB_TYPE, BRAND, USE_TYPE, STATUS, PRICE, MIN_UNIT,
		ORDER_PROD_TYPE, VALUATION_FLAG, HIGHLIGHT_FLAG, CREATE_DT) VALUES
	('P-1', 'Vitamin C Tablets', '10001', '1-ORG', '10001', 'BOX', '100片/盒', 'Product', 'PPRODUCT', 'GL', 'TAB', 'ACTIVE', 50, 1, 'PRODUCT', 'N', 'N', DATE '2000-01-01'),
	('P-2', 'Protein Powder', '10002', '1-ORG', '10002', 'BTL', '450g/瓶', 'Product', 'PPRODUCT', 'GL', 'POW', 'ACTIVE', 120, 1, 'PRODUCT', 'N', 'N', DATE '2000-01-01'),
	('P-3', 'Vitamin C Trial Pack', '20001', '1-ORG', '20001', 'BOX', '10片/盒', 'Product', 'PGIFT', 'GL', 'TAB', 'ACTIVE', 5, 1, 'GIFT', 'N', 'N', DATE '2000-01-01');
-- The organisation's warehouse and the dealer's default one, both in force.
INSERT INTO STORAGE (ROW_ID, NAME, STORAGE_NAME, STORAGE_CODE, SUPPLIER_ID, IS_ACQUIESCE, ADDRESS, CREATE_DT) VALUES
	('ST-ORG', 'Main Warehouse', 'Main Warehouse', 'WH01', '1-ORG', 'N', '1 Main Road', DATE '2000-01-01'),
	('ST-DLR', 'East Dealer Warehouse', 'East Dealer Warehouse', 'WH-D001', '1-DLR', 'Y', '1 East Road', DATE '2000-01-01');
-- The dealer's products: allotted by the organisation, with their minimum and maximum stock and the
-- stock held (P-1 below its minimum); and P-1 allotted by the dealer to its sub-dealer.
INSERT INTO CX_DISTRIBU_REL (ROW_ID, PARTNER_ID, PRODUCT_ID, SUPPLIER_ID, PARTNER_NO, IS_DISAPLY, CREATE_DT) VALUES
	('DR-1', '1-DLR', 'P-1', '1-ORG', 'D001', 'Y', DATE '2000-01-01'),
	('DR-2', '1-DLR', 'P-2', '1-ORG', 'D001', 'Y', DATE '2000-01-01'),
	('DR-3', '1-SUB', 'P-1', '1-DLR', 'D002', 'Y', DATE '2000-01-01');
INSERT INTO CX_DL_DISTRIBU (ROW_ID, DEALER_ID, PRODUCT_CODE_ID, STOCK_MIN, STOCK_MAX, STOCK_AVG, RADIX_MIN, RADIX_MAX, IS_LIMIT, START_DT, CREATE_DT) VALUES
	('DD-1', '1-DLR', 'P-1', 20, 100, 10, 2, 10, 'N', DATE '2000-01-01', DATE '2000-01-01'),
	('DD-2', '1-DLR', 'P-2', 5, 50, 5, 1, 10, 'N', DATE '2000-01-01', DATE '2000-01-01');
INSERT INTO CX_INT_STANDING (ROW_ID, ORG_ID, PRODUCT_ID, QUANTITY, STORAGE_ID, CREATE_DT) VALUES
	('IS-1', '1-DLR', 'P-1', 8, 'ST-DLR', DATE '2000-01-01'),
	('IS-2', '1-DLR', 'P-2', 30, 'ST-DLR', DATE '2000-01-01');
-- The lower and upper radix that the safety-stock job sets a dealer's stock bounds with (dim).
INSERT INTO PARAMETER (ROW_ID, NAME, TYPE, FLAG) VALUES ('P-DIM', '安全库存基数', 'dim', '1');
INSERT INTO PARAMETER_ITEM (ROW_ID, NAME, TYPE, PARENT_ID, VAL, DESCRIPTION, FLAG, ORDER_BY) VALUES
	('PI-DIM-1', 'radixMin', 'dim', 'P-DIM', '2', 'radixMin', '1', 1),
	('PI-DIM-2', 'radixMax', 'dim', 'P-DIM', '10', 'radixMax', '1', 2);
-- The product screens that the menu lacked.
INSERT INTO CX_AWK_FUNCTION (ROW_ID, FUNCTION_CODE, FUNCTION_NAME, PARENT_ID, FUTURE_URL_INVOKING) VALUES
	('M-productSecurity', 'productSecurity', 'productSecurity', '0', NULL),
	('F-a11-1', '/product/findProduct.do', '/product/findProduct.do', 'M-product', '/product/findProduct.do'),
	('F-a11-2', '/product/findApplyer.do', '/product/findApplyer.do', 'M-product', '/product/findApplyer.do'),
	('F-a11-3', '/product/findMyProduct.do', '/product/findMyProduct.do', 'M-product', '/product/findMyProduct.do'),
	('F-a11-4', '/product/findMyProductStock.do', '/product/findMyProductStock.do', 'M-product', '/product/findMyProductStock.do'),
	('F-a11-5', '/product/findMyProductPrice.do', '/product/findMyProductPrice.do', 'M-product', '/product/findMyProductPrice.do'),
	('F-a11-6', '/product/findProductPoints.do', '/product/findProductPoints.do', 'M-product', '/product/findProductPoints.do'),
	('F-a11-7', '/productSecurity/findSecurityCode.do', '/productSecurity/findSecurityCode.do', 'M-productSecurity', '/productSecurity/findSecurityCode.do');
INSERT INTO CX_AWK_ROLE_F (ROW_ID, ROLE_ID, FUNCTION_ID, RANGE) SELECT 'RF-' || ROW_ID, '1-ROLE', ROW_ID, '3' FROM CX_AWK_FUNCTION
	WHERE ROW_ID = 'M-productSecurity' OR ROW_ID LIKE 'F-a11-%';
-- ==== gifts, points and rebates: seed ====
-- The points and special-rule screens that the menu lacked.
INSERT INTO CX_AWK_FUNCTION (ROW_ID, FUNCTION_CODE, FUNCTION_NAME, PARENT_ID, FUTURE_URL_INVOKING) VALUES
	('F-a12-1', '/score/detailed.do', '/score/detailed.do', 'M-score', '/score/detailed.do'),
	('F-a12-2', '/scoreNew/detailed.do', '/scoreNew/detailed.do', 'M-scoreNew', '/scoreNew/detailed.do'),
	('F-a12-3', '/specialRule/findProduct.do', '/specialRule/findProduct.do', 'M-specialRule', '/specialRule/findProduct.do');
INSERT INTO CX_AWK_ROLE_F (ROW_ID, ROLE_ID, FUNCTION_ID, RANGE) SELECT 'RF-' || ROW_ID, '1-ROLE', ROW_ID, '3' FROM CX_AWK_FUNCTION WHERE ROW_ID LIKE 'F-a12-%';
-- The product types and money types that a discount is entered with (and imported by name).
INSERT INTO CX_AWK_DISPOSITION (ROW_ID, TYPE, VAL, DISPOSITION, FLAG, ORDER_BY) VALUES
	('DS-DPT-1', 'TCBJ_DISCOUNT_PRODUCT_TYPE', 'PRODUCT', '产品', '1', '1-ORG'),
	('DS-DPT-2', 'TCBJ_DISCOUNT_PRODUCT_TYPE', 'GIFT', '赠品', '1', '1-ORG'),
	('DS-DPT-3', 'TCBJ_DISCOUNT_PRODUCT_TYPE', 'FULL', '整单', '1', '1-ORG');
INSERT INTO DICTIONARY_ITEM (ROW_ID, NAME, VAL, ORDER_BY, TYPE, ACTIVE_FLG) VALUES
	('DI-FT-1', 'CASH', '现金', 1, 'TCBJ_FINE_TYPE', 'Y'),
	('DI-FT-2', 'GOODS', '货补', 2, 'TCBJ_FINE_TYPE', 'Y');
-- The dealer's gift rule of last quarter (one P-2 for every ten P-1 ordered; ended, as one in force
-- holds each order of P-2 to it), its gift and free gift balances (in money, as its contract keeps
-- them), the area RG-2's rebate for this month, and the dealer's cap on a month's order amount.
INSERT INTO GIFT (ROW_ID, CLIENT_ID, ORGANIZATION_ID, ACTIVITY, INSPECT_PRODUCT, INSPECT_PRODUCT_NO, INSPECT_TYPE, CHECK_NM, GIFT_ID, GIFT_NO, GIFT_NM,
		START_DATE, END_DATE, CREATE_DT) VALUES
	('GF-1', '1-DLR', '1-ORG', 'Buy 10 get 1', 'P-1', '10001', 'QUANTITY', '10', 'P-2', '10002', '1', SYSDATE - 120, SYSDATE - 30, SYSDATE - 120);
INSERT INTO CX_GIFTBALANCE (ROW_ID, APPLYER_ID, SUPPLIER_ID, GIFT_TYPE, ALL_COUNT, USE_COUNT, CREATE_DT) VALUES
	('GB-1', '1-DLR', '1-ORG', 'AMOUNT', 1000, 0, SYSDATE - 30);
INSERT INTO CX_FREE_BALANCE (ROW_ID, APPLYER_ID, SUPPLIER_ID, GIFT_TYPE, INIT, INIT_COUNT, EXTEND_COUNT, USE_COUNT, INIT_AMOUNT, EXTEND_AMOUNT, USE_AMOUNT, CREATE_DT) VALUES
	('FB-1', '1-DLR', '1-ORG', 'AMOUNT', 2000, 0, 0, 0, 2000, 0, 0, SYSDATE - 30);
INSERT INTO REBATE_AREA (ROW_ID, PARTNER_ID, BIGAREA_ID, AREA_ID, YEARMONTH, AMOUNT, ALLOT_AMOUNT, START_DT, END_DT, CREATE_DT) VALUES
	('RA-1', '1-ORG', 'RG-1', 'RG-2', TO_CHAR(SYSDATE, 'YYYYMM'), 10000, 0, SYSDATE - 30, SYSDATE + 335, SYSDATE - 30);
INSERT INTO CX_INT_RULE (ROW_ID, ORG_ID, DEALER_ID, LOCUS_OF_CONTROL, CONTROL_CONTENT, CONTROLLING_VALUE, CONTROLLING_SCOPE, APPLY_CONTROL,
		APPLY_CONTROL_TYPE, APPROVAL_CONTROL, APPROVAL_CONTROL_TYPE, REMARK, START_DATE, END_DATE, CREATE_DT) VALUES
	('IR-1', '1-ORG', '1-DLR', 'ORDER', 'MON_AMT_HIGH', '1000000', 'PRODUCT', 'Y', 'NOTHING', 'Y', 'NOTHING', 'Monthly order amount cap',
		SYSDATE - 30, SYSDATE + 335, SYSDATE - 30);
-- A discount in cash from today given to the dealer by the organisation, in force, of which nothing is
-- held yet and an order may use 40% of its amount, that the discount totals add up.
INSERT INTO CX_INT_REBATEMG (ROW_ID, DEALER_ID, REBATE_NO, START_DATE, END_DATE, REBATE_MONEY, WITHHELD_MONEY, INDENT_MONEY_PERCENT, MONEY_TYPE,
		STATE, ORGANIZATION_ID, PRODUCT_TYPE, CREATE_DT) VALUES
	('IRM-1', '1-DLR', 'FL0001', TRUNC(SYSDATE), SYSDATE + 335, 500, 0, 40, 'CASH', '1', '1-ORG', 'PRODUCT', TRUNC(SYSDATE));
-- The dealer's two products as the organisation's points gifts, which the exchange order form of
-- the CSP (/exchangeOrderNew/edit.do) offers for the products allotted to the dealer.
INSERT INTO PRODUCT_GIFT_VIEW (ROW_ID, PRODUCT_ID, NO, EAS_NO, NAME, CATEGORY, POINTS, PRICE, SPEC, UNIT_CODE, UNIT_NAME, ORG_ID, BAND_CODE, STATUS) VALUES
	('PG-1', 'P-1', '10001', '10001', 'Vitamin C Tablets', '产品', 100, 50, '100片/盒', 'BOX', '盒', '1-ORG', 'GL', 'Active'),
	('PG-2', 'P-2', '10002', '10002', 'Protein Powder', '产品', 300, 120, '450g/瓶', 'BTL', '瓶', '1-ORG', 'GL', 'Active');
-- ==== budgets, expenses, contracts and applications: seed ====
-- The questionnaire types and the systems that a questionnaire is published to.
INSERT INTO DICTIONARY_ITEM (ROW_ID, NAME, VAL, ORDER_BY, TYPE, ACTIVE_FLG) VALUES
	('DI-SV-1', '1', '客户满意度', 1, 'TCBJ_SURVEY_TYPE', 'Y'),
	('DI-SV-2', '2', '产品调研', 2, 'TCBJ_SURVEY_TYPE', 'Y'),
	('DI-NS-1', 'CRM', 'CRM', 1, 'TCBJ_NOTICE_SYS', 'Y');
-- The expense types and items that budgets and expenses are kept under (the imports name them by label).
INSERT INTO DICTIONARY_ITEM (ROW_ID, NAME, VAL, ORDER_BY, TYPE, ACTIVE_FLG, PAR_TYPE, PAR_NAME, PAR_VAL) VALUES
	('DI-ET-1', 'MKT', '市场费用', 1, 'TCBJ_EXPENSE_TYPE', 'Y', NULL, NULL, NULL),
	('DI-ET-2', 'SAL', '销售费用', 2, 'TCBJ_EXPENSE_TYPE', 'Y', NULL, NULL, NULL),
	('DI-EI-1', 'ADV', '广告费', 1, 'TCBJ_PACT_EXPENSE_TYPE', 'Y', 'TCBJ_EXPENSE_TYPE', 'MKT', '市场费用'),
	('DI-EI-2', 'PRO', '促销费', 2, 'TCBJ_PACT_EXPENSE_TYPE', 'Y', 'TCBJ_EXPENSE_TYPE', 'MKT', '市场费用');
-- The brand that expenses are kept under (an imported sheet names it by its comments).
INSERT INTO PARAMETER (ROW_ID, NAME, TYPE) VALUES ('P-EB', 'EXPENSES_BRAND', 'EXPENSES_BRAND');
INSERT INTO PARAMETER_ITEM (ROW_ID, PARENT_ID, COMMENTS, DESCRIPTION, FLAG, ORDER_BY) VALUES
	('PI-EB-1', 'P-EB', 'Garlalin', 'GL', '1', 1);
-- The expense types and items as the expense-type screens read them (S_LST_OF_VAL).
INSERT INTO S_LST_OF_VAL (ROW_ID, TYPE, NAME, VAL, LANG_ID) VALUES
	('LOV-ET-1', 'TCBJ_EXPENSE_TYPE', 'MKT', '市场费用', 'CHS'),
	('LOV-ET-2', 'TCBJ_EXPENSE_TYPE', 'SAL', '销售费用', 'CHS'),
	('LOV-EI-1', 'TCBJ_PACT_EXPENSE_TYPE', 'ADV', '广告费', 'CHS'),
	('LOV-EI-2', 'TCBJ_PACT_EXPENSE_TYPE', 'PRO', '促销费', 'CHS'),
	('LOV-EI-3', 'TCBJ_PACT_EXPENSE_TYPE', 'TRAVEL', '差旅费', 'CHS');
-- The big area RG-1 belongs to the OA department OAD-1, so that department can be matched with items.
UPDATE REGION SET DEPARTMENT = 'OAD-1' WHERE ROW_ID = 'RG-1';
-- The OA template and the OA fields that its CSP fields are sent as.
INSERT INTO PARAMETER (ROW_ID, NAME, TYPE, FLAG) VALUES ('P-OA', 'OA模板', 'OA_TEMPLATE', '1');
INSERT INTO PARAMETER_ITEM (ROW_ID, NAME, TYPE, PARENT_ID, VAL, DESCRIPTION, COMMENTS, FLAG, ORDER_BY, LAST_UPDATE_DT) VALUES
	('PI-OA-1', 'EXPENSE', 'OA_TEMPLATE', 'P-OA', 'EXP_TEMPLATE', 'EXPENSE', '费用申请', '1', 1, DATE '2000-01-01');
INSERT INTO CX_OA_CSP_PARAMS (ROW_ID, TYPE, OA_PARAMS, CSP_PARAMS, COMMENTS, FLAG, ORDERBY, CREATE_DT) VALUES
	('OCP-1', 'P-OA', 'fd_amount', 'amount', '金额', '1', 1, DATE '2000-01-01'),
	('OCP-2', 'P-OA', 'fd_customer', 'customerNo', '客户', '1', 2, DATE '2000-01-01');
-- The dealer's contract in force with the organisation (money scales, fund and return rates), its
-- brand rate, and a price adjustment of P-2 for the dealer.
INSERT INTO CX_PACT_MAIN (ROW_ID, PACT_NO, PACT_NAME, FIRST__PARTY, SECOND_PARTY, PACT_STATE, SIGN_DATE, START_DATE, END_DATE,
		SCALE_TYPE, SCALE, FREE_SCALE_TYPE, FREE_SCALE, SETTLE_RATE, CREDIT_QUOTA, SALES_TARGET, BANK_NAME, BRAND_DEV_RATE,
		FOUNDATION_RATE, RETURNS_FREE_QUOTA, OVERTOP_MONEY_QUOTA, CREATE_DT) VALUES
	('PM-1', 'HT-D001', 'East Dealer contract', '1-ORG', '1-DLR', '1', SYSDATE - 30, SYSDATE - 30, SYSDATE + 335,
		'AMOUNT', 5, 'AMOUNT', 2, 90, 100000, 500000, 'Bank of China', 2, 1, 2, 100, SYSDATE - 30);
INSERT INTO PACT_BRAND (ROW_ID, PACT_ID, BRAND, SETTLE_RATE) VALUES ('PB-1', 'PM-1', 'GL', 90);
-- The sub-dealer's contract in force with the dealer, which its orders to the dealer are kept under.
INSERT INTO CX_PACT_MAIN (ROW_ID, PACT_NO, PACT_NAME, FIRST__PARTY, SECOND_PARTY, PACT_STATE, SIGN_DATE, START_DATE, END_DATE,
		SCALE_TYPE, SCALE, FREE_SCALE_TYPE, FREE_SCALE, SETTLE_RATE, CREDIT_QUOTA, SALES_TARGET, BANK_NAME, BRAND_DEV_RATE,
		FOUNDATION_RATE, RETURNS_FREE_QUOTA, OVERTOP_MONEY_QUOTA, CREATE_DT) VALUES
	('PM-2', 'HT-D002', 'East Sub-dealer contract', '1-DLR', '1-SUB', '1', SYSDATE - 30, SYSDATE - 30, SYSDATE + 335,
		'AMOUNT', 0, 'AMOUNT', 0, 100, 20000, 100000, 'Bank of China', 0, 0, 2, 100, SYSDATE - 30);
INSERT INTO PRICE_ADJUST (ROW_ID, ADJUSTMENT_NAME, SUPPLIER_ID, STATE, START_DATE, END_DATE, CREATE_DT) VALUES
	('PR-1', 'East Dealer prices', '1-ORG', '1', SYSDATE - 30, SYSDATE + 335, SYSDATE - 30);
INSERT INTO PR_ADJDETAIL (ROW_ID, ADJUSTMENT_ID, APPLYER_ID, APPLYER_NAME, APPLYER_CODE, PRODUCT_ID, PRODUCT_NAME, PRODUCT_CODE, PRICE, START_DATE, END_DATE, CREATE_DT) VALUES
	('PRD-1', 'PR-1', '1-DLR', 'East Dealer', 'D001', 'P-2', 'Protein Powder', '10002', 100, SYSDATE - 30, SYSDATE + 335, SYSDATE - 30);
-- The expense lists that the menu lacked.
INSERT INTO CX_AWK_FUNCTION (ROW_ID, FUNCTION_CODE, FUNCTION_NAME, FUTURE_URL_INVOKING, PARENT_ID) VALUES
	('F-a13-1', '/expbalance/detailed.do', '/expbalance/detailed.do', '/expbalance/detailed.do', 'M-expbalance'),
	('F-a13-2', '/expSummaryReport/viewSummaryReport.do', '/expSummaryReport/viewSummaryReport.do', '/expSummaryReport/viewSummaryReport.do', 'M-expSummaryReport'),
	('F-a13-3', '/expSummaryReport/viewMySummaryReport.do', '/expSummaryReport/viewMySummaryReport.do', '/expSummaryReport/viewMySummaryReport.do', 'M-expSummaryReport');
INSERT INTO CX_AWK_ROLE_F (ROW_ID, ROLE_ID, FUNCTION_ID, RANGE) SELECT 'RF-' || ROW_ID, '1-ROLE', ROW_ID, '3' FROM CX_AWK_FUNCTION WHERE ROW_ID LIKE 'F-a13-%';
-- The administrator answers for the channel CH-1, and so for the big area RG-1 and the area RG-2 under it
-- and their customers: this year's application of the big area, its write-off in the area, and the
-- expense totals this year.
INSERT INTO CX_PERSON_ORG (ROW_ID, PERSON_ID, BUSINESS_ID, NAME) VALUES ('PO-1', '1-ADMIN', 'CH-1', 'Distribution');
INSERT INTO CX_EXP_APPLY_CUSTOM (ID, NO, APPLYER_ID, SUPPLIER_ID, BUDGET_TARGET_ID, BUDGET_TARGET_TYPE, BUDGET_TARGET_NAME, EXPENSES_TYPE_CODE,
		EXPENSES_ITEM_CODE, AMOUNT, SOURCE, APP, OPERATE_DT, OPERATOR_ID, OPERATOR_NAME, YEAR, STATE, BRAND) VALUES
	('EA-1', 'FYSQ0001', '1-ORG', '1-ORG', 'RG-1', 'bigarea', 'East', 'MKT', 'ADV', 1000, 'csp', '手工', SYSDATE, '1-ADMIN', 'Administrator',
		EXTRACT(YEAR FROM SYSDATE), '1', 'GL');
INSERT INTO CX_EXP_BALANCE_CUSTOM (ID, APPLY_ID, NO, APPLYER_ID, SUPPLIER_ID, BUDGET_TARGET_ID, BUDGET_TARGET_TYPE, BUDGET_TARGET_NAME, EXPENSES_TYPE_CODE,
		EXPENSES_ITEM_CODE, AMOUNT, SOURCE, APP, OPERATE_DT, OPERATOR_ID, OPERATOR_NAME, YEAR, STATE, BRAND) VALUES
	('EB-1', 'EA-1', 'FYHX0001', '1-ORG', '1-ORG', 'RG-2', 'area', 'East One', 'MKT', 'ADV', 400, 'csp', '手工', SYSDATE, '1-ADMIN', 'Administrator',
		EXTRACT(YEAR FROM SYSDATE), '1', 'GL');
-- This year's budget of the organisation, passed, for the advertising of the brand, and its share by
-- channel, big area, area and the dealer.
INSERT INTO CX_BUDGET (ROW_ID, PARTNER_ID, TARGET, YEAR, BRAND, STATE, AUDITOR_ID, AUDIT_DT, CREATOR_ID, CREATE_DT) VALUES
	('BG-1', '1-ORG', '0', EXTRACT(YEAR FROM SYSDATE), 'GL', '2', '1-ADMIN', SYSDATE, '1-ADMIN', SYSDATE);
INSERT INTO CX_BUDGET_ITEM (ROW_ID, BUDGET_ID, PARTNER_ID, CHANNEL_ID, BIGAREA_ID, AREA_ID, CUSTOMER_ID, TYPE, SUB_TYPE, AMOUNT, USED_AMOUNT, STATE,
		CREATE_DT) VALUES
	('BI-1', 'BG-1', '1-ORG', NULL, NULL, NULL, NULL, 'MKT', 'ADV', 30000, 0, '0', SYSDATE),
	('BI-2', 'BG-1', '1-ORG', 'CH-1', NULL, NULL, NULL, 'MKT', 'ADV', 20000, 0, '0', SYSDATE),
	('BI-3', 'BG-1', '1-ORG', 'CH-1', 'RG-1', NULL, NULL, 'MKT', 'ADV', 10000, 0, '0', SYSDATE),
	('BI-4', 'BG-1', '1-ORG', 'CH-1', 'RG-1', 'RG-2', NULL, 'MKT', 'ADV', 8000, 0, '0', SYSDATE),
	('BI-5', 'BG-1', '1-ORG', 'CH-1', 'RG-1', 'RG-2', '1-DLR', 'MKT', 'ADV', 5000, 0, '0', SYSDATE);
-- The expense summary of this year as its job (ExpSummaryReportJob) writes it from the budget, the
-- application and the write-off: by channel, big area, area and customer.
INSERT INTO CX_EXP_SUMMARY_REPORT (ROW_ID, YEAR, BUDGET_TARGET_TYPE, BUDGET_TARGET_ID, CHANNEL, BIGAREA_ID, AREA_ID, CUSTOMER_ID, EXPENSES_TYPE_CODE,
		EXPENSES_ITEM_CODE, BUDGET_AMOUNT, OCCUPY_AMOUNT, BALANCE_AMOUNT, SURPLUS_AMOUNT, BRAND, CREATE_DT) VALUES
	('ESR-0', TO_CHAR(SYSDATE, 'YYYY'), 'channel', 'CH-1', 'CH-1', NULL, NULL, NULL, 'MKT', 'ADV', 20000, 1000, 400, 18600, 'GL', SYSDATE),
	('ESR-1', TO_CHAR(SYSDATE, 'YYYY'), 'bigarea', 'RG-1', 'CH-1', 'RG-1', NULL, NULL, 'MKT', 'ADV', 10000, 1000, 400, 8600, 'GL', SYSDATE),
	('ESR-2', TO_CHAR(SYSDATE, 'YYYY'), 'area', 'RG-2', 'CH-1', 'RG-1', 'RG-2', NULL, 'MKT', 'ADV', 8000, 0, 400, 7600, 'GL', SYSDATE),
	('ESR-3', TO_CHAR(SYSDATE, 'YYYY'), 'customer', '1-DLR', 'CH-1', 'RG-1', 'RG-2', '1-DLR', 'MKT', 'ADV', 5000, 0, 0, 5000, 'GL', SYSDATE);
-- ==== targets and forecasts: seed ====
-- The target types and the brand that the target screens and imports offer.
INSERT INTO DICTIONARY_ITEM (ROW_ID, NAME, VAL, ORDER_BY, TYPE, ACTIVE_FLG) VALUES
	('DI-TT-1', 'SAL_TARGET', '销售目标', 1, 'TCBJ_PACT_TARGET_TYPE', 'Y'),
	('DI-TT-2', 'COL_TARGET', '回款目标', 2, 'TCBJ_PACT_TARGET_TYPE', 'Y'),
	('DI-TT-3', 'WEB_TARGET', '网点目标', 3, 'TCBJ_PACT_TARGET_TYPE', 'Y'),
	('DI-PB-1', 'GL', 'Garlalin', 1, 'TCBJ_PRODUCT_BRAND', 'Y');
-- This year's sales target of the dealer, Zhang San matched with the dealer as its salesman (level 1;
-- so the target is his too), and the target's split by month, with Zhang San answering for it.
INSERT INTO CX_TARGET (ROW_ID, PARTNER_ID, OBJECT_ID, OBJECT_NAME, OBJECT_TYPE, TYPE, YEAR, BRAND, CHANNEL_ID, BIGAREA_ID, AREA_ID,
		M1, M2, M3, M4, M5, M6, M7, M8, M9, M10, M11, M12, CREATE_DT) VALUES
	('TG-1', '1-ORG', '1-DLR', 'East Dealer', '客户', 'SAL_TARGET', EXTRACT(YEAR FROM SYSDATE), 'GL', 'CH-1', 'RG-1', 'RG-2',
		40000, 40000, 40000, 40000, 40000, 40000, 40000, 40000, 45000, 45000, 45000, 45000, SYSDATE);
INSERT INTO CX_CUSTOMER_MATCH_PERSON (ROW_ID, ORG_ID, CUSTOMER_ID, CUSTOMER_NO, CUSTOMER_NAME, PERSON_NO, PERSON_NAME, LEVEL, CREATE_DT) VALUES
	('CMP-1', '1-ORG', '1-DLR', 'D001', 'East Dealer', 'E001', '张三', '1', SYSDATE);
INSERT INTO TARGET_SPLIT (ROW_ID, ORG_ID, PARTNER_ID, PARTNER_NAME, USER_ID, YEAR, TYPE, M1, M2, M3, M4, M5, M6, M7, M8, M9, M10, M11, M12, CREATE_DT) VALUES
	('TS-1', '1-ORG', '1-DLR', 'East Dealer', '1-ZS', TO_CHAR(SYSDATE, 'YYYY'), 'SAL_TARGET', 8, 8, 8, 8, 8, 8, 8, 8, 9, 9, 9, 9, SYSDATE);
-- The target queries and the customers' sales people that the menu lacked.
INSERT INTO CX_AWK_FUNCTION (ROW_ID, FUNCTION_CODE, FUNCTION_NAME, FUTURE_URL_INVOKING, PARENT_ID) VALUES
	('F-a14-1', '/target/queryByCustomer.do', '/target/queryByCustomer.do', '/target/queryByCustomer.do', 'M-target'),
	('F-a14-2', '/target/queryByBigarea.do', '/target/queryByBigarea.do', '/target/queryByBigarea.do', 'M-target'),
	('F-a14-3', '/target/queryBySalesman.do', '/target/queryBySalesman.do', '/target/queryBySalesman.do', 'M-target'),
	('F-a14-4', '/target/queryByAllTarget.do', '/target/queryByAllTarget.do', '/target/queryByAllTarget.do', 'M-target'),
	('F-a14-5', '/target/viewEmclist.do', '/target/viewEmclist.do', '/target/viewEmclist.do', 'M-target');
INSERT INTO CX_AWK_ROLE_F (ROW_ID, ROLE_ID, FUNCTION_ID, RANGE) SELECT 'RF-' || ROW_ID, '1-ROLE', ROW_ID, '3' FROM CX_AWK_FUNCTION WHERE ROW_ID LIKE 'F-a14-%';
-- ==== activities, abilities and reports: seed ====
-- The report and statistics screens that the menu lacked.
INSERT INTO CX_AWK_FUNCTION (ROW_ID, FUNCTION_CODE, FUNCTION_NAME, PARENT_ID, FUTURE_URL_INVOKING) VALUES
	('M-reportTg', 'reportTg', 'reportTg', '0', NULL),
	('F-a15-1', '/reportTg/targetByMonth.do', '/reportTg/targetByMonth.do', 'M-reportTg', '/reportTg/targetByMonth.do'),
	('F-a15-2', '/statistics/queryStorage.do', '/statistics/queryStorage.do', 'M-statistics', '/statistics/queryStorage.do'),
	('F-a15-3', '/statistics/queryStorageNew.do', '/statistics/queryStorageNew.do', 'M-statistics', '/statistics/queryStorageNew.do'),
	('F-a15-4', '/statistics/queryLogistics.do', '/statistics/queryLogistics.do', 'M-statistics', '/statistics/queryLogistics.do'),
	('F-a15-5', '/statistics/queryInout.do', '/statistics/queryInout.do', 'M-statistics', '/statistics/queryInout.do');
INSERT INTO CX_AWK_ROLE_F (ROW_ID, ROLE_ID, FUNCTION_ID, RANGE) SELECT 'RF-' || ROW_ID, '1-ROLE', ROW_ID, '3' FROM CX_AWK_FUNCTION
	WHERE ROW_ID = 'M-reportTg' OR ROW_ID LIKE 'F-a15-%';
-- The prototypes that a channel ability is defined on.
INSERT INTO DICTIONARY_ITEM (ROW_ID, NAME, VAL, ORDER_BY, TYPE, ACTIVE_FLG) VALUES
	('DI-AB-1', 'SALES', '销售额', 1, 'TCBJ_ABILITY_TYPE', 'Y'),
	('DI-AB-2', 'SHOPS', '门店数', 2, 'TCBJ_ABILITY_TYPE', 'Y'),
	('DI-AB-3', 'PAYMENT', '回款额', 3, 'TCBJ_ABILITY_TYPE', 'Y');
-- This year's sales ability of the organisation's customers, and the dealer's figure.
INSERT INTO ABILITY (ROW_ID, PARTNER_ID, YEAR, PROTOTYPE, UNIT, RATE, USE, CREATE_DT) VALUES
	('AB-1', '1-ORG', EXTRACT(YEAR FROM SYSDATE), 'SALES', '万元', 100, 'Y', SYSDATE);
INSERT INTO CX_ABILITY_DATA (ROW_ID, PARTNER_ID, APPLYER_ID, ABILITY_ID, YEAR, VALUE, CREATE_DT) VALUES
	('AD-1', '1-ORG', '1-DLR', 'AB-1', EXTRACT(YEAR FROM SYSDATE), 500, SYSDATE);
-- The member points report's store S001 with its regions, dealer and manager, a member's points of today, and
-- the store among the organisation's own (the report's stores of a partner).
INSERT INTO CX_AWK_REGIONINFO_V (BH_STOREID, BH_NO, BH_NAME, BIG_REGION_NAME, REGION_NAME, CITY, P1, P1NO, BH_MANAGER, BH_MANAGER_TELEPHONE) VALUES
	('1-SHOP', 'S001', 'East Pharmacy', 'East', 'East One', '上海市', 'East Dealer', 'D001', 'Wang Wu', '13800000003');
INSERT INTO CX_AWK_RPT_MEMBERPOINTDETAIL (BH_STOREID, BH_STORENO, BH_STROENAME, BH_MEMBERID, BH_GAIN_POINTS, BH_POINTTIME, BH_POINTTYPENAME, BH_FIRST_POINTS_DATE) VALUES
	('1-SHOP', 'S001', 'East Pharmacy', 'M-1', 100, TRUNC(SYSDATE), '产品积分', TRUNC(SYSDATE));
INSERT INTO CX_AWK_RPTPARTNER_FORGW2 (ROW_ID, CSN, NAME, P1ID) VALUES ('RPG-1', 'S001', 'East Pharmacy', '1-ORG');
-- The store's statistics (two clerks, its points so far) for the member shop report, and today's
-- points and members of its clerk for the shop staff report, with the store under its dealer.
INSERT INTO CX_AWK_STORE_STAT (BH_STOREID, BH_STORENO, BH_STORENAME, CLERK_NUM, REGISTER_DT, BH_TOTAL_GAIN_POINTS, BH_FIRST_POINTS_DATE) VALUES
	('1-SHOP', 'S001', 'East Pharmacy', 2, DATE '2000-01-01', 100, TRUNC(SYSDATE));
INSERT INTO CX_AWK_STORE_MEMBER_POINTS (BH_STOREID, BH_STORE_CLERKID, MEMACCRUEPOINTS, CREATEDON) VALUES ('1-SHOP', 'CL-1', 100, TRUNC(SYSDATE));
INSERT INTO CX_AWK_STORE_MEMBER_DETAIL (BH_STOREID, BH_STORE_CLERKID, BH_CONTACTID, RTYPE, CREATEDON) VALUES
	('1-SHOP', 'CL-1', 'M-1', 1, TRUNC(SYSDATE)),
	('1-SHOP', 'CL-1', 'M-1', 2, TRUNC(SYSDATE));
INSERT INTO CX_AWK_RPTPARTNER_FORGW (ROW_ID, CSN, NAME, CITY, SMNAME, SMPHONE, POSITION, ACSN, ANAME) VALUES
	('1-SHOP', 'S001', 'East Pharmacy', '上海市', 'Wang Wu', '13800000003', '店长', 'D001', 'East Dealer');
INSERT INTO S_CONTACT (ROW_ID, LAST_NAME, EMP_NUM, CON_CD, CELL_PH_NUM) VALUES ('CL-1', 'Wang Wu', 'CL1', 'Store Manager', '13800000003');
-- The customer whose gift balance the gift return job (GiftRtnOrderJob) lowers by the issue bills of
-- its orders.
INSERT INTO PARAMETER (ROW_ID, NAME, TYPE, FLAG) VALUES ('P-RFG', '退货赠品额度', 'RTN_ORDER_FREE_GIFT_START_DATE', '1');
INSERT INTO PARAMETER_ITEM (ROW_ID, NAME, TYPE, PARENT_ID, VAL, DESCRIPTION, FLAG, ORDER_BY) VALUES
	('PI-RFG-1', 'D001', 'RTN_ORDER_FREE_GIFT_START_DATE', 'P-RFG', 'D001', 'RTN_ORDER_FREE_GIFT_CUSTOMER', '1', 1);
