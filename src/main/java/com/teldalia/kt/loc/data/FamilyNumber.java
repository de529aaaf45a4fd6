/*
 * Pairs a slot number with a mobile number; setFamilyNumber overwrites both at once, just as the
 * constructor does.
 */
package com.teldalia.kt.loc.data;

public class FamilyNumber {
    public int no;
    public String mobile;

    public FamilyNumber(int no, String mobile) {
        this.no = no;
        this.mobile = mobile;
    }

    public void setFamilyNumber(int no, String mobile) {
        this.no = no;
        this.mobile = mobile;
    }
}
