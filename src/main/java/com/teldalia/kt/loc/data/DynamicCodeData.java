/*
 * Plain holder for three strings: survival, sim1 and a creation time.
 */
package com.teldalia.kt.loc.data;

public class DynamicCodeData {
    public String survival;
    public String sim1;
    public String createdTime;
}
