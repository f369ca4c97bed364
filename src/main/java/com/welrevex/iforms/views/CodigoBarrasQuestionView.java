/*
 * Question view whose answer is a scanned barcode. Tapping the answer text asks the owning
 * fragment to read a code for this view's list position, and the result comes back through
 * setAnswer. The answer is kept as a list of at most one string, mirrored in the text view, with a
 * flag recording whether it is filled. setPosInList should be called before any tap, because the
 * position otherwise stays 0.
 */
package com.welrevex.iforms.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.fragment.RelevarFragment;

import java.util.ArrayList;

public class CodigoBarrasQuestionView extends PreguntaView {

    private TextView etAnswer;
    private ArrayList<String> answers;
    private boolean answered;
    private final RelevarFragment fragment;
    private int posInList;

    public CodigoBarrasQuestionView(BaseActivity activity, AttributeSet attrs, CuestionarioPregunta cuestionarioPregunta, RelevarFragment fragment) {
        super(activity, attrs);
        this.question = cuestionarioPregunta;
        this.fragment = fragment;
        this.activity=activity;
        init();
        // setViewEnable is empty in this class, so the answer field always stays clickable.
        setViewEnable(true);
    }

    public CodigoBarrasQuestionView(BaseActivity activity, CuestionarioPregunta cuestionarioPregunta, RelevarFragment fragment){
        super(activity);
        this.question = cuestionarioPregunta;
        this.fragment = fragment;
        this.activity = activity;
        init();
        setViewEnable(true);
    }

    @Override
    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_question_barcode, this, true);

        tvQuestion = findViewById(R.id.tv_question_text_question);
        etAnswer = findViewById(R.id.tv_question_text_answer);
        tvQuestion.setText(question.getPregunta());

        etAnswer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so a later setPosInList call is
                // honoured.
                fragment.leerCodigoBarras(getPosInList());
            }
        });

        answers = new ArrayList<>();
        answered = false;

        // Conditional questions start hidden and not mandatory; otherwise the question's own
        // mandatory setting applies.
        if (question.isCondicionada()) {
            setVisibility(View.GONE);
            setObligatoria(false);
        } else {
            setObligatoria(question.isObligatoria());
        }
    }

    @Override
    public void setViewEnable(boolean enable) {

    }

    @Override
    public void setAnswer(Object respuestas) {
        // Unchecked cast: an argument that is not a list throws ClassCastException here.
        ArrayList<String> nuevas = (ArrayList<String>) respuestas;

        if (nuevas == null || nuevas.size() <= 0) {
            answers.clear();
            setAnswered(false);
        } else {

            // The list is cleared for each element, so only the last value survives; for example,
            // ["A","B"] leaves answers as ["B"] and the text showing B.
            for (String a : nuevas) {
                answers.clear();
                answers.add(a);
                etAnswer.setText(a);
            }
            setAnswered(true);
        }
    }

    @Override
    public boolean hasError() {
        // There is no validation, so a scanned value is never treated as an error.
        return false;
    }

    @Override
    public ArrayList<String> getAnswer() {
        // Returns the field itself rather than a copy, so changes a caller makes alter this view's
        // answer.
        return answers;
    }

    @Override
    public boolean isAnswered() {
        return answered;
    }

    private int getPosInList(){
        return posInList;
    }

    public void setPosInList(int pos){
        posInList = pos;
    }

    private void setAnswered(boolean answered){
        this.answered = answered;

        // Reads element 0, so answers must already be filled before true is passed.
        if (answered) {
            etAnswer.setText(answers.get(0));
        }else {
            etAnswer.setText("");
        }
    }
}
