/*
 * Shows a choice question of type 10 as either a single-choice or a multi-choice spinner, picked
 * by the question's multiple-selection flag, with the other spinner hidden. The possible answers
 * come from one string split on the "&|&" separator and converted from HTML to plain text. Answers
 * travel as lists of item indices in string form: getAnswer builds them from the visible spinner
 * and setAnswer parses them back into it. For any other question type neither spinner is filled,
 * getAnswer returns an empty list and setAnswer does nothing.
 */
package com.welrevex.iforms.views;

import android.content.Context;
import android.os.Build;
import android.text.Html;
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

public class MultipleChoiceQuestionView extends PreguntaView implements MultiSpinner.MultiSpinnerListener {

	private SingleSpinner singleSpinner;
	private MultiSpinner multiSpinner;

	public MultipleChoiceQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated from XML: init() has not run, so setViewEnable would find no views.
	}

	public MultipleChoiceQuestionView(BaseActivity activity, CuestionarioPregunta question) {
		super(activity);
		this.activity = activity;
		this.question = question;
		init();
		setViewEnable(true);
	}

	@Override
	public void init() {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_question_multiplechoice, this, true);

		tvQuestion = findViewById(R.id.tv_question_choice_question);
		tvQuestion.setText(question.getPregunta());

		singleSpinner = findViewById(R.id.tv_question_simple_spinner);
		multiSpinner = findViewById(R.id.tv_question_multiple_spinner);

		ArrayList<String> items = new ArrayList<>();
		if (question.getTipoPregunta() == 10 && !question.isSeleccionMultiple()) {
			// The regex escapes the pipe, so "Yes&|&No" splits into ["Yes", "No"].
			String respuestas[] = question.getRespuestasPosibles().split("&\\|&");
			singleSpinner.setVisibility(View.VISIBLE);
			multiSpinner.setVisibility(View.GONE);
			for (String item : respuestas) {
				// Html.fromHtml turns markup into plain text, so "a&amp;b" becomes "a&b"; the
				// overload with a mode flag is used from Android N on.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					items.add(Html.fromHtml(item, Html.FROM_HTML_MODE_LEGACY).toString());
				} else {
					//noinspection deprecation
					items.add(Html.fromHtml(item).toString());
				}
			}
			// Mandatory questions use the sin_responder string as the spinner's placeholder, and
			// optional ones use seleccione.
			if (question.isObligatoria()) {
				singleSpinner.setItems(items, activity.getString(R.string.sin_responder), question.getPregunta());
			} else {
				singleSpinner.setItems(items, activity.getString(R.string.seleccione), question.getPregunta());
			}
		} else if (question.getTipoPregunta() == 10 && question.isSeleccionMultiple()) {
			singleSpinner.setVisibility(View.GONE);
			multiSpinner.setVisibility(View.VISIBLE);
			String respuestas[] = question.getRespuestasPosibles().split("&\\|&");
			for (String respuesta : respuestas) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					items.add(Html.fromHtml(respuesta, Html.FROM_HTML_MODE_LEGACY).toString());
				} else {
					//noinspection deprecation
					items.add(Html.fromHtml(respuesta).toString());
				}
			}
			if (question.isObligatoria()) {
				multiSpinner.setItems(items, activity.getString(R.string.sin_responder), this, question.getPregunta());
			} else {
				multiSpinner.setItems(items, activity.getString(R.string.seleccione), this, question.getPregunta());
			}
		}

		// Conditional questions start hidden and not mandatory, so isAnswered accepts them while
		// they are empty.
		if (question.isCondicionada()) {
			setVisibility(View.GONE);
			setObligatoria(false);
		} else {
			setObligatoria(question.isObligatoria());
		}

	}


	@Override
	public ArrayList<String> getAnswer() {
		ArrayList<String> answer = new ArrayList<>();
		if (question.getTipoPregunta() == 10 && !question.isSeleccionMultiple()) {
			// A negative index adds no entry, so an empty list means nothing was chosen.
			if (singleSpinner.getSelectedItemIndex() >= 0) {
				answer.add(singleSpinner.getSelectedItemIndex() + "");
			}
		} else if (question.getTipoPregunta() == 10 && question.isSeleccionMultiple()) {
			if (multiSpinner.getSelectedItemIndex().size() >= 1) {
				for (Integer item : multiSpinner.getSelectedItemIndex()) {
					answer.add(item + "");
				}
			} else {
				// An empty multiple selection is stored as the single entry "-1" rather than as an
				// empty list.
				answer.add("-1");
			}
		}
		return answer;
	}

	@Override
	public void setAnswer(Object answer) {
		ArrayList<String> entrada = (ArrayList<String>) answer;

		if (entrada == null) {
			entrada = new ArrayList<>();
		}

		if (question.getTipoPregunta() == 10 && !question.isSeleccionMultiple()) {
			int index = -1;
			if (entrada.size() > 0) {
				// Only the first entry is read, and it must parse as an integer.
				index = Integer.parseInt(entrada.get(0));
			}
			singleSpinner.setSelectedItemIndex(index);
		} else if (question.getTipoPregunta() == 10 && question.isSeleccionMultiple()) {
			// The selection's size follows the loaded items, so input indices outside that range
			// are dropped.
			int tamanio = multiSpinner.getItems().size();
			boolean[] selected = new boolean[tamanio];
			if (entrada.size() > 0) {
				for (int i = 0; i < tamanio; i++) {
					selected[i] = false;
					for (String item : entrada) {
						// Entries are trimmed before comparing; for example, [" 0", "2"] with
						// three items gives {true, false, true}.
						if (item.trim().equals(String.valueOf(i))) {
							selected[i] = true;
							break;
						}
					}
				}
				multiSpinner.setSelectedMultiSpinner(selected);
			} else {
				for (int i = 0; i < tamanio; i++) {
					selected[i] = false;
				}
				multiSpinner.setSelectedMultiSpinner(selected);
			}
		}
	}

	@Override
	public boolean hasError() {
		return false;
	}

	@Override
	public void setViewEnable(boolean enabled) {
		if (enabled) {
			tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.negro));
		} else {
			tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.grey_disable));
		}

		if (question.getTipoPregunta() == 10 && !question.isSeleccionMultiple()) {
			// The null checks guard against spinners that init did not find.
			if (singleSpinner != null) {
				singleSpinner.setEnabled(enabled);
			}
		}
		if (question.getTipoPregunta() == 10 && question.isSeleccionMultiple()) {
			if (multiSpinner != null) {
				multiSpinner.setEnabled(enabled);
			}
		}
	}

	/**
	 * MultiSpinner calls this on every refresh; no action is needed here because getAnswer reads
	 * the spinner directly.
	 */
	@Override
	public void onItemsSelected(boolean[] selected) {

	}

	public int getSingleSelectedItem() {
		if (question.getTipoPregunta() == 10 && !question.isSeleccionMultiple()) {
			if (singleSpinner != null) {
				return singleSpinner.getSelectedItemIndex();
			}
		}
		return -1;
	}

	public ArrayList<Integer> getMultipleSelectedItem() {
		if (question.getTipoPregunta() == 10 && question.isSeleccionMultiple()) {
			if (multiSpinner != null) {
				return multiSpinner.getSelectedItemIndex();
			}
		}
		// Returns null rather than an empty list when the question is not multiple choice.
		return null;
	}

	@Override
	public boolean isAnswered() {
		// The "-1" of an empty multiple selection is no answer.
		if (getAnswer().size() > 0 && !getAnswer().contains("-1")) {
			return true;
		}
		return !isObligatoria();
	}

	@Override
	public void setRunnable(RunnableQuestion runnable) {
		// Both spinners receive the same runnable; the multi spinner runs it after each summary
		// refresh.
		super.setRunnable(runnable);
		if (multiSpinner != null) {
			multiSpinner.setRunnable(runnable);
		}
		if (singleSpinner != null) {
			singleSpinner.setRunnable(runnable);
		}
	}
}
