/*
 * Shows the main menu for the user passed in the launching intent and routes each tapped entry to
 * the next screen. onCreate builds the entry list, adding the balance and data entries only when
 * the user has matching phone subscriptions, and one click listener compares the tapped entry's
 * title with the menu strings. The recharge, balance and data entries each show a modal progress
 * dialog, then run a worker thread that checks connectivity, blocks on a token request and then on
 * one or more further requests, and finally starts the next activity with the results as extras.
 * The token fields and result lists are shared activity state that each click overwrites, and
 * dismissProgress, onPause and onDestroy all act on the single progressDialog field.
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
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.adapter.ItemMenuAdapter;
import br.com.renvitix.sercomtelrecargaapp.bean.CelularSpinner;
import br.com.renvitix.sercomtelrecargaapp.bean.ExtratoPreSaldo;
import br.com.renvitix.sercomtelrecargaapp.bean.Inscricao;
import br.com.renvitix.sercomtelrecargaapp.bean.ItemMenuBean;
import br.com.renvitix.sercomtelrecargaapp.bean.RespostaGenerica;
import br.com.renvitix.sercomtelrecargaapp.bean.TelefoneFavoritoRecarga;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;

import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.ListaPacotesDadosTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.ListaTelefoneFavoritoTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.PrepaidBalanceTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

/**
 * Holds the two tokens and the three result lists as fields, so each branch of the click listener
 * writes them from its worker thread and reads them back before building the next intent; a later
 * click replaces what an earlier one left.
 */
public class MenuActivity extends AppCompatActivity {

    /**
     * Each token is emptied before its request, so a failed token request is caught by the
     * emptiness checks below.
     */
    String tokenRecarga = "";
    /**
     * Filled with the second credential set; both the balance branch and the data-package branch
     * write it, so whichever ran last owns the value.
     */
    String tokenFatura = "";

    /**
     * Points only to the most recently shown dialog: each of the three request branches assigns
     * its new dialog here, and onPause, onDestroy and dismissProgress act on whatever this field
     * holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Assigned in onCreate before any click can start a worker thread, so dismissProgress finds it
     * set.
     */
    Handler handler;
    /**
     * Set only when the user has a web user number; otherwise it keeps its previous value, which
     * is null until a favourites request has succeeded once, and that value decides the next
     * screen.
     */
    ArrayList<TelefoneFavoritoRecarga> telefonesFavoritos;
    /**
     * Replaced with a fresh empty list at the start of each balance request, so balances from an
     * earlier click are not shown again.
     */
    ArrayList<ExtratoPreSaldo> saldosPre;
    /**
     * Rebuilt from the package response on each successful data request and sent to the purchase
     * screen as an extra.
     */
    ArrayList<ItemMenuBean> itensDados;

