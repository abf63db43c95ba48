/*
 * Draws a five-step horizontal order progress bar: a row of labels above a row of dots joined by
 * line segments, with reached steps in the active color. init reads colors and sizes from XML,
 * onSizeChanged spreads the dot centers evenly across the width, and onMeasure fixes the height
 * from the text and dot sizes. onDraw uses both to paint the lines, then the dots, then the
 * labels. The setters change the current step or the gap and call invalidate, so only a redraw
 * follows.
 */
package com.obvazo.lab.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obvazo.lab.R;

import java.util.Arrays;
import java.util.List;

/**
 * 订单状态组件
 */
public class OrderStatusView extends View {

    // 订单默认状态步骤
    private static final List<String> DEFAULT_STATUS_LIST = Arrays.asList("待付款", "待发货", "待收货", "已收货", "已完成");

    /**
     * paintBlue paints reached dots and lines and paintGray the rest; textPaint draws every label
     * and has its color switched per label in drawText.
     */
    private Paint paintBlue;
    private Paint paintGray;
    private Paint textPaint;

    // 当前完成进度索引
    private int currentStatusIndex = 0;

    // 点坐标数组
    private float[] pointCentersX;

    // 文本、颜色、线条等属性
    private int colorBlue = Color.parseColor("#1B16E5");
    private int colorGray = Color.parseColor("#F4F4F4");
    private int colorTextNormal = Color.parseColor("#838383");

    /**
     * Dimensions are held in pixels, converted from sp or dp with the screen density when the view
     * is created; XML can override textSize through rowSpacing, but not the gap or the paddings.
     */
    private float textSize = sp2px(14);
    private float pointRadius = dp2px(1);
    private float lineStrokeWidth = dp2px(2);
    private float rowSpacing = dp2px(10); // 第二行间距，单位dp
    /**
     * Space kept between each dot's edge and the nearest line end; setPointLineGap replaces it.
     */
    private float pointLineGap = dp2px(4); // 点边缘距离，单位dp
    /**
     * Used as both the top and the bottom padding in onMeasure.
     */
    private float paddingTop = dp2px(16);
    private float paddingHorizontal = dp2px(20);

    public OrderStatusView(Context context) {
        this(context, null);
    }

    public OrderStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attributes missing from the XML fall back to the field defaults above; currentStatus
            // is taken as a raw index with no range check.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OrderStatusView);

            currentStatusIndex = a.getInt(R.styleable.OrderStatusView_currentStatus, 0);
            colorBlue = a.getColor(R.styleable.OrderStatusView_activeColor, colorBlue);
            colorGray = a.getColor(R.styleable.OrderStatusView_inactiveColor, colorGray);
            colorTextNormal = a.getColor(R.styleable.OrderStatusView_textColor, colorTextNormal);
            textSize = a.getDimension(R.styleable.OrderStatusView_textSize, textSize);
            pointRadius = a.getDimension(R.styleable.OrderStatusView_pointRadius, pointRadius);
            lineStrokeWidth = a.getDimension(R.styleable.OrderStatusView_lineStrokeWidth, lineStrokeWidth);
            rowSpacing = a.getDimension(R.styleable.OrderStatusView_rowSpacing, rowSpacing);

