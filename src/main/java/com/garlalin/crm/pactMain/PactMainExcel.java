/*
 * Groups a list of PactMain records with lists of their five child types in one bean. Each list
 * starts empty, so a new instance returns non-null lists from its getters. The getters return the
 * live lists, so callers can add to them in place. The setters store the given reference, which
 * replaces the whole list.
 */
package com.garlalin.crm.pactMain;

import com.garlalin.crm.entity.PactActivit;
import com.garlalin.crm.entity.PactChannel;
import com.garlalin.crm.entity.PactExpense;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.PactResourc;

import java.util.ArrayList;
import java.util.List;

public class PactMainExcel {

	private List<PactMain> pactMain = new ArrayList<PactMain>();
	
	private List<PactMbo> pactMbo = new ArrayList<PactMbo>();
	
	private List<PactResourc> pactResourc = new ArrayList<PactResourc>();
	
	private List<PactChannel> pactChannel = new ArrayList<PactChannel>();
	
	private List<PactActivit> pactActivit = new ArrayList<PactActivit>();

	private List<PactExpense> pactExpense = new ArrayList<PactExpense>();
	
	public List<PactMain> getPactMain() {
		return pactMain;
	}

	/**
	 * Passing null here makes getPactMain return null; the same holds for the other setters.
	 */
	public void setPactMain(List<PactMain> pactMain) {
		this.pactMain = pactMain;
	}

	public List<PactMbo> getPactMbo() {
		return pactMbo;
	}

	public void setPactMbo(List<PactMbo> pactMbo) {
		this.pactMbo = pactMbo;
	}

	public List<PactResourc> getPactResourc() {
		return pactResourc;
	}

	public void setPactResourc(List<PactResourc> pactResourc) {
		this.pactResourc = pactResourc;
	}

	public List<PactChannel> getPactChannel() {
		return pactChannel;
	}

	public void setPactChannel(List<PactChannel> pactChannel) {
		this.pactChannel = pactChannel;
	}

	public List<PactActivit> getPactActivit() {
		return pactActivit;
	}

	public void setPactActivit(List<PactActivit> pactActivit) {
		this.pactActivit = pactActivit;
	}

	public List<PactExpense> getPactExpense() {
		return pactExpense;
	}

	public void setPactExpense(List<PactExpense> pactExpense) {
		this.pactExpense = pactExpense;
	}
	
}
