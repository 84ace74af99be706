/*
 * Signs a user in with one of four identifier kinds chosen in a spinner, each typed into its own
 * masked field, plus a password. onCreate wires the masks and the spinner, which shows only the
 * field for the chosen kind, and restores remembered values from the default shared preferences.
 * The login button starts a worker thread that reads the visible field, saves or clears the
 * remembered values, checks connectivity, fetches an access token with GeraTokenTask and then
 * calls LoginTask. It then opens MenuNovoActivity with the returned Usuario or shows a message.
 * The progress dialog is shared state: it is created on click, dismissed through the handler when
 * the worker ends, and also dismissed and nulled on pause and destroy.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;
import br.com.renvitix.sercomtelrecargaapp.util.PhoneFormatter;
import br.com.renvitix.sercomtelrecargaapp.util.PhoneMaskWatcher;

import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.LoginTask;

import java.util.concurrent.ExecutionException;

public class LoginFixoActivity extends AppCompatActivity {
    /**
     * Default shared preferences. The keys lembrarLogin, campoLogin, campoSenha and tipoLogin are
     * read in onCreate and rewritten on every login attempt that has both fields filled.
     */
    SharedPreferences preferences;

    PhoneMaskWatcher maskTelefone;
    PhoneMaskWatcher maskCpf;
    PhoneMaskWatcher maskCnpj;

    Spinner tipoLoginSpinner;
    EditText telefoneField;
    EditText inscricaoField;
    EditText cpfField;
    EditText cnpjField;
    EditText senhaField;
    CheckBox lembrarCheckBox;

    /**
     * Replaced on every click. onPause and onDestroy set it to null, which dismissProgressDialog
     * checks before dismissing.
     */
    ProgressDialog progressDialog;

    /**
     * Holds the result of the latest LoginTask. It is set to null just before each call, so a call
     * that throws is seen as a failure rather than as the previous result.
     */
    Usuario usuario = null;
    /**
     * The click handler sets this to null before requesting a token, so the initial value never
     * reaches LoginTask.
     */
    String accessToken = "asass";

    /**
     * Written and read only inside the spinner listener, which switches on it to choose the
     * visible field.
     */
    private String selectedLoginType;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread even
     * when posted from the login worker.
     */
    Handler handler;

    /**
     * Maps a spinner label to the one-letter type code sent to LoginTask. For example "CPF" gives
     * "F" and "Inscrição" gives "I". A label not listed returns null, and the label must be
     * non-null because a switch on a String dereferences it.
     */
    private String codigoTipoLogin(String tipoLogin) {
        String codTipoLogin = null;

        switch (tipoLogin) {
            case "Telefone":
                codTipoLogin = "T";
                break;
            case "Inscrição":
                codTipoLogin = "I";
                break;
            case "CPF":
                codTipoLogin = "F";
                break;
            case "CNPJ":
                codTipoLogin = "J";
                break;
        }
        return codTipoLogin;
    }

    /**
     * Called from the worker thread, so the dismissal is posted to the UI thread through the
     * handler. progressDialog is read when the runnable runs, so a dialog already nulled by
     * onPause or onDestroy, or an activity that is finishing, is skipped.
     */
    final void dismissProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Used only as the fallback for the phone field when no campoLogin is stored.
     * SharedPreferences.getString returns this value as it stands in that case.
     */
    String defaultLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MultiDex.install(this);
        setContentView(R.layout.activity_pre_login_fixo);

        // Must be created before any click can start a worker, because dismissProgressDialog posts
        // to it.
        handler = new Handler();

        telefoneField = (EditText) findViewById(R.id.main_loginTelefone);
        inscricaoField = (EditText) findViewById(R.id.main_loginInscricao);
        cpfField = (EditText) findViewById(R.id.main_loginCPF);
        cnpjField = (EditText) findViewById(R.id.main_loginCNPJ);
        senhaField = (EditText) findViewById(R.id.main_senhaCampo);
        tipoLoginSpinner = (Spinner) findViewById(R.id.main_tipoLogin);
        lembrarCheckBox = (CheckBox) findViewById(R.id.main_loginLembrar);
        Button botaoLogar = (Button) findViewById(R.id.main_botaoLogar);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Each field gets the pattern for its kind. The masked text is later passed through
        // PhoneFormatter.unformat before it is sent to LoginTask. The inscrição field has no mask.
        maskTelefone = new PhoneMaskWatcher("(##)#########", telefoneField);
        maskCpf = new PhoneMaskWatcher("###.###.###-##", cpfField);
        maskCnpj = new PhoneMaskWatcher("##.###.###/####-##", cnpjField);

        telefoneField.addTextChangedListener(maskTelefone);
        cpfField.addTextChangedListener(maskCpf);
        cnpjField.addTextChangedListener(maskCnpj);

        // Keeps exactly one identifier field visible and focused. The click handler finds the
        // login value by checking which field is visible, so this listener decides what gets
        // submitted. The labels here must match those in codigoTipoLogin.
        tipoLoginSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedLoginType = adapterView.getItemAtPosition(i).toString();
                switch (selectedLoginType) {
                    case "Telefone":
                        telefoneField.setVisibility(View.VISIBLE);
                        inscricaoField.setVisibility(View.GONE);
                        cpfField.setVisibility(View.GONE);
                        cnpjField.setVisibility(View.GONE);
                        telefoneField.requestFocus();
                        break;
                    case "Inscrição":
                        telefoneField.setVisibility(View.GONE);
                        inscricaoField.setVisibility(View.VISIBLE);
                        cpfField.setVisibility(View.GONE);
                        cnpjField.setVisibility(View.GONE);
                        inscricaoField.requestFocus();
                        break;
                    case "CPF":
                        telefoneField.setVisibility(View.GONE);
                        inscricaoField.setVisibility(View.GONE);
                        cpfField.setVisibility(View.VISIBLE);
                        cnpjField.setVisibility(View.GONE);
                        cpfField.requestFocus();
                        break;
                    case "CNPJ":
                        telefoneField.setVisibility(View.GONE);
                        inscricaoField.setVisibility(View.GONE);
                        cpfField.setVisibility(View.GONE);
                        cnpjField.setVisibility(View.VISIBLE);
                        cnpjField.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Restores the saved spinner position and sets the visible field here directly, so the
        // right field is filled without waiting for the selection listener. Positions 0 to 3 are
        // taken to be Telefone, Inscrição, CPF and CNPJ in that order.
        if (preferences.getBoolean("lembrarLogin", false)) {
            lembrarCheckBox.setChecked(true);
            senhaField.setText(preferences.getString("campoSenha", ""));
            tipoLoginSpinner.setSelection(preferences.getInt("tipoLogin", 0));

            switch (tipoLoginSpinner.getSelectedItemPosition()) {
                case 0:
                    // Position 0 leaves the phone field as laid out and only fills its text.
                    telefoneField.setText(preferences.getString("campoLogin", defaultLogin));
                    break;
                case 1:
                    telefoneField.setVisibility(View.GONE);
                    inscricaoField.setVisibility(View.VISIBLE);
                    inscricaoField.setText(preferences.getString("campoLogin", ""));
                    break;
                case 2:
                    telefoneField.setVisibility(View.GONE);
                    cpfField.setVisibility(View.VISIBLE);
                    cpfField.setText(preferences.getString("campoLogin", ""));
                    break;
                case 3:
                    telefoneField.setVisibility(View.GONE);
                    cnpjField.setVisibility(View.VISIBLE);
                    cnpjField.setText(preferences.getString("campoLogin", ""));
                    break;
            }
        } else {
            // The checkbox starts checked in both branches, so remembering the login is on unless
            // the user unticks it.
            lembrarCheckBox.setChecked(true);
        }

        botaoLogar.setOnClickListener(new View.OnClickListener() {
            // Shared by every click on this listener. Each attempt first overwrites it with the
            // raw field text and then with the unformatted text.
            String login;

            @Override
            public void onClick(View view) {
                // Not cancelable, so the back key cannot close the dialog while the worker is
                // running.
                progressDialog = ProgressDialog.show(LoginFixoActivity.this, "", "Autenticando...");
                progressDialog.setCancelable(false);
                // The login runs on its own thread because the .get() calls on the tasks below
                // block until each task finishes. Blocking there keeps the UI thread free.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // The finally block makes dismissProgressDialog run on every exit from the
                        // runnable, including each early return for empty fields, no connection,
                        // missing token or a server message.
                        try {
                            try {
                               // Waits one second before doing any work. An interrupt is only
                               // printed and the attempt goes on.
                               this.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // roda nesta thread; as mensagens e o diálogo aparecem na thread da interface
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Checks the fields in a fixed order and takes the first
                                    // visible one. When none is visible it falls back to the CNPJ
                                    // field.
                                    EditText editText;
                                    if (telefoneField.getVisibility() == View.VISIBLE) {
                                        editText = telefoneField;
                                    } else if (inscricaoField.getVisibility() == View.VISIBLE) {
                                        editText = inscricaoField;
                                    } else if (cpfField.getVisibility() == View.VISIBLE) {
                                        editText = cpfField;
                                    } else {
                                        editText = cnpjField;
                                    }

                                    login = editText.getText().toString();

                                    // Both login and password must be non-empty. Otherwise only
                                    // the empty-fields message at the end is shown and nothing is
                                    // saved.
                                    if (!login.equals("") && !senhaField.getText().toString().equals("")) {
                                        SharedPreferences.Editor editor;
                                        // Preferences are written before the connectivity check
                                        // and the server call, so a ticked box remembers the
                                        // values even when the login then fails. An unticked box
                                        // clears them and resets the saved position to 0.
                                        if (lembrarCheckBox.isChecked()) {
                                            editor = preferences.edit();
                                            editor.putString("campoLogin", login);
                                            editor.putString("campoSenha", senhaField.getText().toString());
                                            editor.putInt("tipoLogin", tipoLoginSpinner.getSelectedItemPosition());
                                            editor.putBoolean("lembrarLogin", true);
                                        } else {
                                            editor = preferences.edit();
                                            editor.putString("campoLogin", "");
                                            editor.putString("campoSenha", "");
                                            editor.putInt("tipoLogin", 0);
                                            editor.putBoolean("lembrarLogin", false);
                                        }
                                        // apply queues the write without waiting for it.
                                        editor.apply();

                                        // With no connection the attempt ends with a message. The
                                        // finally block still dismisses the progress dialog.
                                        if (!AppUtils.isConnected((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                                            AppUtils.showMessageDialog(LoginFixoActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_semInternet), getResources().getColor(R.color.vermelho));
                                            return;
                                        }

                                        // Reset so that a token request that throws leaves null,
                                        // which the check below reports as a server problem.
                                        accessToken = null;
                                        try {
                                            // Blocks this worker until GeraTokenTask finishes. An
                                            // interrupt or a task failure is printed and leaves
                                            // accessToken null.
                                            accessToken = new GeraTokenTask().execute(getString(R.string.token_grant_type), getString(R.string.token_client_id),
                                                    getString(R.string.token_client_secret), getString(R.string.token_username), getString(R.string.token_password)).get();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } catch (ExecutionException e) {
                                            e.printStackTrace();
                                        }

                                        // A null or empty token ends the attempt with the
                                        // server-problem message.
                                        if (accessToken == null || accessToken.isEmpty()) {
                                            AppUtils.showMessageDialog(LoginFixoActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                            return;
                                        }

                                        // Converts the spinner label to the type code. For example
                                        // "Telefone" gives "T".
                                        String tipoLogin = codigoTipoLogin(tipoLoginSpinner.getSelectedItem().toString());
                                        // The masked text is unformatted before it is sent, while
                                        // the remembered preference keeps the masked form.
                                        login = PhoneFormatter.unformat(login);
                                        String enderecoIpLocal = AppUtils.getLocalIp();

                                        usuario = null;
                                        try {
                                            // The order of arguments is login, password, local IP,
                                            // type code, origin string and token.
                                            usuario = new LoginTask().execute(login, senhaField.getText().toString(), enderecoIpLocal,
                                                    tipoLogin, getString(R.string.origem), accessToken).get();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } catch (ExecutionException e) {
                                            e.printStackTrace();
                                        }

                                        if (usuario == null) {
                                            AppUtils.showMessageDialog(LoginFixoActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                            return;
                                        }

                                        // Any non-null codMsg ends the attempt at the return
                                        // below, even a code other than 1 to 4, which shows
                                        // nothing. Codes 1 and 3 show the fixed incorrect-login
                                        // text, code 4 shows the server's own message, and code 2
                                        // offers a registration page.
                                        if (usuario.getCodMsg() != null) {
                                            if (usuario.getCodMsg().equals("1") || usuario.getCodMsg().equals("3"))
                                                AppUtils.showMessageDialog(LoginFixoActivity.this, getString(R.string.activity_geral_atencao), getString(R.string.activity_main_login_incorreto), getResources().getColor(R.color.vermelho));

                                            if (usuario.getCodMsg().equals("4"))
                                                AppUtils.showMessageDialog(LoginFixoActivity.this, getString(R.string.activity_geral_atencao), usuario.getMsg(), getResources().getColor(R.color.vermelho));

                                            if (usuario.getCodMsg().equals("2")) {
                                                // The code-2 dialog is built and shown on the UI
                                                // thread through runOnUiThread, because AlertDialog
                                                // must be shown from there.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginFixoActivity.this, R.style.DialogeTheme);
                                                        LayoutInflater inflater = LayoutInflater.from(LoginFixoActivity.this);

                                                        builder.setTitle("Atenção");
                                                        builder.setMessage(usuario.getMsg());
                                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                // OK opens a chooser to view the fixed registration
                                                                // page in a browser. Cancelar only closes the
                                                                // dialog.
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse("https://portal.example/areaCliente/m.formPrimeiroAcesso.do"));
                                                                startActivity(Intent.createChooser(intent, "Escolha o browser para se cadastrar na área do cliente"));
                                                            }
                                                        });
                                                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                            }
                                                        });
                                                        builder.show();
                                                    }
                                                });
                                            }

                                            return;
                                        }

                                        // The token is stored on the Usuario so that it travels
                                        // with the extra to the next screen.
                                        usuario.setAccess_token(accessToken);

                                        // Goes on only when at least one of the four inscrição
                                        // lists is non-empty. size() is called directly, so all
                                        // four lists must be non-null.
                                        if (usuario.getListaInscricaoCelPos().size() > 0 || usuario.getListaInscricaoCelPre().size() > 0 || usuario.getListaInscricaoFixPos().size() > 0 || usuario.getListaInscricaoFixPre().size() > 0) {
                                            // salva último número de inscrição acessado se o usuário habilitou nas prefs
                                            if (lembrarCheckBox.isChecked()) {
                                                SharedPreferences.Editor editorPrefInscricao = preferences.edit();
                                                editorPrefInscricao.putString("numeroInscricao", usuario.getNumInscricao());
                                                editorPrefInscricao.putString("numeroTelefone", usuario.getNumTelefone());
                                                editorPrefInscricao.apply();
                                            }

                                            // putExtra with a Usuario needs the class to be
                                            // Serializable or Parcelable.
                                            Intent intentMenu = new Intent(getApplicationContext(), MenuNovoActivity.class);
                                            intentMenu.putExtra("usuarioLogado", usuario);
                                            // finish removes this screen, so back from the menu
                                            // does not return to the login.
                                            finish();
                                            startActivity(intentMenu);
                                        } else {
                                            // These keys are separate from the remembered-login
                                            // keys, so campoLogin and campoSenha stay as saved
                                            // above.
                                            SharedPreferences.Editor editorLimpar = preferences.edit();
                                            editorLimpar.putString("identidade", "");
                                            editorLimpar.putString("senha", "");
                                            editorLimpar.putString("ssid", "");
                                            editorLimpar.putString("nome", "");
                                            editorLimpar.apply();

                                            // Reached when the login succeeds but all four lists
                                            // are empty.
                                            AppUtils.showMessageDialog(LoginFixoActivity.this, getString(R.string.activity_geral_atencao), getString(R.string.activity_geral_numero_celular_ativo), getResources().getColor(R.color.vermelho));
                                        }
                                    } else {
                                        AppUtils.showMessageDialog(LoginFixoActivity.this, getString(R.string.activity_geral_erro), getString(R.string.activity_main_camposVazios), getResources().getColor(R.color.vermelho));
                                    }
                                }
                            }.run();
                        } finally {
                            // Posted to the handler, so the dialog is dismissed on the UI thread
                            // after the runnable returns or throws.
                            dismissProgressDialog();
                        }
                    }
                };
                // Each click starts a new thread. A second click is blocked only by the
                // non-cancelable dialog covering the screen.
                thread.start();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing and nulling here makes a worker that finishes later skip its own dismissal in
        // dismissProgressDialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause during a login drops the dialog while the worker keeps running, and later
        // messages are still shown from it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
