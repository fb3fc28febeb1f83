/*
 * Holds one training request: who applies and who handles it, where and when the session runs,
 * what equipment it needs and which product it promotes. Fields are plain values filled through
 * setters or by Jackson, which skips unknown properties. The Name getters hand stored codes or ids
 * to Cache and return the result; five flag fields share one lookup key, and the training type
 * uses another. No getter changes state, so calls may come in any order.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TrainApply  extends BaseEntity  implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
	 * the fields remain compatible.
	 */
	private static final long serialVersionUID = -5159609729772929650L;
	private String id;//编号
	private String agent;//经办人
	private String applyerId;//申请人
	/**
	 * java.util.Date carries both date and time; nothing in this class truncates it to a day.
	 */
	private Date applyDt;//日期
	private String city;//城市
	private String phone;//电话
	private String title;//培训主题
	/**
	 * trainNo and trainCount are boxed Short, so they hold -32768 to 32767 and stay null when
	 * absent rather than defaulting to zero.
	 */
	private Short trainNo;//第几场
	private String trainType;//培训方式
	private Short trainCount;//培训人数
	private String address;//培训地点
	private String agentChannel;//代理渠道
	private String chainName;//连锁名称
	private String channelBrand;//渠道品牌
	private String contact;//顾客联系人
	private String content;//培训内容
	/**
	 * hasBox, hasLookCd, hasProjector, isMain and isSite are stored as code strings, not booleans;
	 * their Name getters all translate them through the same YOW key.
	 */
	private String hasBox;//需要组合音箱
	private String hasLookCd;//需要VCD
	private String hasProjector;//需要投影仪
	private String isMain;//是否主推产品
	private String isSite;//是否驻点
	/**
	 * Only the product id is stored; nothing in this class resolves it to a name.
	 */
	private String productId;//主推产品
	private String remark;//备注
	private String state;//状态
	private String tel;//手机号码
        /**
         * Package-private with no initial value, so it stays null until setFileList is called,
         * unlike the empty lists in ShoppeApply; code that iterates it must check for null.
         */
        List<ShoppeApplyFile> fileList;


        /**
         * Returns the stored list reference itself, so changes a caller makes to it show up in
         * this object.
         */
        public List<ShoppeApplyFile> getFileList() {
            return fileList;
        }

        public void setFileList(List<ShoppeApplyFile> fileList) {
            this.fileList = fileList;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAgent() {
            return agent;
        }

        public void setAgent(String agent) {
            this.agent = agent;
        }

        public String getApplyerId() {
            return applyerId;
        }

        /**
         * Uses Cache.getEmployeeName for the applicant id, the same lookup ShoppeApply uses in
         * getApplyName.
         */
        public String getApplyerName() {
            return Cache.getEmployeeName(getApplyerId());
        }
        
        public void setApplyerId(String applyerId) {
            this.applyerId = applyerId;
        }

        public Date getApplyDt() {
            return applyDt;
        }

        public void setApplyDt(Date applyDt) {
            this.applyDt = applyDt;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Short getTrainNo() {
            return trainNo;
        }

        public void setTrainNo(Short trainNo) {
            this.trainNo = trainNo;
        }

        public String getTrainType() {
            return trainType;
        }
        /**
         * Looks up the training type code under the TRAIN_TYPE key; a null trainType is passed to
         * Cache unchanged.
         */
        public String getTrainTypeName(){
            return Cache.getItemName("TRAIN_TYPE", getTrainType());
        }

        public void setTrainType(String trainType) {
            this.trainType = trainType;
        }

        public Short getTrainCount() {
            return trainCount;
        }

        public void setTrainCount(Short trainCount) {
            this.trainCount = trainCount;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAgentChannel() {
            return agentChannel;
        }

        public void setAgentChannel(String agentChannel) {
            this.agentChannel = agentChannel;
        }

        public String getChainName() {
            return chainName;
        }

        public void setChainName(String chainName) {
            this.chainName = chainName;
        }

        public String getChannelBrand() {
            return channelBrand;
        }

        public void setChannelBrand(String channelBrand) {
            this.channelBrand = channelBrand;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getHasBox() {
            return hasBox;
        }
        /**
         * Each flag Name getter returns exactly what Cache.getItemName gives for the YOW key and
         * the stored code; no fallback text is added here.
         */
        public String getHasBoxName() {
            return Cache.getItemName("YOW", getHasBox());
        }
        
        public void setHasBox(String hasBox) {
            this.hasBox = hasBox;
        }

        public String getHasLookCd() {
            return hasLookCd;
        }
        
        public String getHasLookCdName() {
            return Cache.getItemName("YOW", getHasLookCd());
        }

        public void setHasLookCd(String hasLookCd) {
            this.hasLookCd = hasLookCd;
        }

        public String getHasProjector() {
            return hasProjector;
        }
        
        public String getHasProjectorName() {
            return Cache.getItemName("YOW", getHasProjector());
        }
        public void setHasProjector(String hasProjector) {
            this.hasProjector = hasProjector;
        }

        public String getIsMain() {
            return isMain;
        }
        
        public String getIsMainName() {
            return Cache.getItemName("YOW", getIsMain());
        }
        public void setIsMain(String isMain) {
            this.isMain = isMain;
        }

        public String getIsSite() {
            return isSite;
        }
        
        public String getIsSiteName() {
            return Cache.getItemName("YOW", getIsSite());
        }
        public void setIsSite(String isSite) {
            this.isSite = isSite;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        /**
         * state has no label getter in this class, unlike ShoppeApply and TargetManage, so only
         * the raw code is available.
         */
        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }
	
}
