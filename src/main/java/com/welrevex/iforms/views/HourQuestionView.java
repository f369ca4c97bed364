/*
 * Shows a question whose answer is a time of day chosen in a picker dialog rather than typed.
 * Tapping the answer field opens a 24-hour TimePickerDialog and writes the chosen time back as
 * "HH:mm". The field's text is the only state: getAnswer, isAnswered and setAnswer all read or
 * write it directly. init must run before setViewEnable, and the full constructor calls them in
 * that order.
 */
package com.welrevex.iforms.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.model.CuestionarioPregunta;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class HourQuestionView extends PreguntaView implements View.OnClickListener {

	private TextView etTexto;

	public HourQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated from XML: init() has not run, so setViewEnable would find no views.
	}

	public HourQuestionView(BaseActivity activity, CuestionarioPregunta question) {
		super(activity);
		this.activity = activity;
		this.question = question;
		init();
		setViewEnable(true);
	}

	@Override
	public void init() {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.item_question_hour, this, true);

		tvQuestion = findViewById(R.id.tv_question_text_question);
		tvQuestion.setText(question.getPregunta().trim());

		etTexto = findViewById(R.id.tv_question_text_answer);
		etTexto.setOnClickListener(this);

		// Conditional questions begin hidden and not mandatory, so an empty hidden one still
		// counts as answered.
		if (question.isCondicionada()) {
			setVisibility(View.GONE);
			setObligatoria(false);
		} else {
			setObligatoria(question.isObligatoria());
		}

	}

	@Override
	public ArrayList<String> getAnswer() {
		ArrayList<String> respuesta = new ArrayList<>();
		// An empty field gives an empty list, not a list holding "".
		if (etTexto.getText().toString().length() > 0) {
			respuesta.add(etTexto.getText().toString());
		}
		return respuesta;
	}

	@Override
	public void setAnswer(Object respuesta) {
		// Accepts either a list, whose first element is shown, or a plain String; anything else,
		// including null, clears the field.
		if (respuesta != null && respuesta instanceof ArrayList) {
			ArrayList respuestas = (ArrayList) respuesta;
			if (respuestas.size() > 0) {
				etTexto.setText((CharSequence) respuestas.get(0));
			} else {
				etTexto.setText("");
			}
		} else if (respuesta != null && respuesta instanceof String) {
			etTexto.setText(respuesta.toString());
		} else {
			etTexto.setText("");
		}
	}

	@Override
	public boolean hasError() {
		return false;
	}

	@Override
	public void setViewEnable(boolean enable) {
		if (enable) {
			tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.negro));
		} else {
			tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.grey_disable));
		}
		etTexto.setEnabled(enable);
	}

	@Override
	public boolean isAnswered() {
		if (etTexto.getText().toString().trim().length() > 0) {
			return true;
		}
		// A blank field passes only when the question is not mandatory.
		return !isObligatoria();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_question_text_answer) {
			// The picker opens at the current hour, with minutes set to 0.
			GregorianCalendar calendario = new GregorianCalendar();
			TimePickerDialog time = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hour, int minute) {
					// The "00" pattern pads each part to two digits, so hour 9 and minute 5 become
					// "09:05".
					DecimalFormat format = new DecimalFormat("00");
					String hora = format.format(hour) + ":" + format.format(minute);
					etTexto.setText(hora);
				}
			}, calendario.get(Calendar.HOUR_OF_DAY), 0, true);

			time.show();
		}
	}

}
