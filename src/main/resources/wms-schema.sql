-- The warehouse (WMS) and barcode tracking (DSS) database's stand-in: that database is a SQL Server
-- database; here an embedded H2 database in SQL Server mode (wms_jdbc_url), run by
-- application-context.xml at every start, then wms-data.sql. Its views are tables that the seed
-- fills, with the columns in the order that the program reads them by position.
DROP ALL OBJECTS;

-- SQL Server functions that H2 lacks (stubs/sqlserver)
CREATE ALIAS SYSDATETIME FOR "sqlserver.SqlServerFunctions.sysdatetime";
CREATE ALIAS CONVERT_STYLE FOR "sqlserver.SqlServerFunctions.convertStyle";

-- The partners' scanned shipments and their lines (DssService)
CREATE TABLE V_TRACKPARTNERSHIPMENT (
	ROW_ID varchar(64) PRIMARY KEY,
	BILL_ID varchar(64),
	ZID varchar(100),
	BILL_NO varchar(100),
	BILL_TYPE varchar(30),
	BILL_DATE datetime,
	SCAN_DATE datetime
);
CREATE TABLE V_TRACKPARTNERSHIPMENT_LINE (
	ROW_ID varchar(64) PRIMARY KEY,
	BILL_ID varchar(64),
	ITEMCODE varchar(100),
	BATCH varchar(100),
	REPOSITORY varchar(100),
	QUANTITY decimal(28,10),
	BILL_TYPE varchar(30),
	PARENT_ROW_ID varchar(64)
);
-- The partners' stock by repository and product (InitRepositoryJob by ZID, InitRepositoryJobOld by
-- CLIENT_NO: the partner's client number after its last dot)
CREATE TABLE V_TRACKPARTNERREPOSITORY (
	ZID varchar(100),
	REPOSITORY varchar(100),
	REPOSITORY_NAME varchar(200),
	ITEMCODE varchar(100),
	QUANTITY decimal(28,10),
	CLIENT_NO varchar(100)
);
-- Every shipped barcode (the logistics trace, StatisticsService)
CREATE TABLE V_TRACKALLSHIPMENT (
	CBARCODE varchar(100),
	BATCH varchar(100),
	ITEMCODE varchar(100),
	ZID varchar(100),
	SHIPDATE datetime
);
-- Shipments to the partners' repositories (SafetyStockJob, SafetyStockPartnerService)
CREATE TABLE V_SHIPMENT (
	REPOSITORY varchar(100),
	PRODUCT_NUMBER varchar(100),
	QUANTITY decimal(28,10),
	CREATEDDATE datetime
);
-- The barcodes that the dealers hold, with their production date (the expiry warnings)
CREATE TABLE V_DEALERBARCODELIB (
	BARCODE varchar(100),
	ZID varchar(100),
	ITEMCODE varchar(100),
	BATCH varchar(100),
	PRODUCTIONDATE datetime
);
