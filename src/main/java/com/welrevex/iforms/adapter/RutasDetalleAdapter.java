/*
 * Renders each stop of a route as a list row and drives entering and leaving a branch from that
 * row. getView looks up the row's branch and chain in the database. It then compares the branch id
 * with the one stored in SharedPreferencesManager, which is the state all rows share: the stored
 * branch gets exit and survey actions, and every other branch gets an enter action. Leaving goes
 * through salirSucursal, which handles draft surveys, and then preguntaSalirSucursal, which closes
 * the open tracking record, clears the stored branch and may enter another one. Each confirmed
 * change ends with notifyDataSetChanged so every row redraws against the new stored id.
 */
package com.welrevex.iforms.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.activity.MapaActivity;
import com.welrevex.iforms.database.dao.CadenaDAO;
import com.welrevex.iforms.database.dao.CuestionarioDAO;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.dao.RelevamientoRespuestaDAO;
import com.welrevex.iforms.database.dao.SeguimientoDAO;
import com.welrevex.iforms.database.dao.SucursalDAO;
import com.welrevex.iforms.database.model.Cadena;
import com.welrevex.iforms.database.model.Cuestionario;
import com.welrevex.iforms.database.model.Relevamiento;
import com.welrevex.iforms.database.model.Ruta;
import com.welrevex.iforms.database.model.Seguimiento;
import com.welrevex.iforms.database.model.Sucursal;
import com.welrevex.iforms.fragment.InicioFragment;
import com.welrevex.iforms.fragment.RelevarFragment;
import com.welrevex.iforms.service.PostSeguimientoService;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.NetworkConnectionChecker;
import com.welrevex.iforms.util.SharedPreferencesManager;
import com.welrevex.iforms.util.Tools;

import java.util.List;

public class RutasDetalleAdapter extends BaseAdapter {

	/**
	 * Supplies the database helper, string resources, fragment manager and the held tracking
	 * record that rows and dialogs use.
	 */
	private final MainActivity activity;
	/**
	 * The rows shown, in order; position indexes straight into it.
	 */
	private final List<Ruta> list;

	public RutasDetalleAdapter(MainActivity activity, List<Ruta> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row may be passed in, so every view state and listener below must be set or
		// reset for each row, or values from a previous row stay visible.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater
					.inflate(R.layout.item_detalle_ruta, parent, false);
		}
		final Ruta itemDetalleRutas = list.get(position);
		TextView textNombre = view
				.findViewById(R.id.detalle_ruta_nombre);
		// Only a row with its branch found sets the name's listener again below.
		textNombre.setOnClickListener(null);
		TextView textDireccion = view
				.findViewById(R.id.detalle_ruta_direccion);
		TextView textRelevado = view
				.findViewById(R.id.detalle_ruta_relevado);
		TextView textHoraIngreso = view
				.findViewById(R.id.detalle_ruta_hora_ingreso_det);
		TextView textHoraEgreso = view
				.findViewById(R.id.detalle_ruta_hora_egreso_det);
		RelativeLayout layoutDireccion = view
				.findViewById(R.id.detalle_ruta_layout_direccion);
		final ImageView btnLocalizacion = view
				.findViewById(R.id.detalle_ruta_btn_localizacion);
		final ImageView btnIngresar = view
				.findViewById(R.id.detalle_ruta_btn_ingresar);
		final ImageView btnRelevar = view
				.findViewById(R.id.detalle_ruta_btn_relevar);
		ImageView imgVisitado = view
				.findViewById(R.id.detalle_ruta_img_visitado);

