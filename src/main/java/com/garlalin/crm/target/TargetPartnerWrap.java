/*
 * Combines the planned targets of one or more pacts with a list of actual target data rows, and
 * reports monthly, quarterly and yearly totals and completion percentages. Pacts are added through
 * addTarget or addTargetList. The first getPactMbo call folds them into a single pact and caches
 * it in pactMbo. Data rows collect in targetDataList, and each getMxData call re-sums one month
 * over that list when asked. The progress methods divide such a sum by the matching planned value
 * from getPactMbo, so every pact must be added before getPactMbo or any progress method is first
 * called.
 */
package com.garlalin.crm.target;

import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.util.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class TargetPartnerWrap {

	/**
	 * Cached merged pact. Once it is set, getPactMbo returns it unchanged, so pacts added
	 * afterwards never reach the totals.
	 */
	PactMbo pactMbo;
	/**
	 * Actual figures summed by the getMxData methods. The whole list can be replaced through
	 * setTargetDataList.
	 */
	List<TargetData> targetDataList = new ArrayList<TargetData>();
	/**
	 * Source pacts in insertion order. The first element is the one that receives the summed
	 * months.
	 */
	List<PactMbo> pctMboList = new ArrayList<PactMbo>();

	// Sums the monthly targets of all added pacts into the first one and caches the result
	public PactMbo getPactMbo() {
		if(pactMbo != null){
			return pactMbo;
		}
		// With no pacts the result is null and nothing is cached, so a later call tries again once
		// pacts exist.
		if(pctMboList == null || pctMboList.size() == 0){
			return null;
		}
		// The first pact is used itself, not a copy, so its month fields are overwritten with the
		// totals and any other holder of that object sees them change.
		PactMbo t = pctMboList.get(0);
		for(PactMbo target : pctMboList){
			// The reference comparison skips only the first pact. The same object added twice
			// elsewhere is summed twice, while a repeat of the first one is skipped. Example:
			// pacts with month1 values 10, null and 5 leave the first pact with 10+0 = 10, then
			// 10+5 = 15.
			if(t != target){
				t.setMonth1((t.getMonth1() == null ? 0 : t.getMonth1()) + (target.getMonth1() == null ? 0 : target.getMonth1()));
				t.setMonth2((t.getMonth2() == null ? 0 : t.getMonth2()) + (target.getMonth2() == null ? 0 : target.getMonth2()));
				t.setMonth3((t.getMonth3() == null ? 0 : t.getMonth3()) + (target.getMonth3() == null ? 0 : target.getMonth3()));
				t.setMonth4((t.getMonth4() == null ? 0 : t.getMonth4()) + (target.getMonth4() == null ? 0 : target.getMonth4()));
				t.setMonth5((t.getMonth5() == null ? 0 : t.getMonth5()) + (target.getMonth5() == null ? 0 : target.getMonth5()));
				t.setMonth6((t.getMonth6() == null ? 0 : t.getMonth6()) + (target.getMonth6() == null ? 0 : target.getMonth6()));
				t.setMonth7((t.getMonth7() == null ? 0 : t.getMonth7()) + (target.getMonth7() == null ? 0 : target.getMonth7()));
				t.setMonth8((t.getMonth8() == null ? 0 : t.getMonth8()) + (target.getMonth8() == null ? 0 : target.getMonth8()));
				t.setMonth9((t.getMonth9() == null ? 0 : t.getMonth9()) + (target.getMonth9() == null ? 0 : target.getMonth9()));
				t.setMonth10((t.getMonth10() == null ? 0 : t.getMonth10()) + (target.getMonth10() == null ? 0 : target.getMonth10()));
				t.setMonth11((t.getMonth11() == null ? 0 : t.getMonth11()) + (target.getMonth11() == null ? 0 : target.getMonth11()));
				t.setMonth12((t.getMonth12() == null ? 0 : t.getMonth12()) + (target.getMonth12() == null ? 0 : target.getMonth12()));
			}
		}
		// Month1 to Month12 are summed above, with a null value counted as zero; S1 to S4 and Y
		// are read from the summed months.
		pactMbo = t;
		return pactMbo;
	}

	public void addTargetList(List<PactMbo> target){
		// Appends every given pact. This only affects the totals if it is called before the first
		// getPactMbo call.
		pctMboList.addAll(target);
	}

	public void addTarget(PactMbo target){
		// Duplicates are kept; the reference check in getPactMbo decides whether a repeated pact
		// is counted.
		pctMboList.add(target);
	}

	public List<TargetData> getTargetDataList() {
		return targetDataList;
	}

	public void setTargetDataList(List<TargetData> targetDataList) {
		// Keeps the given list itself, so later addTargetData calls append to the caller's list
		// and the caller's own changes show up in the sums.
		this.targetDataList = targetDataList;
	}

	public void addTargetDataList(List<TargetData> targetData){
		// Appends to whichever list is current, including one passed in through setTargetDataList.
		this.targetDataList.addAll(targetData);
	}

	public void addTargetData(TargetData targetData){
		this.targetDataList.add(targetData);
	}

	public Double getM1Data(){
		// Walks the whole list on every call and counts a null month value as zero; an empty list
		// gives 0.0.
		Double result = 0.0;
		for(TargetData targetData : targetDataList){
			result += targetData.getM1() == null ? 0 : targetData.getM1();
		}
		return result;
	}
	public Double getM2Data(){
		Double result = 0.0;
		for(TargetData targetData : targetDataList){
			result +=  targetData.getM2() == null ? 0 : targetData.getM2();
		}
		return result;
	}
	public Double getM3Data(){
		Double result = 0.0;
		for(TargetData targetData : targetDataList){
			result +=  targetData.getM3() == null ? 0 : targetData.getM3();
		}
		return result;
	}
	public Double getM4Data(){
		Double result = 0.0;
		for(TargetData targetData : targetDataList){
			result +=  targetData.getM4() == null ? 0 : targetData.getM4();
		}
		return result;
	}
	public Double getM5Data(){
		Double result = 0.0;
		for(TargetData targetData : targetDataList){
			result +=  targetData.getM5() == null ? 0 : targetData.getM5();
		}
		return result;
	}
	public Double getM6Data(){
		Double result = 0.0;
		for(TargetData targetData : targetDataList){
			result +=  targetData.getM6() == null ? 0 : targetData.getM6();
		}
		return result;
	}
	public Double getM7Data(){
		Double result = 0.0;
		for(TargetData targetData : targetDataList){
			result +=  targetData.getM7() == null ? 0 : targetData.getM7();
		}
		return result;
	}
	public Double getM8Data(){
		Double result = 0.0;
		for(TargetData targetData : targetDataList){
			result +=  targetData.getM8() == null ? 0 : targetData.getM8();
		}
		return result;
	}
	public Double getM9Data(){
		Double result = 0.0;
		for(TargetData targetData : targetDataList){
			result +=  targetData.getM9() == null ? 0 : targetData.getM9();
		}
		return result;
	}
	public Double getM10Data(){
		Double result = 0.0;
		for(TargetData targetData : targetDataList){
			result +=  targetData.getM10() == null ? 0 : targetData.getM10();
		}
		return result;
	}
	public Double getM11Data(){
		Double result = 0.0;
		for(TargetData targetData : targetDataList){
			result +=  targetData.getM11() == null ? 0 : targetData.getM11();
		}
		return result;
	}
	public Double getM12Data(){
		Double result = 0.0;
		for(TargetData targetData : targetDataList){
			result +=  targetData.getM12() == null ? 0 : targetData.getM12();
		}
		return result;
	}
	public Double getS1Data(){
		// Quarter total from three monthly sums, so 10, 20 and 30 give 60.0. Each part walks
		// targetDataList again.
		return getM1Data()+getM2Data()+getM3Data();
	}
	public Double getS2Data(){
		return getM4Data()+getM5Data()+getM6Data();
	}
	public Double getS3Data(){
		return getM7Data()+getM8Data()+getM9Data();
	}
	public Double getS4Data(){
		return getM10Data()+getM11Data()+getM12Data();
	}
	public Double getYearData(){
		// Yearly total as the sum of the four quarters, which walks targetDataList twelve times
		// per call.
		return getS1Data()+getS2Data()+getS3Data()+getS4Data();
	}
	public String getM1Progress(){
		// A zero actual total returns "0%" before getPactMbo is touched. Past this check at least
		// one pact must have been added, because the planned value is read from getPactMbo()
		// directly.
		if(getM1Data()== null || getM1Data() == 0){
			return "0%";
		}
		// A missing or zero plan also gives "0%", which keeps the division below from using a zero
		// divisor.
		if(getPactMbo().getMonth1() == null || getPactMbo().getMonth1() == 0){
			return "0%";
		}

		// Example: actual 30 against plan 120 gives 30/120*100 = 25.0, which is passed with 1 to
		// MathUtils.m2, and "%" is appended to its result.
		return MathUtils.m2(getM1Data()/getPactMbo().getMonth1()*100,1)+"%";
	}
	public String getM2Progress(){
		if(getM2Data() == null || getM2Data() == 0){
			return "0%";
		}
		if(getPactMbo().getMonth2() == null || getPactMbo().getMonth2() == 0){
			return "0%";
		}

		return MathUtils.m2(getM2Data()/getPactMbo().getMonth2()*100,1)+"%";
	}
	public String getM3Progress(){
		if(getM3Data() == null || getM3Data() == 0){
			return "0%";
		}
		if(getPactMbo().getMonth3() == null || getPactMbo().getMonth3() == 0){
			return "0%";
		}

		return MathUtils.m2(getM3Data()/getPactMbo().getMonth3()*100,1)+"%";
	}
	public String getM4Progress(){
		if(getM4Data() == null || getM4Data() == 0){
			return "0%";
		}
		if(getPactMbo().getMonth4() == null || getPactMbo().getMonth4() == 0){
			return "0%";
		}

		return MathUtils.m2(getM4Data()/getPactMbo().getMonth4()*100,1)+"%";
	}
	public String getM5Progress(){
		if(getM5Data() == null || getM5Data() == 0){
			return "0%";
		}
		if(getPactMbo().getMonth5() == null || getPactMbo().getMonth5() == 0){
			return "0%";
		}

		return MathUtils.m2(getM5Data()/getPactMbo().getMonth5()*100,1)+"%";
	}
	public String getM6Progress(){
		if(getM6Data() == null || getM6Data() == 0){
			return "0%";
		}
		if(getPactMbo().getMonth6() == null || getPactMbo().getMonth6() == 0){
			return "0%";
		}

		return MathUtils.m2(getM6Data()/getPactMbo().getMonth6()*100,1)+"%";
	}
	public String getM7Progress(){
		if(getM7Data() == null || getM7Data() == 0){
			return "0%";
		}
		if(getPactMbo().getMonth7() == null || getPactMbo().getMonth7() == 0){
			return "0%";
		}

		return MathUtils.m2(getM7Data()/getPactMbo().getMonth7()*100,1)+"%";
	}
	public String getM8Progress(){
		if(getM8Data() == null || getM8Data() == 0){
			return "0%";
		}
		if(getPactMbo().getMonth8() == null || getPactMbo().getMonth8() == 0){
			return "0%";
		}

		return MathUtils.m2(getM8Data()/getPactMbo().getMonth8()*100,1)+"%";
	}
	public String getM9Progress(){
		if(getM9Data() == null || getM9Data() == 0){
			return "0%";
		}
		if(getPactMbo().getMonth9() == null || getPactMbo().getMonth9() == 0){
			return "0%";
		}

		return MathUtils.m2(getM9Data()/getPactMbo().getMonth9()*100,1)+"%";
	}
	public String getM10Progress(){
		if(getM10Data() == null || getM10Data() == 0){
			return "0%";
		}
		if(getPactMbo().getMonth10() == null || getPactMbo().getMonth10() == 0){
			return "0%";
		}

		return MathUtils.m2(getM10Data()/getPactMbo().getMonth10()*100,1)+"%";
	}
	public String getM11Progress(){
		if(getM11Data() == null || getM11Data() == 0){
			return "0%";
		}
		if(getPactMbo().getMonth11() == null || getPactMbo().getMonth11() == 0){
			return "0%";
		}

		return MathUtils.m2(getM11Data()/getPactMbo().getMonth11()*100,1)+"%";
	}
	/**
	 * Same pattern as the other months, reading the twelfth month of both the data rows and the
	 * merged pact.
	 */
	public String getM12Progress(){
		if(getM12Data() == null || getM12Data() == 0){
			return "0%";
		}
		if(getPactMbo().getMonth12() == null || getPactMbo().getMonth12() == 0){
			return "0%";
		}

		return MathUtils.m2(getM12Data()/getPactMbo().getMonth12()*100,1)+"%";
	}
	public String getS1Progress(){
		if(getS1Data() == null || getS1Data() == 0){
			return "0%";
		}
		// Quarter progress compares the summed data with the pact's own S1 value; this class does
		// not add the pact's month fields up itself.
		if(getPactMbo().getS1() == null || getPactMbo().getS1() == 0){
			return "0%";
		}

		return MathUtils.m2(getS1Data()/getPactMbo().getS1()*100,1)+"%";
	}
	public String getS2Progress(){
		if(getS2Data() == null || getS2Data() == 0){
			return "0%";
		}
		if(getPactMbo().getS2() == null || getPactMbo().getS2() == 0){
			return "0%";
		}

		return MathUtils.m2(getS2Data()/getPactMbo().getS2()*100,1)+"%";
	}
	public String getS3Progress(){
		if(getS3Data() == null || getS3Data() == 0){
			return "0%";
		}
		if(getPactMbo().getS3() == null || getPactMbo().getS3() == 0){
			return "0%";
		}

		return MathUtils.m2(getS3Data()/getPactMbo().getS3()*100,1)+"%";
	}
	public String getS4Progress(){
		if(getS4Data() == null || getS4Data() == 0){
			return "0%";
		}
		if(getPactMbo().getS4() == null || getPactMbo().getS4() == 0){
			return "0%";
		}

		return MathUtils.m2(getS4Data()/getPactMbo().getS4()*100,1)+"%";
	}
	/**
	 * Same pattern for the whole year, with the plan taken from getY() and the actual value built
	 * from all four quarter sums.
	 */
	public String getYearProgress(){
		if(getYearData() == null || getYearData() == 0){
			return "0%";
		}
		if(getPactMbo().getY() == null || getPactMbo().getY() == 0){
			return "0%";
		}

		return MathUtils.m2(getYearData()/getPactMbo().getY()*100,1)+"%";
	}

	/**
	 * Same computation as getM1Progress, but it returns the bare number as a string, with "0"
	 * instead of "0%" for the zero and missing-plan cases.
	 */
	public String getM1ProgressNum() {
		if(getM1Data() == null || getM1Data() == 0){
			return "0";
		}
		// As in the percentage variant, reaching this line with a nonzero data sum needs at least
		// one pact, since getPactMbo() is dereferenced.
		if(getPactMbo().getMonth1() == null || getPactMbo().getMonth1() == 0){
			return "0";
		}

		return MathUtils.m2(getM1Data()/getPactMbo().getMonth1()*100,1) + "";
	}
	public String getM2ProgressNum() {
		if(getM2Data() == null || getM2Data() == 0){
			return "0";
		}
		if(getPactMbo().getMonth2() == null || getPactMbo().getMonth2() == 0){
			return "0";
		}

		return MathUtils.m2(getM2Data()/getPactMbo().getMonth2()*100,1) + "";
	}
	public String getM3ProgressNum() {
		if(getM3Data() == null || getM3Data() == 0){
			return "0";
		}
		if(getPactMbo().getMonth3() == null || getPactMbo().getMonth3() == 0){
			return "0";
		}

		return MathUtils.m2(getM3Data()/getPactMbo().getMonth3()*100,1) + "";
	}
	public String getM4ProgressNum() {
		if(getM4Data() == null || getM4Data() == 0){
			return "0";
		}
		if(getPactMbo().getMonth4() == null || getPactMbo().getMonth4() == 0){
			return "0";
		}

		return MathUtils.m2(getM4Data()/getPactMbo().getMonth4()*100,1) + "";
	}
	public String getM5ProgressNum() {
		if(getM5Data() == null || getM5Data() == 0){
			return "0";
		}
		if(getPactMbo().getMonth5() == null || getPactMbo().getMonth5() == 0){
			return "0";
		}

		return MathUtils.m2(getM5Data()/getPactMbo().getMonth5()*100,1) + "";
	}
	public String getM6ProgressNum() {
		if(getM6Data() == null || getM6Data() == 0){
			return "0";
		}
		if(getPactMbo().getMonth6() == null || getPactMbo().getMonth6() == 0){
			return "0";
		}

		return MathUtils.m2(getM6Data()/getPactMbo().getMonth6()*100,1) + "";
	}
	public String getM7ProgressNum() {
		if(getM7Data() == null || getM7Data() == 0){
			return "0";
		}
		if(getPactMbo().getMonth7() == null || getPactMbo().getMonth7() == 0){
			return "0";
		}

		return MathUtils.m2(getM7Data()/getPactMbo().getMonth7()*100,1) + "";
	}
	public String getM8ProgressNum() {
		if(getM8Data() == null || getM8Data() == 0){
			return "0";
		}
		if(getPactMbo().getMonth8() == null || getPactMbo().getMonth8() == 0){
			return "0";
		}

		return MathUtils.m2(getM8Data()/getPactMbo().getMonth8()*100,1) + "";
	}
	public String getM9ProgressNum() {
		if(getM9Data() == null || getM9Data() == 0){
			return "0";
		}
		if(getPactMbo().getMonth9() == null || getPactMbo().getMonth9() == 0){
			return "0";
		}

		return MathUtils.m2(getM9Data()/getPactMbo().getMonth9()*100,1) + "";
	}
	public String getM10ProgressNum() {
		if(getM10Data() == null || getM10Data() == 0){
			return "0";
		}
		if(getPactMbo().getMonth10() == null || getPactMbo().getMonth10() == 0){
			return "0";
		}

		return MathUtils.m2(getM10Data()/getPactMbo().getMonth10()*100,1) + "";
	}
	public String getM11ProgressNum() {
		if(getM11Data() == null || getM11Data() == 0){
			return "0";
		}
		if(getPactMbo().getMonth11() == null || getPactMbo().getMonth11() == 0){
			return "0";
		}

		return MathUtils.m2(getM11Data()/getPactMbo().getMonth11()*100,1) + "";
	}
	/**
	 * The twelfth-month numeric variant follows the same zero checks before dividing.
	 */
	public String getM12ProgressNum() {
		if(getM12Data() == null || getM12Data() == 0){
			return "0";
		}
		if(getPactMbo().getMonth12() == null || getPactMbo().getMonth12() == 0){
			return "0";
		}

		// Concatenating an empty string turns the MathUtils.m2 result into its String form, with
		// no "%" appended.
		return MathUtils.m2(getM12Data()/getPactMbo().getMonth12()*100,1) + "";
	}
}
