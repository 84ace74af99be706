/*
 * Shows the logged-in user's favorite phones as a list. A tap starts a top-up for that phone, a
 * long press deletes it, and a button opens the screen for adding a new one. The user and the
 * favorites list arrive as intent extras and are passed on, under the same keys, to whichever
 * activity comes next, and this activity finishes each time it navigates. A tap or a confirmed
 * delete shows a non-cancelable progress dialog and starts a worker thread. That thread checks
 * connectivity, fetches an access token, then awaits each web-service task in turn, stopping at
 * the first failure with a message dialog. Both flows share the accessToken and validatedResponse
 * fields, and each ends by posting the progress dialog's dismissal through uiHandler, while
 * onPause and onDestroy dismiss and clear the dialog themselves.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.adapter.ItemMenuAdapter;
import br.com.renvitix.sercomtelrecargaapp.bean.ItemMenuBean;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;
import br.com.renvitix.sercomtelrecargaapp.bean.TelefoneFavoritoRecarga;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;
import br.com.renvitix.sercomtelrecargaapp.util.PhoneFormatter;

import br.com.renvitix.sercomtelrecargaapp.webservice.ConsultaInscricaoTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.DesativarTelefoneFavoritoTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.FavoritePhoneValidationTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.ListaTelefoneFavoritoTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.TransactionInProgressTask;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * The screen's work lives in the listeners that onCreate installs and in the two worker-thread
 * flows they start; the remaining overrides handle back navigation and closing the progress dialog
 * when the screen pauses or is destroyed.
 */
public class TelefoneFavoritoListaActivity extends AppCompatActivity {

    /**
     * Raw list of ItemMenuBean rows for the adapter, built in the same order as favoritePhones, so
     * a list position indexes both collections.
     */
    ArrayList menuItems;
    ListView favoritesList;
    /**
     * The user read from the "usuarioLogado" extra; it is handed on under that key to every
     * activity started here, and the delete flow uses its web user number.
     */
    Usuario usuario;
    /**
     * Favorites from the "lista" extra; when it is null or empty the list shows no rows, so
     * neither item listener can fire. After a successful delete it is replaced by a freshly
     * fetched list before this screen restarts.
     */
    ArrayList<TelefoneFavoritoRecarga> favoritePhones;
    SharedPreferences preferences;
    /**
     * Holds the "esconderAviso" preference as read in onCreate; ticking the warning checkbox
     * writes the preference but does not change this field, so the add-favorite button passes on
     * the startup value.
     */
    Boolean hideWarning;
    /**
     * Created in onCreate on the main thread, so posts made through it run on the UI thread even
     * when issued from a worker thread.
     */
    Handler uiHandler;
    /**
     * Assigned on the main thread when a flow starts and set to null by onPause and onDestroy, so
     * every reader checks it for null first.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the validation result in the tap flow or the consultation result in the delete flow.
     * Both flows reset it to null before their request, so a failed request cannot leave an
     * earlier success in place.
     */
    private Resposta validatedResponse = null;

    /**
     * Each flow clears this and assigns it from GeraTokenTask before its other requests. If that
     * task throws, it stays null.
     */
    String accessToken = "asass";

