/*
 * Asks for the code received by SMS and validates it for the phone number passed in the intent.
 * The advance button rejects an empty code, then opens a blocking progress dialog and starts a
 * worker thread. That thread waits 2.5 seconds, checks connectivity, fetches a token, validates
 * the code with ValidarCodigoSmsTask, and loads user data with UserDataTask. Each step is awaited
 * with get() and runs only when the previous one succeeded, and any failure ends the chain with a
 * message. On success, the subscription number and phone are saved in the default
 * SharedPreferences and MenuNovoActivity opens with the loaded Usuario.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.webservice.ValidarCodigoSmsTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.UserDataTask;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;
import br.com.renvitix.sercomtelrecargaapp.util.SslUtil;

import java.util.concurrent.ExecutionException;

public class ValidarSmsActivity extends AppCompatActivity {
    /**
     * Default shared preferences, where the subscription number and phone are stored after a
     * successful validation.
     */
    SharedPreferences prefs;
    private Usuario usuario;
    private String numCelular;
    /**
     * Read with getInt, so a missing extra gives 0. It is sent to the server as its string form,
     * for example 3 becomes "3".
     */
    private Integer numSms;
    private Resposta resposta;
    /**
     * Created with the no-argument constructor in onCreate, so it is bound to the main thread's
     * looper.
     */
    Handler handler;
    /**
     * Set to null in onPause and onDestroy. dismissDialog and both lifecycle methods check for
     * null before dismissing.
     */
    ProgressDialog progressDialog;
    private Button avancarButton;
    private EditText codigoEdit;
    /**
     * Starts empty, so a failed first token fetch leaves it empty and the isEmpty check stops the
     * chain.
     */
    String token = "";

    /**
     * Posted from the worker thread's finally block. The runnable reads the field when it runs, so
     * if onPause has already nulled it, nothing happens.
     */
    private void dismissDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validar_sms);
        Bundle extras = getIntent().getExtras();
        handler = new Handler();
        prefs = PreferenceManager.getDefaultSharedPreferences(ValidarSmsActivity.this);
        // getString returns null when this extra is missing, and that null would be sent as the
        // phone number.
        numCelular = extras.getString("numCelular");
        numSms = extras.getInt("numSms");
        codigoEdit = (EditText) findViewById(R.id.validarSms_codigoEdt);
        avancarButton= (Button) findViewById(R.id.validarSms_avancarBtn);
        avancarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only emptiness is checked. A code of spaces passes and is sent to the server.
                if (codigoEdit.getText().toString().isEmpty()) {
                    AppUtils.showMessageDialog(ValidarSmsActivity.this, getString(R.string.activity_geral_atencao), getString(R.string.activity_validar_sms_codSmsEdt), getResources().getColor(R.color.vermelho));
                } else {
                    progressDialog = ProgressDialog.show(ValidarSmsActivity.this, "" , "Validando...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // The blocking chain of get() calls runs here, off the UI thread.
                    new Thread() {
                        public void run() {
                            try {
                                try {
                                    // A fixed 2.5-second pause before any network work. An
                                    // interruption is printed and the flow continues.
                                    sleep(2500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // roda nesta thread; as mensagens aparecem na thread da interface
                                new Runnable() {
                                                  @Override
                                                  public void run() {
                                            /*
                    Verifica se o aparelho está conectado em rede de internet (WiFi ou rede de dados)
                     */
                                                      if (AppUtils.isConnected((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {

                                                          SslUtil sslUtil = new SslUtil();
                                                          if (sslUtil.trustAllCertificates()) {

                                                              try {
                                                                  // The token credentials come from string resources.
                                                                  // An exception leaves token at its previous value,
                                                                  // which is "" on the first attempt.
                                                                  token = new GeraTokenTask().execute(
                                                                          getString(R.string.token_grant_type),
                                                                          getString(R.string.token_client_id),
                                                                          getString(R.string.token_client_secret),
                                                                          getString(R.string.token_username),
                                                                          getString(R.string.token_password)
                                                                  ).get();

                                                              } catch (InterruptedException e) {
                                                                  e.printStackTrace();
                                                              } catch (ExecutionException e) {
                                                                  e.printStackTrace();
                                                              }

                                                              // Without a usable token, a server-problem message
                                                              // is shown and neither validation nor user lookup is
                                                              // attempted.
                                                              if (token != null && !token.isEmpty()) {
                                                                  resposta = null;
                                                                  try {
                                                                      // Arguments go in the order phone, SMS number as
                                                                      // text, typed code, origin, token. The code is read
                                                                      // from the EditText on this worker thread.
                                                                      resposta = new ValidarCodigoSmsTask().execute(
                                                                              numCelular,
                                                                              numSms.toString(),
                                                                              codigoEdit.getText().toString(),
                                                                              getString(R.string.origem),
                                                                              token).get();
                                                                  } catch (InterruptedException e) {
                                                                      Log.e("Erro", e.toString());
                                                                  } catch (ExecutionException e) {
                                                                      Log.e("Erro", e.toString());
                                                                  }

                                                                  // A null result covers a failed task, logged under
                                                                  // the tag "Erro", and a task that returned null.
                                                                  if (resposta == null) {
                                                                      AppUtils.showMessageDialog(ValidarSmsActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                                  } else if (resposta.getStatus().equals("N")) {

                                                                      // Status "N" means the code was refused, and the
                                                                      // server's message is shown.
                                                                      AppUtils.showMessageDialog(ValidarSmsActivity.this, getString(R.string.activity_geral_atencao), resposta.getMensagem(),
                                                                              getResources().getColor(R.color.vermelho));
                                                                  } else {
                                                                      // Reset before the lookup so a Usuario from an
                                                                      // earlier attempt is never reused.
                                                                      usuario = null;
                                                                      try {
                                                                          // Loads the user for this phone, passing the literal
                                                                          // "T" as the second argument.
                                                                          usuario = new UserDataTask().execute(
                                                                                  numCelular,
                                                                                  "T",
                                                                                  getString(R.string.origem),
                                                                                  token).get();
                                                                      } catch (InterruptedException e) {
                                                                          Log.e("Erro", e.toString());
                                                                      } catch (ExecutionException e) {
                                                                          Log.e("Erro", e.toString());
                                                                      }

                                                                      // A null Usuario means the lookup failed. A non-null
                                                                      // Usuario with a message is a refusal, and only a
                                                                      // null message counts as success.
                                                                      if (usuario == null) {
                                                                          AppUtils.showMessageDialog(ValidarSmsActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                                      } else if (usuario.getMsg() == null) {

                                                                              // apply() writes the preferences asynchronously,
                                                                              // before navigation begins.
                                                                              SharedPreferences.Editor editor = prefs.edit();
                                                                              editor.putString("numeroInscricao", usuario.getNumInscricao());
                                                                              editor.putString("numeroTelefone", numCelular);
                                                                              editor.apply();
                                                                              Intent intent = new Intent(getApplicationContext(),
                                                                                      MenuNovoActivity.class);
                                                                              intent.putExtra("usuarioLogado", usuario);
                                                                              // finish() before startActivity removes this screen
                                                                              // from the back stack, so back from the menu does
                                                                              // not return here.
                                                                              finish();
                                                                              startActivity(intent);

                                                                      } else {
                                                                          AppUtils.showMessageDialog(ValidarSmsActivity.this, getString(R.string.activity_geral_atencao), usuario.getMsg(), getResources().getColor(R.color.vermelho));
                                                                      }
                                                                  }

                                                              } else {
                                                                  // Reached when the token fetch produced no usable
                                                                  // value.
                                                                  AppUtils.showMessageDialog(ValidarSmsActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                              }


                                                          }
                                                      } else {
                                                          // With no connection, the no-internet message is
                                                          // shown and no request is made.
                                                          AppUtils.showMessageDialog(ValidarSmsActivity.this, getString(R.string.activity_geral_atencao), getString(R.string.activity_geral_semInternet), getResources().getColor(R.color.vermelho));
                                                      }
                                                  }
                                              }

                                .run();
                            } finally {
                                // Runs whatever path the chain took, so the progress dialog is
                                // always scheduled for dismissal.
                                dismissDialog();
                            }
                        }
                    }

                    .

                    start();
                }
            }
    }

    );


}
    /**
     * Dismisses and drops the dialog so it does not outlive the activity's window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Leaving the foreground also closes the dialog, but the worker thread keeps running and may
     * still show messages or navigate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
