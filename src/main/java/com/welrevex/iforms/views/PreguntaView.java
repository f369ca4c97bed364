/*
 * Base class for one question row in a form. Subclasses inflate their own layout in init and set
 * tvQuestion, and define answers, validation and enabled state. The base keeps the question, its
 * host activity, whether an answer is required, and an optional runnable that subclasses run on
 * edits. setVisibility and setVisibleSeccion work together so a section can hide a question
 * without losing the question's own visibility.
 */
package com.welrevex.iforms.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.util.RunnableQuestion;

import java.io.Serializable;

public abstract class PreguntaView extends LinearLayout implements Serializable {

  /**
   * Set by subclass constructors before init runs; question stays null for views built by the XML
   * constructors.
   */
  CuestionarioPregunta question;
  BaseActivity activity;
  TextView tvQuestion;
  protected ImageButton btnInfo;
  /**
   * Starts true; every setVisibility call resets it, from the question when shown or to false when
   * hidden.
   */
  private boolean obligatoria = true;
  private RunnableQuestion runnable;

  /**
   * Last value passed to setVisibility; setVisibleSeccion never changes it.
   */
  private int visibility = View.VISIBLE;

  PreguntaView(Context context) {
    super(context);
  }

  PreguntaView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public abstract void init();

  public abstract void setViewEnable(boolean enable);

  public abstract void setAnswer(Object object);

  public abstract Object getAnswer();

  public abstract boolean isAnswered();

  public abstract boolean hasError();

  /**
   * Type 1 colors the label as answered; every other value colors it as not answered.
   */
  public void setQuestionColor(int type) {
    if (type == 1) {
      tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.question_answered));
    } else {
      tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.question_not_answered));
    }
  }

  public CuestionarioPregunta getQuestion() {
    return question;
  }

  public void setQuestion(CuestionarioPregunta question) {
    this.question = question;
  }

  public boolean isObligatoria() {
    return obligatoria;
  }

  public void setObligatoria(boolean obligatoria) {
    this.obligatoria = obligatoria;
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    this.visibility = visibility;
    // Showing restores the required flag from the question, while GONE or INVISIBLE makes the
    // question not required.
    if (visibility == View.VISIBLE) {
      this.obligatoria = question != null && question.isObligatoria();
    }else{
      this.obligatoria = false;
    }
  }

  /**
   * Hiding always applies. Showing applies only if the question's own visibility is VISIBLE, so a
   * conditional question set GONE stays hidden when its section is shown. It calls super, so
   * obligatoria and the stored visibility are left unchanged.
   */
  public void setVisibleSeccion(int visibility) {
    if(visibility == View.VISIBLE){
      if(this.visibility == View.VISIBLE){
        super.setVisibility(visibility);
      }
    }else{
      super.setVisibility(visibility);
    }
  }

  public RunnableQuestion getRunnable() {
    return runnable;
  }

  public void setRunnable(RunnableQuestion runnable) {
    this.runnable = runnable;
  }
}