    /**
     * Closes this activity directly instead of going through the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Does all setup in one pass: reads the user, creates the handler, builds the entry list and
     * installs the click listener that holds every request flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // The user arrives as the extra under the key usuarioLogado; the branches below forward
        // the same object to the next activity under the same key.
        Bundle b = getIntent().getExtras();
        final Usuario usuario = (Usuario) b.get("usuarioLogado");

        // Created on the main thread, so anything posted through it runs on the main looper, which
        // dismissProgress relies on.
        handler = new Handler();

        //Lista de Menu-------------------------------------------
        ListView listaOpcoes = (ListView) findViewById(R.id.menuListaOpcoes);
        // The three fixed entries come first and the optional ones are appended after them, so
        // positions vary with the user; this is why the listener matches on titles rather than on
        // positions.
        ArrayList<ItemMenuBean> lista = new ArrayList<>();
        ItemMenuBean itemMenu;
        itemMenu = new ItemMenuBean(R.drawable.recarga, getString(R.string.menu_principal_0), getString(R.string.menu_secundario_0));
        lista.add(itemMenu);
        itemMenu = new ItemMenuBean(R.drawable.fisico, getString(R.string.menu_principal_4), getString(R.string.menu_secundario_4));
        lista.add(itemMenu);
        itemMenu = new ItemMenuBean(R.drawable.extrato, getString(R.string.menu_principal_2), getString(R.string.menu_secundario_2));
        lista.add(itemMenu);

        //somente levar para a tela de Saldo Pré, se o usuário tiver pelo menos uma instrição.
        if (usuario != null && ((usuario.getListaInscricaoCelPre() != null && usuario.getListaInscricaoCelPre().size() > 0) || (usuario.getListaInscricaoFixPre() != null && usuario.getListaInscricaoFixPre().size() > 0))) {
            // Shown when either the prepaid mobile list or the prepaid fixed list is non-empty;
            // the click branch repeats the same test before requesting any balance.
            itemMenu = new ItemMenuBean(R.drawable.saldo, getString(R.string.menu_principal_3), getString(R.string.menu_secundario_3));
            lista.add(itemMenu);
        }

        // The data entry needs at least one postpaid or prepaid mobile subscription, and fixed
        // lines do not count. This guarantees that listaCelulares in the data branch has an
        // element when its first entry is read.
        if (usuario != null && ((usuario.getListaInscricaoCelPos() != null && usuario.getListaInscricaoCelPos().size() > 0) || (usuario.getListaInscricaoCelPre() != null && usuario.getListaInscricaoCelPre().size() > 0))) {
            itemMenu = new ItemMenuBean(R.drawable.dados, getString(R.string.menu_principal_1), getString(R.string.menu_secundario_1));
            lista.add(itemMenu);
        }

        // The adapter renders ItemMenuBean rows with the adapter_menu layout; the list is not
        // changed after this point.
        ItemMenuAdapter itemMenuAdapter = new ItemMenuAdapter(getApplicationContext(), R.layout.adapter_menu, lista);
        listaOpcoes.setAdapter(itemMenuAdapter);

        // One listener serves every entry. The branches are separate if statements compared
        // against resource strings, so if two menu titles had the same text, one click would run
        // both branches.
        listaOpcoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ItemMenuBean menu = (ItemMenuBean) parent.getItemAtPosition(position);
                Log.d("Menu", menu.getTitulo());

                // Recharge: fetches a token with the first credential set, then the user's
                // favourite numbers, and opens either the favourites list or the favourite
                // registration screen, closing this menu in both cases.
                if (menu.getTitulo().equals(getString(R.string.menu_principal_0))) {
                    // ProgressDialog.show already displays the dialog; making it non-cancelable
                    // keeps it up until dismissProgress, onPause or onDestroy removes it.
                    final ProgressDialog progress = progressDialog = ProgressDialog.show(MenuActivity.this, "", "Aguarde...");
                    progress.setCancelable(false);
                    progress.show();

                    // The requests below block with get(), so they run on this worker thread
                    // instead of the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                try {
                                    // Pauses one second before the connectivity check; an
                                    // interruption only prints the stack trace and the flow
                                    // continues.
                                    sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // The Runnable is invoked directly with run(), not posted, so its
                                // body executes on this same worker thread and the finally block
                                // below runs only after it returns.
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                        // With no connection the flow shows the no-internet
                                        // message and makes no request; the finally block still
                                        // schedules the dialog's dismissal.
                                        if (!AppUtils.isConnected(cm)) {
                                            AppUtils.showMessageDialog(MenuActivity.this, getString(R.string.activity_geral_atencao), MenuActivity.this.getString(R.string.activity_geral_semInternet), getResources().getColor(R.color.vermelho));
                                        } else {
                                                tokenRecarga = "";
                                                try {
                                                    GeraTokenTask geraToken = new GeraTokenTask();
                                                    // Parameters go to GeraTokenTask in this fixed
                                                    // order: grant type, client id, client secret,
                                                    // username, password, all read from string
                                                    // resources.
                                                    String[] parametros = {
                                                            getString(R.string.token_grant_type),
                                                            getString(R.string.token_client_id),
                                                            getString(R.string.token_client_secret),
                                                            getString(R.string.token_username),
                                                            getString(R.string.token_password)
                                                    };
                                                    // get() waits for the task's result. If it throws,
                                                    // the catch blocks below only log, and tokenRecarga
                                                    // stays empty.
                                                    tokenRecarga = geraToken.execute(parametros).get();
                                                } catch (InterruptedException e) {
                                                    Log.e("Erro", e.toString());
                                                } catch (ExecutionException e) {
                                                    Log.e("Erro", e.toString());
                                                }

                                                // A null or empty token means the request failed or
                                                // returned nothing; the server-problem message is
                                                // shown and no favourites are requested.
                                                if (tokenRecarga == null || tokenRecarga.isEmpty()) {
                                                    AppUtils.showMessageDialog(MenuActivity.this, getString(R.string.activity_geral_erro), MenuActivity.this.getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                } else {

                                                    try {
                                                        // Without a web user number the favourites request
                                                        // is skipped, and the decision below uses the
                                                        // field's earlier value.
                                                        if (usuario.getNumWebUsuario() != null) {
                                                            ListaTelefoneFavoritoTask favoritos = new ListaTelefoneFavoritoTask();
                                                            // Parameter order for the favourites task: web user
                                                            // number as text, origin string, token.
                                                            String[] parametrosFavoritos = {usuario.numWebUsuario.toString(), getString(R.string.origem), tokenRecarga};
                                                            telefonesFavoritos = favoritos.execute(parametrosFavoritos).get();
                                                        }

                                                        // A non-empty list opens the list screen; an empty
                                                        // or null list opens the registration screen, which
                                                        // still receives the list extra, possibly null.
                                                        if (telefonesFavoritos != null && telefonesFavoritos.size() > 0) {
                                                            Intent intent = new Intent(getApplicationContext(), TelefoneFavoritoListaActivity.class);
                                                            intent.putExtra("usuarioLogado", usuario);
                                                            intent.putExtra("lista", telefonesFavoritos);
                                                            startActivity(intent);
                                                            // finish removes the menu from the back stack,
                                                            // unlike the two plain navigation branches below,
                                                            // which leave it open.
                                                            finish();
                                                        } else {
                                                            Intent intent = new Intent(getApplicationContext(), TelefoneFavoritoCadastroActivity.class);
                                                            intent.putExtra("usuarioLogado", usuario);
                                                            intent.putExtra("lista", telefonesFavoritos);
                                                            startActivity(intent);
                                                            finish();
                                                        }

                                                    } catch (InterruptedException e) {
                                                        // An interruption only logs, so the user sees no
                                                        // message; an execution failure logs and also shows
                                                        // the server-problem dialog.
                                                        Log.e("Erro", e.toString());
                                                    } catch (ExecutionException e) {
                                                        Log.e("Erro", e.toString());
                                                        AppUtils.showMessageDialog(MenuActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                    }
                                                }
                                        }
                                    }
                                }.run();
                            } finally {
                                // Runs whether the flow succeeded, stopped early for lack of
                                // connectivity, or threw, so the dialog's dismissal is scheduled
                                // once the worker's work ends.
                                dismissProgress();
                            }
                        }
                    }.start();
                }
                // This entry and the next open their screens at once with only the user extra,
                // with no dialog, worker thread or request, and this menu stays open.
                if (menu.getTitulo().equals(getString(R.string.menu_principal_4))) {
                    Intent intent = new Intent(getApplicationContext(), RecargaFisicoActivity.class);
                    intent.putExtra("usuarioLogado", usuario);
                    startActivity(intent);
                }
                if (menu.getTitulo().equals(getString(R.string.menu_principal_2))) {
                    Intent intent = new Intent(getApplicationContext(), PeriodoExtratoActivity.class);
                    intent.putExtra("usuarioLogado", usuario);
                    startActivity(intent);
                }

                if (menu.getTitulo().equals(getString(R.string.menu_principal_3))) {
                    //somente levar para a tela de Saldo Pré, se o usuário tiver pelo menos uma instrição.
                    if (usuario != null && ((usuario.getListaInscricaoCelPre() != null && usuario.getListaInscricaoCelPre().size() > 0) || (usuario.getListaInscricaoFixPre() != null && usuario.getListaInscricaoFixPre().size() > 0))) {
                        // Reset here, on the main thread, before the worker starts appending to
                        // it.
                        saldosPre = new ArrayList<>();

                        final ProgressDialog progress = progressDialog = ProgressDialog.show(MenuActivity.this, "", "Aguarde...");
                        progress.setCancelable(false);
                        progress.show();

                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    try {
                                        // Waits two seconds, twice the recharge branch's delay,
                                        // before checking connectivity.
                                        sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                            if (!AppUtils.isConnected(cm)) {
                                                AppUtils.showMessageDialog(MenuActivity.this, getString(R.string.activity_geral_atencao), MenuActivity.this.getString(R.string.activity_geral_semInternet), getResources().getColor(R.color.vermelho));
                                            } else {

                                                    tokenFatura = "";
                                                    try {
                                                        GeraTokenTask geraToken = new GeraTokenTask();
                                                        // Uses the second credential set, the tokenFat
                                                        // resources, with the same grant type; the resulting
                                                        // token authorises every balance request below.
                                                        String[] parametros = {
                                                                getString(R.string.token_grant_type),
                                                                getString(R.string.tokenFat_client_id),
                                                                getString(R.string.tokenFat_client_secret),
                                                                getString(R.string.tokenFat_username),
                                                                getString(R.string.tokenFat_password)
                                                        };
                                                        tokenFatura = geraToken.execute(parametros).get();
                                                    } catch (InterruptedException e) {
                                                        Log.e("Erro", e.toString());
                                                    } catch (ExecutionException e) {
                                                        Log.e("Erro", e.toString());
                                                    }

                                                    if (tokenFatura == null || tokenFatura.isEmpty()) {
                                                        AppUtils.showMessageDialog(MenuActivity.this, getString(R.string.activity_geral_erro), MenuActivity.this.getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                    } else {
                                                        try {
                                                            //Inicializando uma coleção de telefones pré-pagos
                                                            ArrayList<Inscricao> inscricoes = new ArrayList<>();
                                                            // Prepaid mobile subscriptions are queried first,
                                                            // then prepaid fixed ones, so balances are collected
                                                            // in that order; a null list is skipped.
                                                            if (usuario.getListaInscricaoCelPre() != null) inscricoes.addAll(usuario.getListaInscricaoCelPre());
                                                            //Somando Celulares com Fixos
                                                            if (usuario.getListaInscricaoFixPre() != null) inscricoes.addAll(usuario.getListaInscricaoFixPre());

                                                            // Sends one blocking balance request per
                                                            // subscription, one after another: with three
                                                            // subscriptions the worker waits for three responses
                                                            // before any screen opens.
                                                            for (int c = 0; inscricoes.size() > c; c++) {
                                                                Inscricao inscricao = inscricoes.get(c);

                                                                PrepaidBalanceTask prepaidBalanceTask = new PrepaidBalanceTask();
                                                                // Balance task parameters: the subscription's phone
                                                                // number, the origin string, the token.
                                                                String[] parametrosExtratoPre = new String[]{
                                                                        inscricao.getNumTelefone()
                                                                        , getString(R.string.origem)
                                                                        , tokenFatura
                                                                };

                                                                // get() blocks the worker until this subscription's
                                                                // response arrives, so the requests never overlap.
                                                                RespostaGenerica respostaGenerica = prepaidBalanceTask.execute(parametrosExtratoPre).get();
                                                                // A new strict parser per subscription: with
                                                                // setLenient(false), a month of 13 is rejected with
                                                                // ParseException instead of rolling over into the
                                                                // next year.
                                                                SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd");
                                                                formatoData.setLenient(false);

                                                                // Only a response with status S is read; any other
                                                                // status adds nothing for this subscription and the
                                                                // loop moves on.
                                                                if (respostaGenerica.getStatus().equals("S")) {
                                                                    // The payload is treated as a list of maps, one per
                                                                    // balance, keyed by the field names read below.
                                                                    ArrayList<HashMap> respostas = (ArrayList<HashMap>) respostaGenerica.getResposta();
                                                                    for (HashMap saldo : respostas) {
                                                                        //LIMITAR APENAS O SALDO PRINCIPAL
                                                                        if (saldo.get("nomeSaldo").toString().equals("Principal")) {
                                                                            // Each matching map yields one entry, so a
                                                                            // subscription adds as many entries as it has maps
                                                                            // named Principal; all fields are copied as text
                                                                            // except the numeric value, narrowed from Double to
                                                                            // float, and the parsed date.
                                                                            ExtratoPreSaldo extratoPreSaldo = new ExtratoPreSaldo();
                                                                            //Valor do Saldo
                                                                            extratoPreSaldo.setValorSaldo(((Double) saldo.get("valorSaldo")).floatValue());
                                                                            //Valor Formatado
                                                                            extratoPreSaldo.setValorSaldoFormatado(saldo.get("valorSaldoFormatado").toString());
                                                                            //Unidade do Saldo
                                                                            extratoPreSaldo.setUnidadeSaldo(saldo.get("unidadeSaldo").toString());
                                                                            //Valor do Movimento Formatado
                                                                            extratoPreSaldo.setValorMovimentoFormatado(saldo.get("valorMovimentoFormatado").toString());
                                                                            //Data de Expiração
                                                                            try {
                                                                                // On a parse failure the entry has no parsed expiry
                                                                                // date, but the formatted expiry text is still
                                                                                // copied below and the entry is added anyway.
                                                                                Date novaData = formatoData.parse(saldo.get("dataExpiracao").toString());
                                                                                extratoPreSaldo.setDataExpiracao(novaData);
                                                                            } catch (ParseException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            //Data de Expiração Formatada
                                                                            extratoPreSaldo.setDataExpiracaoFormatado(saldo.get("dataExpiracaoFormatado").toString());
                                                                            //Nome do Saldo
                                                                            extratoPreSaldo.setNomeSaldo(saldo.get("nomeSaldo").toString());

                                                                            //add o numTelefoneFormatado
                                                                            extratoPreSaldo.setNumTelefoneFormatado(inscricao.getNumTelefoneFormatado());

                                                                            // Entries from all subscriptions accumulate in the
                                                                            // shared field, which is passed whole to the next
                                                                            // screen.
                                                                            saldosPre.add(extratoPreSaldo);
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            // If no subscription produced a Principal balance,
                                                            // including when every response had another status,
                                                            // the empty-balance message is shown instead of the
                                                            // balance screen; this menu stays open either way.
                                                            if (saldosPre != null && saldosPre.size() > 0) {
                                                                Intent intent = new Intent(getApplicationContext(), SaldoPrePagoActivity.class);
                                                                intent.putExtra("listaSaldoPre", saldosPre);
                                                                startActivity(intent);
                                                            } else {
                                                                AppUtils.showMessageDialog(MenuActivity.this, getString(R.string.activity_geral_atencao), getString(R.string.activity_menu_saldoPreVazio), getResources().getColor(R.color.vermelho));
                                                            }

                                                        } catch (InterruptedException e) {
                                                            // An interruption only logs; an execution failure of
                                                            // any balance request also shows the server-problem
                                                            // dialog and opens no screen, even if earlier
                                                            // subscriptions already returned balances.
                                                            Log.e("Erro", e.toString());
                                                        } catch (ExecutionException e) {
                                                            Log.e("Erro", e.toString());
                                                            AppUtils.showMessageDialog(MenuActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                        }
                                                    }
                                            }
                                        }
                                    }.run();
                                } finally {
                                    dismissProgress();
                                }
                            }
                        }.start();
                    } else {
                        // Reached when the user's prepaid lists are empty at click time; shows the
                        // no-prepaid message without any request.
                        AppUtils.showMessageDialog(MenuActivity.this, getString(R.string.activity_geral_atencao), MenuActivity.this.getString(R.string.activity_menu_nao_tem_pre), getResources().getColor(R.color.vermelho));
                    }
                }

                // Data packages: fetches a token with the second credential set, builds the list
                // of the user's mobile numbers, asks for the packages of the first number and
                // opens the purchase screen with the numbers and the packages.
                if (menu.getTitulo().equals(getString(R.string.menu_principal_1))) {

                    final ProgressDialog progress = progressDialog = ProgressDialog.show(MenuActivity.this, "", "Aguarde...");
                    progress.setCancelable(false);
                    progress.show();

                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                try {
                                    sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                        if (!AppUtils.isConnected(cm)) {
                                            AppUtils.showMessageDialog(MenuActivity.this, getString(R.string.activity_geral_atencao), MenuActivity.this.getString(R.string.activity_geral_semInternet), getResources().getColor(R.color.vermelho));
                                        } else {
                                                // Emptied first so that a failed request here is not
                                                // hidden by the token the balance branch left in the
                                                // shared field.
                                                tokenFatura = "";
                                                try {
                                                    GeraTokenTask geraToken = new GeraTokenTask();
                                                    String[] parametros = {
                                                            getString(R.string.token_grant_type),
                                                            getString(R.string.tokenFat_client_id),
                                                            getString(R.string.tokenFat_client_secret),
                                                            getString(R.string.tokenFat_username),
                                                            getString(R.string.tokenFat_password)
                                                    };
                                                    // Overwrites the tokenFatura left by the balance
                                                    // branch; a failure here leaves it empty.
                                                    tokenFatura = geraToken.execute(parametros).get();
                                                } catch (InterruptedException e) {
                                                    Log.e("Erro", e.toString());
                                                } catch (ExecutionException e) {
                                                    Log.e("Erro", e.toString());
                                                }

                                                if (tokenFatura == null || tokenFatura.isEmpty()) {
                                                    AppUtils.showMessageDialog(MenuActivity.this, getString(R.string.activity_geral_erro), MenuActivity.this.getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                } else {
                                                    try {
                                                        // Postpaid numbers are added before prepaid ones and
                                                        // each is tagged POS or PRE, so element 0 is the
                                                        // first postpaid number when one exists, otherwise
                                                        // the first prepaid one.
                                                        ArrayList<CelularSpinner> listaCelulares = new ArrayList<>();
                                                        if (usuario.getListaInscricaoCelPos() != null && usuario.getListaInscricaoCelPos().size() > 0) {
                                                            for (Inscricao inscricaoPos : usuario.getListaInscricaoCelPos()) {
                                                                CelularSpinner celularSpinnerPos = new CelularSpinner(inscricaoPos.getNumTelefoneFormatado(), inscricaoPos.getNumInscricao(), "POS");
                                                                listaCelulares.add(celularSpinnerPos);
                                                            }
                                                        }

                                                        if (usuario.getListaInscricaoCelPre() != null && usuario.getListaInscricaoCelPre().size() > 0) {
                                                            for (Inscricao inscricaoPre : usuario.getListaInscricaoCelPre()) {
                                                                CelularSpinner celularSpinnerPre = new CelularSpinner(inscricaoPre.getNumTelefoneFormatado(), inscricaoPre.getNumInscricao(), "PRE");
                                                                listaCelulares.add(celularSpinnerPre);
                                                            }
                                                        }

                                                        ListaPacotesDadosTask listaPacotesDadosTask = new ListaPacotesDadosTask();
                                                        // Packages are requested only for element 0, which
                                                        // exists because the data entry is listed only when
                                                        // one of these two lists is non-empty. The order
                                                        // here is origin, subscription number, token, unlike
                                                        // the other tasks.
                                                        String[] parametros = {
                                                                getString(R.string.origem)
                                                                , listaCelulares.get(0).getNumInscricao() //primeiro número da lista
                                                                , tokenFatura
                                                        };
                                                        // Blocks until the package list arrives; the result
                                                        // may be null, which the next check covers.
                                                        RespostaGenerica respostaGenerica = listaPacotesDadosTask.execute(parametros).get();

                                                        // A null response or a status other than S leads to
                                                        // the message in the else branch: the response's own
                                                        // message, or the server-problem text when there is
                                                        // no response.
                                                        if (respostaGenerica != null && respostaGenerica.getStatus().equals("S")) {
                                                            ArrayList<HashMap> resposta = (ArrayList<HashMap>) respostaGenerica.getResposta();

                                                            // Each package map becomes a menu row with its size
                                                            // as the title and its price as the description,
                                                            // reusing ItemMenuBean.
                                                            itensDados = new ArrayList<>();
                                                            ItemMenuBean item;

                                                            for (HashMap itemData : resposta) {
                                                                String titulo;
                                                                String descricao;

                                                                // converte em Mb - 1024
                                                                int quantidade = Integer.parseInt((String) itemData.get("quantidade"));
                                                                // Integer division by 1024 truncates: a quantity of
                                                                // 1536 gives 1 and a title of 1 Mb, 2048 gives 2 Mb,
                                                                // and anything under 1024 gives 0 Mb.
                                                                int mb = quantidade / 1024;

                                                                titulo = String.valueOf(mb) + " Mb";

                                                                String itemValor = (String) itemData.get("valor");
                                                                //retirar o pontinho e colocar um vírgula
                                                                itemValor = itemValor.replace(".", ",");
                                                                // replace swaps every dot, so a value of 12.90
                                                                // becomes R$ 12,90; the value is otherwise used as
                                                                // sent.
                                                                descricao = "R$ " + itemValor;

                                                                // Every package row uses the same drawable, whatever
                                                                // its size.
                                                                item = new ItemMenuBean(R.drawable.usuario, titulo, descricao);
                                                                itensDados.add(item);

                                                            }

                                                            // The purchase screen receives the user, the tagged
                                                            // number list and the package rows; this menu stays
                                                            // open.
                                                            Intent intent = new Intent(getApplicationContext(), CompraDadosActivity.class);
                                                            intent.putExtra("usuarioLogado", usuario);
                                                            intent.putExtra("listaCelulares", listaCelulares);
                                                            intent.putExtra("listaDados", itensDados);
                                                            startActivity(intent);

                                                        } else {
                                                            AppUtils.showMessageDialog(MenuActivity.this, getString(R.string.activity_geral_atencao), respostaGenerica != null ? respostaGenerica.getMensagem() : getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                        }


                                                    } catch (InterruptedException e) {
                                                        // Same handling as the other branches: interruptions
                                                        // only log, while execution failures log and show
                                                        // the server-problem dialog.
                                                        Log.e("Erro", e.toString());
                                                    } catch (ExecutionException e) {
                                                        Log.e("Erro", e.toString());
                                                        AppUtils.showMessageDialog(MenuActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                    }
                                                }
                                        }
                                    }

                                }.run();
                            } finally {
                                dismissProgress();
                            }
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Dismisses any dialog still showing and clears the field, so a late dismissProgress post
     * finds nothing to act on.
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
     * Leaving the screen while a request runs removes the dialog, but the worker thread continues;
     * its later dismissProgress post sees null and does nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Runs on the main looper because the handler was created in onCreate. The finally blocks call
     * this once the work has run on the worker thread, so the dialog stays up while the requests
     * run and is dismissed after them.
     */
    private void dismissProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the dismissal once the activity is finishing, as after the recharge
                // branch's finish call, and when onPause or onDestroy has already cleared the
                // field.
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
