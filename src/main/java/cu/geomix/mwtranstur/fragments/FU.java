/*
 * Lists the bus routes of one network and lets the user mark favourites, check upcoming departures
 * or open a route on the map. PlaceholderFragment receives its section number from newInstance and
 * uses it as the network value red in every C.db query. A spinner of that network's terminals
 * filters the rows. Favourites from C.db flag the matching rows before they are shown.
 * SectionsPagerAdapter creates one PlaceholderFragment per page, using the page position as the
 * section number.
 */
package cu.geomix.mwtranstur.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cu.geomix.mwtranstur.MainActivity;
import cu.geomix.mwtranstur.R;
import cu.geomix.mwtranstur.beans.FavBean;
import cu.geomix.mwtranstur.beans.RutasBean;
import cu.geomix.mwtranstur.beans.SalidasBean;
import cu.geomix.mwtranstur.utils.C;
import cu.geomix.mwtranstur.utils.DividetItemDecoration;
import cu.geomix.mwtranstur.utils.Json;
import cu.geomix.mwtranstur.utils.RecyclerAdapter;
import cu.geomix.mwtranstur.utils.VHSingleBus;

import java.util.ArrayList;

/**
 * FU only groups the two nested classes and declares nothing of its own; being abstract, it cannot
 * be instantiated directly.
 */
public abstract class FU {



