/*
 * Draws a grey 270-degree track and a coloured arc over it whose sweep is progress / max of 270
 * degrees. Both arcs start at 135 degrees, so the gap sits at the bottom. Each setter stores its
 * value and calls invalidate, so a change is redrawn on the next frame. All drawing uses a square
 * whose side is the view's shorter side, placed at the top-left corner.
 */
package bike.school.com.xiaoan.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import bike.school.com.xiaoan.R;

/**
 * A 270-degree arc filled in proportion to progress / max, with the progress in the middle and a
 * line of text below (the ride's mileage against the bike's total).
 */
public class ArcProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private int progress;
    private String bottomText = "";

    public ArcProgress(Context context) {
        super(context);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc's box is inset by the stroke width so the thick line is not cut off at the
        // view's edges.
        float stroke = DisplayUtils.dp2px(getContext(), 6);
        float size = Math.min(getWidth(), getHeight());
        rect.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(rect, 135, 270, false, paint);
        paint.setColor(getResources().getColor(R.color.zhuti));
        // Progress is capped at max, and a max of 0 or less draws no arc; e.g. progress 50 of 200
        // sweeps 270 × 50 / 200 = 67.5 degrees. The number in the middle still shows the uncapped
        // progress.
        canvas.drawArc(rect, 135, max > 0 ? 270f * Math.min(progress, max) / max : 0, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 5);
        // The baseline is moved down by size / 15 so the large digits sit near the vertical
        // centre.
        canvas.drawText(String.valueOf(progress), size / 2, size / 2 + size / 15, paint);
        paint.setTextSize(size / 10);
        // The bottom text's baseline sits two stroke widths above the bottom of the square, inside
        // the arc's gap.
        canvas.drawText(bottomText, size / 2, size - stroke * 2, paint);
    }
}
