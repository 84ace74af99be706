/*
 * Applies a physical card code to a phone number in two steps, each run off the UI thread by an
 * AsyncTask started from the button handler. First validarDados gets an access token, checks the
 * client for the number, reads the card's value and loads the subscriber and plan into fields,
 * which a confirmation dialog then shows along with an optional email field. Confirming runs
 * realizarRecarga, which gets a fresh token, transfers the card to the number, reads balance,
 * expiry date and protocol number, may ask the server to email the protocol, and saves the phone
 * (and an emailed address) to preferences. Both helpers report through a map with "retorno" and
 * "mensagem" keys, plus "protocolo" for the second, and the UI thread reads that map to choose a
 * success or error dialog.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.webservice.ValorCartaoFisicoWS;
import br.com.renvitix.sercomtelrecargaapp.webservice.DadosAssinanteWS;
import br.com.renvitix.sercomtelrecargaapp.webservice.EnvioEmailProtocoloWS;
import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenWS;
import br.com.renvitix.sercomtelrecargaapp.webservice.PhysicalCardTransfer;
import br.com.renvitix.sercomtelrecargaapp.webservice.PrepaidClientCheck;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;
import br.com.renvitix.sercomtelrecargaapp.util.PhoneFormatter;
import br.com.renvitix.sercomtelrecargaapp.util.PhoneMaskWatcher;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;

/**
 * Screen that holds the form state and the results of both web-service steps in instance fields,
 * so the dialogs built later on the UI thread can read what the background tasks wrote.
 */
public class RecargaFisicoActivity extends AppCompatActivity {

    /**
     * Shared by both steps: each click replaces it with a new dialog, and the background task of
     * that step dismisses it before returning.
     */
    ProgressDialog progressDialog;
    /**
     * emailEdit is not in the main layout; it is bound only when the confirmation dialog is
     * inflated, which always happens before realizarRecarga can run.
     */
    EditText telefoneEdit, codigoCartaoEdit, emailEdit;
    Handler handler;
    /**
     * Result map of validarDados, written in doInBackground and read in onPostExecute to pick the
     * error message.
     */
    HashMap<String, String> resultadoCartao;
    /**
     * Result map of realizarRecarga; its "protocolo" entry is either "N" or a sentence about the
     * email outcome, used by the success dialog.
     */
    HashMap<String, String> resultadoRecarga;
    private Button proximoButton;
    private PhoneMaskWatcher phoneWatcher;

    /**
     * Single entry, read by index 0 in temPermissao and passed whole to requestPermissions.
     */
    private static final String[] PERMISSIONS = {"android.permission.ACCESS_NETWORK_STATE"};
    /**
     * Request code sent with the runtime permission request.
     */
    private static final int PERMISSIONS_CODE = 1337;

    /**
     * Filled from web-service responses by the two helpers and shown in the dialogs; onCreate
     * resets them all to empty strings so the dialogs never concatenate null before a first
     * success.
     */
    private String assinante, plano, valorCartao, dataExpiracao, saldo, protocolo;
    /**
     * Store named "Preferencia" that keeps the last used phone and, after a delivered protocol
     * email, the email address.
     */
    SharedPreferences preferences;

