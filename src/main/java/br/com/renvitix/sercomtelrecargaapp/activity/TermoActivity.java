/*
 * Shows the contract text for a subscription and lets the user accept it or go back to the menu.
 * Accepting opens a blocking progress dialog and starts a worker thread. That thread waits two
 * seconds, checks connectivity, gets an access token with GeraTokenTask, then requests activation
 * with AtivacaoLivreSemanaTask for the subscription number passed in the intent. Both tasks are
 * awaited with get() on the worker thread, so the token is always fetched before the activation
 * call. The progress dialog is dismissed in a finally block whatever the outcome, and every exit
 * route opens MenuNovoActivity with the same Usuario extra.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.webservice.AtivacaoLivreSemanaTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;
import br.com.renvitix.sercomtelrecargaapp.util.SslUtil;
import br.com.renvitix.sercomtelrecargaapp.util.TextfieldJustificado;

import java.util.concurrent.ExecutionException;

public class TermoActivity extends AppCompatActivity {
    /**
     * Bound to the main looper in onCreate; dismissDialog uses it to move the dismissal off the
     * worker thread.
     */
    Handler handler;
    /**
     * A new dialog is stored here on every accept click, and the posted dismissal reads whichever
     * one is current when it runs.
     */
    ProgressDialog progressDialog;
    private Usuario usuario;
    private TextfieldJustificado textoContrato;
    /**
     * Taken from the "inscricaoLivreSemanal" extra and sent as the first argument of the
     * activation request.
     */
    String inscricao;
    /**
     * Written by the worker thread. It must be non-null and non-empty before the activation
     * request is made.
     */
    String token;
    /**
     * Reset to null before each activation call, so a result from an earlier click is never read
     * as the current one.
     */
    Resposta resposta;

    /**
     * Called from the worker thread's finally block, so the dismissal is posted to the main
     * looper. It is skipped once the activity is finishing.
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

    /**
     * Does not call super, so the default back navigation is replaced by a return to
     * MenuNovoActivity that carries the logged-in user.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(),
                MenuNovoActivity.class);
        intent.putExtra("usuarioLogado", usuario);
        // finish() only marks this activity for removal, so the startActivity call that follows
        // still runs with a valid context.
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_termo);
        handler = new Handler(Looper.getMainLooper());
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. getExtras() returns null otherwise, and this
        // line would throw.
        usuario = (Usuario) extras.get("usuarioLogado");
        textoContrato = (TextfieldJustificado) findViewById(R.id.activity_main_jtv);
        textoContrato.setText(getResources().getString(R.string.contrato));
        // The size is in scaled pixels, so the contract text follows the user's font-size setting.
        textoContrato.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textoContrato.setLineSpacing(15);
        textoContrato.setBackgroundColor(Color.WHITE);
        textoContrato.setAlignment(Paint.Align.LEFT);
        // Read with a String cast, so a missing extra leaves inscricao null and it is passed on as
        // null.
        inscricao = (String) extras.get("inscricaoLivreSemanal");

        Button aceiteButton = (Button) findViewById(R.id.activity_aceite_btn);
        Button cancelaButton = (Button) findViewById(R.id.activity_agora_nao_btn);

        aceiteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Not cancelable, so the back key cannot close it while the worker runs. It stays
                // until dismissDialog runs.
                progressDialog = ProgressDialog.show(TermoActivity.this, "", "Processando...");
                progressDialog.setCancelable(false);

                // The blocking get() calls below run here so the UI thread is never held while the
                // requests are pending.
                new Thread() {
                    public void run() {
                        try {
                            try {
                                // A fixed 2-second pause before any network work. If the thread is
                                // interrupted, the stack trace is printed and the flow continues.
                                sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // roda nesta thread; as mensagens e o diálogo aparecem na thread da interface
                            new Runnable() {
                                @Override
                                public void run() {
                                    // When there is no connection, the no-internet message is
                                    // shown and no request is made.
                                    if (AppUtils.isConnected((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {

                                        SslUtil sslUtil = new SslUtil();
                                        if (sslUtil.trustAllCertificates()) {

                                            try {
                                                // The five token credentials come from string
                                                // resources, and get() waits for the task's result.
                                                // An interruption or execution failure leaves token
                                                // at its previous value, which is null on the first
                                                // attempt.
                                                token = new GeraTokenTask().execute(
                                                        getString(R.string.token_grant_type),
                                                        getString(R.string.token_client_id),
                                                        getString(R.string.token_client_secret),
                                                        getString(R.string.token_username),
                                                        getString(R.string.token_password)).get();

                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            } catch (ExecutionException e) {
                                                e.printStackTrace();
                                            }

                                            // A null or empty token counts as a server problem,
                                            // and the activation request is skipped.
                                            if (token != null && !token.isEmpty()) {
                                                resposta = null;
                                                try {
                                                    // Arguments go in the order subscription number,
                                                    // origin, token, and get() waits for the response.
                                                    resposta = new AtivacaoLivreSemanaTask().execute(
                                                            inscricao,
                                                            getString(R.string.origem),
                                                            token).get();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                } catch (ExecutionException e) {
                                                    e.printStackTrace();
                                                }
                                                // A null result covers both a caught exception and a
                                                // task that returned null.
                                                if (resposta == null) {
                                                    AppUtils.showMessageDialog(TermoActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                } else if (!resposta.getStatus().equals("N")) {

                                                    // Any status other than "N" is treated as success.
                                                    // The success dialog is built inside runOnUiThread
                                                    // because its views must be inflated on the UI
                                                    // thread.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(TermoActivity.this, R.style.DialogeTheme);
                                                            LayoutInflater inflater = LayoutInflater.from(TermoActivity.this);
                                                            View theView = inflater.inflate(R.layout.dialog_confirma, null);

                                                            LinearLayout linear_topo = (LinearLayout) theView.findViewById(R.id.main_topo);
                                                            // The header of the shared confirmation layout is
                                                            // tinted with the success colour.
                                                            linear_topo.setBackgroundColor(getResources().getColor(R.color.verde_sucesso));

                                                            TextView telefone = (TextView) theView.findViewById(R.id.dialog_vender_credito_telConf);
                                                            TextView valor = (TextView) theView.findViewById(R.id.dialog_vender_credito_valorConf);
                                                            // The value field of the reused layout is disabled
                                                            // and hidden. Only the phone field carries the
                                                            // message.
                                                            valor.setEnabled(false);
                                                            valor.setVisibility(View.GONE);
                                                            telefone.setTextSize(20);
                                                            TextView titulo = (TextView) theView.findViewById(R.id.tvTituloConf);
                                                            titulo.setText("Sucesso");
                                                            // The protocol is looked up under "numProtocolo" in
                                                            // the response data. If that lookup gives null,
                                                            // string concatenation prints "null".
                                                            telefone.setText("Adesão realizada com sucesso. Protocolo: " + resposta.getResposta().get("numProtocolo"));
                                                            builder.setView(theView);
                                                            // This is the dialog's only button. It finishes this
                                                            // screen and opens the menu with the same user.
                                                            builder.setNegativeButton("Ok",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            Intent intent = new Intent(getApplicationContext(), MenuNovoActivity.class);
                                                                            intent.putExtra("usuarioLogado", usuario);
                                                                            finish();
                                                                            startActivity(intent);
                                                                        }
                                                                    });
                                                            builder.show();
                                                        }
                                                    });

                                                } else {
                                                    // Status "N" means the server refused the
                                                    // activation, and its own message is shown.
                                                    AppUtils.showMessageDialog(TermoActivity.this, getString(R.string.activity_geral_atencao), resposta.getMensagem(), getResources().getColor(R.color.vermelho));
                                                }
                                            } else
                                                AppUtils.showMessageDialog(TermoActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                        }

                                    } else
                                        AppUtils.showMessageDialog(TermoActivity.this, getString(R.string.activity_geral_atencao), getString(R.string.activity_geral_semInternet), getResources().getColor(R.color.vermelho));
                                }
                            }.run();
                        } finally {
                            // Runs even if the inner block throws, so the progress dialog is
                            // always scheduled for dismissal.
                            dismissDialog();
                        }
                    }
                }.start();
            }
        });

        // Behaves the same as the back key: returns to the menu with the logged-in user.
        cancelaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), MenuNovoActivity.class
                );
                intent.putExtra("usuarioLogado", usuario);
                finish();
                startActivity(intent);
            }
        });
    }

    /**
     * These lifecycle overrides only delegate to super. The worker thread keeps running when the
     * activity pauses or stops.
     */
    @Override
    protected void onPause() {
        super.onPause();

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
