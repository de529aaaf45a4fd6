/*
 * Holds an area id, set at construction, and a lut string left null.
 */
package com.teldalia.kt.loc.data;

public class Areas {
    public String id;
    public String lut;
    public Areas(String id){
        this.id = id;
    }
}
