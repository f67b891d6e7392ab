// Stand-in for cn.nekocode.badge.BadgeDrawable (Badge, not served here): a rounded badge drawing a number in
// the text colour on the badge colour, sized to its text and padding.
package cn.nekocode.badge;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BadgeDrawable extends Drawable {
    public static final int TYPE_NUMBER = 1;

    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String label;
    private final float paddingLeft, paddingTop, paddingRight, paddingBottom;
    private final int width, height;

    private BadgeDrawable(Builder b) {
        label = String.valueOf(b.number);
        paddingLeft = b.paddingLeft;
        paddingTop = b.paddingTop;
        paddingRight = b.paddingRight;
        paddingBottom = b.paddingBottom;
        background.setColor(b.badgeColor);
        text.setColor(b.textColor);
        text.setTextSize(b.textSize);
        text.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        text.getTextBounds(label.isEmpty() ? "0" : label, 0, Math.max(1, label.length()), bounds);
        int h = Math.round(bounds.height() + paddingTop + paddingBottom);
        height = Math.max(1, h);
        // Never narrower than tall, so a single digit sits in a circle.
        width = Math.max(height, Math.round(text.measureText(label) + paddingLeft + paddingRight));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        RectF rect = new RectF(b);
        float radius = rect.height() / 2f;
        canvas.drawRoundRect(rect, radius, radius, background);
        Paint.FontMetrics fm = text.getFontMetrics();
        float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(label, rect.centerX(), baseline, text);
    }

    @Override
    public int getIntrinsicWidth() { return width; }

    @Override
    public int getIntrinsicHeight() { return height; }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        text.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
        text.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    public static class Builder {
        private int type = TYPE_NUMBER;
        private int number;
        private final float textSize = 48f;
        private int badgeColor = 0xFFCC3333;
        private int textColor = 0xFFFFFFFF;
        private float paddingLeft = 12f, paddingTop = 8f, paddingRight = 12f, paddingBottom = 8f;

        public Builder type(int type) {
            // The type is kept but never read, so every badge draws its number. The library's
            // BadgeDrawable lays out one or two texts according to type.
            this.type = type;
            return this;
        }

        public Builder number(int number) {
            this.number = number;
            return this;
        }

        public Builder badgeColor(int color) {
            this.badgeColor = color;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        /** Padding around the text; the last value (space between two texts) is unused for a number. */
        public Builder padding(int left, int top, int right, int bottom, float between) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(this);
        }
    }
}
