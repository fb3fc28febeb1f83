/*
 * Groups the CRM's status and type codes as nested enums. Each constant carries the string code
 * that getValue returns; for example, ApplyState.notpass returns "3". Codes repeat across enums:
 * "0" is draft in ApplyState, ConfigTpye and AuditState. A stored code therefore only has meaning
 * together with the enum it came from. Only AuditState also turns its code into a display label.
 */
package com.garlalin.crm.common;

public class TCBJEnum {
	
	/**
	 * Scope has no code field, so its constant names themselves are the only values it can offer.
	 */
	public enum Scope{
		person,company;
	}
	
	public enum SendOrReceiveState{
		sending("1"),sended("2"),received("3");
		
		private final String value;
		
		public String getValue() {
			return value;
		}
		
		SendOrReceiveState(String value) {
	        this.value = value;
	    }
	}
	
	public enum ApplyType{
		add("1"),edit("2");
		
		private final String value;
		
		public String getValue() {
			return value;
		}
		
		ApplyType(String value) {
	        this.value = value;
	    }
		
	}
	
	public enum DealState{
		dealing("1"),dealed("2");
		
		private final String value;
		
		public String getValue() {
			return value;
		}
		
		DealState(String value) {
	        this.value = value;
	    }
	}
	
	public enum ApplyState{// 申请状态
		draft("0"),audit("1"),pass("2"),notpass("3"),del("9");// 草稿/已提交/通过/不通过/已删除
		
		private final String value;
		
		public String getValue() {
			return value;
		}
		
		ApplyState(String value) {
	        this.value = value;
	    }
	}
	
	
	/**
	 * ConfigTpye codes run from "0" to "7" and then jump to "9" for del, the same deleted code
	 * that ApplyState and AuditState use.
	 */
	public enum ConfigTpye {
		draft("0"), ready("1"), going("2"),stop("3"),end("4"),produce("5"),adjustpass("6"),adjustnopass("7"), del("9");
		
		private final String value;
		
		public String getValue() {
			return value;
		}
		
		ConfigTpye(String value) {
	        this.value = value;
	    }
	}
	
	public enum AuditState {// 审批状态
		/**
		 * Codes are strings, so sub-codes such as "1-0" and "4-1" can sit beside plain ones.
		 * Sorting by these strings is lexical, not numeric.
		 */
		draft("0"), audit("1"), auditNoPass("1-0"), approve("2"), approveNoPass("2-0"), approvePass("3"), balancePass("4"), billing("4-1"),balanceNoPass("4-2"),sended("5"),received("6"),cspapprove("7"),cspapproveNoPass("8"), del("9");
		
		private final String value;
		
		public String getValue() {
			return value;
		}
		
		/**
		 * Compares the stored code against each known code in turn. Every constant has a branch,
		 * for example billing ("4-1") returns 已开单. The "未知" fallback is reached only for a
		 * constant added without its own branch.
		 */
		public String getName() { 
		   if(value.equals("0"))return "草稿"; 
		   if(value.equals("1"))return "待确认"; 
		   if(value.equals("1-0"))return "确认不通过"; 
		   if(value.equals("2"))return "待审批"; 
		   if(value.equals("2-0"))return "审批不通过"; 
		   if(value.equals("3"))return "审批通过"; 
		   if(value.equals("4"))return "财务通过"; 
		   if(value.equals("4-2"))return "财务不通过"; 
		   if(value.equals("4-1"))return "已开单"; 
		   if(value.equals("5"))return "已发货"; 
		   if(value.equals("6"))return "已收货"; 
		   if(value.equals("7"))return "CSP审批通过";
		   if(value.equals("8"))return "CSP审批不通过";
		   if(value.equals("9"))return "已删除"; 
		   return "未知";
		}
		
		AuditState(String value) {
	        this.value = value;
	    }
	}

	public enum OrderNature{//订货单性质
		buy("1"),rtn("2");
		
		private final String value;
		
		public String getValue() {
			return value;
		}
		
		OrderNature(String value) {
	        this.value = value;
	    }
	}
}
