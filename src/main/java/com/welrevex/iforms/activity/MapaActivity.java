/*
 * Displays branch locations on a Google map and draws coloured road routes between consecutive
 * stops. The stops are either the single branch whose id arrives as an extra, or every route entry
 * for the date passed as the other extra. onCreate shows a progress dialog and requests the map.
 * onMapReady fetches the last known device position, centres the camera and calls updateMap.
 * updateMap starts DrawMap, which loads branches and builds markers and polylines in the
 * background, then adds them on the UI thread and dismisses the dialog. Tapping a marker's info
 * window opens navigation in Waze or Google Maps.
 */
package com.welrevex.iforms.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.dao.RutaDAO;
import com.welrevex.iforms.database.dao.SucursalDAO;
import com.welrevex.iforms.database.model.Ruta;
import com.welrevex.iforms.database.model.Sucursal;
import com.welrevex.iforms.service.GetRouteService;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.Tools;
import com.welrevex.iforms.views.ProgressDialogApp;

import java.util.ArrayList;
import java.util.List;

public class MapaActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener{
	/**
	 * Carries the date string that RutaDAO.queryforDia uses to pick the day's route entries.
	 */
	public static final String PARAM_RUTA = "PARAM_RUTA";
	/**
	 * Carries a branch id; any value above zero shows only that branch instead of the day's route.
	 */
	public static final String PARAM_LOCACION = "PARAM_LOCACION";
	private ProgressDialogApp progressDialog;
	private String fecha;
	private int sucursalId;
	private DatabaseHelper databaseHelper = null;
	private GoogleMap map;
	private static final int REQUEST_CODE_GOOGLE_SERVICES_AVAILABLE = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_mapas);
		
		fecha = getIntent().getStringExtra(PARAM_RUTA);
		
		// A missing extra yields 0, which sends updateMap down the date-based branch.
		sucursalId = getIntent().getIntExtra(PARAM_LOCACION, 0);
		
		progressDialog = new ProgressDialogApp(this, R.style.dialog_progress_transparente);
		progressDialog.setCancelable(true);
		// Stays visible until DrawMap.onPostExecute dismisses it once the drawing finishes.
		progressDialog.show();
		
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		
		if (mapFragment != null) {
			mapFragment.getMapAsync(this);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Asigna la localizacion al mapa
	 * @param currentLocation Actualiza el mapa con la posición actual del marcador de posicion
	 */
	private void updateMap(Location currentLocation) {
		// Clearing first keeps a repeated call from stacking old markers and polylines under the
		// new ones.
		map.clear();
		
		// This placeholder has zero coordinates, and startLocation stays null when no position is
		// passed, so no route segment is drawn to the first stop.
		Location location = new Location("GPSProvider"); 
		Location startLocation = null;
		
		if(currentLocation != null){
			// Two separate copies are made because DrawMap overwrites both objects, and the
			// caller's Location must not change.
			location = new Location(currentLocation);
			startLocation = new Location(currentLocation);
		}
		
		if(sucursalId > 0){
			List<Ruta> lstRuta = new ArrayList<>();
			// A Ruta holding only the branch id, with empty strings elsewhere, is enough because
			// DrawMap reads nothing but getSucursalId.
			Ruta data = new Ruta("", "", sucursalId, "", "");
			lstRuta.add(data);
			new DrawMap(lstRuta, startLocation, location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			List<Ruta> lstRuta = RutaDAO.queryforDia(getHelper(), fecha);
			new DrawMap(lstRuta, startLocation, location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Database lookups and route requests run in doInBackground; results are only collected there
	 * and are added to the map in onPostExecute, on the UI thread.
	 */
	private class DrawMap extends AsyncTask<Void, Void, Void> {
		private final List<Ruta> rutas;
		private final List<MarkerOptions> markers = new ArrayList<>();
		private final List<PolylineOptions> polylines = new ArrayList<>();
		/**
		 * Holds the previous stop, so each new segment runs from it to the current branch.
		 */
		private Location currentLocation;
		/**
		 * One object reused for every branch; its coordinates are overwritten on each pass.
		 */
		private final Location newLocation;
		
		private DrawMap(List<Ruta> rutas, Location startLocation, Location newLocation) {
			this.rutas = rutas;
			this.currentLocation = startLocation;
			this.newLocation = newLocation;
		}
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// The task takes its own helper reference, so onDestroy releasing the activity's one
			// does not leave it reading through a closed or unreleased helper.
			DatabaseHelper helper = OpenHelperManager.getHelper(MapaActivity.this, DatabaseHelper.class);
			// Counts drawn branches to choose the segment colour.
			int i = 0;
			for(Ruta ruta : rutas) {
				Sucursal sucursal = SucursalDAO.getForId(helper, ruta.getSucursalId());

				// A skipped branch does not advance the colour counter and leaves currentLocation
				// on the last drawn stop, so the next segment starts from there.
				if(sucursal == null || sucursal.getLatitud() == 0.0 || sucursal.getLongitud() == 0.0)
					continue;

				String direccion = sucursal.getDireccion();
				if(direccion == null){
					direccion = "";
				}
				MarkerOptions marker = new MarkerOptions().position(new LatLng(sucursal.getLatitud(), sucursal.getLongitud()))
						.title(sucursal.getNombre().trim())
						.flat(true)
						.snippet(direccion.trim());

				markers.add(marker);

				newLocation.setLatitude(sucursal.getLatitud());
				newLocation.setLongitude(sucursal.getLongitud());

				// Each route segment cycles through the eight map colours
				int color;
				switch (++i){
					default: case 1: color = R.color.mapa_color_1;
						break;
					case 2: color = R.color.mapa_color_2;
						break;
					case 3: color = R.color.mapa_color_3;
						break;
					case 4: color = R.color.mapa_color_4;
						break;
					case 5: color = R.color.mapa_color_5;
						break;
					case 6: color = R.color.mapa_color_6;
						break;
					case 7: color = R.color.mapa_color_7;
						break;
					case 8: color = R.color.mapa_color_8;
						break;
				}

				// Resetting after the eighth colour makes the ninth branch's ++i give 1 again, so
				// the colours run 1..8, 1..8.
				if(i >= 8){
					i = 0;
				}

				if(currentLocation != null){
					// Called from the background thread; a null result just leaves that segment
					// out while its marker is still drawn.
					PolylineOptions polyline = GetRouteService.getRoute(currentLocation, newLocation, ContextCompat.getColor(MapaActivity.this, color), getString(R.string.map_key));
					if(polyline != null)
						polylines.add(polyline);
				}

				// With no start position, the first branch becomes the start, so segments begin
				// with the second branch.
				if(currentLocation == null){
					currentLocation = new Location("GPSProvider");
				}
				// This branch becomes the origin of the next segment: with start P and branches A,
				// B, the segments are P→A and A→B.
				currentLocation.setLatitude(sucursal.getLatitud());
				currentLocation.setLongitude(sucursal.getLongitud());
			}
			// Balances the getHelper call at the top of this method.
			OpenHelperManager.releaseHelper();

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			for(MarkerOptions marker : markers){
				map.addMarker(marker);
			}

			for(PolylineOptions polyline : polylines){
				map.addPolyline(polyline);
			}

			// The check keeps a dialog the user already cancelled from being dismissed twice.
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Created lazily, once per activity, and released in onDestroy.
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}

		return databaseHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releasing only when a helper was obtained keeps OpenHelperManager's acquire and release
		// calls paired.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Supplies the whole info window: getInfoWindow returns a filled view, so the map never asks
	 * getInfoContents.
	 */
	private class MarkerAdapter implements GoogleMap.InfoWindowAdapter{
		private final View mWindow;
		
		public MarkerAdapter() {
			// Inflated once and refilled for every marker, so every info window shares this one
			// view.
			mWindow = getLayoutInflater().inflate(R.layout.item_map_marker, null);
		}
		
		@Override
		public View getInfoWindow(Marker marker) {
			TextView name = mWindow.findViewById(R.id.map_marker_text_nombre);
            TextView address = mWindow.findViewById(R.id.map_marker_text_domicilio);

            name.setText(marker.getTitle());
            address.setText(marker.getSnippet());
            
			return mWindow;
		}
		
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		// Once the map is set, later callbacks return without registering listeners or requesting
		// a location again.
		if (map == null) {
			map = googleMap;
			
			// My-location is enabled only when both fine and coarse permissions are granted.
			if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
					(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				map.setMyLocationEnabled(true);
			}

			map.setInfoWindowAdapter(new MarkerAdapter());
			map.setOnInfoWindowClickListener(this);

			FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
			// Two separate last-location requests are made: this one handles success, and the
			// second, below, handles failure.
			mFusedLocationClient.getLastLocation()
					.addOnCompleteListener(this, new OnCompleteListener<Location>() {
						@Override
						public void onComplete(@NonNull Task<Location> task) {
							// A failed request has no result to read; the failure listener below
							// handles it.
							if (!task.isSuccessful())
								return;
							Location location = task.getResult();
							if (location != null) {
								// Zoom level 15 is used in every branch that moves the camera.
								CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
								map.moveCamera(cameraUpdate);
							} else {
								// Without a last fix, the current camera target becomes the start,
								// so a first segment is still drawn from there.
								location = new Location("GPSProvider");
								location.setLatitude(map.getCameraPosition().target.latitude);
								location.setLongitude(map.getCameraPosition().target.longitude);
								CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
								map.moveCamera(cameraUpdate);
							}
							// Always receives a non-null location here, so updateMap takes its
							// copying branch.
							updateMap(location);
						}
					});

			mFusedLocationClient.getLastLocation().addOnFailureListener(this, new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					Location location = new Location("GPSProvider");
					location.setLatitude(map.getCameraPosition().target.latitude);
					location.setLongitude(map.getCameraPosition().target.longitude);
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
					map.moveCamera(cameraUpdate);
					updateMap(location);
				}
			});
		}
	}
	
	@Override
	public void onInfoWindowClick(final Marker marker) {
		// The title goes into the geo URI query, where '&' and '=' would split it into extra
		// parameters.
		final String title = marker.getTitle().replace("&", "y").replace("=", ":");
		
		// With Waze installed, the user chooses: the positive button opens Waze, the other button
		// opens Google Maps.
		if(Tools.isPackageInstalled("com.waze", getPackageManager())) {
			DialogManager.showDialog(this, null, "", getString(R.string.ruta_navegar_pregunta), 
					getString(R.string.ruta_navegar_waze), 
					getString(R.string.ruta_navegar_googlemap), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Latitude and longitude joined as "lat,lng" for Waze's ll parameter.
					final String coordenadas = marker.getPosition().latitude + "," + marker.getPosition().longitude;
					Uri gmmIntentUri;
					Intent mapIntent;
					if(DialogInterface.BUTTON_POSITIVE == which){
						gmmIntentUri = Uri.parse("https://waze.com/ul?ll=" + coordenadas + "&navigate=yes");
						mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
						mapIntent.setPackage("com.waze");
						startActivity(mapIntent);
					} else {
						// Centres on the marker at the current camera zoom and labels the point
						// with the cleaned title in parentheses.
						gmmIntentUri = Uri.parse("geo:"+marker.getPosition().latitude +","+marker.getPosition().longitude+"?z="+map.getCameraPosition().zoom+"&q="+marker.getPosition().latitude +","+marker.getPosition().longitude+"("+title+")&mode=d");
						mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
						mapIntent.setPackage("com.google.android.apps.maps");
						startActivity(mapIntent);
					}
				}
			});
		} else {
			// Without Waze, Google Maps opens directly with the same geo URI.
			final Uri gmmIntentUri = Uri.parse("geo:"+marker.getPosition().latitude +","+marker.getPosition().longitude+"?z="+map.getCameraPosition().zoom+"&q="+marker.getPosition().latitude +","+marker.getPosition().longitude+"("+title+")&mode=d");
			final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");
			startActivity(mapIntent);
		}
	}
}
