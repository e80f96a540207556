/*
 * Shows an offline vector map from a local map file and lays route paths, route stops, nearby
 * stops, destinations and bus positions over it as marker and path layers. onCreate reads the
 * bundle and saved state, onCreateView calls init, and init builds the layers through initMap
 * before it draws any route, stop or bus. The fields rbean, pbean, isida, paradaPos, centro, URL,
 * CasoUrl and TMP_RadioBusqueda are shared state that the click handlers, marker taps, clickable
 * spans and the refresh timer all read and change. setUrl must run before descargarBus, because it
 * picks the URL and the filter case that descargarBus uses. A long press on the map sets centro
 * and opens a panel whose buttons search around that point.
 */
package cu.geomix.mwtranstur.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cu.geomix.mwtranstur.R;
import cu.geomix.mwtranstur.beans.FavBean;
import cu.geomix.mwtranstur.beans.HotelesBean;
import cu.geomix.mwtranstur.beans.ParadasBean;
import cu.geomix.mwtranstur.beans.PosicionBusBean;
import cu.geomix.mwtranstur.beans.RutasBean;
import cu.geomix.mwtranstur.utils.BusMarker;
import cu.geomix.mwtranstur.utils.C;
import cu.geomix.mwtranstur.utils.Copy;
import cu.geomix.mwtranstur.utils.DestinoMarker;
import cu.geomix.mwtranstur.utils.Json;
import cu.geomix.mwtranstur.utils.MenPosMarker;
import cu.geomix.mwtranstur.utils.ParadaCercanaMarker;
import cu.geomix.mwtranstur.utils.ParadaMarker;
import cu.geomix.mwtranstur.utils.Points;
import cu.geomix.mwtranstur.utils.ViewAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.oscim.android.MapView;
import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.backend.canvas.Color;
import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Tag;
import org.oscim.core.Tile;
import org.oscim.event.Gesture;
import org.oscim.event.GestureListener;
import org.oscim.event.MotionEvent;
import org.oscim.layers.Layer;
import org.oscim.layers.PathLayer;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.layers.tile.buildings.BuildingLayer;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.layers.tile.vector.labeling.LabelLayer;
import org.oscim.layers.vector.VectorLayer;
import org.oscim.layers.vector.geometries.CircleDrawable;
import org.oscim.layers.vector.geometries.Style;
import org.oscim.map.Map;
import org.oscim.renderer.GLViewport;
import org.oscim.scalebar.DefaultMapScaleBar;
import org.oscim.scalebar.MapScaleBar;
import org.oscim.scalebar.MapScaleBarLayer;
import org.oscim.theme.IRenderTheme;
import org.oscim.theme.VtmThemes;
import org.oscim.theme.styles.LineStyle;
import org.oscim.tiling.OverzoomTileDataSource;
import org.oscim.tiling.source.mapfile.MapDatabase;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import org.oscim.tiling.source.mapfile.MapReadResult;
import org.oscim.tiling.source.mapfile.PointOfInterest;
import org.oscim.tiling.source.mapfile.Way;
import org.oscim.utils.GeoPointUtils;

/**
 * All buttons share this one listener. onClick tells them apart by view id, and
 * setOnClickListeners registers the views with it.
 */
public class MapActivity extends Fragment implements View.OnClickListener {
    protected View root;
    /**
     * Bundle keys that onCreate reads from the fragment arguments. Any key that is missing leaves
     * the matching field null, or 0 for DIRECCION.
     */
    protected static final String RUTA = "RUTA";
    protected static final String PARADA = "PARADA";
    protected static final String DIRECCION = "DIRECCION";
    protected static final String FAVBEAN = "FAVBEAN";
    /**
     * This layer holds markers of several types: BusMarker, ParadaCercanaMarker, the MenPosMarker
     * and the ParadaMarker items that reverseCode adds. Each clean method removes only its own
     * type, so one kind can be cleared without touching the others.
     */
    protected ItemizedLayer mBusMarkerList;
    protected PathLayer pl;
    /**
     * Points at mListParadas' item list once addParadasMarker has run, so paradaPos indexes into
     * it. It stays null until a route's stops have been added.
     */
    protected List<MarkerInterface> lparadas = null;
    /**
     * Stops of the current route in route order, numbered from 1 by addParadasMarker.
     */
    protected ItemizedLayer mListParadas;
    protected ItemizedLayer mDestinosMarkerList;
    protected ParadaCercanaMarker pmSelected = null;
    /**
     * Address for the current bus query. setUrl sets it and showBus overwrites it. When it is
     * empty, descargarBus returns without doing anything.
     */
    protected String URL;
    protected RutasBean rbean = null;
    protected ParadasBean pbean = null;
    protected FavBean favBean = null;
    /**
     * Either 0 or 1. It picks which route geometry and stop list are loaded, which direction label
     * is shown, and how busFilter filters the buses. The fab_map_idaOregreso button flips it.
     */
    protected int isida = 0;
    /**
     * Index of the highlighted stop in lparadas. It drives the left/right arrows and is saved
     * across state changes.
     */
    protected int paradaPos = 0;
    /**
     * Search radius in metres. The seek bar sets it, and the nearby-stop, nearby-bus, nearby-route
     * and map-label searches use it. addCircle turns it into kilometres.
     */
    protected int TMP_RadioBusqueda = C.RADIOBUSQUEDA;
    /**
     * One of RUTAURL, PARADAURL or POSICIONURL, set by setUrl. descargarBus filters by direction
     * only for the first two cases.
     */
    protected int CasoUrl = 0;
    protected ImageView im_left;
    protected ImageView im_rigt;
    protected TextView tv_name;
    protected TextView tv_link;
    protected TextView tv_header;
    protected View v_info;
    protected View clickView;
    protected SeekBar sb;
    /**
     * Tracks whether the floating button menu is expanded. Anim stores here what
     * ViewAnimation.rotateFab returns.
     */
    protected boolean isFabOpen = false;
    /**
     * While false, the places button opens the destination chooser. deleteDestinos sets it back to
     * false.
     */
    protected boolean isPlacedLoad = false;
    protected MapView mMapView;
    protected Map mMap;
    protected VectorTileLayer tileLayer;
    /**
     * Routes that serve the highlighted stop, keyed by route id. The clickable spans pass the key
     * to getRutaById.
     */
    protected SparseArray<String> paradas;

    /**
     * Search centre and starting map position. A long press replaces it, and it is saved in
     * onSaveInstanceState.
     */
    public GeoPoint centro = new GeoPoint(23.09473, -82.355841);

    /**
     * The labels match centrosChecked index by index. Index 0 stands for all three categories, and
     * checkCentrosActivos keeps it in step with indexes 1 to 3.
     */
    public final String[] mDESTINOS = {"Todos", "Hoteles", "Restaurantes", "Campismos"};
    public boolean[] centrosChecked = {false, false, false, false};

