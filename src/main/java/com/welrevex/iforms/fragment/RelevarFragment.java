/*
 * Runs one questionnaire-filling session for a branch. After a one-second timer it resolves the
 * branch from preferences, then either opens a questionnaire picker or loads a known questionnaire
 * directly, reusing a stored draft when one exists. WaitLoader builds one view per question line
 * into the container, restores draft answers and wires conditional questions; it also performs the
 * save on a worker thread. isAllAnswered turns the views into the shared respuestas list, which
 * saveAnswers writes as a Relevamiento with its answer rows, either as a draft or final. Camera,
 * gallery, signature and barcode screens are launched with the question's index kept in pos, and
 * onActivityResult writes each result back into that view; onStop autosaves and keeps the
 * questionnaire id and day in the arguments so a recreated fragment reloads them.
 */
package com.welrevex.iforms.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.CameraActivity;
import com.welrevex.iforms.activity.CuestionariosPopupActivity;
import com.welrevex.iforms.activity.FirmaActivity;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.dao.CuestionarioDAO;
import com.welrevex.iforms.database.dao.CuestionarioPreguntaDAO;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.dao.RelevamientoRespuestaDAO;
import com.welrevex.iforms.database.dao.SeguimientoDAO;
import com.welrevex.iforms.database.dao.SucursalDAO;
import com.welrevex.iforms.database.model.Cuestionario;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.database.model.Relevamiento;
import com.welrevex.iforms.database.model.RelevamientoRespuesta;
import com.welrevex.iforms.database.model.Seguimiento;
import com.welrevex.iforms.database.model.SeguimientoRelevamiento;
import com.welrevex.iforms.database.model.Sucursal;
import com.welrevex.iforms.service.PostEnvioRelevamientosService;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.NetworkConnectionChecker;
import com.welrevex.iforms.util.RunnableQuestion;
import com.welrevex.iforms.util.SharedPreferencesManager;
import com.welrevex.iforms.util.Tools;
import com.welrevex.iforms.views.CodigoBarrasQuestionView;
import com.welrevex.iforms.views.CoordinatesQuestionView;
import com.welrevex.iforms.views.DateQuestionView;
import com.welrevex.iforms.views.EditTextQuestionView;
import com.welrevex.iforms.views.FirmaQuestionView;
import com.welrevex.iforms.views.HourQuestionView;
import com.welrevex.iforms.views.ImageQuestionView;
import com.welrevex.iforms.views.MultipleChoiceQuestionView;
import com.welrevex.iforms.views.NumeroQuestionView;
import com.welrevex.iforms.views.PictureQuestionView;
import com.welrevex.iforms.views.PrecioQuestionView;
import com.welrevex.iforms.views.PreguntaView;
import com.welrevex.iforms.views.ProgressMessageDialogApp;
import com.welrevex.iforms.views.SINOQuestionView;
import com.welrevex.iforms.views.TitleQuestionView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class RelevarFragment extends Fragment implements View.OnClickListener {

    /**
     * Modes for WaitLoader: LOAD_QUESTIONS builds the question views on screen, LOAD_ANSWERS saves
     * the collected answers and then leaves the screen.
     */
    private static final int LOAD_QUESTIONS = 1;
    private static final int LOAD_ANSWERS = 2;
    /**
     * Request codes for startActivityForResult; onActivityResult tells results apart by these, and
     * any other code that comes back with RESULT_OK is handed to the barcode parser.
     */
    private static final int CAMARA = 300;
    private static final int SELECCIONAR_IMAGEN = 500;
    private static final int FIRMA = 400;
    private static final int SELECCIONA_CUESTIONARIO = 600;
    /**
     * Argument keys: the day and questionnaire id are written back in onStop so onCreate of a
     * recreated fragment reads them again; the section key holds the page shown on its own, or -1
     * when all pages are shown.
     */
    private static final String PARAM_DIA_SEMANA = "PARAM_DIA_SEMANA";
    private static final String PARAM_CUESTIONARIO_ID = "PARAM_CUESTIONARIO_ID";
    private static final String PARAM_SHOW_SECCION = "PARAM_SHOW_SECCION";
    /**
     * Extra read from the camera result for the photo's orientation; 90 is used when the result
     * does not carry it.
     */
    public static final String PARAM_FOTO_ORIENTATION = "PARAM_FOTO_ORIENTATION";
    private MainActivity activity;
    private TextView etTitulo, btnFinalizar;
    private LinearLayout itemContainer;
    /**
     * Question rows of the current questionnaire in the order the DAO returns them; several
     * consecutive rows can share a lineaId and only the first of such a run gets a view.
     */
    private List<CuestionarioPregunta> preguntas = new ArrayList<>();
    /**
     * Line ids of questions that other questions depend on; a view whose line id is in this list
     * gets a RunnableQuestion once loading ends.
     */
    private List<Integer> preguntasCondicionantesId = new ArrayList<>();
    /**
     * One view per shown question, in screen order; an index into this list is what pos refers to,
     * and isAllAnswered reads the answers from these views.
     */
    private List<PreguntaView> preguntasView = new ArrayList<>();
    /**
     * Answer rows built by isAllAnswered and written by saveAnswers; the list is rebuilt from
     * scratch on each isAllAnswered call, so it only holds the last collection.
     */
    private List<RelevamientoRespuesta> respuestas = new ArrayList<>();
    /**
     * File name a camera, gallery or signature result is stored under; it is set at launch (or on
     * gallery copy) and read when the result arrives, so a newer launch replaces it.
     */
    private String photoName = "";
    private ImageView btnArriba, btnBorrar;
    private ScrollView scrollView;
    /**
     * Draft being edited or record already saved; null until a draft is found or saveAnswers
     * inserts a new one.
     */
    private Relevamiento relevamiento;
    /**
     * True once more than one page header was counted; it is only ever set to true here, and when
     * true the page headers act as containers for the questions that follow them.
     */
    private boolean masUnaPagina = false;
    private Sucursal sucursal;
    /**
     * Day the survey belongs to; comes from the arguments, from the picker result, or is forced to
     * 01/01/1900 when the branch comes from getSinLocacionSucursalId.
     */
    private String fechaRuta;
    /**
     * cuestionarioId of 0 means no questionnaire was carried over; pos is the index in
     * preguntasView of the question that launched the last external screen.
     */
    private int cuestionarioId = 0, pos;
    /**
     * cTimer fires once after one second to start loading; countDownTimer counts the seconds spent
     * on the screen into duracion.
     */
    private CountDownTimer countDownTimer, cTimer;
    /**
     * Seconds counted since the last save; saveAnswers adds this to the stored duration and resets
     * it to 0.
     */
    private long duracion = 0;

    /**
     * Only the day is set here; the questionnaire id reaches the arguments only when onStop writes
     * it. The day is stored with putSerializable and read back with getString in onCreate, which
     * works because the value is a String.
     */
    public static RelevarFragment newInstance(String diaSemana) {
        RelevarFragment fragment = new RelevarFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_DIA_SEMANA, diaSemana);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A blank day leaves fechaRuta unset and an id of 0 leaves cuestionarioId at 0, which
        // later makes the load timer open the picker instead of loading a questionnaire directly.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String diaSemana = getArguments().getString(PARAM_DIA_SEMANA, "");
            int idCuestionario = getArguments().getInt(PARAM_CUESTIONARIO_ID, 0);
            if (diaSemana.trim().length() > 0) {
                fechaRuta = diaSemana.trim();
            }
            if (idCuestionario != 0) {
                cuestionarioId = idCuestionario;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_relevar, container, false);

        // The host must be a MainActivity or this cast throws; fonts, the database helper,
        // navigation, GPS state and location used throughout the fragment all come from it.
        activity = (MainActivity) getActivity();

        etTitulo = v.findViewById(R.id.relevar_header);
        etTitulo.setTypeface(activity.getFontRegular());
        // The title stays hidden until onPostExecute sets the questionnaire's name.
        etTitulo.setVisibility(View.INVISIBLE);
        btnFinalizar = v.findViewById(R.id.relevar_btn);
        btnArriba = v.findViewById(R.id.relevar_subir_btn);
        btnFinalizar.setTypeface(activity.getFontRegular());
        btnFinalizar.setOnClickListener(this);

        itemContainer = v.findViewById(R.id.relevar_item_container);

        scrollView = v.findViewById(R.id.relevar_scrollView);
        btnArriba.setVisibility(View.GONE);
        btnArriba.setOnClickListener(this);

        btnBorrar = v.findViewById(R.id.relevar_btn_borrar);
        btnBorrar.setOnClickListener(this);

        activity.habilitarActualizaciones();

        // Single one-second countdown; all branch and questionnaire resolution happens in
        // onFinish, on the main thread, after the view has been returned and attached.
        cTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The selected branch id wins when it is not -1; otherwise a positive no-location
                // branch id is used and the day forced to 01/01/1900. If neither applies, sucursal
                // keeps whatever it held, which is null on a new fragment.
                if(SharedPreferencesManager.getSucursalID(activity) != -1){
                    sucursal = SucursalDAO.getForId(activity.getHelper(), SharedPreferencesManager.getSucursalID(activity));
                } else if(SharedPreferencesManager.getSinLocacionSucursalId(activity) > 0){
                    sucursal = SucursalDAO.getForId(activity.getHelper(), SharedPreferencesManager.getSinLocacionSucursalId(activity));
                    fechaRuta = "01/01/1900";
                }

                // Without a branch nothing can be saved, since saveAnswers reads sucursal.getId()
                // for a new record, so the user is told and sent to the home screen.
                if (sucursal == null) {
                    DialogManager.showDialog(activity, null, "", getString(R.string.relevamiento_sucursal_borrada),
                            getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.updateFragment(MainActivity.INICIO);
                                }
                            });
                } else {
                    // With no carried-over id the picker opens; any other value reloads that
                    // questionnaire directly, which is the path taken after onStop stored the id
                    // in the arguments.
                    if (cuestionarioId == 0) {
                        mostrarDialog();
                    } else {
                        // Only the first draft found for this questionnaire, branch and employee
                        // is continued; without one relevamiento stays as it was.
                        List<Relevamiento> borradores = RelevamientoDAO.getBorrador(activity.getHelper(), cuestionarioId, sucursal.getId(), SharedPreferencesManager.getEmpleadoId(activity));
                        if (borradores.size() > 0) {
                            relevamiento = borradores.get(0);
                        }
                        preguntas = CuestionarioPreguntaDAO.getAllForIdCuestionario(activity.getHelper(), cuestionarioId);
                        preguntasCondicionantesId = CuestionarioPreguntaDAO.getAllCondicionantesForIdCuestionario(activity.getHelper(), cuestionarioId);

                        // A page is counted each time a type-1 row appears with a page number
                        // different from the last counted one. For example type-1 rows on pages 1,
                        // 1, 2 count 2 pages, so masUnaPagina becomes true; rows of other types
                        // never count.
                        int cantPaginas = 0;
                        int ultimaPagina = -1;
                        for (CuestionarioPregunta pregunta : preguntas) {
                            if (pregunta.getPagina() != ultimaPagina && pregunta.getTipoPregunta() == 1) {
                                cantPaginas++;
                                ultimaPagina = pregunta.getPagina();
                            }
                        }
                        if (cantPaginas > 1) {
                            masUnaPagina = true;
                        }

                        // Direct reload with no draft prompt, unlike mostrarCuestionario; the
                        // draft flag only matters in LOAD_ANSWERS mode.
                        WaitLoader wait = new WaitLoader(LOAD_QUESTIONS, true);
                        wait.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        };
        cTimer.start();

        // Counts elapsed seconds while the screen is open: one tick per second into duracion.
        // onFinish restarts it each hour, so the count keeps going until saveAnswers cancels it;
        // onStart starts it again when the screen comes back, and onDestroyView stops it.
        countDownTimer = new CountDownTimer(3600000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                duracion++;
            }

            @Override
            public void onFinish() {
                countDownTimer.start();
            }
        }.start();

        return v;
    }

    /**
     * Opens the picker for the current branch and day; the chosen questionnaire comes back through
     * onActivityResult under SELECCIONA_CUESTIONARIO.
     */
    private void mostrarDialog() {
        if(isAdded()) {
            // The picker opens only when getOpcionSeleccionada() returns RELEVAR. For any other value,
            // nothing happens here while the fragment is attached.
            if (activity.getOpcionSeleccionada() == MainActivity.RELEVAR) {
                Intent intent = new Intent(activity, CuestionariosPopupActivity.class);
                intent.putExtra(CuestionariosPopupActivity.PARAM_SUCURSAL_ID, sucursal.getId());
                intent.putExtra(PARAM_DIA_SEMANA, fechaRuta);
                // With these flags an instance of the picker already on top of the task is reused
                // instead of a second one being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, SELECCIONA_CUESTIONARIO);

                activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        } else {
            // A fragment that is not attached cannot start an activity for a result, so the screen
            // goes home instead.
            activity.updateFragment(MainActivity.INICIO);
        }
    }

    /**
     * Muestra el cuestionario dado el cuestionario seleccioando por parametro
     */
    private void mostrarCuestionario(final int idCuestionario) {
        // Runs on the main thread through runOnUiThread; the DAO reads and the dialog below happen
        // there, and WaitLoader is started from it, as AsyncTask requires.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The chosen id replaces any earlier one, so later saves and onStop use the
                // questionnaire just picked.
                cuestionarioId = idCuestionario;
                List<Relevamiento> borradores = RelevamientoDAO.getBorrador(activity.getHelper(), cuestionarioId, sucursal.getId(), SharedPreferencesManager.getEmpleadoId(activity));
                if (borradores.size() > 0) {
                    relevamiento = borradores.get(0);
                }
                preguntas = CuestionarioPreguntaDAO.getAllForIdCuestionario(activity.getHelper(), cuestionarioId);
                preguntasCondicionantesId = CuestionarioPreguntaDAO.getAllCondicionantesForIdCuestionario(activity.getHelper(), cuestionarioId);

                // Same page count as in the load timer: it decides whether page headers group
                // their questions.
                int cantPaginas = 0;
                int ultimaPagina = -1;
                for (CuestionarioPregunta pregunta : preguntas) {
                    if (pregunta.getPagina() != ultimaPagina && pregunta.getTipoPregunta() == 1) {
                        cantPaginas++;
                        ultimaPagina = pregunta.getPagina();
                    }
                }
                if (cantPaginas > 1) {
                    masUnaPagina = true;
                }

                // With a draft the user chooses: the positive (delete) button removes the draft
                // and its answers and clears relevamiento so the questions load empty; the other
                // button keeps it so saved answers load into the views. Either way the questions
                // load after the dialog closes.
                if (relevamiento != null) {
                    DialogManager.showDialog(activity, null, false, "", activity.getString(R.string.relevamiento_borrador_pregunta),
                            activity.getString(R.string.borrar), activity.getString(R.string.continuar), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        RelevamientoRespuestaDAO.deleteAllByIdRelevamiento(activity.getHelper(), relevamiento.getId(), true);
                                        RelevamientoDAO.deleteById(activity.getHelper(), relevamiento.getId());
                                        relevamiento = null;
                                    }
                                    dialog.dismiss();

                                    WaitLoader wait = new WaitLoader(LOAD_QUESTIONS, true);
                                    wait.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }, null);
                } else {
                    WaitLoader wait = new WaitLoader(LOAD_QUESTIONS, true);
                    wait.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    /**
     * Indica si todas las preguntas estan respondidas o no, si la respuesta es incorrecta se muestra el mensaje de ERROR
     * Se guardan las respuestas en la variable respuestas que sera luego guardadas en la base de datos.
     */
    private boolean isAllAnswered(boolean mostrarError) {
        // Reset so each call collects only the current answers; a failed validation still leaves
        // behind the answers it did collect.
        respuestas = new ArrayList<>();
        boolean todasRespondidas = false;
        // With a null list the result is false and respuestas stays empty.
        if (preguntasView != null) {
            todasRespondidas = true;
            int ultimaPagina = 0;
            TitleQuestionView sectionPageQuestionView = null;
            for (PreguntaView pregunta : preguntasView) {
                // On multi-page forms the header of each new page is remembered, but only when
                // errors are shown, so a failing question can flag the header of its own section.
                if (masUnaPagina && pregunta.getQuestion().getTipoPregunta() == 1 && ultimaPagina != pregunta.getQuestion().getPagina()) {
                    if (pregunta instanceof TitleQuestionView) {
                        if (mostrarError) {
                            ultimaPagina = pregunta.getQuestion().getPagina();
                            sectionPageQuestionView = (TitleQuestionView) pregunta;
                            sectionPageQuestionView.setError(null);
                        }
                    }
                }
                // A question fails when it is required and unanswered, or reports an error;
                // failing ones get color 0 and flag the current header, the rest color 1. With
                // mostrarError false every question gets color 1 and the result stays true.
                if (mostrarError && ((!pregunta.isAnswered() && pregunta.isObligatoria()) || pregunta.hasError())) {
                    pregunta.setQuestionColor(0);
                    if (sectionPageQuestionView != null) {
                        sectionPageQuestionView.setQuestionColor(0);
                        sectionPageQuestionView.setError(activity.getString(R.string.relevamiento_error_seccion_sin_responder));
                    }
                    todasRespondidas = false;
                } else {
                    pregunta.setQuestionColor(1);
                }
                // Types 1, 2 and 16 produce no answer rows; every other type yields one or more
                // rows tagged with the question's lineaId and type.
                if (pregunta.getQuestion().getTipoPregunta() != 1 && pregunta.getQuestion().getTipoPregunta() != 2 && pregunta.getQuestion().getTipoPregunta() != 16) {
                    // Photo and signature answers give one row per distinct path, compared
                    // ignoring case, keeping only the first when the question allows a single
                    // photo. For example a.jpg, A.JPG, b.jpg yields rows for a.jpg and b.jpg.
                    if (pregunta.getQuestion().getTipoPregunta() == 8 || pregunta.getQuestion().getTipoPregunta() == 17) {
                        List<String> respuestasFoto = new ArrayList<>();
                        @SuppressWarnings("unchecked") ArrayList<String> list = (ArrayList<String>) pregunta.getAnswer();
                        if (list != null) {
                            for (String imagen : list) {
                                boolean repetida = false;
                                for (String compare : respuestasFoto) {
                                    if (compare.equalsIgnoreCase(imagen)) {
                                        repetida = true;
                                        break;
                                    }
                                }
                                if (!repetida) {
                                    respuestasFoto.add(imagen);
                                    RelevamientoRespuesta resp = new RelevamientoRespuesta();
                                    resp.setLineaId(pregunta.getQuestion().getLineaId());
                                    resp.setTipoPregunta(pregunta.getQuestion().getTipoPregunta());
                                    resp.setPathFotografia(imagen);
                                    respuestas.add(resp);
                                    if (pregunta.getQuestion().isSoloUnaFoto()) {
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        RelevamientoRespuesta resp = new RelevamientoRespuesta();
                        resp.setLineaId(pregunta.getQuestion().getLineaId());
                        resp.setTipoPregunta(pregunta.getQuestion().getTipoPregunta());
                        // Drops the first and last character of the answer's string form; when the
                        // answer is a list such as [4, 5] that leaves "4, 5" as the stored text.
                        String answer = pregunta.getAnswer().toString();
                        answer = answer.substring(1, answer.length() - 1);
                        resp.setRespuesta(answer);
                        respuestas.add(resp);
                    }
                }
            }
            // One dialog for all failures, shown after the loop has marked every failing question.
            if (mostrarError && !todasRespondidas) {
                DialogManager.showDialog(activity, null, "", getString(R.string.relevamiento_error_completar_datos), getString(R.string.aceptar));
            }
        }
        return todasRespondidas;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.relevar_btn) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(btnFinalizar.getWindowToken(), 0);
            // Both buttons are hidden while the dialog is up so the action can't start twice;
            // every path that does not leave the screen shows them again.
            btnFinalizar.setVisibility(View.INVISIBLE);
            btnBorrar.setVisibility(View.GONE);
            DialogManager.showDialog(activity, null, true, "", activity.getString(R.string.relevamiento_finalizar_pregunta), activity.getString(R.string.finalizar),
                    activity.getString(R.string.guardar_borrador), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Positive is finish: answers are validated with errors shown and
                            // saved as final only if complete. Negative is save draft: answers are
                            // collected without validation and saved as a draft.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                if (isAllAnswered(true)) {
                                    // The thread only posts back to the main thread, so the save
                                    // task is started from the main thread, as AsyncTask requires,
                                    // once the dialog callback has returned.
                                    new Thread() {
                                        public void run() {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // isAllAnswered(true) has already filled respuestas,
                                                    // so the task saves exactly what was just validated,
                                                    // with esBorrador false.
                                                    WaitLoader wait = new WaitLoader(LOAD_ANSWERS, false);
                                                    wait.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                }
                                            });
                                        }
                                    }.start();
                                } else {
                                    btnFinalizar.setVisibility(View.VISIBLE);
                                    btnBorrar.setVisibility(View.VISIBLE);
                                }
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                new Thread() {
                                    public void run() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Collects the answers without marking errors, so an
                                                // incomplete survey can still be stored as a draft.
                                                isAllAnswered(false);
                                                WaitLoader wait = new WaitLoader(LOAD_ANSWERS, true);
                                                wait.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }
                                        });
                                    }
                                }.start();
                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            btnFinalizar.setVisibility(View.VISIBLE);
                            btnBorrar.setVisibility(View.VISIBLE);
                        }
                    });
        } else if (v.getId() == R.id.relevar_subir_btn) {
            // Jumps the scroll view back to the top of the form.
            scrollView.scrollBy(0, 0);
            scrollView.scrollTo(0, 0);
        } else if (v.getId() == R.id.relevar_btn_borrar) {
            // Delete: removes the draft and its answers if one was saved, drops the loaded
            // questions and leaves for route detail or home.
            DialogManager.showDialog(activity, null, "", getString(R.string.relevamiento_borrar), getString(R.string.borrar),
                    getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                if (relevamiento != null) {
                                    RelevamientoRespuestaDAO.deleteAllByIdRelevamiento(activity.getHelper(), relevamiento.getId(), true);
                                    RelevamientoDAO.deleteById(activity.getHelper(), relevamiento.getId());
                                }
                                // Clearing the lists leaves onStop with no views, so it does not
                                // autosave the survey that was just discarded.
                                preguntas = null;
                                preguntasCondicionantesId = null;
                                preguntasView = new ArrayList<>();

                                if (SharedPreferencesManager.accedioDesdeRutas(activity)) {
                                    activity.updateFragment(MainActivity.DETALLE_RUTAS);
                                } else {
                                    activity.updateFragment(MainActivity.INICIO);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Looks only at the first type-1 question of each page, the page header. With mostrarTodas
     * every header is shown; otherwise headers of other pages are hidden and the one for
     * pageNumber is left as it is. The choice is stored under PARAM_SHOW_SECCION so onPostExecute
     * reopens the same page after a reload.
     */
    public void showSecciones(boolean mostrarTodas, int pageNumber) {
        int lastPage = -1;
        for (PreguntaView pregunta : preguntasView) {
            if (pregunta.getQuestion() != null && pregunta.getQuestion().getTipoPregunta() == 1 && lastPage != pregunta.getQuestion().getPagina()) {
                lastPage = pregunta.getQuestion().getPagina();
                if (mostrarTodas) {
                    pregunta.setVisibleSeccion(View.VISIBLE);
                } else {
                    if (pregunta.getQuestion().getPagina() != pageNumber) {
                        pregunta.setVisibleSeccion(View.GONE);
                    }
                }
            }
        }
        // Showing all pages hides the up button and brings back the finish button; showing one
        // page swaps them, so finishing is only offered from the full list.
        if (mostrarTodas) {
            getArguments().putInt(PARAM_SHOW_SECCION, -1);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(btnFinalizar.getWindowToken(), 0);
            btnArriba.setVisibility(View.GONE);
            btnFinalizar.setVisibility(View.VISIBLE);
        } else {
            getArguments().putInt(PARAM_SHOW_SECCION, pageNumber);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(btnFinalizar.getWindowToken(), 0);
            btnFinalizar.setVisibility(View.GONE);
            btnArriba.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ejecuta la acción de tomar fotografia con la camara
     */
    public void tomarFotografia(int pos) {
        // pos is recorded so onActivityResult writes the photo into this question's view.
        this.pos = pos;
        DecimalFormat decimalFormat = new DecimalFormat("##00000000");
        if (sucursal != null) {
            // Name is the branch id padded to 8 digits, the branch name without slashes,
            // backslashes and dashes and with spaces as underscores, then a timestamp. For id 42
            // and name "Centro Sur" it starts "00000042-Centro_Sur-".
            photoName = decimalFormat.format(sucursal.getId()) + "-" + sucursal.getNombre().replace("/", "").replace("\\", "").replace("-", "")
                    .replace(" ", "_") + "-" + Tools.getTimeStamp() + ".jpg";
        } else {
            photoName = Tools.getTimeStamp() + ".jpg";
        }
        // The file lives in the app's files directory; its Uri is passed under
        // MediaStore.EXTRA_OUTPUT, and the result handler later refers to it only by photoName.
        Uri outputFileUri = Uri.fromFile(new File(getActivity().getFilesDir().getAbsolutePath(), photoName));
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, CAMARA);
        activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    /**
     * Ejecuta la acción de seleccionar una foto de la galería de imagenes
     */
    public void seleccionarFotografia(int pos) {
        // No file name is chosen here; onActivityResult builds one when it copies the picked
        // image.
        this.pos = pos;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SELECCIONAR_IMAGEN);
    }

    /**
     * Ejecuta la acción de pedir una firma
     */
    public void registrarFirma(int pos) {
        this.pos = pos;
        // Signature file is named by timestamp only; its path and the question text go to
        // FirmaActivity.
        photoName = Tools.getTimeStamp() + ".jpg";
        File file = new File(getActivity().getFilesDir().getAbsolutePath(), photoName);
        Intent intent = new Intent(activity, FirmaActivity.class);
        intent.putExtra(FirmaActivity.PARAM_ARCHIVO_PATH, file.getPath());
        // Reads the question at pos, so pos must be a valid index into preguntasView.
        intent.putExtra(FirmaActivity.PARAM_TITULO, preguntasView.get(pos).getQuestion().getPregunta());
        startActivityForResult(intent, FIRMA);

        activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    /**
     * Ejecuta la acción de pedir el código de Barra
     */
    public void leerCodigoBarras(int pos) {
        this.pos = pos;
        // Scanner runs with locked orientation and a beep; its result arrives in the last branch
        // of onActivityResult.
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this).setOrientationLocked(true).setBeepEnabled(true);
        CuestionarioPregunta cuestionarioPregunta = preguntasView.get(pos).getQuestion();
        // Barcode type 1 limits the scan to 1D codes, 2 to QR codes, any other value allows all
        // formats, each with its own prompt.
        if (cuestionarioPregunta.getTipoCodigoBarras() == 1) {
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setPrompt(activity.getString(R.string.codigo_barras_mensaje_codigobarras));
        } else if (cuestionarioPregunta.getTipoCodigoBarras() == 2) {
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setPrompt(activity.getString(R.string.codigo_barras_mensaje_qr));
        } else {
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setPrompt(activity.getString(R.string.codigo_barras_mensaje_general));
        }
        integrator.initiateScan();
    }

    /**
     * Recibe el resultado de las actividades, sea el resultado de la fotografia, del codigo de barras o de la firma
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every branch runs inside one try, so any Exception or Error while handling a result is
        // recorded in Crashlytics and that result is dropped.
        try {
            // Camera answer is stored as photoName&X&orientation; with the default orientation it
            // reads like "x.jpg&X&90.0", since a float concatenates with its decimal. The view at
            // pos is cast to PictureQuestionView, so pos must point at a picture question.
            if (resultCode == Activity.RESULT_OK && requestCode == CAMARA) {
                float orientation = intent.getFloatExtra(PARAM_FOTO_ORIENTATION, 90f);
                List<String> list = new ArrayList<>();
                list.add(photoName + "&X&" + orientation);
                // pos is checked against the size because preguntasView can be replaced, for
                // example emptied by a save, while the other screen is open.
                if (preguntasView.size() > pos) {
                    preguntasView.get(pos).setAnswer(list);
                    ((PictureQuestionView) preguntasView.get(pos)).setAnswered(true);
                    DialogManager.showToastLong(itemContainer, activity.getString(R.string.foto_guardada));
                } else {
                    DialogManager.showToastLong(itemContainer, activity.getString(R.string.foto_error_camara));
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == SELECCIONAR_IMAGEN) {
                Uri imageUri = intent.getData();
                // The picked image is read through the content resolver, whatever provider holds
                // it, and copied into the files directory under a generated name, so the answer
                // refers to a file in that directory.

                DecimalFormat decimalFormat = new DecimalFormat("##00000000");
                // Same naming rule as in tomarFotografia, so gallery images and camera photos
                // share one naming scheme.
                if (sucursal != null) {
                    photoName = decimalFormat.format(sucursal.getId()) + "-" + sucursal.getNombre().replace("/", "").replace("\\", "").replace("-", "")
                            .replace(" ", "_") + "-" + Tools.getTimeStamp() + ".jpg";
                } else {
                    photoName = Tools.getTimeStamp() + ".jpg";
                }
                File file = new File(getActivity().getFilesDir().getAbsolutePath(), photoName);

                // Creamos el nuevo archivo.
                try {
                    // Copies the stream in 1 KB chunks until read reports the end, then closes
                    // both streams.
                    file.createNewFile();
                    InputStream in = activity.getContentResolver().openInputStream(imageUri);
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                    List<String> list = new ArrayList<>();
                    // Gallery images carry orientation 0, so the answer reads like "x.jpg&X&0".
                    list.add(photoName + "&X&" + 0);
                    if (preguntasView.size() > pos) {
                        preguntasView.get(pos).setAnswer(list);
                        ((PictureQuestionView) preguntasView.get(pos)).setAnswered(true);
                        DialogManager.showToastLong(itemContainer, activity.getString(R.string.foto_guardada));
                    } else {
                        DialogManager.showToastLong(itemContainer, activity.getString(R.string.foto_error_seleccionar_imagen));
                    }
                } catch (Exception e) {
                    // On a copy or answer failure the partial file is removed, the user is told,
                    // and the question keeps its previous answer.
                    Log.e("SeleccionarImagen", e.toString());
                    file.delete();
                    DialogManager.showToastLong(itemContainer, activity.getString(R.string.foto_error_seleccionar_imagen));
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == FIRMA) {
                // A signature answer is just the file name, with no orientation suffix.
                List<String> list = new ArrayList<>();
                list.add(photoName);
                if (preguntasView.size() > pos) {
                    preguntasView.get(pos).setAnswer(list);
                    ((FirmaQuestionView) preguntasView.get(pos)).setAnswered(true);
                    DialogManager.showToastLong(itemContainer, activity.getString(R.string.firma_guardada));
                } else {
                    DialogManager.showToastLong(itemContainer, activity.getString(R.string.error));
                }
            } else if (requestCode == SELECCIONA_CUESTIONARIO) {
                // A positive id and a non-blank day load that questionnaire; any other outcome,
                // including a cancelled picker, leaves for route detail when the screen was
                // reached from routes, else for home.
                if (resultCode == Activity.RESULT_OK && activity != null && !activity.isFinishing()) {
                    fechaRuta = intent.getStringExtra(PARAM_DIA_SEMANA);
                    // This local shadows the field; mostrarCuestionario is what sets the field.
                    int cuestionarioId = intent.getIntExtra(PARAM_CUESTIONARIO_ID, 0);
                    if (cuestionarioId > 0 && fechaRuta != null && fechaRuta.trim().length() > 0) {
                        mostrarCuestionario(cuestionarioId);
                    } else {
                        if (SharedPreferencesManager.accedioDesdeRutas(activity)) {
                            activity.updateFragment(MainActivity.DETALLE_RUTAS);
                        } else {
                            activity.updateFragment(MainActivity.INICIO);
                        }
                    }
                } else {
                    if (SharedPreferencesManager.accedioDesdeRutas(activity)) {
                        activity.updateFragment(MainActivity.DETALLE_RUTAS);
                    } else {
                        activity.updateFragment(MainActivity.INICIO);
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                //retrieve scan result
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                // The parser gives null when the result is not a scan, in which case nothing
                // changes.
                if (scanningResult != null) {
                    //we have a result
                    String scanContent = scanningResult.getContents();
                    List<String> list = new ArrayList<>();
                    list.add(scanContent);
                    // The scanned text replaces the question's answer, again only when pos is
                    // still inside the list.
                    if (preguntasView.size() > pos) {
                        preguntasView.get(pos).setAnswer(list);
                    } else {
                        DialogManager.showToastLong(itemContainer, activity.getString(R.string.error));
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Error e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // cancel() first, so a timer that is still running is restarted rather than doubled.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        // Both timers stop here so neither calls back into a fragment that no longer has a view.
        cTimer.cancel();
        countDownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setPreguntasView(List<PreguntaView> preguntasView) {
        // A null list is swapped for an empty one so the loops over preguntasView and onStop's
        // size check never meet null.
        if (preguntasView == null) {
            this.preguntasView = new ArrayList<>();
        } else {
            this.preguntasView = preguntasView;
        }
    }

    @Override
    public void onStop() {
        // Guardamos los datos en la Base de datos
        if (preguntasView != null && preguntasView.size() > 0) {
            isAllAnswered(false);
            saveAnswers(true, RelevamientoDAO.CODIGO_GUARDADO_AUTOMATICAMENTE);
            getArguments().putInt(PARAM_CUESTIONARIO_ID, cuestionarioId);
            getArguments().putString(PARAM_DIA_SEMANA, fechaRuta);
        }

        super.onStop();
    }

    /**
     * Guarda las respuestas en la base de datos, si ya se habian guardado se actualizan los datos.
     */
    private void saveAnswers(boolean esBorrador, String codigoHash) {
        // Guardamos los datos en nuestro relevamiento.
        if (relevamiento == null) {
            // A new record gets branch, questionnaire, employee, day, hash and draft flag before
            // insertion; sucursal must be non-null on this path.
            relevamiento = new Relevamiento();
            relevamiento.setSucursalId(sucursal.getId());
            relevamiento.setCuestionarioId(cuestionarioId);
            relevamiento.setEmpleadoId(SharedPreferencesManager.getEmpleadoId(activity));
            relevamiento.setRutaFecha(fechaRuta);
            relevamiento.setCodigoHash(codigoHash);
            relevamiento.setBorrador(esBorrador);
            RelevamientoDAO.insert(activity.getHelper(), relevamiento);
        } else {
            // A stored hash that is null or the auto-save code is replaced by a real one, but an
            // auto-save never overwrites a real hash. For example autosave, then finish with a
            // UUID, stores the UUID; a later autosave keeps it.
            if ((relevamiento.getCodigoHash() == null || relevamiento.getCodigoHash().equals(RelevamientoDAO.CODIGO_GUARDADO_AUTOMATICAMENTE))
                    && !codigoHash.equals(RelevamientoDAO.CODIGO_GUARDADO_AUTOMATICAMENTE)) {
                relevamiento.setCodigoHash(codigoHash);
            }
            // The old answer rows are deleted first, so each save replaces the whole answer set
            // instead of adding to it.
            RelevamientoRespuestaDAO.deleteAllByIdRelevamiento(activity.getHelper(), relevamiento.getId(), false);
        }
        // Each row is tied to the record by relevamiento.getId(), read after the insert above.
        for (RelevamientoRespuesta respuesta : respuestas) {
            respuesta.setRelevamientoId(relevamiento.getId());
            RelevamientoRespuestaDAO.insert(activity.getHelper(), respuesta);
        }
        // Counting stops here and resumes only when onStart restarts the timer.
        countDownTimer.cancel();
        // The day is filled in only when the stored one is blank, so a draft keeps the day it was
        // started with.
        if (relevamiento.getRutaFecha() == null || relevamiento.getRutaFecha().trim().length() == 0) {
            relevamiento.setRutaFecha(fechaRuta);
        }
        // Accumulates the time across saves: the stored seconds plus the seconds counted on this
        // screen since the last save.
        relevamiento.setDuracion(relevamiento.getDuracion() + duracion);
        duracion = 0;
        // Timestamps, draft flag and GPS state are refreshed on every save.
        relevamiento.setFecha(Tools.getFechaHoraUtc(activity));
        relevamiento.setFechaMilisegundos(Tools.getFechaHoraMilisegundos());
        relevamiento.setBorrador(esBorrador);
        relevamiento.setGpsEncendido(activity.isGpsEncendido());
        // Stores the questionnaire version and, when it asks for geolocation and a location is
        // known, the coordinates.
        Cuestionario cuestionario = CuestionarioDAO.getForId(activity.getHelper(), cuestionarioId);
        if (cuestionario != null) {
            relevamiento.setCuestionarioVersion(cuestionario.getVersion());
            if (cuestionario.isGeolocalizar() && activity.getLocation() != null) {
                relevamiento.setLatitud(activity.getLocation().getLatitude());
                relevamiento.setLongitud(activity.getLocation().getLongitude());
            }
        }
        RelevamientoDAO.update(activity.getHelper(), relevamiento);

        // Any save other than the automatic one ends the session: the lists are cleared so onStop
        // does not autosave again, the stored id becomes -1 and the page choice is cleared.
        if(!codigoHash.equals(RelevamientoDAO.CODIGO_GUARDADO_AUTOMATICAMENTE)) {
            preguntas = null;
            preguntasCondicionantesId = null;
            preguntasView = new ArrayList<>();
            getArguments().putInt(PARAM_CUESTIONARIO_ID, -1);
            getArguments().putInt(PARAM_SHOW_SECCION, -1);
        }
    }

    /**
     * Two-mode task behind a progress dialog. In LOAD_QUESTIONS the worker thread only picks which
     * rows get a view and hands each to onProgressUpdate, where views are built on the main
     * thread; onPostExecute then wires the conditions. In LOAD_ANSWERS the worker saves, and
     * onPostExecute links tracking, starts the upload and navigates away.
     */
    private class WaitLoader extends AsyncTask<Void, CuestionarioPregunta, Void> {
        private ProgressMessageDialogApp progressDialog;
        /**
         * Views of conditioning questions and of conditioned questions, paired up by line id in
         * onPostExecute.
         */
        private final List<PreguntaView> preguntasCondicionantesView = new ArrayList<>();
        private final List<PreguntaView> preguntasCondicionadasView = new ArrayList<>();
        /**
         * Header of the page being filled; on multi-page forms the following questions are added
         * inside it until the next page starts.
         */
        private TitleQuestionView sectionPageQuestionView = null;
        /**
         * Starts at -1 so the first type-1 row always opens a page header.
         */
        private int ultimaPagina = -1;
        /**
         * Answer row for the current question; fetched per question only when a draft exists,
         * otherwise it stays null.
         */
        private RelevamientoRespuesta respuesta = null;
        private int opcion;
        private final boolean esBorrador;

        private WaitLoader(int opcion, boolean esBorrador) {
            this.esBorrador = esBorrador;
            this.opcion = opcion;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressMessageDialogApp(activity);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only consecutive repeats are skipped: lineaIds 5, 5, 7, 5 publish 5, 7, 5.
            CuestionarioPregunta ultimaPregunta = null;
            if (opcion == LOAD_QUESTIONS && preguntas != null) {
                for (CuestionarioPregunta pregunta : preguntas) {
                    if (ultimaPregunta == null) {
                        publishProgress(pregunta);
                    } else if (ultimaPregunta.getLineaId() != pregunta.getLineaId()) {
                        publishProgress(pregunta);
                    }
                    ultimaPregunta = pregunta;
                }
            }
            if (opcion == LOAD_ANSWERS) {
                // Saves from the worker thread with a fresh random UUID as hash, replacing an
                // auto-save hash as saveAnswers allows.
                saveAnswers(esBorrador, UUID.randomUUID().toString());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(CuestionarioPregunta... params) {
            CuestionarioPregunta pregunta = params[0];
            if (relevamiento != null) {
                // One answer row by record and line id; photo and signature types below fetch all
                // their rows instead.
                respuesta = RelevamientoRespuestaDAO.get(activity.getHelper(), relevamiento.getId(), pregunta.getLineaId());
            }
            // New page header on multi-page forms, added straight to the container; a type-1 row
            // on a page already opened is built as an ordinary title instead.
            if (masUnaPagina && pregunta.getTipoPregunta() == 1 && ultimaPagina != pregunta.getPagina()) {
                ultimaPagina = pregunta.getPagina();
                sectionPageQuestionView = new TitleQuestionView(activity, RelevarFragment.this, pregunta, true);
                preguntasView.add(sectionPageQuestionView);
                itemContainer.addView(sectionPageQuestionView);
                if (preguntasCondicionantesId.contains(pregunta.getLineaId())) {
                    preguntasCondicionantesView.add(sectionPageQuestionView);
                }
                if (pregunta.isCondicionada()) {
                    preguntasCondicionadasView.add(sectionPageQuestionView);
                }
            } else if (pregunta.getTipoPregunta() == 1 || pregunta.getTipoPregunta() == 2) {
                // Plain titles (types 1 and 2) nest under the current header on multi-page forms;
                // they collect no answer.
                TitleQuestionView titleQuestionView = new TitleQuestionView(activity, RelevarFragment.this, pregunta, false);
                preguntasView.add(titleQuestionView);
                if (masUnaPagina && sectionPageQuestionView != null) {
                    sectionPageQuestionView.addView(titleQuestionView);
                } else {
                    itemContainer.addView(titleQuestionView);
                }
                if (preguntasCondicionantesId.contains(pregunta.getLineaId())) {
                    preguntasCondicionantesView.add(titleQuestionView);
                }
                if (pregunta.isCondicionada()) {
                    preguntasCondicionadasView.add(titleQuestionView);
                }
            } else if (pregunta.getTipoPregunta() == 3) {
                PrecioQuestionView precioQuestionView = new PrecioQuestionView(activity, pregunta);
                preguntasView.add(precioQuestionView);
                if (masUnaPagina && sectionPageQuestionView != null) {
                    sectionPageQuestionView.addView(precioQuestionView);
                } else {
                    itemContainer.addView(precioQuestionView);
                }
                if (preguntasCondicionantesId.contains(pregunta.getLineaId())) {
                    preguntasCondicionantesView.add(precioQuestionView);
                }
                if (pregunta.isCondicionada()) {
                    preguntasCondicionadasView.add(precioQuestionView);
                }
                if (respuesta != null) {
                    precioQuestionView.setAnswer(respuesta.getRespuesta());
                }
            } else if (pregunta.getTipoPregunta() == 5 || pregunta.getTipoPregunta() == 4 || pregunta.getTipoPregunta() == 12
                    || pregunta.getTipoPregunta() == 6) {
                // Types 4, 5, 6 and 12 share the numeric view and restore their text answer.
                NumeroQuestionView numeroQuestionView = new NumeroQuestionView(activity, pregunta);
                preguntasView.add(numeroQuestionView);
                if (masUnaPagina && sectionPageQuestionView != null) {
                    sectionPageQuestionView.addView(numeroQuestionView);
                } else {
                    itemContainer.addView(numeroQuestionView);
                }
                if (preguntasCondicionantesId.contains(pregunta.getLineaId())) {
                    preguntasCondicionantesView.add(numeroQuestionView);
                }
                if (pregunta.isCondicionada()) {
                    preguntasCondicionadasView.add(numeroQuestionView);
                }
                if (respuesta != null) {
                    numeroQuestionView.setAnswer(respuesta.getRespuesta());
                }
            } else if (pregunta.getTipoPregunta() == 7 || pregunta.getTipoPregunta() == 14) {
                SINOQuestionView sinoQuestionView = new SINOQuestionView(activity, pregunta);
                preguntasView.add(sinoQuestionView);
                if (masUnaPagina && sectionPageQuestionView != null) {
                    sectionPageQuestionView.addView(sinoQuestionView);
                } else {
                    itemContainer.addView(sinoQuestionView);
                }
                if (preguntasCondicionantesId.contains(pregunta.getLineaId())) {
                    preguntasCondicionantesView.add(sinoQuestionView);
                }
                if (pregunta.isCondicionada()) {
                    preguntasCondicionadasView.add(sinoQuestionView);
                }
                if (respuesta != null) {
                    sinoQuestionView.setAnswer(respuesta.getRespuesta());
                }
            } else if (pregunta.getTipoPregunta() == 8) {
                PictureQuestionView pictureQuestionView = new PictureQuestionView(activity, pregunta, RelevarFragment.this);
                // The position is set to the index the view is about to take, which is the pos
                // that onActivityResult checks when the photo returns.
                pictureQuestionView.setPosInList(preguntasView.size());
                preguntasView.add(pictureQuestionView);
                if (masUnaPagina && sectionPageQuestionView != null) {
                    sectionPageQuestionView.addView(pictureQuestionView);
                } else {
                    itemContainer.addView(pictureQuestionView);
                }
                if (preguntasCondicionantesId.contains(pregunta.getLineaId())) {
                    preguntasCondicionantesView.add(pictureQuestionView);
                }
                if (pregunta.isCondicionada()) {
                    preguntasCondicionadasView.add(pictureQuestionView);
                }
                if (respuesta != null) {
                    // Photo answers come back as every row for this line, one path per photo.
                    List<RelevamientoRespuesta> listaRespuestas = RelevamientoRespuestaDAO.getRespuestas(activity.getHelper(), relevamiento.getId(), pregunta.getLineaId());
                    List<String> pictureList = new ArrayList<>();
                    for (RelevamientoRespuesta respuesta : listaRespuestas) {
                        pictureList.add(respuesta.getPathFotografia());
                    }
                    pictureQuestionView.setAnswer(pictureList);
                }
            } else if (pregunta.getTipoPregunta() == 9 || pregunta.getTipoPregunta() == 13) {
                EditTextQuestionView editTextQuestionView = new EditTextQuestionView(activity, pregunta);
                preguntasView.add(editTextQuestionView);
                if (masUnaPagina && sectionPageQuestionView != null) {
                    sectionPageQuestionView.addView(editTextQuestionView);
                } else {
                    itemContainer.addView(editTextQuestionView);
                }
                if (preguntasCondicionantesId.contains(pregunta.getLineaId())) {
                    preguntasCondicionantesView.add(editTextQuestionView);
                }
                if (pregunta.isCondicionada()) {
                    preguntasCondicionadasView.add(editTextQuestionView);
                }
                if (respuesta != null) {
                    editTextQuestionView.setAnswer(respuesta.getRespuesta());
                }
            } else if (pregunta.getTipoPregunta() == 10) {
                MultipleChoiceQuestionView multipleChoiceQuestionView = new MultipleChoiceQuestionView(activity, pregunta);
                preguntasView.add(multipleChoiceQuestionView);
                if (masUnaPagina && sectionPageQuestionView != null) {
                    sectionPageQuestionView.addView(multipleChoiceQuestionView);
                } else {
                    itemContainer.addView(multipleChoiceQuestionView);
                }
                if (preguntasCondicionantesId.contains(pregunta.getLineaId())) {
                    preguntasCondicionantesView.add(multipleChoiceQuestionView);
                }
                if (pregunta.isCondicionada()) {
                    preguntasCondicionadasView.add(multipleChoiceQuestionView);
                }
                if (respuesta != null) {
                    List<String> answers = new ArrayList<>();
                    // Multiple choice answers are stored comma-joined; pieces are split on commas,
                    // blank ones dropped and the rest kept untrimmed, so "a, b" gives "a" and "
                    // b".
                    String[] opciones = respuesta.getRespuesta().split(",");
                    for (String option : opciones) {
                        if (option.trim().length() > 0) {
                            answers.add(option);
                        }
                    }
                    multipleChoiceQuestionView.setAnswer(answers);
                }
            } else if (pregunta.getTipoPregunta() == 11) {
                CoordinatesQuestionView coordQuestionView = new CoordinatesQuestionView(activity, pregunta, activity);
                preguntasView.add(coordQuestionView);
                if (masUnaPagina && sectionPageQuestionView != null) {
                    sectionPageQuestionView.addView(coordQuestionView);
                } else {
                    itemContainer.addView(coordQuestionView);
                }
                if (preguntasCondicionantesId.contains(pregunta.getLineaId())) {
                    preguntasCondicionantesView.add(coordQuestionView);
                }
                if (pregunta.isCondicionada()) {
                    preguntasCondicionadasView.add(coordQuestionView);
                }
                if (respuesta != null) {
                    List<String> answers = new ArrayList<>();
                    // Coordinate answers are split on "|", with blank pieces dropped.
                    String[] opciones = respuesta.getRespuesta().split("\\|");
                    for (String option : opciones) {
                        if (option.trim().length() > 0) {
                            answers.add(option);
                        }
                    }
                    coordQuestionView.setAnswer(answers);
                }
            } else if (pregunta.getTipoPregunta() == 15) {
                DateQuestionView dateQuestionView = new DateQuestionView(activity, pregunta);
                preguntasView.add(dateQuestionView);
                if (masUnaPagina && sectionPageQuestionView != null) {
                    sectionPageQuestionView.addView(dateQuestionView);
                } else {
                    itemContainer.addView(dateQuestionView);
                }
                if (preguntasCondicionantesId.contains(pregunta.getLineaId())) {
                    preguntasCondicionantesView.add(dateQuestionView);
                }
                if (pregunta.isCondicionada()) {
                    preguntasCondicionadasView.add(dateQuestionView);
                }
                if (respuesta != null) {
                    dateQuestionView.setAnswer(respuesta.getRespuesta());
                }
            } else if (pregunta.getTipoPregunta() == 19) {
                HourQuestionView hourQuestionView = new HourQuestionView(activity, pregunta);
                preguntasView.add(hourQuestionView);
                if (masUnaPagina && sectionPageQuestionView != null) {
                    sectionPageQuestionView.addView(hourQuestionView);
                } else {
                    itemContainer.addView(hourQuestionView);
                }
                if (preguntasCondicionantesId.contains(pregunta.getLineaId())) {
                    preguntasCondicionantesView.add(hourQuestionView);
                }
                if (pregunta.isCondicionada()) {
                    preguntasCondicionadasView.add(hourQuestionView);
                }
                if (respuesta != null) {
                    hourQuestionView.setAnswer(respuesta.getRespuesta());
                }
            } else if (pregunta.getTipoPregunta() == 16) {
                // Image questions only display content; no answer is restored here and
                // isAllAnswered saves none.
                ImageQuestionView imageQuestionView = new ImageQuestionView(activity, pregunta);
                preguntasView.add(imageQuestionView);
                if (masUnaPagina && sectionPageQuestionView != null) {
                    sectionPageQuestionView.addView(imageQuestionView);
                } else {
                    itemContainer.addView(imageQuestionView);
                }
                if (preguntasCondicionantesId.contains(pregunta.getLineaId())) {
                    preguntasCondicionantesView.add(imageQuestionView);
                }
                if (pregunta.isCondicionada()) {
                    preguntasCondicionadasView.add(imageQuestionView);
                }
            } else if (pregunta.getTipoPregunta() == 17) {
                FirmaQuestionView firmaQuestionView = new FirmaQuestionView(activity, pregunta, RelevarFragment.this);
                // Same index rule as for photos, so a signature result lands on this view.
                firmaQuestionView.setPosInList(preguntasView.size());
                preguntasView.add(firmaQuestionView);
                if (masUnaPagina && sectionPageQuestionView != null) {
                    sectionPageQuestionView.addView(firmaQuestionView);
                } else {
                    itemContainer.addView(firmaQuestionView);
                }
                if (preguntasCondicionantesId.contains(pregunta.getLineaId())) {
                    preguntasCondicionantesView.add(firmaQuestionView);
                }
                if (pregunta.isCondicionada()) {
                    preguntasCondicionadasView.add(firmaQuestionView);
                }
                if (respuesta != null) {
                    List<RelevamientoRespuesta> listaRespuestas = RelevamientoRespuestaDAO.getRespuestas(activity.getHelper(), relevamiento.getId(), pregunta.getLineaId());
                    List<String> pictureList = new ArrayList<>();
                    for (RelevamientoRespuesta respuesta : listaRespuestas) {
                        pictureList.add(respuesta.getPathFotografia());
                    }
                    firmaQuestionView.setAnswer(pictureList);
                }
            } else if (pregunta.getTipoPregunta() == 18) {
                CodigoBarrasQuestionView codigoBarrasQuestionView = new CodigoBarrasQuestionView(activity, pregunta, RelevarFragment.this);
                // Same index rule, so the scan result lands on this view.
                codigoBarrasQuestionView.setPosInList(preguntasView.size());
                preguntasView.add(codigoBarrasQuestionView);
                if (masUnaPagina && sectionPageQuestionView != null) {
                    sectionPageQuestionView.addView(codigoBarrasQuestionView);
                } else {
                    itemContainer.addView(codigoBarrasQuestionView);
                }
                if (preguntasCondicionantesId.contains(pregunta.getLineaId())) {
                    preguntasCondicionantesView.add(codigoBarrasQuestionView);
                }
                if (pregunta.isCondicionada()) {
                    preguntasCondicionadasView.add(codigoBarrasQuestionView);
                }
                if (respuesta != null) {
                    List<String> answers = new ArrayList<>();
                    answers.add(respuesta.getRespuesta());
                    codigoBarrasQuestionView.setAnswer(answers);
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // In both modes the dialog closes and the finish and delete buttons come back.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            btnFinalizar.setVisibility(View.VISIBLE);
            btnBorrar.setVisibility(View.VISIBLE);
            if (opcion == LOAD_QUESTIONS) {
                // Title shows the questionnaire's name, or the generic string when it is not
                // found.
                Cuestionario cuestionario = CuestionarioDAO.getForId(activity.getHelper(), cuestionarioId);
                if (cuestionario != null) {
                    etTitulo.setText(cuestionario.getNombre());
                } else {
                    etTitulo.setText(R.string.relevar);
                }
                etTitulo.setVisibility(View.VISIBLE);
                // Each conditioning view gets all conditioned views whose condicionadaLineaId
                // equals its line id; for example a view with line id 12 controls every view
                // conditioned on 12. When a draft was loaded the rule runs at once so restored
                // answers take effect.
                for (PreguntaView preguntaView : preguntasCondicionantesView) {
                    List<PreguntaView> listaCondicionadas = new ArrayList<>();
                    for (PreguntaView preguntaCondicionada : preguntasCondicionadasView) {
                        if (preguntaCondicionada.getQuestion().getCondicionadaLineaId() == preguntaView.getQuestion().getLineaId()) {
                            listaCondicionadas.add(preguntaCondicionada);
                        }
                    }
                    preguntaView.setRunnable(new RunnableQuestion(activity, preguntaView, listaCondicionadas));
                    if (preguntaView instanceof PrecioQuestionView) {
                        ((PrecioQuestionView) preguntaView).setKeylistenerCondicional(true);
                    }
                    if (relevamiento != null) {
                        preguntaView.getRunnable().run();
                    }
                }
                // Reopens the page stored by showSecciones: the first type-1 title for that page
                // toggles its sections.
                int showSection = getArguments().getInt(PARAM_SHOW_SECCION, -1);
                if (showSection >= 0) {
                    for (PreguntaView pregunta : preguntasView) {
                        if (pregunta.getQuestion().getTipoPregunta() == 1 && showSection == pregunta.getQuestion().getPagina() && pregunta instanceof TitleQuestionView) {
                            ((TitleQuestionView) pregunta).showHideSections();
                            break;
                        }
                    }
                }
            }
            if (opcion == LOAD_ANSWERS) {
                // Only final saves link to the branch's open tracking entry, with server id 0, and
                // start sending; relevamiento is set by saveAnswers at this point.
                if (!esBorrador) {
                    Seguimiento seguimiento = SeguimientoDAO.getForSucursalSinEgreso(activity.getHelper(), relevamiento.getSucursalId());
                    if (seguimiento != null) {
                        SeguimientoRelevamiento seguimientoRelevamiento = new SeguimientoRelevamiento();
                        seguimientoRelevamiento.setRelevamientoId(relevamiento.getId());
                        seguimientoRelevamiento.setSeguimientoId(seguimiento.getId());
                        seguimientoRelevamiento.setServerId(0L);
                        SeguimientoDAO.saveRelevamiento(activity.getHelper(), seguimientoRelevamiento);
                    }
                    // With a connection the sync flag is set and PostEnvioRelevamientosService
                    // runs on the serial executor; without one a job is scheduled through
                    // MainActivity.
                    if (NetworkConnectionChecker.hasInternetConnection(activity)) {
                        SharedPreferencesManager.setSincronizacionEjecutandose(activity, true);
                        (new PostEnvioRelevamientosService(activity, activity.getHelper(), RelevarFragment.this, false))
                                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }else{
                        MainActivity.scheduleJob(activity);
                    }
                }

                // The screen returns to route detail when reached from routes, otherwise to home.
                if (SharedPreferencesManager.accedioDesdeRutas(activity)) {
                    activity.updateFragment(MainActivity.DETALLE_RUTAS);
                } else {
                    activity.updateFragment(MainActivity.INICIO);
                }
            }
        }
    }
}
