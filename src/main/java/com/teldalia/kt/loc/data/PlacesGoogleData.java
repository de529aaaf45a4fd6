/*
 * Holds a prediction list reply: a status and a list of predictions, each with a description, ids,
 * types, terms (offset and value) and matched substrings (offset and length), plus a title,
 * address and location id that the constructor sets.
 */
package com.teldalia.kt.loc.data;

import java.util.List;

public class PlacesGoogleData
{
    public List<predictions> predictions;
    public String status;
    public String title;
    public String address;
    public String Idlocation;
    

    /**
     * The lists stay null until assigned.
     */
    public PlacesGoogleData(String title, String address, String idlocation) {
        super();
        this.title = title;
        this.address = address;
        Idlocation=idlocation;
    }



    public class types
    {
        
    }
    
    public class terms
    {
        public int offset;
        public String value;
    }
    public class matched_substrings
    {
        public int length;
        public int offset;
    }
    public class predictions
    {
        public String description;
        public String id;
        public String reference;
        public String place_id;
        public List<terms> terms;
        public List<matched_substrings> matched_substrings;
        public List<String> types;
       
    }
    
}
