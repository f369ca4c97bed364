/*
 * Question view for a date answer. Tapping the answer text opens a date picker preset to today,
 * and the chosen date is written into that text as dd/MM/yyyy. The text itself is the stored
 * answer: getAnswer and isAnswered read it back, and setAnswer accepts either a list, of which
 * only the first item is used, or a plain string. The constructors that take a question inflate
 * the layout and then enable the view.
 */
package com.welrevex.iforms.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.model.CuestionarioPregunta;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateQuestionView extends PreguntaView implements View.OnClickListener {

    private TextView etTexto;

    public DateQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated from XML: init() has not run, so setViewEnable would find no views.
    }

    public DateQuestionView(BaseActivity activity, AttributeSet attrs, CuestionarioPregunta pregunta) {
        super(activity, attrs);
        this.question = pregunta;
        this.activity=activity;
        init();
        setViewEnable(true);
    }

    public DateQuestionView(BaseActivity context, CuestionarioPregunta pregunta) {
        super(context);
        this.activity=context;
        this.question = pregunta;
        init();
        setViewEnable(true);
    }

    public void init() {
        // Inflates through activity rather than getContext, so activity must be assigned before
        // init runs; both question constructors assign it first.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_question_date, this, true);

        tvQuestion = findViewById(R.id.tv_question_text_question);
        // getPregunta must not return null, because its result is trimmed here.
        tvQuestion.setText(question.getPregunta().trim());

        etTexto = findViewById(R.id.tv_question_text_answer);
        etTexto.setOnClickListener(this);

        if (question.isCondicionada()) {
            setVisibility(View.GONE);
            setObligatoria(false);
        } else {
            setObligatoria(question.isObligatoria());
        }
    }

    public boolean hasError() {
        return false;
    }

    public ArrayList<String> getAnswer() {
        ArrayList<String> texto = new ArrayList<>();

        // Empty text yields an empty list rather than a list containing "".
        if (etTexto.getText().toString().length() > 0) {
            texto.add(etTexto.getText().toString());
        }

        return texto;
    }

    public void setAnswer(Object texto) {
        // Null or any other type clears the text, and an empty list clears it too.
        if (texto != null && texto instanceof ArrayList){
            ArrayList<String> respuestas = (ArrayList<String>) texto;

            if (respuestas.size() > 0){
                etTexto.setText(respuestas.get(0));
            } else {
                etTexto.setText("");
            }
        } else if (texto != null && texto instanceof String) {
            etTexto.setText(texto.toString());
        } else {
            etTexto.setText("");
        }
    }

    public void setViewEnable(boolean enable) {
        if (enable) {
            tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.negro));
        } else {
            tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.grey_disable));
        }

        etTexto.setEnabled(enable);
    }

    /**
     * An empty question that is not mandatory still counts as answered. Whitespace-only text
     * counts as empty here, even though getAnswer would return it.
     */
    public boolean isAnswered() {
        if (etTexto.getText().toString().trim().length() > 0) {
            return true;
        } else {
            return !isObligatoria();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the answer text registers this listener, so other ids are ignored.
            case R.id.tv_question_text_answer:
                // The picker opens on the current date each time, not on the date already entered.
                final GregorianCalendar calendar = new GregorianCalendar();
                DatePickerDialog dpd = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        DecimalFormat df = new DecimalFormat("00");
                        // The picker's month is zero-based, hence the +1. For example, day 5 and
                        // monthOfYear 0 give "05/01/" followed by the unpadded year.
                        String fecha = df.format(dayOfMonth) + "/" + df.format(monthOfYear + 1) + "/" + String.valueOf(year);
                        etTexto.setText(fecha);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
                break;
        }
    }
}
