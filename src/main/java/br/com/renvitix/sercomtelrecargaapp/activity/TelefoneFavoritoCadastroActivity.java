/*
 * Lets a logged-in user type a phone number twice plus a nickname, checks the number through
 * remote tasks, and then either registers it as a favorite or goes straight to
 * RecargaValorActivity. onCreate sets up the masked inputs and the Next button. The button handler
 * checks the two fields locally, shows a blocking progress dialog, and starts a worker thread that
 * runs the tasks in a fixed sequence, each waiting with get(): GeraTokenTask,
 * FavoritePhoneValidationTask, TransactionInProgressTask, then optionally
 * CadastrarTelefoneFavoritoTask and ListaTelefoneFavoritoTask. Results travel onward as the intent
 * extras "usuarioLogado", "respostaValidaTelefone" and "lista". The dialog is closed through the
 * main-thread handler when the worker ends, and also on pause or destroy.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.webservice.CadastrarTelefoneFavoritoTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.ListaTelefoneFavoritoTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.FavoritePhoneValidationTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.TransactionInProgressTask;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;
import br.com.renvitix.sercomtelrecargaapp.bean.TelefoneFavoritoRecarga;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;
import br.com.renvitix.sercomtelrecargaapp.util.PhoneFormatter;
import br.com.renvitix.sercomtelrecargaapp.util.PhoneMaskWatcher;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class TelefoneFavoritoCadastroActivity extends AppCompatActivity {

    private EditText telefoneEdit;
    private EditText telefone2Edit;
    private EditText apelidoEdit;
    private CheckBox salvarCheckBox;
    /**
     * Created in onCreate on the main thread, so it is bound to that thread's Looper and every
     * Runnable posted through it runs on the UI thread.
     */
    Handler handler;
    /**
     * Set when the Next button starts a request. onPause and onDestroy set it back to null, so a
     * dismissal posted later by the worker finds nothing to close.
     */
    ProgressDialog progressDialog;

    PhoneMaskWatcher telefoneWatcher;
    PhoneMaskWatcher telefone2Watcher;
    /**
     * Holds the most recent FavoritePhoneValidationTask result and is forwarded as
     * "respostaValidaTelefone". If the validation call throws, the value from an earlier click, or
     * the empty Resposta created in onCreate, stays in place and is what gets evaluated.
     */
    private Resposta resposta = null;
    /**
     * This initial value never reaches a task, because the worker sets token to null right before
     * requesting a new one on every click.
     */
    String token = "asass";
    Usuario usuario;
    /**
     * One instance is reused across clicks. Its nickname, formatted phone and user number are
     * overwritten each time the button passes the local checks.
     */
    TelefoneFavoritoRecarga favoritoRecarga;
    /**
     * Replaced in onCreate by the "lista" extra, which may be null. Later replaced by the reloaded
     * list after a successful registration.
     */
    ArrayList<TelefoneFavoritoRecarga> favoritos = new ArrayList<TelefoneFavoritoRecarga>(0);

    /**
     * Posted through the main-thread handler rather than run directly. It is called once the
     * validation work on the worker thread has run, so the dialog closes only after it.
     */
    private void dismissProgressDialog() {

        // Dismiss the progress dialog on the UI thread
        handler.post(new Runnable() {
            public void run() {

                // The posted Runnable can run after the activity has started finishing (the
                // success paths call finish()). This guard and the null check skip the dismissal
                // in that case, and also once onPause has cleared the field.
                if (!isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Picks the destination by the favorites list. For example, a list with 2 entries goes
        // back to TelefoneFavoritoListaActivity and carries the list along. A null or empty list
        // goes to MenuNovoActivity with only the user. finish() then removes this screen from the
        // back stack.
        Intent intent = null;
        if (favoritos != null && favoritos.size() > 0) {
            intent = new Intent(getApplicationContext(), TelefoneFavoritoListaActivity.class);
            intent.putExtra("usuarioLogado", usuario);
            intent.putExtra("lista", favoritos);
        } else {
            intent = new Intent(getApplicationContext(), MenuNovoActivity.class);
            intent.putExtra("usuarioLogado", usuario);
        }

        startActivity(intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Called before the layout is inflated, so the secondary dex files are installed before
        // any further classes are loaded for this screen.
        MultiDex.install(this);
        setContentView(R.layout.activity_pre_cadastro_favorito);

        handler = new Handler();

        telefoneEdit = (EditText) findViewById(R.id.cadastro_telefoneEdit);
        telefone2Edit = (EditText) findViewById(R.id.cadastro_telefone2Edit);
        apelidoEdit = (EditText) findViewById(R.id.cadastro_apelido);
        salvarCheckBox = (CheckBox) findViewById(R.id.cadastro_salvar);
        Button proximoButton = (Button) findViewById(R.id.cadastro_proximo);

        telefoneEdit.requestFocus();

        // Focus is requested first so that the implicit soft-keyboard request targets the first
        // phone field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(telefoneEdit, InputMethodManager.SHOW_IMPLICIT);

        // Precondition: the launching intent must carry extras, because getExtras() is
        // dereferenced directly. "lista" may be absent, which leaves favoritos null; onBackPressed
        // handles that case.
        usuario = (Usuario) getIntent().getExtras().get("usuarioLogado");
        favoritos = (ArrayList<TelefoneFavoritoRecarga>) getIntent().getExtras().getSerializable("lista");
        favoritoRecarga = new TelefoneFavoritoRecarga();
        resposta = new Resposta();

        // Both fields get the same mask pattern. Because of that, the raw texts compared in the
        // click handler have the same shape.
        telefoneWatcher = new PhoneMaskWatcher("(##)#########", telefoneEdit);
        telefone2Watcher = new PhoneMaskWatcher("(##)#########", telefone2Edit);

        telefoneEdit.addTextChangedListener(telefoneWatcher);
        telefone2Edit.addTextChangedListener(telefone2Watcher);

        // Checked by default, so unless the user unticks it, a validated number is registered as a
        // favorite before moving on.
        salvarCheckBox.setChecked(true);

        proximoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local checks run before any dialog or thread. An empty field shows the
                // telefone_obrigatorio message. Two non-empty fields whose raw masked texts differ
                // show telefone_diferente.
                if (!telefoneEdit.getText().toString().equals("") &&
                        !telefone2Edit.getText().toString().equals("") ){
                    if (telefoneEdit.getText().toString().equals(telefone2Edit.getText().toString())){
                        // The dialog cannot be cancelled, so the user waits until
                        // dismissProgressDialog runs at the end of the worker.
                        progressDialog = ProgressDialog.show(TelefoneFavoritoCadastroActivity.this, "", "Aguarde...");
                        progressDialog.setCancelable(false);
                        favoritoRecarga.setApelido(apelidoEdit.getText().toString());
                        // The number is stored after PhoneFormatter.format. That formatted value,
                        // not the masked text, is sent to validation and to registration.
                        favoritoRecarga.setTelefone(PhoneFormatter.format(telefoneEdit.getText().toString()));
                        favoritoRecarga.setNumeroWebUsuario(usuario.getNumWebUsuario());

                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    try {
                                        // Waits one second before any network work. If the sleep
                                        // is interrupted, the stack trace is printed and the work
                                        // goes on.
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // Runs on this worker thread: each get() below waits here, not on
                                    // the UI thread; the message dialogs post themselves to it.
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                            // With no connection, no task is started and only the
                                            // semInternet message is shown.
                                            if (AppUtils.isConnected(cm)) {

                                                token = null;
                                                try {
                                                    // Each get() waits for its task's result, so token,
                                                    // validation, transaction check and registration
                                                    // always run in this order. If this task throws,
                                                    // token stays null.
                                                    token = new GeraTokenTask().execute(
                                                            new String[]{
                                                                    getString(R.string.token_grant_type),
                                                                    getString(R.string.token_client_id),
                                                                    getString(R.string.token_client_secret),
                                                                    getString(R.string.token_username),
                                                                    getString(R.string.token_password)
                                                            }).get();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                } catch (ExecutionException e) {
                                                    e.printStackTrace();
                                                }


                                                // A token that is null (the task threw) or empty
                                                // stops the sequence and shows the server-problem
                                                // message under the activity_geral_erro title
                                                // instead of the usual attention title.
                                                if (token != null && !token.isEmpty()) {

                                                    try {
                                                        resposta = new FavoritePhoneValidationTask().execute(new String[]{favoritoRecarga.getTelefone(), getString(R.string.origem), token}).get();
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    } catch (ExecutionException e) {
                                                        e.printStackTrace();
                                                    }

                                                    //Se for sucesso...
                                                    if (resposta != null && "S".equals(resposta.getStatus())) {
                                                        // Pre-filled with a fresh Resposta, so if
                                                        // TransactionInProgressTask throws, that fresh
                                                        // object rather than a stale value is tested below.
                                                        Resposta inscricaoResposta = new Resposta();
                                                        try {
                                                            // The validation response's "numeroInscricao" entry
                                                            // is the first argument to this task, which ties the
                                                            // two calls together.
                                                            inscricaoResposta = new TransactionInProgressTask().execute(new String[]{resposta.getResposta().get("numeroInscricao"), getString(R.string.origem), token}).get();
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        } catch (ExecutionException e) {
                                                            e.printStackTrace();
                                                        }

                                                        if (inscricaoResposta != null && "S".equals(inscricaoResposta.getStatus())){
                                                            // With the checkbox cleared, registration and the
                                                            // list reload are skipped. The validation result and
                                                            // the unchanged list go straight to
                                                            // RecargaValorActivity.
                                                            if (!salvarCheckBox.isChecked()){
                                                                Intent intent = new Intent(getApplicationContext(), RecargaValorActivity.class);
                                                                intent.putExtra("usuarioLogado", usuario);
                                                                intent.putExtra("respostaValidaTelefone", resposta);
                                                                intent.putExtra("lista", favoritos);
                                                                TelefoneFavoritoCadastroActivity.this.finish();
                                                                startActivity(intent);
                                                            }else{
                                                                // Reset before registration, so a thrown
                                                                // CadastrarTelefoneFavoritoTask leaves a fresh
                                                                // Resposta to evaluate instead of the earlier "S"
                                                                // from the transaction check.
                                                                inscricaoResposta = new Resposta();
                                                                try {
                                                                    inscricaoResposta = new CadastrarTelefoneFavoritoTask().execute(new String[]{
                                                                            favoritoRecarga.getNumeroWebUsuario().toString(),
                                                                            favoritoRecarga.getTelefone(),
                                                                            favoritoRecarga.getApelido(),
                                                                            getString(R.string.origem),
                                                                            token
                                                                    }).get();
                                                                } catch (InterruptedException e) {
                                                                    e.printStackTrace();
                                                                } catch (ExecutionException e) {
                                                                    e.printStackTrace();
                                                                }

                                                                //Se for sucesso...
                                                                if (inscricaoResposta != null && "S".equals(inscricaoResposta.getStatus())) {

                                                                    // The list is reloaded only when the user has a web
                                                                    // number. If the reload throws, the assignment never
                                                                    // happens and favoritos keeps the list received in
                                                                    // onCreate.
                                                                    if (usuario.getNumWebUsuario() != null) {
                                                                        try {
                                                                            //remota
                                                                            favoritos = new ListaTelefoneFavoritoTask().execute(new String[]{usuario.getNumWebUsuario().toString(), getString(R.string.origem), token}).get();
                                                                        } catch (InterruptedException e) {
                                                                            e.printStackTrace();
                                                                        } catch (ExecutionException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }

                                                                    Intent intent = new Intent(getApplicationContext(), RecargaValorActivity.class);
                                                                    intent.putExtra("usuarioLogado", usuario);
                                                                    intent.putExtra("respostaValidaTelefone", resposta);
                                                                    intent.putExtra("lista", favoritos);
                                                                    startActivity(intent);
                                                                    TelefoneFavoritoCadastroActivity.this.finish();

                                                                }else if (inscricaoResposta == null || inscricaoResposta.getStatus() == null || !inscricaoResposta.getStatus().equals("N")) {
                                                                    AppUtils.showMessageDialog(TelefoneFavoritoCadastroActivity.this,
                                                                            getString(R.string.activity_geral_atencao),
                                                                            getString(R.string.activity_geral_servidorProblema),
                                                                            getResources().getColor(R.color.vermelho));

                                                                }else{
                                                                    AppUtils.showMessageDialog(TelefoneFavoritoCadastroActivity.this,
                                                                            getString(R.string.activity_geral_atencao),
                                                                            (inscricaoResposta.getMensagem() == null) ? "O número de telefone sem inscrição na Telvora!" : inscricaoResposta.getMensagem(),
                                                                            getResources().getColor(R.color.vermelho));
                                                                }
                                                            }
                                                        } else if (inscricaoResposta != null && inscricaoResposta.getStatus() != null && inscricaoResposta.getStatus().equals("N")) {
                                                            AppUtils.showMessageDialog(TelefoneFavoritoCadastroActivity.this,
                                                                    getString(R.string.activity_geral_atencao),
                                                                    (inscricaoResposta.getMensagem() == null ? "Ocorreu um problema, tente novamente!" : inscricaoResposta.getMensagem()),
                                                                    getResources().getColor(R.color.vermelho));
                                                        } else {
                                                            AppUtils.showMessageDialog(TelefoneFavoritoCadastroActivity.this,
                                                                    getString(R.string.activity_geral_atencao),
                                                                    getString(R.string.activity_geral_ocorreuProblema),
                                                                    getResources().getColor(R.color.vermelho));
                                                        }
                                                    } else if (resposta != null && resposta.getStatus() != null && resposta.getStatus().equals("N")) {
                                                        AppUtils.showMessageDialog(TelefoneFavoritoCadastroActivity.this,
                                                                getString(R.string.activity_geral_atencao),
                                                                (resposta.getMensagem() != null ? resposta.getMensagem() : "Assinante não habilitado!"),
                                                                getResources().getColor(R.color.vermelho));

                                                    } else {
                                                        AppUtils.showMessageDialog(TelefoneFavoritoCadastroActivity.this,
                                                                getString(R.string.activity_geral_atencao),
                                                                getString(R.string.activity_geral_ocorreuProblema),
                                                                getResources().getColor(R.color.vermelho));
                                                    }
                                                }
                                                else {
                                                    AppUtils.showMessageDialog(TelefoneFavoritoCadastroActivity.this,
                                                            getString(R.string.activity_geral_erro),
                                                            getString(R.string.activity_geral_servidorProblema),
                                                            getResources().getColor(R.color.vermelho));
                                                }
                                            } else {
                                                AppUtils.showMessageDialog(TelefoneFavoritoCadastroActivity.this,
                                                        getString(R.string.activity_geral_atencao),
                                                        getString(R.string.activity_geral_semInternet),
                                                        getResources().getColor(R.color.vermelho));
                                            }
                                        }
                                    }.run();
                                } finally {
                                    // Runs even when the work above throws. The dismissal is
                                    // posted once that work has ended, as described in
                                    // dismissProgressDialog.
                                    dismissProgressDialog();
                                }

                            }
                        }.start();

                    }else{
                        AppUtils.showMessageDialog(TelefoneFavoritoCadastroActivity.this,
                                getString(R.string.activity_geral_atencao),
                                getString(R.string.telefone_diferente),
                                getResources().getColor(R.color.vermelho));
                    }
                }else{
                    AppUtils.showMessageDialog(TelefoneFavoritoCadastroActivity.this,
                            getString(R.string.activity_geral_atencao),
                            getString(R.string.telefone_obrigatorio),
                            getResources().getColor(R.color.vermelho));
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window. Nulling the field
        // lets the posted dismissal skip it.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also runs when the success path finishes the activity or another screen covers it. After
        // this, a still-running worker's later dismissal does nothing, and the next click creates
        // a new dialog.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


}
