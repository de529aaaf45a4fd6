/*
 * Holds one insurance policy record: local and member ids, the watch identifiers, policy number
 * and status, details of the policyholder and the insured person, the validity period and
 * signatures. Fields are private and reached through getters and setters. Most string getters turn
 * a null field into an empty string, so callers can use the result without a null check.
 */
package com.teldalia.kt.loc.data;

public class InsurancePolicy {
    private long id;					// 保单本地id
    private long memberId;					// 保单所属用户的成员id
    private String imei; 					// 受保人手表的imei
    private String imsi; 					// 受保人手表的imsi
    private String no; 					// 保单号
    private int status; 					// 保单状态
    private String phName;	 				// 投保人姓名
    private String phIdCardNo; 			// 投保人身份证号
    private int phRelateship; 			// 投保人与受保人关系
    private String phPhone; 				// 投保人手机号码
    private String phEmail; 				// 投保人电子邮箱
    private String insuredName; 			// 受保人姓名
    private String insuredIdCardNo; 		// 受保人身份证号
    private String address; 				// 详细住址
    private String createdTime; 			// 创建时间
    private String effectiveFrom; 		// 保单生效时间
    private String effectiveTo; 			// 保单失效时间
    private String signature; 				// 保单签名字符串
    private int insuranceCommpany;         //保险公司代码
    private String cancelingSignature; 	// 保单解约签名字符串
    private String statusMsg;				// 提示信息
    private boolean readState;              //未读状态

    /**
     * Leaves numbers at 0, strings null and readState false; most string getters still return
     * empty strings for such an object.
     */
    public InsurancePolicy() {}

    /**
     * Arguments come in a different order from the fields: insuranceCommpany is second and
     * memberId third, and memberId arrives as an int that is widened into the long field. Swapping
     * two adjacent int arguments such as these still compiles, so callers must keep this order.
     */
    public InsurancePolicy(long id, int insuranceCommpany, int memberId, String imei, String imsi, String no, int status, String phName, String phIdCardNo, int phRelateship, String phPhone, String phEmail, String insuredName, String insuredIdCardNo, String address, String createdTime, String effectiveFrom, String effectiveTo, String signature, String cancelingSignature, String statusMsg,boolean readState) {
        this.id = id;
        this.insuranceCommpany = insuranceCommpany;
        this.memberId = memberId;
        this.imei = imei;
        this.imsi = imsi;
        this.no = no;
        this.status = status;
        this.phName = phName;
        this.phIdCardNo = phIdCardNo;
        this.phRelateship = phRelateship;
        this.phPhone = phPhone;
        this.phEmail = phEmail;
        this.insuredName = insuredName;
        this.insuredIdCardNo = insuredIdCardNo;
        this.address = address;
        this.createdTime = createdTime;
        this.effectiveFrom = effectiveFrom;
        this.effectiveTo = effectiveTo;
        this.signature = signature;
        this.cancelingSignature = cancelingSignature;
        this.statusMsg = statusMsg;
        this.readState = readState;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getInsuranceCommpany() {
        return insuranceCommpany;
    }

    public void setInsuranceCommpany(int insuranceCommpany) {
        this.insuranceCommpany = insuranceCommpany;
    }

    /**
     * Returns a long, while setMemberId and the full constructor only accept int, so a value set
     * through them never leaves the int range.
     */
    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    /**
     * An empty result means either null or an empty string was stored; the two cannot be told
     * apart through this getter.
     */
    public String getImei() {
        return imei == null ? "" : imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi == null ? "" : imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getNo() {
        return no == null ? "" : no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    /**
     * Returns 0 when status was never set, since int fields default to 0.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPhName() {
        return phName == null ? "" : phName;
    }

    public void setPhName(String phName) {
        this.phName = phName;
    }

    public String getPhIdCardNo() {
        return phIdCardNo == null ? "" : phIdCardNo;
    }

    public void setPhIdCardNo(String phIdCardNo) {
        this.phIdCardNo = phIdCardNo;
    }

    /**
     * Same default-of-0 rule as status applies when the relationship was never set.
     */
    public int getPhRelateship() {
        return phRelateship;
    }

    public void setPhRelateship(int phRelateship) {
        this.phRelateship = phRelateship;
    }

    public String getPhPhone() {
        return phPhone == null ? "" : phPhone;
    }

    public void setPhPhone(String phPhone) {
        this.phPhone = phPhone;
    }

    public String getPhEmail() {
        return phEmail == null ? "" : phEmail;
    }

    public void setPhEmail(String phEmail) {
        this.phEmail = phEmail;
    }

    public String getInsuredName() {
        return insuredName == null ? "" : insuredName;
    }

    public void setInsuredName(String insuredName) {
        this.insuredName = insuredName;
    }

    public String getInsuredIdCardNo() {
        return insuredIdCardNo == null ? "" : insuredIdCardNo;
    }

    public void setInsuredIdCardNo(String insuredIdCardNo) {
        this.insuredIdCardNo = insuredIdCardNo;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * createdTime, effectiveFrom and effectiveTo are kept as plain strings; this class neither
     * parses nor checks their format.
     */
    public String getCreatedTime() {
        return createdTime == null ? "" : createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getEffectiveFrom() {
        return effectiveFrom == null ? "" : effectiveFrom;
    }

    public void setEffectiveFrom(String effectiveFrom) {
        this.effectiveFrom = effectiveFrom;
    }

    public String getEffectiveTo() {
        return effectiveTo == null ? "" : effectiveTo;
    }

    public void setEffectiveTo(String effectiveTo) {
        this.effectiveTo = effectiveTo;
    }

    /**
     * Returns "" for a missing signature, so callers testing for its presence must check isEmpty
     * rather than null.
     */
    public String getSignature() {
        return signature == null ? "" : signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCancelingSignature() {
        return cancelingSignature == null ? "" : cancelingSignature;
    }

    public void setCancelingSignature(String cancelingSignature) {
        this.cancelingSignature = cancelingSignature;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    /**
     * Returns the raw field, so null comes back when no message was set, unlike the getters that
     * swap null for an empty string.
     */
    public String getStatusMsg() {
        return statusMsg;
    }

    /**
     * False until set, whether by the full constructor or by setReadState.
     */
    public boolean isReadState() {
        return readState;
    }

    public void setReadState(boolean readState) {
        this.readState = readState;
    }
}
