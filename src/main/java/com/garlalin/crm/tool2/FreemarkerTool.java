/*
 * Entry point that generates one module's files for a master entity and its slave list: FreeMarker
 * pages, JavaScript files, and Java controller, service and condition sources. Every generator is
 * built from the same master and slave list and renders with the shared Configuration. Each result
 * is written straight to disk, replacing any existing file.
 */
package com.garlalin.crm.tool2;

import com.garlalin.crm.entity.OrderInOut;
import com.garlalin.crm.entity.OrderInOutItem;
import com.garlalin.crm.tool.Configuration;
import com.garlalin.crm.tool.condtion.ConditionClassBuilder;
import com.garlalin.crm.tool2.action.Action2ClassBuilder;
import com.garlalin.crm.tool2.service.Service2ClassBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FreemarkerTool {
	public static void main(String[] args) throws Exception {
		Configuration config = new Configuration("orderinout", "common/error.ftl", 4);
		config.setPath("c:\\test123\\aaa2\\");
		List<Class<?>> slaveList = new ArrayList<Class<?>>();
		slaveList.add(OrderInOutItem.class);
		create(OrderInOut.class, slaveList, config);
	}

	private static void create(Class<?> master, List<Class<?>> slaveList, Configuration config) throws Exception {
		String fullName = master.getName();
		// Takes the simple class name from the fully qualified one, so com.x.OrderInOut gives
		// OrderInOut. That name prefixes the three Java file names, such as
		// OrderInOutController.java.
		String name = fullName.substring(fullName.lastIndexOf(".") + 1);
		createFile(config.getPath(), "apply.ftl", new ApplyPageTemplet(master, slaveList).create(config));
		createFile(config.getPath(), "applys.ftl", new ApplysPageTemplet(master, slaveList).create(config));
		createFile(config.getPath(), "approve.ftl", new ApprovePageTemplet(master, slaveList).create(config));
		createFile(config.getPath(), "approves.ftl", new ApprovesPageTemplet(master, slaveList).create(config));
		createFile(config.getPath(), "audit.ftl", new AuditPageTemplet(master, slaveList).create(config));
		createFile(config.getPath(), "audits.ftl", new AuditsPageTemplet(master, slaveList).create(config));
		createFile(config.getPath(), "baseEdit.ftl", new BaseEditPageTemplet(master, slaveList).create(config));
		createFile(config.getPath(), "baseView.ftl", new BaseViewPageTemplet(master, slaveList).create(config));
		createFile(config.getPath(), "view.ftl", new ViewPageTemplet(master, slaveList).create(config));
		// Script files go into a subfolder named by the configuration's package name, while pages
		// and Java sources sit directly in the output path.
		createFile(config.getPath() + config.getPackageName() + "//", "apply.js", new ApplyJSTemplet(master, slaveList).create(config));
		createFile(config.getPath() + config.getPackageName() + "//", "approve.js", new ApproveJSTemplet(master, slaveList).create(config));
		createFile(config.getPath() + config.getPackageName() + "//", "audit.js", new AuditJSTemplet(master, slaveList).create(config));
		createFile(config.getPath() + config.getPackageName() + "//", "deal.js", new DealJSTemplet(master, slaveList).create(config));
		createFile(config.getPath() + config.getPackageName() + "//", "view.js", new ViewJSTemplet(master, slaveList).create(config));
		createFile(config.getPath(), name + "Controller.java", new Action2ClassBuilder(master, slaveList).build(config));
		createFile(config.getPath(), name + "Service.java", new Service2ClassBuilder(master, slaveList).build(config));
		createFile(config.getPath(), name + "Condition.java", new ConditionClassBuilder(master, slaveList).build(config));
	}

	/**
	 * Creates the directory chain if needed, deletes any old file first, and joins the file name
	 * with a backslash. getBytes() with no argument encodes with the platform default charset, so
	 * the non-ASCII labels in generated content depend on it. The buffered stream is flushed
	 * explicitly because only the underlying fos is closed in finally.
	 */
	private static void createFile(String dir, String fileName, String content) throws IOException {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		String filePath = file.getPath() + "\\" + fileName;
		File f = new File(filePath);
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			OutputStream os = new BufferedOutputStream(fos);
			os.write(content.getBytes());
			os.flush();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}
}
