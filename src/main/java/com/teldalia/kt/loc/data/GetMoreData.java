package com.teldalia.kt.loc.data;

/**
 * Menu item model built from resource ids.
 */
public class GetMoreData {
    public int id;
    public int nameId;//getmore item name resId all of items.title
    public int iconId;//getmore item icon resId all of items.icon
    public int arrowId;//getmore item arrow resId

    public GetMoreData( int id, int nameId, int iconId, int arrowId) {
        this.id = id;
        this.nameId = nameId;
        this.iconId = iconId;
        this.arrowId = arrowId;
    }

    /**
     * iconId stays 0 with this constructor.
     */
    public GetMoreData( int id, int nameId, int arrowId) {
        this.id = id;
        this.nameId = nameId;
        this.arrowId = arrowId;
    }

    public void setArrowId(int arrowId){
        this.arrowId = arrowId;
    }

    public int getArrowId(){
        return arrowId;
    }
}
