/*
 * Shows a splash screen, then after one second makes sure the listed permissions are granted
 * before running the startup checks on a worker thread. The checks decide where the user goes. A
 * device with a stored phone and registration that still match the server goes to the menu with
 * the logged user. A missing or mismatched registration goes to the first-access screen.
 * Connection, token or version failures show a dialog. The Handler posts this activity's run,
 * which requests permissions, and the permission result callback is the other place that starts
 * the checks.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;
import br.com.renvitix.sercomtelrecargaapp.util.PermissionHelper;

import br.com.renvitix.sercomtelrecargaapp.webservice.ConsultaInscricaoTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.UserDataTask;

import java.util.concurrent.ExecutionException;

public class Splash extends Activity implements Runnable {

    /**
     * Every one of these must be granted. If any is denied, the permissions error dialog is shown,
     * and its OK finishes the splash.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    Handler handler;
    SharedPreferences preferences;
    /**
     * Filled by the token request in startApp. It stays null when that request throws, and the
     * emptiness check treats that as failure.
     */
    String token;


    /**
     * Checks run in this order: connectivity, version, token, registration, user data. Most
     * failures show a dialog whose OK finishes the activity. It runs on a worker thread and posts
     * its dialogs to the main thread.
     */
    private void startApp() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Without a connection nothing else is checked. A dialog on the UI thread explains why,
        // and its OK finishes the splash.
        if (!AppUtils.isConnected((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
                    builder.setTitle("Atenção");
                    builder.setMessage(Splash.this.getString(R.string.activity_geral_semInternet));
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Splash.this.finish();
                        }
                    });
                    builder.show();
                }
            });
            return;
        }

        {
            // Only a version response with status "S" lets startup go on. A non-null response must
            // have a non-null status, since equals is called on it.
            Resposta respostaVersao = AppUtils.checkAppVersion(getApplicationContext());

            if (respostaVersao != null && respostaVersao.getStatus().equals("S")){
                // The stored phone number and the stored registration number must both be
                // non-empty. If either is missing, the user goes to the first-access screen and no
                // token is requested.
                if (preferences != null && preferences.getString("numeroTelefone", "") != null && preferences.getString("numeroTelefone", "").length() > 0
                        && preferences.getString("numeroInscricao", "") != null && preferences.getString("numeroInscricao", "").length() > 0 ){

                    try {
                        token = new GeraTokenTask().execute(getString(R.string.token_grant_type), getString(R.string.token_client_id), getString(R.string.token_client_secret), getString(R.string.token_username), getString(R.string.token_password)).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                    // A null or empty token shows the server-problem dialog, and its OK finishes
                    // the splash.
                    if (token != null && !token.isEmpty()) {
                        try {

                            Resposta respostaValidaTelefone = new ConsultaInscricaoTask().execute(preferences.getString("numeroTelefone", ""), getString(R.string.origem), token).get();

                            // The registration that the server returns for the stored phone must
                            // equal the stored number. A failed lookup or a mismatch sends the
                            // user through first access again.
                            if (respostaValidaTelefone != null && respostaValidaTelefone.getStatus() != null && respostaValidaTelefone.getStatus().equals("S") && respostaValidaTelefone.getResposta().get("inscricao").equals(preferences.getString("numeroInscricao", ""))) {
                                try {
                                    Usuario usuario = new UserDataTask().execute(preferences.getString("numeroTelefone", ""), "T", getString(R.string.origem), token).get();
                                    // A message from the user task, or the server problem when it
                                    // gets no user, is shown and the splash stays open.
                                    if (usuario == null) {
                                        AppUtils.showMessageDialog(this, getString(R.string.activity_geral_atencao), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                    } else if (usuario.getMsg() != null) {
                                        AppUtils.showMessageDialog(this, getString(R.string.activity_geral_atencao), usuario.getMsg(), getResources().getColor(R.color.vermelho));
                                    } else {

                                        Intent intent = new Intent(getApplicationContext(), MenuNovoActivity.class);
                                        intent.putExtra("usuarioLogado", usuario);
                                        // finish only marks the splash for closing, so the menu
                                        // activity still starts on the next line.
                                        finish();
                                        startActivity(intent);
                                    }
                                } catch (InterruptedException e) {
                                    // A failed user request logs the exception and shows the
                                    // server-problem message.
                                    Log.e("Erro", e.toString());
                                    AppUtils.showMessageDialog(this, getString(R.string.activity_geral_atencao), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                } catch (ExecutionException e) {
                                    Log.e("Erro", e.toString());
                                    AppUtils.showMessageDialog(this, getString(R.string.activity_geral_atencao), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                                }
                            } else {
                                startActivity(new Intent(getApplicationContext(), PrimeiroAcessoActivity.class));
                                finish();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            AppUtils.showMessageDialog(this, getString(R.string.activity_geral_atencao), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            AppUtils.showMessageDialog(this, getString(R.string.activity_geral_atencao), getString(R.string.activity_geral_servidorProblema), getResources().getColor(R.color.vermelho));
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
                                builder.setTitle("Atenção");
                                builder.setMessage(Splash.this.getString(R.string.activity_geral_servidorProblema));
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Splash.this.finish();
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                } else {
                    startActivity(new Intent(getApplicationContext(), PrimeiroAcessoActivity.class));
                    finish();
                }
            } else{
                // A failed or null version response shows the server's message, or the
                // server-problem text when there is no response. OK first tries to open the store
                // page for this package through the market scheme. If no app handles that, it
                // opens the web address instead, then finishes the splash.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builderUp = new AlertDialog.Builder(Splash.this);
                        builderUp.setTitle("Atenção");
                        builderUp.setMessage(respostaVersao != null ? respostaVersao.getMensagem() : getString(R.string.activity_geral_servidorProblema));
                        builderUp.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String appPackageName = getPackageName();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                Splash.this.finish();
                            }
                        });
                        builderUp.show();
                    }
                });
            }
        }
    }

    /**
     * Called on the main thread from the permission callback; OK finishes the splash.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Atenção")
                .setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Splash.this.finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        handler = new Handler();
        // Posts this activity's run to the main thread after one second, while the splash layout
        // stays on screen.
        handler.postDelayed(this, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // One denied entry fails the whole request. An empty grantResults array leaves success
        // true, so startApp runs.
        boolean success = true;
        for (int res : grantResults) {
            if (res == PackageManager.PERMISSION_DENIED) {
                success = false;
                break;
            }
        }

        if (success) {
            // startApp runs on its own thread because it waits on each task with get, which would
            // block the main thread.
            new Thread() {
                public void run() {
                    startApp();
                }
            }.start();
        } else {
            showErrorDialog(getString(R.string.permissoes));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void run() {
        // startApp runs here only when every permission is already granted. When a request is
        // shown, onRequestPermissionsResult calls startApp once it is fully granted.
        if (PermissionHelper.requestMissingPermissions(this, 0, REQUIRED_PERMISSIONS)) {
            new Thread() {
                public void run() {
                    startApp();
                }
            }.start();
        }
    }

}
