/*
 * Shows the bus routes of one province as a scrolling list. newInstance stores the province in the
 * arguments, onCreateView inflates the layout, and init reads the province back to style the
 * header and load its routes from C.db. Each row is bound by an anonymous adapter and view holder.
 * A tap opens LocationActivity for a route that has data, or shows a warning otherwise. A long
 * press downloads that route's next departures through C.descargar and lists them in a dialog.
 */
package cu.geomix.mwtranstur.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cu.geomix.mwtranstur.MainActivity;
import cu.geomix.mwtranstur.R;
import cu.geomix.mwtranstur.beans.ProvinciaBean;
import cu.geomix.mwtranstur.beans.RutasBean;
import cu.geomix.mwtranstur.beans.SalidasBean;
import cu.geomix.mwtranstur.utils.C;
import cu.geomix.mwtranstur.utils.DividetItemDecoration;
import cu.geomix.mwtranstur.utils.Json;
import cu.geomix.mwtranstur.utils.RecyclerAdapter;
import cu.geomix.mwtranstur.utils.VHSingleBus;

import java.util.ArrayList;

public class ProvinceFragment extends Fragment {
    private RecyclerView rv;
    /**
     * Province read from the arguments in init; row binding later uses its id to pick the bus
     * icon.
     */
    private ProvinciaBean prov;
    /**
     * Routes loaded once in init and handed to the adapter; it stays null if init fails before the
     * query.
     */
    ArrayList<RutasBean> list;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ly_listview, container, false);
        // init is given the freshly inflated root because the fragment's own view is not set until
        // this method returns.
        init(root, getArguments());
        return root;
    }
    /**
     * Stores the province under the "provincia" key that init reads; arguments are kept when the
     * fragment is recreated, unlike constructor parameters.
     */
    public static ProvinceFragment newInstance(ProvinciaBean provincia) {
        ProvinceFragment fragment = new ProvinceFragment();
        Bundle args = new Bundle();
        args.putSerializable("provincia", provincia);
        fragment.setArguments(args);
        return fragment;
    }
    private void init(View root, Bundle b) {
        // Any failure here, such as missing arguments or a failed query, is only printed, which
        // leaves the list without an adapter.
        try {
            prov = (ProvinciaBean) b.get("provincia");
            TextView tv = root.findViewById(R.id.tv_provincia);
            // Header styling has its own catch, so a colour that Color.parseColor rejects or a
            // null slogan only affects the header and the routes still load.
            try {
                String color = prov.getColor();
                if (color != null && !color.isEmpty())
                    tv.setBackgroundColor(Color.parseColor(color));
                // A non-empty slogan wins; with an empty slogan the province name is shown
                // instead.
                tv.setText(prov.getEslogan().isEmpty() ? prov.getNombre() : prov.getEslogan());
            } catch (Exception e) {
                e.printStackTrace();
            }

            list = C.db.getListRutasXProvincia(prov.getId());
            rv = root.findViewById(R.id.rv_provincia);
            rv.setLayoutManager(new LinearLayoutManager(requireActivity()));
            rv.addItemDecoration(new DividetItemDecoration(ResourcesCompat.getDrawable(getResources(), R.drawable.divider, requireActivity().getTheme())));

            // SetView builds one holder per row view; onBind fills the logo, arriba, abajo and
            // clickView fields that VHSingleBus provides.
            RecyclerAdapter<RutasBean> adapter = new RecyclerAdapter<RutasBean>(R.layout.ly_singlebus, list) {
                @Override
                public VH SetView(View v) {
                    return new VHSingleBus(v) {
                        @Override
                        public void onBind(Object data, int pos) {
                            RutasBean b = (RutasBean) data;
                            if (data != null) {
                                // The icon depends only on the province id, so every row of the
                                // fragment shows the same bus; a non-numeric id would make
                                // parseInt throw here.
                                logo.setImageResource(getBus(Integer.parseInt(prov.getId())));
                                arriba.setText(b.getRuta().trim());
                                abajo.setText(b.getOrigneDestino());

                                // Listeners are set again on every bind, which replaces the old
                                // ones so a recycled row acts on the route it now shows.
                                clickView.setOnClickListener(v -> {
                                    if (!b.isEmpty()) {
                                        Bundle args = new Bundle();
                                        args.putSerializable("RUTA", b);
                                        ((MainActivity) requireActivity()).setFragment(LocationActivity.newInstance(args));
                                    } else {
                                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
                                        builder.setTitle(getString(R.string.advertencia))
                                                .setMessage(String.format("Ruta %s sin datos", b.getRuta().trim())).create().show();
                                    }
                                });

                                clickView.setOnLongClickListener(v -> {
                                    // The lambda receives the downloaded text; when descargar
                                    // returns true, the activeDatosMov message is shown below the
                                    // root view.
                                    if (C.descargar(getContext(), C.getURLSalidasXRuta(b.getId()), result -> {
                                        try {
                                            // Responses of 15 characters or fewer count as no
                                            // information; longer ones are parsed into departures.
                                            if (result.length() > 15) {
                                                ArrayList<SalidasBean> salidasList = new Json(result).getListSalidasxRuta();
                                                // The header line comes first, then each departure's
                                                // toString2 in list order; two departures give the
                                                // header plus two appended entries.
                                                StringBuilder salidas = new StringBuilder("Chapa : Número : Hora\n");//Json to String
                                                SalidasBean sb;
                                                for (int i = 0; i < salidasList.size(); i++) {
                                                    sb = salidasList.get(i);
                                                    salidas.append(sb.toString2());
                                                }
                                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
                                                builder.setTitle(getString(R.string.proximassalidas)).setMessage(salidas.toString()).create().show();
                                            } else {
                                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
                                                builder.setTitle(getString(R.string.proximassalidas)).setMessage(getString(R.string.no_info)).create().show();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    })) {
                                        C.MsgBelow(root, getString(R.string.activeDatosMov));
                                    }
                                    // Returning true consumes the long press, so the tap listener
                                    // does not also fire.
                                    return true;
                                });
                            }
                        }
                    };
                }
            };
            rv.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a numeric province id to its bus drawable: 5, 4 and 10 have their own icon, and any
     * other id, for example 7, falls back to bus_blue.
     */
    public int getBus(int idprov) {
        switch (idprov) {
            case 5:
                return R.drawable.bus_vc;
            case 4:
                return R.drawable.bus_mt;
            case 10:
                return R.drawable.bus_lt;
            default:
                return R.drawable.bus_blue;
        }
    }
}