    /**
     * True only when the permission is granted to this activity context.
     */
    private boolean hasPermission(String permission) {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, permission);
    }

    /**
     * Runs the checks before any charge is made; it does network calls, so it is called only from
     * the background task. Returns "retorno"="true" only when every call succeeds; each failure
     * returns early with "false" and a message.
     */
    private HashMap<String, String> validarDados() {

        String token;

        // An empty map is returned as is when an exception is caught below, so "retorno" is
        // missing and the caller treats that as failure and shows its fallback text.
        HashMap<String, String> resultado = new HashMap<>(0);

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Stops before any network call when there is no connection, with a fixed message.
        if (!AppUtils.isConnected(cm)) {
            resultado.put("retorno", "false");
            resultado.put("mensagem", "Sem conexão! Verifique se o 3G ou Wifi está conectado.");
            return resultado;
        }

        try {
            // Token credentials come from string resources; the same request is repeated in
            // realizarRecarga, so each step uses its own token.
            ResponseEntity<String> tokenResponse = GeraTokenWS.requestToken(
                    getString(R.string.token_grant_type),
                    getString(R.string.token_client_id),
                    getString(R.string.token_client_secret),
                    getString(R.string.token_username),
                    getString(R.string.token_password));

            // A missing or empty body stops the flow; a body that is not JSON or lacks
            // "access_token" throws JSONException below instead and leaves the map empty.
            if (tokenResponse == null || tokenResponse.getBody() == null || tokenResponse.getBody().isEmpty()) {
                resultado.put("retorno", "false");
                resultado.put("mensagem", "Sem autorização! Conexão recusada com o servidor.");
                return resultado;

            } else {

                try {
                    JSONObject tokenJsonObject = new JSONObject(tokenResponse.getBody());
                    token = tokenJsonObject.getString("access_token");

                    // The number is passed through PhoneFormatter so the server receives the
                    // formatter's form of the typed text, not the raw field content.
                    ResponseEntity<Resposta> clienteResponse = PrepaidClientCheck.checkPrepaidClient(
                            PhoneFormatter.format(telefoneEdit.getText().toString()),
                            getString(R.string.origem), token);

                    // Only status "N" counts as a rejection here; any other status lets validation
                    // continue. The server's own message is passed on, or null when there was no
                    // body.
                    if (clienteResponse == null || clienteResponse.getBody() == null || clienteResponse.getBody().getStatus().equals("N")) {

                        resultado.put("retorno", "false");
                        resultado.put("mensagem", clienteResponse != null && clienteResponse.getBody() != null ? clienteResponse.getBody().getMensagem() : null);
                        return resultado;

                    } else {

                        // The card code is sent exactly as typed.
                        ResponseEntity<Resposta> cartaoResponse = ValorCartaoFisicoWS.fetchValorCartao(
                                codigoCartaoEdit.getText().toString(),
                                getString(R.string.origem), token);

                        // A rejected or empty card response is always reported as an invalid code,
                        // whatever the server said.
                        if (cartaoResponse == null || cartaoResponse.getBody() == null || cartaoResponse.getBody().getStatus().toString().equals("N")) {

                            resultado.put("retorno", "false");
                            resultado.put("mensagem", "Código do cartão inválido!");
                            return resultado;

                        } else {
                            // Stored before the subscriber check, so valorCartao keeps this value
                            // even if the next step fails.
                            valorCartao = (cartaoResponse.getBody().getResposta().get("valorCartao"));

                            ResponseEntity<HashMap<String, String>> assinanteResponse = DadosAssinanteWS.fetchDadosAssinante(
                                    PhoneFormatter.format(telefoneEdit.getText().toString()),
                                    getString(R.string.origem), token);

                            // Success here is detected only by the body's "mensagem" being exactly
                            // "sucesso"; anything else fails and that message is shown.
                            if (assinanteResponse == null || assinanteResponse.getBody() == null || !"sucesso".equals(assinanteResponse.getBody().get("mensagem"))) {

                                resultado.put("retorno", "false");
                                resultado.put("mensagem", assinanteResponse != null && assinanteResponse.getBody() != null ? assinanteResponse.getBody().get("mensagem") : null);
                                return resultado;

                            } else {

                                // assinante and plano are set only on this path, which is the only
                                // one returning "true".
                                assinante = assinanteResponse.getBody().get("assinante").toString();
                                plano = assinanteResponse.getBody().get("plano").toString();

                                resultado.put("retorno", "true");
                                resultado.put("mensagem", "Sucesso!");
                                return resultado;
                            }
                        }
                    }
                } catch (JSONException e1) {
                    // JSON errors in the token body land here; the method falls through to return
                    // whatever the map holds at that point.
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any other exception from the web-service calls is only logged, with the same
            // fall-through.
            e.printStackTrace();
        }
        return resultado;
    }

    /**
     * Performs the transfer after the user confirms; runs only in the second background task.
     * Every early failure also sets "protocolo" to "N" so the map has the same keys as on success.
     */
    private HashMap<String, String> realizarRecarga() {

        String token;

        HashMap<String, String> resultado = new HashMap<>(0);

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Same connectivity guard as validarDados, checked again because time may pass while the
        // confirmation dialog is open.
        if (!AppUtils.isConnected(cm)) {
            resultado.put("retorno", "false");
            resultado.put("mensagem", "Sem conexão! Verifique se o 3G ou Wifi está conectado.");
            resultado.put("protocolo", "N");
            return resultado;
        }

        try {
            // A new token is requested instead of reusing the one from validation, which was only
            // a local variable there.
            ResponseEntity<String> tokenResponse = GeraTokenWS.requestToken(
                    getString(R.string.token_grant_type),
                    getString(R.string.token_client_id),
                    getString(R.string.token_client_secret),
                    getString(R.string.token_username),
                    getString(R.string.token_password));

            if (tokenResponse == null || tokenResponse.getBody() == null || tokenResponse.getBody().isEmpty()) {
                resultado.put("retorno", "false");
                resultado.put("mensagem", "Sem autorização! Conexão recusada com o servidor.");
                resultado.put("protocolo", "N");
                return resultado;

            } else {

                try {
                    JSONObject tokenJsonObject = new JSONObject(tokenResponse.getBody());
                    token = tokenJsonObject.getString("access_token");

                    ResponseEntity<Resposta> recargaResponse = PhysicalCardTransfer.transferCard(
                            PhoneFormatter.format(telefoneEdit.getText().toString()),
                            codigoCartaoEdit.getText().toString(),
                            getString(R.string.origem), token);

                    // Unlike validation, only status "S" counts as success; any other status or a
                    // missing body is a failure with the server's message or null.
                    if (recargaResponse == null || recargaResponse.getBody() == null || !recargaResponse.getBody().getStatus().equals("S")) {
                        resultado.put("retorno", "false");
                        resultado.put("mensagem", recargaResponse != null && recargaResponse.getBody() != null ? recargaResponse.getBody().getMensagem() : null);
                        resultado.put("protocolo", "N");
                        return resultado;
                    } else {
                        // Balance, expiry date and protocol number are read by key from the
                        // response map and shown later in the success dialog.
                        saldo = (recargaResponse.getBody().getResposta().get("saldoClientePrincipal"));
                        dataExpiracao = (recargaResponse.getBody().getResposta().get("dataExpiracaoSaldoPrincipal"));
                        protocolo = (recargaResponse.getBody().getResposta().get("numeroProtocolo"));

                        resultado.put("retorno", "true");
                        resultado.put("mensagem", "Sucesso!");

                        // The phone is staged on every successful transfer; the editor is
                        // committed once, after the email branch, so both values are written
                        // together.
                        preferences = getSharedPreferences("Preferencia", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("telefone", telefoneEdit.getText().toString());


                        // The email step runs only when the field holds something other than
                        // spaces; for example "  " skips it and "protocolo" becomes "N".
                        if (emailEdit.getText() != null && !emailEdit.getText().toString().replace(" ", "").equals("")) {

                            ResponseEntity<Boolean> protocoloResponse = EnvioEmailProtocoloWS.enviarEmailProtocolo(
                                    assinante, protocolo, telefoneEdit.getText().toString(),
                                    valorCartao, emailEdit.getText().toString().toLowerCase().replace(" ", ""), token);

                            // Only an explicit true body counts as sent; only then is the cleaned
                            // address saved, so the next dialog pre-fills it.
                            if (protocoloResponse != null && protocoloResponse.getBody() != null && protocoloResponse.getBody().booleanValue()) {
                                resultado.put("protocolo", "Protocolo enviado para \n "
                                        + emailEdit.getText().toString().toLowerCase().replace(" ", "") + "!");
                                editor.putString("email", emailEdit.getText().toString().toLowerCase().replace(" ", ""));
                            } else {
                                // A failed send still leaves the transfer successful; the map
                                // carries a text instead of "N", so the success dialog shows it
                                // under the protocol number.
                                resultado.put("protocolo", "Não foi possível enviar protocolo para \n "
                                        + emailEdit.getText().toString().toLowerCase().replace(" ", "") + "!");
                            }
                        } else {
                            resultado.put("protocolo", "N");
                        }
                        // commit writes synchronously, which is acceptable here because this code
                        // runs on the background thread.
                        editor.commit();
                        return resultado;
                    }
                } catch (JSONException e1) {
                    // A token JSON error leaves the map empty, so the caller reads it as failure.
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultado;
    }

    /**
     * Checks the one permission in PERMISSIONS.
     */
    private boolean temPermissao() {
        return hasPermission(PERMISSIONS[0]);
    }

    /**
     * Back closes this screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Binds the form, restores the last phone from preferences, installs the phone mask and wires
     * the button that starts the validation task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pre_recarga_fisico);

        // Runtime permission requests exist only from API 23 on; on older versions the permission
        // is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int accessNetworkStatePermission = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_NETWORK_STATE");

            // The request is sent only when the permission is not yet granted.
            if (accessNetworkStatePermission != PackageManager.PERMISSION_GRANTED && !temPermissao()) {
                requestPermissions(PERMISSIONS, PERMISSIONS_CODE);
            }
        }

        codigoCartaoEdit = (EditText) findViewById(R.id.solicitanteEdt);
        telefoneEdit = (EditText) findViewById(R.id.telefone_edt);
        proximoButton = (Button) findViewById(R.id.proximoBtn);

        // Same store that realizarRecarga writes, so a number used in a successful transfer is
        // typed in again on the next launch.
        preferences = getSharedPreferences("Preferencia", MODE_PRIVATE);
        telefoneEdit.setText(preferences.getString("telefone", ""));

        // With a saved phone, focus moves to the card code field, since the phone is already
        // filled in.
        if (preferences.getString("telefone", "") != null && preferences.getString("telefone", "").length() > 0) {
            codigoCartaoEdit.setFocusable(true);
            codigoCartaoEdit.requestFocus();
        }

        handler = new Handler();
        // The watcher is given the mask pattern and the phone field it formats.
        phoneWatcher = new PhoneMaskWatcher("(##)#########", telefoneEdit);
        telefoneEdit.addTextChangedListener(phoneWatcher);

        assinante = "";
        plano = "";
        valorCartao = "";
        dataExpiracao = "";
        saldo = "";
        protocolo = "";

        proximoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields must be non-empty; no other check is done on the client before the
                // network calls.
                if (telefoneEdit.getText().toString().length() > 0 && codigoCartaoEdit.getText().toString().length() > 0) {
                    progressDialog = ProgressDialog.show(RecargaFisicoActivity.this, "", "Validando dados...");
                    progressDialog.setCancelable(false);

                    AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            // Start time used for the minimum display time of the progress dialog.
                            long ini = System.currentTimeMillis();
                            resultadoCartao = validarDados();
                            // Missing "retorno", as after a caught exception, gives false.
                            boolean retorno = "true".equals(resultadoCartao.get("retorno"));
                            // on success, keep the progress dialog up for at least 1.5 s
                            while (retorno && (System.currentTimeMillis() - ini) < 1500) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    Log.e("Erro :: ", "thread interrupted", e);
                                }
                            }
                            // Dismissed from the background thread before returning, so the dialog
                            // is gone before onPostExecute shows the next one.
                            progressDialog.dismiss();
                            return retorno;
                        }

                        @Override
                        protected void onPostExecute(Boolean retorno) {
                            // Runs on the UI thread; on success builds the confirmation dialog
                            // from the fields validarDados filled.
                            if (retorno) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(RecargaFisicoActivity.this, R.style.DialogeTheme);
                                LayoutInflater inflater = LayoutInflater.from(RecargaFisicoActivity.this);
                                final View view = inflater.inflate(R.layout.dialog_confirma_fisico, null);

                                TextView tv1 = (TextView) view.findViewById(R.id.tv1);
                                TextView tv2 = (TextView) view.findViewById(R.id.tv2);
                                TextView tv3 = (TextView) view.findViewById(R.id.tv3);
                                TextView tv4 = (TextView) view.findViewById(R.id.tv4);
                                TextView tv5 = (TextView) view.findViewById(R.id.tv5);
                                emailEdit = (EditText) view.findViewById(R.id.edEmail);

                                tv1.setText(" " + telefoneEdit.getText().toString());
                                tv2.setText(" " + assinante);
                                tv3.setText(" " + plano);
                                tv4.setText(" " + codigoCartaoEdit.getText().toString());
                                // The card value gets ",00" appended, so "20" is shown as "R$
                                // 20,00".
                                tv5.setText(" R$ " + valorCartao + ",00");
                                // Pre-fills the last email that was successfully used for a
                                // protocol.
                                emailEdit.setText(preferences.getString("email", ""));

                                builder.setView(view);
                                builder.setInverseBackgroundForced(true);
                                builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The progress dialog field is replaced; the recharge task
                                        // below dismisses this new instance.
                                        progressDialog = ProgressDialog.show(RecargaFisicoActivity.this, "", "Aguarde! Realizando operação...");
                                        progressDialog.setCancelable(false);

                                        AsyncTask<Void, Void, Boolean> task_recarga = new AsyncTask<Void, Void, Boolean>() {
                                            @Override
                                            protected Boolean doInBackground(Void... voids) {
                                                // Same 1500 ms minimum as the validation task,
                                                // applied only on success.
                                                long ini = System.currentTimeMillis();
                                                resultadoRecarga = realizarRecarga();
                                                boolean retorno = "true".equals(resultadoRecarga.get("retorno"));
                                                while (retorno && (System.currentTimeMillis() - ini) < 1500) {
                                                    try {
                                                        Thread.sleep(100);
                                                    } catch (InterruptedException e) {
                                                        Log.e("Erro :: ", "thread interrupted", e);
                                                    }
                                                }
                                                progressDialog.dismiss();
                                                return retorno;
                                            }

                                            @Override
                                            protected void onPostExecute(Boolean retorno) {
                                                AlertDialog.Builder builder;

                                                // Success dialog lists the validated data plus the
                                                // balance, expiry and protocol just read from the
                                                // transfer response.
                                                if (retorno) {
                                                    builder = new AlertDialog.Builder(RecargaFisicoActivity.this, R.style.DialogeTheme);
                                                    LayoutInflater inflater = LayoutInflater.from(RecargaFisicoActivity.this);
                                                    final View view = inflater.inflate(R.layout.dialog_sucesso_fisico, null);

                                                    TextView tv1 = (TextView) view.findViewById(R.id.tv1);
                                                    TextView tv2 = (TextView) view.findViewById(R.id.tv2);
                                                    TextView tv3 = (TextView) view.findViewById(R.id.tv3);
                                                    TextView tv4 = (TextView) view.findViewById(R.id.tv4);
                                                    TextView tv5 = (TextView) view.findViewById(R.id.tv5);
                                                    TextView tv6 = (TextView) view.findViewById(R.id.tv6);
                                                    TextView tv9 = (TextView) view.findViewById(R.id.tv9);
                                                    TextView tv7 = (TextView) view.findViewById(R.id.tv7);

                                                    tv1.setText(" " + telefoneEdit.getText().toString());
                                                    tv2.setText(" " + assinante);
                                                    tv3.setText(" " + plano);
                                                    tv4.setText(" " + codigoCartaoEdit.getText().toString());
                                                    tv5.setText(" R$ " + valorCartao + ",00");
                                                    tv6.setText(" R$ " + saldo);
                                                    tv7.setText(" " + dataExpiracao);

                                                    // Shows the protocol number and, when an email was
                                                    // attempted, the send result on the next line; "N"
                                                    // adds nothing after the line break.
                                                    tv9.setText(" " + protocolo + "\n"
                                                            + (resultadoRecarga.get("protocolo").toString().equals("N") ? "" : (" " +
                                                            resultadoRecarga.get("protocolo").toString())));

                                                    builder.setView(view);
                                                    // Cancelling and pressing OK both restart the
                                                    // screen: the current instance finishes and a new
                                                    // one starts with empty fields except the phone
                                                    // reloaded from preferences.
                                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            Intent intent = new Intent(getApplicationContext(), RecargaFisicoActivity.class);
                                                            finish();
                                                            startActivity(intent);
                                                        }
                                                    });
                                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent intent = new Intent(getApplicationContext(), RecargaFisicoActivity.class);
                                                            finish();
                                                            startActivity(intent);
                                                        }
                                                    });

                                                } else {
                                                    // Error dialog with a red header; shows the server
                                                    // message when present, else a generic text asking
                                                    // to check phone and card.
                                                    builder = new AlertDialog.Builder(RecargaFisicoActivity.this, R.style.DialogeTheme);
                                                    LayoutInflater inflater = LayoutInflater.from(RecargaFisicoActivity.this);
                                                    final View v2 = inflater.inflate(R.layout.dialog_mensagem, null);

                                                    ((LinearLayout) v2.findViewById(R.id.main_topo)).
                                                            setBackgroundColor(getResources().getColor(R.color.vermelho));

                                                    TextView mensagemTextView = (TextView) v2.findViewById(R.id.dialog_mensagem);
                                                    mensagemTextView.setTextSize(20);
                                                    ((TextView) v2.findViewById(R.id.tvTitulo)).setText("Atenção");
                                                    mensagemTextView.setText((resultadoRecarga.get("mensagem") != null) ? resultadoRecarga.get("mensagem").toString() :
                                                            "Ocorreu um problema na operação, verifique se o número do telefone e do cartão estão" +
                                                                    " corretos e tente novamente!");

                                                    builder.setView(v2);
                                                    // OK only closes the dialog and leaves the form as
                                                    // it was, so the user can correct it and try again.
                                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    });
                                                }
                                                builder.show();
                                            }
                                        };
                                        // Runs the transfer; its result reaches the dialog only
                                        // through resultadoRecarga and the fields.
                                        task_recarga.execute(null, null, null);
                                    }
                                });
                                // Cancel only closes the confirmation; no transfer is made and the
                                // fields keep their values.
                                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.show();
                            } else {

                                // Validation failure: shows the returned message, or the generic
                                // text when the map has none.
                                AppUtils.showMessageDialog(RecargaFisicoActivity.this,
                                        getString(R.string.activity_geral_atencao), (resultadoCartao != null &&
                                                resultadoCartao.get("mensagem") != null) ? resultadoCartao.get("mensagem").toString() : "Ocorreu um problema na operação, verifique se o número do telefone e do cartão estão" +
                                                        " corretos e tente novamente!", getResources().getColor(R.color.vermelho));
                            }
                        }
                    };
                    // Starts validation; the rest of the flow continues from its onPostExecute.
                    task.execute(null, null, null);

                } else {
                    // Shown when either field is empty; no network call is made.
                    AppUtils.showMessageDialog(RecargaFisicoActivity.this, getString(R.string.activity_geral_atencao),
                            "O preenchimento de todos os campos são obrigatórios!",
                            getResources().getColor(R.color.vermelho));
                }
            }
        });
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
