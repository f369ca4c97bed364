/*
 * Shows a numeric question in the shared price layout and sets its keyboard and input filter from
 * the question's type and decimal count. A percent sign is shown for percentage questions. Callers
 * read the typed text through getAnswer and isAnswered, and restore a saved answer with setAnswer.
 * Once a runnable is attached through setRunnable, every text change runs it, including text set
 * by setAnswer or cleared by getAnswer and isAnswered.
 */
package com.welrevex.iforms.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.util.DecimalFilter;
import com.welrevex.iforms.util.RunnableQuestion;

import java.util.ArrayList;

public class NumeroQuestionView extends PreguntaView {

  private EditText etNumero;

  public NumeroQuestionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Inflated from XML: init() has not run, so setViewEnable would find no views.
  }

  /**
   * question and activity must be assigned before init, which reads both. setViewEnable must come
   * after init because it uses the tvQuestion that init sets.
   */
  public NumeroQuestionView(BaseActivity activity, AttributeSet attrs,
      CuestionarioPregunta question) {
    super(activity, attrs);
    this.question = question;
    this.activity = activity;
    init();
    setViewEnable(true);
  }

  public NumeroQuestionView(BaseActivity activity, CuestionarioPregunta question) {
    super(activity);
    this.activity = activity;
    this.question = question;
    init();
    setViewEnable(true);
  }

  @Override
  public void init() {
    LayoutInflater inflater =
        (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.item_question_precio, this, true);

    tvQuestion = findViewById(R.id.item_question_precio_texto);
    TextView tvSimbolo = findViewById(R.id.item_question_precio_simbolo_text);
    tvQuestion.setText(question.getPregunta());
    etNumero = findViewById(R.id.item_question_precio_edit);
    // Type 12 with zero decimals gets a signed integer keyboard. Type 12 with decimals keeps the
    // layout's input type and only gets a DecimalFilter built with the question's decimal count.
    // Any other type gets an unsigned decimal keyboard and a DecimalFilter built with 2.
    if (question.getTipoPregunta() == 12) {
      if (question.getCantidadDecimales() == 0) {
        etNumero.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
      } else {
        etNumero.setFilters(new InputFilter[] {
                new DecimalFilter(question.getCantidadDecimales())
        });
      }
    } else {
      etNumero.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      etNumero.setFilters(new InputFilter[] {new DecimalFilter(2)});
    }

    // INVISIBLE, unlike GONE, keeps the symbol's space reserved in the layout.
    if (question.isEsPorcentaje()) {
      tvSimbolo.setText(R.string.porcentaje_simbolo);
      tvSimbolo.setVisibility(VISIBLE);
    } else {
      tvSimbolo.setVisibility(INVISIBLE);
    }


    // Conditional questions start hidden and not required. Showing them later through
    // PreguntaView.setVisibility(VISIBLE) restores the required flag from the question.
    if (question.isCondicionada()) {
      setVisibility(GONE);
      setObligatoria(false);
    } else {
      setObligatoria(question.isObligatoria());
    }
  }

  @Override
  public ArrayList<String> getAnswer() {
    ArrayList<String> respuesta = new ArrayList<>();
    // Blank or all-space text gives an empty list, and any other text is added untrimmed. A lone
    // '.' is cleared from the field before the text is read.
    if (etNumero.getText().toString().trim().length() > 0) {
      if (etNumero.getText().toString().trim().equals(".")) {
        etNumero.setText("");
      }
      respuesta.add(etNumero.getText().toString());
    }
    return respuesta;
  }

  @Override
  public void setAnswer(Object object) {
    // Only the first list element is used, and square brackets are stripped, so a stored '[12.5]'
    // shows as 12.5. Null, an empty list or any other type clears the field.
    if (object != null && object instanceof ArrayList) {
      ArrayList<String> respuestas = (ArrayList<String>) object;
      if (respuestas.size() > 0) {
        etNumero.setText(
            respuestas.get(0)
                .replace("[", "")
                .replace("]", ""));
      } else {
        etNumero.setText("");
      }
    } else if (object != null && object instanceof String) {
      etNumero.setText(object.toString()
          .replace("[", "")
          .replace("]", ""));
    } else {
      etNumero.setText("");
    }

  }

  @Override
  public void setViewEnable(boolean enable) {
    // Only the label color changes; the EditText stays editable in both cases.
    if (enable) {
      tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.negro));
    } else {
      tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.grey_disable));
    }
  }

  @Override
  public boolean isAnswered() {
    // Text must be an optional minus, digits and an optional fraction with digits. For example,
    // '-3.5' passes, while '3.' or '1e5' fail and are cleared. getAnswer runs first, so a lone '.'
    // is already blank here and fails the same way.
    if (getAnswer().size() > 0) {
      // The sign is accepted, since type 12 with no decimals takes signed input.
      if (!etNumero.getText().toString().trim().matches("-?\\d+(?:\\.\\d+)?")) {
        etNumero.setText("");
        return false;
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void setRunnable(RunnableQuestion runnable) {
    super.setRunnable(runnable);
    // Each non-null call adds one more watcher. Watchers call getRunnable() at edit time, so they
    // run whichever runnable is stored then.
    if (runnable != null) {
      TextWatcher changeText = new TextWatcher() {
        public void afterTextChanged(Editable s) {
          getRunnable().run();
        }

        public void beforeTextChanged(CharSequence str, int start, int before, int count) {
        }

        public void onTextChanged(CharSequence str, int start, int before, int count) {
        }
      };
      etNumero.addTextChangedListener(changeText);
    }
  }

  @Override
  public boolean hasError() {
    // No range check is done for this view; input checks happen only in isAnswered.
    return false;
  }
}
