/*
 * Maps a relation choice to a display name and an avatar drawable. Construction picks the name
 * arrays and avatar table from Utils.isODM, then nameId and photoId index into them; both default
 * to 8, which needs every table to hold at least nine entries. The setters check bounds before
 * storing, and the getPhotoByPhotoId2 to 5 variants reuse the same photoId against other tables
 * chosen by the same flag.
 */
package com.teldalia.kt.loc.data;

import android.content.Context;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

public class RelationData {
    public String[] nameArraysStrings;
    private String[] nameArraysStrings2;
    /**
     * Nine non-ODM avatars, used as photoIds, so setPhotoId accepts 0 to 8 outside ODM mode.
     */
    public final static int[] imageId = {R.drawable.img_family_1, R.drawable.img_family_2, R.drawable.img_family_3, R.drawable.img_family_4,
            R.drawable.img_family_5, R.drawable.img_family_6, R.drawable.img_family_7, R.drawable.img_family_8, R.drawable.img_family_9};
    public final static int[] newImageId = {R.drawable.new_img_family_1, R.drawable.new_img_family_2, R.drawable.new_img_family_3, R.drawable.new_img_family_4,
            R.drawable.new_img_family_5, R.drawable.new_img_family_6, R.drawable.new_img_family_7, R.drawable.new_img_family_8, R.drawable.new_img_family_9};
    public final static int[] newFNImageId = {R.drawable.icon_new_fn1, R.drawable.icon_new_fn2, R.drawable.icon_new_fn3, R.drawable.icon_new_fn4,
            R.drawable.icon_new_fn5, R.drawable.icon_new_fn6, R.drawable.icon_new_fn7, R.drawable.icon_new_fn8, R.drawable.icon_new_fn9};
    /**
     * Twelve entries, but outside ODM photoId is checked against the nine-entry imageId, so only
     * indices 0 to 8 are reached through setPhotoId.
     */
    public final static int[] cttsImageId = {R.drawable.icon_new_fn1, R.drawable.icon_new_fn2, R.drawable.icon_new_fn3, R.drawable.icon_new_fn4,
            R.drawable.icon_new_fn5, R.drawable.icon_new_fn6, R.drawable.icon_new_fn7, R.drawable.icon_new_fn8, R.drawable.icon_new_fn9,
            R.drawable.icon_new_fn10, R.drawable.icon_new_fn11, R.drawable.icon_new_fn0};
    public final static int[] ctts1601ImageId = {R.drawable.icon_new_fn1, R.drawable.icon_new_fn2, R.drawable.icon_new_fn3, R.drawable.icon_new_fn4,
            R.drawable.icon_new_fn5, R.drawable.icon_new_fn6, R.drawable.icon_new_fn7, R.drawable.icon_new_fn8, R.drawable.icon_new_fn9,
            R.drawable.icon_new_fn10, R.drawable.icon_new_fn11, R.drawable.icon_new_fn12};


    /**
     * Twelve ODM avatars; in ODM mode photoIds points here, so setPhotoId accepts 0 to 11.
     */
    public final static int[] imageId1 = {R.drawable.public_head_father, R.drawable.public_head_mother, R.drawable.public_head_yeye, R.drawable.public_head_nainai,
            R.drawable.public_head_grandpa, R.drawable.public_head_grandma, R.drawable.public_head_defaultboy, R.drawable.public_head_defaultgirl,
            R.drawable.public_head_cat, R.drawable.public_head_dog, R.drawable.public_head_defaultsecrit, R.drawable.public_head_custom};
    public final static int[] imageId2 = {R.drawable.public_head_father, R.drawable.public_head_mother, R.drawable.public_head_yeye, R.drawable.public_head_nainai, R.drawable.public_head_grandpa,
            R.drawable.public_head_grandma, R.drawable.public_head_uncle, R.drawable.public_head_little1, R.drawable.public_head_defaultboy};

    public String avatar;

    public int[] photoIds;
    private int nameId = 8;
    private int photoId = 8;
    public int background = 0;

    /**
     * In ODM mode both name arrays load the same resource, so setNameId and setNameId2 check the
     * same length.
     */
    public RelationData(Context context) {
        if (Utils.isODM) {
            photoIds = imageId1;
            nameArraysStrings = context.getResources().getStringArray(R.array.relations_public);
            nameArraysStrings2 = context.getResources().getStringArray(R.array.relations_public);
        } else {
            photoIds = imageId;
            nameArraysStrings = context.getResources().getStringArray(R.array.relations_array);
            nameArraysStrings2 = context.getResources().getStringArray(R.array.relations_array2);
        }
    }

    public RelationData(Context context, int nameId, int photoId) {
        if (Utils.isODM) {
            photoIds = imageId1;
            nameArraysStrings = context.getResources().getStringArray(R.array.relations_public);
            nameArraysStrings2 = context.getResources().getStringArray(R.array.relations_public);
        } else {
            photoIds = imageId;
            nameArraysStrings = context.getResources().getStringArray(R.array.relations_array);
            nameArraysStrings2 = context.getResources().getStringArray(R.array.relations_array2);
        }
        // The setters run after the arrays are loaded because they check against their lengths; an
        // index out of range throws here and the object is never returned.
        setNameId(nameId);
        setPhotoId(photoId);
    }

    public void setNameId(int nameId) {
        // Out-of-range values throw NullPointerException rather than IllegalArgumentException, so
        // callers catching by type must catch that one; for example, with nine names, nameId 9
        // throws.
        if (nameId < 0 || nameId >= nameArraysStrings.length) {
            throw new NullPointerException("set nameId error");
        }
        this.nameId = nameId;
    }

    /**
     * Checks against the second array but stores into the same nameId that getNameByNameId reads,
     * so when the two arrays differ in length a value valid here may not index the first array.
     */
    public void setNameId2(int nameId) {
        if (nameId < 0 || nameId >= nameArraysStrings2.length) {
            throw new NullPointerException("set nameId error");
        }
        this.nameId = nameId;
    }

    public void setPhotoId(int photoId) {
        if (photoId < 0 || photoId >= photoIds.length) {
            throw new NullPointerException("set photoId error");
        }
        this.photoId = photoId;
    }

    public String getNameByNameId() {
        return nameArraysStrings[nameId];
    }

    public String getNameByNameId2() {
        return nameArraysStrings2[nameId];
    }

    public int getPhotoByPhotoId() {
        return photoIds[photoId];
    }

    /**
     * Reads the ODM flag again instead of using photoIds; with photoId 5 outside ODM this returns
     * newImageId[5], the same position as imageId[5].
     */
    public int getPhotoByPhotoId2() {
        if (Utils.isODM) {
            return imageId1[photoId];
        } else {
            return newImageId[photoId];
        }
    }

    public int getPhotoByPhotoId3() {
        if (Utils.isODM) {
            return imageId1[photoId];
        } else {
            return newFNImageId[photoId];
        }
    }

    public int getPhotoByPhotoId4() {
        if (Utils.isODM) {
            return imageId1[photoId];
        } else {
            return cttsImageId[photoId];
        }
    }
    public int getPhotoByPhotoId5() {
        if (Utils.isODM) {
            return imageId1[photoId];
        } else {
            return ctts1601ImageId[photoId];
        }
    }

    public int getNameId() {
        return nameId;
    }

    public int getPhotoId() {
        return photoId;
    }

    /**
     * Returns the array field itself, not a copy, so writes by the caller change the names this
     * instance returns.
     */
    public String[] getRelationArray() {

        return nameArraysStrings;
    }

    public String[] getRelationArray2() {

        return nameArraysStrings2;
    }
}