            // Returns the TypedArray to the framework, so no reads may follow this call.
            a.recycle();
        }

        // Paints are built after the attributes are read so they pick up any overridden colors and
        // sizes.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(colorTextNormal);
        textPaint.setTextAlign(Paint.Align.CENTER);

        paintGray = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintGray.setColor(colorGray);
        paintGray.setStrokeWidth(lineStrokeWidth);
        paintGray.setStyle(Paint.Style.FILL); // 实心点
        paintGray.setStrokeCap(Paint.Cap.ROUND); // 圆形线条末端

        paintBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBlue.setColor(colorBlue);
        paintBlue.setStrokeWidth(lineStrokeWidth);
        paintBlue.setStyle(Paint.Style.FILL); // 实心点
        paintBlue.setStrokeCap(Paint.Cap.ROUND); // 圆形线条末端
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputed on every size change; the array length follows the five-entry status list, so
        // the else branch is the one that runs.
        pointCentersX = new float[DEFAULT_STATUS_LIST.size()];
        if (pointCentersX.length == 1) {
            pointCentersX[0] = w / 2f;
        } else {
            // With a width of 1000 px and 60 px horizontal padding, the spacing is (1000 - 120) /
            // 4 = 220, giving centers 60, 280, 500, 720 and 940.
            float pointSpacing = (w - 2 * paddingHorizontal) / (pointCentersX.length - 1);
            for (int i = 0; i < pointCentersX.length; i++) {
                pointCentersX[i] = paddingHorizontal + i * pointSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 计算控件高度 = 顶部内边距 + 文字高度 + 行间距 + 点直径 + 底部内边距
        float textHeight = getFontHeight(textPaint);
        // Height is paddingTop + text height + rowSpacing + dot diameter + paddingTop again as the
        // bottom padding; with padding 48, text 50, spacing 30 and radius 3 that is 48 + 50 + 30 +
        // 6 + 48 = 182 px. The width is the spec's size whatever its mode.
        int height = (int) (paddingTop + textHeight + rowSpacing + pointRadius * 2 + paddingTop);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw can run before onSizeChanged has filled the centers, and then it draws nothing.
        if (pointCentersX == null || pointCentersX.length == 0) return;

        // textY is the label baseline, the bottom of the text box minus the descent; pointY puts
        // the dot centers rowSpacing plus one radius below the text box.
        float textY = paddingTop + getFontHeight(textPaint) - textPaint.descent();
        float pointY = paddingTop + getFontHeight(textPaint) + rowSpacing + pointRadius;

        // 1. 绘制线条
        drawLines(canvas, pointY);

        // 2. 绘制点
        drawPoints(canvas, pointY);

        // 3. 绘制文字
        drawText(canvas, textY);
    }

    /**
     * 绘制点之间的连线
     */
    private void drawLines(Canvas canvas, float centerY) {
        // Draws one segment between each pair of neighboring dots, so five dots give four
        // segments.
        for (int i = 0; i < pointCentersX.length - 1; i++) {
            float startX = pointCentersX[i];
            float endX = pointCentersX[i + 1];

            // 计算线起点和终点，避免覆盖点的边界
            float lineStartX = startX + pointRadius + pointLineGap; // 点半径 + 用户自定义间距
            // Each end is pulled back by the radius plus the gap: centers 60 and 280 with radius 3
            // and gap 12 give a segment from 75 to 265. Segment i is active once its right dot i +
            // 1 is reached, so with currentStatusIndex 2 segments 0 and 1 are blue.
            float lineEndX = endX - pointRadius - pointLineGap;     // 对称处理

            // 如果起点大于终点，跳过绘制（避免负长度）
            if (lineStartX >= lineEndX) continue;

            // 根据当前状态选择画笔：连接到当前节点的线条用蓝色，否则灰色
            Paint paint = (i + 1 <= currentStatusIndex) ? paintBlue : paintGray;

            // 绘制线条，从计算后的坐标开始
            canvas.drawLine(lineStartX, centerY, lineEndX, centerY, paint);
        }
    }

    /**
     * 绘制点
     */
    private void drawPoints(Canvas canvas, float centerY) {
        // Dots up to and including currentStatusIndex use the active paint; an index past the last
        // dot makes all of them active.
        for (int i = 0; i < pointCentersX.length; i++) {
            Paint paint = (i <= currentStatusIndex) ? paintBlue : paintGray;
            canvas.drawCircle(pointCentersX[i], centerY, pointRadius, paint);
        }
    }

    /**
     * 绘制文字
     */
    private void drawText(Canvas canvas, float textCenterY) {
        for (int i = 0; i < DEFAULT_STATUS_LIST.size(); i++) {
            String text = DEFAULT_STATUS_LIST.get(i);
            // Only the current step's label gets the active color; earlier and later labels share
            // the normal color. The color is set on every pass because textPaint is shared by all
            // labels.
            if (i == currentStatusIndex) {
                textPaint.setColor(colorBlue);
            } else {
                textPaint.setColor(colorTextNormal);
            }
            // Each label is centered on its dot's x, because textPaint aligns text to the center.
            canvas.drawText(text, pointCentersX[i], textCenterY, textPaint);
        }
    }

    /**
     * 获取文字高度
     */
    private float getFontHeight(Paint paint) {
        // Bottom minus top is the full box the font can occupy, independent of which characters
        // are drawn.
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    /**
     * 设置当前状态文本（对应step）
     */
    public void setCurrentStatus(String status) {
        // Matches by exact label text; an unknown label leaves both the step and the view
        // unchanged.
        int index = DEFAULT_STATUS_LIST.indexOf(status);
        if (index >= 0) {
            currentStatusIndex = index;
            invalidate();
        }
    }

    /**
     * 设置当前状态索引
     */
    public void setCurrentStatus(int status) {
        // Negative values are ignored. Codes 4, 5 and 6 become indexes 2, 3 and 4, and any other
        // non-negative value is used as is. The checks run in this order, so 6 ends at 4 without
        // being remapped again to 2, and both 2 and 4 land on index 2.
        if (status >= 0) {
            if (status == 4) {
                status = 2;
            }
            if (status == 5) {
                status = 3;
            }
            if (status == 6) {
                status = 4;
            }
            currentStatusIndex = status;
            invalidate();
        }
    }

    public void setPointLineGap(float pointLineGap) {
        // Takes the gap in dp; invalidate is enough because the gap does not enter the measured
        // height.
        this.pointLineGap = dp2px(pointLineGap);
        invalidate();
    }

    // dp转px
    private float dp2px(float dp) {
        // Multiplies by the display density; for example, 20 dp at density 3 is 60 px.
        return dp * getResources().getDisplayMetrics().density;
    }

    // sp转px
    private float sp2px(float sp) {
        // Uses scaledDensity, so text sizes also follow the user's font-size setting.
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }
}
