/*
 * Lets the user file a report (aviso) of a type picked from a spinner, with an optional photo and
 * observations, storing it locally and then returning to the home screen. The spinner's labels are
 * built in the same order as the loaded TipoAviso list, so a selected index maps straight back to
 * a type. Choosing a type decides which of the photo button and the observations field appear. A
 * single EnvioAvisos instance is filled in across the camera round trip and the final submit, then
 * inserted and, when online, posted at once.
 */
package com.welrevex.iforms.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.dao.EnvioAvisosDAO;
import com.welrevex.iforms.database.dao.TipoAvisoDAO;
import com.welrevex.iforms.database.model.EnvioAvisos;
import com.welrevex.iforms.database.model.TipoAviso;
import com.welrevex.iforms.service.PostEnvioAvisosService;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.NetworkConnectionChecker;
import com.welrevex.iforms.util.SharedPreferencesManager;
import com.welrevex.iforms.util.Tools;
import com.welrevex.iforms.views.SingleSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportarFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Request code sent with the camera intent; onActivityResult only treats a result as a photo
	 * when it matches.
	 */
	private static final int CAMARA = 200;

	private MainActivity activity;
	
	private SingleSpinner spinner;
	
	private ArrayList<String> items;
	
	private List<TipoAviso> tipoAvisos;
	
	/**
	 * True only after the camera returned RESULT_OK for the current file name; each new capture
	 * attempt resets it.
	 */
	private boolean foto;
	
	private EnvioAvisos aviso;
	
	private TextView obs;
	
	private Button btnFoto;
	
	private Button btnReportar;
	
	/**
	 * Index into tipoAvisos, copied from the spinner on each valid selection; reportar reads the
	 * chosen type through it.
	 */
	private int pos;
	
	/**
	 * Set from the selected type's isPermiteFotografia, so any type that allows a photo also makes
	 * one mandatory before reporting.
	 */
	private boolean requiereFoto;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_reportar, container, false);
		this.activity = (MainActivity) getActivity();
		
		TextView header = root.findViewById(R.id.reportar_header);
		btnFoto = root.findViewById(R.id.reportar_btn_foto);
		btnReportar = root.findViewById(R.id.reportar_btn_reportar);
		spinner = root.findViewById(R.id.reportar_spinner_promo);
		obs = root.findViewById(R.id.reportar_obs);
		
		header.setTypeface(this.activity.getFontRegular());
		obs.setTypeface(this.activity.getFontRegular());
		btnFoto.setTypeface(this.activity.getFontRegular());
		btnReportar.setTypeface(this.activity.getFontRegular());
		
		btnFoto.setOnClickListener(this);
		btnReportar.setOnClickListener(this);
		
		spinner.setOnItemSelectedListener(this);
		
		// All inputs start hidden; onItemSelected reveals them once a type is chosen.
		btnFoto.setVisibility(View.INVISIBLE);
		obs.setVisibility(View.INVISIBLE);
		btnReportar.setVisibility(View.INVISIBLE);
		
		aviso = new EnvioAvisos();
		
		items = new ArrayList<String>();
		
		cargarAvisos();
		
		return root;
	}
	
	/**
	 * 
	 * Carga todos los tipos de avisos en un arraylist. Si el kiosco no tiene
	 * sucursal asociada, muestra solo los TipoAviso que no requieren sucursalID
	 * 
	 * 
	 */
	private void cargarAvisos() {
		if (SharedPreferencesManager.getSucursalID(activity) != -1) {
			tipoAvisos = TipoAvisoDAO.getAll(activity.getHelper());
		} else {
			tipoAvisos = TipoAvisoDAO.getAllSinPdv(activity.getHelper());
		}

		// Labels are added in list order, which keeps spinner position i pointing at
		// tipoAvisos.get(i).
		for (TipoAviso tipoAviso : tipoAvisos) {
			items.add(tipoAviso.getNombre());
		}
		spinner.setItems(items, activity.getString(R.string.reportar_seleccione_tipo), activity.getString(R.string.reportar_seleccione_tipo));
	}

	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.reportar_btn_foto) {
			tomarFotografia();
		} else if (view.getId() == R.id.reportar_btn_reportar) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (null != imm) {
				// Any view attached to the window supplies a valid token for closing the keyboard.
				imm.hideSoftInputFromWindow(btnFoto.getWindowToken(), 0);
			}
			
			reportar();
		}
	}
	
	private void reportar() {
		if (requiereFoto && !foto) {
			DialogManager.showToastLong(btnReportar, activity.getString(R.string.reportar_error_ingrese_foto));
			
		} else if (tipoAvisos.size()-1 >= pos) {
			aviso.setTipoAvisoId(tipoAvisos.get(pos).getId());
			aviso.setSucursalId(SharedPreferencesManager.getSucursalID(activity));
			// Observations and a photo are kept only when the chosen type allows them.
			aviso.setDetalle(tipoAvisos.get(pos).isPermiteObservaciones() ? obs.getText().toString() : "");
			if (!requiereFoto) {
				aviso.setFotografia("");
			}
			aviso.setFecha(Tools.getFecha());
			// The report is saved before any network attempt, so it remains in the database to be
			// sent later from the sync screen when offline.
			EnvioAvisosDAO.insert(activity.getHelper(), aviso);
			
			if (NetworkConnectionChecker.hasInternetConnection(activity)) {
				new PostEnvioAvisosService(activity, this, true).execute();
			}
			
			// Navigation back to home happens whether or not the post was started.
			activity.updateFragment(MainActivity.INICIO);
		} else {
			DialogManager.showToastLong(btnReportar, activity.getString(R.string.reportar_error_seleccione_tipo));
		}
	}
	
	/**
	 * Abre la camara del celular para tomar fotografia.
	 * 
	 */
	private void tomarFotografia() {

		// Photos go in an iFormsData folder at the root of external storage; mkdirs does nothing
		// if it already exists.
		File imagesFolder = new File(Environment.getExternalStorageDirectory(), "/iFormsData/");
		imagesFolder.mkdirs();
		
		//Si ya se habia tomado una foto, borrar el archivo anterior
		if (aviso.getFotografia() != null && aviso.getFotografia().trim().length() > 0) {
			new File(imagesFolder, aviso.getFotografia()).delete();
		}
		
		foto = false;
		// A fresh timestamped name per attempt keeps a retake from reusing the deleted file.
		aviso.setFotografia(Tools.getTimeStamp() + ".jpg");

		File image = new File(imagesFolder, aviso.getFotografia());
		Uri uriSavedImage = null;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			uriSavedImage = Uri.fromFile(image);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage); 
		} else{
			uriSavedImage = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", image);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage); 
		}
		
		startActivityForResult(intent, CAMARA);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == CAMARA) {
			btnFoto.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.drawable.iforms_sync_icon_ok), null, null, null);
			foto = true;
		} else {
			// Any cancelled or failed capture clears the name, so reportar then sees no photo.
			btnFoto.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			foto = false;
			aviso.setFotografia("");
		}
   }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A negative index is skipped, leaving pos and the visibility of the buttons as they were.
		if (spinner.getSelectedItemIndex() >= 0) {
			pos = spinner.getSelectedItemIndex();
			btnReportar.setVisibility(View.VISIBLE);
			
			if (tipoAvisos.get(pos).isPermiteFotografia()) {
				requiereFoto = true;
				btnFoto.setVisibility(View.VISIBLE);
			} else {
				requiereFoto = false;
				btnFoto.setVisibility(View.INVISIBLE);
			}
			
			if (tipoAvisos.get(pos).isPermiteObservaciones()) {
				obs.setVisibility(View.VISIBLE);
			} else {
				obs.setVisibility(View.INVISIBLE);
			}
			
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
