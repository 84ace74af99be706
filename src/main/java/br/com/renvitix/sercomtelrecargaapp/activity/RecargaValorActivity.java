/*
 * Collects a top-up amount for a phone validated on an earlier screen, checks it against the
 * backend and, on approval, asks the user to confirm before moving on to card payment. The
 * validated phone arrives as the respostaValidaTelefone extra, together with the logged user and
 * an optional favorites list. On confirm all three are passed forward; on back press the user and
 * the list are passed back. A submit shows a progress dialog, then a worker thread fetches a
 * token, validates the amount and, for some subscription types, asks for extra validity or plan
 * text. The result is either a confirmation dialog or a message dialog, and after either one the
 * progress dialog is dismissed through the main-thread handler.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;
import br.com.renvitix.sercomtelrecargaapp.bean.TelefoneFavoritoRecarga;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;
import br.com.renvitix.sercomtelrecargaapp.util.PhoneFormatter;

import br.com.renvitix.sercomtelrecargaapp.webservice.ConsultaSuperInternetTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.ConsultaSuperRecargaTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.PlatformValidationTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class RecargaValorActivity extends AppCompatActivity {

    private EditText valorEditText;
    private TextView telefoneTextView, titularTextView, planoTextView;

    /**
     * Created on each submit and not cancelable. onPause and onDestroy dismiss it and set it to
     * null, and dismissProgressDialog checks for null before dismissing.
     */
    ProgressDialog progressDialog;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    Handler handler;
    /**
     * Cleared and overwritten by the token request on each submit. If that request throws, it
     * stays null and the emptiness check below sees it.
     */
    String token = "asass";
    /**
     * Results of the three backend checks, held in fields so that both the worker thread and the
     * UI-thread dialog runnable can read them. recargaResposta starts as the empty Resposta
     * created in onCreate.
     */
    Resposta recargaResposta, planoResposta, validadeResposta;
    /**
     * Replaced in onCreate by the "lista" extra, which may be null. It is passed on unchanged both
     * forward and back.
     */
    ArrayList<TelefoneFavoritoRecarga> telefonesFavoritos = new ArrayList<>(0);
    Usuario usuario;

    @Override
    public void onBackPressed() {
        Intent intent;
        String key;
        Serializable extra;
        // A non-empty favorites list sends the user back to the favorites screen with both the
        // user and the list. A null or empty list returns to the menu with only the user. The key
        // and value are picked first so that one putExtra call serves both cases.
        if (telefonesFavoritos != null && telefonesFavoritos.size() > 0) {
            intent = new Intent(getApplicationContext(), TelefoneFavoritoListaActivity.class);
            intent.putExtra("usuarioLogado", usuario);
            key = "lista";
            extra = telefonesFavoritos;
        } else {
            intent = new Intent(getApplicationContext(), MenuNovoActivity.class);
            key = "usuarioLogado";
            extra = usuario;
        }
        intent.putExtra(key, extra);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MultiDex.install(this);
        setContentView(R.layout.activity_pre_valor_recarga);

        handler = new Handler();

        valorEditText = (EditText) findViewById(R.id.edValor);
        telefoneTextView = (TextView) findViewById(R.id.tvTelefone);
        titularTextView = (TextView) findViewById(R.id.tvTitular);
        planoTextView = (TextView) findViewById(R.id.tvPlano);
        final Button prosseguir = (Button) findViewById(R.id.cadastro_proximo);

        // Focus plus the implicit keyboard request lets the user start typing the amount right
        // away.
        valorEditText.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(valorEditText, InputMethodManager.SHOW_IMPLICIT);

        Bundle b = getIntent().getExtras();
        // The extras must be present and must hold respostaValidaTelefone. Its response map
        // supplies the phone number, plan name and subscriber name shown here, and later the
        // subscription type and registration number.
        usuario = (Usuario) b.get("usuarioLogado");
        final Resposta respostaValidaTelefone = (Resposta) b.get("respostaValidaTelefone");
        telefonesFavoritos = (ArrayList<TelefoneFavoritoRecarga>) getIntent().getExtras().getSerializable("lista");

        telefoneTextView.setText("Telefone: " + PhoneFormatter.format("(##)#########", respostaValidaTelefone.getResposta().get("numeroTelefone")));
        planoTextView.setText("Plano: " + respostaValidaTelefone.getResposta().get("nomePlano"));
        titularTextView.setText("Titular: " + respostaValidaTelefone.getResposta().get("nomeAssinante"));

        recargaResposta = new Resposta();

        prosseguir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only a completely empty field is rejected. Any other text, spaces included, is
                // sent to the server exactly as typed.
                if (valorEditText.getText().toString().equals("")) {
                    AppUtils.showMessageDialog(RecargaValorActivity.this, getString(R.string.activity_geral_atencao), getString(R.string.valor_obrigatorio), getResources().getColor(R.color.vermelho));
                } else {

                    progressDialog = ProgressDialog.show(RecargaValorActivity.this, "", "Validando os dados...");
                    // Not cancelable, so it stays up until dismissProgressDialog runs after the
                    // checks.
                    progressDialog.setCancelable(false);
                    new Thread() {
                        public void run () {
                            try {
                                try {
                                    // An interruption only cuts the pause short; the checks still
                                    // run.
                                    sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Everything after the delay runs on this worker thread, so each
                                // get() waits here for its result; the confirmation dialog is built
                                // and shown on the UI thread.
                                new Runnable () {
                                    public void run() {
                                        String title = RecargaValorActivity.this.getString(R.string.activity_geral_atencao);
                                        String msg = "";
                                        // With no connection, only the no-internet message is set.
                                        // Control then falls through to the message dialog with
                                        // the default attention title.
                                        if (!AppUtils.isConnected((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                                            msg = getString(R.string.activity_geral_semInternet);
                                        } else {
                                            token = null;
                                            try {
                                                token = new GeraTokenTask().execute(getString(R.string.token_grant_type), getString(R.string.token_client_id), getString(R.string.token_client_secret), getString(R.string.token_username), getString(R.string.token_password)).get();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            } catch (ExecutionException e) {
                                                e.printStackTrace();
                                            }
                                            // A null or empty token skips every later request and
                                            // leads to the error title with the server-problem
                                            // message.
                                            if (token != null && !token.isEmpty()) {
                                                try {
                                                    // Sends the phone number, the amount as typed, the
                                                    // origin resource and the token. If get throws,
                                                    // recargaResposta keeps its earlier value, which on
                                                    // a first submit is the empty Resposta from
                                                    // onCreate.
                                                    recargaResposta = new PlatformValidationTask().execute(respostaValidaTelefone.getResposta().get("numeroTelefone"), RecargaValorActivity.this.valorEditText.getText().toString(), getString(R.string.origem), token).get();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }catch (ExecutionException e) {
                                                    e.printStackTrace();
                                                }
                                                // Approval needs status "S" plus a non-empty
                                                // "duracao" entry. For example, status "S" with
                                                // duracao "30" reaches the confirmation dialog,
                                                // while status "S" with an empty duracao falls to
                                                // the server-problem message.
                                                if (recargaResposta != null && "S".equals(recargaResposta.getStatus()) && recargaResposta.getResposta() != null && recargaResposta.getResposta().get("duracao") != null && !recargaResposta.getResposta().get("duracao").equals("")) {
                                                    // Subscription types "81" and "84" fetch validity
                                                    // text, type "16" fetches plan text, and any other
                                                    // type fetches neither. The "tipoAssinatura" entry
                                                    // must be present because equals is called on it
                                                    // directly.
                                                    if (respostaValidaTelefone.getResposta().get("tipoAssinatura").equals("81") || respostaValidaTelefone.getResposta().get("tipoAssinatura").equals("84")) {
                                                        try {
                                                            validadeResposta = new ConsultaSuperInternetTask().execute(respostaValidaTelefone.getResposta().get("numeroInscricao"), getString(R.string.origem), token).get();
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        } catch (ExecutionException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    if (respostaValidaTelefone.getResposta().get("tipoAssinatura").equals("16")) {
                                                        try {
                                                            planoResposta = new ConsultaSuperRecargaTask().execute(respostaValidaTelefone.getResposta().get("numeroInscricao"), getString(R.string.origem), token).get();
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        } catch (ExecutionException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    // The worker thread does not wait for this dialog;
                                                    // it carries on straight to the return below.
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            AlertDialog.Builder dialog = new AlertDialog.Builder(RecargaValorActivity.this, R.style.DialogeTheme);
                                                            View layout = LayoutInflater.from(RecargaValorActivity.this).inflate(R.layout.dialog_confirma, null);
                                                            TextView tv_tituloConf = (TextView) layout.findViewById(R.id.tvTituloConf);
                                                            TextView telefone = (TextView) layout.findViewById(R.id.dialog_vender_credito_telConf);
                                                            TextView valorConf = (TextView) layout.findViewById(R.id.dialog_vender_credito_valorConf);
                                                            telefone.setTextSize(20);
                                                            valorConf.setTextSize(20);
                                                            tv_tituloConf.setText("Confirmar Valor?");
                                                            telefone.setText("Pré-Pago: " + PhoneFormatter.format("(##)#########", respostaValidaTelefone.getResposta().get("numeroTelefone")));
                                                            // The text shown comes from one source, checked in
                                                            // this order. First, a validity response with status
                                                            // "S" uses its own message. Next, a plan response
                                                            // with status "S", a non-empty message and a
                                                            // non-empty map uses its message. Otherwise the
                                                            // validation's duration is used. With amount "20"
                                                            // and duracao "30", that fallback reads "Valor R$
                                                            // 20,00" and then "Validade: 30 Dias". The "duracao"
                                                            // entry stored for the next screen holds that
                                                            // duration only in the fallback case and is empty
                                                            // otherwise.
                                                            if (validadeResposta == null || validadeResposta.getStatus() == null || !validadeResposta.getStatus().equals("S")) {
                                                                if (planoResposta == null || planoResposta.getStatus() == null || !planoResposta.getStatus().equals("S") || planoResposta.getMensagem().isEmpty() || planoResposta.getResposta() == null || planoResposta.getResposta().size() <= 0) {
                                                                    valorConf.setText("Valor R$ " + valorEditText.getText().toString() + ",00\n\nValidade: " + recargaResposta.getResposta().get("duracao") + " Dias");
                                                                    respostaValidaTelefone.putResposta("duracao", recargaResposta.getResposta().get("duracao"));
                                                                } else {
                                                                    valorConf.setText(planoResposta.getMensagem() + "\n\nValor R$ " + valorEditText.getText().toString() + ",00");
                                                                    respostaValidaTelefone.putResposta("duracao", "");
                                                                }
                                                            } else {
                                                                valorConf.setText(validadeResposta.getMensagem() + "\n\nValor R$ " +valorEditText.getText().toString() + ",00");
                                                                respostaValidaTelefone.putResposta("duracao", "");
                                                            }
                                                            dialog.setView(layout);
                                                            dialog.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    // The amount is written into the validated-phone
                                                                    // response only on confirm. The card screen then
                                                                    // gets it along with the phone data, the user and
                                                                    // the favorites list, and this screen finishes.
                                                                    respostaValidaTelefone.putResposta("valor", valorEditText.getText().toString());
                                                                    Intent intent = new Intent(getApplicationContext(), RecargaCartaoCreditoActivity.class);
                                                                    intent.putExtra("usuarioLogado", usuario);
                                                                    intent.putExtra("respostaValidaTelefone", respostaValidaTelefone);
                                                                    intent.putExtra("lista", telefonesFavoritos);
                                                                    startActivity(intent);
                                                                    RecargaValorActivity.this.finish();
                                                                }
                                                            });
                                                            // Cancel only closes the dialog. The amount can then
                                                            // be edited and submitted again, which repeats every
                                                            // request.
                                                            dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                }
                                                            });

                                                            dialog.show();
                                                        }
                                                    });

                                                    // Leaves the runnable so the message dialog below is
                                                    // not shown. The finally block still dismisses the
                                                    // progress dialog.
                                                    return;
                                                } else if (recargaResposta != null && recargaResposta.getStatus() != null && recargaResposta.getStatus().equals("N")) {
                                                    title = "Atenção" + " (R$ " + valorEditText.getText().toString() + ",00)";
                                                    msg = recargaResposta.getMensagem() != null ? recargaResposta.getMensagem() : "Ocorreu um problema, tente novamente!";
                                                } else {
                                                    title = RecargaValorActivity.this.getString(R.string.activity_geral_atencao);
                                                    msg = RecargaValorActivity.this.getString(R.string.activity_geral_servidorProblema);
                                                }
                                            } else {
                                                title = RecargaValorActivity.this.getString(R.string.activity_geral_erro);
                                                msg = RecargaValorActivity.this.getString(R.string.activity_geral_servidorProblema);
                                            }
                                        }
                                        // Reached for no connection, a missing token, a rejection
                                        // or an unexpected response, each with the title and
                                        // message chosen above.
                                        AppUtils.showMessageDialog(RecargaValorActivity.this, title, msg, getResources().getColor(R.color.vermelho));
                                    }
                                }.run();
                            } finally {
                                // Runs after the checks end. The dismissal is posted to the main
                                // looper behind the confirmation or message dialog.
                                dismissProgressDialog();
                            }
                        }
                    }.start();

                }

            }
        });

    }

    /**
     * Called from the worker thread, so the dismissal is posted to the main-thread handler.
     * Nothing is dismissed when the activity is finishing or when onPause or onDestroy has already
     * set the dialog to null.
     */
    private void dismissProgressDialog() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!RecargaValorActivity.this.isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here and setting the field to null means a dismissal posted later sees null
        // and does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen during the checks removes the progress dialog, but nothing here stops
        // the worker thread.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
