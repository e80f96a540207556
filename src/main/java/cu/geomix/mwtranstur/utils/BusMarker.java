/*
 * Map marker for one bus position on an oscim marker layer. The constructor takes the title,
 * description and point from a PosicionBusBean. It also builds one symbol once, choosing an icon
 * by travel direction and heading and drawing the bus number onto it. The touched state is kept as
 * a null marker, and setTouched(false) puts the saved symbol back. setData moves the point but
 * keeps that first symbol.
 */
package cu.geomix.mwtranstur.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import cu.geomix.mwtranstur.R;
import cu.geomix.mwtranstur.beans.PosicionBusBean;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;

public class BusMarker extends MarkerItem {
    PosicionBusBean data;

    Context ctx;
    /**
     * Built only in the constructor, so the icon keeps the heading and direction of the first
     * position even after setData.
     */
    MarkerSymbol defaultMarker;

    public BusMarker(Context ctx, PosicionBusBean data) {
        super(data.getRuta(), data.getNumero(), data.getPoint());
        this.ctx = ctx;
        this.data = data;
        // BOTTOM_CENTER puts the icon's bottom edge on the geographic point.
        defaultMarker = new MarkerSymbol(getDrawAble(data), MarkerSymbol.HotspotPlace.BOTTOM_CENTER);
        setMarker(defaultMarker);
    }

    /**
     * A marker counts as touched exactly when it has no symbol, so the touched state and
     * visibility are the same flag.
     */
    public boolean isTouched() {
        return getMarker() == null;
    }

    public PosicionBusBean getData() {
        return data;
    }

    /**
     * Returns this so the call can be chained.
     */
    public BusMarker setTouched(boolean touched) {
        if (touched) setMarker(null);
        else setMarker(defaultMarker);
        return this;
    }

    public void setData(PosicionBusBean data) {
        this.data = data;
        // geoPoint is the inherited field that places the marker, so assigning it moves the bus
        // without rebuilding its symbol.
        this.geoPoint = data.getPoint();
    }

    @Override
    public String toString() {
        return data.toString2();
    }

    /**
     * Draws centred text near the top of a mutable copy of the resource bitmap. With density 2 and
     * a 100 px wide bitmap, textWidth is 100 - 32 = 68 and x = (100 - 68) / 2 = 16.
     */
    public Bitmap drawMultilineTextToBitmap(int resourceId, String text) {
        // prepare canvas
        Resources resources = ctx.getResources();
        // Density converts dp to pixels, so the text is 14 dp high and the side padding totals 16
        // dp.
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);

        // getConfig can return null for some bitmap formats, which the copy below could not take.
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null)
            bitmapConfig = Bitmap.Config.ARGB_8888;
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);

        // new antialiased Paint
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // text color
        paint.setColor(Color.argb(200, 16, 19, 115));
        // text size in pixels
        paint.setTextSize((int) (14 * scale));

        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);
        paint.setFakeBoldText(true);
        // set text width to canvas width minus 16dp padding
        int textWidth = canvas.getWidth() - (int) (16 * scale);

        // init StaticLayout for text
        StaticLayout textLayout = new StaticLayout(
                text, paint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        // get position of text's top left corner
        float x = (bitmap.getWidth() - textWidth) / 2.0f;

        // draw text horizontally centered at the top of the Canvas
        canvas.save();
        // translate canvas
        canvas.translate(x, 0);
        // save and restore bracket the translate so the offset does not stay on the canvas after
        // the text is drawn.
        textLayout.draw(canvas);
        canvas.restore();

        return bitmap;
    }


    /**
     * Starts with the plain moving icon for the bus's direction; only a positive speed lets the
     * heading choose a pointed icon, so a stopped bus always shows the plain one.
     */
    private org.oscim.backend.canvas.Bitmap getDrawAble(PosicionBusBean data) {
        int res;
        if (data.isIda()) res = R.drawable.poimove;
        else res = R.drawable.poimover;
        // Each of the eight sectors chooses a heading icon; any other value falls back to the
        // plain icon.
        if (data.getVelocidad() > 0) {
            // pick the icon pointing in the bus heading
            switch (data.getRumbo()) {
                case PosicionBusBean.N:
                    if (data.isIda()) res = R.drawable.poinorte;
                    else res = R.drawable.poinorter;
                    break;
                case PosicionBusBean.NE:
                    if (data.isIda()) res = R.drawable.poine;
                    else res = R.drawable.poiner;
                    break;
                case PosicionBusBean.E:
                    if (data.isIda()) res = R.drawable.poieste;
                    else res = R.drawable.poiester;
                    break;
                case PosicionBusBean.SE:
                    if (data.isIda()) res = R.drawable.poise;
                    else res = R.drawable.poiser;
                    break;
                case PosicionBusBean.S:
                    if (data.isIda()) res = R.drawable.poisur;
                    else res = R.drawable.poisurr;
                    break;
                case PosicionBusBean.SO:
                    if (data.isIda()) res = R.drawable.poiso;
                    else res = R.drawable.poisor;
                    break;
                case PosicionBusBean.O:
                    if (data.isIda()) res = R.drawable.poioeste;
                    else res = R.drawable.poioester;
                    break;
                case PosicionBusBean.NO:
                    if (data.isIda()) res = R.drawable.poino;
                    else res = R.drawable.poinor;
                    break;
                default:
                    // Gives the same icons as the initial choice, so an unknown heading behaves
                    // like a stopped bus.
                    if (data.isIda()) res = R.drawable.poimove;
                    else res = R.drawable.poimover;
            }
        }
        // The labelled bitmap is wrapped in a Drawable only so AndroidGraphics can turn it into
        // the oscim bitmap type that MarkerSymbol takes.
        Drawable drawableBitmap = new BitmapDrawable(ctx.getResources(), drawMultilineTextToBitmap(res, data.getNumero().trim()));
        return AndroidGraphics.drawableToBitmap(drawableBitmap);
    }
}