    /**
     * A placeholder fragment containing a simple view.
     */
    public static  class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION = "TAB";
        /**
         * Assigned inside init when the RecyclerView adapter is built; the spinner listener and
         * the row handlers call its notify methods.
         */
        private RecyclerAdapter<RutasBean> adapter;
        /**
         * Rows for the current terminal filter: replaced by getListRutas in init, then cleared and
         * refilled by the spinner listener on each selection.
         */
        private ArrayList<RutasBean> list = new ArrayList<>();
        /**
         * Favourites read from C.db, which markFavorites matches against list by route id.
         */
        private ArrayList<FavBean> lfav;


        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // The section number goes into the arguments under ARG_SECTION, so init can read it
            // back as the network value red.
            args.putInt(ARG_SECTION,sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.ly_hab_frag, container, false);
            // init calls getInt on this bundle, so the fragment must be created through
            // newInstance; without arguments, b is null and getInt throws a NullPointerException.
            init(rootView,getArguments());
            return rootView;
        }

        private void init(View v, Bundle b){
            // red is the section number passed to newInstance. It fills rutas.red in the terminal
            // query, chooses which routes C.db returns, and picks the bus icon in onBind.
            final int red = b.getInt(ARG_SECTION);
            RecyclerView rv = v.findViewById(R.id.rv_main);
            rv.setLayoutManager(new LinearLayoutManager(requireActivity()));
            rv.setItemAnimator(new DefaultItemAnimator());
            // Puts the divider drawable, resolved against the activity theme, between rows.
            rv.addItemDecoration(new DividetItemDecoration(
                    ResourcesCompat.getDrawable(getResources(),
                            R.drawable.divider,
                            requireActivity().getTheme()),true,true));
            // String.format fills %s with the int red, so for red 1 the condition ends in
            // "rutas.red =1". DISTINCT lists each terminal once, even when several routes start
            // there.
            String SQL = "SELECT DISTINCT terminales.nombre "+
                    "FROM terminales,rutas "+
                    "WHERE rutas.id_terminal = terminales.id AND rutas.red =%s";
            ArrayList<String> tlist = C.db.getListString(String.format(SQL,red));
            // "Todas" is inserted at index 0, so it is the first spinner entry; choosing it loads
            // every route of the network instead of one terminal's routes.
            tlist.add(0,"Todas");
            Spinner sp_search = v.findViewById(R.id.sn_frag_main);
            sp_search.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item,tlist));
            sp_search.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Clearing first keeps the previous filter's rows from staying mixed in with
                    // the new ones.
                    list.clear();
                    String tmp =  (String) parent.getAdapter().getItem(position);
                    // An empty name or "Todas" (case ignored) loads all routes of red; any other
                    // entry loads only that terminal's routes.
                    if (tmp.isEmpty() || tmp.equalsIgnoreCase("Todas"))
                        list.addAll(C.db.getListRutas(red));
                    else
                        list.addAll(C.db.getListRutasXTerminal(tmp,red));
                    // The freshly loaded rows carry no favourite flag until markFavorites sets it
                    // from lfav, reloaded for the stars set since.
                    lfav = C.db.getListFav();
                    markFavorites();
                    // The whole list was replaced, so the full data set is reported as changed
                    // rather than single items.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Before the spinner reports any selection, the initial load shows every route of the
            // network. Favourites are read first so markFavorites can flag these rows before the
            // adapter binds them.
            lfav = C.db.getListFav();
            list = C.db.getListRutas(red);
            markFavorites();
            // The field is assigned in the same expression that installs the adapter, so it is
            // already set when the spinner listener and the row handlers use it.
            rv.setAdapter(adapter = new RecyclerAdapter<RutasBean>(R.layout.ly_singlebus,list) {
                @Override
                public VH SetView(View v) {
                    return new VHSingleBus(v) {
                        @Override
                        public void onBind(Object data, int pos) {
                            final RutasBean b = (RutasBean) data;
                            // Casting null gives null without an exception, so a null row returns
                            // here without touching the views.
                            if (data == null)
                                return;
                            // red 0 gives the blue bus, 1 the orange one, and any other value the
                            // red one.
                            logo.setImageResource(red == 0 ? R.drawable.bus_blue :
                                    red == 1 ? R.drawable.bus_orange :
                                            R.drawable.bus_red );
                            arriba.setText(b.getRuta().trim());
                            // Index 0 is also the direction Favorites shows for a favourite whose
                            // getIsida is 0, its IDA case.
                            abajo.setText(b.getDireccion(0));
                            fav.setImageResource(b.isFavorite() ? R.drawable.fav_full : R.drawable.fav_empty);
                            // If the route is not a favourite, a dialog asks which direction to
                            // add; if it is, the favourite is removed at once, with no dialog.
                            fav.setOnClickListener(v1 -> {
                                if (!b.isFavorite()){
                                    new MaterialAlertDialogBuilder(requireActivity())
                                            .setTitle("Agregar a favoritos")
                                            .setMessage(String.format("Desea agregar la ruta %s a favoritos?",b.getRuta().trim()))
                                            .setPositiveButton("IDA",(dialog, which) -> {
                                                // The stop id -1 marks a whole-route favourite, the
                                                // only kind markFavorites flags. The last argument 0
                                                // is the value Favorites reads back through getIsida
                                                // as IDA.
                                                C.db.insertFav(b.getId(),-1,
                                                        String.format("%s Y",b.getRuta().trim()),0);
                                                C.MsgBelow(getView(),
                                                        String.format("Ruta %s en ida agregada a favoritos.",b.getRuta().trim()));
                                                fav.setImageResource(R.drawable.ic_fav_del);
                                                b.setFavorite(true);
                                                adapter.notifyItemChanged(pos);
                                            })
                                            .setNegativeButton("REGRESO",(dialog, which) -> {
                                                // Same as the IDA button, but with the " Z" label
                                                // suffix and 1 as the last argument, which Favorites
                                                // shows as REGRESO.
                                                C.db.insertFav(b.getId(),-1,
                                                        String.format("%s Z",b.getRuta().trim()),1);
                                                C.MsgBelow(getView(),
                                                        String.format("Ruta %s en regreso agregada a favoritos.",b.getRuta().trim()));
                                                fav.setImageResource(R.drawable.ic_fav_del);
                                                b.setFavorite(true);
                                                adapter.notifyItemChanged(pos);
                                            })
                                            .create().show();

                                }else{
                                    // Removes the route's -1 favourite. Clearing the bean's flag
                                    // makes the next bind show fav_empty.
                                    C.db.deleteFav(b.getId(),-1);
                                    C.MsgBelow(v1,String.format("Ruta %s quitada de favoritos.",b.getRuta().trim()));
                                    fav.setImageResource(R.drawable.ic_fav);
                                    b.setFavorite(false);
                                }
                                // show() does not wait for a button, so this runs as soon as the
                                // dialog opens, and again after a removal. That is why each dialog
                                // button notifies the row again after it sets the flag.
                                adapter.notifyItemChanged(pos);
                            });
                            // A long press downloads the route's upcoming departures and shows
                            // them in a dialog.
                            clickView.setOnLongClickListener(v12 -> {

                                // C.descargar gets the route's departures URL and a callback that
                                // receives the answer as text; when the call itself returns true,
                                // the activeDatosMov message is shown.
                                if (C.descargar(getContext(), C.getURLSalidasXRuta(b.getId()), result -> {
                                    ArrayList<SalidasBean> l = null;
                                    try {
                                        // The answer is parsed before its length is checked, so an
                                        // unreadable answer ends in the catch block even when it
                                        // is short.
                                        l = new Json(result).getListSalidasxRuta();
                                        // Answers of 15 characters or fewer count as having no
                                        // departures; for example "[]", length 2, gives the
                                        // sin_salidas message.
                                        if (result.length() > 15) {
                                            // A header line is followed by one toString2 entry per
                                            // departure.
                                            StringBuilder st = new StringBuilder("Chapa : Número : Hora\n");
                                            for (SalidasBean sb : l)
                                                st.append(sb.toString2());
                                            new MaterialAlertDialogBuilder(requireActivity())
                                                    .setTitle(getString(R.string.proximassalidas))
                                                    .setMessage(st.toString())
                                                    .create().show();
                                        } else {
                                            new MaterialAlertDialogBuilder(requireActivity())
                                                    .setTitle(getString(R.string.proximassalidas))
                                                    .setMessage(getString(R.string.sin_salidas))
                                                    .create().show();
                                        }
                                    } catch (Exception e) {
                                        // A failed request or an unreadable answer.
                                        e.printStackTrace();
                                        C.MsgBelow(getView(), getString(R.string.no_info));
                                    }
                                })) {
                                    C.MsgBelow(getView(), getString(R.string.activeDatosMov));
                                }
                                // Returning true consumes the long press, so the row's normal
                                // click does not also fire.
                                return true;
                            });
                            clickView.setOnClickListener(v13 -> {
                                // A route with no data gets an info dialog and never reaches the
                                // map.
                                if (b.isEmpty()){
                                    new MaterialAlertDialogBuilder(requireActivity()).setTitle(getString(R.string.info))
                                            .setMessage(String.format("Ruta %s sin datos",b.getRuta().trim())).create().show();
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                // The route bean travels under the key "RUTA" to MapActivity,
                                // which MainActivity.setFragment then shows.
                                bundle.putSerializable("RUTA",b);
                                ((MainActivity)requireActivity()).setFragment(MapActivity.newInstance(bundle));
                            });

                        }
                    };
                }
            });
        }

        /**
         * Compares every favourite with every row, e.g. 3 favourites and 40 routes make 120
         * checks. A row is flagged when its id equals a favourite's route id and that favourite's
         * stop id is -1, so stop favourites are ignored. Flags are only ever set to true here,
         * never cleared, so rows must come fresh from C.db to drop stale stars.
         */
        private void markFavorites(){
            for (FavBean fb:lfav)
                for(int i =0 ; i<list.size();i++){
                    if (list.get(i).getId() == fb.getIdruta() && fb.getIdparada() == -1)
                        list.get(i).setFavorite(true);
                }
        }
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public static class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            // The behavior value is passed unchanged to FragmentStatePagerAdapter.
            super(fm, behavior);
        }



        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class).
            return PlaceholderFragment.newInstance(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist for positions 0 to 2; any other position gets an empty title.
            switch (position){
                case 0:return "Rutas Turísticas";
                case 1: return "Rígidos";
                case 2 : return "Complementaria";
            }
            return "";
        }

        @Override
        public int getCount() {
            // With a count of 1, the pager only asks for position 0, so only the first section's
            // fragment and title are used.
            return 1;
        }
    }
}
