/*
 * Signs the user in, either online through the GetLogin service or offline by matching the typed
 * credentials against those saved in SharedPreferencesManager. The same form can switch into a
 * password-recovery mode. The mode is carried only by the main button's text: when it shows the
 * request-password string, a click sends a GetRecuperarPassword request instead of logging in, and
 * Back restores the login form. serviceResponse handles a login result object. A null response
 * falls back to stored credentials, code 0 opens MainActivity, and any other code shows the
 * returned message. One second after setup, the data panel grows through a layout-weight
 * animation.
 */
package com.welrevex.iforms.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.service.GetLogin;
import com.welrevex.iforms.service.GetRecuperarPassword;
import com.welrevex.iforms.service.model.BaseHttpResponse;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.NetworkConnectionChecker;
import com.welrevex.iforms.util.SharedPreferencesManager;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText usuario;
    private EditText pass;
    /**
     * Its label doubles as the mode flag that onClick and onBackPressed compare against the
     * request-password string.
     */
    private Button btnIngresar;
    /**
     * Panel whose LinearLayout weight is driven by ExpandAnimation, so its parent must be a
     * LinearLayout.
     */
    private LinearLayout layoutDatos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation of this screen, before any login attempt can be made.
        RelevamientoDAO.CleanAll(getHelper());

    }

    @Override
    public void injectViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);

        usuario = findViewById(R.id.login_usuario);
        pass = findViewById(R.id.login_pass);
        btnIngresar = findViewById(R.id.login_btn_ingresar);
        layoutDatos = findViewById(R.id.login_layout_datos);
        TextView btn_olvide_contrasenia = findViewById(R.id.login_btn_olvide_contrasenia);
        TextView btn_solicitar_acceso = findViewById(R.id.login_btn_solicitar_acceso);

        ImageView loginBackgroundNobis = findViewById(R.id.login_background_nobis);
        Picasso.get().load(R.drawable.splash_fondo_appnobis).into(loginBackgroundNobis);
        ImageView loginBackgroundApp = findViewById(R.id.login_background_app);
        Picasso.get().load(R.drawable.splash_fondo).into(loginBackgroundApp);

        // Wrapping the resource text in <u> tags makes Html.fromHtml render it underlined, so
        // these TextViews look like links.
        btn_olvide_contrasenia.setText(Html.fromHtml("<u>" + btn_olvide_contrasenia.getText() + "</u>"));
        btn_solicitar_acceso.setText(Html.fromHtml("<u>" + btn_solicitar_acceso.getText() + "</u>"));

        usuario.setTypeface(getFontRegular());
        pass.setTypeface(getFontRegular());
        btnIngresar.setTypeface(getFontRegular());
        btn_olvide_contrasenia.setTypeface(getFontRegular());
        btn_solicitar_acceso.setTypeface(getFontRegular());

        btnIngresar.setOnClickListener(this);
        btn_olvide_contrasenia.setOnClickListener(this);
        btn_solicitar_acceso.setOnClickListener(this);

        // Prefills the last stored user name, and an empty stored value leaves the field as it is.
        if (SharedPreferencesManager.getUser(this).length() > 0)
            usuario.setText(SharedPreferencesManager.getUser(this));

        //--- Mostrar versión de la app ---
        TextView version = findViewById(R.id.login_version);
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            // Test builds append "-DEMO" to the label, so a versionName of "1.0" shows as the
            // version string followed by "1.0-DEMO".
            if(getResources().getBoolean(R.bool.version_testing)){version.setText(getString(R.string.version)+ pInfo.versionName+"-DEMO");}
            else{version.setText(getString(R.string.version)+ pInfo.versionName);}
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            Log.e("NameNotFoundException",e.toString());
        }

        //--- Lanzar la animación del cuadro de login ---
        new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                ExpandAnimation expandAnimation = new ExpandAnimation();
                expandAnimation.setDuration(3000);
                // Every listener callback is empty, so no action is tied to the animation's start
                // or end.
                expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                layoutDatos.startAnimation(expandAnimation);

            }
        }.start();

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn_ingresar) {
            // Any label other than the request-password text means login mode; in recovery mode
            // the else branch sends a recovery request instead.
            if (!btnIngresar.getText().equals(getString(R.string.login_btn_solicitar_contrasenia))) {
                // Blank input after trimming is rejected with a dialog, user name first and then
                // password, but the untrimmed text is what gets sent or compared.
                if (usuario.getText() != null && usuario.getText().toString().trim().length() != 0) {

                    if (pass.getText() != null && pass.getText().toString().trim().length() != 0) {

                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden before any network call or navigation so it does
                        // not cover dialogs or carry into the next screen.
                        inputManager.hideSoftInputFromWindow(usuario.getWindowToken(), 0);
                        // With a connection, login() starts the web service. Without one, the
                        // typed credentials are compared against those saved in preferences.
                        if (NetworkConnectionChecker.hasInternetConnection(this)) {

                            //---Login por Web Service ---
                            login(usuario.getText().toString(), pass.getText().toString());

                        } else {
                            //--- Login alternativo si es que no tiene datos ---
                            if (SharedPreferencesManager.getUser(LoginActivity.this).compareTo(usuario.getText().toString()) == 0 &&
                                    SharedPreferencesManager.getPass(LoginActivity.this).compareTo(pass.getText().toString()) == 0) {
                                SharedPreferencesManager.setUserLoged(LoginActivity.this, true);

                                //-- seteo el ID usuario para trackear en crashlytics
                                FirebaseCrashlytics.getInstance().setUserId(SharedPreferencesManager.getUser(this));
                                FirebaseCrashlytics.getInstance().setCustomKey("EMPLEADO_ID", SharedPreferencesManager.getEmpleadoId(this));

                                // Iniciar el main activity
                                Intent intent = new Intent(this, MainActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.open_next, R.anim.close_main);

                                // Finishing removes the login screen from the back stack, so Back
                                // from MainActivity does not return here.
                                finish();
                            } else {
                                // Offline with no matching stored credentials, the user is marked
                                // logged out and told the connection failed.
                                loginIncorrecto(this.getString(R.string.network_conection_failed));
                            }
                        }

                    } else {
                        DialogManager.showDialog(this, null, "", getString(R.string.login_error_password), getString(R.string.aceptar));
                    }
                } else {
                    DialogManager.showDialog(this, null, "", getString(R.string.login_error_usuario), getString(R.string.aceptar));
                }
            } else {
                if (usuario.getText() != null && usuario.getText().toString().trim().length() != 0) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(usuario.getWindowToken(), 0);


                    // The recovery request runs on the shared thread pool. The form switches back
                    // to login mode right away, without waiting for the request's result.
                    new GetRecuperarPassword(this, true, usuario.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                    btnIngresar.setText(R.string.ingresar);
                    pass.setVisibility(View.VISIBLE);
                    findViewById(R.id.login_btn_olvide_contrasenia).setVisibility(View.VISIBLE);
                    findViewById(R.id.login_btn_solicitar_acceso).setVisibility(View.VISIBLE);

                } else {
                    DialogManager.showDialog(this, null, "", getString(R.string.login_error_usuario), getString(R.string.aceptar));
                }
            }
        } else  if (v.getId() == R.id.login_btn_solicitar_acceso) {
            // The pulse plays first, and ContactoActivity opens only when the 300 ms animation
            // ends.
            YoYo.with(Techniques.Pulse).duration(300).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                    Intent intent = new Intent(LoginActivity.this, ContactoActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }
            }).playOn(v);

        } else if (v.getId() == R.id.login_btn_olvide_contrasenia) {
            YoYo.with(Techniques.Pulse).duration(300).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                    // Enters recovery mode. It clears the user field, hides the password field,
                    // and hides both links with INVISIBLE so they keep their space. It then
                    // relabels the main button, which is the mode flag.
                    usuario.setText("");
                    pass.setVisibility(View.GONE);
                    findViewById(R.id.login_btn_olvide_contrasenia).setVisibility(View.INVISIBLE);
                    findViewById(R.id.login_btn_solicitar_acceso).setVisibility(View.INVISIBLE);
                    btnIngresar.setText(R.string.login_btn_solicitar_contrasenia);

                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }
            }).playOn(v);

        }
    }

    /**
     * Checks connectivity a second time. On failure it shows only a long toast anchored to the
     * user field, without the stored-credential fallback that onClick uses.
     */
    private void login(String usuario, String password) {
        if (NetworkConnectionChecker.hasInternetConnection(this)) {
            // Ejecuto el servicio Rest encargado de consultar si existe el usuario
            new GetLogin(this, true, usuario, password).execute();

        } else {
            DialogManager.showToastLong(this.usuario, getResources().getString(R.string.error_service));
        }
    }

    @Override
    public void onBackPressed() {
        // In recovery mode, Back restores the login form instead of closing the screen, undoing
        // exactly what the forgot-password click changed.
        if (btnIngresar.getText().equals(getString(R.string.login_btn_solicitar_contrasenia))) {
            btnIngresar.setText(R.string.ingresar);
            pass.setVisibility(View.VISIBLE);
            findViewById(R.id.login_btn_olvide_contrasenia).setVisibility(View.VISIBLE);
            findViewById(R.id.login_btn_solicitar_acceso).setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * Marks the user as not logged in, then shows msg; the password field is cleared only when the
     * dialog button is pressed.
     */
    private void loginIncorrecto(String msg) {
        // Marco al usuario como no logueado
        SharedPreferencesManager.setUserLoged(this, false);
        // Muestro un cuadro de diálogo con el mensaje de que usurio y pass es incorrecto

        DialogManager.showDialog(this, null, "", msg, getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pass.setText("");
            }
        });

    }

    /**
     * The argument is cast to BaseHttpResponse, so any other non-null type would throw
     * ClassCastException.
     */
    public void serviceResponse(Object object) {

        BaseHttpResponse response = (BaseHttpResponse) object;

        // A null response counts as "no network". If the logged-in flag is already set,
        // MainActivity opens without checking what was typed; otherwise the typed values must
        // match the stored ones exactly.
        if (response == null) { //NO HAY RED! -> CHEQUEO CON LOS DATOS GUARDADOS

            //--Chequeamos si el usuario ya estaba logueado
            if (SharedPreferencesManager.isUserLoged(this)) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);

                finish();
            } else //Login por base de datos

            if (SharedPreferencesManager.getUser(LoginActivity.this).compareTo(usuario.getText().toString()) == 0 &&
                    SharedPreferencesManager.getPass(LoginActivity.this).compareTo(pass.getText().toString()) == 0) {
                //Guardo el estado logueado
                SharedPreferencesManager.setUserLoged(this, true);

                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);

                finish();

            } else {
                loginIncorrecto(this.getString(R.string.login_incorrecto));
            }
        } else
            //EL WS DEVUELVE ALGUN ERROR:
            if (response.getCode() ==0) {
                //Guardo el estado logueado
                SharedPreferencesManager.setUserLoged(this, true);


                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);

                finish();

            } else {
                loginIncorrecto(response.getMessage());
            }
    }

    /**
     * Sets the panel weight to 0.1 + 3.4 × interpolatedTime, ending at 3.5. For example, at
     * interpolatedTime 0.5 the weight is 0.1 + 1.7 = 1.8.
     */
    private class ExpandAnimation extends Animation {
        private final float mStartWeight, mDeltaWeight;

        ExpandAnimation() {
            mStartWeight = 0.1f;
            mDeltaWeight = 3.4f;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The params are mutated and reassigned each frame; setLayoutParams is what makes the
            // new weight take effect in layout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutDatos.getLayoutParams();

            lp.weight = mStartWeight + (mDeltaWeight * interpolatedTime);
            layoutDatos.setLayoutParams(lp);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

}