    /**
     * Bound to the thread that creates the fragment. The refresh timer posts to it so that
     * descargarBus runs there and not on the Timer thread.
     */
    protected final Handler handler = new Handler();
    protected Timer timer;
    public final int RUTAURL = 0;
    public final int PARADAURL = 1;
    public final int POSICIONURL = 2;
    protected IRenderTheme theme;

    /**
     * Inflates first, because init looks up every view through root and Anim returns early while
     * root is null.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.activity_map, container, false);
        init(root);
        return root;
    }

    /**
     * Binds the views and registers the click listener. It then checks that the map file exists.
     * With the file in place, it sets up the layers and restores the route, stop or favourite
     * given in the arguments.
     */
    public void init(View v) {
        mMapView = v.findViewById(R.id.mmapView);
        mMap = mMapView.map();
        paradas = null;
        im_left = v.findViewById(R.id.im_map_left);
        im_rigt = v.findViewById(R.id.im_map_rigth);
        tv_name = v.findViewById(R.id.tv_text2);
        tv_link = v.findViewById(R.id.tv_text3);
        tv_header = v.findViewById(R.id.tv_text1);
        v_info = v.findViewById(R.id.rl_main_info);
        clickView = v.findViewById(R.id.cl_map_manpos);
        sb = v.findViewById(R.id.sb_map_distance);
        ((TextView) v.findViewById(R.id.tv_map_distance)).setText(String.format("Búsqueda a %s metros", C.RADIOBUSQUEDA));

        View fab_ida = v.findViewById(R.id.fab_map_idaOregreso);
        View fab_rutas = v.findViewById(R.id.fab_map_rutas);
        View fab_guagua = v.findViewById(R.id.fab_map_guaguas);
        View fab_config = v.findViewById(R.id.fab_map_config);
        View fab_places = v.findViewById(R.id.fab_map_places);
        View fab_fav = v.findViewById(R.id.fab_map_fav);

        // Every clickable control, fabs and panel icons alike, goes to onClick.
        setOnClickListeners(im_left, im_rigt, fab_ida, fab_guagua, fab_rutas, fab_config, fab_places,
                v.findViewById(R.id.fab_map_main), v.findViewById(R.id.im_map_guaguas),
                fab_fav,
                v.findViewById(R.id.im_map_paradas),
                v.findViewById(R.id.im_map_contatcs),
                v.findViewById(R.id.im_map_rutas),
                v.findViewById(R.id.im_map_exit));
        // ViewAnimation sets the starting state of the secondary fabs and the search panel before
        // any of them is shown.
        ViewAnimation.init(fab_ida, fab_guagua, fab_config, fab_rutas, fab_fav, fab_places, clickView);

        // The map file is expected under the directory that C.getDir resolves. With no file, none
        // of the map layers exist yet.
        File f = C.getDir("cuba.map");
        // The destination list is loaded before the map so that showHideDest can filter it later
        // without another query.
        cargarDestinos();
        String mapdir = f.getAbsolutePath();
        if (!f.exists()) {
            // With no map file, Copy is given a lambda that runs init(v) again, so the map is set
            // up only on a pass where the file exists.
            Copy cp = new Copy(getActivity(), () -> init(v));
            cp.execute("L");
        } else {
            initMap(mapdir);
            // A favourite overrides the route and direction from the arguments. It replaces the
            // stop only when it stores a stop id other than -1, and it starts the bus query
            // straight away.
            if (favBean != null) {
                if (favBean.getIdparada() != -1) pbean = C.db.getParadaXID(favBean.getIdparada());
                rbean = C.db.getRutaById(favBean.getIdruta());
                isida = favBean.getIsida();
                cargarBus();
            }
            // Draws the route path and its stops, moves the camera to the first stop and puts the
            // route name in the title.
            if (rbean != null) {
                addRutas(rbean);
                irA1raPosicion();
                requireActivity().setTitle(String.format("Ruta: %s", rbean.getRuta().trim()));
            }
            if (pbean != null) {
                if (rbean != null) {
                    // The stop is looked up among the route's markers by id. With -1 (not on this
                    // route) nothing is highlighted. The 0 passed as the previous index clears the
                    // first marker's highlight.
                    paradaPos = getParadaPos(pbean);
                    if (paradaPos >= 0) activateParada((ParadaMarker) lparadas.get(paradaPos), 0);
                } else {
                    // A stop given without a route is shown as a single marker, and only when it
                    // has coordinates.
                    if (pbean.hasPosition()) {
                        mListParadas.addItem(new ParadaMarker(requireActivity(), pbean));
                        mMap.animator().animateTo(pbean.getPoint());
                    }
                }
            }
        }
    }

