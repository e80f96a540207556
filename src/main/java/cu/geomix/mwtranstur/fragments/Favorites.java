/*
 * Lists the saved favourites and the actions on them. Each row looks up its route from C.db at
 * bind time, and its stop when the favourite has a positive stop id, to build its two text lines
 * and icon. Tapping a row, or the "Ver en mapa" swipe button, opens LocationActivity with the
 * FavBean. The delete icon, the delete swipe button and the floating button remove one or all
 * favourites. Once none remain, MainActivity switches to Choose. A long press and the third swipe
 * button call getComingBus, which downloads bus positions for the route or stop and lists them in
 * a dialog.
 */
package cu.geomix.mwtranstur.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cu.geomix.mwtranstur.MainActivity;
import cu.geomix.mwtranstur.R;
import cu.geomix.mwtranstur.beans.FavBean;
import cu.geomix.mwtranstur.beans.ParadasBean;
import cu.geomix.mwtranstur.beans.PosicionBusBean;
import cu.geomix.mwtranstur.beans.RutasBean;
import cu.geomix.mwtranstur.utils.C;
import cu.geomix.mwtranstur.utils.DividetItemDecoration;
import cu.geomix.mwtranstur.utils.Json;
import cu.geomix.mwtranstur.utils.RecyclerAdapter;
import cu.geomix.mwtranstur.utils.SwipeHelper;
import cu.geomix.mwtranstur.utils.VHSingleBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Favorites extends Fragment {
    /**
     * Set while initRecycler installs it; the delete handlers and the swipe buttons use it to read
     * and remove rows by position.
     */
    private RecyclerAdapter<FavBean> adapter;
    /**
     * Read once from C.db. Its size is checked after each removeItem to decide whether to leave
     * for Choose.
     */
    private ArrayList<FavBean> list;

    public Favorites() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.ly_favorites, container, false);



        initRecycler(v);

        return v;
    }

    private void initRecycler(View v){
        // The favourites are loaded only here, so the list changes afterwards only through the
        // removals below.
        list = C.db.getListFav();
        RecyclerView rv = v.findViewById(R.id.rv_fav);
        rv.setLayoutManager(new LinearLayoutManager(requireActivity()));
        rv.addItemDecoration(new DividetItemDecoration(
                ResourcesCompat.getDrawable(getResources(),
                        R.drawable.divider,
                        requireActivity().getTheme()),true,true));

        rv.setAdapter(adapter = new RecyclerAdapter<FavBean>(R.layout.ly_singlebus,list) {

            @Override
            public VH SetView(View v) {

                return new VHSingleBus(v) {
                    @Override
                    public void onBind(Object data, int pos) {
                        final FavBean f= (FavBean) data;
                        String direccion;
                        // getIsida 0 is shown as IDA, and any other value as REGRESO.
                        if (f.getIsida() == 0)
                            direccion = "IDA";
                        else
                            direccion = "REGRESO";
                        // The route and any stop are read from C.db on every bind, not cached per
                        // row.
                        RutasBean rb = C.db.getRutaById(f.getIdruta());
                        ParadasBean pb = null;
                        // Only a positive stop id loads a stop. A whole-route favourite stored
                        // with -1 keeps pb null.
                        if(f.getIdparada() > 0){
                            pb = C.db.getParadaXID(f.getIdparada());
                        }

                        arriba.setText(String.format("%s - %s",rb.getRuta().trim(),direccion));
                        // A stop favourite shows the stop name. A route favourite shows the
                        // route's direction text for its getIsida value, e.g. getIsida 1 shows
                        // getDireccion(1).
                        if (pb != null)
                            abajo.setText(pb.getNombre().trim());
                        else
                            abajo.setText(rb.getDireccion(f.getIsida()).trim());

                        fav.setImageResource(R.drawable.eliminar);

                        // The bus icon marks whole-route favourites and the stop icon marks stop
                        // favourites.
                        logo.setImageResource(pb == null ? R.drawable.bus_blue : R.drawable.parada);

                        fav.setOnClickListener(v1 -> {
                            // The question names the route (getNombre), even for a stop favourite.
                            String msg = String.format("Desea eliminar %s de favoritos",rb.getNombre().trim());
                            new MaterialAlertDialogBuilder(requireActivity())
                                    .setTitle(getString(R.string.del))
                                    .setMessage(msg)
                                    .setPositiveButton(getString(R.string.del),(dialog, which) -> {
                                        // Deletes by the favourite's own id, unlike FU, which
                                        // deletes by route id and stop id -1.
                                        C.db.deleteFav(f.getId());

                                        // pos is the position captured when this row was bound.
                                        adapter.removeItem(pos);
                                        // Removing the last favourite leaves the screen for
                                        // Choose, so an empty list is never shown.
                                        if (list.size() == 0){
                                            ((MainActivity)requireActivity()).setFragment(Choose.newInstance());
                                        }
                                        dialog.dismiss();
                                    })
                                    .create().show();
                        });
                        clickView.setOnClickListener(v12 -> {
                            Bundle b = new Bundle();
                            // The bean is read from the adapter at click time and passed under
                            // "FAVBEAN" to LocationActivity.
                            b.putSerializable("FAVBEAN", adapter.getData(pos));
                            ((MainActivity)requireActivity()).setFragment(LocationActivity.newInstance(b));
                        });
                        // getComingBus returns true, which consumes the long press.
                        clickView.setOnLongClickListener(v13 -> getComingBus(f));
                    }
                };
            }
        });
        // Each swiped row gets three buttons: delete, show on map and buses. Each button's
        // callback receives the row position.
        SwipeHelper sh = new SwipeHelper(requireActivity()) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new UnderlayButton(
                        getString(R.string.del),
                        Color.parseColor("#FF4D4D"),
                        pos -> {
                            // The favourite's id is read before removeItem, while pos still points
                            // at that row.
                            C.db.deleteFav(adapter.getData(pos).getId());
                            adapter.removeItem(pos);
                            if (list.size() == 0){
                                ((MainActivity)requireActivity()).setFragment(Choose.newInstance());
                            }

                        }
                ));
                underlayButtons.add(new UnderlayButton(
                        "Ver en mapa",
                        Color.parseColor("#8B8CBE"),
                        pos -> {
                           Bundle b = new Bundle();
                            b.putSerializable("FAVBEAN", adapter.getData(pos));
                            ((MainActivity)requireActivity()).setFragment(LocationActivity.newInstance(b));
                        }
                ));
                underlayButtons.add(new UnderlayButton(
                        getString(R.string.omnibus),
                        Color.parseColor("#6565A9"),
                        pos -> {
                            getComingBus( adapter.getData(pos));
                            // Redraws the swiped row after the bus query starts.
                            adapter.notifyItemChanged(pos);
                        }
                ));


            }
        };
        sh.attachToRecyclerView(rv);

        FloatingActionButton ffav = v.findViewById(R.id.fab_favorites);
        // After confirmation, every favourite is deleted in C.db and the screen switches straight
        // to Choose, without updating the adapter.
        ffav.setOnClickListener(v14 -> {
            String msg = "Desea eliminar todos los favoritos?.";
            new MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(getString(R.string.del))
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.del),(dialog, which) -> {
                        C.db.deleteAllFav();
                        ((MainActivity)requireActivity()).setFragment(Choose.newInstance());
                        dialog.dismiss();
                    })
                    .create().show();
        });


    }

    public static Favorites newInstance() {
        return new Favorites();
    }

    /**
     * Builds a request URL and a dialog title from the favourite, then downloads bus positions and
     * lists them sorted by minutes. It always returns true, so it can serve directly as a
     * long-click result.
     */
    public boolean getComingBus(FavBean fav){
        String url ;
        String title;
        // Any stop id other than -1 asks for buses arriving at that stop's code on this route. -1
        // asks for buses running on the whole route.
        if (fav.getIdparada() != -1){

            ParadasBean p = C.db.getParadaXID(fav.getIdparada());
            url = C.getURLBusXParada(p.getCodigo(),String.valueOf(fav.getIdruta()));
            title = String.format("%s llegando a %s",getString(R.string.omnibus),p.getNombre().trim());
        }else{
            RutasBean rb = C.db.getRutaById(fav.getIdruta());
            url = C.getURLBusxRuta(fav.getIdruta());
            title = String.format("%s circulando en %s",getString(R.string.omnibus),rb.getRuta().trim());
        }
        // The callback receives the answer as text. When C.descargar itself returns true, the
        // activeDatosMov message is shown.
        if (C.descargar(requireActivity(), url, result -> {
            try {
                ArrayList<PosicionBusBean> l = new Json(result).getListBus();
                // Sorts by getMinutes ascending, so buses at 7, 2 and 5 minutes are listed as 2,
                // 5, 7.
                Collections.sort(l,(o1, o2) -> o1.getMinutes() - o2.getMinutes());
                if (l.size() > 0){
                    String[] items = new String[l.size()];
                    for (int i=0; i< l.size(); i++){
                        PosicionBusBean pb = l.get(i);
                        String ruta =pb.getRuta().trim();
                        String numero = pb.getNumero();
                        String minutos ;
                        // Stop favourites show the time from getdateTiempo of the minutes to the
                        // stop. Route favourites show the bus's location text instead.
                        if (fav.getIdparada() != -1){
                            minutos = C.getdateTiempo(pb.getMinutos_parada());
                        }else{
                            minutos = pb.getUbicacion();
                        }
                        // Each line reads route-number en time-or-location.
                        items[i] = String.format("%s-%s en %s",ruta,numero,minutos);
                    }
                    new MaterialAlertDialogBuilder(requireActivity())
                            .setTitle(title)
                            .setItems(items,null)
                            .create().show();
                }else {
                    new MaterialAlertDialogBuilder(requireActivity())
                            .setTitle(title)
                            .setMessage(getString(R.string.no_info))
                            .create().show();
                }
            } catch (Exception e) {
                // A failed request or an unreadable answer.
                e.printStackTrace();
                C.MsgBelow(getView(), getString(R.string.no_info));
            }
        })){
            C.MsgBelow(getView(),getString(R.string.activeDatosMov));
        }
        return true;
    }
}
