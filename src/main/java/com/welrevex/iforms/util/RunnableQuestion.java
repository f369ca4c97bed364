package com.welrevex.iforms.util;

import android.view.View;

import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.views.PreguntaView;

import java.util.List;

/**
 * Muestra u oculta las preguntas condicionadas segun la respuesta de la pregunta que las
 * condiciona. Cada condicionada compara su CondicionadaCondicion con la respuesta usando su
 * CondicionadaOperacion.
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
            // Una condicionada puede condicionar a otras: se actualizan en cadena.
            if (condicionada.getRunnable() != null)
                condicionada.getRunnable().run();
        }
    }

    /**
     * La respuesta es una lista de textos (si/no "0"/"1"/"-1", indices de opciones o numeros);
     * con varias respuestas basta que una cumpla. Sin respuesta no se cumple ninguna condicion.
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
