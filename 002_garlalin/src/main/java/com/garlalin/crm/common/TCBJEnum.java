/*
 * Groups shared enums, most of which carry a string code read through getValue.
 */
package com.garlalin.crm.common;

/**
 * 公用枚举
 */
public class TCBJEnum {
	/**
	 * Scope carries no code, so a constant is identified only by its name or ordinal.
	 */
	public enum Scope {
		person, company
	}

	/**
	 * dealing is stored as "1" and dealed as "2".
	 */
	public enum DealState {
		dealing("1"), dealed("2");
		private final String value;

		public String getValue() {
			return value;
		}

		DealState(String i) {
			value = i;
		}
	}

	/**
	 * The codes run from "1" for sending to "3" for received.
	 */
	public enum SendOrReceiveState {
		sending("1"),sended("2"),received("3");
		private final String value;

		public String getValue() {
			return value;
		}

		SendOrReceiveState(String i) {
			value = i;
		}
	}
	
	public enum ApplyType {
		add("1"),edit("2");
		private final String value;

		public String getValue() {
			return value;
		}

		ApplyType(String i) {
			value = i;
		}
	}

	/**
	 * The codes run from "0" to "3", and del jumps to "9".
	 */
	public enum ApplyState {
		draft("0"),audit("1"),pass("2"),notpass("3"),del("9");
		private final String value;

		public String getValue() {
			return value;
		}

		ApplyState(String i) {
			value = i;
		}
	}
	/**
	 * Rejections use compound codes: "1-0" means rejected at confirmation and "2-0" means rejected
	 * at approval.
	 */
	public enum AuditState {
		draft("0"), audit("1"), auditNoPass("1-0"), approve("2"),approveNoPass("2-0"),approvePass("3"),balancePass("4"),sended("5"),received("6"),cspapprove("7"),cspapproveNoPass("8"),del("9");
		private final String value;

		public String getValue() {
			return value;
		}
		/**
		 * Maps this constant's code to a Chinese display label through an if chain. Every branch
		 * returns, and any code not listed gives "未知".
		 */
		public String getName(){
		    if(this.value.equals("0")){
		    	return "草稿";
		    }else if(this.value.equals("1")){
		    	return "待确认";
		    }else if(this.value.equals("1-0")){
		    	return "确认不通过";
		    }else if(this.value.equals("2")){
		    	return "待审批";
		    }else if(this.value.equals("2-0")){
		    	return "审批不通过";
		    }else if(this.value.equals("3")){
		    	return "审批通过";
		    }else if(this.value.equals("4")){
		    	return "财务通过";
		    }else if(this.value.equals("5")){
		    	return "已发货";
		    }else if(this.value.equals("6")){
		    	return "已收货";
		    }if(this.value.equals("7")){
		    	return "CSP审批通过";
		    }else if(this.value.equals("8")){
		    	return "CSP审批不通过";
		    }else if(this.value.equals("9")){
		    	return "已删除";
		    }else {
		    	return "未知";
		    }
		}
		AuditState(String i) {
			value = i;
		}
	}
	/**
	 * buy is "1" and rtn is "2".
	 */
	public enum OrderNature {
		buy("1"), rtn("2");
		private final String value;

		public String getValue() {
			return value;
		}

		OrderNature(String i) {
			value = i;
		}
	}
}
