/*
 * A LinearLayout whose background is a rounded rectangle in one fill color, with a triangular
 * arrow rising from its top edge. init reads the radius, arrow base width, arrow height, color and
 * arrow position once from XML. The arrow position is a fraction of the view's width. Setters
 * change these values and call invalidate, and onDraw paints the shape each time before the
 * children draw.
 */
package com.cydanex.idcardauth.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.cydanex.idcardauth.R;

/**
 * 自定义 带自由三角形的 LinearLayout
 */
public class ArrowLinearLayout extends LinearLayout {
    /** 背景颜色 */
    private int color;

    /** 圆角 */
    private float radius;

    /** 箭头长 */
    private float arrowWidth;

    /** 箭头高 */
    private float arrowInHeight;

    /** 箭头位置 */
    private float arrowLocationPercent;

    public ArrowLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ArrowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public ArrowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public ArrowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Values are read by index 0 to 4, so they depend on the order of the attributes declared
        // in R.styleable.ArrowLinearLayout.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArrowLinearLayout);

        radius = typedArray.getDimension(0, 0);
        arrowWidth = typedArray.getDimension(1, 0);
        arrowInHeight = typedArray.getDimension(2, 0);

        // Top padding grows by the arrow height only here, so children start below the arrow.
        // setArrowInHeight later changes only the drawing.
        setPadding(getPaddingLeft(), (int) (getPaddingTop() + arrowInHeight), getPaddingRight(), getPaddingBottom());

        color = typedArray.getColor(3, Color.RED);
        // A ViewGroup calls onDraw only when it has a background. Setting one, even a transparent
        // one, makes the custom shape draw.
        setBackgroundColor(Color.TRANSPARENT);
        arrowLocationPercent = typedArray.getFloat(4, 0);
        typedArray.recycle();
    }

    public void setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
        invalidate();
    }

    public void setArrowInHeight(float arrowInHeight) {
        this.arrowInHeight = arrowInHeight;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setBgColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setArrowLocationByStep(int currentStep, int totalSteps) {
        if (currentStep >= 0) {
            // The arrow is centered over the current step's segment: step 2 of 3 gives (4 - 1) / 6
            // = 0.5, the middle, and step 1 of 3 gives 1 / 6, about 0.167.
            float percent = (currentStep * 2.0F - 1.0F) / (totalSteps * 2.0F);
            setArrowLocationPercent(percent);
        }
    }

    public float getArrowLocationPercent() {
        return arrowLocationPercent;
    }

    /**
     * 设置箭头的位置
     * @param arrowLocationPercent
     */
    public void setArrowLocationPercent(float arrowLocationPercent) {
        this.arrowLocationPercent = arrowLocationPercent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint paint = new Paint();
        // A transparent color, like the default from init, draws red.
        paint.setColor(color == Color.TRANSPARENT ? Color.RED : color);
        paint.setAntiAlias(true);

        // A zero radius or arrow width is replaced by 5 dp or 10 dp and stored in the field, so
        // setting either back to 0 restores the default on the next draw.
        if (radius == 0) {
            radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                    getResources().getDisplayMetrics());
        }
        if (arrowWidth == 0) {
            arrowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        }

        float _arrowInHeight2 = getHeight();
        int totalHeight = (int) (getHeight() - arrowInHeight);
        canvas.drawRoundRect(new RectF(0, arrowInHeight, getWidth(), getHeight()), radius, radius,
                paint);

        Path mPath = new Path();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        float Xmiddle = arrowLocationPercent * getWidth();
        // The base is clamped inside the view, but the tip is not. With width 300, arrowWidth 30
        // and percent 0.02, Xmiddle is 6, Xleft is max(-9, 0) = 0, Xright is 30, and the tip stays
        // at 6.
        float Xleft = Math.min(Math.max(Xmiddle - arrowWidth / 2, 0), getWidth() - arrowWidth);
        float Xright = Xleft + arrowWidth;

        paint.setStrokeJoin(Paint.Join.ROUND);

        mPath.moveTo(Xleft, arrowInHeight);
        mPath.lineTo(Xmiddle, 0);
        mPath.lineTo(Xright, arrowInHeight);
        mPath.lineTo(Xleft, arrowInHeight);

        mPath.close();

        canvas.drawPath(mPath, paint);

        // Children draw after onDraw returns, so they appear on top of the shape.
        super.onDraw(canvas);
    }

}