		// A sucursal id of 0 marks a travel leg rather than a visit; such rows show the travel
		// label and hide the buttons, address and visited marker (outer else below).
		if (itemDetalleRutas.getSucursalId() != 0) {
            view.findViewById(R.id.detalle_ruta_layout_buttons).setVisibility(View.VISIBLE);
            // Listeners from a recycled row are cleared first and set again only where the current
            // state allows the action, so a button left without one does nothing when tapped.
            btnIngresar.setOnClickListener(null);
            btnRelevar.setOnClickListener(null);
            btnLocalizacion.setOnClickListener(null);

			// *BUSQUEDA DE SUCURSAL
			final Sucursal sucursal = SucursalDAO.getForId(activity.getHelper(),
					itemDetalleRutas.getSucursalId());
			imgVisitado.setVisibility(View.VISIBLE);
			if (sucursal != null) {
				// *BUSQUEDA DE CADENA
				Cadena cadena = CadenaDAO.getForId(activity.getHelper(),
						sucursal.getCadenaId());
				// *CONFIGURACION DE ELEMENTOS DE LA VISTA:
				// *NOMBRE CADENA (O SUCURSAL), DIRECCION, LATITUD Y LONGITUD
				// *SINO HAY CADENA, MOSTRAR EL NOMBRE DE SUCURSAL
				final String nombreCadena = cadena != null ? cadena.getNombre()
						: "";
				layoutDireccion.setVisibility(View.VISIBLE);
				// The chain name prefixes the branch name when present: chain "Norte " and branch
				// "Centro " give underlined "Norte - Centro", while with no chain row or an empty
				// chain name only "Centro" is shown.
				if (sucursal.getNombre() != null) {
					// *NOMBRE CADENA (O SUCURSAL)
					if (nombreCadena.length() > 0)
						textNombre.setText(Html.fromHtml("<u>"
								+ nombreCadena.trim() + " - "
								+ sucursal.getNombre().trim() + "</u>"));
					else
						textNombre.setText(Html.fromHtml("<u>"
								+ sucursal.getNombre().trim() + "</u>"));
				}
				if (sucursal.getDireccion() != null)
					textDireccion.setText(sucursal.getDireccion().trim());
				// Coordinates 0,0 count as unknown, so the button shows the off icon and keeps its
				// cleared listener; any other pair opens MapaActivity with the branch id.
				if (sucursal.getLatitud() == 0 && sucursal.getLongitud() == 0)
					btnLocalizacion.setImageResource(R.drawable.localizacion_off);
				else {
					btnLocalizacion
							.setImageResource(R.drawable.localizacion_on);
					btnLocalizacion.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									MapaActivity.class);
							intent.putExtra(MapaActivity.PARAM_LOCACION,
									sucursal.getId());
							activity.startActivity(intent);
							activity.overridePendingTransition(
									R.anim.slide_in_left,
									R.anim.slide_out_left);
						}
					});
				}

				// *MOSTRAR VENTANA EMERGENTE CON LOS DATOS DE LA SUCURSAL
				textNombre.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The popup is built on each tap from the branch captured when the row was
						// bound, plus the route's observation and its two optional texts.
						AlertDialog.Builder builder =
                                new AlertDialog.Builder(activity);
						LayoutInflater inflater =
                                activity.getLayoutInflater();
						View dialogLayout =
                                inflater.inflate(
                                        R.layout.dialog_sucursal,
                                        null, false);
						((TextView) dialogLayout.findViewById(
								R.id.dialog_sucursal_text_nombre))
								.setText(sucursal.getNombre());
						((TextView) dialogLayout.findViewById(
								R.id.dialog_sucursal_text_contacto))
								.setText(sucursal.getContacto());
						((TextView) dialogLayout.findViewById(
								R.id.dialog_sucursal_text_email))
								.setText(sucursal.getEmail());
						((TextView) dialogLayout.findViewById(
								R.id.dialog_sucursal_text_telefono))
								.setText(sucursal.getTelefono());
						((TextView) dialogLayout.findViewById(
								R.id.dialog_sucursal_text_direccion))
								.setText(sucursal.getDireccion());
						((TextView) dialogLayout.findViewById(
								R.id.dialog_sucursal_text_localidad))
								.setText(sucursal.getLocalidad());
						((TextView) dialogLayout.findViewById(
								R.id.dialog_sucursal_text_observaciones))
								.setText(sucursal.getObservaciones());
						((TextView) dialogLayout
								.findViewById(R.id.dialog_sucursal_text_descripcion))
								.setText(itemDetalleRutas.getObservacion());
						((TextView) dialogLayout
								.findViewById(R.id.dialog_sucursal_text_tarea))
								.setText(itemDetalleRutas
										.getTextoOpcional1());
						((TextView) dialogLayout
								.findViewById(R.id.dialog_sucursal_text_ticket))
								.setText(itemDetalleRutas
										.getTextoOpcional2());
						builder.setView(dialogLayout);

						final AlertDialog dialog = builder.create();

						// The close button lives inside the custom layout, so it needs the created
						// dialog to dismiss it.
						dialogLayout
								.findViewById(R.id.dialog_sucursal_btn_cerrar)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dialog.show();
							}
						});
					}
				});

				// Only the branch currently stored as entered gets the exit and survey actions;
				// after leaving, the stored id is -1, so no row matches.
				if (SharedPreferencesManager.getSucursalID(activity) == itemDetalleRutas
						.getSucursalId()) {
					btnIngresar
							.setImageResource(R.drawable.iforms_home_icon_salir_activo);
					btnRelevar
							.setImageResource(R.drawable.iforms_home_icon_relevar_activo);

					btnIngresar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Null arguments mean the user leaves without entering another branch
							// afterwards.
							salirSucursal(null, null);
						}
					});

					btnRelevar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Marks in preferences that the survey was reached from routes, then
							// puts a survey fragment for the route's date into the main container;
							// commitAllowingStateLoss lets the swap go through even after the
							// activity state was saved.
							SharedPreferencesManager.setAccedioDesdeRutas(
									activity, true);

							RelevarFragment fragment = RelevarFragment
									.newInstance(itemDetalleRutas.getFecha());
							activity.setOpcionSeleccionada(MainActivity.RELEVAR);
							activity.getSupportFragmentManager()
									.beginTransaction()
									.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
									.replace(R.id.fragment_container,
											fragment,
											MainActivity.TAG_FRAGMENT_RELEVAMIENTO
									)
									.commitAllowingStateLoss();
						}
					});
				} else {
					// Not the entered branch: the survey button shows as inactive and keeps no
					// listener, so surveys start only from the entered branch.
					btnIngresar
							.setImageResource(R.drawable.iforms_home_icon_ingresar_activo);
					btnRelevar
							.setImageResource(R.drawable.iforms_home_icon_relevar_inactivo);

					btnIngresar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// A stored id above 0 means another branch is still entered; the
							// message swaps the PDVNOMBRE placeholder for its stored name, and on
							// confirmation salirSucursal leaves it and, through the non-null
							// arguments, enters this one.
							if (SharedPreferencesManager
									.getSucursalID(activity) > 0) {
								String mensaje = activity
										.getString(R.string.ruta_salir_sucursal_otra)
										.replace(
												"PDVNOMBRE",
												SharedPreferencesManager
														.getSucursal(activity));

								DialogManager.showDialog(activity, null, "", mensaje,
										activity.getString(R.string.aceptar),
										activity.getString(R.string.cancelar),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0, int arg1) {
												if (arg1 == DialogInterface.BUTTON_POSITIVE) {
													salirSucursal(sucursal, cadena);
												}
											}
										});
							} else {
								// With no branch entered, the display name is stored as the
								// upper-cased chain, a dash, then the branch: "Norte" and "Centro
								// " give "NORTE - Centro", or " - Centro" with no chain. The id
								// follows, and the redraw turns this row into the entered one.
								final String nombre = cadena != null ? cadena
										.getNombre() : "";
								SharedPreferencesManager.setSucursal(
										activity, nombre.trim().toUpperCase()
												+ " - "
												+ sucursal.getNombre()
												.trim());
								SharedPreferencesManager.setSucursalID(
										activity,
										itemDetalleRutas.getSucursalId()
								);
								InicioFragment.ingresarSucursal(activity);
								notifyDataSetChanged();
							}
						}
					});
				}

				// A count above 0 shows the visited circle; the count itself also goes into
				// textRelevado.
				if (itemDetalleRutas.getCantidadRelevados() > 0) {
					imgVisitado
							.setImageResource(R.drawable.circle_ruta_visitado);
				} else {
					imgVisitado
							.setImageResource(R.drawable.circle_ruta_sin_visita);
				}
				textRelevado.setText(String.valueOf(itemDetalleRutas
						.getCantidadRelevados()));
			} else {
				// The id is set but the branch is missing from the database. Address and buttons
				// are hidden, and the name is cleared.
				textNombre.setText("");
				layoutDireccion.setVisibility(View.GONE);
				view.findViewById(R.id.detalle_ruta_layout_buttons).setVisibility(View.GONE);
				imgVisitado.setVisibility(View.INVISIBLE);
			}
		} else {
			view.findViewById(R.id.detalle_ruta_layout_buttons).setVisibility(View.GONE);
			textNombre.setText(activity.getString(R.string.ruta_traslado));
			layoutDireccion.setVisibility(View.GONE);
			imgVisitado.setVisibility(View.INVISIBLE);
		}

		String hora = itemDetalleRutas.getHorario(); // hora desde(XX:XX hs) -
														// hora hasta(XX:XX hs)
		textHoraIngreso.setText(hora.split("-")[0] + " Hs");
		// The schedule must split on "-" into at least two parts; "08:00 - 10:00" gives "08:00
		// Hs" and " 10:00 Hs", because the spaces around the dash are kept.
		textHoraEgreso.setText(hora.split("-")[1] + " Hs");

		return view;
	}

	/**
	 * First step of leaving the stored branch: drafts for the stored branch and employee must be
	 * dealt with before the exit question. sucursal and cadena pass through unchanged to
	 * preguntaSalirSucursal, which enters a non-null sucursal after leaving.
	 */
	private void salirSucursal(final Sucursal sucursal, final Cadena cadena) {
		final List<Relevamiento> borradores = RelevamientoDAO.getBorrador(
				activity.getHelper(), 0,
				SharedPreferencesManager.getSucursalID(activity),
				SharedPreferencesManager.getEmpleadoId(activity));
		if (borradores.size() > 0) {
			String mensaje = activity
					.getString(R.string.sucursal_salir_pregunta_relevamientos_pendientes1);
			// Each draft adds its questionnaire name to the message, or the deleted-questionnaire
			// text when that questionnaire row no longer exists.
			for (Relevamiento r : borradores) {
				Cuestionario cuestionario = CuestionarioDAO.getForId(activity.getHelper(), r.getCuestionarioId());
				if (cuestionario == null) {
					mensaje += activity.getString(R.string.relevamientos_pendientes_atrasados_encuesta)
							+ activity.getString(R.string.cuestionario_borrado);
				} else {
					mensaje += activity.getString(R.string.relevamientos_pendientes_atrasados_encuesta)
							+ cuestionario.getNombre();
				}
			}
			mensaje += activity
					.getString(R.string.sucursal_salir_pregunta_relevamientos_pendientes2);
			DialogManager.showDialog(activity, null, "", mensaje,
					activity.getString(R.string.borrar),
					activity.getString(R.string.cancelar),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Cancelling keeps both the drafts and the entered branch; confirming
							// deletes each draft's answers before the draft itself, then asks the
							// exit question.
							if (arg1 == DialogInterface.BUTTON_POSITIVE) {
								for (Relevamiento r : borradores) {
									RelevamientoRespuestaDAO
											.deleteAllByIdRelevamiento(
													activity.getHelper(),
													r.getId(), true);
									RelevamientoDAO.deleteById(
											activity.getHelper(), r.getId());
								}
								preguntaSalirSucursal(sucursal, cadena);
							}
						}
					});
		} else {
			preguntaSalirSucursal(sucursal, cadena);
		}
	}

	/**
	 * Final confirmation of leaving; only the positive button changes anything.
	 */
	private void preguntaSalirSucursal(final Sucursal sucursal,
			final Cadena cadena) {
		DialogManager.showDialog(
				activity,
				null,
				"",
				activity.getString(R.string.sucursal_salir_pregunta),
				activity.getString(R.string.si), activity.getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (arg1 == DialogInterface.BUTTON_POSITIVE) {
							// Closes the branch's open tracking record, if there is one, by
							// stamping the UTC exit time and saving it.
							Seguimiento seguimiento = SeguimientoDAO.getForSucursalSinEgreso(activity.getHelper(), SharedPreferencesManager.getSucursalID(activity));
							if(seguimiento != null){
								seguimiento.setFechaEgreso(Tools.getFechaHoraUtc(activity));
								SeguimientoDAO.save(activity.getHelper(), seguimiento);

								Seguimiento seguimientoQueNoPudePostear = activity.getSeguimientoSinLocacion();
								// If this record is the one the activity holds as not yet posted
								// without a location, the holder is simply cleared; otherwise,
								// when online, PostSeguimientoService runs on the shared thread
								// pool rather than the default serial AsyncTask queue.
								if(seguimientoQueNoPudePostear != null && seguimiento.getId() == seguimientoQueNoPudePostear.getId()){
									activity.setSeguimientoSinLocacion(null);
								}
								else {
									if(NetworkConnectionChecker.hasInternetConnection(activity)){
										//postear este seguimiento sin locacion
										PostSeguimientoService postSeguimientoService = new PostSeguimientoService(activity, activity.getHelper(), false);
										postSeguimientoService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
								}
							}

							// Clears the stored branch (id -1, empty name). Then, when a target
							// branch was passed, it stores and enters that branch using the same
							// "NORTE - Centro" name format as direct entry.
							SharedPreferencesManager.setSucursalID(activity,
									-1);
							SharedPreferencesManager.setSucursal(activity, "");
							if (sucursal != null) {
								final String nombreCadena = cadena != null ? cadena
										.getNombre() : "";
								SharedPreferencesManager.setSucursal(activity,
										nombreCadena.trim().toUpperCase()
												+ " - "
												+ sucursal.getNombre().trim());
								SharedPreferencesManager.setSucursalID(
										activity, sucursal.getId());
								InicioFragment.ingresarSucursal(activity);
							}
							// Redraws all rows so their buttons follow the new stored id.
							notifyDataSetChanged();
						}
					}
				});
	}
}
