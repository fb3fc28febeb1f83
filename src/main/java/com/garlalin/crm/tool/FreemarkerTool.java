/*
 * Command-line generator that writes a set of page templates and Java sources for one entity class
 * into the directory held by Configuration. Each create variant writes five files: add.ftl,
 * list.ftl, and <SimpleName>Controller.java, Service.java and Condition.java. Files that already
 * exist are overwritten.
 */
package com.garlalin.crm.tool;

import com.garlalin.crm.entity.QyAllot;
import com.garlalin.crm.tool.action.ActionClassBuilder;
import com.garlalin.crm.tool.condtion.ConditionClassBuilder;
import com.garlalin.crm.tool.service.ServiceClassBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FreemarkerTool {
	public static void main(String[] args) throws Exception{
		Configuration config = new Configuration("test2", "common/error.ftl", 4);
		config.setPath("c:\\test123\\aaa2\\");
		List<Class<?>> slaveList = new ArrayList<Class<?>>();
		slaveList.add(Configuration.class);

		// Uses the single-class variant, so add.ftl comes from XAddTemplet and the class builders
		// receive a null slave list.
		create(QyAllot.class, config);
	}
	/**
	 * Master-detail variant: add.ftl is built by MSAddTemplet with the slave classes, and the same
	 * list is passed to every class builder.
	 */
	private static void create(Class<?> master,List<Class<?>> slaveList,Configuration config) throws Exception{
		String fullName = master.getName();
		// Simple class name, e.g. "com.garlalin.crm.entity.QyAllot" gives "QyAllot".
		String name = fullName.substring(fullName.lastIndexOf(".")+1);
		createFile(config.getPath(), "add.ftl", new MSAddTemplet(master, slaveList).create(config));
		createFile(config.getPath(), "list.ftl", new ListTemplet(master).create(config));
		
		createFile(config.getPath(), name+"Controller.java", new ActionClassBuilder(master, slaveList).build(config));
		createFile(config.getPath(), name+"Service.java", new ServiceClassBuilder(master, slaveList).build(config));
		createFile(config.getPath(), name+"Condition.java", new ConditionClassBuilder(master, slaveList).build(config));
	}
	private static void create(Class<?> cls,Configuration config)throws Exception{
		String fullName = cls.getName();
		String name = fullName.substring(fullName.lastIndexOf(".")+1);
		createFile(config.getPath(), "add.ftl", new XAddTemplet(cls).create(config));
		createFile(config.getPath(), "list.ftl", new ListTemplet(cls).create(config));
		
		createFile(config.getPath(), name+"Controller.java", new ActionClassBuilder(cls,null).build(config));
		createFile(config.getPath(), name+"Service.java", new ServiceClassBuilder(cls,null).build(config));
		createFile(config.getPath(), name+"Condition.java", new ConditionClassBuilder(cls,null).build(config));
	}
	
	
	
	/**
	 * Creates the directory if it is missing and removes any existing file before writing. Content
	 * is encoded with the platform default charset.
	 */
	public static void createFile(String dir,String fileName,String content) throws IOException{
		File file = new File(dir);
		if(!file.exists()){
			file.mkdirs();
		}
		// Joins with a backslash, matching the Windows-style directory set in main.
		String filePath = file.getPath()+"\\"+fileName;
		File f = new File(filePath);
		if(f.exists()){
			f.delete();
		}
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(f);  
  			OutputStream os = new BufferedOutputStream(fos);  
  			os.write(content.getBytes());
  			os.flush();
		}finally{
			// Closing only fos is enough here, because os was flushed before this point. The
			// finally block still closes fos when the write throws.
			if(fos != null)fos.close();
		}
	}
}
