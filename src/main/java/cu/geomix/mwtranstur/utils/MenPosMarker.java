/*
 * Marks a single point with the man_pos icon anchored at its bottom centre, using fixed literal
 * strings as title and description. setTouched hides the icon when passed true and restores the
 * stored symbol when passed false, returning the marker so calls can be chained.
 */
package cu.geomix.mwtranstur.utils;

import android.content.Context;

import cu.geomix.mwtranstur.R;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.GeoPoint;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;

public class MenPosMarker extends MarkerItem {
    MarkerSymbol marcado;
    Context ctx;
    public MenPosMarker(Context ctx, GeoPoint estado) {
        super("estado.getNombre()","estado.getDireccion()",estado);
        this.ctx=ctx;
        Bitmap bitmapMarcado = AndroidGraphics.drawableToBitmap(ctx.getResources().getDrawable(R.drawable.man_pos));
        setMarker(marcado=new MarkerSymbol(bitmapMarcado, MarkerSymbol.HotspotPlace.BOTTOM_CENTER));
    }
    public MenPosMarker setTouched(boolean touched){
        if(!touched){
            setMarker(marcado);
        }else{
            setMarker(null);
        }
        return this;
    }
}
