/*
 * Decodes the reply to the insurance policy query and copies its result into shared LoveSdk state.
 * On status "0" the JSON after a skipped field becomes InsurancePolicyResponseData, whose
 * insurability flag, insurance company and policy replace those held by LoveSdk; other statuses
 * keep an error message instead. respond broadcasts the status and message, so it relies on
 * decodeArgs having run first.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.InsuranceCompany;
import com.teldalia.kt.loc.data.InsurancePolicy;
import com.teldalia.kt.loc.data.response.InsurancePolicyResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

/**
 * 设备保单信息查询 响应包，成功时为 InsurancePolicyResponseData 的 JSON
 *
 */
public class InsurancePolicyCheckRes extends Packet {
    public static final String CMD = "R_CHECK_INSURANCE_INFO";
    public String msg;
    public InsurancePolicyResponseData para;

    public InsurancePolicyCheckRes() {
        super(9035, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] cmdArgs, int defaultOffset, int cmdArgsLen) {
        super.decodeArgs(cmdArgs,defaultOffset,cmdArgsLen);
        int offset = defaultOffset;
        // Reading the status and the skipped field is outside any try, so a too-short argument
        // array throws out of decodeArgs.
        status = cmdArgs[offset++];
        // 跳过状态后的一个字段
        offset++;
        if ("0".equals(status)) {
            String json = cmdArgs[offset++];
            Gson g = new Gson();
            try{
                // A JSON parse error throws before any LoveSdk field changes and is only logged.
                para = g.fromJson(json, InsurancePolicyResponseData.class);
                if ("0".equals(status)) {
                    // The flag is copied first, so it is updated even when company or policy is
                    // absent.
                    LoveSdk.getLoveSdk().insuranceFlag = para.canInsure;
                    // A missing nested object (insuranceCooperation or insurancePolicy) clears
                    // the matching field in LoveSdk.
                    LoveSdk.getLoveSdk().insuranceCompany = para.insuranceCooperation == null ? null : new InsuranceCompany(para.insuranceCooperation.insuranceCompanyCode, para.insuranceCooperation.insuranceCompanyName, para.insuranceCooperation.adUrl, para.insuranceCooperation.termsUrl, para.insuranceCooperation.cautionsUrl);
                    // A new InsurancePolicy is stored and filled field by field below, rather than
                    // storing para.insurancePolicy itself.
                    LoveSdk.getLoveSdk().insurancePolicy = para.insurancePolicy == null ? null : new InsurancePolicy();
                    if (para.insurancePolicy == null) {
                        // The early return keeps the setters below from running on the null just
                        // stored.
                        return;
                    }
                    // Fields are copied one by one, so only the fields listed here reach the
                    // stored policy.
                    LoveSdk.getLoveSdk().insurancePolicy.setInsuranceCommpany(para.insurancePolicy.getInsuranceCommpany());
                    LoveSdk.getLoveSdk().insurancePolicy.setImei(para.insurancePolicy.getImei());
                    LoveSdk.getLoveSdk().insurancePolicy.setImsi(para.insurancePolicy.getImsi());
                    LoveSdk.getLoveSdk().insurancePolicy.setPhName(para.insurancePolicy.getPhName());
                    LoveSdk.getLoveSdk().insurancePolicy.setPhIdCardNo(para.insurancePolicy.getPhIdCardNo());
                    LoveSdk.getLoveSdk().insurancePolicy.setPhPhone(para.insurancePolicy.getPhPhone());
                    LoveSdk.getLoveSdk().insurancePolicy.setPhEmail(para.insurancePolicy.getPhEmail());
                    LoveSdk.getLoveSdk().insurancePolicy.setInsuredName(para.insurancePolicy.getInsuredName());
                    LoveSdk.getLoveSdk().insurancePolicy.setInsuredIdCardNo(para.insurancePolicy.getInsuredIdCardNo());
                    LoveSdk.getLoveSdk().insurancePolicy.setPhRelateship(para.insurancePolicy.getPhRelateship());
                    LoveSdk.getLoveSdk().insurancePolicy.setAddress(para.insurancePolicy.getAddress());
                    LoveSdk.getLoveSdk().insurancePolicy.setSignature(para.insurancePolicy.getSignature());
                    LoveSdk.getLoveSdk().insurancePolicy.setId(para.insurancePolicy.getId());
                    LoveSdk.getLoveSdk().insurancePolicy.setCancelingSignature(para.insurancePolicy.getCancelingSignature());
                    LoveSdk.getLoveSdk().insurancePolicy.setCreatedTime(para.insurancePolicy.getCreatedTime());
                }
            }catch (Exception e){
                Log.e(CMD,"decodeArgs");
            }
        }else {
            // On a non-zero status the argument after the skipped field is kept as the error text,
            // and LoveSdk stays unchanged.
            msg = cmdArgs[offset++];
        }
    }

    @Override
    public Packet respond(SocketManager srv) {
        // On success decodeArgs leaves msg unset, so listeners get status "0" without message
        // text.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.insurancepolicycheck", SocketManager.context, status, msg);
        return super.respond(srv);
    }
}
