/*
 * Clips drawing to the whole view with rounded corners of 8 dp, rebuilding the path on each draw
 * so it follows size changes.
 */
package bike.school.com.xiaoan.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners (the carousel images).
 */
public class CustomShapeImageView extends ImageView {
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public CustomShapeImageView(Context context) {
        super(context);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is converted from dp on each draw so the corners look the same at any screen
        // density.
        float radius = DisplayUtils.dp2px(getContext(), 8);
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore keep the clip from affecting later drawing on the shared canvas.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
