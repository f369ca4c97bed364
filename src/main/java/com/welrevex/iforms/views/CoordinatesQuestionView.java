/*
 * Question view that captures a GPS position. Pressing the location button shows a spinner and
 * calls the GeolocalizationManager's getCoordinates with this view. The public setSavedLocation
 * marks the answer saved, hides the spinner, shows a check mark and toasts the values. The manager
 * also holds the latitude and longitude that getAnswer reads, so setAnswer restores saved values
 * into it. The answered state comes from the savedLocation flag alone.
 */
package com.welrevex.iforms.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.GeolocalizationManager;

import java.util.ArrayList;

public class CoordinatesQuestionView extends PreguntaView {

    /**
     * The only input to isAnswered, and it decides whether getAnswer returns anything.
     */
    private boolean savedLocation = false;
    private ProgressBar progressBar;
    private ImageView btnLocation;
    private ImageView check;
    private GeolocalizationManager geolocalizationManager;

    public CoordinatesQuestionView(Context context, AttributeSet attrs, CuestionarioPregunta cuestionarioPregunta, MainActivity activity) {
        super(context, attrs);
        this.question = cuestionarioPregunta;
        this.activity = activity;
        init();
        setViewEnable(true);
    }

    public CoordinatesQuestionView(Context context, CuestionarioPregunta cuestionarioPregunta, MainActivity activity) {
        super(context);
        this.question = cuestionarioPregunta;
        this.activity = activity;
        init();
        setViewEnable(true);
    }

    @Override
    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_question_coordinates, this, true);

        tvQuestion = findViewById(R.id.tv_question_question);
        btnLocation = findViewById(R.id.btn_survey_coordinates);
        check = findViewById(R.id.check_coordinates);
        progressBar = findViewById(R.id.progressBar_getting_coordinates);
        progressBar.setVisibility(View.INVISIBLE);
        check.setVisibility(View.INVISIBLE);
        tvQuestion.setText(question.getPregunta());
        // One manager is created per view from the activity, and it holds this question's latitude
        // and longitude.
        geolocalizationManager = new GeolocalizationManager(activity);
        btnLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                progressBar.setVisibility(VISIBLE);
                geolocalizationManager.getCoordinates(CoordinatesQuestionView.this);
            }
        });

        if (question.isCondicionada()) {
            setVisibility(View.GONE);
            setObligatoria(false);
        } else {
            setObligatoria(question.isObligatoria());
        }
    }

    public void setSavedLocation(){
        // Shows the values as "lat | lon" with spaces, unlike the "lat|lon" form that getAnswer
        // produces.
        DialogManager.showToastShort(this, geolocalizationManager.getLatitud() + " | " + geolocalizationManager.getLongitud());
        savedLocation = true;
        progressBar.setVisibility(INVISIBLE);
        check.setVisibility(VISIBLE);
    }

    @Override
    public void setViewEnable(boolean enable) {
        btnLocation.setEnabled(enable);

        if (enable) {
            tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.negro));
        } else {
            tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.grey_disable));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setAnswer(Object respuestas) {
        ArrayList<String> answers = (ArrayList<String>) respuestas;

        // Expects exactly two strings, latitude then longitude. Null or any other size clears the
        // flag but leaves the check mark and the manager's stored values untouched.
        if (answers == null || answers.size() != 2) {
            savedLocation = false;
        } else {
            savedLocation = true;
            check.setVisibility(VISIBLE);
            // A parse failure is only logged and the flag stays true. getAnswer then reports
            // whatever the manager holds, for example a new latitude with the old longitude if
            // only the second value fails to parse.
            try {
                geolocalizationManager.setLatitud(Double.parseDouble(answers.get(0).trim()));
                geolocalizationManager.setLongitud(Double.parseDouble(answers.get(1).trim()));
            } catch (Exception e) {
                Log.e(getClass().getName(), e.toString());
            }
        }
    }

    @Override
    public boolean hasError() {
        return false;
    }

    /**
     * Only shows the spinner; no location request starts here.
     */
    public void startGetCoordinates(){
        progressBar.setVisibility(VISIBLE);
    }

    public void stopGetCoordinates(){
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    public Object getAnswer() {
        // Returns one string "lat|lon" with no spaces, for example "-34.6|-58.4", or an empty list
        // when nothing is saved; setAnswer instead takes the two values as separate list entries.
        ArrayList<String> answers = new ArrayList<>();

        if (savedLocation)
            answers.add(String.valueOf(geolocalizationManager.getLatitud())+"|"+String.valueOf(geolocalizationManager.getLongitud()));

        return answers;
    }

    @Override
    public boolean isAnswered() {
        return savedLocation;
    }
}
