/*
 * Builds the outgoing request that creates an insurance policy. The policy-taking constructor
 * stores the policy, and encodeArgs writes the id 9033 and then a hand-built JSON object of the
 * policy's fields. encodeArgs needs a policy to be set, because it calls getters on it directly.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.InsurancePolicy;

public class InsurancePolicyCreateReq extends Packet{
    public static final String CMD = "C_INSURANCE_POLICY";
    private InsurancePolicy policy;
    
    /**
     * Leaves policy null, so this instance must get a policy before encodeArgs runs or that call
     * throws.
     */
    public InsurancePolicyCreateReq(){
        super(9033, CMD);
    }
    
    public InsurancePolicyCreateReq(InsurancePolicy policy){
        super(9033, CMD);
        this.policy = policy;
    }

    @Override
    protected Packet dup() {
        InsurancePolicyCreateReq p = this;
        return p;
    }
    
    @Override
    protected String encodeArgs(){
         // String fields are wrapped in quotes, but the company and relationship values are
         // inserted bare, so their toString must already be valid JSON such as a number. The
         // output looks like &9033&{"insuranceCommpany":1,"imei":"…",…}.
         return String.format( "&%s&{\"insuranceCommpany\":%s,\"imei\":\"%s\",\"imsi\":\"%s\",\"phName\":\"%s\",\"phIdCardNo\":\"%s\",\"phRelateship\":%s,\"phPhone\":\"%s\",\"phEmail\":\"%s\",\"insuredName\":\"%s\",\"insuredIdCardNo\":\"%s\",\"address\":\"%s\",\"signature\":\"%s\"}", 9033,policy.getInsuranceCommpany(),policy.getImei(), policy.getImsi(), policy.getPhName(),policy.getPhIdCardNo(),policy.getPhRelateship(),policy.getPhPhone(),policy.getPhEmail(),policy.getInsuredName(),policy.getInsuredIdCardNo(),policy.getAddress(),policy.getSignature());
    }
}
