/*
 * Draws a seven-column chart of daily usage in minutes: a left label strip, striped columns with
 * value, weekday and date labels, and a line or curve joining one point per value on a 0 to 480
 * scale split into 48 rows. setData stores the values and dates and invalidates the view. Each
 * onDraw then recomputes column width and row height from the size captured in onSizeChanged and
 * draws the axes and columns. Drawing the columns also rebuilds the columnX starts and the
 * per-column touch areas, and only after that are the points computed from columnX. A tap inside a
 * column's bottom date band reports that column's index to OnMenusTouchListener.
 */
package com.teldalia.kt.loc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用时长记录图表
 */
public class UsageRecordView extends View {
    // 圖表的顔色、寬度等屬性
    /**
     * 柱狀圖高度
     */
    private int viewHeight;
    /**
     * 柱狀圖寬度
     */
    private int viewWidth;
    /**
     * 资源
     */
    private Resources resources;
    /**
     * Display metrics read once in init; dpToPx scales by their density.
     */
    private DisplayMetrics metrics;
    /**
     * 基本画笔
     */
    private Paint paint;
    /**
     * 图表样式（折线或曲线）
     */
    private ChartStyle style = ChartStyle.Line;
    /**
     * 菜单事件
     */
    private OnMenusTouchListener menusListener;
    /**
     * 是否第一次绘画
     */
    private int firstSize = 1;
    /**
     * 是否有数据
     */
    private boolean hasData = false;
    /**
     * 单位标签
     */
    private String minuteLabel;
    /**
     * 列数
     */
    private int columnCount = 7;
    /**
     * 行数
     */
    private int rowCount = 48;
    /**
     * 列宽度
     */
    private int columnWidth;
    /**
     * 行高度
     */
    private int rowHeight;
    /**
     * Y轴标签
     */
    private String[] yLabels = {"480","420","360","300","240","180","120","60","0"};
    /**
     * 最大标签值
     */
    private String maxLabel =">8h";
    /**
     * Y轴标签宽度
     */
    private int labelWidth = 40;
    /**
     * 折点坐标
     */
    private Point[] points;
    /**
     * X轴的开始位置
     */
    private List<Integer> columnX;
    /**
     * 值列表
     */
    private List<Integer> values;
    /**
     * 时间列表
     */
    private List<String> dates;
    /**
     * 列表MAX
     */
    private double maxValue = 480;
    /**
     * Menus List
     */
    private List<Menus> menus;
    private Context context;

    /**
     * Selects how onDraw joins the points: straight segments or cubic curves.
     */
    private enum ChartStyle {Line, Curve}

    public UsageRecordView(Context context) {
        this(context, null);
    }

