// Stand-in for the circle gauge library at.grabner.circleprogress, which no registry here serves:
// only the members the app calls. It draws a ring whose arc is value/maximum, with the value and
// its unit in the middle, and tells its listener each new value.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(float value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangedListener listener;
    private float value, maxValue = 100f, unitScale = 1f;
    private String unit = "";
    private boolean unitVisible, autoTextSize;
    private UnitPosition unitPosition;

    /**
     * Here attrs go only to View, so gauge settings written in the layout are ignored, unlike the
     * library, which reads its own styled attributes from them.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /** Sets the value at once; the ring shows it on the next draw. */
    public void setValueAnimated(float value) {
        this.value = value;
        if (listener != null) {
            listener.onProgressChanged(value);
        }
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setUnitVisible(boolean unitVisible) {
        this.unitVisible = unitVisible;
        invalidate();
    }

    public void setAutoTextSize(boolean autoTextSize) {
        this.autoTextSize = autoTextSize;
        invalidate();
    }

    public void setUnitScale(float unitScale) {
        this.unitScale = unitScale;
        invalidate();
    }

    public void setUnitPosition(UnitPosition unitPosition) {
        this.unitPosition = unitPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float ring = size / 10;
        RectF box = new RectF(ring / 2, ring / 2, size - ring / 2, size - ring / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(box, 0, 360, false, paint);
        paint.setColor(Color.rgb(0xE6, 0x51, 0x00));
        canvas.drawArc(box, -90, 360 * Math.max(0, Math.min(value / maxValue, 1)), false, paint);

        String text = String.valueOf(Math.round(value));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(autoTextSize ? size / 4 : 48);
        float width = paint.measureText(text);
        float x = (size - width) / 2, y = size / 2 - (paint.ascent() + paint.descent()) / 2;
        canvas.drawText(text, x, y, paint);
        if (unitVisible) {
            float top = paint.ascent();
            paint.setTextSize(paint.getTextSize() * unitScale);
            canvas.drawText(unit, x + width, unitPosition == UnitPosition.RIGHT_TOP ? y + top - paint.ascent() : y, paint);
        }
    }
}
