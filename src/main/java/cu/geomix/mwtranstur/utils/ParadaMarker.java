package cu.geomix.mwtranstur.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.amulyakhare.textdrawable.TextDrawable;

import cu.geomix.mwtranstur.R;
import cu.geomix.mwtranstur.beans.ParadasBean;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;

/**
 * Stop marker with a single symbol. Touching hides it rather than swapping icons.
 */
public class ParadaMarker extends MarkerItem{
    ParadasBean parada;

    MarkerSymbol marcado;

    public ParadaMarker(Context ctx, ParadasBean estado) {
        super(estado.getNombre(), estado.getDireccion(), estado.getPoint());
        this.parada = estado;
        Bitmap bitmapMarcado = AndroidGraphics.drawableToBitmap(ctx.getResources().getDrawable(R.drawable.paradach));
        setMarker(marcado=new MarkerSymbol(bitmapMarcado, MarkerSymbol.HotspotPlace.BOTTOM_CENTER));

    }

    /**
     * Shows a round badge with the stop's number instead of the stop icon. The badge is centred
     * on the point, not hung from its bottom edge.
     */
    public ParadaMarker(Context ctx, ParadasBean estado,int numero) {
        super(estado.getNombre(), estado.getDireccion(), estado.getPoint());
        this.parada = estado;
        Bitmap bitmapMarcado = AndroidGraphics.drawableToBitmap(getBadge(ctx,String.valueOf(numero)));
        setMarker(marcado=new MarkerSymbol(bitmapMarcado, MarkerSymbol.HotspotPlace.CENTER));

    }

    public SparseArray<String> getRutas(){

        return C.db.getListRutasById(parada.getId());
    }

    /**
     * Touching hides the marker by clearing its symbol, and untouching restores marcado.
     */
    public void setTouched(boolean touch){

        if(!touch){
            setMarker(marcado);
        }
        else{
            setMarker(null);
        }

    }

    public ParadasBean getParada(){
        return parada;
    }

    /**
     * Replaces the stop and moves the marker to it. Title and description stay from the
     * constructor.
     */
    public void setParada(ParadasBean estado) {
        this.parada = estado;
        geoPoint = parada.getPoint();
    }



    @Override
    public String toString() {
        return parada.toString();
    }


    /**
     * Builds a round colorPrimary badge, 28 dp square, with the text in bold white and a
     * 4-unit border. At scale 2.0 the badge is 56 px wide and high.
     */
    private Drawable getBadge(Context ctx, String texto) {

        int x = (int) (28 * CanvasAdapter.getScale());

        return TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .fontSize(16)
                .width(x)
                .height(x)

                .bold()
                .withBorder(4)
                .endConfig()
                .buildRound(texto, ctx.getResources().getColor(R.color.colorPrimary));
    }







}
