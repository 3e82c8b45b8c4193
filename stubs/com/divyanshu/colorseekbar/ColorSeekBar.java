// Stand-in for the ColorSeekBar library (not served here): a bar from black through the hues to
// white, whose colour is the one under the last touch.
package com.divyanshu.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;

public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int color);
    }

    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};
    private final Paint paint = new Paint();
    private float position;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The colour at the chosen place, between the two colours of COLORS around it.
     */
    public int getColor() {
        float scaled = position * (COLORS.length - 1);
        int i = Math.min((int) scaled, COLORS.length - 2);
        return ColorUtils.blendARGB(COLORS[i], COLORS[i + 1], scaled - i);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setShader(null);
        paint.setColor(Color.GRAY);
        canvas.drawRect(position * getWidth() - 3, 0, position * getWidth() + 3, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        position = Math.max(0, Math.min(1, event.getX() / getWidth()));
        invalidate();
        if (listener != null) {
            listener.onColorChangeListener(getColor());
        }
        return true;
    }
}
