/*
 * Collects submitted role grants in nine separate lists and exposes them as one list through
 * getRoleData, which the controller uses to rebuild a role's permissions.
 */
package com.garlalin.crm.role;

import com.garlalin.crm.entity.RoleF;

import java.util.ArrayList;
import java.util.List;

public class RoleFForm {
	/**
	 * Each list starts empty so getRoleData can concatenate all nine even when the request binds
	 * values to only some of them.
	 */
	List<RoleF>	roleData1= new ArrayList<RoleF>();
	List<RoleF>	roleData2= new ArrayList<RoleF>();
	List<RoleF>	roleData3= new ArrayList<RoleF>();
	List<RoleF>	roleData4= new ArrayList<RoleF>();
	List<RoleF>	roleData5= new ArrayList<RoleF>();
	List<RoleF>	roleData6= new ArrayList<RoleF>();
	List<RoleF>	roleData7= new ArrayList<RoleF>();
	List<RoleF>	roleData8= new ArrayList<RoleF>();
	List<RoleF>	roleData9= new ArrayList<RoleF>();
	public List<RoleF> getRoleData1() {
		return roleData1;
	}
	public void setRoleData1(List<RoleF> roleData1) {
		this.roleData1 = roleData1;
	}
	public List<RoleF> getRoleData2() {
		return roleData2;
	}
	public void setRoleData2(List<RoleF> roleData2) {
		this.roleData2 = roleData2;
	}
	public List<RoleF> getRoleData3() {
		return roleData3;
	}
	public void setRoleData3(List<RoleF> roleData3) {
		this.roleData3 = roleData3;
	}
	public List<RoleF> getRoleData4() {
		return roleData4;
	}
	public void setRoleData4(List<RoleF> roleData4) {
		this.roleData4 = roleData4;
	}
	public List<RoleF> getRoleData5() {
		return roleData5;
	}
	public void setRoleData5(List<RoleF> roleData5) {
		this.roleData5 = roleData5;
	}
	public List<RoleF> getRoleData6() {
		return roleData6;
	}
	public void setRoleData6(List<RoleF> roleData6) {
		this.roleData6 = roleData6;
	}
	public List<RoleF> getRoleData7() {
		return roleData7;
	}
	public void setRoleData7(List<RoleF> roleData7) {
		this.roleData7 = roleData7;
	}
	public List<RoleF> getRoleData8() {
		return roleData8;
	}
	public void setRoleData8(List<RoleF> roleData8) {
		this.roleData8 = roleData8;
	}
	public List<RoleF> getRoleData9() {
		return roleData9;
	}
	public void setRoleData9(List<RoleF> roleData9) {
		this.roleData9 = roleData9;
	}
	/**
	 * Builds a new list on each call, in order from roleData1 to roleData9. Two entries in
	 * roleData1 and three in roleData4 give five, with roleData1's entries first. Adding to or
	 * removing from the returned list does not change the fields.
	 */
	public List<RoleF> getRoleData(){
		List<RoleF> list  = new ArrayList<RoleF>();
		list.addAll(roleData1);
		list.addAll(roleData2);
		list.addAll(roleData3);
		list.addAll(roleData4);
		list.addAll(roleData5);
		list.addAll(roleData6);
		list.addAll(roleData7);
		list.addAll(roleData8);
		list.addAll(roleData9);
		return list;
	}
}
