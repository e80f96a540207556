/*
 * Builds a map marker for a HotelesBean, with the bean's name as title, its category number as
 * description and an icon chosen by category. The bean is kept so callers can read it back or
 * replace it with setData, which also moves the marker. drawMultilineTextToBitmap and getDrawAble
 * give a second way to make an icon: they paint the name, wrapped and centred, onto a copy of a
 * drawable resource.
 */
package cu.geomix.mwtranstur.utils;

import android.content.Context;
import android.content.res.Resources;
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
import cu.geomix.mwtranstur.beans.HotelesBean;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;

public class DestinoMarker extends MarkerItem {
    /**
     * Bean shown by this marker; setData replaces it and keeps geoPoint in step with it.
     */
    HotelesBean  data;
    MarkerSymbol destino;

    private final Context ctx;
    private boolean ishotel=false;

    public DestinoMarker(Context ctx, HotelesBean estado) {
        super(estado.getNombre(), String.valueOf(estado.getcategory()), estado.getPoint());
        this.ctx=ctx;
        this.data = estado;
        if(estado!=null) {
            Bitmap bitmapMarcado = null;
            // Category 1 picks poihotel, 2 poicamp and 3 poirest; the drawable is turned into an
            // oscim bitmap and anchored at its bottom centre so the icon's tip sits on the point.
            switch (estado.getcategory()) {
                case 1:
                    bitmapMarcado = AndroidGraphics.drawableToBitmap(ctx.getResources().getDrawable(R.drawable.poihotel));
                    break;
                case 2:
                    bitmapMarcado = AndroidGraphics.drawableToBitmap(ctx.getResources().getDrawable(R.drawable.poicamp));
                    break;
                case 3:
                    bitmapMarcado = AndroidGraphics.drawableToBitmap(ctx.getResources().getDrawable(R.drawable.poirest));
                    break;
            }
            setMarker(destino = new MarkerSymbol(bitmapMarcado, MarkerSymbol.HotspotPlace.BOTTOM_CENTER));
        }
    }


    public void setData(HotelesBean estado) {
        this.data = estado;
        // Moving geoPoint keeps the drawn position in step with the new bean; the title and
        // description set in the constructor are not changed here.
        geoPoint = data.getPoint();
    }

    public HotelesBean getData() {
        return data;
    }

    public android.graphics.Bitmap drawMultilineTextToBitmap(int gResId,
                                                               String gText) {
        // prepare canvas
        Resources resources = ctx.getResources();
        float scale = resources.getDisplayMetrics().density;
        android.graphics.Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);

        android.graphics.Bitmap.Config bitmapConfig =  bitmap.getConfig();
        // set default bitmap config if none
        if(bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        TextPaint paint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // text color - black
        paint.setColor(Color.BLACK);
        // text size in pixels
        paint.setTextSize((int) (14 * scale));
        paint.setFakeBoldText(true);

        // draw text to the Canvas center
        int maxl= (canvas.getWidth() - (int)(16 * scale));
        // Wrap width is the bitmap width less 16 dp, with single line spacing and no extra; lines
        // are centred inside that width and drawn from the top edge of the bitmap.
        StaticLayout sl = new StaticLayout(gText, paint, maxl, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        // Shifting by half the leftover width centres the text block: with density 2 and a 100 px
        // wide bitmap, maxl is 100 - 32 = 68 and x is 16, leaving 16 px on each side.
        float x = ((float)(bitmap.getWidth()-maxl)/2);
        canvas.save();
        canvas.translate(x, 0);
        sl.draw(canvas);
        canvas.restore();

        return bitmap;
    }


    private org.oscim.backend.canvas.Bitmap getDrawAble(HotelesBean estado) {
        int res= R.drawable.poihotel;
        Drawable dw=new BitmapDrawable(ctx.getResources(), drawMultilineTextToBitmap(res,estado.getNombre()));
        return AndroidGraphics.drawableToBitmap(dw);
    }

}
