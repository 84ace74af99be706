/*
 * Lets the user choose a start and end date, either typed into masked fields or picked in a
 * DatePickerDialog, and on confirmation fetches the records for that period through
 * ListaRecargasTask. A shared Calendar and the selectingInicio/selectingFim flags send each picker
 * result to the right field. The confirm handler checks both fields, shows a non-cancelable
 * progress dialog and starts a worker thread. That thread waits two seconds, checks connectivity,
 * calls SslUtil, then blocks on GeraTokenTask and ListaRecargasTask through get(). Reply rows
 * become DadosBean objects passed to ExtratoCreditosActivity, and each path ends by posting the
 * dialog's dismissal through the Handler.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.webservice.ListaRecargasTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.bean.DadosBean;
import br.com.renvitix.sercomtelrecargaapp.bean.RespostaGenerica;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.util.PhoneMaskWatcher;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;
import br.com.renvitix.sercomtelrecargaapp.util.SslUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class PeriodoExtratoActivity extends AppCompatActivity {

    /**
     * Shared static parser for the dd/MM/yyyy text in both fields. Both isValidDate and onCreate
     * switch it to strict mode, so an out-of-range part such as a 13th month is rejected instead
     * of rolled over into the next year.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    EditText dataInicioEdt, dataFimEdt;
    PhoneMaskWatcher inicioMask, fimMask;
    ImageButton dataInicioBtn, dataFimBtn;
    Button avancarButton;
    Usuario usuarioLogado;
    RespostaGenerica resposta;
    String token;
    ProgressDialog progressDialog;
    ArrayList<DadosBean> listaExtrato;
    /**
     * One Calendar serves both pickers. Each chosen date is written into it, so the next picker
     * opens on the date last picked for either field. Before any pick it holds the current date.
     */
    Calendar calendar = Calendar.getInstance();
    Handler handler;
    /**
     * These flags tell dateListener which field gets the picked date. The two button handlers
     * always set exactly one of them to true, so a single pick never fills both fields.
     */
    Boolean selectingInicio = false;
    Boolean selectingFim = false;

    // Validador de datas
    public static boolean isValidDate(String data) {
        // Strict parsing decides the result. For example, "31/02/2024" throws ParseException
        // because February has no 31st, giving false, and an empty string also fails, while
        // "15/03/2024" returns true. parse(String) only needs a valid date at the start of the
        // text, so anything after it is not checked.
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(data);
        } catch (ParseException pe) {
            return false;
        }
        return true;
    }

    /**
     * Writes the picked year, month and day into the shared calendar and formats it back as
     * dd/MM/yyyy. DatePicker's month is zero-based, as Calendar.MONTH is, so no adjustment is
     * needed. setText fires the field's TextWatcher, so the result passes through the mask just
     * like typed input.
     */
    final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            format.setLenient(false);
            if (selectingInicio) {
                dataInicioEdt.setText(format.format(calendar.getTime()));
            }
            if (selectingFim) {
                dataFimEdt.setText(format.format(calendar.getTime()));
            }
        }
    };

    private void dismissProgressDialog() {
        // Posts the dismissal to handler, which onCreate creates on the main thread, so the worker
        // thread that calls this never touches the dialog directly. onPause and onDestroy set the
        // field to null, and the check then finds nothing to dismiss.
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
        setContentView(R.layout.activity_periodo_extrato);
        // Strict date parsing
        dateFormat.setLenient(false);
        // Get extra values from the calling activity
        Bundle extras = getIntent().getExtras();

        handler = new Handler();
        // The calling activity must pass a Usuario under "usuarioLogado"; if no extras are present
        // at all, this line throws. Its getNumWebUsuario() later becomes the first argument of the
        // ListaRecargasTask call.
        usuarioLogado = (Usuario) extras.get("usuarioLogado");

        dataInicioEdt = (EditText) findViewById(R.id.periodoExtrato_dataInicioEdt);
        dataFimEdt = (EditText) findViewById(R.id.periodoExtrato_dataFimEdt);
        dataInicioBtn = (ImageButton) findViewById(R.id.periodoExtrato_dataInicioBtn);
        dataFimBtn = (ImageButton) findViewById(R.id.periodoExtrato_dataFimBtn);
        avancarButton = (Button) findViewById(R.id.periodoExtrato_avancarBtn);

        // Enable mask in EditTexts
        inicioMask = new PhoneMaskWatcher("##/##/####", dataInicioEdt);
        fimMask = new PhoneMaskWatcher("##/##/####", dataFimEdt);
        dataInicioEdt.addTextChangedListener(inicioMask);
        dataFimEdt.addTextChangedListener(fimMask);

        // Defining the button to show the DatePickerDialog
        dataInicioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags change after show(), but onDateSet only fires once the user confirms a
                // date, and by then selectingInicio is already true.
                new DatePickerDialog(PeriodoExtratoActivity.this, dateListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                selectingInicio = true;
                selectingFim = false;
            }
        });

        // Defining the button to show the DatePickerDialog
        dataFimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(PeriodoExtratoActivity.this, dateListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                selectingInicio = false;
                selectingFim = true;
            }
        });

        avancarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validating the dates
                if (dataInicioEdt.getText().toString().equals("") && dataFimEdt.getText().toString().equals("")) {
                    // PopUp "Campos vazios"
                    AppUtils.showMessageDialog(PeriodoExtratoActivity.this, getString(R.string.atencao), getString(R.string.activity_geral_camposVazios), getResources().getColor(R.color.vermelho));
                } else {
                    if (!isValidDate(dataInicioEdt.getText().toString()) || !isValidDate(dataFimEdt.getText().toString())) {
                        // PopUp "Datas invalidas"
                        AppUtils.showMessageDialog(PeriodoExtratoActivity.this, getString(R.string.atencao), getString(R.string.activity_periodo_extrato_dataInvalida), getResources().getColor(R.color.vermelho));
                    } else {
                        // Progress bar
                        progressDialog = ProgressDialog.show(PeriodoExtratoActivity.this, "", "Aguarde...");
                        // ProgressDialog.show already displays the dialog. Making it
                        // non-cancelable keeps the back key from closing it while the worker
                        // thread runs.
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // All network work happens on this plain thread. It waits two seconds, and
                        // the finally block runs the request chain even if that sleep is
                        // interrupted.
                        new Thread() {
                            public void run() {
                                try {
                                    sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Requests on this worker thread; the messages show on the UI thread
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Verifying internet connection
                                            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                            // The anonymous Runnable is invoked with run()
                                            // directly, so its body executes on this worker
                                            // thread, not through the handler. With no connection,
                                            // only the warning is shown and no request is made.
                                            if (!AppUtils.isConnected(connMgr)) {
                                                // PopUp "Sem acesso a internet"
                                                AppUtils.showMessageDialog(PeriodoExtratoActivity.this, getString(R.string.activity_geral_atencao), getString(R.string.activity_geral_semInternet), getResources().getColor(R.color.vermelho));
                                            } else {
                                                // Verificacao do certificado
                                                SslUtil sslUtil = new SslUtil();
                                                // A false result ends run() here with no message to
                                                // the user. The dismissal still happens because it
                                                // follows the run() call.
                                                if (!sslUtil.trustAllCertificates()) {
                                                    return;
                                                } else {
                                                    // Requesting the access token
                                                    token = "";
                                                    try {
                                                        // execute(...).get() blocks this worker thread until
                                                        // the token task finishes. If it throws, the catches
                                                        // only log, token keeps the empty string set just
                                                        // above, and the check below shows the
                                                        // server-problem message.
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
                                                        // PopUp "Problemas no servidor"
                                                        AppUtils.showMessageDialog(PeriodoExtratoActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                    } else {
                                                        try {
                                                            // Sends the user's web number, both dates exactly as
                                                            // typed in dd/MM/yyyy, the origem string and the
                                                            // token. On interruption or failure it logs and
                                                            // returns with no message, and the dialog is then
                                                            // dismissed.
                                                            resposta = new ListaRecargasTask().execute(
                                                                    usuarioLogado.getNumWebUsuario().toString(),
                                                                    dataInicioEdt.getText().toString(),
                                                                    dataFimEdt.getText().toString(),
                                                                    getString(R.string.origem),
                                                                    token
                                                            ).get();
                                                        } catch (InterruptedException e) {
                                                            Log.e("Erro", e.toString());
                                                            return;
                                                        } catch (ExecutionException e) {
                                                            Log.e("Erro", e.toString());
                                                            return;
                                                        }
                                                        // Status "S" is the only reply treated as success;
                                                        // any other status shows the server-problem message.
                                                        if (resposta.getStatus().equals("S")) {
                                                            // Extracting lines from received list
                                                            ArrayList<HashMap> lista = (ArrayList) resposta.getResposta();
                                                            if (lista == null || lista.isEmpty()) {
                                                                // PopUp "Lista vazia"
                                                                AppUtils.showMessageDialog(PeriodoExtratoActivity.this, getString(R.string.activity_geral_atencao), getString(R.string.activity_periodo_extrato_listaVazia), getResources().getColor(R.color.vermelho));
                                                            } else {
                                                                listaExtrato = new ArrayList<DadosBean>();
                                                                DadosBean temp;
                                                                HashMap<String, String> recarga;
                                                                // Copies thirteen keys of each row into a DadosBean,
                                                                // with each key paired to the setter on its own
                                                                // line, and keeps the server's row order. A key that
                                                                // is absent from a row makes HashMap.get return null
                                                                // for that setter.
                                                                for (int i = 0; i < lista.size(); i++) {
                                                                    recarga = lista.get(i);
                                                                    temp = new DadosBean();
                                                                    temp.setUrl(recarga.get("codProtocolo"));
                                                                    temp.setData(recarga.get("codTid"));
                                                                    temp.setTipo(recarga.get("dataPedido"));
                                                                    temp.setDescricao(recarga.get("dataPedidoFormatado"));
                                                                    temp.setErro(recarga.get("desBandeira"));
                                                                    temp.setToken(recarga.get("desTransacao"));
                                                                    temp.setHora(recarga.get("numAuthorization"));
                                                                    temp.setCodigo(recarga.get("numFoneRecarga"));
                                                                    temp.setNome(recarga.get("numFoneRecargaFormatado"));
                                                                    temp.setMensagem(recarga.get("numPedido"));
                                                                    temp.setVersao(recarga.get("status"));
                                                                    temp.setOrigem(recarga.get("qtdParcelas"));
                                                                    temp.setStatus(recarga.get("valorPedido"));
                                                                    listaExtrato.add(temp);
                                                                }
                                                                Intent intentExtrato = new Intent(getApplicationContext(), ExtratoCreditosActivity.class);
                                                                // ArrayList matches putExtra's Serializable
                                                                // overload, so the whole list travels to
                                                                // ExtratoCreditosActivity as one extra. This
                                                                // activity is not finished, so the back key returns
                                                                // to the date form.
                                                                intentExtrato.putExtra("listaExtrato", listaExtrato);
                                                                startActivity(intentExtrato);
                                                            }
                                                        } else {
                                                            // PopUp "Problemas no servidor"
                                                            AppUtils.showMessageDialog(PeriodoExtratoActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }.run();
                                    // Runs after the chained run() on every path that returns
                                    // normally, including the early returns inside it, so the
                                    // dialog is queued for dismissal.
                                    dismissProgressDialog();
                                }
                            }
                        }.start();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses and drops the dialog so no dialog window outlives the activity. Setting the
        // field to null also makes any later posted dismissal skip it.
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
        // Leaving the screen while a request is running closes the dialog at once. The worker
        // thread is not stopped, and its posted dismissal later finds null.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