    /**
     * Builds the fragment with an arguments bundle that uses the RUTA, PARADA, DIRECCION and
     * FAVBEAN keys.
     */
    public static MapActivity newInstance(Bundle args) {
        MapActivity fragment = new MapActivity();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments first and the saved state second, so a restored isida replaces the
     * DIRECCION argument. paradaPos, centro, URL and the radius come only from the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            rbean = b.containsKey(RUTA) ? (RutasBean) b.getSerializable(RUTA) : null;
            pbean = b.containsKey(PARADA) ? (ParadasBean) b.getSerializable(PARADA) : null;
            isida = b.containsKey(DIRECCION) ? b.getInt(DIRECCION) : 0;
            favBean = b.containsKey(FAVBEAN) ? (FavBean) b.getSerializable(FAVBEAN) : null;
        }
        if (savedInstanceState != null) {
            b = savedInstanceState;
            TMP_RadioBusqueda = b.getInt("RadioBusqueda", C.RADIOBUSQUEDA);
            isida = b.getInt("isida", 0);
            paradaPos = b.getInt("paradapos", 0);
            centro = (GeoPoint) b.getSerializable("centro");
            URL = b.getString("url", "");
        }
    }

    /**
     * Keeps the search radius, direction, selected stop index, search centre and current query
     * URL, which onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("RadioBusqueda", TMP_RadioBusqueda);
        outState.putInt("isida", isida);
        outState.putInt("paradapos", paradaPos);
        outState.putSerializable("centro", centro);
        outState.putString("url", URL);
    }

    /**
     * Layers are added in a fixed order: base map, buildings and labels first, then the gesture
     * receiver, the route path, destinations, route stops, bus markers and the scale bar. Layers
     * added later are drawn above those added earlier.
     */
    private void initMap(String uri) {
        try {
            // Map file source
            MapFileTileSource tileSource = new MapFileTileSource();
            tileSource.setMapFile(uri);

            // Vector layer
            tileLayer = mMap.setBaseMap(tileSource);

            // Building layer
            mMap.layers().add(new BuildingLayer(mMap, tileLayer));

            // Label layer
            mMap.layers().add(new LabelLayer(mMap, tileLayer));

            // Render theme
            theme = mMap.setTheme(VtmThemes.DEFAULT);

            // Destination markers use the hotel icon anchored at its bottom centre, so the tip
            // points at the location.
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.poihotel, requireActivity().getTheme());
            Bitmap bitmapdesPoi = AndroidGraphics.drawableToBitmap(d);
            mDestinosMarkerList = new ItemizedLayer(mMap, new MarkerSymbol(bitmapdesPoi, MarkerSymbol.HotspotPlace.BOTTOM_CENTER));
            mDestinosMarkerList.setOnItemGestureListener(new ItemizedLayer.OnItemGestureListener<MarkerInterface>() {
                @Override
                public boolean onItemSingleTapUp(int index, MarkerInterface item) {
                    // Any tap on a destination first collapses the fab menu. Only DestinoMarker
                    // items open the dialog with the destination's name.
                    Anim(false);
                    if (item instanceof DestinoMarker) {
                        DestinoMarker b = (DestinoMarker) item;
                        new MaterialAlertDialogBuilder(requireActivity(), R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                                .setTitle(getString(R.string.infodestino))
                                .setMessage(b.getData().getNombre())
                                .create().show();
                    }
                    // Returning true keeps the tap from reaching layers underneath, including the
                    // map tap handling in MapEventsReceiver.
                    return true;
                }

                @Override
                public boolean onItemLongPress(int index, MarkerInterface item) {

                    // Long presses on destinations are not consumed, so the map's long-press
                    // handling can still get them.
                    return false;
                }

            });

            d = ResourcesCompat.getDrawable(getResources(), R.drawable.poidet, requireActivity().getTheme());
            Bitmap bitmapPoi = AndroidGraphics.drawableToBitmap(d);
            // One layer serves buses, nearby stops and the user-position marker. The tap handler
            // below branches on the marker type.
            mBusMarkerList = new ItemizedLayer(mMap, new MarkerSymbol(bitmapPoi, MarkerSymbol.HotspotPlace.BOTTOM_CENTER));

            mBusMarkerList.setOnItemGestureListener(new ItemizedLayer.OnItemGestureListener<MarkerInterface>() {
                @Override
                public boolean onItemSingleTapUp(int index, MarkerInterface item) {
                    Anim(false);
                    if (item instanceof BusMarker) {
                        BusMarker b = (BusMarker) item;
                        new MaterialAlertDialogBuilder(requireActivity(), R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                                .setTitle(getString(R.string.infoomnibus))
                                .setMessage(b.toString())
                                .create().show();
                    } else if (item instanceof ParadaCercanaMarker) {
                        pmSelected = (ParadaCercanaMarker) item;
                        desactivarParadas();
                        activateParada(pmSelected);
                    } else if (item instanceof MenPosMarker) showClickView();
                    return true;
                }

                @Override
                public boolean onItemLongPress(int index, MarkerInterface item) {
                    Anim(false);
                    if (item instanceof BusMarker) {
                        BusMarker b = (BusMarker) item;
                        new MaterialAlertDialogBuilder(requireActivity(), R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                                .setTitle(getString(R.string.infoomnibus))
                                .setMessage(b.toString())
                                .create().show();
                    }
                    return true;
                }
            });

            // The stop icon is 28 units scaled by screen density. With a scale of 2.0 that gives a
            // 56 px square.
            int altoXancho = (int) (28f * CanvasAdapter.getScale());

            // A round yellow badge with a bold black "P", drawn once and shared by every route
            // stop marker.
            Drawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .height(altoXancho)
                    .width(altoXancho)
                    .textColor(Color.BLACK)
                    .bold()
                    .withBorder(5)
                    .endConfig()
                    .buildRound("P", getResources().getColor(R.color.Yellow));
            bitmapPoi = AndroidGraphics.drawableToBitmap(drawable);
            // Centre anchoring places the circle's middle on the stop, unlike the bottom-anchored
            // pin icons.
            mListParadas = new ItemizedLayer(mMap, new MarkerSymbol(bitmapPoi, MarkerSymbol.HotspotPlace.CENTER));
            mListParadas.setOnItemGestureListener(new ItemizedLayer.OnItemGestureListener<MarkerInterface>() {
                @Override
                public boolean onItemSingleTapUp(int index, MarkerInterface item) {
                    Anim(false);
                    if (item instanceof ParadaMarker) {
                        // The old index goes to activateParada so that the previously highlighted
                        // marker is cleared before the new one is highlighted.
                        int oldParada = paradaPos;
                        paradaPos = index;
                        activateParada((ParadaMarker) item, oldParada);
                    }
                    return true;
                }

                @Override
                public boolean onItemLongPress(int index, MarkerInterface item) {
                    // A long press on a route stop sets the stop query, which also restarts or
                    // stops the timer through setUrl. It asks for arriving buses filtered by the
                    // current route, with 0 meaning no route, and then highlights the stop the
                    // same way a tap does.
                    if (item instanceof ParadaMarker) {
                        ParadaMarker p = (ParadaMarker) item;
                        setUrl(PARADAURL, rbean, p.getParada(), null);
                        if (rbean != null) showBus(p.getParada().getCodigo(), rbean.getId());
                        else showBus(p.getParada().getCodigo(), 0);
                        onItemSingleTapUp(index, p);
                    }
                    return true;
                }
            });
            // Panning is limited to the area that the map file covers.
            BoundingBox boundingBox = tileSource.getMapInfo().boundingBox;
            mMap.viewport().setMapLimit(boundingBox);
            mMap.getEventLayer().enableRotation(false);
            // Starts with a default line style. addPathLayer replaces the style each time a route
            // is drawn.
            pl = new PathLayer(mMap, LineStyle.builder().build());
            mMap.layers().add(new MapEventsReceiver(mMap));
            mMap.layers().add(pl);
            mMap.layers().add(mDestinosMarkerList);
            mMap.layers().add(mListParadas);
            mMap.layers().add(mBusMarkerList);

            MapScaleBar mapScaleBar = new DefaultMapScaleBar(mMap);
            MapScaleBarLayer mapScaleBarLayer = new MapScaleBarLayer(mMap, mapScaleBar);
            mapScaleBarLayer.getRenderer().setPosition(GLViewport.Position.BOTTOM_LEFT);
            mapScaleBarLayer.getRenderer().setOffset(5 * CanvasAdapter.getScale(), 0);
            mMap.layers().add(mapScaleBarLayer);
            // The third argument is a scale, and 1 << 14 = 16384 matches zoom level 14.
            mMap.setMapPosition(centro.getLatitude(), centro.getLongitude(), 1 << 14);
            // Runs only after every marker layer exists, because a bus query result adds its
            // markers to mBusMarkerList.
            cargarBus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkCentrosActivos() {
        if (centrosChecked[1] && centrosChecked[2] && centrosChecked[3]) {
            centrosChecked[0] = true;
        } else centrosChecked[0] = false;
    }

    private ArrayList<HotelesBean> ldestinos = null;

    public void showHideDest(String typo, boolean show) {
        try {
            int t = ldestinos.size();
            mDestinosMarkerList.removeAllItems();
            if (typo.equalsIgnoreCase("Todos") && show) {
                for (int i = 0; i < t; i++) {
                    mDestinosMarkerList.addItem(new DestinoMarker(getActivity(), ldestinos.get(i)));
                }
            } else if (typo.equalsIgnoreCase("Hoteles") && show) {
                for (int i = t - 1; i >= 0; i--) {
                    if (ldestinos.get(i).getcategory() == 1) {
                        mDestinosMarkerList.addItem(new DestinoMarker(getActivity(), ldestinos.get(i)));
                    }
                }
            } else if (typo.equalsIgnoreCase("Campismos") && show) {
                for (int i = t - 1; i >= 0; i--) {
                    if (ldestinos.get(i).getcategory() == 2) {
                        mDestinosMarkerList.addItem(new DestinoMarker(getActivity(), ldestinos.get(i)));
                    }
                }
            } else if (typo.equalsIgnoreCase("Restaurantes") && show) {
                for (int i = t - 1; i >= 0; i--) {
                    if (ldestinos.get(i).getcategory() == 3) {
                        mDestinosMarkerList.addItem(new DestinoMarker(getActivity(), ldestinos.get(i)));
                    }
                }
            }
            mMap.updateMap();
            checkCentrosActivos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ShowMultichoice() {
        new AlertDialog.Builder(getContext())
                .setTitle("Seleccione los destinos a visualizar:")
                .setMultiChoiceItems(mDESTINOS, centrosChecked, (dialog, which, isChecked) -> {
                    if (which == 0) centrosChecked[3] = centrosChecked[2] = centrosChecked[1] = isChecked;

                    ShowMultichoice();
                    dialog.dismiss();
                    showHideDest(mDESTINOS[which], isChecked);
                })
                .setPositiveButton("Aceptar", (dialog, which) -> dialog.dismiss()).create().show();
    }

    private void cargarDestinos() {
        ldestinos = C.db.getListHoteles();
    }

    /**
     * Removes every destination marker and marks the places as not loaded, so the next press of
     * the places button opens the chooser again.
     */
    private void deleteDestinos() {
        mDestinosMarkerList.removeAllItems();
        isPlacedLoad = false;
        mMap.updateMap();
    }

    /**
     * Does nothing without a selected route. It sets the route URL, which also starts or stops the
     * periodic refresh, and then runs one query right away with its dialog. Unless C.ambas is set,
     * the buses are filtered by the current direction. An empty result shows the no_info dialog,
     * and a false return from C.descargar shows the activeDatosMov message.
     */
    private void cargarBus() {
        if (rbean != null) {
            if (C.isTerminalActive(rbean)) {
                setUrl(RUTAURL, rbean, null, null);
                if (!C.descargar(getActivity(), URL, true, result -> {
                    try {
                        ArrayList<PosicionBusBean> l = new Json(result).getListBus();
                        if (!C.ambas) C.busFilter(l, isida == 0);
                        if (l.size() > 0) addBusMarker(l);
                        else {
                            new MaterialAlertDialogBuilder(requireActivity(), R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                                    .setTitle(getString(R.string.info))
                                    .setMessage(getString(R.string.no_info))
                                    .create().show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })) {
                    C.MsgBelow(root, getString(R.string.activeDatosMov));
                }
            } else {
                new MaterialAlertDialogBuilder(requireActivity(), R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                        .setTitle(getString(R.string.info))
                        .setMessage(getString(R.string.noesterminal))
                        .create().show();
            }
        }
    }

    /**
     * The MapView has to get the lifecycle calls to resume rendering.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * Stops the refresh timer so no queries run while paused. Nothing here restarts it; it starts
     * again through setUrl.
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
        darSeguimiento(false);
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        // The theme is released after the map view is destroyed; there is none before initMap.
        if (theme != null) theme.dispose();
        super.onDestroy();
    }

    /**
     * Clears the previous polyline, so only one route path is drawn at a time. The stroke width
     * scales with density: width 3 at scale 2.0 draws 6 px.
     */
    protected void addPathLayer(String geom, int color, int scale) {
        // Polyline
        LineStyle l = LineStyle.builder()
                .color(color)
                .strokeWidth(scale * CanvasAdapter.getScale())
                .build();
        pl.clearPath();
        pl.setStyle(l);
        pl.addPoints(new Points(geom).getList());
        mMap.updateMap();
    }

    /**
     * Markers are numbered from 1 in the order the query returns them. Nothing is removed first,
     * so callers must clear mListParadas before calling.
     */
    protected void addParadasMarker(int idRuta) {
        ArrayList<ParadasBean> l = C.db.getListParadasXRutas(idRuta, isida);
        for (int i = 0; i < l.size(); i++) {
            mListParadas.addItem(new ParadaMarker(getActivity(), l.get(i), i + 1));
        }
        mMap.updateMap();
        // lparadas is taken after the items are added, so its indexes match paradaPos from here
        // on.
        lparadas = mListParadas.getItemList();
    }

    /**
     * Clears the highlight of the marker at positionAnterior, highlights p, fills the panel with
     * the direction, stop name and clickable route list, updates the arrows and pans to the stop
     * over 200 ms. pbean and paradas change before anything that can throw. With rbean null,
     * getDireccion throws and the catch leaves the panel unchanged.
     */
    protected void activateParada(ParadaMarker p, int positionAnterior) {
        try {
            pbean = p.getParada();
            paradas = p.getRutas();
            if (lparadas != null) ((ParadaMarker) lparadas.get(positionAnterior)).setTouched(false);
            p.setTouched(true);
            showMessageUp(rbean.getDireccion(isida), p.getParada().getNombre().trim(), getParadasSPANNABLE(p.getParada(), paradas));
            // Has to come after showMessageUp, which hides both arrows.
            showImagesButtonn(paradaPos);
            mMap.animator().animateTo(200, p.getPoint());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nearby stops have no order along a route, so both arrows stay hidden. Clearing other
     * highlights is the caller's job, done through desactivarParadas.
     */
    protected void activateParada(ParadaCercanaMarker p) {
        try {
            ParadasBean paradasBean = p.getParada();
            showMessageUp(paradasBean.getNombre().trim(), paradasBean.getDireccion().trim(), getParadasSPANNABLE(paradasBean, p.getRutas()));
            im_left.setVisibility(View.INVISIBLE);
            im_rigt.setVisibility(View.INVISIBLE);
            p.setTouched(true);
            mMap.animator().animateTo(200, paradasBean.getPoint());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by stop id over the route's markers. It returns the first match, or -1 when
     * the list or the stop is null or no marker matches.
     */
    public int getParadaPos(ParadasBean pb) {
        if (lparadas != null && pb != null) {
            for (int i = 0; i < lparadas.size(); i++) {
                if (((ParadaMarker) lparadas.get(i)).getParada().getId() == pb.getId()) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * With true, any running timer is cancelled first so that only one schedule exists. The new
     * timer fires at once and then every C.TIEMPOACTUALIZACION seconds, for example 30 gives 30000
     * ms. Each tick posts descargarBus(URL) to the handler without a dialog. With false, the timer
     * is cancelled and dropped.
     */
    protected void darSeguimiento(boolean seg) {
        if (seg) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(() -> {
                        try {
                            descargarBus(URL, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });
                }
            }, 0, C.TIEMPOACTUALIZACION * 1000);
        } else {
            if (timer != null) {
                try {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

    }


    /**
     * The bus markers are cleared before the result is parsed, so a response that fails to parse
     * leaves the map with no buses. Filtering by direction applies only to route and stop queries.
     * Position queries keep buses going either way.
     */
    public void descargarBus(String url, boolean showDialog) {
        if (url == null || url.isEmpty()) return;
        C.descargar(requireActivity(), url, showDialog, result -> {
            try {
                cleanBuses();
                ArrayList<PosicionBusBean> lt = new Json(result).getListBus();
                if ((CasoUrl == RUTAURL || CasoUrl == PARADAURL) && !C.ambas) {
                    C.busFilter(lt, isida == 0);
                }
                addBusMarker(lt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Every button except the main fab collapses the menu first. fab_map_rutas gets no other
     * action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.fab_map_main) Anim(false);
        if (id != R.id.fab_map_rutas) {
            if (id == R.id.fab_map_idaOregreso) {
                try {
                    // Flips the direction, clears every layer, redraws the route for the new
                    // direction, highlights its first stop and reloads its buses.
                    isida = (isida == 0 ? 1 : 0);
                    cleanAllMarkers();
                    if (rbean != null) {
                        addRutas(rbean);
                        paradaPos = 0;
                        if (lparadas != null)
                            activateParada((ParadaMarker) lparadas.get(paradaPos), paradaPos);
                        cargarBus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Anim(false);
            } else if (id == R.id.im_map_rigth) {
                try {
                    // Moves to the next stop. The index it left is passed so that marker loses its
                    // highlight.
                    if (lparadas != null && paradaPos < lparadas.size()) {
                        paradaPos++;
                        ParadaMarker p = (ParadaMarker) lparadas.get(paradaPos);
                        activateParada(p, paradaPos - 1);
                        mMap.animator().animateTo(200, p.getPoint());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.im_map_left) {
                try {
                    // Moves to the previous stop and only while an earlier one exists, clearing
                    // the highlight on the stop it left.
                    if (lparadas != null && paradaPos > 0) {
                        paradaPos--;
                        ParadaMarker p = (ParadaMarker) lparadas.get(paradaPos);
                        activateParada(p, paradaPos + 1);
                        mMap.animator().animateTo(200, p.getPoint());

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else if (id == R.id.fab_map_fav) {
                addToFavorite();
                Anim(false);
            } else if (id == R.id.fab_map_places) {
                // Opens the destination chooser, or removes the destinations when isPlacedLoad is
                // true.
                if (!isPlacedLoad) ShowMultichoice();
                else deleteDestinos();
                Anim(false);
            } else if (id == R.id.fab_map_main) {
                Anim(!isFabOpen);
            } else if (id == R.id.fab_map_guaguas) {
                cargarBus();
                Anim(false);
            } else if (id == R.id.im_map_rutas) {
                // Drops the current route, clears the map and panels, places the position marker,
                // stops the refresh timer and looks for routes near centro on a background task.
                requireActivity().setTitle("Rutas cercanas");
                rbean = null;
                v_info.setVisibility(View.GONE);
                ViewAnimation.showOut(clickView);
                pl.clearPath();
                cleanAllMarkers();
                addManPos();
                darSeguimiento(false);
                new FindRoutes().execute(centro);
            } else if (id == R.id.im_map_exit) {
                // Stops the refresh and removes the position marker, circle, buses and nearby
                // stops. The route path and route stops stay on the map.
                darSeguimiento(false);
                ViewAnimation.showOut(clickView);
                cleanManPos();
                cleanCircle();
                cleanBuses();
                cleanParadas();
                mMap.updateMap();
            } else if (id == R.id.im_map_contatcs) {
                // Clears every layer and then lists the named map features near centro, read from
                // the map file and drawn within the radius circle.
                cleanAllMarkers();
                reverseCode();
                addCircle();
                ViewAnimation.showOut(clickView);
            } else if (id == R.id.im_map_paradas) {
                // Drops the current route and shows every stop within TMP_RadioBusqueda metres of
                // centro as a nearby-stop marker, with the circle and the position marker.
                darSeguimiento(false);
                rbean = null;
                requireActivity().setTitle("Paradas cercanas");
                v_info.setVisibility(View.GONE);
                ViewAnimation.showOut(clickView);
                pl.clearPath();
                cleanAllMarkers();
                addCircle();
                addManPos();
                ArrayList<ParadasBean> lp = C.db.getParadasCercanas(centro, TMP_RadioBusqueda);
                for (ParadasBean pb : lp) {
                    mBusMarkerList.addItem(new ParadaCercanaMarker(requireActivity(), pb));//paradas
                }
                mMap.updateMap();
            } else if (id == R.id.im_map_guaguas) {
                // Drops the route and asks for buses within the radius of centro. setUrl also sets
                // this query for the periodic refresh.
                requireActivity().setTitle(getString(R.string.omnibus_cercanos));
                rbean = null;
                ViewAnimation.showOut(clickView);
                v_info.setVisibility(View.GONE);
                pl.clearPath();

                cleanAllMarkers();
                addCircle();
                addManPos();
                // Buses inside the circle around centro.
                setUrl(POSICIONURL, null, null, centro);

                // Runs one query right away with a dialog. Position results are not filtered by
                // direction. An empty list shows no_info, and a false return shows the
                // activeDatosMov message.
                if (!C.descargar(getActivity(), URL, true, result -> {
                    try {
                        ArrayList<PosicionBusBean> l = new Json(result).getListBus();
                        if (l.size() > 0) addBusMarker(l);
                        else {
                            new MaterialAlertDialogBuilder(requireActivity(), R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                                    .setTitle(getString(R.string.info))
                                    .setMessage(getString(R.string.no_info))
                                    .create().show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }))
                    C.MsgBelow(root, getString(R.string.activeDatosMov));


            }
        }
    }


    /**
     * Loads the geometry for the current direction and stores it on the bean, then draws it in one
     * colour per direction, 3 units wide, followed by the route's stops.
     */
    protected void addRutas(RutasBean ruta) {
        ruta.setGeom(C.db.getGeomXRuta(ruta.getId(), isida));
        if (isida == 0) addPathLayer(ruta.getGeom(), Color.parseColor("#03F303"), 3);
        else addPathLayer(ruta.getGeom(), Color.parseColor("#0900EE"), 3);
        addParadasMarker(ruta.getId());
    }

    /**
     * Replaces all bus markers with the given list. Other marker types in the shared layer stay.
     */
    protected void addBusMarker(ArrayList<PosicionBusBean> l) {
        cleanBuses();
        for (PosicionBusBean pb : l) mBusMarkerList.addItem(new BusMarker(getActivity(), pb));
        mMap.updateMap();
    }

    /**
     * Hides the left arrow on the first stop and the right arrow on the last. For example, with 5
     * stops and position 4 only the left arrow shows.
     */
    protected void showImagesButtonn(int position) {
        if (lparadas == null || lparadas.isEmpty()) return;
        if (position == 0) im_left.setVisibility(View.INVISIBLE);
        else im_left.setVisibility(View.VISIBLE);

        if (position == lparadas.size() - 1) im_rigt.setVisibility(View.INVISIBLE);
        else im_rigt.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the trimmed route names, sorted, with ", ". Each name then becomes a red clickable
     * span at the first place it occurs. For example {5:"P2", 9:"A1"} gives "A1, P2", with spans
     * 0–2 and 4–6. Clicking one stops the refresh, loads that route by its key, highlights the
     * same stop on the new route when it exists there, and loads its buses.
     */
    public SpannableString getParadasSPANNABLE(ParadasBean b, SparseArray<String> list) {
        StringBuilder msg = new StringBuilder();
        ArrayList<String> tmpl = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) tmpl.add(list.valueAt(i).trim());
        Collections.sort(tmpl, String::compareTo);
        for (int i = 0; i < tmpl.size(); i++) {
            if (i != 0) {
                msg.append(", ");
                msg.append(tmpl.get(i));
            } else msg.append(tmpl.get(i));
        }
        SpannableString sp = new SpannableString(msg.toString());
        for (int i = 0; i < list.size(); i++) {
            String tmp = list.valueAt(i).trim();
            int finalI = i;
            int pos = msg.indexOf(tmp);
            if (pos >= 0) {

                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        darSeguimiento(false);
                        mListParadas.removeAllItems();
                        pl.clearPath();
                        cleanParadas();
                        cleanBuses();
                        final RutasBean br = C.db.getRutaById(list.keyAt(finalI));
                        rbean = br;
                        addRutas(br);
                        requireActivity().setTitle(String.format("Ruta: %s", br.getRuta().trim()));
                        // The stop b is looked up again because its index differs on each route.
                        // With -1 nothing is highlighted.
                        paradaPos = getParadaPos(b);
                        if (paradaPos >= 0)
                            activateParada((ParadaMarker) lparadas.get(paradaPos), 0);
                        cargarBus();
                    }
                }, pos, tmp.length() + pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                sp.setSpan(new ForegroundColorSpan(Color.RED), pos, tmp.length() + pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        return sp;
    }

    /**
     * Keeps the list's order; FindRoutes sorts it by name before calling. A click loads that route
     * from the bean it already has, resets paradaPos to 0 and puts the position marker back. It
     * does not highlight a stop or query buses.
     */
    public SpannableString getRutasSPANNABLE(ArrayList<RutasBean> list) {
        StringBuilder msg = new StringBuilder();
        ArrayList<String> tmpl = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) tmpl.add(list.get(i).getRuta().trim());
        for (int i = 0; i < tmpl.size(); i++) {
            if (i != 0) {
                msg.append(", ");
                msg.append(tmpl.get(i));
            } else msg.append(tmpl.get(i));
        }
        SpannableString sp = new SpannableString(msg.toString());
        for (int i = 0; i < list.size(); i++) {
            int finalI = i;
            String tmp = list.get(i).getRuta().trim();
            int pos = msg.indexOf(tmp);
            if (pos >= 0) {
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        darSeguimiento(false);
                        mBusMarkerList.removeAllItems();
                        mListParadas.removeAllItems();
                        RutasBean br = list.get(finalI);
                        rbean = br;
                        paradaPos = 0;
                        addRutas(br);
                        addManPos();
                        requireActivity().setTitle(String.format("Ruta: %s", br.getRuta().trim()));
                    }
                }, pos, tmp.length() + pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.RED), pos, tmp.length() + pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        return sp;
    }

    /**
     * Clears every path and every marker layer, route stops and destinations included, and removes
     * the circle layers.
     */
    protected void cleanAllMarkers() {
        for (Layer l : mMap.layers()) {
            if (l instanceof PathLayer) ((PathLayer) l).clearPath();
            else if (l instanceof ItemizedLayer) ((ItemizedLayer) l).removeAllItems();
            else if (l instanceof VectorLayer) mMap.layers().remove(l);
        }

    }

    /**
     * Walks backwards so that removing an item does not shift the indexes still to be checked.
     */
    protected void cleanBuses() {
        List<MarkerInterface> l = mBusMarkerList.getItemList();
        for (int i = l.size() - 1; i >= 0; i--) {
            if (l.get(i) instanceof BusMarker) mBusMarkerList.removeItem(i);
        }
    }

    /**
     * Removes only the nearby-stop markers. Buses and the position marker stay in the shared
     * layer.
     */
    protected void cleanParadas() {
        List<MarkerInterface> l = mBusMarkerList.getItemList();
        for (int i = l.size() - 1; i >= 0; i--) {
            if (l.get(i) instanceof ParadaCercanaMarker) mBusMarkerList.removeItem(i);
        }
    }

    /**
     * Clears the highlight without removing markers, so another nearby stop can take the
     * highlight.
     */
    protected void desactivarParadas() {
        List<MarkerInterface> l = mBusMarkerList.getItemList();
        for (int i = l.size() - 1; i >= 0; i--) {
            if (l.get(i) instanceof ParadaCercanaMarker)
                ((ParadaCercanaMarker) l.get(i)).setTouched(false);
        }
    }

    /**
     * Stops after the first match. addManPos clears before adding, which keeps at most one
     * position marker.
     */
    protected void cleanManPos() {
        List<MarkerInterface> l = mBusMarkerList.getItemList();
        for (int i = l.size() - 1; i >= 0; i--) {
            if (l.get(i) instanceof MenPosMarker) {
                mBusMarkerList.removeItem(i);
                return;
            }
        }
    }

    /**
     * Iterates from the end because removing by index shifts later layers down.
     */
    protected void cleanCircle() {

        int si = mMap.layers().size();
        for (int i = si - 1; i >= 0; i--) {
            if (mMap.layers().get(i) instanceof VectorLayer) {
                mMap.layers().remove(i);
            }
        }
    }

    /**
     * Animación de los botones flotantes
     *
     * @param open boolean
     */

    protected void Anim(boolean open) {
        // Does nothing before the view exists. It acts only when opening or when already open, so
        // closing an already closed menu has no effect.
        if (root == null) return;
        if (open || isFabOpen) {
            View fab_plus = root.findViewById(R.id.fab_map_main);
            View fab_ida = root.findViewById(R.id.fab_map_idaOregreso);
            View fab_guagua = root.findViewById(R.id.fab_map_guaguas);
            View fab_fav = root.findViewById(R.id.fab_map_fav);
            View fab_places = root.findViewById(R.id.fab_map_places);
            isFabOpen = ViewAnimation.rotateFab(fab_plus, open);
            if (isFabOpen) ViewAnimation.showIn(fab_guagua, fab_ida, fab_fav, fab_places);
            else ViewAnimation.showOut(fab_fav, fab_ida, fab_guagua, fab_places);
        }
    }



    /**
     * Every view passed in must be non-null, because setOnClickListener is called on each one.
     */
    protected void setOnClickListeners(View... views) {
        for (View v : views) v.setOnClickListener(this);
    }

    /**
     * A route index of 0 or less sends an empty route id, which asks for buses at the stop on any
     * route. The URL is overwritten, so the periodic refresh then uses this stop query.
     */
    public void showBus(String codigo, int ruta_idx) {
        String rutaID = "";
        if (ruta_idx > 0) rutaID = String.valueOf(ruta_idx);
        URL = C.getURLBusXParada(codigo, rutaID);
        C.descargar(getActivity(), URL, result -> {
            try {
                // An empty result shows nothing. Unlike descargarBus, the direction filter here
                // always applies, whatever C.ambas is.
                if (!result.isEmpty()) {
                    ArrayList<PosicionBusBean> l = new Json(result).getListBus();
                    C.busFilter(l, isida == 0);
                    // Sorted by getMinutes in ascending order, so 7, 3, 12 come out as 3, 7, 12.
                    // The table shows getMinutos_parada through C.getdateTiempo.
                    Collections.sort(l, (o1, o2) -> o1.getMinutes() - o2.getMinutes());
                    if (l.size() > 0) {
                        addBusMarker(l);
                        // The message starts with the bus count, followed by a route, number and
                        // time row for each bus.
                        StringBuilder sb = new StringBuilder(String.format("%s ómnibus \n\n", l.size()));
                        sb.append("Ruta   Número   Tiempo\n");
                        for (PosicionBusBean pb : l) {
                            sb.append(String.format("%s      %s       %s", pb.getRuta().trim(),
                                    pb.getNumero(), C.getdateTiempo(pb.getMinutos_parada())));
                            sb.append("\n");
                        }
                        new MaterialAlertDialogBuilder(requireActivity(), R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                                .setTitle("Información ómnibus por llegar")
                                .setMessage(sb.toString())
                                .create().show();
                    } else {
                        new MaterialAlertDialogBuilder(requireActivity(), R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                                .setTitle(getString(R.string.info))
                                .setMessage(getString(R.string.no_info))
                                .create().show();
                    }
                }
            } catch (Exception e) {
                // A parse failure is printed and shown as the activeDatosMov message.
                e.printStackTrace();
                C.MsgBelow(root, getString(R.string.activeDatosMov));
            }



        });
    }


    /**
     * Needs a selected route. The prompt names the stop too when one is selected, and the saved
     * favourite stores -1 as its stop id otherwise.
     */
    public void addToFavorite() {
        if (rbean == null) {
            C.MsgBelow(root, "No hay ninguna ruta seleccionada.");
            return;
        }

        String ruta = rbean.getRuta().trim();
        String msg = String.format("Desea agregar la ruta %s a favoritos?", ruta);
        int idParada = (pbean != null ? pbean.getId() : -1);
        if (idParada != -1) {
            msg = String.format("Desea agregar la parada %s de la ruta %s a favoritos?", pbean.getNombre().trim(), ruta);
        }
        new MaterialAlertDialogBuilder(requireActivity(), R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                .setMessage(msg)
                .setPositiveButton(R.string.add, (dialog, which) -> {
                    int pos = getParadaPos(pbean);
                    C.db.insertFav(rbean.getId(), idParada, String.format(Locale.ENGLISH,
                            "%s %s %02d", ruta, (isida == 0 ? "I" : "R"), pos), isida);
                    C.MsgBelow(root, String.format("%s agregada a favoritos.", ruta));
                    dialog.dismiss();
                }).create().show();
    }

    /**
     * Projects centro to pixels at the current zoom and covers 16 density-scaled pixels on each
     * side, 32 px at scale 2.0. It reads the map labels for the tiles in that range. The casts
     * require the tile source to be an OverzoomTileDataSource that wraps a MapDatabase.
     */
    public void reverseCode() {
        int TOUCH_RADIUS = 16;
        float touchRadius = TOUCH_RADIUS * CanvasAdapter.getScale();
        long mapSize = MercatorProjection.getMapSize((byte) mMap.getMapPosition().getZoomLevel());
        double pixelX = MercatorProjection.longitudeToPixelX(centro.getLongitude(), mapSize);
        double pixelY = MercatorProjection.latitudeToPixelY(centro.getLatitude(), mapSize);
        int tileXMin = MercatorProjection.pixelXToTileX(pixelX - touchRadius, (byte) mMap.getMapPosition().getZoomLevel());
        int tileXMax = MercatorProjection.pixelXToTileX(pixelX + touchRadius, (byte) mMap.getMapPosition().getZoomLevel());
        int tileYMin = MercatorProjection.pixelYToTileY(pixelY - touchRadius, (byte) mMap.getMapPosition().getZoomLevel());
        int tileYMax = MercatorProjection.pixelYToTileY(pixelY + touchRadius, (byte) mMap.getMapPosition().getZoomLevel());
        Tile upperLeft = new Tile(tileXMin, tileYMin, (byte) mMap.getMapPosition().getZoomLevel());
        Tile lowerRight = new Tile(tileXMax, tileYMax, (byte) mMap.getMapPosition().getZoomLevel());
        MapReadResult mapReadResult = ((MapDatabase) ((OverzoomTileDataSource) tileLayer.getTileSource().getDataSource()).getDataSource()).readLabels(
                upperLeft, lowerRight);

        for (PointOfInterest pointOfInterest : mapReadResult.pointOfInterests) {
            // Points of interest within the radius the user set with the seek bar. Each marker is
            // placed at its point and takes the last "name" tag found.
            if (centro.sphericalDistance(pointOfInterest.position) <= TMP_RadioBusqueda) {
                List<Tag> tags = pointOfInterest.tags;
                String nombre = "";
                for (Tag tag : tags) {
                    if (tag.key.equalsIgnoreCase("name")) {
                        nombre = tag.value;
                    }
                }
                mBusMarkerList.addItem(new ParadaMarker(requireActivity(), new ParadasBean().setLat(String.valueOf(pointOfInterest.position.getLatitude())).setLon(String.valueOf(pointOfInterest.position.getLongitude())).setNombre(nombre)));
            }
        }

        // For each way whose first point list contains centro, a marker is placed at centro
        // itself, named after the way's last "name" tag.
        for (Way way : mapReadResult.ways) {
            if (!GeoPointUtils.contains(way.geoPoints[0], centro)) {
                continue;
            }
            List<Tag> tags = way.tags;
            String nombre = "";
            for (Tag tag : tags) {
                if (tag.key.equalsIgnoreCase("name")) {
                    nombre = tag.value;
                }
            }
            mBusMarkerList.addItem(new ParadaMarker(requireActivity(), new ParadasBean().setLat(String.valueOf(centro.getLatitude())).setLon(String.valueOf(centro.getLongitude())).setNombre(nombre)));
        }
        mMap.updateMap();
    }

    /**
     * Removes any earlier circle first, so only one is drawn. The radius goes from metres to
     * kilometres, 500 m becoming 0.5 km, and the fill is blue at 20% opacity.
     */
    public void addCircle() {
        cleanCircle();
        VectorLayer vectorLayer = new VectorLayer(mMap);
        CircleDrawable circle = new CircleDrawable(centro, TMP_RadioBusqueda / 1000f,
                Style.builder()
                        .buffer(0.5)
                        .fillColor(0xff0000ff)
                        .fillAlpha(0.2f)
                        .build());
        vectorLayer.add(circle);
        // Inserted at index 4, so the circle sits among the lower layers and not above the markers
        // added at the end of initMap.
        mMap.layers().add(4, vectorLayer);
        mMap.updateMap();
    }

    /**
     * Replaces any earlier position marker with one at centro.
     */
    public void addManPos() {
        cleanManPos();
        mBusMarkerList.addItem(new MenPosMarker(requireActivity(), centro));
        mMap.updateMap();
    }

    /**
     * The seek bar starts at the current radius. Each change updates TMP_RadioBusqueda and the
     * label right away, so the next search uses the new radius.
     */
    public void showClickView() {
        ViewAnimation.showIn(clickView);
        sb.setProgress(TMP_RadioBusqueda);
        TextView tv = root.findViewById(R.id.tv_map_distance);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TMP_RadioBusqueda = progress;
                tv.setText(String.format("Búsqueda a %s metros", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    /**
     * Shows the panel if it is hidden and puts an empty name for null. It hides both arrows, so
     * route callers must call showImagesButtonn afterwards.
     */
    public void showMessageUp(String header, String name, SpannableString link) {
        if (v_info.getVisibility() == View.GONE) ViewAnimation.showIn(v_info);
        if (name == null) tv_name.setText("");
        else tv_name.setText(name);
        tv_header.setText(header);
        tv_link.setText(link, TextView.BufferType.SPANNABLE);
        tv_link.setMovementMethod(LinkMovementMethod.getInstance());
        im_left.setVisibility(View.INVISIBLE);
        im_rigt.setVisibility(View.INVISIBLE);
        root.findViewById(R.id.rl_main_info).setVisibility(View.VISIBLE);
    }

    /**
     * Pans to the first route stop, or to the first path point when there are no stops.
     * Exceptions, such as an empty path, are ignored.
     */
    public void irA1raPosicion() {
        try {
            if (lparadas != null && !lparadas.isEmpty())
                mMap.animator().animateTo(lparadas.get(0).getPoint());
            else if (pl != null) mMap.animator().animateTo(pl.getPoints().get(0));

        } catch (Exception e) {
        }
    }

    /**
     * Metodo para establecer la url a descargar y el tipo actual de descarga.
     *
     * @param busqueda 0 rutas, 1 paradas, 2 circular
     * @param b        Bean
     * @param p        Bean
     */
    public void setUrl(int busqueda, RutasBean b, ParadasBean p, GeoPoint g) {
        CasoUrl = busqueda;
        URL = "";
        switch (busqueda) {
            case RUTAURL:
                if (b != null) URL = C.getURLBusxRuta(b.getId());
                break;
            case PARADAURL:
                if (p != null)
                    URL = C.getURLBusXParada(p.getCodigo(), (b == null ? null : String.valueOf(b.getId())));
                break;
            case POSICIONURL:
                if (g != null)
                    URL = C.getURLBusXPoint(centro.getLatitude(), centro.getLongitude(), TMP_RadioBusqueda);
                break;
        }
        darSeguimiento(C.AutoUpdate);
    }

    /**
     * Runs the route search off the main thread with a spinner that the user can cancel.
     * onPostExecute closes the spinner.
     */
    public class FindRoutes extends AsyncTask<GeoPoint, Void, Void> {
        private final ProgressDialog mProgressDialog = new ProgressDialog(requireContext());

        @Override
        protected Void doInBackground(GeoPoint... geoPoints) {
            try {
                if (geoPoints.length > 0) {
                    GeoPoint p = geoPoints[0];
                    ArrayList<Integer> ids = new ArrayList<>();
                    // A route counts as nearby as soon as any one of its points lies within the
                    // radius. The inner loop stops at the first such point, so each key is added
                    // at most once.
                    SparseArray<String> list = C.db.getRutasCercanas();
                    for (int i = 0; i < list.size(); i++) {
                        Points ps = new Points(list.valueAt(i));
                        for (GeoPoint gb : ps.getList()) {
                            if (p.sphericalDistance(gb) <= TMP_RadioBusqueda) {
                                ids.add(list.keyAt(i));
                                break;
                            }
                        }
                    }
                    // The keys are passed to getRutaByTraza, and a null result is skipped.
                    if (ids.size() > 0) {
                        ArrayList<RutasBean> lrutas = new ArrayList<>();
                        for (Integer id : ids) {
                            RutasBean rb = C.db.getRutaByTraza(id);
                            if (rb != null) lrutas.add(rb);
                        }
                        Collections.sort(lrutas, (o1, o2) -> o1.getRuta().compareTo(o2.getRuta()));
                        // The circle and the panel are built on the UI thread; this method runs in
                        // the background.
                        requireActivity().runOnUiThread(() -> {
                            addCircle();
                            showMessageUp("Rutas cercanas", null, getRutasSPANNABLE(lrutas));
                        });
                    } else {
                        // With no route in range, the spinner is closed here and the no_rutascerca
                        // message is shown.
                        mProgressDialog.dismiss();
                        C.MsgBelow(root, requireActivity().getString(R.string.no_rutascerca));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("Buscando rutas...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A layer that receives map gestures. MapEventsReceiver is added below the marker layers, so
     * marker taps that return true do not reach it.
     */
    public class MapEventsReceiver extends Layer implements GestureListener {
        MapEventsReceiver(Map map) {
            super(map);
        }

        @Override
        public boolean onGesture(Gesture g, MotionEvent e) {
            // A plain tap hides the search panel and closes the menu. Returning false lets the
            // gesture go on to other layers.
            if (g instanceof Gesture.Tap) {
                if (clickView.getVisibility() == View.VISIBLE) {
                    clickView.setVisibility(View.GONE);
                }
                Anim(false);
                return false;
            }
            // A long press moves the search centre to the pressed point. It clears buses, nearby
            // stops and the circle, places the position marker, opens the radius panel and pans
            // there over 200 ms.
            if (g instanceof Gesture.LongPress) {
                centro = mMap.viewport().fromScreenPoint(e.getX(), e.getY());
                cleanBuses();
                cleanParadas();
                cleanCircle();
                addManPos();
                showClickView();
                mMap.animator().animateTo(200, centro);
                Anim(false);
                return true;
            }
            return false;
        }

    }
}
