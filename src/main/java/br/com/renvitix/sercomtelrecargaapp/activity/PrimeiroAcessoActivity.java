/*
 * Handles the first-access screen: the user either goes to LoginFixoActivity or types a masked
 * mobile number to receive an SMS code. On the SMS path, a non-cancelable progress dialog appears
 * and a worker thread waits two and a half seconds, checks connectivity, calls SslUtil, gets a
 * token from GeraTokenTask and sends the unmasked number through EnvioCodigoSmsTask, blocking on
 * each with get(). On success, the reply's numSms and the number go to ValidarSmsActivity and this
 * activity finishes. Every path that returns normally posts the dialog's dismissal through the
 * Handler made in onCreate.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import br.com.renvitix.sercomtelrecargaapp.webservice.EnvioCodigoSmsTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;
import br.com.renvitix.sercomtelrecargaapp.util.PhoneMaskWatcher;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;
import br.com.renvitix.sercomtelrecargaapp.util.PhoneFormatter;
import br.com.renvitix.sercomtelrecargaapp.util.SslUtil;

import java.util.concurrent.ExecutionException;

public class PrimeiroAcessoActivity extends AppCompatActivity {

    PrimeiroAcessoActivity self;

    private Resposta resposta;
    private EditText smsField;
    private Button smsButton;
    private Button fixoButton;
    private Integer numSms;
    private String numCelular;
    PhoneMaskWatcher smsMask;
    ProgressDialog progressDialog;
    /**
     * Starts empty and is only replaced by the token task; it is never cleared between clicks.
     * After one successful request it therefore keeps that value if a later token request throws.
     */
    String token = "";
    Handler handler;
    SharedPreferences preferences;

    /**
     * Queued on the main-thread handler because the worker thread calls it. A finishing activity,
     * or a field set to null by onPause or onDestroy, makes it skip the dismiss.
     */
    private void dismissProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If we're already destroyed, be sure not to try to dismiss
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_primeiro_acesso);
        handler = new Handler();
        smsField = (EditText) findViewById(R.id.primeiroAcesso_smsEdt);
        smsButton = (Button) findViewById(R.id.primeiroAcesso_smsBtn);
        fixoButton = (Button) findViewById(R.id.primeiroAcesso_fixoBtn);
        self = this;
        // Create an instance of PhoneMaskWatcher and give it the EditText object and the mask to apply
        smsMask = new PhoneMaskWatcher("(##)#########", smsField);
        // Apply listener to User's number input text
        smsField.addTextChangedListener(smsMask);
        // Return a SharedPreferences instance
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //----------------------------------------------------------
        // Send to LoginFixoActivity
        //----------------------------------------------------------
        fixoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intent from PrimeiroAcessoActivity to LoginFixoActivity
                Intent intentFixo = new Intent(getApplicationContext(), LoginFixoActivity.class);
                // Finishing first means the back key in LoginFixoActivity does not return to this
                // screen.
                finish();
                startActivity(intentFixo);
            }
        });

        //----------------------------------------------------------
        // Send to ValidarSmsActivity
        //----------------------------------------------------------
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is rejected here; a partly typed number is sent as
                // it stands once removeMask is applied.
                if (smsField.getText().toString().isEmpty()) {
                    // PopUp "Campo com numero de telefone vazio"
                    AppUtils.showMessageDialog(PrimeiroAcessoActivity.this,
                            getString(R.string.activity_geral_atencao),
                            getString(R.string.activity_primeiro_acesso_smsEdtVazio),
                            getResources().getColor(R.color.vermelho));
                } else {
                    // ProgressDialog.show already displays it. Making it non-cancelable keeps the
                    // user from closing it while the request chain runs.
                    progressDialog = ProgressDialog.show(PrimeiroAcessoActivity.this, "", "Verificando...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Network calls run on this plain thread after a 2500 ms pause, and the
                    // finally block runs them even if the sleep is interrupted. The chained
                    // Runnable's run() is called directly, so its work also stays on this thread.
                    new Thread() {
                        public void run() {
                            try {
                                sleep(2500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                // Feedback from this worker thread; the message dialogs show on the UI thread
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Verifying internet connection
                                        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                        if (!AppUtils.isConnected(connMgr)) {
                                            AppUtils.showMessageDialog(PrimeiroAcessoActivity.this,
                                                    getString(R.string.activity_geral_atencao),
                                                    getString(R.string.activity_geral_semInternet),
                                                    getResources().getColor(R.color.vermelho));
                                        } else {
                                            // Verificacao do certificado
                                            SslUtil sslUtil = new SslUtil();
                                            // A false result returns from run() with no message to
                                            // the user; the dismissal after run() still happens.
                                            if (sslUtil.trustAllCertificates() == false) {
                                                return;
                                            } else {
                                                // Requesting the access token
                                                try {
                                                    // get() blocks until the token task completes. On an
                                                    // exception only a log entry is written, and token
                                                    // keeps whatever value it already held.
                                                    token = new GeraTokenTask().execute(
                                                            getString(R.string.token_grant_type),
                                                            getString(R.string.token_client_id),
                                                            getString(R.string.token_client_secret),
                                                            getString(R.string.token_username),
                                                            getString(R.string.token_password)
                                                    ).get();
                                                } catch (InterruptedException e) {
                                                    Log.e("Erro", e.toString());
                                                } catch (ExecutionException e) {
                                                    Log.e("Erro", e.toString());
                                                }
                                                if (token == null || token.isEmpty()) {
                                                    AppUtils.showMessageDialog(PrimeiroAcessoActivity.this,
                                                            getString(R.string.activity_geral_erro),
                                                            getString(R.string.activity_geral_servidorProblema),
                                                            getResources().getColor(R.color.vermelho));
                                                } else {
                                                    // The number is sent without the mask characters and
                                                    // kept in numCelular for the next screen.
                                                    numCelular = PhoneFormatter.removeMask(smsField.getText().toString());
                                                    // Reset so that a failed or interrupted send leaves
                                                    // null. The check below then reports a server
                                                    // problem instead of acting on the previous reply.
                                                    resposta = null;
                                                    try {
                                                        resposta = new EnvioCodigoSmsTask().execute(numCelular, getString(R.string.origem), token).get();
                                                    } catch (InterruptedException e) {
                                                        Log.e("Erro", e.toString());
                                                    } catch (ExecutionException e) {
                                                        Log.e("Erro", e.toString());
                                                    }
                                                    if (resposta == null) {
                                                        AppUtils.showMessageDialog(PrimeiroAcessoActivity.this,
                                                                getString(R.string.activity_geral_erro),
                                                                getString(R.string.activity_geral_servidorProblema),
                                                                getResources().getColor(R.color.vermelho));
                                                    } else if (resposta.getStatus().equals("N")) {
                                                        // Status "N" shows the server's own message; any
                                                        // other non-null status is handled as success.
                                                        AppUtils.showMessageDialog(PrimeiroAcessoActivity.this,
                                                                getString(R.string.activity_geral_atencao),
                                                                resposta.getMensagem(),
                                                                getResources().getColor(R.color.vermelho));
                                                    } else {
                                                        // numSms arrives in the reply map as a string, so
                                                        // "3" becomes 3. Integer.parseInt throws
                                                        // NumberFormatException if the value is missing or
                                                        // not numeric.
                                                        numSms = Integer.parseInt(resposta.getResposta().get("numSms"));
                                                        // Intent from PrimeiroAcessoActivity to ValidarSmsActivity
                                                        Intent intentValidarSms = new Intent(getApplicationContext(), ValidarSmsActivity.class);
                                                        intentValidarSms.putExtra("numSms", numSms);
                                                        intentValidarSms.putExtra("numCelular", numCelular);
                                                        // numSms and the unmasked number travel as extras to
                                                        // ValidarSmsActivity. Finishing first keeps the back
                                                        // key from returning to this form.
                                                        finish();
                                                        startActivity(intentValidarSms);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }.run();
                                // Runs after the chained run() on every path that returns
                                // normally, including its early returns, so the dialog is queued
                                // for dismissal.
                                dismissProgressDialog();
                            }
                        }
                    }.start();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog before the window goes away and sets the field to null, so a
        // still-pending posted dismissal does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Dismisses the progress dialog on pause
     */
    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog when the screen leaves the foreground. The worker thread is not
        // stopped and carries on with its requests.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
