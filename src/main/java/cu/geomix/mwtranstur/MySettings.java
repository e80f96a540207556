/*
 * Runs the transit app's settings screen. The activity hosts a preference fragment where the user
 * picks a chain of province, terminal, route, direction and stop, plus a start screen, a service
 * URL, a search radius, two timers and two switches. List entries are loaded from C.db each time a
 * list is tapped. Picking a value clears every level below it and then fills each lower level with
 * the first record the database returns for it. The fragment keeps the selected record of each
 * level in bean fields. Change listeners rebuild the summaries by hand and read those bean fields.
 */
package cu.geomix.mwtranstur;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cu.geomix.mwtranstur.beans.FavBean;
import cu.geomix.mwtranstur.beans.ParadasBean;
import cu.geomix.mwtranstur.beans.ProvinciaBean;
import cu.geomix.mwtranstur.beans.RutasBean;
import cu.geomix.mwtranstur.beans.TerminalBean;
import cu.geomix.mwtranstur.utils.C;

import java.util.ArrayList;

public class MySettings extends AppCompatActivity {

    /**
     * Level codes used as switch keys by getName, getStrings, getIntegers and clean; they are not
     * positions, since the downward order of the chain comes from the recursion in clean and not
     * from these numbers.
     */
    public static final int TERMINAL   = 0;
    public static final int RUTA       = 1;
    public static final int DIRECCION  = 2;
    public static final int PARADA     = 3;
    public static final int PROVINCIA  = 4;
    public static final int INICIO     = 5;
    /**
     * Index i here matches the stored start-screen value i ("0" to "2"), so getName and setDefault
     * read the label straight from this array.
     */
    public static final String[] activities = new String[]{"Cercanos", "Rutas", "Favoritos"};