    /**
     * The dismissal is posted through uiHandler, which was created on the main thread. A flow
     * calls this once its requests on the worker thread are done, so the progress dialog only
     * closes after them and behind the dialogs they posted. progressDialog can already be
     * null here because onPause and onDestroy clear it.
     */
    private void dismissProgress() {
        uiHandler.post(new Runnable() {

            public void run() {
                // Once a success branch has called finish(), isFinishing() is true and this
                // dismissal is skipped; onPause and onDestroy then close the dialog instead.
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always returns to MenuNovoActivity with the current user and list, including a list
        // refreshed by a delete.
        Intent it = new Intent(getApplicationContext(), MenuNovoActivity.class);
        it.putExtra("usuarioLogado", usuario);
        it.putExtra("lista", favoritePhones);
        startActivity(it);
        // Finishing removes this screen from the back stack, so the menu does not return here on
        // its own back press.
        finish();
    }

    /**
     * Expects the launching intent to carry extras; if getExtras() returned null, the two reads
     * below would throw before any view is set up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_favoritos);

        //Recupera extra
        usuario = (Usuario)getIntent().getExtras().get("usuarioLogado");
        // The cast is unchecked; the extra is trusted to be a list of TelefoneFavoritoRecarga or
        // null.
        favoritePhones = (ArrayList<TelefoneFavoritoRecarga>)getIntent().getExtras().getSerializable("lista");

        Button buttonAddfavorite = (Button)findViewById(R.id.btn_adicionar_favoritos);

        menuItems = new ArrayList();

        favoritesList = (ListView)findViewById(R.id.menuListaOpcoesFavoritos);

        // Must be created here on the main thread for dismissProgress to reach the UI from the
        // worker threads.
        uiHandler = new Handler();

        //Aviso
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of false makes the long-press hint appear until the user has chosen to hide
        // it.
        hideWarning = preferences.getBoolean("esconderAviso", false);

        // The hint dialog is shown on top of the list; the list and its listeners are still set up
        // below whether or not it appears.
        if (!hideWarning) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogeTheme);
            LayoutInflater li = LayoutInflater.from(this);
            final View dialogView = li.inflate(R.layout.dialog_aviso, null);
            LinearLayout top = (LinearLayout) dialogView.findViewById(R.id.main_topo);
            top.setBackgroundColor(this.getResources().getColor(R.color.azul_claro));
            // Starting unchecked means pressing OK stores false, and the hint returns next time,
            // unless the user ticks the box.
            final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.cb_nao_mostrar);
            checkBox.setChecked(false);

            TextView textMessage = (TextView) dialogView.findViewById(R.id.aviso_mensagem);
            textMessage.setTextSize(20);

            TextView tvTitle = (TextView) dialogView.findViewById(R.id.aviso_titulo);
            tvTitle.setText(getString(R.string.activity_geral_atencao));
            textMessage.setText("Se desejar excluir um telefone, selecione-o sem tirar o dedo até que apareça a confirmação para excluir.");
            textMessage.setTextColor(Color.BLACK);

            builder.setView(dialogView);

            // Only the OK button saves the checkbox state; closing the dialog with back or an
            // outside touch leaves the stored preference as it was.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("esconderAviso", checkBox.isChecked());
                    editor.apply();
                }
            });

            builder.show();
        }

        // The null check lets the screen open with an empty list when no "lista" extra was sent.
        if (favoritePhones != null && favoritePhones.size() > 0) {
            for (TelefoneFavoritoRecarga c : favoritePhones) {
                // Each row shows the phone through the mask as its main text and the nickname as
                // its second text; the stored number in favoritePhones is left unmasked.
                ItemMenuBean item = new ItemMenuBean(R.drawable.usuario, PhoneFormatter.applyMask("(##)#########", c.getTelefone()), c.getApelido());
                menuItems.add(item);
            }
        }

        //Alimentar lista de favoritos
        favoritesList.setAdapter(new ItemMenuAdapter(getApplicationContext(),R.layout.adapter_menu, menuItems));

        //Recargas por telefone favorito
        favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position is final so the worker thread can use it to pick the same entry from
            // favoritePhones.
            public void onItemClick(AdapterView parent, View v, final int position, long id) {

                // The dialog is modal and, being non-cancelable, cannot be closed by back, so the
                // user cannot start a second flow while this one waits on the network.
                progressDialog = ProgressDialog.show(TelefoneFavoritoListaActivity.this, "", "Aguarde...");
                progressDialog.setCancelable(false);

                //adiciona a thread
                new Thread() {
                    public void run() {
                        try {
                            try {
                                // This waits one second after the progress dialog is shown before
                                // the flow runs. An interrupt only cuts the wait
                                // short; the flow still runs.
                                sleep(1000);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The connectivity check, token request, validation, transaction check
                            // and navigation all run inside this runnable on this worker thread.
                            // Each task is started and awaited with get() in turn, so every step
                            // sees the previous step's result.
                            new Runnable() {
                                @Override
                                public void run() {
                                    final String mensagemErro;

                                        // Without a connection the flow stops at once; the finally
                                        // block below still dismisses the progress dialog.
                                        if (!AppUtils.isConnected((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                                            mensagemErro = getString(R.string.activity_geral_semInternet);
                                            AppUtils.showMessageDialog(
                                                    TelefoneFavoritoListaActivity.this,
                                                    getString(R.string.activity_geral_atencao),
                                                    mensagemErro,
                                                    getResources().getColor(R.color.vermelho));
                                            return;
                                        }

                                        /**
                                         * Gera o token de acesso
                                         */
                                        GeraTokenTask geraTokenTask = new GeraTokenTask();
                                        // Cleared first so that, if the token request throws, the
                                        // check below sees null rather than a token from an
                                        // earlier flow.
                                        accessToken = null;
                                        try {
                                            // get() blocks this worker thread until the task
                                            // finishes; the token request is built from five
                                            // string resources.
                                            accessToken = geraTokenTask.execute(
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
                                        // An empty token counts as a failure just as null does, so
                                        // no later request runs without one.
                                        if (accessToken == null || accessToken.isEmpty()) {
                                            AppUtils.showMessageDialog(TelefoneFavoritoListaActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                            return;
                                        }
                                        FavoritePhoneValidationTask phoneValidation = new FavoritePhoneValidationTask();
                                        validatedResponse = null;
                                        try {
                                            // Sends the raw stored number of the tapped favorite,
                                            // the origin resource and the token; every task in
                                            // this file takes the origin and token as its last two
                                            // arguments.
                                            validatedResponse = phoneValidation.execute(favoritePhones.get(position).getTelefone(), getString(R.string.origem), accessToken).get();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } catch (ExecutionException e) {
                                            e.printStackTrace();
                                        }

                                        // Status "S" continues the flow. "N" shows the server's
                                        // message, or a fixed fallback if it sent none. A null
                                        // response, null status or any other status shows the
                                        // generic problem message.
                                        if (validatedResponse == null || validatedResponse.getStatus() == null || !validatedResponse.getStatus().equals("S") ) {
                                            if(validatedResponse != null && validatedResponse.getStatus() != null && validatedResponse.getStatus().equals("N") ) {
                                                mensagemErro = (validatedResponse.getMensagem() != null) ? validatedResponse.getMensagem() : "Assinante não habilitado!";
                                            }else{
                                                mensagemErro = getString(R.string.activity_geral_ocorreuProblema);
                                            }

                                            AppUtils.showMessageDialog(
                                                    TelefoneFavoritoListaActivity.this,
                                                    getString(R.string.activity_geral_atencao),
                                                    mensagemErro,
                                                    getResources().getColor(R.color.vermelho));
                                            return;
                                        }

                                        TransactionInProgressTask verificaTransactionInProgressTask = new TransactionInProgressTask();
                                        // Starting from a new Resposta instead of null means a
                                        // thrown task leaves this empty object, which the status
                                        // checks below still handle.
                                        Resposta respostaVerficaTransaction = new Resposta();
                                        try {
                                            // The "numeroInscricao" entry from the validation
                                            // response's map identifies the subscriber for the
                                            // in-progress check.
                                            respostaVerficaTransaction = verificaTransactionInProgressTask.execute(validatedResponse.getResposta().get("numeroInscricao"), getString(R.string.origem), accessToken).get();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } catch (ExecutionException e) {
                                            e.printStackTrace();
                                        }

                                        // Only status "S" lets the user go on to pick a top-up
                                        // value; the validation response travels with the intent
                                        // so the next screen can reuse it.
                                        if(respostaVerficaTransaction != null && respostaVerficaTransaction.getStatus() != null && respostaVerficaTransaction.getStatus().equals("S")) {
                                            Intent it = new Intent(getApplicationContext(), RecargaValorActivity.class);
                                            it.putExtra("usuarioLogado", usuario);
                                            //salva o a resposta do webservice de validação do numero.
                                            it.putExtra("respostaValidaTelefone", validatedResponse);
                                            it.putExtra("lista", favoritePhones);
                                            startActivity(it);
                                            // The success branch finishes this screen before
                                            // returning; the finally block then posts a dismissal
                                            // that isFinishing() skips.
                                            finish();
                                            return;
                                         //Não deve ser disponibilizado valor
                                         }else if (respostaVerficaTransaction != null && respostaVerficaTransaction.getStatus() != null && respostaVerficaTransaction.getStatus().equals("N")) {
                                             String message = (respostaVerficaTransaction.getMensagem() != null) ? respostaVerficaTransaction.getMensagem() : "Ocorreu um problema, tente novamente!";
                                             AppUtils.showMessageDialog(
                                                TelefoneFavoritoListaActivity.this,
                                                getString(R.string.activity_geral_atencao),
                                                message,
                                                getResources().getColor(R.color.vermelho)
                                            );

                                             return;
                                         }

                                    // Reached only when the in-progress check returned null, a
                                    // null status or a status other than "S" or "N"; the generic
                                    // problem message is then shown.
                                    mensagemErro = getString(R.string.activity_geral_ocorreuProblema);
                                    AppUtils.showMessageDialog(
                                            TelefoneFavoritoListaActivity.this,
                                            getString(R.string.activity_geral_atencao),
                                            mensagemErro,
                                            getResources().getColor(R.color.vermelho));
                                }
                            }.run();
                        } finally {
                            // The background thread reaches this point once the flow has run. The
                            // dismissal posted here runs behind the dialogs the flow posted.
                            dismissProgress();
                        }
                    }
                }.start();
            }

        });

        //Deletar e consultar favoritos
        favoritesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The number is read before the dialog opens, so the confirm handler deletes the
                // entry that was long-pressed even if the list changes meanwhile.
                final String telefone = favoritePhones.get(position).getTelefone();

                AlertDialog.Builder builderMessage = new AlertDialog.Builder(TelefoneFavoritoListaActivity.this, R.style.DialogeTheme);
                LayoutInflater li = LayoutInflater.from(TelefoneFavoritoListaActivity.this);
                final View dialogView = li.inflate(R.layout.dialog_mensagem, null);

                LinearLayout top = (LinearLayout) dialogView.findViewById(R.id.main_topo);
                top.setBackgroundColor(getResources().getColor(R.color.azul_claro));

                TextView textMessage = (TextView) dialogView.findViewById(R.id.dialog_mensagem);
                textMessage.setTextSize(20);
                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitulo);
                tvTitle.setText(getString(R.string.activity_geral_atencao));
                // The confirmation shows the stored number as is, without the display mask used in
                // the list rows.
                textMessage.setText("Confirma excluir o telefone " + telefone + " dos favoritos?");

                builderMessage.setView(dialogView);

                // Only "Sim" starts the delete; it repeats the tap flow's pattern of progress
                // dialog, worker thread, one-second wait and finally-dismissal.
                builderMessage.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            progressDialog = ProgressDialog.show(TelefoneFavoritoListaActivity.this, "", "Aguarde...");
                            progressDialog.setCancelable(false);
                            //adiciona a thread
                            new Thread() {
                                public void run() {
                                    try {
                                        try {
                                            // Same one-second pause as in the tap flow; an
                                            // interrupt only shortens it.
                                            sleep(1000);


                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                final String mensagemErro;

                                                //testa internet
                                                if (!AppUtils.isConnected((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                                                    mensagemErro = getString(R.string.activity_geral_semInternet);
                                                    AppUtils.showMessageDialog(
                                                            TelefoneFavoritoListaActivity.this,
                                                            getString(R.string.activity_geral_atencao),
                                                            mensagemErro,
                                                            getResources().getColor(R.color.vermelho));

                                                    return;
                                                }

                                                /**
                                                 * Gera o token de acesso
                                                 */
                                                GeraTokenTask geraTokenTask = new GeraTokenTask();
                                                // Reset for the same reason as in the tap flow: a
                                                // failed token request must not reuse an older
                                                // token.
                                                accessToken = null;
                                                try {
                                                    accessToken = geraTokenTask.execute(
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
                                                if (accessToken == null || accessToken.isEmpty()) {
                                                    AppUtils.showMessageDialog(TelefoneFavoritoListaActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                    return;
                                                }
                                                ConsultaInscricaoTask inscricaoTask = new ConsultaInscricaoTask();
                                                validatedResponse = null;
                                                try {
                                                    // The consultation receives the number with any mask
                                                    // removed, unlike the validation in the tap flow,
                                                    // which sends the stored value directly.
                                                    validatedResponse = inscricaoTask.execute(PhoneFormatter.removeMask(telefone), getString(R.string.origem), accessToken).get();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                } catch (ExecutionException e) {
                                                    e.printStackTrace();
                                                }

                                                // The same "S" / "N" / other decision as in the tap
                                                // flow, applied to the subscriber consultation.
                                                if (validatedResponse == null || validatedResponse.getStatus() == null || !validatedResponse.getStatus().equals("S") ) {
                                                    if(validatedResponse != null && validatedResponse.getStatus() != null && validatedResponse.getStatus().equals("N") ) {
                                                        mensagemErro = (validatedResponse.getMensagem() != null) ? validatedResponse.getMensagem() : "Assinante não habilitado!";
                                                    }else{
                                                        mensagemErro = getString(R.string.activity_geral_ocorreuProblema);
                                                    }

                                                    AppUtils.showMessageDialog(
                                                            TelefoneFavoritoListaActivity.this,
                                                            getString(R.string.activity_geral_atencao),
                                                            mensagemErro,
                                                            getResources().getColor(R.color.vermelho));
                                                    return;
                                                }

                                                DesativarTelefoneFavoritoTask inativaFavoritos = new DesativarTelefoneFavoritoTask();
                                                // As in the tap flow, a thrown task leaves this
                                                // empty Resposta rather than null.
                                                Resposta respostaFavoritos = new Resposta();

                                                try {
                                                    // The favorite is deactivated using the user's
                                                    // number and the "inscricao" value from the
                                                    // consultation above.
                                                    respostaFavoritos = inativaFavoritos.execute(usuario.getNumWebUsuario().toString(), validatedResponse.getResposta().get("inscricao"), getString(R.string.origem), accessToken).get();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                } catch (ExecutionException e) {
                                                    e.printStackTrace();
                                                }
                                                // Only status "S" counts as a completed delete and
                                                // leads to the list refresh and restart.
                                                if (respostaFavoritos != null && respostaFavoritos.getStatus() != null && respostaFavoritos.getStatus().equals("S")) {

                                        /*
                                         * atualiza a lista de favoritos
                                         * */
                                                    if (null != usuario.getNumWebUsuario()) {
                                                        try {
                                                            // If this request throws, favoritePhones keeps its
                                                            // earlier contents, which still include the deleted
                                                            // phone.
                                                            favoritePhones = new ListaTelefoneFavoritoTask().execute(usuario.numWebUsuario.toString(), getString(R.string.origem), accessToken).get();
                                                        } catch (ExecutionException e) {
                                                            e.printStackTrace();
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }


                                                    }
                                                    // Toast must be shown from a thread with a looper,
                                                    // so it is posted to the UI thread instead of being
                                                    // shown from this worker thread.
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            Toast.makeText(TelefoneFavoritoListaActivity.this, "Telefone excluído com sucesso!", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                    //volta para a activity lista de favoritos
                                                    Intent it = new Intent(getApplicationContext(), TelefoneFavoritoListaActivity.class);
                                                    it.putExtra("usuarioLogado", usuario);
                                                    it.putExtra("lista", favoritePhones);
                                                    startActivity(it);
                                                    finish();
                                                    return;
                                                }else if(respostaFavoritos != null && respostaFavoritos.getStatus() != null && respostaFavoritos.getStatus().equals("N")) {
                                                    mensagemErro = (respostaFavoritos.getMensagem() != null) ? respostaFavoritos.getMensagem() : "Ocorreu um problema, tente novamente!";
                                                    AppUtils.showMessageDialog(
                                                            TelefoneFavoritoListaActivity.this,
                                                            getString(R.string.activity_geral_atencao),
                                                            mensagemErro,
                                                            getResources().getColor(R.color.vermelho));
                                                    return;
                                                }else{
                                                    mensagemErro = getString(R.string.activity_geral_ocorreuProblema);
                                                }
                                                AppUtils.showMessageDialog(
                                                        TelefoneFavoritoListaActivity.this,
                                                        getString(R.string.activity_geral_atencao),
                                                        mensagemErro,
                                                        getResources().getColor(R.color.vermelho));
                                            }
                                        }.run();
                                    } finally {
                                        dismissProgress();
                                    }
                                }
                            }.start();
                        }
                    });

                    // The empty handler lets "Não" simply close the dialog without touching the
                    // list.
                    builderMessage.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });

                    builderMessage.show();
                // Returning true consumes the long press, so the item click listener does not also
                // start a top-up for the same row.
                return true;
            }
        });

        buttonAddfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen gets the user and the current list, and this screen finishes.
                Intent it = new Intent(getApplicationContext(), TelefoneFavoritoCadastroActivity.class);
                it.putExtra("usuarioLogado", usuario);
                it.putExtra("lista", favoritePhones);
                //Verifica se o usuario esta marcado para não mostrar menssagem.
                it.putExtra("mostrarMensagem", hideWarning);
                startActivity(it);
                finish();
            }
        });

        }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still open when the activity is destroyed and clears the
        // field, so a later dismissProgress run finds null and does nothing.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen, for example when a flow starts the next activity, closes the
        // progress dialog here rather than waiting for the posted dismissal.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
