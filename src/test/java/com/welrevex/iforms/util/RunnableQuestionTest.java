/*
 * Unit tests of RunnableQuestion.cumple, fed a question built by condicion with only the condition
 * value and operation set, plus the list of answers given.
 */
package com.welrevex.iforms.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrevex.iforms.database.model.CuestionarioPregunta;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/**
 * Rules by which an answer shows or hides a conditioned question.
 */
public class RunnableQuestionTest {

    private static CuestionarioPregunta condicion(String valor, int operacion) {
        CuestionarioPregunta pregunta = new CuestionarioPregunta();
        pregunta.setCondicionadaCondicion(valor);
        pregunta.setCondicionadaOperacion(operacion);
        return pregunta;
    }

    @Test
    public void comparaNumerosComoNumerosYTextosSinMayusculas() {
        // 10.5 beats 10 and 5.0 equals 5, so values are compared as numbers rather than text,
        // while abc equals ABC because case is ignored.
        assertTrue(RunnableQuestion.cumple(condicion("10", RunnableQuestion.OPERACION_MAYOR), Arrays.asList("10.5")));
        assertFalse(RunnableQuestion.cumple(condicion("10", RunnableQuestion.OPERACION_MAYOR), Arrays.asList("9")));
        assertTrue(RunnableQuestion.cumple(condicion("5", RunnableQuestion.OPERACION_IGUAL), Arrays.asList("5.0")));
        assertTrue(RunnableQuestion.cumple(condicion("5", RunnableQuestion.OPERACION_MENOR_IGUAL), Arrays.asList("5")));
        assertTrue(RunnableQuestion.cumple(condicion("abc", RunnableQuestion.OPERACION_IGUAL), Arrays.asList("ABC")));
        assertTrue(RunnableQuestion.cumple(condicion("1", RunnableQuestion.OPERACION_DISTINTO), Arrays.asList("0")));
    }

    @Test
    public void conVariasRespuestasBastaUnaYSinRespuestaNoSeCumple() {
        // One match among several answers is enough; an empty list, a null list or a null
        // condition value each give false, even for DISTINTO.
        assertTrue(RunnableQuestion.cumple(condicion("2", RunnableQuestion.OPERACION_IGUAL), Arrays.asList("0", "2")));
        assertFalse(RunnableQuestion.cumple(condicion("2", RunnableQuestion.OPERACION_IGUAL), Collections.emptyList()));
        assertFalse(RunnableQuestion.cumple(condicion("2", RunnableQuestion.OPERACION_DISTINTO), null));
        assertFalse(RunnableQuestion.cumple(condicion(null, RunnableQuestion.OPERACION_IGUAL), Arrays.asList("2")));
    }
}
