/*
 * Static helpers that read .xls data with the jxl library and normalize cell text. readExcel
 * returns the rows of the first sheet as lists of trimmed strings, skipping the header row and any
 * row whose first cell is blank. str and getint map null, blank or "NULL" to an empty string or 0.
 * checkShopNumber appends a message entry to a list when a value is missing.
 */
package com.garlalin.crm.upload;

import com.garlalin.crm.adjuststock.AdjustStockUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;

@Controller
public class ExcelHandle {
	/**
	 * log
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ExcelHandle.class);
	/**
	 * 读取Excel第一个工作表的数据行
	 */
	public static List<List<Object>> readExcel(String filePath) {
        List<List<Object>> list = new LinkedList<List<Object>>();
        try {
            InputStream is = new FileInputStream(filePath);
            Workbook rwb = Workbook.getWorkbook(is);
            // Only the first sheet is read; any other sheets are ignored.
            Sheet st = rwb.getSheet(0);
            int myCol = st.getColumns();
            //读取循环标志
            int myR = st.getRows();
            
            /**
             * 从1开始为了去掉标头行
             */
            for (int j = 1; j < myR; j++) {
            	//去除空白行
            	if("".equals(str(st.getCell(0, j).getContents()))){
            		// A row is dropped when its first cell normalizes to empty, even if later
            		// cells hold data.
            		continue;
            	}
	            List<Object> linked = new LinkedList<Object>();
	            // Every kept row gets one entry per sheet column, so all rows have the same
	            // length.
	            for (int i = 0; i < myCol; i++) {
	            	linked.add(i, str(st.getCell(i, j).getContents()));
	            }
	            list.add(linked);
            }
            //关闭资源
            rwb.close(); 
        } catch (Exception e) {
            // Any read error, including a missing file, is rethrown unchecked with the path
            // attached.
            throw new RuntimeException("读取Excel失败: " + filePath, e);
        }
        return list;
	}
	/**
	 * 检查卖场编码
	 */
	public static void checkShopNumber(List<AdjustStockUtil> msglist,
			Object ages, String str) throws Exception {
			AdjustStockUtil util=new AdjustStockUtil();
			// Only an empty string or null adds a message; when msglist is null, nothing is
			// recorded.
			if("".equals(ages)||ages==null){
			util.setMessage(str);
			if(msglist!=null){
				msglist.add(util);
			}
		}
		
	}
	/**
	 * 去除首尾空白，空值或NULL返回空串
	 */
	public static String str(String str){
    	// "NULL" is compared before trimming: "null" and "   " both give "", but " null " comes
    	// back as "null".
    	if(str==null||"".equals(str.trim())||"NULL".equals(str.toUpperCase())){
    		str="";
    	}
    	return str.trim();
    }
	/**
	 * 转换为数值，空值或NULL返回0
	 */
	public static double getint(String str){
		double result;
    	if(str==null||"".equals(str.trim())||"NULL".equals(str.toUpperCase())){
    		result= 0;
    	}
    	else{
    		// Double.valueOf trims its input, so " 12 " gives 12.0; non-numeric text throws
    		// NumberFormatException.
    		result=Double.valueOf(str);
    	}
    	return result;
    }
	public static void main(String[] args) {
		readExcel("C://model.xls");
	}
}
