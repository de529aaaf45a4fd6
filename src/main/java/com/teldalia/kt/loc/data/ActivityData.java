/*
 * Holds step data whose text counts two getters turn into ints.
 */
package com.teldalia.kt.loc.data;

public class ActivityData {

    public String i;
    public int steps, stepsTarget;
    // step counts as text, parsed by getSteps and getSteps4Today
    public String s, ss;
    public String activityDate;

    public int getSteps(){

        // A null or empty string gives 0; any other text must parse as an int or Integer.valueOf
        // throws NumberFormatException.
        if (s != null && s.length() > 0){
            return Integer.valueOf(s);
        }else{
            return 0;
        }
    };

    public int getSteps4Today(){

        if (ss != null && ss.length() > 0){
            return Integer.valueOf(ss);
        }else{
            return 0;
        }
    };
}
