/*
 * Holds a place search reply: a page of results, a status and a token for the next page, plus a
 * title, address and location id that the constructor sets. Each result carries a geometry with
 * lat/lng, photos, types and a rating. The nested classes are non-static, so each of their
 * instances belongs to an enclosing NearByGoogleData.
 */
package com.teldalia.kt.loc.data;

import java.util.List;

public class NearByGoogleData
{
    public String next_page_token;
    public List<results> results;
    public String status;
    public String title;
    public String address;
    public String Idlocation;
    
    
    public List<String> html_attributions;
    
    
    /**
     * Sets only the three display fields; results, status and the token stay null unless assigned.
     */
    public NearByGoogleData(String title, String address, String idlocation) {
        super();
        this.title = title;
        this.address = address;
        Idlocation=idlocation;
    }
    
    public class geometry
    {
        public location location;
    }
    
    public class location
    {
        public double lat;
        public double lng;
    }
    
    public class photos
    {
        public int height;
        public List<String> html_attributions;
        public String reference;
    }
    
    public class results
    {
        public geometry geometry;
        public String icon;
        public String id;
        public String name;
        public String photo_reference;
        public String place_id;
        public String scope;
        public float rating;
        public String reference;
        public List<photos> photos;
        public List<String> types;
        public String vicinity;
    }
    
}
