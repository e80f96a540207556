/*
 * Lets the user narrow a cascading choice of terminal, route, direction and stop, then downloads
 * and lists either the route's upcoming departures or bus arrivals at the stop. Picking a
 * terminal, route or direction records it, wipes every lower level through cleanByLevel and
 * selects the first entry of the next level, so one pick near the top ripples down to a stop and a
 * fetch. onResume rebuilds the selection through init from the values held in C. While the
 * fragment is resumed, a Timer can repeat the fetch every C.TIEMPOACTUALIZACION seconds. An id of
 * -1 marks an unset level, and codigoParada is static, so every instance shares it.
 */
package cu.geomix.mwtranstur.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cu.geomix.mwtranstur.MainActivity;
import cu.geomix.mwtranstur.R;
import cu.geomix.mwtranstur.beans.ParadasBean;
import cu.geomix.mwtranstur.beans.PosicionBusBean;
import cu.geomix.mwtranstur.beans.RutasBean;
import cu.geomix.mwtranstur.beans.SalidasBean;
import cu.geomix.mwtranstur.beans.TerminalBean;
import cu.geomix.mwtranstur.utils.C;
import cu.geomix.mwtranstur.utils.DividetItemDecoration;
import cu.geomix.mwtranstur.utils.Json;
import cu.geomix.mwtranstur.utils.RecyclerAdapter;
import cu.geomix.mwtranstur.utils.VHSingleBus;
import cu.geomix.mwtranstur.utils.ViewAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class Choose extends Fragment implements View.OnClickListener {
    /**
     * These four levels serve both as the showPopup case and as the cleanByLevel depth, ordered
     * from top (TERMINAL) to bottom (PARADA).
     */
    public static final int TERMINAL = 0;
    public static final int RUTA = 1;
    public static final int DIRECCION = 2;
    public static final int PARADA = 3;
    /**
     * Created with the fragment, this handler lets timer ticks post getBuses back to the creating
     * thread, so views are not touched from the Timer's background thread.
     */
    private final Handler handler = new Handler();
    private TextView at_terminal, at_ruta, at_direccion, at_parada;
    private TextView tv_salidas;
    private ImageView im_map;
    /**
     * Each id is -1 when its level is unset; activateDireccion and getBuses check ruta_id > 0
     * before acting.
     */
    private int ruta_id, direccion_id, parada_id, terminal_id;
    /**
     * Always two slots, indexed by direction id, so index 0 and 1 map straight onto the position
     * tapped in the direction popup.
     */
    private String[] listDireccion;
    private SwitchCompat sc_allroutes, sc_direccion;
    private ArrayList<PosicionBusBean> listBus;
    private ArrayList<ParadasBean> listParadas;
    private RecyclerView rv;

    public Choose() {

    }


    public static Choose newInstance() {
        return new Choose();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_choose, container, false);
    }

    /**
     * Runs on every onResume, so all lists and selections are reloaded from the database and from
     * the choices kept in C each time the fragment returns.
     */
    private void init(View v) {
        listTerminal = C.db.getListTerminal();
        listRutas = new ArrayList<>();
        listBus = new ArrayList<>();
        listDireccion = new String[]{"IDA", "REGRESO"};
        listParadas = C.db.getListParadas();

        at_terminal = v.findViewById(R.id.at_choose_terminal);

        at_ruta = v.findViewById(R.id.at_choose_rutas);

        at_direccion = v.findViewById(R.id.at_choose_direccion);

        at_parada = v.findViewById(R.id.at_choose_parada);

        rv = v.findViewById(R.id.lv_choose);
        rv.setLayoutManager(new LinearLayoutManager(requireActivity()));
        rv.addItemDecoration(new DividetItemDecoration(
                ResourcesCompat.getDrawable(getResources(), R.drawable.divider, requireActivity().getTheme()), false, true));
        rv.setItemAnimator(new DefaultItemAnimator());

        tv_salidas = v.findViewById(R.id.tv_choose_salidas);
        im_map = v.findViewById(R.id.im_choose_map);

        sc_allroutes = v.findViewById(R.id.sc_choose_all);
        sc_direccion = v.findViewById(R.id.sc_choose_direccion);

        im_map.setOnClickListener(this);
        at_terminal.setOnClickListener(this);
        at_ruta.setOnClickListener(this);
        at_direccion.setOnClickListener(this);
        at_parada.setOnClickListener(this);

        // Unchecked shows only the selected route. Checked, getBuses passes route 0, which showBus
        // turns into an empty route filter, meaning all routes.
        sc_allroutes.setOnCheckedChangeListener((buttonView, isChecked) -> {
            getBuses(true);
            if (!isChecked) {
                if (rutasBean != null)
                    C.MsgBelow(sc_allroutes, String.format("Sólo ómnibus de la ruta %s", rutasBean.getRuta()));
            } else {
                if (paradasBean != null)
                    C.MsgBelow(sc_allroutes, String.format("Todos los ómnibus arribando a %s", paradasBean.getNombre()));
            }
        });
        sc_direccion.setOnCheckedChangeListener((buttonView, isChecked) -> {
            getBuses(true);
            if (!isChecked) {
                if (rutasBean != null)
                    C.MsgBelow(sc_direccion, String.format("Ómnibus con dirección %s", rutasBean.getDireccion(direccion_id)));
            } else
                C.MsgBelow(sc_direccion, "Ómnibus en ambas direcciones");
        });
        // The order matters: searchRutaList reads the terminalBean set just before it, and the
        // direction and stop searches read rutasBean. searchParadaList ends by activating the
        // stop, which triggers the first fetch. If any C value is null, getId throws and every id
        // falls back to -1, while labels already set keep their text.
        try {
            terminal_id = C.TERMINAL.getId();
            searchTerminalList(terminal_id);
            ruta_id = C.RUTA.getId();
            searchRutaList(ruta_id);
            direccion_id = C.DIRECCION;
            searchDireccionList(direccion_id);
            parada_id = C.PARADA.getId();
            searchParadaList(parada_id, direccion_id);
        } catch (Exception e) {
            terminal_id = -1;
            ruta_id = -1;
            direccion_id = -1;
            parada_id = -1;
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        int id = v.getId();
        if (id == R.id.at_choose_terminal)
            showPopup(TERMINAL);
        else if (id == R.id.at_choose_rutas)
            showPopup(RUTA);
        else if (id == R.id.at_choose_direccion)
            showPopup(DIRECCION);
        else if (id == R.id.at_choose_parada)
            showPopup(PARADA);
        else if (id == R.id.im_choose_map) {
            // Only the levels that are set go into the bundle, so the map receives whatever subset
            // the user has chosen so far.
            Bundle args = new Bundle();
            if (C.PROVINCIA != null) {
                args.putSerializable("PROVINCIA", C.PROVINCIA);
            }
            if (terminalBean != null) {
                args.putSerializable("TERMINAL", terminalBean);
            }
            if (rutasBean != null) {
                args.putSerializable("RUTA", rutasBean);
            }
            if (direccion_id != -1) {
                args.putInt("DIRECCION", direccion_id);
            }
            if (paradasBean != null) {
                args.putSerializable("PARADA", paradasBean);
            }

            ((MainActivity) requireActivity()).setFragment(MapActivity.newInstance(args));
        }
    }

    /**
     * Resolves the stop's code from its database id and delegates to the String overload.
     */
    public void showBus(int idParada, int ruta_idx, boolean showDialog) {
        String codigo = C.db.getParadaXID(idParada).getCodigo();
        showBus(codigo, ruta_idx, showDialog);
    }

    /**
     * Fetches the departures of one route. C.descargar returns false when it could not start the
     * download, which produces the mobile data hint below.
     */
    public void showSalidasBus(int idRuta, boolean showDialog) {
        RutasBean r = C.db.getRutaById(idRuta);
        String URL = C.getURLSalidasXRuta(r.getId());
        boolean wasRead = C.descargar(getContext(), URL, showDialog, result -> {
            try {
                // Only a response longer than 15 characters is parsed. A shorter one shows the
                // no-departures text and empties the list. A parsed but empty list leaves the
                // previous adapter in place.
                if (result.length() > 15) {
                    Json json = new Json(result);
                    ArrayList<SalidasBean> list = json.getListSalidasxRuta();
                    if (list.size() > 0)
                        rv.setAdapter(new RecyclerAdapter<SalidasBean>(R.layout.ly_bus, list) {
                            @Override
                            public VH SetView(View v) {
                                return new VHSingleBus(v) {
                                    @Override
                                    public void onBind(Object data, int pos) {
                                        SalidasBean sb = (SalidasBean) data;
                                        // The badge shows the currently selected route, read when
                                        // the row binds, not a route stored in the departure.
                                        String ruta = (rutasBean != null ? rutasBean.getRuta().trim() : "");
                                        fav.setVisibility(View.GONE);
                                        arriba.setText(sb.getNumero());
                                        // With an hour part the text reads like "en  1 h y 05
                                        // min", otherwise like "en 05 min", using C.gethours and
                                        // C.getmin on the departure's minutes.
                                        if (C.gethours(sb.getMinutos()) > 0)
                                            abajo.setText(String.format("en %2d h y %02d min", C.gethours(sb.getMinutos()), C.getmin(sb.getMinutos())));
                                        else
                                            abajo.setText(String.format("en %02d min", C.getmin(sb.getMinutos())));
                                        TextDrawable tx = TextDrawable.builder().beginConfig().textColor(Color.WHITE)
                                                .useFont(Typeface.SANS_SERIF).fontSize(24).bold()
                                                .endConfig().buildRoundRect(ruta,
                                                        Choose.this.getResources().getColor(R.color.gray), 10);
                                        logo.setImageDrawable(tx);
                                    }
                                };
                            }
                        });
                } else {
                    tv_salidas.setText(R.string.sin_salidas);
                    rv.setAdapter(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        if (!wasRead)
            C.MsgBelow(getView(), getString(R.string.activeDatosMov));
    }

    /**
     * Route index 0 becomes an empty route parameter, so the URL asks for buses of every route
     * arriving at the stop.
     */
    public void showBus(String codigo, int ruta_idx, boolean showDialog) {
        String rutaID = "";
        if (ruta_idx != 0) {
            rutaID = String.valueOf(ruta_idx);
        }
        String URL = C.getURLBusXParada(codigo, rutaID);
        boolean wasRead = C.descargar(getContext(), URL, showDialog, result -> {
            try {
                // An empty response changes nothing on screen, so the previous list stays visible.
                if (!result.isEmpty()) {
                    Json json = new Json(result);
                    listBus = json.getListBus();
                    // Sorted soonest first, for example minutes 12, 3 and 7 become 3, 7, 12. The
                    // result is kept in listBus so cleanByLevel can clear it.
                    Collections.sort(listBus, (o1, o2) -> o1.getMinutes() - o2.getMinutes());
                    // Unless "Ambas direcciones" is on, only buses running in the chosen direction.
                    if (!sc_direccion.isChecked()) C.busFilter(listBus, direccion_id == 0);
                    // When the direction filter removes every bus, the header switches to the
                    // no-arrivals text and the list is emptied.
                    if (listBus.size() > 0)
                        rv.setAdapter(new RecyclerAdapter<PosicionBusBean>(R.layout.ly_bus, listBus) {
                            @Override
                            public VH SetView(View v) {
                                return new VHSingleBus(v) {
                                    @Override
                                    public void onBind(Object data, int pos) {
                                        PosicionBusBean pb = (PosicionBusBean) data;
                                        fav.setVisibility(View.GONE);
                                        arriba.setText(pb.getNumero());
                                        abajo.setText(C.getdateTiempo(pb.getMinutos_parada()));
                                        logo.setImageDrawable(TextDrawable.builder()
                                                .beginConfig().textColor(Color.WHITE)
                                                .useFont(Typeface.DEFAULT).fontSize(24).bold()
                                                .endConfig().buildRoundRect(pb.getRuta().trim(), Choose.this.getResources().getColor(R.color.gray), 10));
                                    }
                                };
                            }
                        });
                    else {
                        tv_salidas.setText(R.string.sin_arribos);
                        rv.setAdapter(null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        if (!wasRead)
            C.MsgBelow(tv_salidas, getString(R.string.activeDatosMov));
    }

    private ArrayList<TerminalBean> listTerminal;
    private TerminalBean terminalBean = null;
    /**
     * Does nothing when the same terminal is picked again. Otherwise it resets route, direction
     * and stop, reloads that terminal's routes and selects the first, cascading down to a stop and
     * a fetch.
     */
    private void activateTerminal(TerminalBean bean) {
        try {
            if (bean != null) {
                if (terminal_id != bean.getId()) {
                    at_terminal.setText(bean.getNombre());
                    terminal_id = bean.getId();
                    terminalBean = bean;
                    // Clearing runs before listRutas is reassigned, so the clear empties the old
                    // list object and the fresh query result replaces it.
                    cleanByLevel(RUTA);

                    listRutas = C.db.getListRutasXTerminalID(terminal_id);
                    if (listRutas.size() > 0) activateRuta(listRutas.get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList<RutasBean> listRutas;
    /**
     * Read by the list binders and switch listeners whenever they run, so they always reflect the
     * latest route choice.
     */
    RutasBean rutasBean = null;
    /**
     * cleanByLevel(DIRECCION) swaps listDireccion for an empty array. searchDireccionList must
     * refill it from the new route before activateDireccion reads element 0.
     */
    private void activateRuta(RutasBean bean) {
        try {
            if (bean != null) {
                // Re-picking the current route returns early and keeps the existing direction and
                // stop.
                if (ruta_id != bean.getId()) {
                    ruta_id = bean.getId();
                    at_ruta.setText(bean.getRuta());
                    rutasBean = bean;
                    cleanByLevel(DIRECCION);
                    ViewAnimation.showIn(im_map);
                    searchDireccionList(0);
                    activateDireccion(0, listDireccion[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A route must be set first; otherwise only a warning dialog appears. On success the stops of
     * that route and direction are reloaded and the first one is activated.
     */
    private void activateDireccion(int idDireccion, String nombre) {
        try {
            if (ruta_id > 0) {
                at_direccion.setText(nombre);
                direccion_id = idDireccion;
                cleanByLevel(PARADA);
                listParadas = C.db.getListParadasXRutas(ruta_id, idDireccion);
                if (listParadas.size() > 0) activateParada(listParadas.get(0));
            } else
                new MaterialAlertDialogBuilder(requireActivity()).setTitle(getString(R.string.advertencia))
                        .setMessage(getString(R.string.ruta1ro)).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picking the stop that is already active is skipped, so no extra fetch is started; init goes
     * through the two-argument form with change set to force one.
     */
    private void activateParada(ParadasBean bean) {
        if (bean != null) {
            boolean change = parada_id != bean.getId();
            activateParada(bean, change);
        }
    }

    private ParadasBean paradasBean = null;
    /**
     * True when the selected stop is the first of its list, a route is set and the direction is 0.
     * The screen then shows the route's next departures instead of arrivals.
     */
    public boolean is1salida = true;

    private void activateParada(ParadasBean bean, boolean change) {
        if (bean != null && change) {
            try {
                parada_id = bean.getId();
                at_parada.setText(bean.getNombre());
                paradasBean = bean;
                // getParadaPos returns -1 for a stop it does not find. Only a result of 0 makes
                // this true.
                is1salida = getParadaPos(bean) == 0 && ruta_id != -1 && direccion_id == 0;
                if (is1salida)
                    tv_salidas.setText(getString(R.string.proximassalidas));
                else
                    tv_salidas.setText(getString(R.string.llegadas));

                // Both switches are locked off for departures. Unchecking a switch that was on
                // fires its listener, which calls getBuses; since is1salida is already set, that
                // call fetches departures.
                if (is1salida) {
                    sc_direccion.setEnabled(false);
                    sc_allroutes.setEnabled(false);
                    sc_direccion.setChecked(false);
                    sc_allroutes.setChecked(false);
                } else {
                    // Only an arrival stop stores its code, so getBuses keeps the previous code
                    // while departures are shown.
                    codigoParada = bean.getCodigo();
                    sc_direccion.setEnabled(true);
                    sc_allroutes.setEnabled(true);
                }

                // Buses are fetched only for terminals C.isMyBase accepts: repeatedly when auto
                // update is on, otherwise once. Other terminals get an information dialog.
                if (C.isMyBase(terminalBean)) {
                    if (C.AutoUpdate)
                        darSeguimiento(true);
                    else
                        getBuses(true);
                } else
                    new MaterialAlertDialogBuilder(requireActivity(), R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                            .setTitle(getString(R.string.info)).setMessage(getString(R.string.noesterminal)).create().show();

                ViewAnimation.showIn(im_map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each level resets itself and then recurses into the level below, so TERMINAL clears
     * everything and PARADA clears only the stop, its buses and the list.
     */
    private void cleanByLevel(int caso) {
        switch (caso) {
            case PARADA:
                listParadas.clear();
                parada_id = -1;
                at_parada.setText(R.string.sinparada);

                listBus.clear();
                rv.setAdapter(null);
                break;
            case DIRECCION:
                // A fresh array of two nulls, not IDA/REGRESO. The direction popup would list
                // these until searchDireccionList refills them.
                listDireccion = new String[2];
                at_direccion.setText(R.string.sindireccion);
                direccion_id = -1;

                cleanByLevel(PARADA);
                break;
            case RUTA:
                listRutas.clear();
                at_ruta.setText(R.string.sinruta);
                ruta_id = -1;

                cleanByLevel(DIRECCION);
                break;
            case TERMINAL:
                listTerminal.clear();
                terminal_id = -1;
                at_terminal.setText(R.string.sinterminal);

                cleanByLevel(RUTA);
        }
    }

    /**
     * Builds the option names for one level in a dialog with a search box that filters the list as
     * the user types.
     */
    private void showPopup(final int caso) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.ly_prompt_list, null);

        SearchView SearchET = view.findViewById(R.id.SearchET);
        final ListView lv = view.findViewById(R.id.lv_prompt);

        String[] lt;
        switch (caso) {
            case TERMINAL:
                listTerminal = C.db.getListTerminal();
                lt = new String[listTerminal.size()];
                for (int i = 0; i < listTerminal.size(); i++) {
                    // Inactive terminals get a suffix. Because getItem compares the plain name, a
                    // tapped inactive entry finds no bean, so nothing is activated.
                    if (listTerminal.get(i).getActive() == 1)
                        lt[i] = listTerminal.get(i).getNombre();
                    else
                        lt[i] = listTerminal.get(i).getNombre() + "  En proceso";
                }
                break;
            case RUTA:
                lt = new String[listRutas.size()];
                for (int i = 0; i < listRutas.size(); i++)
                    lt[i] = listRutas.get(i).getRuta();
                break;
            case DIRECCION:
                lt = listDireccion;
                // Directions have no search box, so positions never shift and the click handler
                // can use the position directly.
                SearchET.setVisibility(View.GONE);
                break;
            case PARADA:
                lt = new String[listParadas.size()];
                for (int i = 0; i < listParadas.size(); i++)
                    lt[i] = listParadas.get(i).getNombre();
                break;
            default:
                return;
        }
        // An empty level opens no dialog and only shows "No hay datos".
        if (lt.length > 0) {
            lv.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, lt));

            final MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(requireActivity());
            alert.setView(view);
            final AlertDialog dialog = alert.show();

            lv.setOnItemClickListener((adapterView, v, position, id) -> {
                final String data = (String) adapterView.getAdapter().getItem(position);
                switch (caso) {
                    case TERMINAL:
                        // The tapped name, not its position, which the search filter shifts.
                        TerminalBean tb = (TerminalBean) getItem(listTerminal, data, caso);
                        if (tb != null && tb.getActive() == 1)
                            activateTerminal(tb);
                        break;
                    case RUTA:
                        activateRuta((RutasBean) getItem(listRutas, data, caso));
                        break;
                    case DIRECCION:
                        activateDireccion(position, listDireccion[position]);
                        break;
                    case PARADA:
                        activateParada((ParadasBean) getItem(listParadas, data, caso));
                        break;
                    default:
                        break;
                }
                // The dialog closes after any tap, including one that matched nothing.
                dialog.dismiss();
            });

            SearchET.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    ArrayAdapter<String> t = (ArrayAdapter<String>) lv.getAdapter();
                    if (t != null) {
                        t.getFilter().filter(s);
                    }
                    return true;
                }
            });
        } else
            C.MsgBelow(getView(), "No hay datos");
    }

    /**
     * Matches names case-insensitively and returns the first hit, so duplicate names always
     * resolve to the earliest entry. It returns null when nothing matches. For DIRECCION it
     * returns a boxed index instead of a bean.
     */
    private Object getItem(ArrayList<?> list, String name, int caso) {

        switch (caso) {
            case DIRECCION:
                for (int i = 0; i < listDireccion.length; i++) {
                    if (listDireccion[i].equalsIgnoreCase(name))
                        return i;
                }
                break;
            case TERMINAL:
                for (int i = 0; i < list.size(); i++) {
                    if (((TerminalBean) list.get(i)).getNombre().equalsIgnoreCase(name))
                        return list.get(i);
                }
                break;
            case RUTA:
                for (int i = 0; i < list.size(); i++) {
                    if (((RutasBean) list.get(i)).getRuta().equalsIgnoreCase(name))
                        return list.get(i);
                }
                break;
            case PARADA:
                for (int i = 0; i < list.size(); i++) {
                    if (((ParadasBean) list.get(i)).getNombre().equalsIgnoreCase(name))
                        return list.get(i);
                }
                break;
            default:
                return null;
        }
        return null;
    }

    /**
     * A positive id loads the saved terminal and its label, limited to the saved province's
     * terminals when one exists. Otherwise all terminals are listed.
     */
    private void searchTerminalList(int idTerminal) {
        if (idTerminal > 0) {
            terminalBean = C.db.getTerminalxId(String.valueOf(idTerminal));
            at_terminal.setText(terminalBean.getNombre());
            if (C.PROVINCIA != null)
                listTerminal = C.db.getListTerminalID(Integer.parseInt(C.PROVINCIA.getId()));
        } else
            listTerminal = C.db.getListTerminal();
    }

    /**
     * A positive id restores the saved route. Its siblings load only when a terminal bean exists,
     * else listRutas keeps what init gave it. Without an id, every route is listed.
     */
    private void searchRutaList(int idRuta) {
        if (idRuta > 0) {
            rutasBean = C.db.getRutaById(idRuta);
            at_ruta.setText(rutasBean.getRuta());
            if (terminalBean != null) {
                listRutas = C.db.getListRutasXTerminalID(terminalBean.getId());
            }
        } else
            listRutas = C.db.getListRutas(null);
    }

    /**
     * Writes into the existing two slots, so listDireccion must already hold at least two entries.
     * The label is set only for 0 or 1 and falls back to "Buscar" when the route has no name for
     * that direction.
     */
    private void searchDireccionList(int isida) {
        if (rutasBean != null) {

            listDireccion[0] = rutasBean.getDireccion(0);
            listDireccion[1] = rutasBean.getDireccion(1);

            if (isida < 2 && isida >= 0)
                at_direccion.setText(listDireccion[isida] != null ? listDireccion[isida] : "Buscar");

        } else {
            listDireccion[0] = "IDA";
            listDireccion[1] = "REGRESO";
        }
    }

    private void searchParadaList(int idParada, int idDireccion) {
        if (idParada > 0) {
            paradasBean = C.db.getParadaXID(idParada);
            at_parada.setText(paradasBean.getNombre());
        }
        if (rutasBean != null) {

            // Direction ids 0 to 2 are passed as they are, and any other value, such as -1 after a
            // reset, is replaced by 2.
            if (idDireccion >= 0 && idDireccion <= 2) {
                listParadas = C.db.getListParadasXRutas(rutasBean.getId(), idDireccion);
            } else {
                listParadas = C.db.getListParadasXRutas(rutasBean.getId(), 2);
            }

            ViewAnimation.showIn(im_map);
            // Forces activation even if the stop id did not change, so the restored stop always
            // fetches. A null paradasBean, when no stop id was saved, makes this a no-op.
            activateParada(paradasBean, true);
        } else
            listParadas = C.db.getListParadas();
    }

    /**
     * At most one timer runs: starting a new one cancels the old one first, so repeated
     * activations never stack refresh loops.
     */
    Timer timer = null;

    /**
     * Passing true schedules getBuses at once and then every C.TIEMPOACTUALIZACION seconds, for
     * example 30 gives a 30000 ms period. A period of zero or less makes Timer.schedule throw
     * IllegalArgumentException. Passing false cancels the timer and drops it.
     */
    protected void darSeguimiento(boolean seg) {
        if (seg) {
            if (timer != null)
                timer.cancel();
            timer = new Timer();

            timer.schedule(new TimerTask() {
                public void run() {
                    handler.post(() -> {
                        try {
                            // Errors are swallowed so one failing refresh does not cancel the
                            // periodic task.
                            getBuses(false);
                        } catch (Exception ignored) {
                        }
                    });
                }
            }, 0, C.TIEMPOACTUALIZACION * 1000);

        } else {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Static, so its value outlives this instance and is shared with every other Choose.
     */
    static public String codigoParada = "";

    /**
     * Returns the stop's index in listParadas by id comparison, or -1 when it is absent or the
     * list is null.
     */
    private int getParadaPos(ParadasBean pb) {
        if (listParadas != null) {
            for (int i = 0; i < listParadas.size() - 1; i++) {
                if (listParadas.get(i).getId() == pb.getId())
                    return i;
            }
        }
        return -1;
    }

    /**
     * Requires a route. Departures use the route id. Arrivals need a stored stop code and pass
     * route 0 when all routes are on.
     */
    private void getBuses(boolean showDialog) {
        if (ruta_id > 0) {
            if (is1salida)
                showSalidasBus(ruta_id, showDialog);
            else {
                if (!codigoParada.isEmpty())
                    showBus(codigoParada, sc_allroutes.isChecked() ? 0 : ruta_id, showDialog);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops periodic downloads while the fragment is not visible.
        darSeguimiento(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // init may already start the timer through stop activation; the call below then replaces
        // that timer, because darSeguimiento cancels any existing one first. With auto update off,
        // it stops the timer instead.
        try {
            if (getView() != null)
                init(getView());
            if (terminalBean != null && C.isMyBase(terminalBean))
                darSeguimiento(C.AutoUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
