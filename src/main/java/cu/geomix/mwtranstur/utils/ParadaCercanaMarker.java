/*
 * Marks a stop from a ParadasBean, building both icons once in the constructor and starting with
 * paradach. setTouched swaps to busstop_yellow and back, recording the choice in ismarcado so
 * isIsmarcado reports which icon is shown. getRutas looks up the stop's routes by its id through
 * C.db, and toString defers to the bean.
 */
package cu.geomix.mwtranstur.utils;

import android.content.Context;
import android.util.SparseArray;

import cu.geomix.mwtranstur.R;
import cu.geomix.mwtranstur.beans.ParadasBean;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;

public class ParadaCercanaMarker extends MarkerItem{

private final ParadasBean parada;

/**
 * Both symbols are anchored at their bottom centre, so switching icons keeps the tip on the same
 * point.
 */
private final MarkerSymbol no_marcado;
private final MarkerSymbol marcado;

private boolean ismarcado;


public ParadaCercanaMarker(Context ctx, ParadasBean estado) {
        super(estado.getNombre(), estado.getDireccion(), estado.getPoint());
        this.parada = estado;
        no_marcado=new MarkerSymbol(AndroidGraphics.drawableToBitmap(ctx.getResources().getDrawable(R.drawable.paradach)), MarkerSymbol.HotspotPlace.BOTTOM_CENTER);
        marcado=new MarkerSymbol(AndroidGraphics.drawableToBitmap(ctx.getResources().getDrawable(R.drawable.busstop_yellow)), MarkerSymbol.HotspotPlace.BOTTOM_CENTER);
        setMarker(no_marcado);
        ismarcado=false;
        }




public SparseArray<String> getRutas(){
    return C.db.getListRutasById(parada.getId());
}


public void setTouched(boolean touch){
        if(touch){
        setMarker(marcado);
        ismarcado=true;
        }
        else{
        setMarker(no_marcado);
        ismarcado=false;
        }
        }

public ParadasBean getParada(){
        return parada;
        }

    public boolean isIsmarcado() {
        return ismarcado;
    }

    @Override
    public String toString() {
        return parada.toString();
    }
}
