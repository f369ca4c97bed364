package com.welrevex.iforms.util;

import android.view.View;

import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.views.PreguntaView;

import java.util.List;

/**
 * Shows or hides the conditioned questions according to the answer of the question that
 * conditions them. Each conditioned one compares its CondicionadaCondicion with the answer using
 * its CondicionadaOperacion.
 */
public class RunnableQuestion implements Runnable {
    public static final int OPERACION_IGUAL = 1;
    public static final int OPERACION_DISTINTO = 2;
    public static final int OPERACION_MAYOR = 3;
    public static final int OPERACION_MENOR = 4;
    public static final int OPERACION_MAYOR_IGUAL = 5;
    public static final int OPERACION_MENOR_IGUAL = 6;

    private final MainActivity activity;
    private final PreguntaView condicionante;
    private final List<PreguntaView> condicionadas;

    public RunnableQuestion(MainActivity activity, PreguntaView condicionante, List<PreguntaView> condicionadas) {
        this.activity = activity;
        this.condicionante = condicionante;
        this.condicionadas = condicionadas;
    }

    @Override
    public void run() {
        Object respuesta = condicionante.getVisibility() == View.VISIBLE ? condicionante.getAnswer() : null;
        for (PreguntaView condicionada : condicionadas) {
            condicionada.setVisibility(cumple(condicionada.getQuestion(), respuesta) ? View.VISIBLE : View.GONE);
            // A conditioned question may condition others: they are updated in turn.
            if (condicionada.getRunnable() != null)
                condicionada.getRunnable().run();
        }
    }

    /**
     * The answer is a list of texts (yes/no "0"/"1"/"-1", option indexes or numbers); with
     * several answers one match is enough. With no answer no condition holds.
     */
    static boolean cumple(CuestionarioPregunta pregunta, Object respuesta) {
        if (!(respuesta instanceof List) || pregunta.getCondicionadaCondicion() == null)
            return false;
        String condicion = pregunta.getCondicionadaCondicion().trim();
        for (Object valor : (List<?>) respuesta) {
            if (valor != null && compara(valor.toString().trim(), condicion, pregunta.getCondicionadaOperacion()))
                return true;
        }
        return false;
    }

    private static boolean compara(String valor, String condicion, int operacion) {
        if (valor.length() == 0)
            return false;
        int comparacion;
        try {
            comparacion = Double.compare(Double.parseDouble(valor), Double.parseDouble(condicion));
        } catch (NumberFormatException e) {
            comparacion = valor.compareToIgnoreCase(condicion);
        }
        switch (operacion) {
            case OPERACION_DISTINTO:
                return comparacion != 0;
            case OPERACION_MAYOR:
                return comparacion > 0;
            case OPERACION_MENOR:
                return comparacion < 0;
            case OPERACION_MAYOR_IGUAL:
                return comparacion >= 0;
            case OPERACION_MENOR_IGUAL:
                return comparacion <= 0;
            default:
                return comparacion == 0;
        }
    }
}
