/*
 * Carries whether insurance can be taken out, the partner company and the policy details, along
 * with the inherited status fields.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.InsuranceCompany;
import com.teldalia.kt.loc.data.InsurancePolicy;

/**
 * 功能描述：保险信息相应实体类
 */
public class InsurancePolicyResponseData extends JSONResponseData {
    public boolean canInsure;
    public InsuranceCompany insuranceCooperation;
    public InsurancePolicy insurancePolicy;
}
