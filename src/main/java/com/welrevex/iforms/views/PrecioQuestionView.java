/*
 * Shows a price question in the shared price layout, with a fixed currency symbol and a decimal
 * keyboard. For type 3 questions whose range bounds differ, hasError checks the parsed value
 * against the range and puts an error message on the field. The focus listener re-checks a shown
 * error when the field loses focus. isAnswered rewrites the text in Double form.
 * setKeylistenerCondicional attaches or detaches a watcher that runs the stored runnable on every
 * text change.
 */
package com.welrevex.iforms.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.model.CuestionarioPregunta;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PrecioQuestionView extends PreguntaView implements View.OnFocusChangeListener {

  private EditText etNumero;
  /**
   * Holds the most recently added watcher so the remove branch can detach it; only that one is
   * tracked.
   */
  private TextWatcher changeText;

  public PrecioQuestionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Inflated from XML: init() has not run, so setViewEnable would find no views.
  }

  public PrecioQuestionView(BaseActivity activity, AttributeSet attrs,
      CuestionarioPregunta question) {
    super(activity, attrs);
    this.question = question;
    this.activity = activity;
    init();
    setViewEnable(true);
  }

  public PrecioQuestionView(BaseActivity activity, CuestionarioPregunta question) {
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
    // The focus listener is attached only for type 3 with a range that is not all zero and whose
    // bounds differ. For example, 0–0 or 5–5 gets none, while 0–100 gets one.
    if (question.getTipoPregunta() == 3) {
      if (question.getRangoMinimo() != 0 || question.getRangoMaximo() != 0) {
        if (question.getRangoMinimo() != question.getRangoMaximo()) {
          etNumero.setOnFocusChangeListener(this);
        }
      }
    }

    etNumero.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    tvSimbolo.setText(R.string.precio_simbolo);
    tvSimbolo.setVisibility(VISIBLE);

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
    // Any non-blank text is returned untrimmed, with no numeric check.
    if (etNumero.getText().toString().trim().length() > 0) {
      respuesta.add(etNumero.getText().toString());
    }
    return respuesta;
  }

  @Override
  public void setAnswer(Object object) {
    // Only the first list element is used, with square brackets stripped. Null, an empty list or
    // another type clears the field.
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
    if (enable) {
      tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.negro));
    } else {
      tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.grey_disable));
    }
  }

  @Override
  public boolean isAnswered() {
    // Any non-blank text counts as answered, even text that does not parse. Parsable text is
    // rewritten through Double, so '12' becomes '12.0' and '1e3' becomes '1000.0'. The rewrite
    // fires an attached watcher.
    if (getAnswer().size() > 0) {
      try {
        double valor = Double.parseDouble(etNumero.getText().toString().trim());
        etNumero.setText(String.valueOf(valor));
      } catch (Exception ex) {
        Log.e("PrecioQuestionView", ex.toString());
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean hasError() {
    // The old error is cleared first, so a value now in range loses its message. Only type 3 with
    // differing bounds is checked, and the bounds are inclusive: range 1–10 accepts 1 and 10 but
    // rejects 10.01. A blank optional field passes, while a blank required field fails because
    // parsing the empty string throws.
    etNumero.setError(null);
    if (question.getTipoPregunta() == 3) {
      if (question.getRangoMaximo() != question.getRangoMinimo()) {

        if (isObligatoria() || etNumero.getText().toString().trim().length() > 0) {
          boolean valid = false;
          try {
            double valor = Double.parseDouble(etNumero.getText().toString().trim());
            if (valor >= question.getRangoMinimo() && valor <= question.getRangoMaximo()) {
              valid = true;
            }
          } catch (Exception ex) {
            Log.e("PrecioQuestionView", ex.toString());
          }

          if (!valid) {
            String mensaje = activity.getString(R.string.validacion_rango_precio);
            // The template's %1 and %2 get the bounds with two decimals, for example 5 becomes
            // 5.00 and 1234.5 becomes 1234.50.
            DecimalFormat format = new DecimalFormat("#####0.00");
            mensaje = mensaje.replace("%1", format.format(question.getRangoMinimo()))
                .replace("%2", format.format(question.getRangoMaximo()));

            etNumero.setError(mensaje);
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // This runs only when focus leaves with an error already shown, so it never raises a first
    // error. It re-validates with the same inclusive range as hasError. An optional field left
    // blank keeps the error cleared by the first setError(null).
    if (!hasFocus) {
      if (etNumero.getError() != null) {
        etNumero.setError(null);
        if (isObligatoria() || etNumero.getText().toString().trim().length() > 0) {
          boolean valid = false;
          try {
            double valor = Double.parseDouble(etNumero.getText().toString().trim());
            if (valor >= question.getRangoMinimo() && valor <= question.getRangoMaximo()) {
              valid = true;
            }
          } catch (Exception ex) {
            Log.e("PrecioQuestionView", ex.toString());
          }

          if (valid) {
            etNumero.setError(null);
          } else {
            String mensaje = activity.getString(R.string.validacion_rango_precio);
            DecimalFormat format = new DecimalFormat("#####0.00");
            mensaje = mensaje.replace("%1", format.format(question.getRangoMinimo()))
                .replace("%2", format.format(question.getRangoMaximo()));

            etNumero.setError(mensaje);
          }
        }
      }
    }
  }

  /**
   * True with a stored runnable adds a new watcher and remembers it in changeText. False, or no
   * stored runnable, removes the remembered watcher.
   */
  public void setKeylistenerCondicional(boolean agregarKeyListener) {
    if (agregarKeyListener && getRunnable() != null) {
      changeText = new TextWatcher() {
        public void afterTextChanged(Editable s) {
          getRunnable().run();
        }

        public void beforeTextChanged(CharSequence str, int start, int before, int count) {
        }

        public void onTextChanged(CharSequence str, int start, int before, int count) {
        }
      };
      etNumero.addTextChangedListener(changeText);
    } else {
      etNumero.removeTextChangedListener(changeText);
    }
  }
}
