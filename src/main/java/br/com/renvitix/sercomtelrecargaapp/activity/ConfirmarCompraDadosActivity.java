/*
 * Shows a data-package purchase for confirmation and carries it out on a background thread when
 * the button is pressed. onCreate reads the phone, value, megabyte option, inscription number,
 * plan type and user from the launching Intent's extras, fills the labels and wires the button. A
 * click shows a non-cancelable progress dialog, then a worker thread waits 1.5 s, checks
 * connectivity, obtains an access token and submits the purchase, blocking on each task's get(). A
 * refusal or failure is reported in a message dialog, and success forwards the response data to
 * ConfirmadoCompraDadosActivity and closes this screen. The progress dialog is shared with onPause
 * and onDestroy, which dismiss and clear it.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;
import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.NovoPacoteDadosTask;

import java.util.concurrent.ExecutionException;

public class ConfirmarCompraDadosActivity extends AppCompatActivity {

    TextView phoneTextView;
    TextView valueTextView;
    TextView megabytesTextView;
    TextView chargeTypeTextView;
    Button confirmButton;
    /**
     * Copied from the Intent extras in onCreate; phoneNumber and megabytesDigits are what the
     * purchase request sends.
     */
    String phoneNumber;
    String packageValue;
    String inscriptionNumber;
    String accessToken;
    String megabytesOption;
    String megabytesDigits;
    String planType;
    Usuario loggedUser;
    /**
     * Set by the worker thread to the purchase task's result and read only within that same run.
     */
    Resposta purchaseResponse;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the main thread,
     * where the dialog is touched.
     */
    Handler handler;
    /**
     * Created on each click and set back to null by onPause and onDestroy; dismissProgressDialog
     * checks for that null before using it.
     */
    ProgressDialog progressDialog;

    /**
     * Called from the worker thread, it hands the dismissal to the main thread through handler and
     * skips it when the activity is finishing or the dialog was already cleared. After a
     * successful purchase finish() has already run, so the dismissal is left to onPause and
     * onDestroy.
     */
    private void dismissProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmar_compra_dados);

        // The bundle must be present and must hold qtdMega and prePos, or the calls below throw.
        Bundle bundle = getIntent().getExtras();
        phoneNumber = bundle.getString("numTelefone");
        packageValue = bundle.getString("numValor");
        megabytesOption = bundle.getString("qtdMega");
        inscriptionNumber = bundle.getString("numInscricao");
        planType = bundle.getString("prePos");
        loggedUser = (Usuario) bundle.get("usuarioLogado");
        handler = new Handler();

        // Keeps only the digits of the megabyte option for the request, so "500 MB" becomes "500",
        // while the full text stays on screen.
        megabytesDigits = megabytesOption.replaceAll("[^0-9]", "");
        phoneTextView = (TextView) findViewById(R.id.confirmarCompra_telefone);
        valueTextView = (TextView) findViewById(R.id.confirmarCompra_valor);
        confirmButton = (Button) findViewById(R.id.confirmarCompraDado_confirmarBtn);
        megabytesTextView = (TextView) findViewById(R.id.confirmarCompra_megabytes);
        chargeTypeTextView = (TextView) findViewById(R.id.confirmarCompra_cobrancaPosPre);

        String toPhoneText = getString(R.string.activity_confirmar_compra_paraTelefone) + phoneNumber;
        String valueText = getString(R.string.activity_confirmar_compra_valor) + packageValue;
        String megaText = getString(R.string.activity_confirmar_compra_quantidade) + megabytesOption;

        phoneTextView.setText(toPhoneText);
        valueTextView.setText(valueText);
        megabytesTextView.setText(megaText);

        // Only the exact value "PRE" selects the prepaid wording; any other plan type gets the
        // postpaid one.
        if (planType.equals("PRE")) {
            chargeTypeTextView.setText(getString(R.string.activity_confirmar_compra_cobrancaPre));
        } else {
            chargeTypeTextView.setText(getString(R.string.activity_confirmar_compra_cobrancaPos));
        }

        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens before the thread starts and stays up until dismissProgressDialog runs in
                // the finally block below.
                progressDialog = ProgressDialog.show(ConfirmarCompraDadosActivity.this, "", "Verificando...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            try {
                                // A 1500 ms pause before any check; an interruption is only
                                // printed and the work still goes on.
                                sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Everything inside runs on this worker thread, and each task's get()
                            // blocks it until that task completes.
                            new Runnable() {
                                @Override
                                public void run() {

                                    // Checked on the worker thread at the time of the click;
                                    // without a connection no request is made.
                                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                    if (!AppUtils.isConnected(cm)) {
                                        AppUtils.showMessageDialog(ConfirmarCompraDadosActivity.this, getString(R.string.activity_geral_atencao), getString(R.string.activity_geral_semInternet), getResources().getColor(R.color.vermelho));
                                    } else {

                                        // Reset before each attempt so a token left from an
                                        // earlier click cannot pass the check below.
                                        accessToken = "";
                                        try {

                                            accessToken = new GeraTokenTask().execute(getString(R.string.token_grant_type), getString(R.string.token_client_id), getString(R.string.token_client_secret), getString(R.string.token_username), getString(R.string.token_password)).get();
                                        } catch (InterruptedException e) {
                                            Log.e("Erro", e.toString());
                                        } catch (ExecutionException e) {
                                            Log.e("Erro", e.toString());
                                        }

                                        // The catches above leave accessToken empty, so a failed
                                        // fetch ends up here.
                                        if (accessToken == null || accessToken.isEmpty()) {
                                            AppUtils.showMessageDialog(ConfirmarCompraDadosActivity.this, getString(R.string.activity_geral_atencao), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                        } else {

                                            try {

                                                // Sends the phone, the digits-only megabyte amount,
                                                // the origin resource and the token, and blocks
                                                // until the answer is ready.
                                                purchaseResponse = new NovoPacoteDadosTask().execute(phoneNumber, megabytesDigits, getString(R.string.origem), accessToken).get();

                                                // No answer means the request failed. "N" means the
                                                // purchase was refused, and the server's message is
                                                // shown as is. Any other status is treated as success.
                                                if (purchaseResponse == null) {
                                                    AppUtils.showMessageDialog(ConfirmarCompraDadosActivity.this, getString(R.string.activity_geral_atencao), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                } else if (purchaseResponse.getStatus().equals("N")) {
                                                    AppUtils.showMessageDialog(ConfirmarCompraDadosActivity.this, getString(R.string.activity_geral_atencao), purchaseResponse.getMensagem(), getResources().getColor(R.color.vermelho));
                                                } else {

                                                    //pegando dados do retorno e passando para a próxima activity
                                                    String quantidade = purchaseResponse.getResposta().get("opcao");
                                                    // The next screen gets the values from the response
                                                    // map, not this screen's extras; the campaign is
                                                    // read under "camapnha" and sent on as "campanha".
                                                    String telefone = purchaseResponse.getResposta().get("telefone");
                                                    String valor = purchaseResponse.getResposta().get("valor");
                                                    String campanha = purchaseResponse.getResposta().get("camapnha");

                                                    Intent intent = new Intent(getApplicationContext(), ConfirmadoCompraDadosActivity.class);
                                                    intent.putExtra("campanha", campanha);
                                                    intent.putExtra("opcao", quantidade);
                                                    intent.putExtra("telefone", telefone);
                                                    intent.putExtra("valor", valor);
                                                    // Finishing before starting the next activity takes
                                                    // this screen off the back stack, so Back does not
                                                    // return to the confirmation.
                                                    finish();
                                                    startActivity(intent);

                                                }
                                            } catch (InterruptedException e) {
                                                // On interruption only a log entry is written and no
                                                // dialog appears; an execution failure also shows
                                                // the server-problem message.
                                                Log.e("Erro", e.toString());
                                            } catch (ExecutionException e) {
                                                Log.e("Erro", e.toString());
                                                AppUtils.showMessageDialog(ConfirmarCompraDadosActivity.this, getString(R.string.activity_geral_atencao), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                            }
                                        }
                                    }
                                }
                            }.run();
                        } finally {
                            // The work above has ended, so the dialog closes only after it.
                            dismissProgressDialog();
                        }
                    }
                }.start();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field here makes a later posted dismissProgressDialog skip the dialog; the
        // worker thread itself keeps running.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the dialog even while the purchase is still in progress.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
