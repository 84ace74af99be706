/*
 * Lists the data packages on offer for a chosen phone line and opens the purchase confirmation for
 * the package the user taps. onCreate takes the user, the first package list and the phone list
 * from the intent extras, then binds the phone spinner and the package list. When a different
 * phone is selected, loadDados fetches a token and that phone's packages off the UI thread. It
 * then rebuilds menuItems, the same list the ItemMenuAdapter shows. The progressDialog field is
 * shared by loadDados, hideProgress, onPause and onDestroy, and the last three dismiss it only
 * while it is non-null.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.adapter.ItemMenuAdapter;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;

import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.ListaPacotesDadosTask;
import br.com.renvitix.sercomtelrecargaapp.bean.CelularSpinner;
import br.com.renvitix.sercomtelrecargaapp.bean.ItemMenuBean;
import br.com.renvitix.sercomtelrecargaapp.bean.RespostaGenerica;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class CompraDadosActivity extends AppCompatActivity
{
  ListView listView;
  Spinner celularSpinner;
  /**
   * Stays null until the spinner reports its first selection, and the list's click handler reads
   * it without checking.
   */
  CelularSpinner selectedCelular;
  Usuario usuario;
  Handler handler;
  /**
   * Written by the worker thread in loadDados and read only there.
   */
  String token;
  ProgressDialog progressDialog;
  /**
   * The list adapter is built over this very list object, so loadDados clears and refills it in
   * place rather than replacing it.
   */
  ArrayList<ItemMenuBean> menuItems;
  ArrayList<CelularSpinner> celulares;

  /**
   * Shows a progress dialog that cannot be cancelled and waits 2 s on a worker thread. It then
   * fetches a token and the packages for numInscricao on that thread and refills menuItems in
   * place on the UI thread.
   */
  private void loadDados(final String numInscricao)
  {
    this.progressDialog = ProgressDialog.show(this, "", "Aguarde...");
    this.progressDialog.setCancelable(false);
    this.progressDialog.show();
    // Network calls block until they finish, so they run on this thread. The 2 s sleep happens
    // before anything is fetched.
    new Thread() {
      @Override
      public void run() {
        try {
          try {
            sleep(2000L);
          }
          catch (InterruptedException interruptedException)
          {
            // An interrupt is only printed, and the load carries on.
            interruptedException.printStackTrace();
          }
          // This part runs on the worker thread, so each get() waits there for its task's result;
          // the adapter's list is changed on the UI thread.
          new Runnable() {
            @Override
            public void run() {
              if (!AppUtils.isConnected((ConnectivityManager)CompraDadosActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE)))
              {
                AppUtils.showMessageDialog(CompraDadosActivity.this, CompraDadosActivity.this.getString(R.string.activity_geral_atencao), CompraDadosActivity.this.getString(R.string.activity_geral_semInternet), CompraDadosActivity.this.getResources().getColor(R.color.vermelho));
                return;
              }
              // Without this reset, a failed fetch would keep the token from an earlier load and
              // pass the check below.
              CompraDadosActivity.this.token = "";
              try {
                // The five values go in this order: grant type, client id, client secret,
                // username, password. get() blocks this worker thread until the task returns.
                CompraDadosActivity.this.token = new GeraTokenTask().execute(new String[] { CompraDadosActivity.this.getString(R.string.token_grant_type), CompraDadosActivity.this.getString(R.string.tokenFat_client_id), CompraDadosActivity.this.getString(R.string.tokenFat_client_secret), CompraDadosActivity.this.getString(R.string.tokenFat_username), CompraDadosActivity.this.getString(R.string.tokenFat_password) }).get();
              }
              catch (InterruptedException interruptedException)
              {
                Log.e("Erro", interruptedException.toString());
              }
              catch (ExecutionException executionException)
              {
                Log.e("Erro", executionException.toString());
              }
              // After an exception token stays empty.
              if ((CompraDadosActivity.this.token == null) || (CompraDadosActivity.this.token.isEmpty())) {
                AppUtils.showMessageDialog(CompraDadosActivity.this, CompraDadosActivity.this.getString(R.string.activity_geral_erro), CompraDadosActivity.this.getString(R.string.activity_geral_servidorProblema), CompraDadosActivity.this.getResources().getColor(R.color.vermelho));
                return;
              }
              try
              {
                // The arguments are the origin string, the selected phone's numInscricao and the
                // token just obtained.
                RespostaGenerica respostaGenerica = new ListaPacotesDadosTask().execute(new String[] { CompraDadosActivity.this.getString(R.string.origem), numInscricao, CompraDadosActivity.this.token }).get();
                // Only status "S" counts as success. A null response, like any other status, falls
                // through to the message dialog below.
                if (respostaGenerica != null && respostaGenerica.getStatus().equals("S"))
                {
                  // Captured as final so the UI-thread runnable can read it after this method
                  // returns.
                  final ArrayList resposta = (ArrayList)respostaGenerica.getResposta();
                  CompraDadosActivity.this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                  CompraDadosActivity.this.menuItems.clear();
                  for (HashMap pacote : (ArrayList<HashMap>)resposta)
                  {
                    // quantidade is parsed as a whole number and divided by 1024 with integer
                    // division. For example, "2048" gives "2 Mb" and "1500" gives "1 Mb". A value
                    // that is not numeric throws NumberFormatException on the UI thread, and
                    // nothing here catches it.
                    String qtdMega = String.valueOf(Integer.parseInt((String)pacote.get("quantidade")) / 1024) + " Mb";
                    // Dots become commas, so "12.50" shows as "R$ 12,50".
                    String valor = "R$ " + ((String)pacote.get("valor")).replace(".", ",");
                    ItemMenuBean itemMenuBean = new ItemMenuBean(R.drawable.usuario, qtdMega, valor);
                    CompraDadosActivity.this.menuItems.add(itemMenuBean);
                  }
                  ((ItemMenuAdapter)CompraDadosActivity.this.listView.getAdapter()).notifyDataSetChanged();
                  }
                  });
                  // Returning here skips the error dialog that follows.
                  return;
                }
                // A non-"S" reply shows the server's own mensagem. A null reply shows the generic
                // server-problem text.
                AppUtils.showMessageDialog(CompraDadosActivity.this, CompraDadosActivity.this.getString(R.string.activity_geral_atencao), respostaGenerica != null ? respostaGenerica.getMensagem() : CompraDadosActivity.this.getString(R.string.activity_geral_servidorProblema), CompraDadosActivity.this.getResources().getColor(R.color.vermelho));
              }
              catch (InterruptedException interruptedException)
              {
                // An interrupted package fetch is only logged, so the user gets no dialog and the
                // list keeps its old items.
                Log.e("Erro", interruptedException.toString());
              }
              catch (ExecutionException executionException)
              {
                Log.e("Erro", executionException.toString());
                AppUtils.showMessageDialog(CompraDadosActivity.this, CompraDadosActivity.this.getString(R.string.activity_geral_erro), CompraDadosActivity.this.getString(R.string.activity_geral_servidorProblema), CompraDadosActivity.this.getResources().getColor(R.color.vermelho));
              }
            }
          }.run();
        }
        finally
        {
          // This runs once the load has ended. runOnUiThread and handler.post both queue on the
          // main looper in order, so the dismissal follows the list's refill.
          CompraDadosActivity.this.hideProgress();
        }
      }
    }.start();
  }

  /**
   * Dismissal is posted to handler, which onCreate creates on the main thread, so the dialog is
   * touched only there. The checks run when the post executes, not when it is queued. If onPause
   * or onDestroy has already nulled the dialog, or the activity is finishing, nothing happens.
   */
  private void hideProgress() {
    this.handler.post(new Runnable() {
      @Override
      public void run() {
        if ((!CompraDadosActivity.this.isFinishing()) && (CompraDadosActivity.this.progressDialog != null))
          CompraDadosActivity.this.progressDialog.dismiss();
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_compra_dados);
    Bundle extras = getIntent().getExtras();
    // The extras must be present, or get() throws. A missing "listaDados" or "listaCelulares" key
    // leaves these fields null, and the adapters built from them would then fail.
    this.usuario = ((Usuario)extras.get("usuarioLogado"));
    this.menuItems = ((ArrayList)extras.get("listaDados"));
    this.celulares = ((ArrayList)extras.get("listaCelulares"));
    // Made here on the UI thread so it is tied to the main looper, which hideProgress relies on.
    this.handler = new Handler();
    // Centers the text both in the closed spinner and in each dropdown row. Items are shown with
    // the superclass's default text for each CelularSpinner.
    ArrayAdapter spinnerAdapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, this.celulares) {
      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View dropDownView = super.getDropDownView(position, convertView, parent);
        dropDownView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        return dropDownView;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        itemView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        return itemView;
      }
    };
    this.listView = ((ListView)findViewById(R.id.compraDadosListView));
    this.celularSpinner = ((Spinner)findViewById(R.id.compraDadosCelularesSpinner));
    this.celularSpinner.setAdapter(spinnerAdapter);
    this.celularSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner reports its first selection when it is laid out. That call only records the
        // phone, because menuItems already came from the extras for the starting phone.
        CelularSpinner celular = (CelularSpinner) parent.getItemAtPosition(position);

        // Reload only when a different phone is chosen after the first selection
        if (selectedCelular != null && !selectedCelular.getNumTelefone().equals(celular.getNumTelefone())) {
          selectedCelular = celular;

          loadDados(celular.getNumInscricao());
        } else {
          selectedCelular = celular;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {
      }
    });
    // menuItems is passed by reference here, which is what makes the in-place refill in loadDados
    // visible after notifyDataSetChanged.
    this.listView.setAdapter(new ItemMenuAdapter(getApplicationContext(), R.layout.adapter_menu, this.menuItems));
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        ItemMenuBean itemMenuBean = (ItemMenuBean)parent.getItemAtPosition(position);
        String descricao = itemMenuBean.getDescricao();
        String titulo = itemMenuBean.getTitulo();
        Intent intent = new Intent(CompraDadosActivity.this.getApplicationContext(), ConfirmarCompraDadosActivity.class);
        // The tapped item's descricao is sent as "numValor" and its titulo as "qtdMega".
        intent.putExtra("numValor", descricao);
        intent.putExtra("qtdMega", titulo);
        // The three phone extras come from the current spinner selection, not from the phone the
        // list was last loaded for.
        intent.putExtra("numTelefone", CompraDadosActivity.this.selectedCelular.getNumTelefone());
        intent.putExtra("numInscricao", CompraDadosActivity.this.selectedCelular.getNumInscricao());
        intent.putExtra("prePos", CompraDadosActivity.this.selectedCelular.getPrePos());
        intent.putExtra("usuarioLogado", CompraDadosActivity.this.usuario);
        CompraDadosActivity.this.startActivity(intent);
      }
    });
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Nulling the field makes a hideProgress post that arrives later skip the dismissal.
    if (this.progressDialog != null)
    {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Also runs when the screen is only paused mid-load. The worker thread keeps going, and its
    // hideProgress then finds null and does nothing.
    if (this.progressDialog != null)
    {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }
}
