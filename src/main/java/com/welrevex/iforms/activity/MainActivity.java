/*
 * Hosts the logged-in screen: a side drawer chooses which fragment fills one container, the
 * device's GPS position is tracked, and one pending Seguimiento record is held until a fix arrives
 * or GPS is refused. onCreate sends a logged-out user to LoginActivity; otherwise, with
 * fine-location permission, habilitarActualizaciones checks location settings and on success
 * recibirActualizaciones registers a platform GPS listener. opcionSeleccionada is the shared
 * state: updateFragment writes it, and onBackPressed, itemSelected and the broadcast receiver read
 * it to decide where to go. setSeguimientoSinLocacion saves and posts the pending record, stamped
 * with the latest location, whenever it is replaced. The static scheduleJob registers a job that
 * waits for any network.
 */
package com.welrevex.iforms.activity;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.adapter.NavDrawAdapter;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.dao.SeguimientoDAO;
import com.welrevex.iforms.database.model.Seguimiento;
import com.welrevex.iforms.fragment.AvisosFragment;
import com.welrevex.iforms.fragment.InicioFragment;
import com.welrevex.iforms.fragment.RelevarFragment;
import com.welrevex.iforms.fragment.ReportarFragment;
import com.welrevex.iforms.fragment.RutasDetalleFragment;
import com.welrevex.iforms.fragment.RutasFragment;
import com.welrevex.iforms.fragment.SincronizarFragment;
import com.welrevex.iforms.model.ItemNavdraw;
import com.welrevex.iforms.service.NetworkChangeJobService;
import com.welrevex.iforms.service.PostLogoutService;
import com.welrevex.iforms.service.PostSeguimientoService;
import com.welrevex.iforms.service.model.BaseHttpResponse;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.NetworkConnectionChecker;
import com.welrevex.iforms.util.SharedPreferencesManager;

import java.util.ArrayList;

/**
 * The Play services LocationListener callback here has an empty body; positions actually reach the
 * activity through the platform listener kept in locListener.
 */
