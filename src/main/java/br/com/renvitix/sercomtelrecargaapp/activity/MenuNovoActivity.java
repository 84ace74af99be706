/*
 * Main menu shown after login. It reads the logged-in Usuario from the launching intent, fills the
 * navigation drawer header, and sends the main button and the drawer items to other activities.
 * Each item that needs the network (favourites/recharge, prepaid balance, data packages) follows
 * the same path: show a ProgressDialog that cannot be cancelled, start a worker Thread that sleeps
 * briefly, check connectivity, call SslUtil, get a token from GeraTokenTask, then call one more
 * task and block on get() for each result. Results travel to the next activity as Intent extras,
 * and a finally block always posts the dialog dismissal back to the UI thread through uiHandler.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.CelularSpinner;
import br.com.renvitix.sercomtelrecargaapp.bean.ExtratoPreSaldo;
import br.com.renvitix.sercomtelrecargaapp.bean.Inscricao;
import br.com.renvitix.sercomtelrecargaapp.bean.ItemMenuBean;
import br.com.renvitix.sercomtelrecargaapp.bean.RespostaGenerica;
import br.com.renvitix.sercomtelrecargaapp.bean.TelefoneFavoritoRecarga;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;
import br.com.renvitix.sercomtelrecargaapp.util.SslUtil;
import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.ListaPacotesDadosTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.ListaTelefoneFavoritoTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.PrepaidBalanceTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

/**
 * Listens to its own NavigationView, so onNavigationItemSelected receives every drawer click. The
 * worker threads write to the fields below, and the main thread reads them.
 */
