/*
 * A three-state yes/no button. Each click moves the stored answer forward and swaps the background
 * drawable to match. An optional Runnable runs after every click and after every programmatic set,
 * so callers can react to either. The answer starts at -1 (unanswered) and is read back as a
 * one-element string list.
 */
package com.welrevex.iforms.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.welrevex.iforms.R;

import java.util.ArrayList;

public class ButtonSiNo extends AppCompatButton implements View.OnClickListener {

    private Runnable runnableOnClick;
    private String question;
    /**
     * Set by any click and never cleared, not even by setRespuestas; sumaPuntos reports it.
     */
    private boolean selected=false;
    /**
     * Public, so it can be read or written directly. A value outside -1..1 matches no switch case,
     * so a click then leaves the answer and background unchanged but still sets selected and runs
     * the callback.
     */
    public int respuesta;


    public ButtonSiNo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackgroundResource(R.drawable.boton_sinresponder);
        setOnClickListener(this);

        respuesta=-1;
    }

    public ButtonSiNo(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.boton_sinresponder);
        setOnClickListener(this);

        respuesta=-1;
    }

    public ButtonSiNo(Context context) {
        super(context);
        setBackgroundResource(R.drawable.boton_sinresponder);
        setOnClickListener(this);

        respuesta=-1;
    }

    @Override
    public void onClick(View v) {
        selected=true;
        //si vale 0 es si y si vale 1 es no

        /*----------------------------------------------------------------
        |  Description:  Manejo de botones si-no con 3 estados:
        |                1. sin responder = vale -1
        |                2. si = vale 0
        |                3. no = vale 1
        ----------------------------------------------------------------*/
        switch (respuesta){
            // A click never returns the button to -1: the first click gives yes (0), and later
            // clicks toggle between no (1) and yes.
            case -1:
                respuesta=0;
                setBackgroundResource(R.drawable.boton_si);
                break;

            case 0:
                respuesta=1;
                setBackgroundResource(R.drawable.boton_no);
                break;

            case 1:
                respuesta=0;
                setBackgroundResource(R.drawable.boton_si);
                break;
        }

        if(runnableOnClick!=null)
            runnableOnClick.run();
    }

    /**
     * Always holds exactly one element, for example ["-1"] when the button is unanswered.
     */
    public ArrayList<String> getRespuestas(){
        ArrayList<String> respuestas= new ArrayList<>();
        respuestas.add(String.valueOf(respuesta));
        return respuestas;
    }

    /**
     * Any string other than "0" or "1" resets the button to unanswered, and a null argument throws
     * from equals. The callback also runs here, so restoring a saved answer triggers it just as a
     * click does.
     */
    public void setRespuestas(String respuesta){
        if(respuesta.equals("0")) {
            this.respuesta = 0;
            setBackgroundResource(R.drawable.boton_si);
        } else if (respuesta.equals("1")) {
            this.respuesta = 1;
            setBackgroundResource(R.drawable.boton_no);
        } else {
            setBackgroundResource(R.drawable.boton_sinresponder);
            this.respuesta = -1;
        }

        if(runnableOnClick!=null)
            runnableOnClick.run();

    }

    public String getQuestion(){
        return question;
    }

    public void setQuestion(String question){
        this.question=question;
    }

    public void  setRunnable(Runnable runnable){
        runnableOnClick=runnable;
    }

    public Runnable getRunnable(){
        return  runnableOnClick;
    }

    public boolean sumaPuntos(){
        return  selected;
    }
}