    /**
     * The lists start empty so that drawing and touch handling can iterate before setData is
     * called.
     */
    public UsageRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        columnX = new ArrayList<Integer>();
        values = new ArrayList<Integer>();
        dates = new ArrayList<String>();
        menus = new ArrayList<Menus>();
        this.context = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // All later drawing depends on these values: dpToPx reads metrics, and the left strip and
        // every value label reuse minuteLabel.
        resources = context.getResources();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
        // 获得分辨率
        metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        minuteLabel = resources.getString(R.string.set_locationtime_minute);
    }

    /**
     * Records the size only the first time; later size changes keep the first width and height,
     * which all layout math in onDraw uses.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (firstSize == 1) {
            viewHeight = getHeight();
            viewWidth = getWidth();
            firstSize = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(resources.getColor(R.color.color_f2f2f2));
        paint.setStrokeWidth(dpToPx(1));
        canvas.drawColor(Color.WHITE);

        // 获得宽度列
        columnWidth = (viewWidth - dpToPx(labelWidth)) / columnCount;
        // 获得行高
        rowHeight = (viewHeight - dpToPx(160)) / rowCount;

        // With width 1080, height 1200 and density 3, columns are (1080 - 120) / 7 = 137 px and
        // rows are (1200 - 480) / 48 = 15 px, so the 48-row plot spans 720 px starting 90 px from
        // the top. Until setData sets hasData, only the white fill is drawn.
        if (hasData) {
            // 靜態繪製軸線、列、點等靜態UI
            drawAxes(canvas);
            // drawColumns must run before getPoints, because it rebuilds columnX, which getPoints
            // reads for each point's x.
            drawColumns(canvas);
            // 獲取折線的所有坐標
            points = getPoints();

            // 繪製折線
            paint.setColor(resources.getColor(R.color.color_37A9F8));// 深藍
            paint.setStrokeWidth(dpToPx(2.5f));
            paint.setStyle(Paint.Style.STROKE);

            // Curve draws smoothed segments; any other style draws straight lines.
            if (style == ChartStyle.Curve) {
                drawCurveChart(canvas);
            } else {
                drawLineChart(canvas);
            }

            // 繪製折線上的點
            paint.setStyle(Paint.Style.FILL);
            // Dots are drawn last, in fill style, so they sit on top of the line.
            if (points != null && points.length > 0) {
                for (int j = 0; j < points.length; j++) {
                    paint.setColor(resources.getColor(R.color.color_37A9F8));
                    canvas.drawCircle(points[j].x, points[j].y, dpToPx(4), paint);
                }
            }
        }
    }

    /**
     * Stores both lists by reference and marks data as present; the points array made here is
     * replaced by getPoints on the next draw. Values and dates match columns by index, and values
     * may hold at most eight entries, because columnX has columnCount + 1 starts.
     */
    public void setData(List<Integer> values,List<String> dates) {
        this.dates = dates;
        points = new Point[values.size()];
        this.values = values;
        hasData = true;
        invalidate();
    }

    /**
     * 獲取折線的所有拐點
     */
    public Point[] getPoints() {
        Point[] point = new Point[values.size()];
        for (int j = 0; j < values.size(); j++) {
            // y is measured down from the plot top at 30 dp: a value of 0 sits on the bottom row
            // line and 480 on the top line. Example with 30 dp = 90 px and rowHeight 15 (a 720 px
            // plot): a value of 240 gives 90 + 720 - 360 = 450.
            int y = dpToPx(30) + rowHeight * rowCount - (int) (rowHeight * rowCount * (values.get(j) / maxValue));
            // x is the horizontal center of data column j, read from columnX, which drawColumns
            // fills.
            int x = columnX.get(j) + columnWidth / 2;
            // Values far above 480 push y negative, and those are pinned 10 px from the top;
            // values only slightly above 480 land between 0 and the plot top, e.g. 500 gives 90 +
            // 720 - 750 = 60.
            if (y < 0){
                y = 10;
            }
            point[j] = new Point(x, y);
        }
        return point;
    }

    /**
     * 繪製折線
     *
     * @param canvas
     */
    private void drawLineChart(Canvas canvas) {
        Point startp = new Point();
        Point endp = new Point();
        // Joins each pair of consecutive points; with fewer than two points, nothing is drawn.
        for (int i = 0; i < points.length - 1; i++) {
            startp = points[i];
            endp = points[i + 1];

            canvas.drawLine(startp.x, startp.y, endp.x, endp.y, paint);
        }
    }

    /**
     * 繪製曲線
     *
     * @param canvas
     */
    private void drawCurveChart(Canvas canvas) {
        Point startp = new Point();
        Point endp = new Point();
        for (int i = 0; i < points.length - 1; i++) {
            startp = points[i];
            endp = points[i + 1];
            // Both control points sit at the horizontal midpoint, one at each end's height, which
            // gives an S-shaped segment that leaves and reaches each point horizontally. Example:
            // (100, 300) to (200, 100) uses controls (150, 300) and (150, 100).
            int wt = (startp.x + endp.x) / 2;

            Point p3 = new Point();
            Point p4 = new Point();
            p3.y = startp.y;
            p3.x = wt;
            p4.y = endp.y;
            p4.x = wt;

            Path path = new Path();
            path.moveTo(startp.x, startp.y);
            path.cubicTo(p3.x, p3.y, p4.x, p4.y, endp.x, endp.y);

            canvas.drawPath(path, paint);
        }
    }

    /**
     * 繪製資料列
     *
     * @param canvas
     */
    private void drawColumns(Canvas canvas) {
        // columnX and menus are rebuilt from scratch on every draw, so they always match the
        // current column width.
        columnX = new ArrayList<Integer>();
        columnX.clear();
        menus.clear();
        paint.setColor(resources.getColor(R.color.color_F2F2F2));
        // A light band behind the bottom 50 dp date row, across the full width.
        canvas.drawRect(0, viewHeight - dpToPx(50), viewWidth, viewHeight, paint);
        // Each pass adds labelWidth + columnWidth * j to columnX, which is the left edge of data
        // column j, so the eighth entry is the right edge of the last column. Pass 0 also draws
        // the left label strip, and each pass j from 1 to 7 draws data column j - 1.
        for (int j = 0; j < columnCount + 1; j++) {
            columnX.add(dpToPx(labelWidth) + columnWidth * j);

            if (j == 0) {
                int labelWt = dpToPx(labelWidth);
                // 绘制左边标签的背景
                paint.setStrokeWidth(dpToPx(1));
                paint.setColor(resources.getColor(R.color.color_F15A24));
                // An orange block fills the top 30 dp behind the maximum label, then a blue strip
                // runs down to 80 dp above the bottom for the row labels.
                canvas.drawRect(0, 0, labelWt, dpToPx(30), paint);
                paint.setColor(resources.getColor(R.color.color_37A9F8));
                canvas.drawRect(0, dpToPx(30), labelWt, viewHeight - dpToPx(80), paint);
                float textWt = paint.measureText(maxLabel);
                drawLeftText(maxLabel, dpToPx(labelWidth) / 2 - (int) textWt, dpToPx(30) / 2 + (int) textWt / 2, canvas);

                float minute = paint.measureText(minuteLabel);
                drawLeftText(minuteLabel, dpToPx(labelWidth) / 2 - (int) minute, viewHeight - dpToPx(105), canvas);


            } else {
                // 繪製資料列
                paint.setStrokeWidth(dpToPx(1));
                // Odd passes are white and even passes light gray, so the columns alternate,
                // starting with white.
                if(j % 2 != 0){
                    paint.setColor(resources.getColor(R.color.white));
                }else{
                    paint.setColor(resources.getColor(R.color.color_F2F2F2));
                }
                canvas.drawRect(dpToPx(labelWidth) + columnWidth * (j - 1), 0, dpToPx(labelWidth) + columnWidth * j, viewHeight - dpToPx(50), paint);
                // A column gets its date, weekday and touch area only when dates has an entry for
                // it; dates.size() >= j means index j - 1 exists.
                if (dates != null && dates.size() >= j) {
                    // The column whose formatted date equals Utils.getTodayDate gets a blue band
                    // and a larger white date label.
                    if (Utils.getFormatDate(dates.get(j - 1)).equals(Utils.getTodayDate())){
                        //绘画今日时间的标签背景
                        paint.setColor(resources.getColor(R.color.color_37A9F8));
                        canvas.drawRect(dpToPx(labelWidth) + columnWidth * (j - 1), viewHeight - dpToPx(50), dpToPx(labelWidth) + columnWidth * j, viewHeight, paint);
                        drawHighlightDateLabel(Utils.getFormatDate(dates.get(j - 1)),dpToPx(labelWidth) + columnWidth * (j - 1), viewHeight - dpToPx(50), canvas);
                    }else {
                        drawDateLabel(Utils.getFormatDate(dates.get(j - 1)),dpToPx(labelWidth) + columnWidth * (j - 1), viewHeight - dpToPx(50), canvas);
                    }
                    // Only the top-left corner of the date band is stored; onTouchEvent adds the
                    // column width and the 50 dp height.
                    Menus menusTouch = new Menus();
                    menusTouch.menusX = dpToPx(labelWidth) + columnWidth * (j - 1);
                    menusTouch.menusY = viewHeight - dpToPx(50);
                    // Touch areas are rebuilt on every draw, one per labeled column in column order.
                    menus.add(menusTouch);

                    // The weekday label sits in the 30 dp row directly above the date band.
                    drawWeekLabel(Utils.getWeekDate(context, dates.get(j - 1)),dpToPx(labelWidth) + columnWidth * (j - 1), viewHeight - dpToPx(80), dpToPx(30), canvas);
                }

                // Shows the minute count, or ">480" when above maxValue, with the minute unit just
                // below it; both are centered in the column above the weekday row.
                if (values != null && values.size() >= j) {
                    String value = "";
                    if(values.get(j - 1) > maxValue){
                        value = ">480";
                    }else{
                        value = String.valueOf(values.get(j - 1));
                    }
                    float minute = paint.measureText(minuteLabel);
                    drawWeekLabel(value,dpToPx(labelWidth) + columnWidth * (j - 1), viewHeight - dpToPx(130) - (int)minute/2 , dpToPx(30), canvas);
                    drawWeekLabel(minuteLabel,dpToPx(labelWidth) + columnWidth * (j - 1), viewHeight - dpToPx(125) + (int)minute/2 , dpToPx(30), canvas);
                }
            }
        }
    }

    /**
     * 繪製軸线和雙軸標籤
     *
     * @param canvas
     */
    private void drawAxes(Canvas canvas) {
        paint.setColor(resources.getColor(R.color.color_808080));
        // Draws 49 horizontal lines, one per row boundary. Every sixth one (j = 0, 6, ..., 48) is
        // a thicker hour line with a longer tick and a label from yLabels[j / 6], so the nine
        // labels run from 480 at the top to 0 at the bottom.
        for (int j = 0; j < rowCount + 1; j++) {
            int temp;
            if (j % 6 == 0) {
                // dpToPx rounds, so at density 2 the 0.2 dp width becomes 0, which Paint treats as
                // a hairline.
                paint.setStrokeWidth(dpToPx(0.5f));
                temp = dpToPx(8);
            } else {
                paint.setStrokeWidth(dpToPx(0.2f));
                temp = dpToPx(6);
            }
            // 繪製最左邊單位標签
            if (j % 6 == 0) {
                float len = paint.measureText(yLabels[j / 6]);
                drawLeftText(yLabels[j / 6], dpToPx(labelWidth) / 2 - (int) len, dpToPx(30) + rowHeight * j + (int) len / 2, canvas);
            }
            // 繪製刻度
            paint.setColor(resources.getColor(R.color.white));
            canvas.drawLine(dpToPx(labelWidth) - temp, dpToPx(30) + rowHeight * j, dpToPx(labelWidth), dpToPx(30) + rowHeight * j, paint);

            paint.setColor(resources.getColor(R.color.color_808080));
            canvas.drawLine(dpToPx(labelWidth), dpToPx(30) + rowHeight * j, viewWidth, dpToPx(30) + rowHeight * j, paint);
        }
        // 繪製底部線
        paint.setStrokeWidth(dpToPx(0.5f));
        // A closing line along the top of the weekday row.
        canvas.drawLine(dpToPx(labelWidth), viewHeight - dpToPx(81), viewWidth, viewHeight - dpToPx(80), paint);
    }

    /**
     * 日期标签
     */
    private void drawDateLabel(String text, int left, int top, Canvas canvas) {
        Rect rect = new Rect(left, top, left + columnWidth, top + dpToPx(50));
        Paint paints = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
        paints.setTextSize(dpToPx(15));
        paints.setColor(resources.getColor(R.color.black));
        Paint.FontMetricsInt fontMetrics = paints.getFontMetricsInt();
        // The baseline centers the text vertically in the rect: with top 0, bottom 100,
        // fontMetrics.top -20 and bottom 5, the baseline is (100 + 20 - 5) / 2 = 57, so the glyphs
        // span 37 to 62 around the middle.
        int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        paints.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), baseline, paints);
    }
    /**
     * Same as drawDateLabel, but in white at 16 dp, for today's column on its blue band.
     */
    private void drawHighlightDateLabel(String text, int left, int top, Canvas canvas) {
        Rect rect = new Rect(left, top, left + columnWidth, top + dpToPx(50));
        Paint paints = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
        paints.setTextSize(dpToPx(16));
        paints.setColor(resources.getColor(R.color.white));
        Paint.FontMetricsInt fontMetrics = paints.getFontMetricsInt();
        int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        paints.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), baseline, paints);
    }
    /**
     * 繪製周標簽
     *
     * @param canvas
     */
    private void drawWeekLabel(String text,int left, int top, int height, Canvas canvas) {
        Rect rect = new Rect(left, top, left + columnWidth, top + height);
        Paint paints = new Paint(Paint.ANTI_ALIAS_FLAG);
        paints.setTextSize(dpToPx(12));
        // Text equal to "日" or "六" is drawn in orange and everything else in gray; this method
        // also draws the value and unit labels.
        if (!TextUtils.isEmpty(text) && (text.equals("日") || text.equals("六"))){
            paints.setColor(resources.getColor(R.color.color_F15A24));
        }else{
            paints.setColor(resources.getColor(R.color.color_808080));
        }
        Paint.FontMetricsInt fontMetrics = paints.getFontMetricsInt();
        int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        paints.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), baseline, paints);
    }

    /**
     * 通用画文本
     *
     * @param canvas
     */
    private void drawLeftText(String text, int x, int y, Canvas canvas) {
        // Left-aligned white 13 dp text; y is the baseline, not the top.
        Paint paints = new Paint(Paint.ANTI_ALIAS_FLAG);
        paints.setTextSize(dpToPx(13));
        paints.setColor(resources.getColor(R.color.white));
        paints.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text, x, y, paints);
    }

    /**
     * Adds 0.5 before truncating, which rounds non-negative input to the nearest pixel: 2.5 dp at
     * density 3 is 7.5 + 0.5 = 8.
     */
    private int dpToPx(float dp) {
        return (int) (dp * metrics.density + 0.5f);
    }

    public void setOnMenusTouchListener(OnMenusTouchListener listener) {
        menusListener = listener;
    }
    /**
     * Reports the first touch area that contains the point; each area spans one column width and
     * 50 dp down from the top of its date band. Returning false leaves the gesture unconsumed, so
     * after ACTION_DOWN the view normally gets no more events from that gesture, and the callback
     * fires on the down touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        for (int j = 0 ;j < menus.size();j++){
            if (x >= menus.get(j).menusX && x < menus.get(j).menusX + columnWidth && y >= menus.get(j).menusY && y < menus.get(j).menusY + dpToPx(50)){
                if (menusListener != null)
                    menusListener.menus(j);
                break;
            }
        }
        return false;
    }

    /**
     * Called with the index of the touched date band within menus, counted from 0 in column order.
     */
    public interface OnMenusTouchListener {
        void menus(int position);
    }

    /**
     * Top-left corner of one column's date band, in view pixels.
     */
    public class Menus{
        public int menusX;
        public int menusY;
    }
}
