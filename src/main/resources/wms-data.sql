-- The warehouse database's seed (wms-schema.sql): the dealer D001 (partner 1-DLR of data.sql) and the
-- products 10001 and 10002. Dates count from today, so that the rows stay in their windows.

-- Shipments: each product shipped twice within the last 90 days, and once before them (SafetyStockJob
-- leaves out a product first shipped within them)
INSERT INTO V_SHIPMENT (REPOSITORY, PRODUCT_NUMBER, QUANTITY, CREATEDDATE) VALUES
	('D001', '10001', 50, DATEADD(DAY, -120, SYSDATETIME())),
	('D001', '10001', 100, DATEADD(DAY, -40, SYSDATETIME())),
	('D001', '10001', 79, DATEADD(DAY, -10, SYSDATETIME())),
	('D001', '10002', 30, DATEADD(DAY, -100, SYSDATETIME())),
	('D001', '10002', 60, DATEADD(DAY, -20, SYSDATETIME()));

-- The dealer's barcodes; each expires two years after its production date: within 15, 30 and 60
-- days, and in 150 days
INSERT INTO V_DEALERBARCODELIB (BARCODE, ZID, ITEMCODE, BATCH, PRODUCTIONDATE) VALUES
	('BC-0001', 'D001', '10001', 'B-15', DATEADD(YEAR, -2, DATEADD(DAY, 10, CAST(SYSDATETIME() AS DATE)))),
	('BC-0002', 'D001', '10001', 'B-15', DATEADD(YEAR, -2, DATEADD(DAY, 10, CAST(SYSDATETIME() AS DATE)))),
	('BC-0003', 'D001', '10001', 'B-30', DATEADD(YEAR, -2, DATEADD(DAY, 25, CAST(SYSDATETIME() AS DATE)))),
	('BC-0004', 'D001', '10002', 'B-60', DATEADD(YEAR, -2, DATEADD(DAY, 50, CAST(SYSDATETIME() AS DATE)))),
	('BC-0005', 'D001', '10002', 'B-150', DATEADD(YEAR, -2, DATEADD(DAY, 150, CAST(SYSDATETIME() AS DATE))));

-- The dealer's stock in its repository
INSERT INTO V_TRACKPARTNERREPOSITORY (ZID, REPOSITORY, REPOSITORY_NAME, ITEMCODE, QUANTITY, CLIENT_NO) VALUES
	('D001', 'D001-01', 'D001 main repository', '10001', 120, 'D001'),
	('D001', 'D001-01', 'D001 main repository', '10002', 80, 'D001');
