/*
 * Shows a photo question and leaves the capture to RelevarFragment. Tapping the camera button
 * either asks whether to take or attach a photo, or goes straight to taking one. Either way it
 * passes the position given to setPosInList so the fragment can route the result back. Results
 * come back through setAnswer, which fills the answer list and calls setAnswered. setAnswered
 * shows the saved-picture mark and, for multi-photo questions, a count badge. setQuestionColor can
 * turn that badge into a red X.
 */
package com.welrevex.iforms.views;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.fragment.RelevarFragment;
import com.welrevex.iforms.util.DialogManager;

import java.util.ArrayList;

public class PictureQuestionView extends PreguntaView {

  /**
   * getAnswer returns this same list, so callers that change it change the view's answers and the
   * badge count basis.
   */
  private ArrayList<String> answers;
  private ImageView savedPicture;
  private TextView cont;
    private final RelevarFragment fragment;
  private boolean answered;
  /**
   * Stays 0 until setPosInList is called; tomarImagen hands it to the fragment.
   */
  private int posInList;


  public PictureQuestionView(BaseActivity activity, CuestionarioPregunta question,
                             RelevarFragment relevarFragment) {
      super(activity);
      this.question = question;
      this.fragment = relevarFragment;
      this.activity = activity;

      init();
      setViewEnable(true);
  }

  public PictureQuestionView(BaseActivity activity, AttributeSet attrs,
                             CuestionarioPregunta question, RelevarFragment relevarFragment) {
      super(activity, attrs);
      this.question = question;
      this.fragment = relevarFragment;
      this.activity = activity;

      init();
      setViewEnable(true);
  }

  @Override
  public void init() {
    LayoutInflater inflater =
        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.item_question_picture, this, true);
    tvQuestion = findViewById(R.id.tv_question_question);
    ImageView btnTakePhoto = findViewById(R.id.btn_survey_take_photo);
    savedPicture = findViewById(R.id.ctv_survey_saved_picture);
    cont = findViewById(R.id.tv_question_cant_fotos);
    TextView tvMultiplesFotos = findViewById(R.id.tv_question_multiple_fotos);
    savedPicture.setVisibility(INVISIBLE);
    cont.setVisibility(GONE);
    cont.setBackgroundResource(R.drawable.green_circle);
    tvMultiplesFotos.setVisibility(GONE);

    tvQuestion.setText(question.getPregunta());
    btnTakePhoto.setOnClickListener(v -> {
        tomarImagen();
    });

    answers = new ArrayList<>();
    answered = false;
    if (question.isSoloUnaFoto()) {
      tvMultiplesFotos.setVisibility(GONE);
    } else {
      tvMultiplesFotos.setVisibility(VISIBLE);
    }


    if (question.isCondicionada()) {
      setVisibility(GONE);
      setObligatoria(false);
    } else {
      setObligatoria(question.isObligatoria());
    }
  }

  private void tomarImagen() {
    // With the camera roll allowed, the positive dialog button takes a photo and any other button
    // picks one from the gallery.
    if (question.isHabilitarCarrete()) {
      DialogManager.showDialog(activity, null, "", activity.getString(R.string.adjuntar_foto_pregunta),
              activity.getString(R.string.tomar_foto), activity.getString(R.string.adjuntar_foto),
              (dialog, which) -> {
                  if (DialogInterface.BUTTON_POSITIVE == which) {
                      fragment.tomarFotografia(getPosInList());
                  } else {
                      fragment.seleccionarFotografia(getPosInList());
                  }
              });
    } else {
        fragment.tomarFotografia(getPosInList());
    }
  }

  /**
   * Left empty, so enabling or disabling has no visible effect on this view.
   */
  public void setViewEnable(boolean enable) {
  }

  @Override
  public void setAnswer(Object objeto) {
    // The cast expects a list of strings or null. For single-photo questions each item replaces
    // the list, so only the last one stays. Otherwise only items not already present, compared
    // ignoring case, are appended. For example, [a.jpg] plus input [A.JPG, b.jpg] gives [a.jpg,
    // b.jpg].
    ArrayList<String> respuestas = (ArrayList<String>) objeto;
    if (respuestas != null && respuestas.size() > 0) {
      for (String respuesta : respuestas) {
        if (question.isSoloUnaFoto()) {
          answers.clear();
          answers.add(respuesta);
        } else {
          boolean existe = false;
          for (String guardada : answers) {
            if (guardada.equalsIgnoreCase(respuesta)) {
              existe = true;
              break;
            }
          }
          if (!existe) {
            answers.add(respuesta);
          }
        }
      }
      setAnswered(true);
    } else {
      // The counter is hidden before the answers it counts are cleared.
      setAnswered(false);
      answers.clear();
    }
  }

  @Override
  public ArrayList<String> getAnswer() {
    return answers;
  }

  @Override
  public boolean isAnswered() {
    return answered;
  }

  public boolean hasError() {
    return false;
  }

  private int getPosInList() {
    return posInList;
  }

  public void setPosInList(int posInList) {
    this.posInList = posInList;
  }

  /**
   * The badge is only touched for multi-photo questions whose answers list is non-empty. That is
   * why clearing the list must come after setAnswered(false).
   */
  public void setAnswered(boolean answered) {
    this.answered = answered;
    if (answered) {
      savedPicture.setVisibility(VISIBLE);
      if (!question.isSoloUnaFoto()) {
        if (answers.size() > 0) {
          cont.setVisibility(VISIBLE);
          cont.setBackgroundResource(R.drawable.green_circle);
          cont.setText(String.valueOf(answers.size()));
        }
      }
    } else {
      savedPicture.setVisibility(INVISIBLE);
      if (!question.isSoloUnaFoto()) {
        if (answers.size() > 0) {
          cont.setVisibility(GONE);
          cont.setText("");
        }
      }
    }
  }

  /**
   * Any type other than 1 shows the badge as a red X, even for single-photo questions. Type 1 only
   * swaps the background back to green and leaves the badge text and visibility for setAnswered to
   * set.
   */
  public void setQuestionColor(int type) {
    super.setQuestionColor(type);
    if (type != 1) {
      cont.setVisibility(VISIBLE);
      cont.setText("X");
      cont.setBackgroundResource(R.drawable.red_circle);
    } else {
      cont.setBackgroundResource(R.drawable.green_circle);
    }
  }
}
