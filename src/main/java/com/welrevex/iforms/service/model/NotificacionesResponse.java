/*
 * Gson target for one page of notices, adding the list to the Code and Message it inherits.
 */
package com.welrevex.iforms.service.model;

import com.google.gson.annotations.SerializedName;
import com.welrevex.iforms.database.model.Notificacion;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of notices, from newest to oldest.
 */
public class NotificacionesResponse extends BaseHttpResponse {
    @SerializedName("Notificaciones")
    private List<Notificacion> notificaciones = new ArrayList<>();

    /**
     * Never null: an explicit null in the JSON gives a fresh empty list on each call.
     */
    public List<Notificacion> getNotificaciones() {
        return notificaciones != null ? notificaciones : new ArrayList<Notificacion>();
    }
}
