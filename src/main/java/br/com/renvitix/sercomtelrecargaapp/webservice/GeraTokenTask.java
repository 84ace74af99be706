/*
 * Fetches an OAuth access token on an AsyncTask worker thread. doInBackground passes its five
 * strings (grant type, client id, client secret, username, password) to fetchAccessToken. That
 * method calls GeraTokenWS and extracts the access_token field from the JSON body. Every failure
 * ends as a null result.
 */
package br.com.renvitix.sercomtelrecargaapp.webservice;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;

public class GeraTokenTask extends AsyncTask<String, String, String> {
	
	protected String fetchAccessToken(String... parametros) {
		// Progress is reported twice: 'Gera' before the request and 'Token' just before a
		// non-empty body is parsed. This lets onProgressUpdate tell the two stages apart.
		publishProgress(new String[]{"Gera"});
		ResponseEntity<String> response;
		String resposta = null;
		// Only emptiness is checked, but indices 0 to 4 are read, so a non-empty array shorter
		// than five throws.
		if (parametros.length > 0) {
			response = requestToken(parametros[0], parametros[1], parametros[2], parametros[3],parametros[4]);
			if (response != null) {
				if (response.getBody() != null) {
					if (!response.getBody().isEmpty()) {
						try {
							publishProgress(new String[]{"Token"});
							JSONObject jsonObj = new JSONObject(response.getBody());
							// getString throws JSONException when the field is absent, so a body
							// such as {"error":"x"} also yields null.
							resposta = jsonObj.getString("access_token");
						} catch (JSONException e) {
							e.printStackTrace();
							resposta = null;
						}
					}
				}
			}
		}
		return resposta;
	}

	// O pedido do token é o mesmo de GeraTokenWS: parâmetros no corpo do POST, não na URL.
	public ResponseEntity<String> requestToken(String grantType, String clientId, String clientSecret, String username, String password) {
		return GeraTokenWS.requestToken(grantType, clientId, clientSecret, username, password);
	}
	
	@Override
	protected String doInBackground(String... params) {
		return fetchAccessToken(params);
	}
	
}
