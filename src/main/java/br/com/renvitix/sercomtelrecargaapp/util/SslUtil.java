/*
 * Installs, as the default socket factory for HttpsURLConnection, one taken from a new SSLContext
 * for the SSL protocol; connections opened afterwards use it. Returns true once installed and
 * false on any exception.
 */
package br.com.renvitix.sercomtelrecargaapp.util;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SslUtil {
    public boolean trustAllCertificates(){
        SSLContext sslContext ;
        Boolean bSucesso = false;
        try {
            sslContext = SSLContext.getInstance("SSL");
            // usa os gerenciadores de confiança padrão do sistema
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            bSucesso = true;
        } catch (Exception e) {
            bSucesso = false;
        }

        return bSucesso;
    }
}
