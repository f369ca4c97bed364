/*
 * Shows a read-only image, optionally captioned by the question text, that opens in a full-screen
 * zoom activity when tapped. It collects no answer: setAnswer ignores its input, getAnswer returns
 * null and isAnswered is always true, so it never holds up a form. Only the caption color reacts
 * to setViewEnable.
 */
package com.welrevex.iforms.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.ImagenZoomActivity;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.util.Tools;

import java.util.ArrayList;

public class ImageQuestionView extends PreguntaView implements View.OnClickListener {

	public ImageQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated from XML: init() has not run, so setViewEnable would find no views.
	}

	public ImageQuestionView(BaseActivity activity, CuestionarioPregunta question) {
		super(activity);
		this.activity = activity;
		this.question = question;
		init();
		setViewEnable(true);
	}

	public ImageQuestionView(BaseActivity activity, AttributeSet attrs, CuestionarioPregunta question) {
		super(activity, attrs);
		this.question = question;
		this.activity = activity;
		init();
		setViewEnable(true);
	}

	@Override
	public void init() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_question_image, this, true);
		tvQuestion = findViewById(R.id.tv_question_question);
		ImageView image = findViewById(R.id.tv_question_image);

		tvQuestion.setText(question.getPregunta().trim());

		// A blank question text hides the caption entirely, leaving only the image.
		if (question.getPregunta().trim().length() == 0) {
			tvQuestion.setVisibility(View.GONE);
		}

		// The image is loaded by the question's file id, the same id later passed to the zoom
		// screen.
		Tools.loadImage(question.getArchivoId(), "FormsImagen_", image, null, activity);

		//noinspection Convert2Lambda
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, ImagenZoomActivity.class);
				intent.putExtra(ImagenZoomActivity.PARAM_ARCHIVO_ID, question.getArchivoId());
				activity.startActivity(intent);
				// Replaces the default activity transition with the app's own open and close
				// animations.
				activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});

		// Hidden when conditional; unlike answerable questions, the mandatory flag is left
		// untouched, since isAnswered ignores it.
		if (question.isCondicionada()) {
			setVisibility(View.GONE);
		}
	}

	@Override
	public boolean hasError() {
		return false;
	}

	@Override
	public void setAnswer(Object answer) {

	}

	@Override
	public ArrayList<String> getAnswer() {
		// Callers must handle null, because this view has no answer list at all.
		return null;
	}

	@Override
	public void setViewEnable(boolean enabled) {
		if (enabled) {
			tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.negro));
		} else {
			tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.grey_disable));
		}
	}

	@Override
	public boolean isAnswered() {
		return true;
	}

	@Override
	public void onClick(View v) {
	}
}
