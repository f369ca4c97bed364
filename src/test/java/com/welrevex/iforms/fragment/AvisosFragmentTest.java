/*
 * Follows the notices screen opened from the home button. The first page stores 5 notices in
 * NotificacionDAO with id 6 first, and a bottom pull adds 2 more. A top pull reloads the list, and
 * showing the rows deletes the 2 expired notices, leaving 5. Row icons use the notice or the alert
 * background colour, and a refresh with no network only shows a toast.
 */
package com.welrevex.iforms.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.welrevex.iforms.PruebaApp;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.dao.NotificacionDAO;
import com.welrevex.iforms.database.model.Notificacion;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AvisosFragmentTest extends PruebaApp {

    @Test
    public void losAvisosSeTraenPorPaginasYLosVencidosSeBorran() throws Exception {
        usuarioLogueado("jperez", "clave123", 10);
        MainActivity main = abrirMain();
        main.findViewById(R.id.inicio_avisos).performClick();
        AvisosFragment avisos = (AvisosFragment) pantalla(main);
        // The first page is complete once 5 notices are stored locally.
        esperar(() -> NotificacionDAO.getForList(main.getHelper()).size() == 5);
        List<Notificacion> primera = NotificacionDAO.getForList(main.getHelper());
        assertEquals(6, primera.get(0).getId());

        avisos.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // A bottom pull fetches the next page, bringing the local total to 7.
        esperar(() -> NotificacionDAO.getForList(main.getHelper()).size() == 7);
        avisos.onRefresh(SwipyRefreshLayoutDirection.TOP);
        ListView lista = main.findViewById(R.id.avisos_listview);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 7);
        // populateItems creates the row views; the expired notices are deleted only once rows are
        // shown.
        shadowOf(lista).populateItems();
        // When shown, the two expired notices are deleted.
        assertEquals(5, NotificacionDAO.getForList(main.getHelper()).size());
        int alerta = ContextCompat.getColor(main, R.color.alerta_alerta_background);
        int aviso = ContextCompat.getColor(main, R.color.alerta_aviso_background);
        // Row 0 is a notice and row 1 an alert, each with its own icon background colour.
        assertEquals(aviso, ((ColorDrawable) lista.getChildAt(0).findViewById(R.id.item_avisos_contenedor_icono).getBackground()).getColor());
        assertEquals(alerta, ((ColorDrawable) lista.getChildAt(1).findViewById(R.id.item_avisos_contenedor_icono).getBackground()).getColor());

        sinRed();
        avisos.onRefresh(SwipyRefreshLayoutDirection.TOP);
        // Without a network the refresh only shows the sin_conexion toast.
        assertEquals(texto(R.string.sin_conexion), ShadowToast.getTextOfLatestToast());
    }
}
