/*
 * Home screen fragment that shows tiles for entering or leaving a branch (sucursal), starting a
 * survey, routes, notices and sync, and keeps them in step with state stored through
 * SharedPreferencesManager, where a branch id of -1 means no branch is entered. On creation it
 * wires every tile to onClick, paints the branch state, fills the pending counters, and half a
 * second later starts a GetDatos download when online and the last sync is zero or more than 24
 * hours old. Entering goes through SucursalesPopUp, then onActivityResult calls ingresarSucursal
 * to save a Seguimiento and setSucursal to repaint. Leaving goes salirSucursal, which may delete
 * drafts, then preguntaSalirSucursal, which closes the open Seguimiento, clears the stored branch
 * and repaints.
 */
package com.welrevex.iforms.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.activity.SucursalesPopUp;
import com.welrevex.iforms.database.dao.CadenaDAO;
import com.welrevex.iforms.database.dao.CuestionarioDAO;
import com.welrevex.iforms.database.dao.EnvioAvisosDAO;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.dao.RelevamientoRespuestaDAO;
import com.welrevex.iforms.database.dao.SeguimientoDAO;
import com.welrevex.iforms.database.dao.SucursalDAO;
import com.welrevex.iforms.database.model.Cadena;
import com.welrevex.iforms.database.model.Cuestionario;
import com.welrevex.iforms.database.model.Relevamiento;
import com.welrevex.iforms.database.model.Seguimiento;
import com.welrevex.iforms.database.model.Sucursal;
import com.welrevex.iforms.service.GetDatos;
import com.welrevex.iforms.service.PostSeguimientoService;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.NetworkConnectionChecker;
import com.welrevex.iforms.util.SharedPreferencesManager;
import com.welrevex.iforms.util.Tools;

import java.text.DecimalFormat;
import java.util.GregorianCalendar;
import java.util.List;

public class InicioFragment extends Fragment implements View.OnClickListener {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int, so the int arithmetic cannot
     * overflow before the value is widened to long.
     */
    private static final long MILISEGUNDOS_24_HORAS = 24 * 60 * 60 * 1000;
    /**
     * Request code for the branch picker; onActivityResult acts only when the result carries this
     * code.
     */
    private static final int POPUP_SUCURSALES = 0;

