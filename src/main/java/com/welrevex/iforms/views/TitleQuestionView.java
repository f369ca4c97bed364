/*
 * A form section header that shows the question text and collects child question views in
 * layoutContainer through the overridden addView. A type 1 title built with showExpand gets a
 * clickable arrow. Clicking it runs showHideSections, which collapses or expands the container
 * with a slide and tells the RelevarFragment to show or hide sections of the question's page. A
 * title never blocks validation: isAnswered is always true, hasError is always false, and it holds
 * no answer.
 */
package com.welrevex.iforms.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.fragment.RelevarFragment;

import java.util.ArrayList;

/**
 * Section title. Child question views are added into layoutContainer, which starts collapsed when
 * the title can expand it.
 */
public class TitleQuestionView extends PreguntaView implements View.OnClickListener {

    private LinearLayout layoutContainer;
    /**
     * Set only by the four-argument constructor. showHideSections calls it without a null check.
     */
    private RelevarFragment fragment;
    /**
     * Left false by the other constructors, so their container starts visible and the title gets
     * no click listener.
     */
    private boolean showExpand;

    public TitleQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated from XML: init() has not run, so setViewEnable would find no views.
    }

    public TitleQuestionView(BaseActivity activity, AttributeSet attrs, CuestionarioPregunta question) {
        super(activity, attrs);
        this.question = question;
        this.activity = activity;
        init();
        setViewEnable(true);
    }

    public TitleQuestionView(BaseActivity activity, RelevarFragment fragment, CuestionarioPregunta question, boolean showExpand) {
        super(activity);
        this.activity = activity;
        this.question = question;
        this.fragment = fragment;
        this.showExpand = showExpand;
        init();
        setViewEnable(true);
    }

    @Override
    public void init() {
        LayoutInflater inflater =
            (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation attaches through the two-argument addView, so it bypasses the one-argument
        // override below, which needs layoutContainer to be set.
        inflater.inflate(R.layout.item_question_title, this, true);
        tvQuestion = findViewById(R.id.tv_question_question);

        layoutContainer = findViewById(R.id.tv_question_layout);
        // Only a title that can expand starts collapsed; any other shows what is added to it.
        layoutContainer.setVisibility(showExpand ? View.GONE : View.VISIBLE);
        // type 1: collapsible title, type 2: plain title
        if(question.getTipoPregunta() == 1){
            if(showExpand){
                tvQuestion.setOnClickListener(this);
                tvQuestion.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
            }
            else{
                tvQuestion.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            tvQuestion.setText(question.getPregunta().trim());
        }else if(question.getTipoPregunta() == 2){
            setViewEnable(false);
            tvQuestion.setBackgroundResource(R.color.blanco);
            tvQuestion.setText(question.getPregunta().trim());
            // The gravity flags share no bits, so adding them gives the same value as OR-ing them:
            // 0x03 + 0x10 = 0x13.
            tvQuestion.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
        }
        // A blank title hides only the text. The container and its children stay visible.
        if(question.getPregunta().trim().length() == 0) {
            tvQuestion.setVisibility(GONE);
        }
        // Hiding the title view also hides every child question placed in its container.
        if(question.isCondicionada()){
            this.setVisibility(View.GONE);
        }

    }

    @Override
    public void setViewEnable(boolean mode){
        if(mode){
            tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.negro));
        }else{
            tvQuestion.setTextColor(ContextCompat.getColor(activity, R.color.grey_disable));
        }
    }

    @Override
    public boolean hasError() {
        return false;
    }

    @Override
    public boolean isAnswered() {
        return true;
    }

    @Override
    public void setAnswer(Object o) {

    }

    @Override
    public ArrayList<String> getAnswer() {
        return null;
    }

    public void setError(String string){
        // The error is shown on the title text, since a title has no input of its own.
        tvQuestion.setError(string);
    }

    @Override
    public void addView(View view){
        // Only the one-argument form is redirected. Every child added this way goes into the
        // collapsible container, not next to the title.
        layoutContainer.addView(view);
    }

    @Override
    public void onClick(View view) {
        // Only tvQuestion registers this listener, and only when showExpand is true.
        if(view.getId() == R.id.tv_question_question){
            showHideSections();
        }
    }

    public void showHideSections(){
        if(layoutContainer.getVisibility() == View.VISIBLE) {
            tvQuestion.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
            // Captured before the slide wraps the container in a frame, and applied again in the
            // end listener once the container is back in its parent.
            ViewGroup.LayoutParams params = layoutContainer.getLayoutParams();
            new SlideOutUnderneathAnimation(layoutContainer).setDirection(Animation.DIRECTION_UP).setListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutContainer.setLayoutParams(params);
                    layoutContainer.setVisibility(GONE);
                    // The fragment gets true after a collapse and false before an expand, with the
                    // question's page both times.
                    fragment.showSecciones(true, getQuestion().getPagina());
                }
            }).animate();
        } else{
            tvQuestion.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_up_float, 0);
            // Unlike collapsing, where the fragment and the visibility change wait for the
            // animation to end, expanding updates both before the slide starts.
            fragment.showSecciones(false, getQuestion().getPagina());
            layoutContainer.setVisibility(View.VISIBLE);
            new SlideInUnderneathAnimation(layoutContainer).setDirection(Animation.DIRECTION_UP).animate();
        }
    }

    public boolean isShowExpand() {
        return showExpand;
    }

    public LinearLayout getLayoutContainer(){
        return this.layoutContainer;
    }


}
