/*
 * Describes an insurance company by numeric code and name with three URL strings; the no-argument
 * constructor leaves the code 0 and every string null for later assignment.
 */
package com.teldalia.kt.loc.data;

public class InsuranceCompany {

    public int insuranceCompanyCode;
    public String insuranceCompanyName;
    public String adUrl;
    public String termsUrl;
    public String cautionsUrl;

    public InsuranceCompany() {}

    public InsuranceCompany(int insuranceCompanyCode, String insuranceCompanyName, String adUrl, String termsUrl, String cautionsUrl) {
        this.insuranceCompanyCode = insuranceCompanyCode;
        this.insuranceCompanyName = insuranceCompanyName;
        this.adUrl = adUrl;
        this.termsUrl = termsUrl;
        this.cautionsUrl = cautionsUrl;
    }
}
