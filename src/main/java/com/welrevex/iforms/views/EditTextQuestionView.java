/*
 * Shows a question prompt with an editable text answer and sets the keyboard type from the
 * question's type code. The constructors that take a question run init() and then enable the view.
 * init() fills the prompt, configures input, and hides conditioned questions while making them
 * non-mandatory. getAnswer and setAnswer convert between the field text and a list holding at most
 * one string. isAnswered checks for e-mail syntax on type 13 and treats optional questions as
 * answered.
 */
package com.welrevex.iforms.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.util.Tools;

import java.util.ArrayList;

public class EditTextQuestionView extends PreguntaView {

    private EditText edTexto;


    public EditTextQuestionView(BaseActivity activity, CuestionarioPregunta preg) {
        super(activity);
        this.activity = activity;
        this.question = preg;
        // init must run first because setViewEnable reads tvQuestion and edTexto, which init
        // assigns.
        init();
        setViewEnable(true);
    }


    public EditTextQuestionView(BaseActivity activity, AttributeSet attrs, CuestionarioPregunta preg) {
        super(activity, attrs);
        this.question = preg;
        this.activity = activity;
        init();
        setViewEnable(true);
    }


    public EditTextQuestionView(Context context, AttributeSet attr) {
        super(context, attr);
        // Inflated from XML: init() has not run, so setViewEnable would find no views.
    }


    @Override
    public void init() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_question_text, this, true);
        tvQuestion = findViewById(R.id.tv_question_text_question);
        tvQuestion.setText(question.getPregunta().trim());

        edTexto = findViewById(R.id.tv_question_text_answer);
        // 9: free text question, 13: e-mail question
        if (question.getTipoPregunta() == 9) {
            edTexto.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (question.getTipoPregunta() == 13) {
            edTexto.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            edTexto.setSingleLine(true);
        }
        // A conditioned question starts hidden and non-mandatory, so isAnswered returns true for
        // it whatever the field holds.
        if (question.isCondicionada()) {
            setVisibility(View.GONE);
            setObligatoria(false);
        } else {
            setObligatoria(question.isObligatoria());
        }
    }


    @Override
    public ArrayList<String> getAnswer() {
        ArrayList<String> result = new ArrayList<>();
        // An empty field gives an empty list rather than one with an empty string. Whitespace-only
        // text is still returned here, though isAnswered trims it.
        if (edTexto.getText().toString().length() > 0)
            result.add(edTexto.getText().toString());
        return result;
    }


    @Override
    public void setAnswer(Object value) {
        // A list sets the field from its first element, cast to CharSequence, and an empty list
        // clears it. A String is used as is, and null or any other type clears the field.
        if (value != null && value instanceof ArrayList) {
            ArrayList res = (ArrayList) value;
            if (res.size() > 0)
                edTexto.setText((CharSequence) res.get(0));
            else
                edTexto.setText("");
        } else if (value != null && value instanceof String) {
            edTexto.setText(value.toString());
        } else {
            edTexto.setText("");
        }
    }


    @Override
    public boolean hasError() {
        return false;
    }


    @Override
    public void setViewEnable(boolean enable) {
        // When disabled, the prompt turns grey and the field stops taking input.
        if (enable)
            tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.negro));
        else
            tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.grey_disable));
        edTexto.setEnabled(enable);
    }


    @Override
    public boolean isAnswered() {
        String res = edTexto.getText().toString();
        boolean result = false;
        // Blank text fails for every type. Type 9 accepts any other text, and type 13 also needs
        // Tools.isEmailValid. Other type codes fail while mandatory.
        if (res.trim().length() > 0) {
            if (question.getTipoPregunta() == 9) {
                result = true;
            } else if (question.getTipoPregunta() == 13) {
                if (Tools.isEmailValid(res, activity)) {
                    result = true;
                }
            }
        }
        // Optional questions always pass, so blank text on a non-mandatory question returns true.
        if (!isObligatoria())
            result = true;
        return result;
    }

}
