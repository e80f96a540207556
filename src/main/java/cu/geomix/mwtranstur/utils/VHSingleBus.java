/*
 * Holds the views of one bus list row, found once by id in the item layout so they need no
 * repeated lookups; onBind is empty, so the row is filled through these public fields.
 */
package cu.geomix.mwtranstur.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cu.geomix.mwtranstur.R;

public class VHSingleBus extends RecyclerAdapter.VH {

    public ImageView logo ;
    public ImageView fav ;
    public TextView arriba ;
    public TextView abajo ;
    public View clickView;

    public VHSingleBus(View itemView) {
        super(itemView);
        logo = itemView.findViewById(R.id.im_sbus_logo);
        fav = itemView.findViewById(R.id.im_sbus_fav);
        arriba = itemView.findViewById(R.id.tv_sbus_ruta);
        abajo = itemView.findViewById(R.id.tv_sbus_orgdes);
        clickView = itemView.findViewById(R.id.view_click);
    }

    @Override
    public void onBind(Object item, int pos) {
    }
}
