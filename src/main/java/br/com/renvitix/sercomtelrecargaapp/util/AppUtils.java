/*
 * Gathers static helpers that rewrite date and phone strings by fixed character positions, pick
 * the device's first non-loopback IPv4 address, check for an active Wi-Fi or mobile network, run a
 * version check through ValidarVersaoAppTask and show a themed message dialog. Network and version
 * failures become fallback results rather than exceptions: a placeholder IP text, false for
 * connectivity, an empty Resposta for the version check. The two string formatters instead throw
 * when their input is shorter than the positions they read.
 */
package br.com.renvitix.sercomtelrecargaapp.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.webservice.ValidarVersaoAppTask;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.concurrent.ExecutionException;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Classe para disponibilizar métodos gerais
 */
public class AppUtils {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");

    // formata data para dd/MM/yyyy
    public static String formatDate(String data){
        // Copies characters by position from a value shaped like yyyy-MM-dd, so 1234-56-78 gives
        // 78/56/1234. Indexes 4 and 7 are never read, so any separator works; anything after index
        // 9, such as a time part, is dropped; input shorter than ten characters throws
        // ArrayIndexOutOfBoundsException.
        if(data != null && !data.equals("")) {
            char[] dataArray = data.toCharArray();

            char[] dataInvertida = new char[10];
            dataInvertida[0] = dataArray[8];
            dataInvertida[1] = dataArray[9];
            dataInvertida[2] = '/';
            dataInvertida[3] = dataArray[5];
            dataInvertida[4] = dataArray[6];
            dataInvertida[5] = '/';
            dataInvertida[6] = dataArray[0];
            dataInvertida[7] = dataArray[1];
            dataInvertida[8] = dataArray[2];
            dataInvertida[9] = dataArray[3];

            return new String(dataInvertida);
        }

        return "";
    }

    // recupera a ip local
    public static String getLocalIp() {
        try {
            // Walks each interface and each of its addresses in the order the platform enumerates
            // them and returns the first non-loopback address that InetAddressUtils accepts as
            // IPv4, so IPv6 addresses are skipped; on a device with several interfaces the winner
            // depends on that order.
            Enumeration localNetwork = NetworkInterface.getNetworkInterfaces();

            while (localNetwork.hasMoreElements()) {
                NetworkInterface iface = (NetworkInterface)localNetwork.nextElement();
                Enumeration ips = iface.getInetAddresses();

                while (ips.hasMoreElements()) {
                    InetAddress ip = (InetAddress)ips.nextElement();
                    if (!ip.isLoopbackAddress()) {
                        String hostAddress = ip.getHostAddress().toUpperCase();
                        if (InetAddressUtils.isIPv4Address(hostAddress)) {
                            if (hostAddress.length() >= 18) {
                                hostAddress = hostAddress.substring(0, 19);
                            }

                            return hostAddress;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("Erro ao capturar IP. ", e.toString());
            return "IP nao obtido.";
        }
        // Reached when no interface offers a non-loopback IPv4 address; it returns the same text
        // as the exception branch, so callers cannot tell the two cases apart.
        return "IP nao obtido.";
    }

    public static boolean isConnected(ConnectivityManager connectivityManager) {
        Boolean isConnected = false;

        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Only an active network of type Wi-Fi or mobile counts, so Ethernet, VPN and other
            // types give false; this reports an active network, not that any server is reachable.
            if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                    networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                isConnected = true;

            }
        } catch (Exception ex) {
            // A null manager, or a SecurityException when the network-state permission is missing,
            // lands here and leaves the result false.
            Log.d("Principal", "realizaAutenticacao: Falha ao verificar conexao com a Internet");
        }

        return isConnected;
    }

    public static Resposta checkAppVersion(Context context) {
        Resposta resposta = new Resposta();
        try {
            // The version code is looked up under the app's own package name; if that fails, the
            // empty Resposta created above is returned.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ValidarVersaoAppTask validarVersaoAppTask = new ValidarVersaoAppTask();
            try {
                // The task receives the version code as a decimal string, the package name as a
                // literal and the origem string resource; get() hands the task's result back to
                // this synchronous method, and on interruption or task failure the empty Resposta
                // is returned.
                resposta = validarVersaoAppTask.execute(
                        String.valueOf(info.versionCode),
                        "br.com.renvitix.sercomtelrecargaapp",
                        context.getString(R.string.origem)).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return resposta;
    }

    public static void showMessageDialog(final Context context, final String titulo, final String mensagem, final int cor) {
        // cor is passed straight to setBackgroundColor, so it must be an ARGB color value, not a
        // color resource id. The OK button only dismisses the dialog. Called from a worker
        // thread, the dialog is shown on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted Runnable re-enters this method on the main thread, and the return below
            // keeps the worker thread from building the dialog itself, so for such callers the
            // dialog appears later, after this call has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    showMessageDialog(context, titulo, mensagem, cor);
                }
            });
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogeTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so layout parameters declared on the root of
        // dialog_mensagem are not applied.
        final View dialogView = inflater.inflate(R.layout.dialog_mensagem, null);

        // The ids main_topo, dialog_mensagem and tvTitulo must exist in this layout; otherwise
        // findViewById returns null and the next call throws NullPointerException.
        LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.main_topo);
        linearLayout.setBackgroundColor(cor);

        TextView textViewMensagem = (TextView) dialogView.findViewById(R.id.dialog_mensagem);
        // The single-float setTextSize uses sp units, so the message is always 20sp, whatever size
        // the layout declares.
        textViewMensagem.setTextSize(20);

        TextView textViewTitulo = (TextView) dialogView.findViewById(R.id.tvTitulo);
        textViewTitulo.setText(titulo);

        textViewMensagem.setText(mensagem);
        builder.setView(dialogView);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    // formata numero de telefone pra (11)11111111
    public static String formatPhone(String phoneNumber) {

        // Null becomes an empty string, while the empty string and ZZZZZZZ are returned unchanged.
        if (phoneNumber == null)
            return "";

        else {
            if (!phoneNumber.equals("") && !phoneNumber.equals("ZZZZZZZ")) {

                char[] phoneArray = phoneNumber.toCharArray();

                // Two extra slots hold the parentheses. Indexes 0 to 9 of the input are always
                // read here, so any other input shorter than ten characters throws
                // ArrayIndexOutOfBoundsException; 4399998888 gives (43)99998888.
                char[] phoneChar = new char[phoneNumber.length() + 2];
                phoneChar[0] = '(';
                phoneChar[1] = phoneArray[0];
                phoneChar[2] = phoneArray[1];
                phoneChar[3] = ')';
                phoneChar[4] = phoneArray[2];
                phoneChar[5] = phoneArray[3];
                phoneChar[6] = phoneArray[4];
                phoneChar[7] = phoneArray[5];
                phoneChar[8] = phoneArray[6];
                phoneChar[9] = phoneArray[7];
                phoneChar[10] = phoneArray[8];
                phoneChar[11] = phoneArray[9];
                // Only an eleven-character input fills this last slot, so 43999998888 gives
                // (43)999998888.
                if (phoneNumber.length() == 11) {
                    phoneChar[12] = phoneArray[10];
                }

                return new String(phoneChar);
            } else {
                return phoneNumber;
            }
        }
    }
}
