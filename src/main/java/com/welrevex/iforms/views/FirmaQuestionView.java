/*
 * Shows a signature question made of a label, a button that hands signature capture to the owning
 * fragment, and an image that becomes visible once the question counts as answered. The fragment
 * receives the view's position from setPosInList, so that index must be set before the button is
 * tapped; until then it stays 0. Stored answers and the answered flag change together in
 * setAnswer, which calls setAnswered to show or hide the image.
 */
package com.welrevex.iforms.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.fragment.RelevarFragment;

import java.util.ArrayList;

public class FirmaQuestionView extends PreguntaView {

	/**
	 * Holds at most one entry, because setAnswer clears the list before each add. getAnswer
	 * returns this same list, not a copy.
	 */
	private ArrayList<String> answers;
	private boolean answered;
	private final RelevarFragment fragment;
	private int posInList;
	private ImageView savedPicture;

	public FirmaQuestionView(BaseActivity activity, CuestionarioPregunta question, RelevarFragment fragment) {
		super(activity);
		this.question = question;
		this.fragment = fragment;
		this.activity = activity;
		init();
		setViewEnable(true);
	}

	public FirmaQuestionView(BaseActivity activity, AttributeSet attrs, CuestionarioPregunta question, RelevarFragment fragment) {
		super(activity, attrs);
		this.question = question;
		this.fragment = fragment;
		this.activity = activity;
		init();
		setViewEnable(true);
	}

	@Override
	public void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_question_firma, this, true);
		tvQuestion = findViewById(R.id.tv_question_question);
		ImageView btnRegister = findViewById(R.id.btn_survey_registrar_firma);
		savedPicture = findViewById(R.id.ctv_survey_saved_picture);
		// INVISIBLE rather than GONE keeps the image's layout space, so the row does not resize
		// when a signature appears.
		savedPicture.setVisibility(View.INVISIBLE);

		tvQuestion.setText(question.getPregunta());

		btnRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.registrarFirma(getPosInList());
			}
		});

		answers = new ArrayList<>();
		answered = false;

		// Conditional questions start hidden and are never mandatory while hidden.
		if (question.isCondicionada()) {
			setVisibility(View.GONE);
			setObligatoria(false);
		} else {
			setObligatoria(question.isObligatoria());
		}

	}

	@Override
	public void setAnswer(Object answer) {
		ArrayList list = (ArrayList) answer;
		if (list != null && list.size() > 0) {
			// Clearing inside the loop keeps only the last element; for example, ["a","b"] leaves
			// ["b"].
			for (String item : (ArrayList<String>) list) {
				answers.clear();
				answers.add(item);
			}
			setAnswered(true);
		} else {
			answers.clear();
			setAnswered(false);
		}
	}

	@Override
	public boolean hasError() {
		return false;
	}

	@Override
	public ArrayList<String> getAnswer() {
		return answers;
	}

	/**
	 * This method is empty, so the constructors' setViewEnable(true) call has no effect here.
	 */
	@Override
	public void setViewEnable(boolean enabled) {
	}

	@Override
	public boolean isAnswered() {
		return answered;
	}

	private int getPosInList() {
		return posInList;
	}

	public void setPosInList(int posInList) {
		this.posInList = posInList;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
		if (answered){
			savedPicture.setVisibility(View.VISIBLE);
		} else {
			savedPicture.setVisibility(View.INVISIBLE);
		}
	}

}