    /**
     * Kept as fields because setSucursal, actualizaPantallaSalidaSucursal and the update methods
     * repaint these views after onCreateView returns.
     */
    private TextView relevarTxt, etInicio, etInicioLocacion, etFechaActualizacion, etSincCont, etAvisoCont;
    private ImageView iconoIngresar, iconoRelevar;
    /**
     * Host activity, used as the Context for preferences and dialogs and as the source of the
     * database helper for every DAO call.
     */
    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inicio, container, false);

        // The cast throws ClassCastException if the fragment is hosted by anything other than
        // MainActivity.
        activity = (MainActivity) getActivity();

        RelativeLayout
                rInicio = view.findViewById(R.id.inicio_ingresar),
                rRelevar = view.findViewById(R.id.inicio_relevar),
                rRutas = view.findViewById(R.id.inicio_rutas),
                rAvisos = view.findViewById(R.id.inicio_avisos),
                rSincronizar = view.findViewById(R.id.inicio_sincronizar);

        etInicio = view.findViewById(R.id.inicio_ingresar_texto);
        etInicioLocacion = view.findViewById(R.id.inicio_ingresar_locacion);
        relevarTxt = view.findViewById(R.id.inicio_relevar_texto);
        TextView etRutas = view.findViewById(R.id.inicio_rutas_texto);
        TextView etAvisos = view.findViewById(R.id.inicio_avisos_texto);
        TextView etSincronizar = view.findViewById(R.id.inicio_sincronizar_texto);
        etAvisoCont = view.findViewById(R.id.inicio_avisos_contador);
        etSincCont = view.findViewById(R.id.inicio_sincronizar_contador);
        iconoIngresar = view.findViewById(R.id.inicio_ingresar_icono);
        iconoRelevar = view.findViewById(R.id.inicio_relevar_icon);
        etFechaActualizacion = view.findViewById(R.id.inicio_fecha_sync);

        etInicio.setTypeface(activity.getFontRegular());
        etInicioLocacion.setTypeface(activity.getFontRegular());
        relevarTxt.setTypeface(activity.getFontRegular());
        etRutas.setTypeface(activity.getFontRegular());
        etAvisos.setTypeface(activity.getFontRegular());
        etSincronizar.setTypeface(activity.getFontRegular());
        etAvisoCont.setTypeface(activity.getFontRegular());
        etSincCont.setTypeface(activity.getFontRegular());

        rInicio.setOnClickListener(this);
        rRutas.setOnClickListener(this);
        rRelevar.setOnClickListener(this);
        rAvisos.setOnClickListener(this);
        rSincronizar.setOnClickListener(this);

        // With a stored branch the tiles switch to the in-branch look; otherwise the survey tile
        // is still enabled when getSinLocacionSucursalId is above zero.
        if (SharedPreferencesManager.getSucursalID(activity) != -1) {
            setSucursal();
        } else {
            if (SharedPreferencesManager.getSinLocacionSucursalId(activity) > 0) {
                relevarTxt.setTextColor(ContextCompat.getColor(activity, R.color.negro));
                iconoRelevar.setImageResource(R.drawable.iforms_home_icon_relevar_activo);
            } else {
                relevarTxt.setTextColor(ContextCompat.getColor(activity, R.color.text_hint));
                iconoRelevar.setImageResource(R.drawable.iforms_home_icon_relevar_inactivo);
                iconoIngresar.setImageResource(R.drawable.iforms_home_icon_ingresar_activo);
            }
        }

        // Counters are filled at once from local data, before any network work.
        updatePendientes();

        // Espera 0.5 segundos antes de iniciar la sincronizacion.
        new CountDownTimer(500, 500) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                if(NetworkConnectionChecker.hasInternetConnection(activity)) {
                    GregorianCalendar fechaSinc = new GregorianCalendar();
                    fechaSinc.setTimeInMillis(SharedPreferencesManager.getUltimaFechaSync(activity));
                    // A stored value of 0 means never synced. Otherwise, with a last sync at 08:00
                    // one day and now 09:00 the next day, now is greater than last + 86,400,000,
                    // so the download starts; at 07:00 the next day it does not.
                    if (SharedPreferencesManager.getUltimaFechaSync(activity) == 0 ||
                            new GregorianCalendar().getTimeInMillis() > fechaSinc.getTimeInMillis() + MILISEGUNDOS_24_HORAS) {
                        // Runs on the thread pool instead of the default serial AsyncTask
                        // executor, and the task is given this fragment.
                        new GetDatos(activity, true, InicioFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    // Runs whenever the device is online, whether or not a download was started,
                    // so the stored date is shown right away.
                    updateFechaSincronizacion();
                }
            }
        }.start();

        return view;
    }

    /**
     * Started from the fragment instead of the activity so the result comes back to this
     * fragment's onActivityResult.
     */
    private void seleccionarSucursal() {
        Intent intent = new Intent(activity, SucursalesPopUp.class);
        startActivityForResult(intent, POPUP_SUCURSALES);
        activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    /**
     * Repaints for an entered branch: the enter tile becomes the exit tile, in bold, and shows the
     * stored branch name, and the survey tile becomes active.
     */
    private void setSucursal() {
        etInicio.setText(activity.getResources().getString(R.string.salir));
        // Bold is applied on top of the current typeface; actualizaPantallaSalidaSucursal undoes
        // it by copying the regular typeface of relevarTxt.
        etInicio.setTypeface(etInicio.getTypeface(), Typeface.BOLD);
        etInicioLocacion.setVisibility(View.VISIBLE);
        etInicioLocacion.setText(SharedPreferencesManager.getSucursal(activity));
        relevarTxt.setTextColor(ContextCompat.getColor(activity, R.color.negro));
        iconoRelevar.setImageResource(R.drawable.iforms_home_icon_relevar_activo);
        iconoIngresar.setImageResource(R.drawable.iforms_home_icon_salir_activo);
    }

    /**
     * Reverses setSucursal after leaving a branch, enabling the survey tile by the same
     * getSinLocacionSucursalId rule used in onCreateView.
     */
    private void actualizaPantallaSalidaSucursal() {
        etInicio.setText(activity.getResources().getString(R.string.ingresar));
        etInicio.setTypeface(relevarTxt.getTypeface());
        etInicioLocacion.setVisibility(View.GONE);
        etInicioLocacion.setText("");
        iconoIngresar.setImageResource(R.drawable.iforms_home_icon_ingresar_activo);
        if (SharedPreferencesManager.getSinLocacionSucursalId(activity) > 0) {
            relevarTxt.setTextColor(ContextCompat.getColor(activity, R.color.negro));
            iconoRelevar.setImageResource(R.drawable.iforms_home_icon_relevar_activo);
        } else {
            relevarTxt.setTextColor(ContextCompat.getColor(activity, R.color.text_hint));
            iconoRelevar.setImageResource(R.drawable.iforms_home_icon_relevar_inactivo);
            iconoIngresar.setImageResource(R.drawable.iforms_home_icon_ingresar_activo);
        }
    }

    @Override
    public void onClick(View v) {
        // The same tile toggles: with no branch (-1) it opens the picker, otherwise it starts the
        // exit flow.
        if (v.getId() == R.id.inicio_ingresar) {
            if (SharedPreferencesManager.getSucursalID(activity) == -1) {
                seleccionarSucursal();
            } else {
                salirSucursal(activity);
            }

        } else if (v.getId() == R.id.inicio_relevar) {
            // The routes-origin flag is cleared before the survey screen is shown from here.
            SharedPreferencesManager.setAccedioDesdeRutas(activity, false);
            activity.updateFragment(MainActivity.RELEVAR);
        } else if (v.getId() == R.id.inicio_rutas) {
            activity.updateFragment(MainActivity.RUTAS);
        } else if (v.getId() == R.id.inicio_sincronizar) {
            activity.updateFragment(MainActivity.SYNC);
        } else if (v.getId() == R.id.inicio_avisos) {
            activity.updateFragment(MainActivity.AVISOS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing. The returned Intent is ignored: ingresarSucursal and
        // setSucursal read the chosen branch from preferences.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == POPUP_SUCURSALES) {
                ingresarSucursal(activity);
                setSucursal();
            }
        }
    }

    /**
     * Public so other code can refresh the badges. The notices badge shows the stored push count;
     * the sync badge adds unsynced notice sends to unsynced surveys of the current employee, so 2
     * sends and 3 surveys show 5. INVISIBLE keeps each badge's layout space when it is hidden.
     */
    public void updatePendientes() {
        int pendientesPush = SharedPreferencesManager.getPushPendientes(activity);
        if (pendientesPush > 0) {
            etAvisoCont.setVisibility(View.VISIBLE);
            etAvisoCont.setText(String.valueOf(pendientesPush));
        } else {
            etAvisoCont.setVisibility(View.INVISIBLE);
        }

        List<?> enviosPendientes = EnvioAvisosDAO.getAllNoSincronizados(activity.getHelper());
        List<Relevamiento> relevamientosPendientes = RelevamientoDAO.getAllNoSincronizados(activity.getHelper(), SharedPreferencesManager.getEmpleadoId(activity));
        int pendientes = enviosPendientes.size() + relevamientosPendientes.size();

        if (pendientes > 0) {
            etSincCont.setVisibility(View.VISIBLE);
            etSincCont.setText(String.valueOf(pendientes));
        } else {
            etSincCont.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts to a Handler bound to the calling thread's Looper, so it must be called from a thread
     * that has one; here it comes from the timer on the main thread.
     */
    public void updateFechaSincronizacion() {
        new Handler().post(new Runnable() {
            public void run() {
                // Rebuilds the branch label only when a branch is entered and the stored name is
                // blank or equals the "no longer exists" text.
                if (SharedPreferencesManager.getSucursalID(activity) != -1 && (SharedPreferencesManager.getSucursal(activity).trim().length() == 0 || SharedPreferencesManager.getSucursal(activity).equals(activity.getString(R.string.sucursal_ya_no_existe)))) {
                    Sucursal sucursal = SucursalDAO.getForId(activity.getHelper(), SharedPreferencesManager.getSucursalID(activity));
                    if (sucursal != null) {
                        Cadena cadena = CadenaDAO.getForId(activity.getHelper(), sucursal.getCadenaId());
                        // A missing chain gives an empty name, so the label then starts with " -
                        // ".
                        String nombreCadena = cadena != null ? cadena.getNombre() : "";
                        // The label has the form CHAIN - Branch, with the chain trimmed and
                        // upper-cased and the branch name trimmed.
                        SharedPreferencesManager.setSucursal(activity, nombreCadena.trim().toUpperCase() + " - " + sucursal.getNombre().trim());

                        // Actualizo la pantalla:
                        setSucursal();
                    } else {
                        // Storing this text keeps the condition above true, so the lookup is
                        // retried on each later call until the branch is found.
                        SharedPreferencesManager.setSucursal(activity, activity.getString(R.string.sucursal_ya_no_existe));

                        // Actualizo la pantalla:
                        setSucursal();
                    }
                }

                long lastSync = SharedPreferencesManager.getUltimaFechaSync(activity);
                if (lastSync == 0) {
                    // 0 means never synced, so only the label and a dash are shown.
                    etFechaActualizacion.setText(activity.getString(R.string.sincronizar_fecha) + " - ");
                } else {
                    GregorianCalendar fechaSinc = new GregorianCalendar();
                    fechaSinc.setTimeInMillis(lastSync);
                    // The "##00" pattern pads to at least two digits and keeps longer numbers
                    // whole: day 7 becomes "07", hour 9 and minute 5 become "09:05", and a
                    // four-digit year is printed in full.
                    DecimalFormat format = new DecimalFormat("##00");
                    // Calendar.MONTH is zero-based, so 1 is added below; month index 2 prints as
                    // "03".
                    etFechaActualizacion.setText(activity.getString(R.string.sincronizar_fecha) + " "
                            + format.format(fechaSinc.get(java.util.Calendar.DAY_OF_MONTH)) + "/"
                            + format.format(fechaSinc.get(java.util.Calendar.MONTH) + 1) + "/"
                            + format.format(fechaSinc.get(java.util.Calendar.YEAR)) + " - "
                            + format.format(fechaSinc.get(java.util.Calendar.HOUR_OF_DAY)) + ":"
                            + format.format(fechaSinc.get(java.util.Calendar.MINUTE)));
                }
            }
        });
    }

    /**
     * Static so it can be called with any MainActivity. It builds the entry record with an empty
     * date and a fixed marker in place of an exit date; on exit, preguntaSalirSucursal fetches the
     * open record with getForSucursalSinEgreso and overwrites that field with the exit time.
     */
    public static void ingresarSucursal(MainActivity activity) {
        Seguimiento seguimiento = new Seguimiento();
        seguimiento.setEmpleadoId(SharedPreferencesManager.getEmpleadoId(activity));
        seguimiento.setFecha("");
        seguimiento.setFechaEgreso("SEGUIMIENTO_SIN_EGRESO");
        seguimiento.setSucursalId(SharedPreferencesManager.getSucursalID(activity));
        seguimiento.setGpsEncendido(activity.isGpsEncendido());

        // Coordinates are set only when a location is known; otherwise they keep the record's
        // defaults.
        if (activity.getLocation() != null) {
            seguimiento.setLatitud(activity.getLocation().getLatitude());
            seguimiento.setLongitud(activity.getLocation().getLongitude());
        }

        // Three cases: GPS off, GPS on with no location yet, and GPS on with a location. The first
        // two have the same body: stamp the UTC time, save, hand the saved record to the activity
        // as its location-less record and enable location updates.
        if (!activity.isGpsEncendido()) {
            seguimiento.setFecha(Tools.getFechaHoraUtc(activity));         // se guarda la hora correspondiente a utc

            // Habilitar la localizacion:
            activity.setSeguimientoSinLocacion( SeguimientoDAO.save(activity.getHelper(), seguimiento) );
            activity.habilitarActualizaciones();
        } else if (activity.getLocation() == null) {
            seguimiento.setFecha(Tools.getFechaHoraUtc(activity));         // se guarda la hora correspondiente a utc

            // Habilitar la localizacion:
            activity.setSeguimientoSinLocacion( SeguimientoDAO.save(activity.getHelper(), seguimiento) );
            activity.habilitarActualizaciones();
        } else {
            // With a location the record is saved with its date still empty, and the returned
            // record is kept so the offline branch can update and save it again.
            Seguimiento seguimientoTemp = SeguimientoDAO.save(activity.getHelper(), seguimiento);

            /* Si no tiene internet se guarda offline */
            if (NetworkConnectionChecker.hasInternetConnection(activity)) {
                // When online, the date stays empty and the post is left to
                // PostSeguimientoService.
                PostSeguimientoService postSeguimientoService = new PostSeguimientoService(activity, activity.getHelper(), false);
                postSeguimientoService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                /* Se guarda la fecha en UTC */
                seguimientoTemp.setFecha(Tools.getFechaHoraUtc(activity));

                // Offline, the UTC time is stamped and the same record is saved again.
                SeguimientoDAO.save(activity.getHelper(), seguimientoTemp);
            }
        }
    }

    /**
     * The parameter shadows the activity field; the dialog callback uses this final parameter.
     * Drafts are fetched for the current branch and employee, and with none the flow goes straight
     * to the exit confirmation.
     */
    private void salirSucursal(final BaseActivity activity) {
        final List<Relevamiento> borradores = RelevamientoDAO.getBorrador(activity.getHelper(), 0, SharedPreferencesManager.getSucursalID(activity), SharedPreferencesManager.getEmpleadoId(activity));

        if (borradores.size() > 0) {
            StringBuilder mensajeRelevamientos = new StringBuilder();
            mensajeRelevamientos.append(activity.getString(R.string.sucursal_salir_pregunta_relevamientos_pendientes1));

            for (Relevamiento relevamiento : borradores) {
                // Null when the questionnaire is no longer stored, in which case the
                // deleted-questionnaire text is listed instead of a name.
                Cuestionario cuestionario = CuestionarioDAO.getForId(activity.getHelper(), relevamiento.getCuestionarioId());

                if (cuestionario == null) {
                    mensajeRelevamientos.append(activity.getString(R.string.relevamientos_pendientes_atrasados_encuesta)).append(activity.getString(R.string.cuestionario_borrado));
                } else {
                    mensajeRelevamientos.append(activity.getString(R.string.relevamientos_pendientes_atrasados_encuesta)).append(cuestionario.getNombre());
                }
            }

            String mensaje = mensajeRelevamientos.append(activity.getString(R.string.sucursal_salir_pregunta_relevamientos_pendientes2)).toString();

            // The message lists one line per draft between two fixed texts. Only the delete button
            // acts; cancelling keeps the drafts and the user stays in the branch.
            DialogManager.showDialog(activity, null, "", mensaje, activity.getString(R.string.borrar), activity.getString(R.string.cancelar), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        for (Relevamiento relevamiento : borradores) {
                            // Answers are removed before their survey, so none are left pointing
                            // at a deleted survey.
                            RelevamientoRespuestaDAO.deleteAllByIdRelevamiento(activity.getHelper(), relevamiento.getId(), true);
                            RelevamientoDAO.deleteById(activity.getHelper(), relevamiento.getId());
                        }
                        // The drafts are already deleted at this point, so answering no to the
                        // next question still leaves them deleted.
                        preguntaSalirSucursal();
                    }
                }
            });
        } else {
            preguntaSalirSucursal();
        }
    }

    /**
     * Asks the user to confirm leaving; a yes closes the open visit and clears the branch, while a
     * no leaves everything unchanged.
     */
    private void preguntaSalirSucursal() {
        String mensaje = activity.getString(R.string.sucursal_salir_pregunta);
        DialogManager.showDialog(activity, null, "", mensaje, activity.getString(R.string.si), activity.getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Seguimiento seguimiento = SeguimientoDAO.getForSucursalSinEgreso(activity.getHelper(), SharedPreferencesManager.getSucursalID(activity));
                    if (seguimiento != null) {
                        // The open record gets the current UTC time as its exit time and is saved
                        // before any post.
                        seguimiento.setFechaEgreso(Tools.getFechaHoraUtc(activity));
                        SeguimientoDAO.save(activity.getHelper(), seguimiento);

                        Seguimiento seguimientoActivityBase = activity.getSeguimientoSinLocacion();
                        // If the closed record is the activity's location-less record, it is
                        // detached and nothing is posted; any other record is posted only when
                        // online.
                        if( seguimientoActivityBase != null && seguimiento.getId() == seguimientoActivityBase.getId() ) {
                            activity.setSeguimientoSinLocacion(null);
                        } else if (NetworkConnectionChecker.hasInternetConnection(activity)) {
                            PostSeguimientoService postSeguimientoService = new PostSeguimientoService(activity, activity.getHelper(), false);
                            postSeguimientoService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                    // The branch is cleared even when no open record was found, so the screen
                    // always returns to the not-entered state.
                    SharedPreferencesManager.setSucursalID(activity, -1);
                    SharedPreferencesManager.setSucursal(activity, "");

                    // Actualizo la pantalla:
                    actualizaPantallaSalidaSucursal();
                }
            }
        });
    }

}
