/*
 * Runs the app's single-activity shell: a toolbar and navigation drawer whose items swap fragments
 * into one container, open the settings screen, or download terminal data into C.db. onCreate
 * calls C.init before anything else, builds the toolbar and drawer toggle, and then init picks the
 * start screen from C.inicio. Drawer selections and init both go through setFragment, which
 * replaces the container's content and sets the title by fragment type. Back presses first close
 * the drawer, then pop the back stack, and otherwise need a second press within five seconds to
 * exit.
 */
package cu.geomix.mwtranstur;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;

import cu.geomix.mwtranstur.beans.FavBean;
import cu.geomix.mwtranstur.beans.TerminalBean;
import cu.geomix.mwtranstur.fragments.About;
import cu.geomix.mwtranstur.fragments.Choose;
import cu.geomix.mwtranstur.fragments.Favorites;
import cu.geomix.mwtranstur.fragments.HabanaFragment;
import cu.geomix.mwtranstur.fragments.LocationActivity;
import cu.geomix.mwtranstur.fragments.ProvinceFragment;
import cu.geomix.mwtranstur.utils.C;
import cu.geomix.mwtranstur.utils.Json;

import java.util.ArrayList;
import java.util.Objects;


public class MainActivity extends AppCompatActivity {
    ActionBarDrawerToggle drawerToggle;
    private DrawerLayout mDrawer;
    /**
     * Set by the first back press that has nothing else to do and cleared 5000 ms later by a
     * posted callback; while it is true, the next back press exits.
     */
    private boolean isToClose = false;
    /**
     * Holds the options menu once onCreateOptionsMenu has run; it stays null before that.
     */
    Menu menu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate, so whatever C.init prepares is in place before the
        // superclass setup and everything below, including init's reads of C.inicio and C.db.
        C.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        // Throws at startup if setSupportActionBar left no action bar, rather than failing later
        // on a null.
        Objects.requireNonNull(supportActionBar).setDisplayHomeAsUpEnabled(true);
        mDrawer = findViewById(R.id.drawer_layout);
        NavigationView nvDrawer = findViewById(R.id.nav_view);
        setupDrawerContent(nvDrawer);

        drawerToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerToggle.setDrawerIndicatorEnabled(true);
        // syncState is called here and again in onPostCreate, so the drawer indicator matches the
        // drawer's state after any restore.
        drawerToggle.syncState();
        mDrawer.addDrawerListener(drawerToggle);
        // Runs last because it may show a message anchored on mDrawer and commit a fragment into
        // the layout set above.
        init();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on so the toggle's indicator stays in step with the new
        // configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        MenuItem m = menu.findItem(R.id.menu_search);
        if (m != null) {
            // The cast requires the action view of menu_search to be an androidx SearchView, or it
            // throws ClassCastException.
            SearchView sv = (SearchView) m.getActionView();
            sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting is consumed with no action; only typing has an effect.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each change to a non-empty query shows that text as a message, so typing
                    // "ab" shows "a" and then "ab"; clearing the field shows nothing.
                    if (!newText.isEmpty())
                        C.MsgBelow(mDrawer, newText);
                    return true;
                }
            });
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.menu_settings) {
            Intent i = new Intent(this, MySettings.class);
            startActivity(i);
        } else if (id == android.R.id.home) {
            // The home button opens the drawer; every item, matched or not, returns true.
            mDrawer.openDrawer(GravityCompat.START);
        }
        return true;
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    selectDrawerItem(menuItem);
                    return true;
                });
    }

    /**
     * Routes a drawer item by id. Any exception from a branch is caught and printed, and the
     * drawer is closed afterwards in every case.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        try {
            int id = menuItem.getItemId();
            if (id == R.id.nav_home) {
                setFragment(Choose.newInstance());
            } else if (id == R.id.nav_rutas) {
                showProvincia();
            } else if (id == R.id.nav_about) {
                setFragment(About.newInstance());
            } else if (id == R.id.nav_perfil) {
                Intent i = new Intent(this, MySettings.class);
                startActivity(i);
            } else if (id == R.id.nav_fav) {
                ArrayList<FavBean> l = C.db.getListFav();
                // An empty favorites list shows a message in place of an empty Favorites screen;
                // init applies the same check.
                if (l.size() == 0) {
                    C.MsgBelow(mDrawer, "Ud aún no tiene favoritos.");
                } else setFragment(Favorites.newInstance());
            } else if (id == R.id.nav_map) {
                setFragment(LocationActivity.newInstance(null));
            } else if (id == R.id.nav_dowterm) {
                new MaterialAlertDialogBuilder(this, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                        .setTitle(getString(R.string.advertencia))
                        .setMessage(R.string.advertenciastr)
                        .setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(R.string.aceptar, (dialog, which) -> {
                            // The download runs only after the warning dialog's positive button is
                            // pressed.
                            String URL = C.getURLTerminales("1");
                            C.descargar(this, URL, result -> {
                                try {
                                    // An empty result leaves the stored terminals unchanged and
                                    // shows no message.
                                    if (!result.isEmpty()) {
                                        ArrayList<TerminalBean> l = new Json(result).getListTerminales();
                                        C.db.updateTerm(l);
                                        C.MsgBelow(mDrawer, getString(R.string.downok));
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    // A failure while parsing the JSON or updating C.db is
                                    // reported with the activeDatosMov message.
                                    e.printStackTrace();
                                    C.MsgBelow(mDrawer, getString(R.string.activeDatosMov));
                                }
                            });
                        }).create().show();
            } else if (id == R.id.nav_exit) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDrawer.closeDrawers();
    }

    /**
     * C.inicio values 0, 1 and 2 select the home, routes and favorites screens; any other value
     * commits nothing, so the container keeps its layout content.
     */
    public void init() {
        if (C.inicio == 0) {
            setFragment(Choose.newInstance());
        } else if (C.inicio == 1) {
            showProvincia();
        } else if (C.inicio == 2) {
            ArrayList<FavBean> l = C.db.getListFav();
            if (l.size() == 0) {
                C.MsgBelow(mDrawer, "Ud aún no tiene favoritos.");
            } else setFragment(Favorites.newInstance());
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling goes in priority order: close a visible drawer, pop a back-stack entry,
        // arm the double-press exit, and only then exit.
        if (mDrawer.isDrawerVisible(GravityCompat.START))
            mDrawer.closeDrawers();
        else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction().commit();
        } else if (!isToClose) {
            C.MsgBelow(mDrawer, "Presione nuevamente para cerrar.");
            isToClose = true;
            Handler handler = new Handler();
            // The Handler is built on this main thread, so the reset runs on it five seconds
            // later.
            handler.postDelayed(() -> isToClose = false, 5000);
        } else {
            super.onBackPressed();
        }
    }

    private void showProvincia() {
        try {
            Fragment fragment;
            // A province id of "1", compared without case, gets HabanaFragment; any other id gets
            // ProvinceFragment built from C.PROVINCIA. A null C.PROVINCIA throws, and the catch
            // below leaves the screen as it was.
            if (C.PROVINCIA.getId().equalsIgnoreCase("1"))
                fragment = new HabanaFragment();
            else fragment = ProvinceFragment.newInstance(C.PROVINCIA);
            setFragment(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses replace without addToBackStack, so these switches never add back-stack entries. The
     * title is set only for the listed types. Others keep the previous title.
     */
    public void setFragment(Fragment f) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_host_fragment, f).commit();
        // commit only schedules the replacement, so the title changes right away, before the new
        // fragment is shown.
        if (f instanceof About) {
            setTitle(getString(R.string.about));
        } else if (f instanceof Favorites) {
            setTitle(getString(R.string.favoritos));
        } else if (f instanceof HabanaFragment || f instanceof ProvinceFragment) {
            setTitle(getString(R.string.rutas));
        } else if (f instanceof Choose) {
            setTitle(getString(R.string.buscarcercanos));
        } else if (f instanceof LocationActivity) {
            setTitle("Mapa");
        }
    }

}