public class MenuNovoActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Token for the favourites/recharge calls. It is reset to "" before each request, so a failed
     * request leaves it empty and the error dialog is shown.
     */
    String accessToken = "";
    /**
     * Token for the balance and data-package calls. It is requested with the tokenFat_*
     * credentials but the same grant type as accessToken.
     */
    String accessTokenFat = "";

    /**
     * Logged-in user taken from the "usuarioLogado" extra. Every flow reads its phone and
     * inscription lists, and it is forwarded to the next activities.
     */
    private Usuario usuario;
    /**
     * The one wait dialog shared by all flows. A new click replaces the reference, and
     * onPause/onDestroy set it to null after dismissing it.
     */
    ProgressDialog progressDialog;
    /**
     * Created on the main thread, so its posted Runnables run on the UI thread. hideProgressDialog
     * relies on this to dismiss the dialog from worker threads.
     */
    Handler uiHandler;
    /**
     * Last favourites list fetched. It is a field, so it keeps its earlier value when a later run
     * skips the fetch because getNumWebUsuario() is null.
     */
    ArrayList<TelefoneFavoritoRecarga> favoriteTelefones;
    /**
     * Rows built from the data-package response and passed to CompraDadosActivity as "listaDados".
     */
    ArrayList<ItemMenuBean> dadosList;
    /**
     * Balances of type "Principal" gathered across all prepaid numbers. It is recreated before
     * each balance request so results from earlier clicks do not pile up.
     */
    ArrayList<ExtratoPreSaldo> saldoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);

        // Capturando usuario logado.
        usuario = (Usuario)getIntent().getExtras().get("usuarioLogado");

        // Binds to the main looper because onCreate runs on the UI thread.
        uiHandler = new Handler();

        //ToolBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        uiHandler = new Handler();

        Button botao = findViewById(R.id.main_botao);

        // Drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Connects the toolbar's navigation icon to the drawer. syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint list makes the menu icons keep their own colours instead of the default
        // tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // Atualiza descrição dos dados no Drawer.
        View headerView = navigationView.getHeaderView(0);
        // The header is inflated by NavigationView, so its views are looked up from headerView and
        // not from the activity layout.
        TextView txt_nome = headerView.findViewById(R.id.txt_nome);
        TextView txt_email = headerView.findViewById(R.id.txt_email);
        txt_nome.setText(usuario.getNomPessoa());
        txt_email.setText(usuario.getCodEmail());

        //Redireciona para tela favoritos
        botao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // ProgressDialog.show already displays the dialog. setCancelable(false) stops the
                // back key from closing it while the thread works.
                progressDialog = ProgressDialog.show(MenuNovoActivity.this, "", "Aguarde...");
                progressDialog.setCancelable(false);

                progressDialog.show();

                // Token and favourites calls block on get(), so they run on this thread and leave
                // the UI thread free.
                Thread background = new Thread() {

                    public void run() {

                        try {
                            try {

                                // Waits one second before any network work. If the sleep is
                                // interrupted, the stack trace is printed and the work goes on.
                                sleep(1 * 1000);


                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // run() is called directly, not posted, so this whole body runs on the
                            // background thread that was just started.
                            new Runnable() {
                                public void run() {

                                    ConnectivityManager cm = (ConnectivityManager) getSystemService(
                                            Context.CONNECTIVITY_SERVICE);

                                    // With no connection only the warning dialog is shown; no
                                    // token or list request is made.
                                    if (!AppUtils.isConnected(cm)) {

                                        AppUtils.showMessageDialog(MenuNovoActivity.this, (getString(R.string.activity_geral_atencao)), getString(R.string.activity_geral_semInternet), getResources().getColor(R.color.vermelho));


                                    } else {
                                        SslUtil sslUtil = new SslUtil();

                                        // If SslUtil reports failure, the flow returns at once;
                                        // the outer finally still hides the wait dialog.
                                        if (!sslUtil.trustAllCertificates()) {

                                            return;
                                        }

                                        // Cleared before the request so a caught
                                        // InterruptedException or ExecutionException leaves it
                                        // empty. The empty check below then shows the
                                        // server-problem dialog.
                                        accessToken = "";
                                        try {
                                            accessToken = new GeraTokenTask().execute(getString(R.string.token_grant_type), getString(R.string.token_client_id), getString(R.string.token_client_secret), getString(R.string.token_username), getString(R.string.token_password)).get();

                                        } catch (InterruptedException e) {
                                            Log.e("Erro", e.toString());
                                        } catch (ExecutionException e) {
                                            Log.e("Erro", e.toString());
                                        }

                                        if(accessToken == null || accessToken.isEmpty()){

                                            AppUtils.showMessageDialog(MenuNovoActivity.this, (getString(R.string.activity_geral_erro)), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));

                                        } else {

                                            try {
                                                // Recupera lista de telefones favoritos.
                                                if (usuario.getNumWebUsuario() != null) {
                                                    // The list request takes the user's web id as a
                                                    // string, the origin resource and the new token. A
                                                    // null web id skips the request.
                                                    favoriteTelefones = new ListaTelefoneFavoritoTask().execute(usuario.numWebUsuario.toString(), getString(R.string.origem), accessToken).get();
                                                }

                                                // Caso não retorne nenhuma lista, vai para o activity de Cadastro de Telefone Favorito.
                                                if (favoriteTelefones != null && favoriteTelefones.size() > 0) {

                                                    Intent i = new Intent(getApplicationContext(), TelefoneFavoritoListaActivity.class);
                                                    i.putExtra("usuarioLogado", usuario);
                                                    i.putExtra("lista", favoriteTelefones);

                                                    startActivity(i);

                                                    // The button path closes the menu after navigating.
                                                    // The drawer's recharge item does the same
                                                    // navigation without finishing, which keeps the menu
                                                    // on the back stack.
                                                    MenuNovoActivity.this.finish();

                                                } else {

                                                    Intent i = new Intent(getApplicationContext(), TelefoneFavoritoCadastroActivity.class);
                                                    i.putExtra("usuarioLogado", usuario);
                                                    i.putExtra("lista", favoriteTelefones);

                                                    startActivity(i);

                                                    MenuNovoActivity.this.finish();
                                                }

                                            } catch (InterruptedException e) {
                                                Log.e("Erro", e.toString());
                                            } catch (ExecutionException e) {
                                                Log.e("Erro", e.toString());
                                                // Only an ExecutionException from the list task
                                                // shows the server-problem dialog. An interrupt is
                                                // just logged.
                                                AppUtils.showMessageDialog(MenuNovoActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                            }
                                        }

                                    }
                                }
                            }.run();
                        } finally {
                            // Runs on every exit, including the early return and any caught
                            // failure, so the dialog never outlives the attempt.
                            hideProgressDialog();
                        }
                    }
                };
                background.start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Always finishes the activity, with no check of the drawer state, so back closes the menu
        // even while the drawer is open.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissed and set to null here, so a dismissal still queued by hideProgressDialog finds
        // null and does nothing.
        if(progressDialog != null) { progressDialog.dismiss(); progressDialog = null; }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen, for example after startActivity, dismisses the dialog right away
        // instead of waiting for the worker's finally block.
        if(progressDialog != null){ progressDialog.dismiss(); progressDialog = null; }
    }

    // Esconde diálogo de espera.
    private void hideProgressDialog() {
        // Worker threads call this method, so the dismissal is posted to the UI thread through
        // uiHandler.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped once the activity is finishing, for example after the button path calls
                // finish(). In that case onPause/onDestroy dismiss the dialog.
                if (!isFinishing() && progressDialog != null) progressDialog.dismiss();
            }
        });
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Same sequence as the main button (connectivity, SslUtil, token, favourites list, choice
        // of screen), but the menu stays open underneath.
        if (id == R.id.recarga_id) {

            progressDialog = ProgressDialog.show(MenuNovoActivity.this, "", "Aguarde...");
            progressDialog.setCancelable(false);

            progressDialog.show();

            Thread background = new Thread() {
                public void run() {

                    try {
                        try {
                            // One-second pause; the balance and data items below wait two seconds.
                            sleep(1 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        new Runnable() {
                            public void run() {

                                ConnectivityManager cm = (ConnectivityManager) getSystemService(
                                        Context.CONNECTIVITY_SERVICE);

                                if (!AppUtils.isConnected(cm)) {

                                    AppUtils.showMessageDialog(MenuNovoActivity.this, (getString(R.string.activity_geral_atencao)), getString(R.string.activity_geral_semInternet), getResources().getColor(R.color.vermelho));

                                } else {
                                    SslUtil sslUtil = new SslUtil();

                                    if (!sslUtil.trustAllCertificates()) {

                                        return;
                                    }

                                    // Reset so a failed token request reaches the empty-token
                                    // error branch.
                                    accessToken = "";
                                    try {
                                        accessToken = new GeraTokenTask().execute(getString(R.string.token_grant_type), getString(R.string.token_client_id), getString(R.string.token_client_secret), getString(R.string.token_username), getString(R.string.token_password)).get();

                                    } catch (InterruptedException e) {
                                        Log.e("Erro", e.toString());
                                    } catch (ExecutionException e) {
                                        Log.e("Erro", e.toString());
                                    }

                                    if(accessToken == null || accessToken.isEmpty()){

                                        AppUtils.showMessageDialog(MenuNovoActivity.this, (getString(R.string.activity_geral_erro)), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));

                                    } else {

                                        try {
                                            // Recupera lista de telefones favoritos.
                                            if (usuario.getNumWebUsuario() != null) {
                                                favoriteTelefones = new ListaTelefoneFavoritoTask().execute(usuario.numWebUsuario.toString(), getString(R.string.origem), accessToken).get();
                                            }

                                            // Caso não retorne nenhuma lista, vai para o activity de Cadastro de Telefone Favorito.
                                            if (favoriteTelefones != null && favoriteTelefones.size() > 0) {

                                                Intent i = new Intent(getApplicationContext(), TelefoneFavoritoListaActivity.class);
                                                i.putExtra("usuarioLogado", usuario);
                                                i.putExtra("lista", favoriteTelefones);

                                                startActivity(i);

                                            } else {

                                                Intent i = new Intent(getApplicationContext(), TelefoneFavoritoCadastroActivity.class);
                                                i.putExtra("usuarioLogado", usuario);
                                                i.putExtra("lista", favoriteTelefones);

                                                startActivity(i);
                                            }

                                        } catch (InterruptedException e) {
                                            Log.e("Erro", e.toString());
                                        } catch (ExecutionException e) {
                                            Log.e("Erro", e.toString());
                                            AppUtils.showMessageDialog(MenuNovoActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                        }
                                    }
                                }
                            }
                        }.run();
                    } finally {
                        hideProgressDialog();
                    }
                }
            };
            background.start();

        } else if (id == R.id.fisico_id) {

            Intent i = new Intent(getApplicationContext(), RecargaFisicoActivity.class);
            i.putExtra("usuarioLogado", usuario);

            startActivity(i);

        }else if (id == R.id.extrato_id) {

            Intent i = new Intent(getApplicationContext(), PeriodoExtratoActivity.class);
            i.putExtra("usuarioLogado", usuario);

            startActivity(i);

        } else if (id == R.id.saldo_id) {

            // Balance needs a non-null user with at least one prepaid mobile or prepaid fixed
            // inscription. Otherwise the no-prepaid warning is shown and no thread starts.
            if(usuario != null && ((usuario.getListaInscricaoCelPre() != null && usuario.getListaInscricaoCelPre().size() > 0) || (usuario.getListaInscricaoFixPre() != null && usuario.getListaInscricaoFixPre().size() > 0))) {

                saldoList = new ArrayList<>();

                progressDialog = ProgressDialog.show(this, "", "Aguarde...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                Thread background = new Thread() {
                    public void run() {

                        try {
                            try {
                                // Two-second pause before the balance work. An interrupt is
                                // printed and ignored.
                                sleep(2 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            new Runnable() {
                                public void run() {

                                    ConnectivityManager cm = (ConnectivityManager) getSystemService(
                                            Context.CONNECTIVITY_SERVICE);

                                    if (!AppUtils.isConnected(cm)) {

                                        AppUtils.showMessageDialog(MenuNovoActivity.this, (getString(R.string.activity_geral_atencao)), getString(R.string.activity_geral_semInternet), getResources().getColor(R.color.vermelho));

                                    } else {

                                        SslUtil sslUtil = new SslUtil();

                                        if (!sslUtil.trustAllCertificates()) {

                                            return;
                                        }

                                        // Uses the tokenFat_* client and user strings, unlike the
                                        // recharge flow; the result goes into accessTokenFat.
                                        accessTokenFat = "";
                                        try {

                                            accessTokenFat = new GeraTokenTask().execute(getString(R.string.token_grant_type), getString(R.string.tokenFat_client_id), getString(R.string.tokenFat_client_secret), getString(R.string.tokenFat_username), getString(R.string.tokenFat_password)).get();

                                        } catch (InterruptedException e) {
                                            Log.e("Erro", e.toString());
                                        } catch (ExecutionException e) {
                                            Log.e("Erro", e.toString());
                                        }

                                        if (accessTokenFat == null || accessTokenFat.isEmpty()) {

                                            AppUtils.showMessageDialog(MenuNovoActivity.this, (getString(R.string.activity_geral_erro)), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));

                                        } else {

                                            try {

                                                // Mobile inscriptions are added before fixed ones,
                                                // so balances are requested, and later listed, in
                                                // that order. Null lists are skipped.
                                                ArrayList<Inscricao> inscricoesPre = new ArrayList<Inscricao>();
                                                if (usuario.getListaInscricaoCelPre() != null) inscricoesPre.addAll(usuario.getListaInscricaoCelPre());
                                                if (usuario.getListaInscricaoFixPre() != null) inscricoesPre.addAll(usuario.getListaInscricaoFixPre());

                                                for (int i =0; inscricoesPre.size() > i; i++){

                                                    Inscricao item = inscricoesPre.get(i);

                                                    // One blocking balance request per phone number, one
                                                    // after another. Example: two mobile lines and one
                                                    // fixed line make three calls on this thread.
                                                    RespostaGenerica<ArrayList<HashMap<String, Object>>> respSaldo = new PrepaidBalanceTask().execute(item.getNumTelefone(), getString(R.string.origem), accessTokenFat).get();

                                                    // Strict parsing rejects dates such as day 30 of
                                                    // February instead of rolling them over. A rejected
                                                    // date is printed and leaves the expiry date unset
                                                    // while the other fields are still filled.
                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                    sdf.setLenient(false);

                                                    // Only status "S" is processed. Any other status
                                                    // adds nothing for that number, and the loop goes on
                                                    // to the next one.
                                                    if (respSaldo.getStatus().equals("S")) {

                                                        ArrayList<HashMap<String, Object>> listaSaldo = respSaldo.getResposta();

                                                        if (listaSaldo != null) {

                                                            for (HashMap<String, Object> saldo : listaSaldo) {

                                                                // Only entries whose nomeSaldo is "Principal" become
                                                                // ExtratoPreSaldo rows. Other balance types in the
                                                                // same response are dropped.
                                                                if (saldo.get("nomeSaldo").toString().equals("Principal")) {

                                                                    ExtratoPreSaldo extratoSaldo = new ExtratoPreSaldo();

                                                                    // The valorSaldo value must be a Double in the map.
                                                                    // It is narrowed to float for the bean.
                                                                    extratoSaldo.setValorSaldo(((Double) saldo.get("valorSaldo")).floatValue());
                                                                    extratoSaldo.setValorSaldoFormatado(saldo.get("valorSaldoFormatado").toString());
                                                                    extratoSaldo.setUnidadeSaldo(saldo.get("unidadeSaldo").toString());
                                                                    extratoSaldo.setValorMovimentoFormatado(saldo.get("valorMovimentoFormatado").toString());

                                                                    try {
                                                                        extratoSaldo.setDataExpiracao(sdf.parse(saldo.get("dataExpiracao").toString()));

                                                                    } catch (ParseException e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                    extratoSaldo.setDataExpiracaoFormatado(saldo.get("dataExpiracaoFormatado").toString());
                                                                    extratoSaldo.setNomeSaldo(saldo.get("nomeSaldo").toString());
                                                                    // The phone label comes from the local inscription,
                                                                    // not from the response, so each row shows which
                                                                    // number it belongs to.
                                                                    extratoSaldo.setNumTelefoneFormatado(item.getNumTelefoneFormatado());

                                                                    saldoList.add(extratoSaldo);

                                                                }
                                                            }

                                                        } else {

                                                            // A null response list warns about this number but
                                                            // does not stop the loop, so later numbers can still
                                                            // add balances.
                                                            AppUtils.showMessageDialog(MenuNovoActivity.this, (getString(R.string.activity_geral_atencao)), getString(R.string.activity_menu_saldoPreNull), getResources().getColor(R.color.vermelho));
                                                        }
                                                    }
                                                }

                                                // Navigation happens only if at least one
                                                // "Principal" balance was found across all numbers;
                                                // otherwise the empty-balance warning is shown.
                                                if (saldoList != null && saldoList.size() > 0) {

                                                    Intent i = new Intent(getApplicationContext(), SaldoPrePagoActivity.class);
                                                    i.putExtra("listaSaldoPre", saldoList);
                                                    startActivity(i);

                                                } else {
                                                    AppUtils.showMessageDialog(MenuNovoActivity.this, (getString(R.string.activity_geral_atencao)), getString(R.string.activity_menu_saldoPreVazio), getResources().getColor(R.color.vermelho));
                                                }

                                            } catch (InterruptedException e) {
                                                Log.e("Erro", e.toString());
                                            } catch (ExecutionException e) {
                                                Log.e("Erro", e.toString());
                                                // An ExecutionException from any balance call ends
                                                // the whole loop. Balances gathered so far are not
                                                // shown.
                                                AppUtils.showMessageDialog(MenuNovoActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                            }
                                        }
                                    }
                                }
                            }.run();
                        } finally {
                            hideProgressDialog();
                        }
                    }
                };
                background.start();
            }else {
                AppUtils.showMessageDialog(MenuNovoActivity.this, (getString(R.string.activity_geral_atencao)), getString(R.string.activity_menu_nao_tem_pre), getResources().getColor(R.color.vermelho));
            }

        }  else if (id == R.id.dados_id) {

            // Data packages need at least one postpaid or prepaid mobile inscription. Fixed lines
            // do not count, so a user with only fixed lines gets the mensagem_dados warning.
            if(usuario != null && ((usuario.getListaInscricaoCelPos() != null && usuario.getListaInscricaoCelPos().size() > 0) || (usuario.getListaInscricaoCelPre() != null && usuario.getListaInscricaoCelPre().size() > 0))) {

                progressDialog = ProgressDialog.show(MenuNovoActivity.this, "", "Aguarde...");
                progressDialog.setCancelable(false);

                progressDialog.show();

                Thread background = new Thread() {

                    public void run() {

                        try {
                            try {

                                sleep(2 * 1000);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            new Runnable() {
                                public void run() {

                                    ConnectivityManager cm = (ConnectivityManager) getSystemService(
                                            Context.CONNECTIVITY_SERVICE);


                                    if (!AppUtils.isConnected(cm)) {

                                        AppUtils.showMessageDialog(MenuNovoActivity.this, (getString(R.string.activity_geral_atencao)), getString(R.string.activity_geral_semInternet), getResources().getColor(R.color.vermelho));

                                    } else {
                                        SslUtil sslUtil = new SslUtil();

                                        if (!sslUtil.trustAllCertificates()) {

                                            return;
                                        }

                                        // Reset so a failed request leaves it empty and shows the
                                        // server-problem dialog below.
                                        accessTokenFat = "";
                                        try {
                                            accessTokenFat = new GeraTokenTask().execute(getString(R.string.token_grant_type), getString(R.string.tokenFat_client_id), getString(R.string.tokenFat_client_secret), getString(R.string.tokenFat_username), getString(R.string.tokenFat_password)).get();
                                        } catch (InterruptedException e) {
                                            Log.e("Erro", e.toString());
                                        } catch (ExecutionException e) {
                                            Log.e("Erro", e.toString());
                                        }

                                        if (accessTokenFat == null || accessTokenFat.isEmpty()) {

                                            AppUtils.showMessageDialog(MenuNovoActivity.this, (getString(R.string.activity_geral_erro)), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));

                                        } else {

                                            try {
                                                ArrayList<CelularSpinner> listaCelularSpinner = new ArrayList<CelularSpinner>();

                                                // Postpaid entries come first, each tagged "POS",
                                                // then prepaid ones tagged "PRE". This order decides
                                                // which inscription index 0 below refers to.
                                                if(usuario.getListaInscricaoCelPos() != null && usuario.getListaInscricaoCelPos().size()>0){
                                                    for (Inscricao itemCelPos : usuario.getListaInscricaoCelPos()) {
                                                        listaCelularSpinner.add(new CelularSpinner(itemCelPos.getNumTelefoneFormatado(), itemCelPos.getNumInscricao(), "POS"));
                                                    }
                                                }

                                                if(usuario.getListaInscricaoCelPre() != null && usuario.getListaInscricaoCelPre().size()>0){
                                                    for (Inscricao itemCelPre : usuario.getListaInscricaoCelPre()) {
                                                        listaCelularSpinner.add(new CelularSpinner(itemCelPre.getNumTelefoneFormatado(), itemCelPre.getNumInscricao(), "PRE"));
                                                    }
                                                }

                                                // Packages are requested only for the first
                                                // inscription in the combined list. The guard on the
                                                // menu item ensures that list has at least one
                                                // entry.
                                                RespostaGenerica<ArrayList<HashMap<String, Object>>> respListaDados = new ListaPacotesDadosTask().execute(getString(R.string.origem), listaCelularSpinner.get(0).getNumInscricao(), accessTokenFat).get();

                                                //Verifica se retornou alguma coisa do serviço WEB.
                                                //Caso status tenha alg retorno.
                                                if (respListaDados != null && respListaDados.getStatus().equals("S")) {

                                                    if (respListaDados != null) {

                                                        ArrayList<HashMap<String, Object>> listaLocalDados;

                                                        //Pega o retorno do WEB Service e colcoca em uma lista
                                                        listaLocalDados = respListaDados.getResposta();

                                                        // Rebuilt on every request so rows from earlier
                                                        // requests are not kept.
                                                        dadosList = new ArrayList<ItemMenuBean>();
                                                        String desc = "";
                                                        String qtdDados = "";
                                                        String valor = "";

                                                        //Percorre a lista dados retornada pelo WEB SERVICE e coloca em outra lista
                                                        for (HashMap<String, Object> item : listaLocalDados) {

                                                            // quantidade is a numeric string; integer division
                                                            // by 1024 turns it into the Mb label. Example:
                                                            // "2048" gives 2 and "2 Mb"; "1500" gives 1, so the
                                                            // remainder is dropped.
                                                            qtdDados = String.valueOf(Integer.parseInt((String) item.get("quantidade")) / 1024);
                                                            desc = qtdDados + " Mb";

                                                            // Adds the real currency prefix and swaps the
                                                            // decimal point for a comma. Example: "19.90"
                                                            // becomes "R$ 19,90". Only a dot is replaced, not
                                                            // other separators.
                                                            valor = "R$ " + ((String) item.get("valor")).replace(".", ",");

                                                            // Every row uses the same drawable, with the size as
                                                            // description and the price as value.
                                                            ItemMenuBean linha = new ItemMenuBean(R.drawable.usuario, desc, valor);
                                                            dadosList.add(linha);
                                                        }

                                                        Intent i = new Intent(getApplicationContext(), CompraDadosActivity.class);
                                                        i.putExtra("usuarioLogado", usuario);
                                                        // The full phone list goes along with the packages
                                                        // so the next screen can offer every number, while
                                                        // the packages were fetched for the first one only.
                                                        i.putExtra("listaCelulares", listaCelularSpinner);
                                                        i.putExtra("listaDados", dadosList);
                                                        startActivity(i);
                                                    }
                                                } else {
                                                    // The server's own text is shown when a response
                                                    // exists; the generic server-problem string is the
                                                    // fallback when the response is null.
                                                    AppUtils.showMessageDialog(MenuNovoActivity.this, (getString(R.string.activity_geral_atencao)), respListaDados != null ? respListaDados.getMensagem() : getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                }


                                            } catch (InterruptedException e) {
                                                Log.e("Erro", e.toString());
                                            } catch (ExecutionException e) {
                                                Log.e("Erro", e.toString());
                                                // The server-problem dialog appears only for an
                                                // ExecutionException; an interrupted wait is only
                                                // logged.
                                                AppUtils.showMessageDialog(MenuNovoActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                            }
                                        }
                                    }

                                }
                            }.run();
                        } finally {
                            hideProgressDialog();
                        }
                    }
                };
                background.start();

            }else {
                AppUtils.showMessageDialog(MenuNovoActivity.this, (getString(R.string.activity_geral_atencao)), getString(R.string.mensagem_dados), getResources().getColor(R.color.vermelho));
            }

        }

        // Runs for every item, including ids not handled above, so the drawer always closes.
        // Returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

}
