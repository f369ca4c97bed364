/*
 * Contact form that checks four text fields and, when they pass, sends them with GetContacto on a
 * background thread. onCreateView binds the inputs, applies the host activity's regular font to
 * every label, input and button, and switches the header and button text to the access-request
 * wording when the host is ContactoActivity. onClick checks name, email, company and message for
 * emptiness, then the email format, in that order, and shows a dialog for the first failure only,
 * so each tap gives at most one error.
 */
package com.welrevex.iforms.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.ContactoActivity;
import com.welrevex.iforms.service.GetContacto;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.Tools;

public class ContactoFragment extends Fragment implements View.OnClickListener {
	
	//activity
	private BaseActivity activity;
	
	//views
	private EditText nombre;
	private EditText email;
	private EditText empresa;
	private EditText msg;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacto, container, false);
		
		// The host must extend BaseActivity, which supplies getFontRegular; otherwise this cast
		// throws.
		this.activity = (BaseActivity) getActivity();
		
		//headers
		TextView headerLabel = view.findViewById(R.id.contacto_header);
		
		//buttons
		Button btnEnviar = view.findViewById(R.id.contacto_btn_enviar);
		
		//inputs
		this.nombre = view.findViewById(R.id.contacto_nombre);
		this.email = view.findViewById(R.id.contacto_email);
		this.empresa = view.findViewById(R.id.contacto_empresa);
		this.msg = view.findViewById(R.id.contacto_mensaje);
		
		//fonts
		headerLabel.setTypeface(this.activity.getFontRegular());
		this.nombre.setTypeface(this.activity.getFontRegular());
		this.email.setTypeface(this.activity.getFontRegular());
		this.empresa.setTypeface(this.activity.getFontRegular());
		this.msg.setTypeface(this.activity.getFontRegular());
		btnEnviar.setTypeface(this.activity.getFontRegular());
		
		if(getActivity() instanceof ContactoActivity){
			headerLabel.setText(R.string.contacto_btn_solicitar_acceso);
			btnEnviar.setText(R.string.contacto_btn_solicitar_acceso);
		}
		
		//listeners
		btnEnviar.setOnClickListener(this);
		
		return view;
	}

	public void onClick(View v) {
		// Only the send button has this fragment as its click listener, so other ids fall to the
		// empty default.
		switch (v.getId()){
			case R.id.contacto_btn_enviar:
				//nombre vacio ERR
				if(this.nombre.getText() == null
						|| this.nombre.getText().toString().trim().length() == 0){
					DialogManager.showDialog(this.activity, null, "", getString(R.string.contacto_error_nombre), getString(R.string.aceptar));
				}
				//EMAIL vacio ERR
				else if(this.email.getText() == null
						|| this.email.getText().toString().trim().length() == 0){
					DialogManager.showDialog(this.activity, null, "", getString(R.string.contacto_error_email), getString(R.string.aceptar));
				}
				//EMPRESA vacia ERR
				else if(this.empresa.getText() == null
						|| this.empresa.getText().toString().trim().length() == 0){
					DialogManager.showDialog(this.activity, null, "", getString(R.string.contacto_error_empresa), getString(R.string.aceptar));
				}
				//MSG vacio ERR
				else if(this.msg.getText() == null
						|| this.msg.getText().toString().trim().length() == 0){
					DialogManager.showDialog(this.activity, null, "", getString(R.string.contacto_error_mensaje), getString(R.string.aceptar));
				}
				//revisar si EMAIL tiene un formato válido
				else if (!Tools.isEmailValid(this.email.getText().toString().trim(), activity)){
					DialogManager.showDialog(this.activity, null, "", getString(R.string.contacto_error_email_formato), getString(R.string.aceptar));
				}
				//todos los campos validos => llamo al servicio de CONTACTO
				else{
					//oculto el TECLADO
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The token of any view in the window serves; the null check skips hiding when
					// no input service is returned.
					if(imm!= null) imm.hideSoftInputFromWindow(nombre.getWindowToken(), 0);
					
					//llamo al servicio web
					GetContacto task = new GetContacto(activity, true, 
							this.nombre.getText().toString(), 
							this.email.getText().toString(), 
							this.empresa.getText().toString(),
							this.msg.getText().toString());
					// Each valid tap starts a new task on the thread pool.
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			default:
				break;
		}
	}
	
}
