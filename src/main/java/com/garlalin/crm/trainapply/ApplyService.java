/*
 * Submits five kinds of CRM records (shop applications, training requests, sales competitions,
 * designs and dimension surveys) to a remote review web service as new workflow documents. Each
 * add method makes its own proxy and fills a KmReviewParamterForm with a fixed creator and a
 * template id. It then builds formValues as hand-assembled JSON text, tagged with a business_type
 * of 1 to 5 and the record's business_id, and calls addReview. Attachments, where present, are
 * read from disk through createAtt and file2bytes. Only addDesign and addDimension use the
 * injected competitionService to find their files, and only they return the id that addReview
 * gives back.
 */
package com.garlalin.crm.trainapply;

import com.landray.kmss.km.review.webservice.AttachmentForm;
import com.landray.kmss.km.review.webservice.IKmReviewWebserviceService;
import com.landray.kmss.km.review.webservice.IKmReviewWebserviceServiceProxy;
import com.landray.kmss.km.review.webservice.KmReviewParamterForm;
import com.garlalin.crm.competition.CompetitionService;
import com.garlalin.crm.entity.Competition;
import com.garlalin.crm.entity.Design;
import com.garlalin.crm.entity.Dimension;
import com.garlalin.crm.entity.ShoppeApply;
import com.garlalin.crm.entity.ShoppeApplyFile;
import com.garlalin.crm.entity.TrainApply;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.util.DateUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.axis.AxisFault;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApplyService {
	
	/**
	 * Injected by Spring; read only by addDesign and addDimension, which look up the stored files
	 * of a record by its id.
	 */
	@Autowired
	CompetitionService competitionService;

	public void addShoppeApply(ShoppeApply shoppeApply, List<IUploadFile> fileList) throws AxisFault {
		// A fresh proxy is made on every call, so the service keeps no connection state between
		// submissions.
		IKmReviewWebserviceService srv = new IKmReviewWebserviceServiceProxy();
		
			KmReviewParamterForm info = new KmReviewParamterForm();	//封装参数
			
			// The creator is passed as a JSON object holding a LoginName; all five methods send
			// the same one.
			info.setDocCreator("{\"LoginName\": \"reviewer@corp.example\"}");
			
			info.setFdTemplateId("13b85ba5005f67101b59b4649c3ae431");  //流程ID，就是流程属性中的流程ID
			
			// Free-text fields go through esc so that quotes, backslashes or control characters in
			// user input stay inside their JSON string; ids, counts and amounts are concatenated
			// as they are. The nested fd_zgsq_zgmx object holds one JSON array per column, and the
			// getters are spliced between the brackets unchanged, so each must return ready
			// comma-separated JSON values, e.g. "\"Shop A\",\"Shop B\"" for two rows.
			String formValues = "{"+
	    				 "\"business_type\":\"1\","+
	    				 "\"business_id\":\""+shoppeApply.getId()+"\","+
	    				 "\"fd_zgsq_applyerId\":\""+esc(shoppeApply.getApplyerName())+"\", "+
	    				 "\"fd_zgsq_bigareaId\":\""+shoppeApply.getBigareaId()+"\","+
	    				 "\"fd_zgsq_province\":\""+esc(shoppeApply.getProvince())+"\","+
	    				 "\"fd_zgsq_city\":\""+esc(shoppeApply.getCity())+"\","+
	    				 "\"fd_zgsq_person\":\""+esc(shoppeApply.getPerson())+"\","+
	    				 "\"fd_zgsq_storeCount\":\""+shoppeApply.getStoreCount()+"\","+
	    				 "\"fd_zgsq_amount\":\""+shoppeApply.getAmount()+"\","+
	    				 "\"fd_zgsq_createTime\":\""+DateUtils.formartDate(shoppeApply.getCreateTime(), "yyyy-MM-dd")+"\","+
	    				 "\"fd_zgsq_remark\":\""+esc(shoppeApply.getRemark())+"\","+
	    				 "\"fd_zgsq_support\":\""+esc(shoppeApply.getSupport())+"\","+
	    				 "\"fd_zgsq_multipleShop\":\""+esc(shoppeApply.getMultipleShop())+"\", "+		 
	    				 "\"fd_zgsq_zgmx\":{"+
	    				 "\"fd_zgsq_zgmx.fd_zgsq_storeName\":["+shoppeApply.getStoreNames()+"],"+
	    				 "\"fd_zgsq_zgmx.fd_zgsq_storeAddress\":["+shoppeApply.getStoreAddresss()+"],"+
	    				 "\"fd_zgsq_zgmx.fd_zgsq_storeType\":["+shoppeApply.getStoreTypes()+"],"+
	    				 "\"fd_zgsq_zgmx.fd_zgsq_area\":["+shoppeApply.getAreas()+"],"+
	    				 "\"fd_zgsq_zgmx.fd_zgsq_barcode\":["+shoppeApply.getbarcodes()+"],"+
	    				 "\"fd_zgsq_zgmx.fd_zgsq_quantity\":["+shoppeApply.getQuantitys()+"],"+
	    				 "\"fd_zgsq_zgmx.fd_zgsq_retailAmount\":["+shoppeApply.getretailAmounts()+"]"+
	    				 "}"+ 
	    				 "}";
			
			// The array is sized to fileList, so upload i becomes attachment i; all of them go
			// under the same form key.
			AttachmentForm[] attFormTmps = new AttachmentForm[fileList.size()];
			try {
				for(int i = 0 ; i < fileList.size() ; i ++){
					// getRealPath is the disk location whose bytes are read, while getName is only
					// the name the attachment is given.
					attFormTmps[i] = createAtt(fileList.get(i).getName(), fileList.get(i).getRealPath(), "fd_2eddbf161a3268");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any read failure ends the method here, before addReview, so no document is
				// created with a partial set of files.
				throw AxisFault.makeFault(e);
			}
			
			
			info.setFormValues(formValues);
			info.setAttachmentForms(attFormTmps);
			try {
				// The document id returned by addReview is not used here.
				srv.addReview(info);
			} catch (Exception e) {
				e.printStackTrace();
				throw AxisFault.makeFault(e);
			}
	}
	
	/**
	 * Training requests are submitted without attachments, so only the form values and template
	 * differ from the shop case.
	 */
	public void addTrainApply(TrainApply trainApply) throws AxisFault {
		IKmReviewWebserviceService srv = new IKmReviewWebserviceServiceProxy();
		
			KmReviewParamterForm info = new KmReviewParamterForm();	//封装参数
			
			info.setDocCreator("{\"LoginName\": \"reviewer@corp.example\"}");
			
			info.setFdTemplateId("13bdb8811f57a534347ce9647b6984cf");  //流程ID，就是流程属性中的流程ID
			
			// getApplyDt is concatenated directly rather than through DateUtils, so it appears in
			// whatever text its value converts to.
			String formValues = "{"+
				    			 "\"business_type\":\"2\","+
				    			 "\"business_id\":\""+trainApply.getId()+"\","+
				    			 "\"fd_pxsq_applyerId\":\""+trainApply.getApplyerId()+"\", "+
				    			 "\"fd_pxsq_trainType\":\""+trainApply.getTrainType()+"\","+
				    			 "\"fd_pxsq_city\":\""+esc(trainApply.getCity())+"\","+
				    			 "\"fd_pxsq_trainNo\":\""+esc(trainApply.getTrainNo())+"\","+
				    			 "\"fd_pxsq_chainName\":\""+esc(trainApply.getChainName())+"\","+
				    			 "\"fd_pxsq_angetChannel\":\""+esc(trainApply.getAgentChannel())+"\","+
				    			 "\"fd_pxsq_productId\":\""+trainApply.getProductId()+"\","+
				    			 "\"fd_pxsq_isMain\":\""+trainApply.getIsMain()+"\","+
				    			 "\"fd_pxsq_channelBrand\":\""+esc(trainApply.getChannelBrand())+"\","+
				    			 "\"fd_pxsq_content\":\""+esc(trainApply.getContent())+"\","+
				    			 "\"fd_pxsq_contact\":\""+esc(trainApply.getContact())+"\","+
				    			 "\"fd_pxsq_phone\":\""+esc(trainApply.getPhone())+"\","+
				    			 "\"fd_pxsq_applyDt\":\""+trainApply.getApplyDt()+"\","+
				    			 "\"fd_pxsq_agent\":\""+esc(trainApply.getAgent())+"\","+
				    			 "\"fd_pxsq_trainCount\":\""+trainApply.getTrainCount()+"\","+
				    			 "\"fd_pxsq_isSite\":\""+trainApply.getIsSite()+"\","+
				    			 "\"fd_pxsq_address\":\""+esc(trainApply.getAddress())+"\","+
				    			 "\"fd_pxsq_hasProjector\":\""+trainApply.getHasProjector()+"\","+
				    			 "\"fd_pxsq_hasBox\":\""+trainApply.getHasBox()+"\","+
				    			 "\"fd_pxsq_hasLookCd\":\""+trainApply.getHasLookCd()+"\","+
				    			 "\"fd_pxsq_tel\":\""+esc(trainApply.getTel())+"\","+
				    			 "\"fd_pxsq_remark\":\""+esc(trainApply.getRemark())+"\""+
				    			 "}";
			
			info.setFormValues(formValues);
			try {
				srv.addReview(info);
			} catch (Exception e) {
				e.printStackTrace();
				// makeFault wraps any exception as an AxisFault, so callers deal with the one
				// checked type the method declares.
				throw AxisFault.makeFault(e);
			}
	}
	
	public void addCompetition(Competition competiton) throws AxisFault{
		
		IKmReviewWebserviceService srv = new IKmReviewWebserviceServiceProxy();
		KmReviewParamterForm info = new KmReviewParamterForm();	//封装参数
		info.setDocCreator("{\"LoginName\": \"reviewer@corp.example\"}");
		info.setFdTemplateId("1491cf2989fc4df933f744044eebf19f");  //流程ID，就是流程属性中的流程ID
		
		// The competition JSON is split across formValues and formValues2. This first part opens
		// the object and ends with a trailing comma, and only the second part closes the braces.
		// Neither half is valid JSON on its own.
		String formValues = "{"+
	    		 "\"business_type\":\"3\","+
	    		 "\"business_id\":\""+competiton.getId()+"\", "+
	    		 "\"fd_xsjs_bigArea\":\""+competiton.getBigArea()+"\","+
	    		 "\"fd_xsjs_channelId\":\""+competiton.getChannelId()+"\","+
	    		 
	    			 
	    		 "\"fd_xsjs_province\":\""+competiton.getProvince()+"\","+
	    		 "\"fd_xsjs_city\":\""+competiton.getCity()+"\","+
	    		 "\"fd_xsjs_clientId\":\""+competiton.getClientId()+"\","+
	    		 "\"fd_xsjs_partnerUserName\":\""+competiton.getPartnerUserName()+"\","+
	    		 "\"fd_xsjs_partnerUserPhone\":\""+competiton.getPartnerUserPhone()+"\","+
	    		 "\"fd_xsjs_clientUserName\":\""+competiton.getClientUserName()+"\","+
	    		 "\"fd_xsjs_clientUserPhone\":\""+competiton.getClientUserPhone()+"\","+
	    		 "\"fd_xsjs_orgUserName\":\""+competiton.getOrgUserName()+"\","+
	    		 "\"fd_xsjs_orgUserPhone\":\""+competiton.getOrgUserPhone()+"\","+
	    		 
	    			 
	    		 "\"fd_xsjs_lsxtMoney\":\""+competiton.getLsxtMoney()+"\","+
	    		 "\"fd_xsjs_lsxtMonthly\":\""+competiton.getLsxtMonthly()+"\","+
	    		 "\"fd_xsjs_yybcjMonthly\":\""+competiton.getYybcjMonthly()+"\","+
	    		 "\"fd_xsjs_yybcjRatio\":\""+competiton.getYybcjRatio()+"\","+
	    		 "\"fd_xsjs_startDate\":\""+DateUtils.formartDate(competiton.getStartDate(), "yyyy-MM-dd")+"\","+
	    		 "\"fd_xsjs_endDate\":\""+DateUtils.formartDate(competiton.getEndDate(), "yyyy-MM-dd")+"\","+
	    	    
	    		 "\"fd_xsjs_comMonthlyTarget\":\""+competiton.getComMonthlyTarget()+"\","+
	    		 "\"fd_xsjs_comSumTarget\":\""+competiton.getComSumTarget()+"\","+
	    		 
	    			 
	    		 "\"fd_xsjs_days\":\""+competiton.getDays()+"\","+
	    		 "\"fd_xsjs_firstMonthly\":\""+competiton.getFirstMonthly()+"\","+
	    		 "\"fd_xsjs_firstProduct\":\""+competiton.getFirstProduct()+"\","+
	    		 "\"fd_xsjs_firstRatio\":\""+competiton.getFirstRatio()+"\","+
	    		 "\"fd_xsjs_growthRate\":\""+competiton.getGrowthRate()+"\","+
	    		 
	    			 
	    		 "\"fd_xsjs_marketRatio\":\""+competiton.getMarketRatio()+"\","+
	    		 "\"fd_xsjs_budgetRatio\":\""+competiton.getBudgetRatio()+"\","+
	    		 "\"fd_xsjs_partnerRatio\":\""+competiton.getPartnerRatio()+"\","+
	    		 "\"fd_xsjs_chainRatio\":\""+competiton.getChainRatio()+"\","+
	    		 "\"fd_xsjs_orgMonthly\":\""+competiton.getOrgMonthly()+"\","+
	    		 "\"fd_xsjs_orgRatio\":\""+competiton.getOrgRatio()+"\","+
	    		 "\"fd_xsjs_shopMonthly\":\""+competiton.getShopMonthly()+"\","+
	    		 "\"fd_xsjs_shopRatio\":\""+competiton.getShopRatio()+"\",";
	    			 
	    			 
	    			 
	    	     // The four _hj total fields are always sent as the literal 0. The fd_xsjs_fytr
	    	     // object is a detail table, with one array per cost column filled from the
	    	     // entity's list getters.
	    	     String formValues2 = 	"\"fd_xsjs_shopSum\":\""+competiton.getShopSum()+"\","+
	    		 "\"fd_xsjs_shopSumJoin\":\""+competiton.getShopSumJoin()+"\","+
	    		 "\"fd_xsjs_shopThreeMonthly\":\""+competiton.getShopThreeMonthly()+"\","+
	    		 "\"fd_xsjs_threeMonthly\":\""+competiton.getThreeMonthly()+"\","+
	    		 "\"fd_xsjs_sketch\":\""+competiton.getSketch()+"\","+
	    			
	    			 
	    			 
	    		 
	    		 "\"fd_xsjs_ysjlfy_hj\":\""+0+"\","+
	    		 "\"fd_xsjs_jxscdfy_hj\":\""+0+"\","+
	    		 "\"fd_xsjs_sctgjjcdfy_hj\":\""+0+"\","+
	    		 "\"fd_xsjs_lscdfy_hj\":\""+0+"\","+
	    			 
	    			  
	    		 "\"fd_xsjs_fytr\":{"+
	    		 
	    			  "\"fd_xsjs_fytr.fd_xsjs_cost\":[" + competiton.getCosts() + "],"+
	   	    		   "\"fd_xsjs_fytr.fd_xsjs_feeType\":[" + competiton.getfeeTypes() + "],"+
	   	    		 "\"fd_xsjs_fytr.fd_xsjs_chainCost\":[" +competiton.getchainCosts() + "],"+ 
	   	    		 "\"fd_xsjs_fytr.fd_xsjs_marketCost\":[" + competiton.getMarketCosts() + "]," +
	   	    		 "\"fd_xsjs_fytr.fd_xsjs_partnerCost\":[" + competiton.getPartnerCosts() + "],"+
	   	    		 "\"fd_xsjs_fytr.fd_xsjs_places\":[" +  competiton.getPlacess() + "]"+
	   	    		 "}"+ 
	   	    		 "}";
	    		 // The halves must be joined in this order, so that the trailing comma of the
	    		 // first is followed by the next key.
	    		 formValues = formValues+formValues2;		 
		info.setFormValues(formValues);
		
			try {
				srv.addReview(info);
			} catch (Exception e) {
				e.printStackTrace();
				throw AxisFault.makeFault(e);
			}
	}
	
	  /**
     * 创建附件
     * 
     * @throws Exception
     */
	 private List<AttachmentForm> createAllAtts() throws Exception {
	        // Builds two attachments in order, using an empty path and an empty form key; any
	        // failure to read a file propagates as the declared Exception.
	        List<AttachmentForm> attForms = new ArrayList<AttachmentForm>();
	        String fileName = "采购订单说明书1.doc";
	        String path = "";

	        AttachmentForm attForm01 = createAtt(fileName, path,"");
	        /*
	            第二个参数为本地的文件途径
	         */
	        fileName = "采购订单说明书2.doc";

	        AttachmentForm attForm02 = createAtt(fileName, path,"");

	        attForms.add(attForm01);
	        attForms.add(attForm02);

	        return attForms;
	    }
	 /**
	  * Reads the whole file at path into the attachment body and sets its name and the form field
	  * key (pKey). Read errors, such as a missing file, are passed up so that each caller decides
	  * whether to wrap them.
	  */
	 private static AttachmentForm createAtt(String fileName, String path, String pKey) throws Exception {
	        AttachmentForm attForm = new AttachmentForm();
	        attForm.setFdFileName(fileName);
	        attForm.setFdKey(pKey);
	        byte[] data = file2bytes(path);
	        attForm.setFdAttachment(data);
	        return attForm;
	    }
	 
	    /**
	     * The buffer is sized from available() and filled by a single read call. The stream is
	     * closed in finally whether or not the read succeeds, and an IOException from close is
	     * dropped so that it cannot replace the result or the original error.
	     */
	    private static byte[] file2bytes(String fileName) throws Exception {
	        InputStream in = new FileInputStream(fileName);
	        byte[] data = new byte[in.available()];
	        try {
	            in.read(data);
	        } finally {
	            try {
	                in.close();
	            } catch (IOException e) {
	            }
	        }
	        return data;
	    }
	    
	    /**
	     * Reads one local file twice, once through createAtt and once directly. Concatenating the
	     * byte array prints its type and identity hash, not its contents.
	     */
	    public static void main(String[] args) throws Exception {
	        AttachmentForm[] attForms = new AttachmentForm[1];
	        attForms[0] = createAtt("sss","C:\\TimeEventNSIS.log","");
	        byte[] data=file2bytes("C:\\TimeEventNSIS.log");
	        System.err.println("<-------->"+data);
	    }
	    
	    /**
	     * Submits a design record with business_type 4 and returns the new document id, or the
	     * empty string if addReview fails. The caller-supplied name fills fd_des_person, and both
	     * dates include the time of day.
	     */
	    public String addDesign(Design design,String name,String path) throws AxisFault {
	    	String id="";
			IKmReviewWebserviceService srv = new IKmReviewWebserviceServiceProxy();
			
				KmReviewParamterForm info = new KmReviewParamterForm();	//封装参数
				
				info.setDocCreator("{\"LoginName\": \"reviewer@corp.example\"}");
				
				info.setFdTemplateId("14a60437c2abc958774d4db45ff95aa2");  //流程ID，就是流程属性中的流程ID
				
				// These values are concatenated without esc, and the four fd_des_item arrays take
				// the getters' text between brackets, as in the shop table.
				String formValues = "{"+
		    			 "\"business_type\":\"4\","+
		    			 "\"business_id\":\""+design.getId()+"\","+
		    			 "\"fd_des_person\":\""+name+"\", "+
		    			 "\"fd_des_area\":\""+design.getArea()+"\", "+
		    			 "\"fd_des_codeNo\":\""+design.getCodeNo()+"\","+
		    			 "\"fd_des_company\":\""+design.getCompany()+"\","+
		    			 "\"fd_des_qq\":\""+design.getQq()+"\","+
		    			 "\"fd_des_state\":\""+design.getState()+"\","+
		    			 "\"fd_des_phone\":\""+design.getTelephone()+"\","+
		    			 "\"fd_des_theme\":\""+design.getTheme()+"\","+
		    			 "\"fd_des_creatDate\":\""+DateUtils.formartDate(design.getCreatDate(), "yyyy-MM-dd HH:mm:ss")+"\","+
		    			 "\"fd_des_endDate\":\""+DateUtils.formartDate(design.getEndDate(), "yyyy-MM-dd HH:mm:ss")+"\","+
		    			 "\"fd_des_item\":{"+
		    			 "\"fd_des_item.item_code\":["+design.getItemCode()+"],"+
		    			 "\"fd_des_item.photo_comment\":["+design.getPhotoComment()+"],"+
		    			 "\"fd_des_item.photo_width\":["+design.getPhotoWidth()+"],"+
		    			 "\"fd_des_item.photo_height\":["+design.getPhotoHeight()+"]"+
		    			 "}"+
		    			 "}";
				
				List<ShoppeApplyFile> shoppeApplyFile = competitionService.getShoppeApplyFile(design.getId());
				AttachmentForm[] attFormTmps = new AttachmentForm[shoppeApplyFile.size()]; 
				try {
					for(int i = 0 ; i < shoppeApplyFile.size() ; i ++){
						String lastPath = shoppeApplyFile.get(i).getPath().replace("/", "\\");
						attFormTmps[i] = createAtt(shoppeApplyFile.get(i).getFileName(), path+lastPath , "fdAttachment");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// A file that cannot be read ends the call with an AxisFault before anything
					// is submitted.
					throw AxisFault.makeFault(e);
				}
				
				info.setFormValues(formValues);
				info.setAttachmentForms(attFormTmps);
				try {
					id = srv.addReview(info);
				} catch (Exception e) {
					// Submission errors are only printed, so the method returns the initial empty
					// id instead of throwing.
					e.printStackTrace();
				}
				return id;    
		}

	    /**
	     * Submits a dimension survey with business_type 5 and returns the document id, or the
	     * empty string if submission fails. Attachments are gathered the same way as in addDesign.
	     */
	    public String addDimension(Dimension dimension,String name,String path) throws AxisFault {
	    	String id="";
			IKmReviewWebserviceService srv = new IKmReviewWebserviceServiceProxy();
			
				KmReviewParamterForm info = new KmReviewParamterForm();	//封装参数
				info.setDocCreator("{\"LoginName\": \"reviewer@corp.example\"}");
				info.setFdTemplateId("14a84594a3cb40178a3a4344f1eb104d");  //流程ID，就是流程属性中的流程ID
				String formValues = "{"+
		    			 "\"business_type\":\"5\","+
		    			 "\"business_id\":\""+dimension.getId()+"\","+
		    		
		    			 "\"fd_dim_person\":\""+name+"\","+
		    			 "\"fd_dim_area\":\""+dimension.getArea()+"\", "+
		    			 "\"fd_dim_dTypes\":\""+setCheckValue(dimension.getdTypes(),"dTypeY")+"\", "+
		    			 "\"fd_dim_codeNo\":\""+dimension.getCodeNo()+"\","+
		    			 "\"fd_dim_company\":\""+dimension.getCompany()+"\","+
		    			 "\"fd_dim_qq\":\""+dimension.getQq()+"\","+
		    			 "\"fd_dim_state\":\""+dimension.getState()+"\","+
		    			 "\"fd_dim_phone\":\""+dimension.getTelephone()+"\","+
		    			 "\"fd_dim_creatDate\":\""+DateUtils.formartDate(dimension.getCreatDate(), "yyyy-MM-dd HH:mm:ss")+"\","+
		    			 "\"fd_dim_endDate\":\""+DateUtils.formartDate(dimension.getEndDate(), "yyyy-MM-dd HH:mm:ss")+"\","+
		    			 "\"fd_dim_a_comment\":\""+dimension.getaComment()+"\","+
		    			 "\"fd_dim_a_height\":\""+dimension.getaHeight()+"\","+
		    			 "\"fd_dim_a_long\":\""+dimension.getaLong()+"\","+
		    			 "\"fd_dim_a_width\":\""+dimension.getaWidth()+"\","+
		    			 "\"fd_dim_ark\":\""+setCheckValue(dimension.getArks(),"arkY")+"\","+
		    			 "\"fd_dim_ark_height\":\""+dimension.getArkHeight()+"\","+
		    			 "\"fd_dim_b_area\":\""+dimension.getbArea()+"\","+
		    			 "\"fd_dim_b_long\":\""+dimension.getbLong()+"\","+
		    			 "\"fd_dim_b_width\":\""+dimension.getbWidth()+"\","+
		    			 "\"fd_dim_ceil\":\""+setCheckValue(dimension.getCeilings(),"ceilingY")+"\","+
		    			 "\"fd_dim_ceil_comment\":\""+dimension.getcComment()+"\","+
		    			 "\"fd_dim_c_height\":\""+dimension.getcHeight()+"\","+
		    			 "\"fd_dim_door\":\""+setCheckValue(dimension.getDoorHeads(),"doorHeadY")+"\","+
		    			 "\"fd_dim_hang\":\""+setCheckValue(dimension.getHangings(),"hangingY")+"\","+
		    			 "\"fd_dim_o_comment\":\""+dimension.getoComment()+"\","+
		    			 "\"fd_dim_s_stand\":\""+setCheckValue(dimension.getStandards(),"standardY")+"\","+
		    			 "\"fd_dim_s_height\":\""+dimension.getsHeight()+"\","+
		    			 "\"fd_dim_s_long\":\""+dimension.getsLong()+"\","+
		    			 "\"fd_dim_s_width\":\""+dimension.getsWidth()+"\","+
		    			 "\"fd_dim_trade\":\""+dimension.getTradeName()+"\""+
		    			 "}";
				
				// The same file lookup and path joining as addDesign, keyed by the dimension id.
				List<ShoppeApplyFile> shoppeApplyFile = competitionService.getShoppeApplyFile(dimension.getId());
				AttachmentForm[] attFormTmps = new AttachmentForm[shoppeApplyFile.size()]; 
				try {
					for(int i = 0 ; i < shoppeApplyFile.size() ; i ++){
						String lastPath = shoppeApplyFile.get(i).getPath().replace("/", "\\");
						attFormTmps[i] = createAtt(shoppeApplyFile.get(i).getFileName(), path+lastPath , "fdAttachment");
					}
					
				} catch (Exception e) {
					// Unlike addDesign, a read failure is only printed. The loop stops at the
					// first failing file, its slot and those after it stay null, and the array is
					// still sent.
					e.printStackTrace();
				}
				
				info.setFormValues(formValues);
				info.setAttachmentForms(attFormTmps);
				try {
					//服务接口的方法，会返回单据的ID
					 id = srv.addReview(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return id;    
		}
	    
	    /**
	     * Returns "A" only when check equals the expected value and "B" otherwise. Calling equals
	     * on value means check may be null, but value must not be.
	     */
	    public String setCheckValue(String check, String value){
	    	String val = "B";
	    	if(value.equals(check)){
	    		val = "A";
	    	}
	    	return val;
	    }

	    private static String esc(Object v) {
	    	String s = String.valueOf(v);
	    	StringBuilder sb = new StringBuilder(s.length());
	    	for (int i = 0; i < s.length(); i++) {
	    		char c = s.charAt(i);
	    		if (c == '"' || c == '\\') {
	    			sb.append('\\').append(c);
	    		} else if (c < 0x20) {
	    			sb.append(String.format("\\u%04x", (int) c));
	    		} else {
	    			sb.append(c);
	    		}
	    	}
	    	return sb.toString();
	    }
}