    /**
     * Kept so the reset menu item can reach the fragment; after recreation it points at the
     * restored fragment, and it is null if none is found, which onOptionsItemSelected checks.
     */
    SettingsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        fragment = new SettingsFragment();
        // On recreation the fragment manager restores the fragment it already shows; adding it
        // again would stack a second one, so the restored one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, fragment)
                    .commit();
        } else fragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and menu_settings opens the reset dialog; returning true marks
        // every item as handled, unknown ones included.
        if(item.getItemId() == android.R.id.home) finish();
        else if(item.getItemId() == R.id.menu_settings){
            if(fragment != null)
                fragment.setDefault();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        // The shared main menu carries a search item that has no use on this screen, so it is
        // hidden.
        menu.findItem(R.id.menu_search).setVisible(false);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // C.init is called with this activity each time the screen pauses, which also happens when
        // the user leaves after editing settings.
        C.init(this);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        //[ProvinciaBean, Terminalbean, RutasBean, Direccion, ParadasBean]
        private ProvinciaBean provinciaBean = null;
        /**
         * Each bean caches the record selected at its level; getName fills them during init and on
         * every change, the setData methods fill them during the cascade, and null keeps the next
         * level disabled in init.
         */
        private TerminalBean terminalBean = null;
        private RutasBean rutasBean = null;
        private ParadasBean paradasBean = null;
        /**
         * Holds the direction index as the text "0" or "1"; setDireccionData and the stop click
         * listener parse it.
         */
        private String direccionBean = null;

        /**
         * Each template has one %s, filled with a record name, "Buscar..." or "Sin seleccionar".
         */
        private final String sumary_prov = "Provincia: %s";
        private final String sumary_term = "Terminal: %s";
        private final String sumary_ruta = "Ruta: %s";
        private final String sumary_direc = "Direcci\u00f3n: %s";
        private final String sumary_parada = "Parada: %s";
        private final String sumary_inicio = "Pantalla inicial: %s";

        private ListPreference provincia;
        private ListPreference terminal;
        private ListPreference ruta;
        private ListPreference direccion;
        private ListPreference parada;
        private ListPreference inicio;
        private EditTextPreference servicio;
        private SeekBarPreference radio_busqueda;
        private SeekBarPreference tiempo_busqueda;
        private SeekBarPreference tiempo_act;
        private SwitchPreference actualizar;
        private SwitchPreference ambas;
        /**
         * Last start-screen index, written by getName for INICIO and by setDefault.
         */
        private int inicioindex;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The preferences must be inflated before init looks them up by key; a key missing
            // from root_preferences gives null and the first setSummary on it would throw.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            init();
        }

        private void init(){
            provincia = findPreference(getString(R.string.pref_key_provincia));
            terminal = findPreference(getString(R.string.pref_key_terminal));
            ruta = findPreference(getString(R.string.pref_key_ruta));
            direccion = findPreference(getString(R.string.pref_key_direccion));
            parada = findPreference(getString(R.string.pref_key_parada));
            inicio = findPreference(getString(R.string.pref_key_inicio));
            servicio = findPreference(getString(R.string.pref_key_url));
            radio_busqueda = findPreference(getString(R.string.pref_key_radio));
            actualizar = findPreference(getString(R.string.pref_key_actualizar));
            ambas = findPreference(getString(R.string.pref_key_ambas));
            tiempo_act = findPreference(getString(R.string.pref_key_tiempoAct));
            tiempo_busqueda = findPreference(getString(R.string.pref_key_tiempo));

            // Order matters: getName stores each bean as a side effect, and its DIRECCION case
            // reads rutasBean, so the route must be resolved before the direction. For example, a
            // stored route "12" loads rutasBean, and the direction summary then comes from
            // rutasBean.getDireccion of the stored index.
            provincia.setSummary(String.format(sumary_prov, getName(provincia.getValue(), PROVINCIA)));
            terminal.setSummary(String.format(sumary_term, getName(terminal.getValue(), TERMINAL)));
            ruta.setSummary(String.format(sumary_ruta, getName(ruta.getValue(), RUTA)));
            direccion.setSummary(String.format(sumary_direc, getName(direccion.getValue(), DIRECCION)));
            parada.setSummary(String.format(sumary_parada, getName(parada.getValue(), PARADA)));
            inicio.setSummary(String.format(sumary_inicio, getName(inicio.getValue(), INICIO)));

            if(actualizar.isChecked()) actualizar.setSummary("Actualizar autom\u00e1ticamente");
            else actualizar.setSummary("Desactivado");

            if(ambas.isChecked()) ambas.setSummary("En ambas direcciones");
            else ambas.setSummary("En una direcci\u00f3n");

            // SeekBarPreference.getValue returns an int, which %s prints in decimal, so 20 gives
            // "cada 20 seg.".
            tiempo_act.setSummary(String.format("Solicitar nuevas posiciones cada %s seg.", tiempo_act.getValue()));
            radio_busqueda.setSummary(String.format("B\u00fasqueda de objetos a %s metros", radio_busqueda.getValue()));
            tiempo_busqueda.setSummary(String.format("B\u00fasqueda de \u00f3mnibus a %s seg.", tiempo_busqueda.getValue()));

            // A level is enabled only when the level above resolved to a record; a stored province
            // id the database does not find leaves provinciaBean null and disables terminal until
            // a new pick runs the cascade.
            if(provinciaBean == null) terminal.setEnabled(false);
            if(terminalBean == null) ruta.setEnabled(false);
            if(rutasBean == null) direccion.setEnabled(false);
            if(direccionBean == null) parada.setEnabled(false);

            setOnInit();
        }

        private void setOnInit(){
            // A change listener runs before the new value is stored, so getValue still gives the
            // old one; the case-insensitive comparison lets picking the same item again do
            // nothing, and returning true lets the new value be saved.
            provincia.setOnPreferenceChangeListener((p,o)->{
                String data = String.valueOf(o);
                String value = provincia.getValue();
                if(!data.equalsIgnoreCase(value)){
                    // getName also loads provinciaBean for the new id, which setDataProvincia
                    // reads next; clean(TERMINAL) first empties terminal, route, direction and
                    // stop.
                    p.setSummary(String.format(sumary_prov, getName(data, PROVINCIA)));
                    clean(TERMINAL);
                    setDataProvincia();
                }
                return true;
            });
            terminal.setOnPreferenceChangeListener((p,o)->{
                String data = String.valueOf(o);
                String value = terminal.getValue();
                if(!data.equalsIgnoreCase(value)){
                    p.setSummary(String.format(sumary_term, getName(data, TERMINAL)));
                    clean(RUTA);
                    setDataTerminal();
                }
                return true;
            });
            ruta.setOnPreferenceChangeListener((p,o)->{
                String data = String.valueOf(o);
                String value = ruta.getValue();
                if(!data.equalsIgnoreCase(value)){
                    clean(DIRECCION);
                    p.setSummary(String.format(sumary_ruta, getName(data, RUTA)));
                    setDataRuta();
                }
                return true;
            });
            direccion.setOnPreferenceChangeListener((p,o)->{
                String data = String.valueOf(o);
                String value = direccion.getValue();
                if(!data.equalsIgnoreCase(value)){
                    clean(PARADA);
                    // The value is stored before getName because getName's DIRECCION case reads
                    // direccion.getValue() and not its argument; without this line the summary and
                    // direccionBean would still show the old direction.
                    direccion.setValue(data);
                    p.setSummary(String.format(sumary_direc, getName(data, DIRECCION)));
                    setDireccionData();
                }
                return true;
            });
            parada.setOnPreferenceChangeListener((p,o)->{
                String data = String.valueOf(o);
                String value = parada.getValue();
                if(!data.equalsIgnoreCase(value)){
                    // The stop is the last level, so nothing below needs clearing; getName still
                    // updates paradasBean.
                    p.setSummary(String.format(sumary_parada, getName(data, PARADA)));
                }
                return true;
            });
            inicio.setOnPreferenceChangeListener((p,o)->{
                // Returning false keeps the old value: picking Favoritos (value 2) while
                // C.db.getListFav is empty only shows a message, and picking the current value
                // again changes nothing.
                boolean result = false;
                String data = String.valueOf(o);
                String value = inicio.getValue();
                if(!data.equalsIgnoreCase(value)){
                    ArrayList<FavBean> l = C.db.getListFav();
                    if(Integer.parseInt(data) == 2 && l.size() == 0)
                        C.MsgBelow(getView(),"Ud a\u00fan no tiene favoritos.");
                    else{
                        result = true;
                        p.setSummary(String.format(sumary_inicio, getName(data, INICIO)));
                    }
                }
                return result;
            });
            servicio.setOnPreferenceChangeListener((p,o)->{
                // Free text; only the summary is updated here, and returning true saves the typed
                // URL.
                p.setSummary(String.format("URL: %s", o));
                return true;
            });
            radio_busqueda.setOnPreferenceChangeListener((p,o)->{
                p.setSummary(String.format("B\u00fasqueda de objetos a %s metros", o));
                return true;
            });
            tiempo_busqueda.setOnPreferenceChangeListener((p,o)->{
                p.setSummary(String.format("B\u00fasqueda de \u00f3mnibus a %s min.", o));
                return true;
            });
            actualizar.setOnPreferenceChangeListener((p,o)->{
                // A SwitchPreference passes its new state as a Boolean, so the cast holds.
                boolean caso = (Boolean)o;
                if(caso) p.setSummary("Actualizar automaticamente");
                else p.setSummary("Desactivada");
                return true;
            });
            ambas.setOnPreferenceChangeListener((p,o)->{
                boolean caso = (Boolean)o;
                if(caso) p.setSummary("En ambas direcciones");
                else p.setSummary("En una direcci\u00f3n");
                return true;
            });

            tiempo_act.setOnPreferenceChangeListener((p,o)->{
                p.setSummary(String.format("Solicitar nuevas posiciones cada %s seg.", o));
                return true;
            });
            // Provinces are reloaded from the database on each tap, with names as entries and ids
            // as values at the same index.
            provincia.setOnPreferenceClickListener(preference -> {
                ArrayList<ProvinciaBean> listpb =  C.db.getListProvincias();
                provincia.setEntries(getStrings(listpb, PROVINCIA));
                provincia.setEntryValues(getIntegers(listpb, PROVINCIA));
                return true;
            });
            terminal.setOnPreferenceClickListener(preference -> {
                // With no province cached the tap returns false and the terminal entries are not
                // refreshed.
                if(provinciaBean == null) return false;
                ArrayList<TerminalBean> lt;
                if(provinciaBean != null) lt = C.db.getListTerminalID(Integer.parseInt(provinciaBean.getId()));
                else lt = C.db.getListTerminal();
                terminal.setEntries(getStrings(lt, TERMINAL));
                terminal.setEntryValues(getIntegers(lt, TERMINAL));
                return true;
            });
            ruta.setOnPreferenceClickListener(preference -> {
                ArrayList<RutasBean> lt;
                // Routes are filtered by the cached terminal; with none, getListRutas(null)
                // supplies the route list instead.
                if(terminalBean != null) lt = C.db.getListRutasXTerminalID(terminalBean.getId());
                else lt = C.db.getListRutas(null);
                ruta.setEntries(getStrings(lt, RUTA));
                ruta.setEntryValues(getIntegers(lt, RUTA));
                return true;
            });
            direccion.setOnPreferenceClickListener(preference -> {
                // The labels default to "Ida" and "Regreso" and are replaced by the route's own
                // names for index 0 and 1; the values stay "0" and "1" and become direccionBean.
                String[] lt = new String[]{"Ida","Regreso"};
                if(rutasBean != null){
                    lt[0] = rutasBean.getDireccion(0);
                    lt[1] = rutasBean.getDireccion(1);
                }
                direccion.setEntries(lt);
                direccion.setEntryValues(new String[]{"0","1"});
                return true;
            });
            parada.setOnPreferenceClickListener(preference -> {
                ArrayList<ParadasBean> lt;
                // Needs direccionBean to be non-null whenever rutasBean is set, because parsing
                // null throws NumberFormatException.
                if(rutasBean != null) lt = C.db.getListParadasXRutas(rutasBean.getId(),Integer.parseInt(direccionBean));
                else lt = C.db.getListParadas();
                parada.setEntries(getStrings(lt, PARADA));
                parada.setEntryValues(getIntegers(lt, PARADA));
                return true;
            });
            inicio.setOnPreferenceClickListener(preference -> {
                // Values "0" to "2" are indexes into activities.
                inicio.setEntries(activities);
                inicio.setEntryValues(new String[]{"0", "1", "2"});
                return true;
            });
        }

        /**
         * The province's first terminal becomes the default, and setDataTerminal, setDataRuta and
         * setDireccionData follow in turn, so one province pick fills every lower level with its
         * first record.
         */
        private void setDataProvincia(){
            if(provinciaBean != null){
                //set default Terminal
                ArrayList<TerminalBean> lt = C.db.getListTerminalID(Integer.parseInt(provinciaBean.getId()));
                // With no terminals the lower levels stay cleared and the cascade stops here.
                if(lt.size() > 0){
                    terminal.setEnabled(true);
                    terminalBean = lt.get(0);
                    terminal.setValue(String.valueOf(terminalBean.getId()));
                    terminal.setSummary(String.format(sumary_term, terminalBean.getNombre()));
                    setDataTerminal();
                }
            }
        }

        private void setDataTerminal(){
            if(terminalBean != null){
                //set default ruta
                ArrayList<RutasBean> lt = C.db.getListRutasXTerminalID(terminalBean.getId());
                // With no routes for the terminal the route, direction and stop keep the cleared
                // values from clean.
                if(lt.size()>0){
                    rutasBean = lt.get(0);
                    ruta.setEnabled(true);
                    ruta.setValue(String.valueOf(rutasBean.getId()));
                    ruta.setSummary(String.format(sumary_ruta, rutasBean.getRuta()));
                    setDataRuta();
                }
            }
        }

        /**
         * A new route always starts at direction "0" with the label "Ida" before its stops load;
         * any exception is printed and the cascade stops.
         */
        private void setDataRuta(){
            if(rutasBean != null){
                try{
                    direccionBean = "0";
                    direccion.setEnabled(true);
                    direccion.setValue(direccionBean);
                    direccion.setSummary(String.format(sumary_direc, "Ida"));
                    setDireccionData();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        /**
         * The stop list comes from the route id and the parsed direction. A parse or database
         * exception is printed and the stop keeps its cleared value, and an empty list does the
         * same while paradasBean keeps its previous record.
         */
        private void setDireccionData(){
            if(rutasBean != null && direccionBean != null){
                try{
                    int ida = Integer.parseInt(direccionBean);
                    ArrayList<ParadasBean> lt = C.db.getListParadasXRutas(rutasBean.getId(), ida);
                    if(lt.size() > 0) {
                        paradasBean = lt.get(0);
                        parada.setEnabled(true);
                        parada.setValue(String.valueOf(paradasBean.getId()));
                        parada.setSummary(String.format(sumary_parada, paradasBean.getNombre()));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds display labels in the same order as getIntegers, so entry i and value i describe
         * the same record. caso picks the bean type to cast to, so the list must hold that type or
         * a ClassCastException follows; DIRECCION, INICIO and unknown codes give an empty array.
         */
        public String[] getStrings(ArrayList<?> list, int caso){
            String[] data = new String[list.size()];
            switch (caso){
                case PROVINCIA:
                    for(int i=0;i<list.size();i++) data[i] = ((ProvinciaBean)list.get(i)).getNombre();
                    break;
                case TERMINAL:
                    for(int i=0;i<list.size();i++) data[i] = ((TerminalBean)list.get(i)).getNombre();
                    break;
                case RUTA:
                    for(int i=0;i<list.size();i++) data[i] = ((RutasBean)list.get(i)).getRuta();
                    break;
                case PARADA:
                    for(int i=0;i<list.size();i++) data[i] = ((ParadasBean)list.get(i)).getNombre();
                    break;
                default:
                    return new String[0];
            }
            return data;
        }

        public String[] getIntegers(ArrayList<?> list, int caso){
            String[] data = new String[list.size()];
            switch (caso){
                case PROVINCIA:
                    // ProvinciaBean ids are already strings, while the other ids are converted
                    // with String.valueOf.
                    for(int i=0;i<list.size();i++) data[i] = ((ProvinciaBean)list.get(i)).getId();
                    break;
                case TERMINAL:
                    for(int i=0;i<list.size();i++) data[i] = String.valueOf(((TerminalBean)list.get(i)).getId());
                    break;
                case RUTA:
                    for(int i=0;i<list.size();i++) data[i] = String.valueOf(((RutasBean)list.get(i)).getId());
                    break;
                case PARADA:
                    for(int i=0;i<list.size();i++) data[i] = String.valueOf(((ParadasBean)list.get(i)).getId());
                    break;
                default:
                    return new String[0];
            }
            return data;
        }

        /**
         * Turns a stored value into the label for its summary and caches that level's record as a
         * side effect. Empty input returns "Buscar...", and an id the database does not find sets
         * the bean to null and also returns "Buscar...", which leads init to disable the next
         * level. DIRECCION ignores data, reads direccion.getValue() and returns "0" when no route
         * is cached. INICIO sets the list index, so a value outside 0 to 2 throws.
         */
        public String getName(String data, int caso){
            String title = "Buscar...";
            if(data.isEmpty()) return  title;
            switch (caso){
                case PROVINCIA:
                    provinciaBean = C.db.getProvincia(data);
                    return provinciaBean != null ? provinciaBean.getNombre() : title;
                case TERMINAL:
                    terminalBean = C.db.getTerminalxId(data);
                    return terminalBean != null ? terminalBean.getNombre() : title;
                case RUTA:
                    rutasBean = C.db.getRutaById(Integer.parseInt(data));
                    return rutasBean != null ? rutasBean.getRuta() : title;
                case DIRECCION:
                    if(rutasBean != null){
                        direccionBean = direccion.getValue();
                        return rutasBean.getDireccion(Integer.parseInt(direccionBean));
                    }
                    else return "0";
                case PARADA:
                    paradasBean = C.db.getParadaXID(Integer.parseInt(data));
                    return paradasBean != null ? paradasBean.getNombre() : title;
                case INICIO:
                    inicioindex = Integer.parseInt(data);
                    inicio.setValueIndex(inicioindex);
                    return activities[inicioindex];
                default:
                    return title;
            }
        }

        /**
         * The recursion clears downward: clean(TERMINAL) empties terminal, route, direction and
         * stop, in that order. Bean fields and enabled states are left as they are; INICIO and
         * unknown levels do nothing.
         */
        public void clean(int level){
            switch (level){
                case PROVINCIA:
                    provincia.setValue("");
                    provincia.setSummary(String.format(sumary_prov, "Sin seleccionar"));
                    clean(TERMINAL);
                    break;
                case TERMINAL:
                    terminal.setValue("");
                    terminal.setSummary(String.format(sumary_term, "Sin seleccionar"));
                    clean(RUTA);
                    break;
                case RUTA:
                    ruta.setValue("");
                    ruta.setSummary(String.format(sumary_ruta, "Sin seleccionar"));
                    clean(DIRECCION);
                    break;
                case DIRECCION:
                    direccion.setValue("");
                    direccion.setSummary(String.format(sumary_direc, "Sin seleccionar"));
                    clean(PARADA);
                    break;
                case PARADA:
                    parada.setValue("");
                    parada.setSummary(String.format(sumary_parada, "Sin seleccionar"));
                    break;
                case INICIO:
                    break;
                default:
                    break;
            }
        }

        /**
         * Changes apply only when the user confirms with OK. The province is reset to id "1" and
         * its record reloaded, the lower levels are emptied and route, direction and stop are
         * disabled. The start screen becomes index 1 ("Rutas"), both switches turn on, and the
         * sliders become 20, 1000 and 30.
         */
        public void setDefault() {
            new MaterialAlertDialogBuilder(requireContext())
                    .setTitle("Valores por defecto")
                    .setMessage("Desea restaurar los valores por defecto?.")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        provincia.setValue("1");
                        provinciaBean = C.db.getProvincia("1");
                        // This summary is fixed text and is not taken from the reloaded
                        // provinciaBean.
                        provincia.setSummary("Provincia: La Habana");

                        terminal.setValue("");
                        terminal.setSummary("Buscar...");

                        ruta.setValue("");
                        ruta.setSummary("Buscar...");
                        ruta.setEnabled(false);

                        direccion.setValue("");
                        direccion.setSummary("Buscar...");
                        direccion.setEnabled(false);

                        parada.setValue("");
                        parada.setSummary("Buscar...");
                        parada.setEnabled(false);

                        // The index is stored in the field too, so it matches what getName would
                        // have set for value "1".
                        inicioindex = 1;
                        inicio.setValueIndex(inicioindex);
                        inicio.setSummary(String.format(sumary_inicio, activities[inicioindex]));
                        inicio.setEnabled(true);

                        actualizar.setChecked(true);
                        actualizar.setSummary("Actualizar autom\u00e1ticamente");

                        ambas.setChecked(true);
                        ambas.setSummary("Ambas direcciones");

                        tiempo_act.setValue(20);
                        tiempo_act.setSummary("Solicitar nuevas posiciones cada 20 seg.");

                        radio_busqueda.setValue(1000);
                        radio_busqueda.setSummary("B\u00fasqueda de objetos a 1000 metros");

                        tiempo_busqueda.setValue(30);
                        tiempo_busqueda.setSummary("B\u00fasqueda de \u00f3mnibus a 30 min.");

                    })
                    .create().show();
        }
    }
}