public class MainActivity extends BaseActivity implements
        ListView.OnItemClickListener, OnDismissCallback, LocationListener {

    /**
     * Tag given to every RelevarFragment transaction, so leaving that screen can find the fragment
     * and call setPreguntasView(null) on it.
     */
    public static final String TAG_FRAGMENT_RELEVAMIENTO = "TAG_FRAGMENT_RELEVAMIENTO";

    /**
     * These codes serve both as ItemNavdraw options in the drawer and as updateFragment cases;
     * CERRAR_SESION and VERSION have no fragment and are handled before updateFragment is reached.
     */
    public static final int INICIO = 0;
    public static final int AVISOS = 1;
    private static final int REPORTAR = 3;
    public static final int SYNC = 4;
    public static final int RELEVAR = 5;
    public static final int RUTAS = 6;
    public static final int DETALLE_RUTAS = 7;
    private static final int CERRAR_SESION = 12;
    private static final int VERSION = 11;

    /**
     * Bundle key under which onSaveInstanceState stores opcionSeleccionada and onCreate reads it
     * back.
     */
    private static final String SAVE_STATE_OPCION = "SAVE_STATE_OPCION";
    /**
     * Code of the fragment on screen; it is set only when updateFragment actually shows a fragment
     * (or by serviceResponse and setOpcionSeleccionada), and onDestroy sets it to -1, which
     * matches no case.
     */
    public int opcionSeleccionada;
    /**
     * Drawer list position, not an option code: onItemClick stores pos, and
     * setItemMenuSeleccionado(INICIO) works only because INICIO is 0, the position of the first
     * drawer item.
     */
    private int itemMenuSeleccionado;
    private DrawerLayout drawerLayout;
    private ListView listview;
    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult when the
     * location settings dialog returns.
     */
    private static final int PETICION_CONFIG_UBICACION = 200;

    /**
     * True only after recibirActualizaciones has registered GPS updates on an enabled provider;
     * cleared when the provider is disabled or the settings request fails or is cancelled, and
     * copied into every Seguimiento that is flushed.
     */
    private boolean gpsEncendido = false;

    /**
     * Record waiting for a location; null means nothing is pending.
     */
    private Seguimiento seguimientoSinLocacion = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a login the activity hands over to LoginActivity and finishes, but the sync flag
        // reset and job scheduling below still run in both branches.
        if (!SharedPreferencesManager.isUserLoged(this)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // Location tracking starts only if the permission is already granted; no permission
            // request is made here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                habilitarActualizaciones();
            }

            // On recreation only the option code is restored, since the fragment manager restores
            // the shown fragment itself; a missing key falls back to INICIO.
            if (savedInstanceState != null) {
                opcionSeleccionada = savedInstanceState.getInt(SAVE_STATE_OPCION, INICIO);
            } else {
                opcionSeleccionada = INICIO;
                updateFragment(opcionSeleccionada);
            }
        }

        // Clears the sync-running flag at each start; scheduleJob clears it again on API 21 and
        // above.
        SharedPreferencesManager.setSincronizacionEjecutandose(this, false);
        scheduleJob(this);
    }

    @Override
    protected void onStart() {
        // The receiver listens only between onStart and onStop, so local "FirebaseMessaging"
        // broadcasts refresh the home screen only while the activity is visible.
        LocalBroadcastManager
                .getInstance(MainActivity.this)
                .registerReceiver(mMessageReceiver,
                        new IntentFilter("FirebaseMessaging"));
        super.onStart();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void injectViews(Bundle savedInstanceState) {
        // The drawer is built only for a logged-in user; otherwise drawerLayout and listview stay
        // null.
        setContentView(R.layout.activity_main);

        if (SharedPreferencesManager.isUserLoged(this)) {
            itemMenuSeleccionado = 0;
            drawerLayout = findViewById(R.id.drawer_layout);
            listview = findViewById(R.id.lista_drawer);

            // The toggle button is optional in the layout, so its listener is attached only when
            // the view exists.
            if (findViewById(R.id.navdraw_btn)!=null) {

                findViewById(R.id.navdraw_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (drawerLayout.isDrawerOpen(listview))
                            drawerLayout.closeDrawer(listview);
                        else
                            drawerLayout.openDrawer(listview);

                    }
                });
            }


            // Drawer order is INICIO, REPORTAR, VERSION, CERRAR_SESION at positions 0 to 3, so
            // positions differ from codes (REPORTAR, code 3, sits at position 1); if the package
            // lookup fails, VERSION is left out and CERRAR_SESION moves to position 2.
            ArrayList<ItemNavdraw> itemList = new ArrayList<ItemNavdraw>();
            itemList.add(new ItemNavdraw(INICIO, getResources().getString(R.string.inicio)));
            itemList.add(new ItemNavdraw(REPORTAR, getResources().getString(R.string.reportar)));
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                // The label is the version string resource, a space and versionName from the
                // package info.
                itemList.add(new ItemNavdraw(VERSION, getString(R.string.version)+" "+pInfo.versionName));
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Version",e.toString());
            }
            itemList.add(new ItemNavdraw(CERRAR_SESION, getResources().getString(R.string.cerrar_sesion)));

            NavDrawAdapter drawerAdapter = new NavDrawAdapter(this, itemList);
            listview.setAdapter(drawerAdapter);
            listview.setOnItemClickListener(this);

            // The toggle uses app_name for both accessibility descriptions; its only job here is
            // to rebuild the options menu whenever the drawer opens or closes.
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                    this, drawerLayout, R.string.app_name, R.string.app_name) {

                public void onDrawerClosed(View view) {
                    ActivityCompat.invalidateOptionsMenu(MainActivity.this);
                }

                public void onDrawerOpened(View drawerView) {
                    ActivityCompat.invalidateOptionsMenu(MainActivity.this);
                }
            };

            drawerLayout.setDrawerListener(drawerToggle);
        }
    }

    /**
     * Swaps the fragment in fragment_container for a known code and records that code; codes with
     * no case, such as VERSION or CERRAR_SESION, change nothing. commitAllowingStateLoss lets this
     * run from timer, dialog or broadcast callbacks after the state is saved, at the price that
     * such a transaction may not survive a restore.
     */
    public void updateFragment(int seleccionado) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment;
        switch (seleccionado) {
            case INICIO:
                opcionSeleccionada = seleccionado;
                fragment = new InicioFragment();

                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                        .replace(R.id.fragment_container, fragment)
                        .commitAllowingStateLoss();
                break;
            case AVISOS:
                opcionSeleccionada = seleccionado;
                fragment = new AvisosFragment();
                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left,
                                R.anim.slide_out_left)
                        .replace(R.id.fragment_container, fragment)
                        .commitAllowingStateLoss();
                break;
            case REPORTAR:
                opcionSeleccionada = seleccionado;
                fragment = new ReportarFragment();
                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left,
                                R.anim.slide_out_left)
                        .replace(R.id.fragment_container, fragment)
                        .commitAllowingStateLoss();

                break;
            case SYNC:
                opcionSeleccionada = seleccionado;
                fragment = new SincronizarFragment();
                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left,
                                R.anim.slide_out_left)
                        .replace(R.id.fragment_container, fragment)
                        .commitAllowingStateLoss();
                break;
            case RELEVAR:
                // RELEVAR needs a chosen sucursal, either a sucursal ID other than -1 or a
                // positive SinLocacion sucursal ID; both branches show the same fragment, and
                // without either only an error dialog appears and opcionSeleccionada keeps its
                // value.
                if (SharedPreferencesManager.getSucursalID(this) != -1) {
                    opcionSeleccionada = seleccionado;
                    // The fragment gets an empty string argument and is tagged so onBackPressed
                    // and itemSelected can find it.
                    fragment = RelevarFragment.newInstance("");
                    fragmentManager
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left,
                                    R.anim.slide_out_left)
                            .replace(R.id.fragment_container, fragment, TAG_FRAGMENT_RELEVAMIENTO)
                            .commitAllowingStateLoss();
                } else if (SharedPreferencesManager.getSinLocacionSucursalId(this) > 0) {
                    opcionSeleccionada = seleccionado;
                    fragment = RelevarFragment.newInstance("");
                    fragmentManager
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left,
                                    R.anim.slide_out_left)
                            .replace(R.id.fragment_container, fragment, TAG_FRAGMENT_RELEVAMIENTO)
                            .commitAllowingStateLoss();
                } else {
                    // The dialog's button listener does nothing beyond closing the dialog.
                    DialogManager.showDialog(this, null, "Relevar", getResources().getString(R.string.error_selec_sucursal), getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                }
                break;
            case RUTAS:
                opcionSeleccionada = seleccionado;
                fragment = new RutasFragment();
                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left,
                                R.anim.slide_out_left)
                        .replace(R.id.fragment_container, fragment)
                        .commitAllowingStateLoss();
                break;
            // Unlike the other cases, DETALLE_RUTAS is shown without a custom animation.
            case DETALLE_RUTAS:
                opcionSeleccionada = seleccionado;
                fragment = new RutasDetalleFragment();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Waits 500 ms, ignoring the ticks every 100 ms, then shows DETALLE_RUTAS; the delay leaves
     * time for an animation that runs before the switch.
     */
    public void animationEndTimer() {
        new CountDownTimer(500, 100) {
            @Override public void onTick(long millisUntilFinished) {}

            @Override public void onFinish() {
                updateFragment(DETALLE_RUTAS);
            }
        }.start();
    }

    /**
     * Asks for confirmation and logs out only on the positive button; the negative button just
     * closes the dialog.
     */
    private void salir() {
        DialogManager.showDialog(this, null, "", getResources().getString(R.string.desea_salir), getResources().getString(R.string.si), getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogo, int opt) {
                switch (opt) {

                    case DialogInterface.BUTTON_POSITIVE:
                        // The login flag is cleared first, so any new MainActivity started after
                        // this redirects to LoginActivity in onCreate.
                        SharedPreferencesManager.setUserLoged(MainActivity.this, false);
                        new PostLogoutService(MainActivity.this).execute();

                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        // Clearing the task leaves LoginActivity as the only activity, so Back
                        // cannot return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back depends on the current screen: from INICIO it offers logout, from RELEVAR it asks
        // before discarding work, from DETALLE_RUTAS it goes to RUTAS, and from any other screen
        // it goes to INICIO.
        switch (opcionSeleccionada) {
            case INICIO:
                salir();
                break;
            case RELEVAR:
                DialogManager.showDialog(this, null, "", getString(R.string.relevamiento_salir), getString(R.string.aceptar), getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int opt) {
                        switch (opt) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The question view of the RelevarFragment is cleared before the
                                // fragment is replaced.
                                Object f = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_RELEVAMIENTO);
                                if (f instanceof RelevarFragment) {
                                    ((RelevarFragment) f).setPreguntasView(null);
                                }
                                // The destination depends on accedioDesdeRutas: a flow entered
                                // from routes returns to the route detail, otherwise to the home
                                // screen.
                                if(SharedPreferencesManager.accedioDesdeRutas(MainActivity.this)) {
                                    updateFragment(DETALLE_RUTAS);
                                } else {
                                    updateFragment(INICIO);
                                }
                                // Highlights drawer position 0, the home item, whichever screen
                                // was chosen.
                                setItemMenuSeleccionado(INICIO);
                                // The autosaved data is deleted only after the user confirms
                                // leaving.
                                RelevamientoDAO.deleteSaveAuto(getHelper());
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case DETALLE_RUTAS:
                updateFragment(RUTAS);
                break;
            default:
                updateFragment(INICIO);
                setItemMenuSeleccionado(INICIO);
                break;
        }
    }

    /**
     * Handles a drawer choice: while on RELEVAR the move waits for the same confirmation as Back
     * and then deletes the autosave; on any other screen it happens at once. CERRAR_SESION goes to
     * salir, which asks for its own confirmation.
     */
    private void itemSelected(final int opcion) {
        switch (opcionSeleccionada) {
            case RELEVAR:
                DialogManager.showDialog(this, null, "", getString(R.string.relevamiento_salir), getString(R.string.aceptar), getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int opt) {
                        switch (opt) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Object f = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_RELEVAMIENTO);
                                if (f instanceof RelevarFragment) {
                                    ((RelevarFragment) f).setPreguntasView(null);
                                }

                                if (opcion == CERRAR_SESION) {
                                    salir();
                                } else {
                                    updateFragment(opcion);
                                }
                                RelevamientoDAO.deleteSaveAuto(getHelper());
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;

            default:
                if (opcion == CERRAR_SESION) {
                    salir();
                } else {
                    updateFragment(opcion);
                }
                break;
        }
    }

    /**
     * Reacts only to a BaseHttpResponse: a home fragment already on screen refreshes its pending
     * items and sync date in place, otherwise a new InicioFragment replaces whatever is shown.
     */
    public void serviceResponse(Object response) {
        if (response instanceof BaseHttpResponse) {
            setItemMenuSeleccionado(0);

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment f = fragmentManager.findFragmentById(R.id.fragment_container);
            if (f instanceof InicioFragment) {
                ((InicioFragment) f).updatePendientes();
                ((InicioFragment) f).updateFechaSincronizacion();

            } else {
                // The option code is set by hand because this replacement bypasses updateFragment.
                opcionSeleccionada = INICIO;
                f = new InicioFragment();
                fragmentManager.beginTransaction().replace(R.id.fragment_container, f).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PETICION_CONFIG_UBICACION:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        recibirActualizaciones();
                        break;
                    case Activity.RESULT_CANCELED:
                        gpsEncendido = false;
                        // Passing null flushes the pending record with whatever location is known
                        // and leaves nothing pending.
                        if (seguimientoSinLocacion != null) {
                            setSeguimientoSinLocacion(null);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The code is saved so onCreate can restore it without rebuilding the fragment.
        outState.putInt(SAVE_STATE_OPCION, opcionSeleccionada);
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        // -1 matches none of the codes, so a late callback that reads it after destruction falls
        // into the default paths.
        opcionSeleccionada = -1;
        Log.i("MainActivity", "onDestroy");
        // The GPS listener must not outlive the screen.
        if (locListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer on the END side; the method always returns false, so
        // the event is not marked as consumed.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                drawerLayout.openDrawer(Gravity.END);
            }
        }

        return false;
    }

    /**
     * invalidateViews makes the list redraw its rows after the selected position changes.
     */
    private void setItemMenuSeleccionado(int itemSelected) {
        this.itemMenuSeleccionado = itemSelected;
        listview.invalidateViews();
    }

    public int getItemMenuSeleccionado() {
        return itemMenuSeleccionado;
    }

    public int getOpcionSeleccionada() {
        return opcionSeleccionada;
    }

    public void setOpcionSeleccionada(int opcionSeleccionada) {
        this.opcionSeleccionada = opcionSeleccionada;
    }

    /**
     * A VERSION row does not navigate; it only resets the tutorial-read flag. Every path closes
     * the drawer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        final ItemNavdraw item = (ItemNavdraw) parent.getItemAtPosition(pos);

        if (item.getOpcion() != VERSION) {
            // The list position is stored for highlighting, while the item's option code drives
            // navigation.
            setItemMenuSeleccionado(pos);
            listview.setItemChecked(pos, true);
            itemSelected(item.getOpcion());
        } else {
            SharedPreferencesManager.setTutorialLeido(this, false);
        }
        drawerLayout.closeDrawer(listview);
    }

    @Override
    public void onDismiss(ViewGroup viewGroup, int[] reverseSortedPositions) {
    }

    /**
     * Builds a 10-second, high-accuracy request only to check the device's location settings; the
     * real updates come from LocationManager in recibirActualizaciones at 2 s and 10 m. Success
     * starts updates; RESOLUTION_REQUIRED shows the system dialog, whose answer arrives in
     * onActivityResult; failing to show it or SETTINGS_CHANGE_UNAVAILABLE marks GPS off and
     * flushes the pending record. Other status codes leave everything unchanged.
     */
    public void habilitarActualizaciones() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10 * 1000); // actualizo cada 10 segundos
        locationRequest.setFastestInterval(10 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);


        SettingsClient client = LocationServices.getSettingsClient(MainActivity.this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult with ApiException.class rethrows a failed check as ApiException,
                    // so every failure goes through the catch below.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    Log.d("LOCATION", response.getLocationSettingsStates().toString());
                    recibirActualizaciones();
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // A RESOLUTION_REQUIRED status comes with a
                                // ResolvableApiException, which can open the system settings
                                // dialog.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(MainActivity.this, PETICION_CONFIG_UBICACION);
                            } catch (Exception e) {
                                gpsEncendido = false;
                                if (seguimientoSinLocacion != null) {
                                    setSeguimientoSinLocacion(null);
                                }
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            gpsEncendido = false;
                            if (seguimientoSinLocacion != null) {
                                setSeguimientoSinLocacion(null);
                            }
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Permission is checked again because this runs from asynchronous callbacks as well as from
     * onCreate.
     */
    private void recibirActualizaciones() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Each call replaces the listener of the previous one, so only one stays registered.
            if (lm != null && locListener != null) {
                lm.removeUpdates(locListener);
            }
            // Each fix replaces the stored location and then flushes a pending record, so that
            // record gets the new coordinates.
            locListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.i("LOCATION", location.getLatitude() + "," + location.getLongitude());
                    MainActivity.this.location = location;
                    if (seguimientoSinLocacion != null) {
                        setSeguimientoSinLocacion(null);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    Log.i("LOCATION-STATUS", provider);
                }

                @Override
                public void onProviderEnabled(String provider) {
                    Log.i("LOCATION-ENABLED", provider);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    Log.i("LOCATION-DISABLED", provider);
                    // On disable the listener unregisters itself, so no updates resume after GPS
                    // is turned back on until recibirActualizaciones runs again.
                    if (lm != null) {
                        lm.removeUpdates(this);
                    }
                    gpsEncendido = false;
                }
            };
            // The flag starts false and turns true only once a request is registered on an enabled
            // GPS provider, so a disabled provider leaves it false.
            gpsEncendido = false;
            if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Updates arrive at most every 2000 ms and only after a move of at least 10
                // meters.
                lm.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        2000,  // 2 sec
                        10, locListener);
                gpsEncendido = true;
            }
        }
    }

    /**
     * Returns null until the first fix has been received.
     */
    public Location getLocation() {
        return this.location;
    }

    /**
     * Last GPS fix, written by locListener and read by setSeguimientoSinLocacion.
     */
    private Location location;

    private android.location.LocationListener locListener;

    /**
     * Fixed job ID: scheduling again with the same ID replaces the existing job instead of adding
     * a second one.
     */
    private static final int JOB_NETWORKCHANGE_ID = 100;

    /**
     * Static so it can be called with any Context; below API 21 it does nothing. The job only
     * needs some network, so it runs once connectivity is available.
     */
    public static void scheduleJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SharedPreferencesManager.setSincronizacionEjecutandose(context, false);
            ComponentName serviceComponent = new ComponentName(context, NetworkChangeJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(JOB_NETWORKCHANGE_ID, serviceComponent);

            // NETWORK_TYPE_ANY accepts any connected network.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // Acepta WIFI y DATOS

            builder.setRequiresDeviceIdle(false);//no importa si el dispositivo esta en reposo
            builder.setRequiresCharging(false);//no importa si el dispositivo esta o no cargando

            JobInfo jobInfo = builder.build();
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

            if (jobScheduler != null) {
                jobScheduler.schedule(jobInfo);
            }

        }
    }

    /**
     * Read when a Seguimiento is flushed, so the saved record states whether GPS was on at that
     * moment.
     */
    public boolean isGpsEncendido() {
        return gpsEncendido;
    }

    /**
     * A local broadcast rebuilds the home fragment with a new instance, but only while INICIO is
     * the current screen; on any other screen it is ignored.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (opcionSeleccionada==INICIO){

                    updateFragment(INICIO);
                }
            }
    };

    /**
     * Replaces the pending record and flushes the old one. Example: with A pending, a call with B
     * (not equal to A) saves a new record built from A, stamped with the GPS flag and with
     * coordinates when a fix exists, starts a post if online, and makes B pending. A call with A
     * again does nothing, and with nothing pending the argument is only stored and nothing is
     * saved.
     */
    public void setSeguimientoSinLocacion(Seguimiento entidad) {
        if (this.seguimientoSinLocacion != null) {
            if (!this.seguimientoSinLocacion.equals(entidad)) {
                // The saved record is a new Seguimiento built from the pending one, and the GPS
                // flag and coordinates are set on that new record.
                Seguimiento seguimiento = new Seguimiento(this.seguimientoSinLocacion);
                seguimiento.setGpsEncendido(isGpsEncendido());

                // Without a fix, the coordinates are left as the new record was built.
                if (getLocation() != null) {
                    seguimiento.setLatitud(getLocation().getLatitude());
                    seguimiento.setLongitud(getLocation().getLongitude());
                }

                SeguimientoDAO.save(getHelper(), seguimiento);

                if (NetworkConnectionChecker.hasInternetConnection(this)) {
                    // The post runs on the thread-pool executor, so it does not wait behind other
                    // AsyncTasks queued on the default serial executor.
                    new PostSeguimientoService(MainActivity.this, getHelper(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    SeguimientoDAO.save(getHelper(), seguimiento);
                }
                // The new value, possibly null, becomes pending only after the old record has been
                // handled.
                this.seguimientoSinLocacion = entidad;
            }
        } else {
            this.seguimientoSinLocacion = entidad;
        }
    }

    /**
     * Returns the record still waiting for a location, or null if none is pending.
     */
    public Seguimiento getSeguimientoSinLocacion() {
        return seguimientoSinLocacion;
    }

}
