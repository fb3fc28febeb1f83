/*
 * Checks a product's security digit code against a Siebel business service and shows the outcome
 * on /product/findsSecurity.ftl. When no mobile is given, the handler uses the server's own IP
 * address in its place. securityCodeSiebel then connects through SiebelUtil, calls
 * FW_GetProdInfoByCode with fixed channel, factory and query parameters, and turns systemState
 * into a SecurityCodeEntity. The listed states 000 to 101 return only the state, 102 raises
 * AppException "7102", and any other state also copies the product details; a SiebelException
 * becomes AppException "7000".
 */
package com.garlalin.crm.siebel.service;

import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.product.SecurityCodeEntity;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/productSecurity")
public class ProductSecuritySiebel {
	
	@RequestMapping(value = "/findSecurityCode.do", method = { RequestMethod.GET, RequestMethod.POST })//产品查询
	public String findSecurityCode(Model model,SecurityCodeEntity securitycode ) {//数字码用于防伪验证
		
		 // Without a digit code the same page is rendered with neither returnEntity nor
		 // securitycode, so it shows the empty query form.
		 if(StringUtils.isEmpty(securitycode.getDigitCode())){//未输入数字码时直接返回查询页面
			 
			return  "/product/findsSecurity.ftl";
			
		} 

		 if(StringUtils.isEmpty(securitycode.getMobile())){
				//获取本机IP
				InetAddress addr = null;
				  try {
					// getLocalHost resolves the server running this code, not the caller. Failure
					// to resolve is reported with the same code "7000" as a failed service call.
					addr = InetAddress.getLocalHost();
				} catch (UnknownHostException e) {
					e.printStackTrace();
					throw new AppException("7000");
				} 
				String ip = addr.getHostAddress().toString();
				securitycode.setMobile(ip);  //未传mobile时以本机IP代替
		  }
		// AppException "7000" or "7102" from the service call is not caught here and leaves the
		// handler.
		SecurityCodeEntity returnEntity=securityCodeSiebel(securitycode);	//对接Siebel
		
		model.addAttribute("returnEntity",returnEntity);//获取Siebel返回结果	
		model.addAttribute("securitycode",securitycode);
		
		return  "/product/findsSecurity.ftl";		
	}
	
	
	public  SecurityCodeEntity  securityCodeSiebel(SecurityCodeEntity securityEntity) throws AppException{	
		
		// Each call opens its own connection through SiebelUtil.connect before the try block, so a
		// failure to connect is not turned into "7000" by the catch below.
		SiebelDataBean dataBean =SiebelUtil.connect();
       
		try {
			// 从Siebel里面获取业务接口
			SiebelService businessService = dataBean.getService("TCBJ FW Check Service");

			// 入参
			SiebelPropertySet input = new SiebelPropertySet();

			// 出参
			SiebelPropertySet output = new SiebelPropertySet();
            
			//以下是传入的入参
			input.setProperty( "channelType", "3");
			// Input property names are passed exactly as the business service expects them. Only
			// digitCode and mobile vary; the other values are fixed for every call.
			input.setProperty("digitCode",securityEntity.getDigitCode());//数字码
			input.setProperty("factoryCode", "9008");//厂商编码
			input.setProperty( "mobile", securityEntity.getMobile());//手机号，未传时为本机IP
			input.setProperty( "password", "<siebel-password>");
			input.setProperty( "queryType", "1");
			
			//FW_GetProdInfoByCode：根据数字码获得单体产品信息

			businessService.invokeMethod("FW_GetProdInfoByCode", input, output);

			// 从返回结果中获取返回值systemState
			String SystemState = output.getProperty("systemState");

//			000	数字码不存在
//			003	没有经销商被授权
//			004	数字码被禁用，或退货被激活
//			005	不是本企业产品
//			006	产品已被扫描
//			007	请使用码
//			008	客户未承认的其他错误（预留）
//			101	扫的是自己销售的货，不是窜货
//			102	扫描存在窜货的产品，客户能看到例如：ABCDEF
			//将处理后的返回结果放置到SecurityCodeEntity中
			SecurityCodeEntity siebelReturn=new SecurityCodeEntity();
	
			
			// The state is set before any branching, so every returned entity carries it. For
			// "006", for example, the entity has systemState "006" and no product details.
			siebelReturn.setSystemState(SystemState);
	
			//000数字码不存在
			if("000".equals(SystemState)){
				return  siebelReturn;			
			}
			//003没有经销商被授权
			else if("003".equals(SystemState)){
				 return siebelReturn;		
			}
			//004数字码被禁用，或退货被激活
			else if("004".equals(SystemState)){
				return siebelReturn;			
			}
			//005	不是本企业产品
			else if("005".equals(SystemState)){
				return siebelReturn;
			 }
			//006	产品已被扫描	
			else if("006".equals(SystemState)){
				return  siebelReturn;	
			}	
			//007	请使用码
			else if("007".equals(SystemState)){
				return  siebelReturn;	
			}
			//008	客户未承认的其他错误（预留）
			else if("008".equals(SystemState)){
				 return  siebelReturn;	
			 }
			//101	扫的是自己销售的货，不是窜货
			else if("101".equals(SystemState)){
				 return  siebelReturn;	
			}
			//102	扫描存在窜货的产品，客户能看到例如：ABCDEF
			else if("102".equals(SystemState)){			
				// State 102 returns no entity, so the handler adds neither returnEntity nor
				// securitycode to the model.
				throw new AppException("7102");
			}
		
			
			else{
				//取数key必须按照Siebel,大小写都要与Siebel字段名一样
				
	               //窜货码
				siebelReturn.setCuanhuoCode(output.getProperty("cuanhuoCode"));
                  //产品编号==物料编号	
				siebelReturn.setProductCode(output.getProperty("productCode"));
                  //生产日期
				siebelReturn.setProductDate(output.getProperty("productDate"));
                  //销货单号
				siebelReturn.setSendOrder(output.getProperty("sendOrder"));
                  //品牌名称
				siebelReturn.setBrand(output.getProperty("brand"));
                  //经销商
				siebelReturn.setDealer(output.getProperty("dealer"));
                  //扫描门店编码
				siebelReturn.setMpagecode(output.getProperty("mpagecode"));
				 // 成功返回
				return siebelReturn;
			}
        // 处理错误
		} catch (SiebelException e) {
				// The SiebelException itself is dropped; only the code "7000" leaves this method.
				throw new AppException("7000");
		}		
	}

	/**
	 * Runs one lookup with an entity whose digit code and mobile are unset and prints the result,
	 * which requires the connection in SiebelUtil to be reachable.
	 */
	public static void main( String [] args){

		ProductSecuritySiebel sb = new ProductSecuritySiebel();
		
		SecurityCodeEntity returns= sb.securityCodeSiebel(new SecurityCodeEntity());

		System.out.println(returns);
	}
}
