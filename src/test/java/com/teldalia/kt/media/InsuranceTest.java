/*
 * Checks that the more screen leaves out the insurance entry when FunUtils.isSupportInsurance
 * refuses the logged-in watch.
 */
package com.teldalia.kt.media;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.GetMoreActivity2;
import com.teldalia.kt.utils.FunUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The insurance screens open only where the app's support check allows; it allows no watch. */
public class InsuranceTest extends MediaBase {

    @Test
    public void noWatchIsOfferedInsurance() {
        String imei = loginWithWatch("V118");
        assertFalse(FunUtils.isSupportInsurance(imei));
        GetMoreActivity2 more = Robolectric.buildActivity(GetMoreActivity2.class, new Intent(app, GetMoreActivity2.class)).setup().get();
        ListView rows = (ListView) more.findViewById(R.id.getmore_list);
        // Because the list is not empty, the -1 results below mean the entry is absent rather than
        // that the list never filled.
        assertTrue(rows.getAdapter().getCount() > 0);
        assertEquals(-1, position(rows, R.id.getmore2_item_name, app.getString(R.string.getmore_insurance)));
        // Both name columns of the row layout are searched, since the label could sit in either
        // one.
        assertEquals(-1, position(rows, R.id.getmore2_item_name2, app.getString(R.string.getmore_insurance)));
    }
}
