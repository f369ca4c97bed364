/*
 * Lets the user pick one questionnaire linked to a branch and, when the caller gave no date, one
 * of that branch's route dates. It returns both as extras with RESULT_OK, or RESULT_CANCELED on
 * cancel or back. injectViews fills the two spinners from the DAOs. onClick reads their
 * selections, so the spinners must have been set up before accept is pressed. With no
 * questionnaires, only a message and the cancel button are shown.
 */
package com.welrevex.iforms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.dao.CuestionarioDAO;
import com.welrevex.iforms.database.dao.RutaDAO;
import com.welrevex.iforms.database.dao.SucursalCuestionarioDAO;
import com.welrevex.iforms.database.model.Cuestionario;
import com.welrevex.iforms.database.model.Ruta;
import com.welrevex.iforms.database.model.SucursalCuestionario;
import com.welrevex.iforms.model.ItemRutas;
import com.welrevex.iforms.util.DialogManager;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class CuestionariosPopupActivity extends BaseActivity implements View.OnClickListener {
    public static final String PARAM_SUCURSAL_ID = "PARAM_SUCURSAL_ID";
    public static final String PARAM_DIA_SEMANA = "PARAM_DIA_SEMANA";
    public static final String PARAM_CUESTIONARIO_ID = "PARAM_CUESTIONARIO_ID";

    private Spinner spCuestionario;
    private Spinner spDia;
    private String fecha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void injectViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_cuestionarios_popup);
        // A missing branch extra falls back to 0 and is passed to the DAO queries as is.
        int idSucursal = getIntent().getIntExtra(PARAM_SUCURSAL_ID, 0);
        fecha = getIntent().getStringExtra(PARAM_DIA_SEMANA);
        List<SucursalCuestionario> sucursalCuestionarios = SucursalCuestionarioDAO.getAll(getHelper(), idSucursal);
        List<Cuestionario> cuestionarios = new ArrayList<>();
        // Each link row is resolved to its questionnaire; links whose id finds no questionnaire
        // are skipped.
        for (SucursalCuestionario sucursalCuestionario : sucursalCuestionarios) {
            Cuestionario cuestionario = CuestionarioDAO.getForId(getHelper(), sucursalCuestionario.getCuestionarioId());
            if (cuestionario != null)
                cuestionarios.add(cuestionario);
        }

        // With nothing to choose, accept is hidden and only cancel gets a listener, so onClick
        // never reads the unset spinners.
        if (cuestionarios.size() == 0) {
            findViewById(R.id.cuestionarios_popup_spinner_cuestionarios).setVisibility(View.GONE);
            findViewById(R.id.cuestionarios_popup_spinner_dia).setVisibility(View.GONE);
            findViewById(R.id.cuestionarios_popup_txt_sincuestionario).setVisibility(View.VISIBLE);
            findViewById(R.id.cuestionarios_popup_txt_dia).setVisibility(View.GONE);
            findViewById(R.id.cuestionarios_popup_btn_aceptar).setVisibility(View.INVISIBLE);
            findViewById(R.id.cuestionarios_popup_btn_cancelar).setOnClickListener(this);
        } else {
            ArrayAdapter<Cuestionario> adapterSpinner = new ArrayAdapter<Cuestionario>(this,
                    android.R.layout.simple_list_item_1, cuestionarios);

            findViewById(R.id.cuestionarios_popup_txt_sincuestionario).setVisibility(View.GONE);
            spCuestionario = findViewById(R.id.cuestionarios_popup_spinner_cuestionarios);
            spCuestionario.setAdapter(adapterSpinner);
            spDia = findViewById(R.id.cuestionarios_popup_spinner_dia);
            // A non-blank date from the caller is used as is, so the day picker and its label are
            // hidden.
            if (fecha != null && fecha.trim().length() != 0) {

                spDia.setVisibility(View.GONE);
                findViewById(R.id.cuestionarios_popup_txt_dia).setVisibility(View.GONE);
            } else {
                List<ItemRutas> itemRutas = new ArrayList<>();
                // One entry per route of the branch. The label is the weekday of the route
                // timestamp, in upper case and in the device locale, followed by the route date.
                // The date alone is what gets returned.
                for (Ruta ruta : RutaDAO.queryforSucursal(getHelper(), idSucursal)) {


                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTimeInMillis(ruta.getTimeStamp());
                    String day = calendar.getDisplayName(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.LONG, getResources().getConfiguration().locale);

                    itemRutas.add(new ItemRutas(ruta.getFecha(), day.toUpperCase() + " " + ruta.getFecha()));
                }
                ArrayAdapter<ItemRutas> adapterSpinnerRutas = new ArrayAdapter<ItemRutas>(this,
                        android.R.layout.simple_list_item_1, itemRutas);
                spDia.setAdapter(adapterSpinnerRutas);
            }
            findViewById(R.id.cuestionarios_popup_btn_aceptar).setOnClickListener(this);
            findViewById(R.id.cuestionarios_popup_btn_cancelar).setOnClickListener(this);

        }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cuestionarios_popup_btn_cancelar) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.cuestionarios_popup_btn_aceptar) {
            // The first questionnaire is preselected by the spinner, so this is not null when the
            // list has entries.
            Cuestionario cuestionario = (Cuestionario) spCuestionario.getSelectedItem();

            ItemRutas item = (ItemRutas) spDia.getSelectedItem();

            Intent intent = getIntent();
            intent.putExtra(PARAM_CUESTIONARIO_ID, cuestionario.getId());

            // The caller's date takes priority. If there is none and no route is selected (for
            // example, the branch has no routes), an error is shown and the popup stays open.
            if (fecha != null && fecha.trim().length() != 0 || item == null) {
                if (fecha != null && fecha.trim().length() > 0) {
                    intent.putExtra(PARAM_DIA_SEMANA, fecha);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    DialogManager.showDialog(this, null, "", "Error: Fecha invalida", getString(R.string.aceptar));
                }

            } else {
                // The returned date is the route date, not the weekday text shown in the label.
                intent.putExtra(PARAM_DIA_SEMANA, item.getFecha());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }


        }
    }

    @Override
    public void onBackPressed() {

        // Back counts as a cancel, so the caller always receives an explicit result.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the app's close animation whenever this popup leaves the foreground.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }


}
