/*
 * Computes sales progress percentages by comparing summed TargetData month values against a Target
 * built from one or more Target entries. Each period is handled twice: the unsuffixed members use
 * targetList and targetDataList, and the members ending in 2 use targetList2 and targetDataList2.
 * Callers fill the lists through the add and set methods before reading any result. getTarget and
 * getTarget2 merge their list once and cache the merged object, so entries added after the first
 * read are ignored. The percentage getters read both sides through these methods, and the
 * year-over-year getters compare the two sets.
 */
package com.garlalin.crm.target;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.util.MathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * With ignoreUnknown, Jackson skips JSON properties that have no matching member instead of
 * failing. When an instance is serialized as a bean, each public get method below is read as a
 * property, which runs the merge in getTarget and getTarget2.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TargetWrap {
	
	
	/**
	 * Merges targetList month by month into its first element and returns that element. The merge
	 * writes into the caller's first Target object, so that object no longer holds its own figures
	 * afterwards. Returns null when nothing was added.
	 */
	public Target getTarget() {
		// The cache makes repeat calls cheap and stops the sums from being added again on each
		// call. It also means addTarget and addTargetList have no effect on this result after the
		// first call.
		if (this.target != null) {
			return this.target;
		}
		
		if (this.targetList == null || this.targetList.size() == 0) {
			return null;
		}
		// The first entry serves as the accumulator. A single-entry list returns that entry
		// unchanged.
		Target t = this.targetList.get(0);
		for (Target target : this.targetList) {
			// The comparison is by reference. The accumulator is skipped, and so is any later slot
			// that holds the same instance, so an object added twice counts once. Equal but
			// distinct objects are still added together.
			if (t != target) {
				// M1 to M12 are summed, with null treated as 0; S1 to S4 and Y follow from them.
				// Example: M1 values 100, null and 50 merge to 150.
				t.setM1(vNull(t.getM1())+vNull(target.getM1()));
				t.setM2(vNull(t.getM2())+vNull(target.getM2()));
				t.setM3(vNull(t.getM3())+vNull(target.getM3()));
				
				t.setM4(vNull(t.getM4())+vNull(target.getM4()));
				t.setM5(vNull(t.getM5())+vNull(target.getM5()));
				t.setM6(vNull(t.getM6())+vNull(target.getM6()));
				
				t.setM7(vNull(t.getM7())+vNull(target.getM7()));
				t.setM8(vNull(t.getM8())+vNull(target.getM8()));
				t.setM9(vNull(t.getM9())+vNull(target.getM9()));
				
				t.setM10(vNull(t.getM10())+vNull(target.getM10()));
				t.setM11(vNull(t.getM11())+vNull(target.getM11()));
				t.setM12(vNull(t.getM12())+vNull(target.getM12()));
			}
		}
		// Stores the merged entry so that later calls return it directly.
		this.target = t;
		
		return this.target;
	}
	
	/**
	 * Appends to the list that getTarget merges. This has no effect once getTarget has cached its
	 * result.
	 */
	public void addTargetList(List<Target> target) {
		this.targetList.addAll(target);
	}
	
	public void addTarget(Target target) {
		this.targetList.add(target);
	}

	/**
	 * Holds the merged Target cached by getTarget. It stays null until the first call on a
	 * non-empty targetList.
	 */
	Target target;
	/**
	 * Holds the entries whose month values are summed by getM1Data to getM12Data. The unsuffixed
	 * progress getters use these sums as numerators.
	 */
	List<TargetData> targetDataList = new ArrayList<TargetData>();
	/**
	 * Holds the Target entries merged by getTarget. Their merged values are the denominators of
	 * the unsuffixed progress getters.
	 */
	List<Target> targetList = new ArrayList<Target>();
	/**
	 * Holds the cache for getTarget2, which works the same way as target does for getTarget.
	 */
	Target target2;

	/**
	 * Returns the live list, so changes made by the caller change the sums.
	 */
	public List<TargetData> getTargetDataList() {
		return targetDataList;
	}
	
	/**
	 * Replaces the list rather than copying it.
	 */
	public void setTargetDataList(List<TargetData> targetDataList) {
		this.targetDataList = targetDataList;
	}
	
	public void addTargetDataList(List<TargetData> targetData) {
		this.targetDataList.addAll(targetData);
	}
	
	public void addTargetData(TargetData targetData) {
		this.targetDataList.add(targetData);
	}

	
	/**
	 * ===================================================================
	 * 计算实际销售金额*********************************************************
	 * ===================================================================
	 */
	
	/**
	 * 一月
	 */
	public Double getM1Data() {
		// Starts at zero, so an empty list gives 0.0 rather than null. Each null month value
		// counts as 0.
		Double result = 0d;
		for (TargetData targetData : this.targetDataList) {
			result += (targetData.getM1() == null ? 0.0 : targetData.getM1().doubleValue());
		}
		return result;
	}
	
	/**
	 * Uses the same summation as getM1Data, over month 2.
	 */
	public Double getM2Data(){
		Double result = 0d;
		for (TargetData targetData : this.targetDataList) {
			result += (targetData.getM2() == null ? 0.0 : targetData.getM2().doubleValue());
		}
		return result;
	}
	
	public Double getM3Data() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList) {
			result += (targetData.getM3() == null ? 0.0 : targetData.getM3().doubleValue());
		}
		return result;
	}
	
	public Double getM4Data() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList) {
			result += (targetData.getM4() == null ? 0.0 : targetData.getM4().doubleValue());
		}
		return result;
	}
	
	public Double getM5Data() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList) {
			result += (targetData.getM5() == null ? 0.0 : targetData.getM5().doubleValue());
		}
		return result;
	}
	
	public Double getM6Data() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList) {
			result += (targetData.getM6() == null ? 0.0 : targetData.getM6().doubleValue());
		}
		return result;
	}
	
	public Double getM7Data() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList) {
			result += (targetData.getM7() == null ? 0.0 : targetData.getM7().doubleValue());
		}
		return result;
	}
	
	public Double getM8Data() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList) {
			result += (targetData.getM8() == null ? 0.0 : targetData.getM8().doubleValue());
		}
		return result;
	}
	
	public Double getM9Data() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList) {
			result += (targetData.getM9() == null ? 0.0 : targetData.getM9().doubleValue());
		}
		return result;
	}
	
	public Double getM10Data() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList) {
			result += (targetData.getM10() == null ? 0.0 : targetData.getM10().doubleValue());
		}
		return result;
	}
	
	public Double getM11Data() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList) {
			result += (targetData.getM11() == null ? 0.0 : targetData.getM11().doubleValue());
		}
		return result;
	}
	
	public Double getM12Data() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList) {
			result += (targetData.getM12() == null ? 0.0 : targetData.getM12().doubleValue());
		}
		return result;
	}
	
	/**
	 * Each call walks targetDataList three times, because every month sum is computed again rather
	 * than cached.
	 */
	public Double getS1Data() {
		return getM1Data() + getM2Data() + getM3Data();
	}
	
	public Double getS2Data() {
		return getM4Data() + getM5Data() + getM6Data();		
	}
	
	public Double getS3Data() {
		return getM7Data() + getM8Data() + getM9Data();
	}
	
	public Double getS4Data() {
		return getM10Data() + getM11Data() + getM12Data();
	}
	
	/**
	 * Adds the four quarter sums, so the whole list is walked twelve times per call.
	 */
	public Double getYearData() {
		return getS1Data() + getS2Data() + getS3Data() + getS4Data();
	}
	/**
	 * ===================================================================
	 * 计算实际销售金额*********************************************************
	 * ===================================================================
	 */
	
	
	
	
	
	/**
	 * ===================================================================
	 * 计算  本季度实际 / 计划 === 季度目标完成率*********************************************************
	 * ===================================================================
	 */
	
	public String getM1Progress() {
		// A zero actual returns "0%" before getTarget is called at all.
		if (getM1Data() == null || getM1Data() == 0) {
			return "0%";
		}
		// A null or zero month value on the merged Target also gives "0%", which avoids dividing
		// by zero.
		if (getTarget().getM1() == null || getTarget().getM1() == 0) {
			return "0%";
		}
		// Example: data 150 and target 200 give 150 / 200 * 100 = 75.0. That is passed to
		// MathUtils.m2 with 1, and "%" is appended to the result. Actual above target gives values
		// over 100.
		return MathUtils.m2(getM1Data() / getTarget().getM1() * 100 , 1) + "%";
	}
	public String getM2Progress() {
		if (getM2Data() == null || getM2Data() == 0) {
			return "0%";
		}
		if (getTarget().getM2() == null || getTarget().getM2() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM2Data() / getTarget().getM2() * 100 , 1) + "%";
	}
	public String getM3Progress() {
		if (getM3Data() == null || getM3Data() == 0) {
			return "0%";
		}
		if (getTarget().getM3() == null || getTarget().getM3() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM3Data() / getTarget().getM3() * 100 , 1) + "%";
	}
	public String getM4Progress() {
		if (getM4Data() == null || getM4Data() == 0) {
			return "0%";
		}
		if (getTarget().getM4() == null || getTarget().getM4() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM4Data() / getTarget().getM4() * 100 , 1) + "%";
	}
	public String getM5Progress() {
		if (getM5Data() == null || getM5Data() == 0) {
			return "0%";
		}
		if (getTarget().getM5() == null || getTarget().getM5() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM5Data() / getTarget().getM5() * 100 , 1) + "%";
	}
	public String getM6Progress() {
		if (getM6Data() == null || getM6Data() == 0) {
			return "0%";
		}
		if (getTarget().getM6() == null || getTarget().getM6() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM6Data() / getTarget().getM6() * 100 , 1) + "%";
	}
	public String getM7Progress() {
		if (getM7Data() == null || getM7Data() == 0) {
			return "0%";
		}
		if (getTarget().getM7() == null || getTarget().getM7() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM7Data() / getTarget().getM7() * 100 , 1) + "%";
	}
	public String getM8Progress() {
		if (getM8Data() == null || getM8Data() == 0) {
			return "0%";
		}
		if (getTarget().getM8() == null || getTarget().getM8() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM8Data() / getTarget().getM8() * 100 , 1) + "%";
	}
	public String getM9Progress() {
		if (getM9Data() == null || getM9Data() == 0) {
			return "0%";
		}
		if (getTarget().getM9() == null || getTarget().getM9() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM9Data() / getTarget().getM9() * 100 , 1) + "%";
	}
	public String getM10Progress() {
		if (getM10Data() == null || getM10Data() == 0) {
			return "0%";
		}
		if (getTarget().getM10() == null || getTarget().getM10() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM10Data() / getTarget().getM10() * 100 , 1) + "%";
	}
	public String getM11Progress() {
		if (getM11Data() == null || getM11Data() == 0) {
			return "0%";
		}
		if (getTarget().getM11() == null || getTarget().getM11() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM11Data() / getTarget().getM11() * 100 , 1) + "%";
	}
	public String getM12Progress() {
		if (getM12Data() == null || getM12Data() == 0) {
			return "0%";
		}
		if (getTarget().getM12() == null || getTarget().getM12() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM12Data() / getTarget().getM12() * 100 , 1) + "%";
	}
	
	
	/**
	 * The numerator is the sum of three months from getS1Data. The denominator is the merged
	 * Target's own S1 value, not a sum of its M1 to M3.
	 */
	public String getS1Progress() {
		if (getS1Data() == null || getS1Data() == 0) {
			return "0%";
		}
		if (getTarget().getS1() == null || getTarget().getS1() == 0) {
			return "0%";
		}
		return MathUtils.m2(getS1Data() / getTarget().getS1() * 100 , 1) + "%";
	}
	public String getS2Progress() {
		if (getS2Data() == null || getS2Data() == 0) {
			return "0%";
		}
		if (getTarget().getS2() == null || getTarget().getS2() == 0) {
			return "0%";
		}
		return MathUtils.m2(getS2Data() / getTarget().getS2() * 100 , 1) + "%";
	}
	public String getS3Progress() {
		if (getS3Data() == null || getS3Data() == 0) {
			return "0%";
		}
		if (getTarget().getS3() == null || getTarget().getS3() == 0) {
			return "0%";
		}
		return MathUtils.m2(getS3Data() / getTarget().getS3() * 100 , 1) + "%";
	}
	public String getS4Progress() {
		if (getS4Data() == null || getS4Data() == 0) {
			return "0%";
		}
		if (getTarget().getS4() == null || getTarget().getS4() == 0) {
			return "0%";
		}
		return MathUtils.m2(getS4Data() / getTarget().getS4() * 100 , 1) + "%";
	}
	
	/**
	 * Compares the combined S1 and S2 actuals against the combined S1 and S2 target values. A null
	 * getTarget leaves the denominator at 0.
	 */
	public String getThisYear1() {
		Double y1 = MathUtils.add(getS1Data() == null ? 0d : getS1Data() , getS2Data() == null ? 0d : getS2Data());
		// Each null part is replaced by 0 before MathUtils.add, so one missing quarter does not
		// block the other.
		Double y2 = getTarget() == null ? 0d : MathUtils.add(getTarget().getS1() == null ? 0d : getTarget().getS1() , getTarget().getS2() == null ? 0d : getTarget().getS2());
		// Either side being zero returns "0%". The division runs only when both sides are
		// non-zero.
		if (y1 == 0) {
			return "0%";
		}
		if (y2 == 0) {
			return "0%";
		}
		
		return MathUtils.m2(y1 / y2 * 100 , 1) + "%";
	}
	
	/**
	 * Follows the same steps as getThisYear1, using S3 and S4.
	 */
	public String getThisYear2() {
		Double y1 = MathUtils.add(getS3Data() == null ? 0d : getS3Data() , getS4Data() == null ? 0d : getS4Data());
		Double y2 = getTarget() == null ? 0d : MathUtils.add(getTarget().getS3() == null ? 0d : getTarget().getS3() , getTarget().getS4() == null ? 0d : getTarget().getS4());
		if (y1 == 0) {
			return "0%";
		}
		if (y2 == 0) {
			return "0%";
		}
		
		return MathUtils.m2(y1 / y2 * 100 , 1) + "%";
	}
	
	
	/**
	 * The denominator is the merged Target's Y value, not the sum of its quarters.
	 */
	public String getYearProgress() {
		if (getYearData() == null || getYearData() == 0) {
			return "0%";
		}
		if (getTarget().getY() == null || getTarget().getY() == 0) {
			return "0%";
		}
		
		return MathUtils.m2(getYearData() / getTarget().getY() * 100 , 1) + "%";
		
	}
	
	
	/**
	 * ===================================================================
	 * 计算  本季度实际 / 计划 === 季度目标完成率*********************************************************
	 * ===================================================================
	 */
	
	
	
	/**
	 * ===================================================================
	 * 计算  本季度实际 / 计划 === 季度目标完成率   数字版*********************************************************
	 * ===================================================================
	 */
	/**
	 * 计算全年进度
	 */
	public String getYearProgressNum(){
		// Gives the same figure as getYearProgress, but without the percent sign. Its zero cases
		// return "0" instead of "0%".
		if (getYearData() == null || getYearData()== 0)
			return "0";
		if (getTarget().getY() == null || getTarget().getY() == 0)
			 return "0";
		return MathUtils.m2(getYearData()/getTarget().getY()*100,1)+"";
	}
	
	/**
	 * Example: data 30 and target 40 give 75.0. That is passed to MathUtils.m2 with 1 and then
	 * turned into a string with no "%".
	 */
	public String getM1ProgressNum(){
		if (getM1Data() == null || getM1Data() == 0)
			return "0";
		if (getTarget().getM1() == null || getTarget().getM1() == 0)
			 return "0";
		return MathUtils.m2(getM1Data()/getTarget().getM1()*100,1)+"";
	}
	
	public String getM2ProgressNum(){
		if (getM2Data() == null || getM2Data() == 0)
			return "0";
		if (getTarget().getM2() == null || getTarget().getM2() == 0)
			 return "0";
		return MathUtils.m2(getM2Data()/getTarget().getM2()*100,1)+"";
	}
	
	public String getM3ProgressNum(){
		if (getM3Data() == null || getM3Data() == 0)
			return "0";
		if (getTarget().getM3() == null || getTarget().getM3() == 0)
			 return "0";
		return MathUtils.m2(getM3Data()/getTarget().getM3()*100,1)+"";
	}
	
	public String getM4ProgressNum(){
		if (getM4Data() == null || getM4Data() == 0)
			return "0";
		if (getTarget().getM4() == null || getTarget().getM4() == 0)
			 return "0";
		return MathUtils.m2(getM4Data()/getTarget().getM4()*100,1)+"";
	}
	
	public String getM5ProgressNum(){
		if (getM5Data() == null || getM5Data() == 0)
			return "0";
		if (getTarget().getM5() == null || getTarget().getM5() == 0)
			 return "0";
		return MathUtils.m2(getM5Data()/getTarget().getM5()*100,1)+"";
	}
	
	public String getM6ProgressNum(){
		if (getM6Data() == null || getM6Data() == 0)
			return "0";
		if (getTarget().getM6() == null || getTarget().getM6() == 0)
			 return "0";
		return MathUtils.m2(getM6Data()/getTarget().getM6()*100,1)+"";
	}
	
	public String getM7ProgressNum(){
		if (getM7Data() == null || getM7Data() == 0)
			return "0";
		if (getTarget().getM7() == null || getTarget().getM7() == 0)
			 return "0";
		return MathUtils.m2(getM7Data()/getTarget().getM7()*100,1)+"";
	}
	
	public String getM8ProgressNum(){
		if (getM8Data() == null || getM8Data() == 0)
			return "0";
		if (getTarget().getM8() == null || getTarget().getM8() == 0)
			 return "0";
		return MathUtils.m2(getM8Data()/getTarget().getM8()*100,1)+"";
	}
	
	public String getM9ProgressNum(){
		if (getM9Data() == null || getM9Data() == 0)
			return "0";
		if (getTarget().getM9() == null || getTarget().getM9() == 0)
			 return "0";
		return MathUtils.m2(getM9Data()/getTarget().getM9()*100,1)+"";
	}
	
	public String getM10ProgressNum(){
		if (getM10Data() == null || getM10Data() == 0)
			return "0";
		if (getTarget().getM10() == null || getTarget().getM10() == 0)
			 return "0";
		return MathUtils.m2(getM10Data()/getTarget().getM10()*100,1)+"";
	}
	
	public String getM11ProgressNum(){
		if (getM11Data() == null || getM11Data() == 0)
			return "0";
		if (getTarget().getM11() == null || getTarget().getM11() == 0)
			 return "0";
		return MathUtils.m2(getM11Data()/getTarget().getM11()*100,1)+"";
	}
	
	public String getM12ProgressNum(){
		if (getM12Data() == null || getM12Data() == 0)
			return "0";
		if (getTarget().getM12() == null || getTarget().getM12() == 0)
			 return "0";
		return MathUtils.m2(getM12Data()/getTarget().getM12()*100,1)+"";
	}

	/**
	 * ===================================================================
	 * 计算  本季度实际 / 计划 === 季度目标完成率   数字版*********************************************************
	 * ===================================================================
	 */
	
	
	
	
	
	/**
	 * 去年******************************************************************************************************
	 */
	public Target getTarget2() {
		// Mirrors getTarget for targetList2. It writes into the first element of that list and
		// caches the result in target2.
		if (this.target2 != null) {
			return target2;
		}
		
		if (targetList2 == null || targetList2.size() == 0) {
			return null;
		}
		// The first entry of targetList2 is changed in place. Duplicate references are skipped,
		// just as in getTarget.
		Target t = targetList2.get(0);
		for (Target target : targetList2) {
			if (t != target) {
				t.setM1(vNull(t.getM1()) + vNull(target.getM1()));
				t.setM2(vNull(t.getM2()) + vNull(target.getM2()));
				t.setM3(vNull(t.getM3()) + vNull(target.getM3()));
				
				t.setM4(vNull(t.getM4()) + vNull(target.getM4()));
				t.setM5(vNull(t.getM5()) + vNull(target.getM5()));
				t.setM6(vNull(t.getM6()) + vNull(target.getM6()));
				
				t.setM7(vNull(t.getM7()) + vNull(target.getM7()));
				t.setM8(vNull(t.getM8()) + vNull(target.getM8()));
				t.setM9(vNull(t.getM9()) + vNull(target.getM9()));
				
				t.setM10(vNull(t.getM10()) + vNull(target.getM10()));
				t.setM11(vNull(t.getM11()) + vNull(target.getM11()));
				t.setM12(vNull(t.getM12()) + vNull(target.getM12()));
			}
		}
		// After this point, calls to addTarget2 or addTargetList2 no longer change what this
		// method returns.
		target2 = t;
		return target2;
	}
	
	/**
	 * Holds the TargetData entries summed by the methods ending in Data2. These sums are the
	 * numerators of the getters ending in 2.
	 */
	List<TargetData> targetDataList2 = new ArrayList<TargetData>();
	/**
	 * Holds the Target entries that getTarget2 merges into the denominators.
	 */
	List<Target> targetList2 = new ArrayList<Target>();
	
	public void addTargetList2(List<Target> target) {
		this.targetList2.addAll(target);
	}
	
	public void addTarget2(Target target) {
		this.targetList2.add(target);
	}
	
	public List<TargetData> getTargetDataList2() {
		return targetDataList2;
	}
	
	public void setTargetDataList2(List<TargetData> targetDataList) {
		this.targetDataList2 = targetDataList;
	}
	
	public void addTargetDataList2(List<TargetData> targetData) {
		this.targetDataList2.addAll(targetData);
	}
	
	public void addTargetData2(TargetData targetData) {
		this.targetDataList2.add(targetData);
	}

	
	/**
	 * Sums month 1 over targetDataList2, with null counted as 0. An empty list gives 0.0.
	 */
	public Double getM1Data2() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList2) {
			result += (targetData.getM1() == null ? 0.0 : targetData.getM1().doubleValue());
		}
		return result;
	}
	
	public Double getM2Data2(){
		Double result = 0d;
		for (TargetData targetData : this.targetDataList2) {
			result += (targetData.getM2() == null ? 0.0 : targetData.getM2().doubleValue());
		}
		return result;
	}
	
	public Double getM3Data2() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList2) {
			result += (targetData.getM3() == null ? 0.0 : targetData.getM3().doubleValue());
		}
		return result;
	}
	
	public Double getM4Data2() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList2) {
			result += (targetData.getM4() == null ? 0.0 : targetData.getM4().doubleValue());
		}
		return result;
	}
	
	public Double getM5Data2() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList2) {
			result += (targetData.getM5() == null ? 0.0 : targetData.getM5().doubleValue());
		}
		return result;
	}
	
	public Double getM6Data2() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList2) {
			result += (targetData.getM6() == null ? 0.0 : targetData.getM6().doubleValue());
		}
		return result;
	}
	
	public Double getM7Data2() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList2) {
			result += (targetData.getM7() == null ? 0.0 : targetData.getM7().doubleValue());
		}
		return result;
	}
	
	public Double getM8Data2() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList2) {
			result += (targetData.getM8() == null ? 0.0 : targetData.getM8().doubleValue());
		}
		return result;
	}
	
	public Double getM9Data2() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList2) {
			result += (targetData.getM9() == null ? 0.0 : targetData.getM9().doubleValue());
		}
		return result;
	}
	
	public Double getM10Data2() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList2) {
			result += (targetData.getM10() == null ? 0.0 : targetData.getM10().doubleValue());
		}
		return result;
	}
	
	public Double getM11Data2() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList2) {
			result += (targetData.getM11() == null ? 0.0 : targetData.getM11().doubleValue());
		}
		return result;
	}
	
	public Double getM12Data2() {
		Double result = 0d;
		for (TargetData targetData : this.targetDataList2) {
			result += (targetData.getM12() == null ? 0.0 : targetData.getM12().doubleValue());
		}
		return result;
	}
	
	/**
	 * Uses the same quarter grouping as getS1Data, applied to the second data list.
	 */
	public Double getS1Data2() {
		return getM1Data2() + getM2Data2() + getM3Data2();
	}
	
	public Double getS2Data2() {
		return getM4Data2() + getM5Data2() + getM6Data2();		
	}
	
	public Double getS3Data2() {
		return getM7Data2() + getM8Data2() + getM9Data2();
	}
	
	public Double getS4Data2() {
		return getM10Data2() + getM11Data2() + getM12Data2();
	}
	
	/**
	 * Adds the four quarter sums of the second list.
	 */
	public Double getYearData2() {
		return getS1Data2() + getS2Data2() + getS3Data2() + getS4Data2();
	}
	
	
	
	
	/**
	 * ===================================================================
	 * 计算  去年同期实际 / 计划 === 季度目标完成率*********************************************************
	 * ===================================================================
	 */
	
	public String getM1Progress2() {
		// A zero sum returns "0%" before getTarget2 is called.
		if (getM1Data2() == null || getM1Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getM1() == null || getTarget2().getM1() == 0) {
			return "0%";
		}
		// Example: data 90 and target 120 give 75.0. That is passed to MathUtils.m2 with 1, and
		// "%" is appended.
		return MathUtils.m2(getM1Data2() / getTarget2().getM1() * 100 , 1) + "%";
	}
	public String getM2Progress2() {
		if (getM2Data2() == null || getM2Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getM2() == null || getTarget2().getM2() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM2Data2() / getTarget2().getM2() * 100 , 1) + "%";
	}
	public String getM3Progress2() {
		if (getM3Data2() == null || getM3Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getM3() == null || getTarget2().getM3() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM3Data2() / getTarget2().getM3() * 100 , 1) + "%";
	}
	public String getM4Progress2() {
		if (getM4Data2() == null || getM4Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getM4() == null || getTarget2().getM4() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM4Data2() / getTarget2().getM4() * 100 , 1) + "%";
	}
	public String getM5Progress2() {
		if (getM5Data2() == null || getM5Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getM5() == null || getTarget2().getM5() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM5Data2() / getTarget2().getM5() * 100 , 1) + "%";
	}
	public String getM6Progress2() {
		if (getM6Data2() == null || getM6Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getM6() == null || getTarget2().getM6() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM6Data2() / getTarget2().getM6() * 100 , 1) + "%";
	}
	public String getM7Progress2() {
		if (getM7Data2() == null || getM7Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getM7() == null || getTarget2().getM7() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM7Data2() / getTarget2().getM7() * 100 , 1) + "%";
	}
	public String getM8Progress2() {
		if (getM8Data2() == null || getM8Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getM8() == null || getTarget2().getM8() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM8Data2() / getTarget2().getM8() * 100 , 1) + "%";
	}
	public String getM9Progress2() {
		if (getM9Data2() == null || getM9Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getM9() == null || getTarget2().getM9() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM9Data2() / getTarget2().getM9() * 100 , 1) + "%";
	}
	public String getM10Progress2() {
		if (getM10Data2() == null || getM10Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getM10() == null || getTarget2().getM10() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM10Data2() / getTarget2().getM10() * 100 , 1) + "%";
	}
	public String getM11Progress2() {
		if (getM11Data2() == null || getM11Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getM11() == null || getTarget2().getM11() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM11Data2() / getTarget2().getM11() * 100 , 1) + "%";
	}
	public String getM12Progress2() {
		if (getM12Data2() == null || getM12Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getM12() == null || getTarget2().getM12() == 0) {
			return "0%";
		}
		return MathUtils.m2(getM12Data2() / getTarget2().getM12() * 100 , 1) + "%";
	}
	
	
	/**
	 * Divides by the S1 value stored on the merged Target from getTarget2.
	 */
	public String getS1Progress2() {
		if (getS1Data2() == null || getS1Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getS1() == null || getTarget2().getS1() == 0) {
			return "0%";
		}
		return MathUtils.m2(getS1Data2() / getTarget2().getS1() * 100 , 1) + "%";
	}
	public String getS2Progress2() {
		if (getS2Data2() == null || getS2Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getS2() == null || getTarget2().getS2() == 0) {
			return "0%";
		}
		return MathUtils.m2(getS2Data2() / getTarget2().getS2() * 100 , 1) + "%";
	}
	public String getS3Progress2() {
		if (getS3Data2() == null || getS3Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getS3() == null || getTarget2().getS3() == 0) {
			return "0%";
		}
		return MathUtils.m2(getS3Data2() / getTarget2().getS3() * 100 , 1) + "%";
	}
	public String getS4Progress2() {
		if (getS4Data2() == null || getS4Data2() == 0) {
			return "0%";
		}
		if (getTarget2().getS4() == null || getTarget2().getS4() == 0) {
			return "0%";
		}
		return MathUtils.m2(getS4Data2() / getTarget2().getS4() * 100 , 1) + "%";
	}

	
	/**
	 * Uses the same steps as getThisYear1 on the second data set. The null check on getTarget2 is
	 * made before any of its quarters are read.
	 */
	public String getPastYear1() {
		Double y1 = MathUtils.add(getS1Data2() == null ? 0d : getS1Data2() , getS2Data2() == null ? 0d : getS2Data2());
		Double y2 = 0d;
		if (getTarget2() != null) {
			y2= MathUtils.add(getTarget2().getS1() == null ? 0d : getTarget2().getS1() , getTarget2().getS2() == null ? 0d : getTarget2().getS2());
		}
		if (y1 == 0) {
			return "0%";
		}
		if (y2 == 0) {
			return "0%";
		}
		return MathUtils.m2(y1 / y2 * 100 , 1) + "%";
	}
	
	/**
	 * Follows getPastYear1, using S3 and S4.
	 */
	public String getPastYear2() {
		Double y1 = MathUtils.add(getS3Data2() == null ? 0d : getS3Data2() , getS4Data2() == null ? 0d : getS4Data2());
		Double y2 = 0d;
		if (getTarget2() != null) {
			y2= MathUtils.add(getTarget2().getS3() == null ? 0d : getTarget2().getS3() , getTarget2().getS4() == null ? 0d : getTarget2().getS4());
		}
		if (y1 == 0) {
			return "0%";
		}
		if (y2 == 0) {
			return "0%";
		}
		return MathUtils.m2(y1 / y2 * 100 , 1) + "%";
	}
	
	
	/**
	 * Uses the merged Target's Y value from getTarget2 as the denominator.
	 */
	public String getYearProgress2() {
		if (getYearData2() == null || getYearData2() == 0) {
			return "0%";
		}
		if (getTarget2().getY() == null || getTarget2().getY() == 0) {
			return "0%";
		}
		return MathUtils.m2(getYearData2() / getTarget2().getY() * 100 , 1) + "%";
	}
	
	/**
	 * ===================================================================
	 * 计算  去年同期实际 / 计划 === 季度目标完成率*********************************************************
	 * ===================================================================
	 */

	
	/**
	 * ===================================================================
	 * 计算  本年/去年  进度   =========同比*********************************************************
	 * ===================================================================
	 */
	
	public String getY1Progress() {
		// Computes the numerator with MathUtils.sub. Its inputs are this year's combined S1 and S2
		// actuals and the combined S1 and S2 actuals from the second data set.
		Double y1 = MathUtils.sub(MathUtils.add(getS1Data() == null ? 0d : getS1Data() , getS2Data() == null ? 0d : getS2Data()),
				MathUtils.add(getS1Data2() == null ? 0d : getS1Data2() , getS2Data2() == null ? 0d : getS2Data2()));
		
		Double y2 = 0d; 
		// The denominator is built only when getTarget2 is not null. It combines S1 and S2 from
		// both getTarget and getTarget2, using MathUtils.add and MathUtils.sub in the same way as
		// the numerator.
		if (getTarget2() != null) {
			y2 = MathUtils.sub(MathUtils.add(getTarget().getS1() == null ? 0d : getTarget().getS1() , getTarget().getS2() == null ? 0d : getTarget().getS2()),
					MathUtils.add(getTarget2().getS1() == null ? 0d : getTarget2().getS1() , getTarget2().getS2() == null ? 0d : getTarget2().getS2()));
		}
		// Only a zero denominator short-circuits. A zero numerator still goes through the
		// division, and negative values pass through to the result.
		if (y2 == 0d) {
			return "0%";
		}
		return MathUtils.m2(y1 / y2 * 100 , 1) + "%";
	}
	/**
	 * Follows getY1Progress, using S3 and S4 of both data sets and both Targets.
	 */
	public String getY2Progress() {
		Double y1 = MathUtils.sub(MathUtils.add(getS3Data() == null ? 0d : getS3Data() , getS4Data() == null ? 0d : getS4Data()),
				MathUtils.add(getS3Data2() == null ? 0d : getS3Data2() , getS4Data2() == null ? 0d : getS4Data2()));
		
		Double y2 = 0d;
		if (getTarget2() != null) {
			y2 = MathUtils.sub(MathUtils.add(getTarget().getS3() == null ? 0d : getTarget().getS3() , getTarget().getS4() == null ? 0d : getTarget().getS4()),
					MathUtils.add(getTarget2().getS3() == null ? 0d : getTarget2().getS3() , getTarget2().getS4() == null ? 0d : getTarget2().getS4()));
		}
		if (y2 == 0d) {
			return "0%";
		}
		return MathUtils.m2(y1 / y2 * 100 , 1) + "%";
	}
	
	
	
	
	/**
	 * Maps null to 0 so that the merge loops can add month values that were never set.
	 */
	private Double vNull(Double db) {
		if (db == null) {
			db = 0d;
		}
		return db;
	}
}
