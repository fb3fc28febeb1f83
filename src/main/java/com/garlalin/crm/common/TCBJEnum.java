/*
 * Groups the status and type codes of partner applications, orders and configs as nested enums.
 * Each constant carries the string code given in its constructor, and getValue reads it back;
 * Scope alone carries no code. AuditState also turns its code into a Chinese label through
 * getName.
 */
package com.garlalin.crm.common;

public class TCBJEnum {
	
	/**
	 * With no code field, a Scope constant is known only by its name, so renaming person or
	 * company changes that value.
	 */
	public enum Scope{
		person,
		company;
	}
	
	public enum ApplyType{
		/** 跟随后台修改枚举值   */
		add("1"),
		edit("2");
		
		private final String value;
		public String getValue() {
			return value;
		}
		
		ApplyType(String value) {
			this.value = value;
		}
	}
	
	/**
	 * 合作伙伴申请状态
	 *
	 */
	public enum ApplyState{
		/** 跟随后台修改枚举值   */
		draft("0"),
		audit("1"),
		pass("2"),
		notpass("3"),
		
		/**
		 * The codes jump from 3 to 9, which keeps del apart from the numbered steps.
		 */
		del("9");
		
		private final String value;
		public String getValue() {
			return value;
		}
		
		ApplyState(String value) {
			this.value = value;
		}
	}
	
	public enum AuditState{
		/** 跟随后台修改枚举值   */
		draft("0"),//草稿
		audit("1"),//待确认
		/**
		 * A code with a -0 suffix marks the rejected result of the step with that number, as 1-0
		 * follows 1 and 2-0 follows 2.
		 */
		auditNoPass("1-0"),//确认不通过
		approve("2"),//待审批
		approveNoPass("2-0"),//审批不通过
		approvePass("3"),//审批通过
		balancePass("4"),//财务通过
		/**
		 * 4-1 and 4-2 branch from 4 in the same way, one for an issued bill and one for a finance
		 * refusal.
		 */
		billing("4-1"),//已开单
		balanceNoPass("4-2"),//财务不通过
		sended("5"),//已发货
		received("6"),//已收货
		cspapprove("7"),//csp审批通过
	    cspapproveNoPass("8"),//csp审批不通过
		del("9"),
		verify("10");//待核实
		private final String value;
		public String getValue() {
			return value;
		}
		/**
		 * Compares the code string rather than the constant. Since every constant has a case, the
		 * 未知 branch is reached only if a constant is added without a matching case here.
		 */
		public String getName(){
			if(value.equals("0"))
				return "草稿";
			else if(value.equals("1"))
				return "待确认";
			else if(value.equals("1-0"))
				return "确认不通过";
			else if(value.equals("2"))
				return "待审批";
			else if(value.equals("2-0"))
				return "审批不通过";
			else if(value.equals("3"))
				return "审批通过";
			else if(value.equals("4"))
				return "财务通过";
			else if(value.equals("4-1"))
				return "已开单";
			else if(value.equals("4-2"))
				return "财务不通过";
			else if(value.equals("5"))
				return "已发货";
			else if(value.equals("6"))
				return "已收货";
			else if(value.equals("7"))
				return "CSP审批通过";
			else if(value.equals("8"))
				return "CSP审批不通过";
			else if(value.equals("9"))
				return "已删除";
			else if(value.equals("10"))
				return "待核实";
			else 
				return "未知";
		}
		
		AuditState(String value) {
			this.value = value;
		}
	}
	
	/**
	 * 发货/收货状态
	 *
	 */
	public enum SendOrReceiveState{
		/** 跟随后台修改枚举值   */
		sending("1"),
		sended("2"),
		received("3");
		
		private final String value;
		public String getValue() {
			return value;
		}
		
		SendOrReceiveState(String value) {
			this.value = value;
		}
	}
	/**
	 * 订单性质
	 *
	 */
	public enum OrderNature{
		/** 跟随后台修改枚举值   */
		buy("1"),
		rtn("2");
		
		private final String value;
		public String getValue() {
			return value;
		}
		
		OrderNature(String value) {
			this.value = value;
		}
	}
	
	public enum DealState{
		/** 跟随后台修改枚举值   */
		dealing("1"),
		dealed("2");
		
		private final String value;
		public String getValue() {
			return value;
		}
		
		DealState(String value) {
			this.value = value;
		}
	}
	
	public enum ConfigTpye{
		/** 跟随后台修改枚举值   */
		draft("0"),
		ready("1"),
		going("2"),
		stop("3"),
		end("4"),
		produce("5"),
		adjustpass("6"),
		adjustnopass("7"),
		
		/**
		 * As in ApplyState, del uses 9, which leaves 8 unused in this enum.
		 */
		del("9");
		
		private final String value;
		public String getValue() {
			return value;
		}
		
		ConfigTpye(String value) {
			this.value = value;
		}
	}
}
