/*
 * Clips drawing to a circle centred in the view, lets the normal image drawing run inside it, then
 * restores the canvas.
 */
package ir.velbelix.examapp.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that shows its image cut to the largest circle that fits the view.
 */
public class CircularImageView extends AppCompatImageView {
    /**
     * Reused on every draw and reset first, so onDraw allocates no new Path.
     */
    private final Path circle = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 200x100 view gives radius 50 around (100, 50), and the image outside that
        // circle is not drawn.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
