/*
 * Builds views and bitmaps used as map markers from inflated layouts, and maps a length to a map
 * zoom value. Each builder inflates a layout and fills its image slot: a fixed background with a
 * caller drawable, a kid-walk bitmap, or an avatar that falls back to a gender-based default from
 * the current wearer. It then lays the view out and builds its drawing cache. The View variants
 * return the laid-out view. The Bitmap variants render it, either onto a canvas of a fixed 80 dp
 * square or by returning the drawing cache. dip2px and px2dip convert between density-independent
 * and physical pixels, and getScal turns a distance into a zoom value through fixed bands.
 */
package com.teldalia.kt.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.res.CircleImageView;

public class MapMarkerUtil {

    /**
     * Inflates the overlay layout and puts the fixed picture_c background behind the given icon.
     * It measures with UNSPECIFIED specs so the view takes its natural content size before layout.
     * markerType does not change the result.
     */
    @SuppressLint("NewApi")
    public static View converLayoutGDView(Context mContext, int markerType, Drawable icon) {
        int drawableId = 0;
        drawableId = R.drawable.picture_c;
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_overlay_view, null);
        View bg = view.findViewById(R.id.map_overlay_bg);
        bg.setBackgroundResource(drawableId);
        View location_type = view.findViewById(R.id.map_overlay_type);
        location_type.setBackgroundDrawable(icon);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring first gives getMeasuredWidth and getMeasuredHeight real values for the layout
        // call. buildDrawingCache then snapshots the laid-out view so its pixels can be read
        // through getDrawingCache.
        view.measure(w, h);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view;
    }

    /**
     * Inflates the avatar marker layout and sets the round head image from loc, or from a default
     * image when loc is null.
     */
    @SuppressLint("NewApi")
    public static View converLayoutGDView(Context mContext, Bitmap loc) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_amap_view, null);
        CircleImageView head = (CircleImageView) view.findViewById(R.id.id_loc_head);

        // With no bitmap, the current wearer's gender picks the default: gender 0 gets
        // default_img_girl, while any other value or no current wearer gets default_img.
        if (loc == null) {
            Wearer w = LoveSdk.getLoveSdk().getCurrentWearer();
            if (w != null) {
                if (w.gender == 0) {
                    head.setImageDrawable(new BitmapDrawable(BitmapFactory
                            .decodeResource(mContext.getResources(), R.drawable.default_img_girl)));
                } else {
                    head.setImageDrawable(new BitmapDrawable(BitmapFactory
                            .decodeResource(mContext.getResources(), R.drawable.default_img)));
                }
            } else {
                head.setImageDrawable(new BitmapDrawable(BitmapFactory
                        .decodeResource(mContext.getResources(), R.drawable.default_img)));
            }
        } else {
            head.setImageDrawable(new BitmapDrawable(loc));
        }
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view;
    }

    /**
     * Builds the same avatar marker view as the Bitmap overload of converLayoutGDView.
     * converLayoutGoogleView uses it as the view that it measures and renders.
     */
    @SuppressLint("NewApi")
    public static View converLayoutGoogleView2(Context mContext, Bitmap loc) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_amap_view, null);
        CircleImageView head = (CircleImageView) view.findViewById(R.id.id_loc_head);
        if (loc == null) {
            Wearer w = LoveSdk.getLoveSdk().getCurrentWearer();
            if (w != null) {
                if (w.gender == 0) {
                    head.setImageDrawable(new BitmapDrawable(BitmapFactory
                            .decodeResource(mContext.getResources(), R.drawable.default_img_girl)));
                } else {
                    head.setImageDrawable(new BitmapDrawable(BitmapFactory
                            .decodeResource(mContext.getResources(), R.drawable.default_img)));
                }
            } else {
                head.setImageDrawable(new BitmapDrawable(BitmapFactory
                        .decodeResource(mContext.getResources(), R.drawable.default_img)));
            }
        } else {
            head.setImageDrawable(new BitmapDrawable(loc));
        }

        // This method makes no measure call, so this layout uses whatever measured size the view
        // already holds. converLayoutGoogleView measures and lays the view out again at a fixed
        // size before drawing it.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();

        return view;
    }

    /**
     * Renders the avatar marker into a new ARGB_8888 bitmap sized by an exact 80 dp square
     * measure. For example, at display density 3, dip2px gives 240 px per side, so the bitmap is
     * 240 by 240 and holds the view drawn onto its canvas.
     */
    public static Bitmap converLayoutGoogleView(Context mContext, Bitmap loc) {
        View view = MapMarkerUtil.converLayoutGoogleView2(mContext, loc);
        if (view == null)
            return null;
        int w = View.MeasureSpec.makeMeasureSpec(dip2px(mContext, 80), View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(dip2px(mContext, 80), View.MeasureSpec.EXACTLY);
        view.measure(w, h);
        // Laying out after the EXACTLY measure sets getWidth and getHeight, which size the bitmap.
        // createBitmap rejects a zero width or height.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Converts dp to pixels by multiplying by the display density and adding 0.5 before the int
     * cast, which rounds to nearest for positive values. At density 1.5, 9 dp gives 13.5, plus 0.5
     * is 14.0, so the result is 14.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Works as the inverse of dip2px with the same rounding: at density 2, 161 px gives 80.5, plus
     * 0.5 is 81.0, so the result is 81 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Inflates the history avatar layout and fills its head image with the same loc-or-default
     * rule as the other avatar builders, then lays it out and builds its drawing cache without
     * measuring.
     */
    @SuppressLint("NewApi")
    public static View converHistoryLayoutGDView(Context mContext, Bitmap loc, int type) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_amap_history_view, null);
        CircleImageView head = (CircleImageView) view.findViewById(R.id.id_loc_head);
        if (loc == null) {
            Wearer w = LoveSdk.getLoveSdk().getCurrentWearer();
            if (w != null) {
                if (w.gender == 0) {
                    head.setImageDrawable(new BitmapDrawable(BitmapFactory
                            .decodeResource(mContext.getResources(), R.drawable.default_img_girl)));
                } else {
                    head.setImageDrawable(new BitmapDrawable(BitmapFactory
                            .decodeResource(mContext.getResources(), R.drawable.default_img)));
                }
            } else {
                head.setImageDrawable(new BitmapDrawable(BitmapFactory
                        .decodeResource(mContext.getResources(), R.drawable.default_img)));
            }
        } else {
            head.setImageDrawable(new BitmapDrawable(loc));
        }
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view;
    }

    /**
     * Builds the history avatar view and returns its drawing cache as the marker bitmap. Unlike
     * converHistoryLayoutGDView, it measures with UNSPECIFIED specs first, so the bitmap takes the
     * layout's natural content size.
     */
    @SuppressLint("NewApi")
    public static Bitmap converHistoryLayoutGoogleView(Context mContext, Bitmap loc, int type) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_amap_history_view, null);
        CircleImageView head = (CircleImageView) view.findViewById(R.id.id_loc_head);
        if (loc == null) {
            Wearer w = LoveSdk.getLoveSdk().getCurrentWearer();
            if (w != null) {
                if (w.gender == 0) {
                    head.setImageDrawable(new BitmapDrawable(BitmapFactory
                            .decodeResource(mContext.getResources(), R.drawable.default_img_girl)));
                } else {
                    head.setImageDrawable(new BitmapDrawable(BitmapFactory
                            .decodeResource(mContext.getResources(), R.drawable.default_img)));
                }
            } else {
                head.setImageDrawable(new BitmapDrawable(BitmapFactory
                        .decodeResource(mContext.getResources(), R.drawable.default_img)));
            }
        } else {
            head.setImageDrawable(new BitmapDrawable(loc));
        }
        try {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache();
        } catch (Exception e) {
            // ignored; the drawing cache may be null
        }
        return view.getDrawingCache();
    }

    /**
     * Builds the same overlay as the icon overload but leaves map_overlay_type as the layout
     * defines it, so only the picture_c background is set by code.
     */
    @SuppressLint("NewApi")
    public static View converLayoutGDView(Context mContext, int markerType) {
        int drawableId = 0;
        drawableId = R.drawable.picture_c;

        View view = LayoutInflater.from(mContext).inflate(R.layout.map_overlay_view, null);
        View bg = view.findViewById(R.id.map_overlay_bg);
        bg.setBackgroundResource(drawableId);

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();

        return view;
    }

    /**
     * Produces the same view as the three-argument converLayoutGDView: the picture_c background,
     * the given icon on map_overlay_type, a natural-size measure and a built drawing cache.
     */
    @SuppressLint("NewApi")
    public static View converLayout2View(Context mContext, int markerType, Drawable icon) {
        int drawableId = 0;
        drawableId = R.drawable.picture_c;

        View view = LayoutInflater.from(mContext).inflate(R.layout.map_overlay_view, null);
        View bg = view.findViewById(R.id.map_overlay_bg);
        bg.setBackgroundResource(drawableId);
        View location_type = view.findViewById(R.id.map_overlay_type);
        location_type.setBackgroundDrawable(icon);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();

        return view;
    }

    /**
     * Inflates the kid-walk layout, puts b into its circle ImageView, and returns the view laid
     * out at its natural size with its drawing cache built.
     */
    @SuppressLint("NewApi")
    public static View converLayout2KidwalkView(Context mContext, Bitmap b) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.history_kid_walk, null);
        ImageView icon = (ImageView) view.findViewById(R.id.kid_walk_view_circle);
        icon.setImageBitmap(b);

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();

        return view;
    }

    /**
     * Builds the same kid-walk view but returns its drawing cache bitmap instead of the view.
     * There is no try block here, so a failure in measure or layout reaches the caller.
     */
    @SuppressLint("NewApi")
    public static Bitmap converLayout2KidwalkGoogleView(Context mContext, Bitmap b) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.history_kid_walk, null);
        ImageView icon = (ImageView) view.findViewById(R.id.kid_walk_view_circle);
        icon.setImageBitmap(b);

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();

        return view.getDrawingCache();
    }


    /**
     * Maps len to a map zoom value through piecewise linear bands, where larger lengths give
     * smaller values. Each band starts at a whole level at its lower bound. For example, 75 falls
     * in the 50 to 100 band and gives 17 - 25 * 0.02 = 16.5. Values of 500000 or more match no
     * branch and return the initial 0.
     */
    public static float getScal(float len) {
        float scal = 0f;
        // 调地图缩放比例
        if (len <= 10f) {
            // The first band is anchored at 5, not 0. A len of 5 gives 20 and 10 gives 19, while
            // anything under 5, including 0 or negatives, gives more than 20, such as 21 for 0.
            scal = 20f - ((len - 5f) * (0.2f));
        } else if (len <= 25f) {
            // Up to 20000, each slope is one level divided by the band width, such as 0.0666667
            // for this 15-wide band. So 25 gives 19 - 15 * 0.0666667 = 18, which is where the next
            // band starts.
            scal = 19f - ((len - 10f) * (0.0666667f));
        } else if (len <= 50f) {
            scal = 18f - ((len - 25f) * (0.04f));
        } else if (len <= 100f) {
            scal = 17f - ((len - 50f) * (0.02f));
        } else if (len <= 200f) {
            scal = 16f - ((len - 100f) * (0.01f));
        } else if (len <= 500f) {
            // Worked example: 300 gives 15 - 100 * 0.00333333 = about 14.67.
            scal = 15f - ((len - 200f) * (0.00333333f));
        } else if (len <= 1000f) {
            scal = 14f - ((len - 500f) * (0.002f));
        } else if (len <= 2000f) {
            scal = 13f - ((len - 1000f) * (0.001f));
        } else if (len <= 5000f) {
            scal = 12f - ((len - 2000f) * (0.000333333f));
        } else if (len <= 10000f) {
            scal = 11f - ((len - 5000f) * (0.0002f));
        } else if (len <= 20000f) {
            scal = 10f - ((len - 10000f) * (0.0001f));
        } else if (len <= 30000f) {
            // From here the drop per band is not always one level: 30000 gives 9 - 10000 * 0.00005
            // = 8.5 in this band, while the next band starts at 8.
            scal = 9f - ((len - 20000f) * (0.00005f));
        } else if (len <= 50000f) {
            scal = 8f - ((len - 30000f) * (0.00003333333f));
        } else if (len <= 100000f) {
            scal = 7f - ((len - 50000f) * (0.00002f));
        } else if (len <= 200000f) {
            scal = 6f - ((len - 100000f) * (0.00001f));
        } else if (len < 500000f) {
            // This band drops 1.5 levels, so 499999 gives about 3.5. Its bound is strict, so
            // 500000 itself falls through to 0.
            scal = 5f - ((len - 200000f) * (0.000005f));
        }
        return scal;
    }
}
