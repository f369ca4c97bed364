/*
 * A yes/no question row: init() inflates a layout with the question text and a ButtonSiNo control,
 * and gives both the question's text. Answers pass straight through the ButtonSiNo, and isAnswered
 * reads its respuesta field to decide whether a mandatory question has been answered. A
 * conditioned question starts hidden and not mandatory, so it never holds back the form until
 * something else changes that. The constructors that take a question set activity and question
 * before init(), which reads both, and then enable the row.
 */
package com.welrevex.iforms.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.util.RunnableQuestion;

import java.util.ArrayList;

public class SINOQuestionView extends PreguntaView {
    /**
     * Null until init() runs, so it stays null for rows built by the XML constructor.
     */
    private ButtonSiNo buttonSinoSimple;

    public SINOQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated from XML: init() has not run, so setViewEnable would find no views.
    }

    public SINOQuestionView(BaseActivity activity, AttributeSet attrs, CuestionarioPregunta question) {
        super(activity, attrs);
        this.question = question;
        this.activity = activity;
        init();
        setViewEnable(true);
    }
    public SINOQuestionView(BaseActivity activity, CuestionarioPregunta question) {
        super(activity);
        this.activity = activity;
        this.question = question;
        init();
        setViewEnable(true);
    }

    @Override
    public void init() {
        LayoutInflater inflater =
            (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_question_sino, this, true);
        tvQuestion = findViewById(R.id.tv_question_question);
        tvQuestion.setText(question.getPregunta());

        buttonSinoSimple = findViewById(R.id.tv_question_sino);
        buttonSinoSimple.setQuestion(question.getPregunta());
        // Hiding alone is not enough: the mandatory flag is also cleared, so isAnswered returns
        // true for a hidden question.
        if(question.isCondicionada()){
            this.setVisibility(View.GONE);
            this.setObligatoria(false);
        }else{
            this.setObligatoria(question.isObligatoria());
        }
    }

    @Override
    public ArrayList<String> getAnswer() {
        return buttonSinoSimple.getRespuestas();
    }

    @Override
    public void setAnswer(Object o) {
        // A null answer clears the control with an empty string, and any other object is stored as
        // its trimmed toString().
        if(o != null){
            buttonSinoSimple.setRespuestas(o.toString().trim());
        }else{
            buttonSinoSimple.setRespuestas("");
        }
    }

    @Override
    public void setViewEnable(boolean mode){
        if(mode){
            tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.negro));
        }else{
            tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.grey_disable));
        }
        buttonSinoSimple.setEnabled(mode);
    }

    @Override
    public boolean hasError() {
        // Always false: validation for this row rests only on isAnswered.
        return false;
    }

    @Override
    public boolean isAnswered() {
        // A mandatory question counts as unanswered while respuesta is -1. An optional one always
        // counts as answered, whatever was chosen.
        if(isObligatoria() && buttonSinoSimple.respuesta == -1){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void setRunnable(RunnableQuestion runnable){
        super.setRunnable(runnable);
        // The null check covers calls made before init() has created the control. The runnable is
        // then kept only by the superclass.
        if(buttonSinoSimple != null) {
            buttonSinoSimple.setRunnable(runnable);
        }
    }

}
