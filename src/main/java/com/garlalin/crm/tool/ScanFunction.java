package com.garlalin.crm.tool;

import com.garlalin.util.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

public class ScanFunction {
	/**
	 * {ROW_ID}, {CODE}, {NAME} and {PID} are replaced per row; {PID} stands unquoted, so the
	 * caller supplies either null or a quoted id.
	 */
	public static final String INSERT_SQL = "insert into CX_AWK_FUNCTION (ROW_ID, CREATED, CREATED_BY, LAST_UPD, LAST_UPD_BY, MODIFICATION_NUM, CONFLICT_ID, CREATE_DT, DB_LAST_UPD, LASTUPDATE_DT, CREATOR_ID, DB_LAST_UPD_SRC, FUNCTION_CODE, FUNCTION_NAME, FUTURE_DESCRIPTION, FUTURE_PARAMETER, FUTURE_TYPE, FUTURE_URL_INVOKING, LASTUPDATOR_ID, PARENT_ID)"
			+ "values ('{ROW_ID}', to_date('16-07-2014 14:29:25', 'dd-mm-yyyy hh24:mi:ss'), '1-2SB2', to_date('16-07-2014 14:29:25', 'dd-mm-yyyy hh24:mi:ss'), '1-2SB2', 922337203, '11', to_date('16-07-2014 14:29:25', 'dd-mm-yyyy hh24:mi:ss'), to_date('16-07-2014 14:29:25', 'dd-mm-yyyy hh24:mi:ss'), to_date('16-07-2014 14:29:25', 'dd-mm-yyyy hh24:mi:ss'), '1-2SB2', null, '{CODE}', '{NAME}请填写你的功能名称', '请填写你的功能描述', null, '0', null, '1-2SB2', {PID});"+"\n";
	
	public static void main(String[] args) throws IOException, ClassNotFoundException{
		
		URL url = ScanFunction.class.getClassLoader().getResource("com/garlalin/crm");
		
		File file = new File(url.getPath());
		
		String result = todoDir(file);
		
		result += "commit;";
		
		FreemarkerTool.createFile("c:\\test123\\aaa2\\", "sql.txt", result);
	}
	
	public static String todoDir(File file) throws ClassNotFoundException, IOException{
		String result = "";
		if(file.isDirectory()){
			File[] dirFiles = file.listFiles();
			for (File f : dirFiles) {
				if(f.isFile()){
					result += todoFile(f);
				}else{
					result += todoDir(f);
				}
			}
			return result;
		}else 
			return result;
	}
	
	public static String todoFile(File file) throws ClassNotFoundException{
		String path = "";
		Set<String> paths = new HashSet<String>();
		if(file.getPath().endsWith(".class")){
			String name = file.getPath();
			
			// 取得包名+类名
			int s = name.indexOf("com"+File.separator+"garlalin"+File.separator+"crm");
			// Starts the name at the package root and drops the 6-character ".class" suffix.
			name = name.substring(s, name.length()-6);
			name = name.replace(File.separatorChar, '.');
			
			// Only classes whose name ends in Controller are loaded, and they add paths only if
			// they carry @Controller.
			if(name.endsWith("Controller")){	// 认定是控制器
				Class<?> cls = ScanFunction.class.getClassLoader().loadClass(name);
				Controller c = cls.getAnnotation(Controller.class);
				if(c == null)return "";
				
				// 取得类上面的路径
				RequestMapping rm = cls.getAnnotation(RequestMapping.class);
				if(rm != null){
					String[] r = rm.value();
					if(r != null && r.length > 0){
						path = r[0];
					}
				}
				
				Method[] ms = cls.getDeclaredMethods();
				for (Method m : ms) {
					RequestMapping m_rm = m.getAnnotation(RequestMapping.class);
					if(m_rm != null){
						String[] m_r = m_rm.value();
						if(m_r != null && m_r.length > 0){
							// Only the first value of each mapping is used, and the class prefix
							// is concatenated as is, so "/order" plus "/list.do" gives
							// "/order/list.do"; the set drops duplicates.
							String _path = path+m_r[0];
							paths.add(_path);
						}
					}
				}
			}
		}
		String parent_code = "";
		for (String p : paths) {
			if(p.startsWith("/")){
				// "/order/list.do" splits into "", "order", "list.do", so the parent code is
				// "order". It comes from whichever slash-prefixed path the set yields first.
				String[] arrays = p.split("/");
				parent_code = arrays[1];
				break ;
			}
		}
		
		String result = "";
		if(paths.size() > 0){
			// The parent row gets PID null and code "/"+parent_code, and each child row points to
			// it through the quoted one_row id.
			String one_row = UUIDUtils.getId();
			String ss = new String(INSERT_SQL);
			ss = ss.replaceAll("\\{NAME\\}","一级功能");
			ss = ss.replaceAll("\\{CODE\\}","/"+parent_code);
			ss = ss.replaceAll("\\{ROW_ID\\}",one_row);
			ss = ss.replaceAll("\\{PID\\}","null");
			result += ss;
			
			for (String p : paths) {
				 ss = new String(INSERT_SQL);
				ss = ss.replaceAll("\\{NAME\\}","二级功能");
				ss = ss.replaceAll("\\{CODE\\}",p);
				ss = ss.replaceAll("\\{ROW_ID\\}",UUIDUtils.getId());
				ss = ss.replaceAll("\\{PID\\}","'"+one_row+"'");
				result += ss;
			}
			
			
			return result;
		}else
			return result;
	}
}
