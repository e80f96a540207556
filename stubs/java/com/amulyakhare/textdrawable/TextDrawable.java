/*
 * Stand-in for com.amulyakhare.textdrawable.TextDrawable, a small drawable library the app uses for
 * the route badges of its list rows and map markers. That library is not served by Maven Central,
 * so this replacement is written from the calls in Choose, MapActivity and ParadaMarker and holds
 * only what they use: TextDrawable.builder().beginConfig() ... endConfig() followed by
 * buildRound or buildRoundRect. It really draws: a filled round or round-rect shape in the given
 * colour, an optional border, and the text centred in the given colour, font, size and weight.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    private final String text;
    private final boolean round;
    private final float radius;
    private final int width;
    private final int height;
    private final int fontSize;
    private final int borderThickness;
    private final Paint fillPaint;
    private final Paint borderPaint;
    private final Paint textPaint;

    private TextDrawable(Builder b, String text, int color, boolean round, int radius) {
        this.text = text;
        this.round = round;
        this.radius = radius;
        this.width = b.width;
        this.height = b.height;
        this.fontSize = b.fontSize;
        this.borderThickness = b.borderThickness;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);

        // The border is the fill colour darkened, so it shows on any fill.
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        borderPaint.setColor(Color.rgb((int) (Color.red(color) * 0.9f), (int) (Color.green(color) * 0.9f),
                (int) (Color.blue(color) * 0.9f)));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(b.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(b.bold ? Typeface.create(b.font, Typeface.BOLD) : b.font);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        RectF r = new RectF(getBounds());
        // The border is stroked on the shape's edge, so the shape is inset by half of it to keep
        // the whole border inside the bounds.
        if (borderThickness > 0)
            r.inset(borderThickness / 2f, borderThickness / 2f);

        drawShape(canvas, r, fillPaint);
        if (borderThickness > 0)
            drawShape(canvas, r, borderPaint);

        // Without a font size the text takes half of the shorter side.
        float size = fontSize > 0 ? fontSize : Math.min(r.width(), r.height()) / 2;
        textPaint.setTextSize(size);
        float y = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.centerX(), y, textPaint);
    }

    private void drawShape(Canvas canvas, RectF r, Paint paint) {
        if (round)
            canvas.drawOval(r, paint);
        else
            canvas.drawRoundRect(r, radius, radius, paint);
    }

    /**
     * -1 when no width was set, so a view sizes the drawable to its own bounds.
     */
    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Collects the look (beginConfig to endConfig), then builds the drawable for a text and a
     * colour.
     */
    public static class Builder {
        private int textColor = Color.WHITE;
        private Typeface font = Typeface.DEFAULT;
        private int fontSize = -1;
        private boolean bold = false;
        private int width = -1;
        private int height = -1;
        private int borderThickness = 0;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        /**
         * In pixels.
         */
        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder withBorder(int thickness) {
            borderThickness = thickness;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * radius is the corner radius in pixels.
         */
        public TextDrawable buildRoundRect(String text, int color, int radius) {
            return new TextDrawable(this, text, color, false, radius);
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, text, color, true, 0);
        }
    }
}
