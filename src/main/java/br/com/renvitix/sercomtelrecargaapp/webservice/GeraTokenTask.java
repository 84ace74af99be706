package br.com.renvitix.sercomtelrecargaapp.webservice;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class GeraTokenTask extends AsyncTask<String, String, String> {
	
	private String url = "https://app.operadora.example/ponteAppWS/oauth/token?";
					
	protected String fetchAccessToken(String... parametros) {
		publishProgress(new String[]{"Gera"});
		ResponseEntity<String> response;
		String resposta = null;
		if (parametros.length > 0) {
			response = requestToken(parametros[0], parametros[1], parametros[2], parametros[3],parametros[4]);
			if (response != null) {
				if (response.getBody() != null) {
					if (!response.getBody().isEmpty()) {
						try {
							publishProgress(new String[]{"Token"});
							JSONObject jsonObj = new JSONObject(response.getBody());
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

	@SuppressWarnings("rawtypes")
	public ResponseEntity<String> requestToken(String grantType, String clientId, String clientSecret, String username, String password) {
		ResponseEntity response = new ResponseEntity<String>(null);
		try {
			RestTemplate request = new RestTemplate();
			List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
			messageConverters.add(new FormHttpMessageConverter());
			messageConverters.add(new StringHttpMessageConverter());
			messageConverters.add(new MappingJackson2HttpMessageConverter());
			request.setMessageConverters(messageConverters);
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.add("Accept", "application/json");
			// Os parâmetros vão no corpo do POST (application/x-www-form-urlencoded), não na URL.
			MultiValueMap<String, String> parametros = new LinkedMultiValueMap<String, String>();
			parametros.add("grant_type", grantType);
			parametros.add("client_id", clientId);
			parametros.add("client_secret", clientSecret);
			parametros.add("username", username);
			parametros.add("password", password);
			HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(parametros, requestHeaders);
			UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url);
			response = request.exchange(builder.build().encode().toUri(), HttpMethod.POST, requestEntity, String.class);
		} catch (Exception e) {
			// Não registra a mensagem, como os demais clientes do serviço.
			Log.e("GeraTokenWS", e.getClass().getName());
		}
		return response;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return fetchAccessToken(params);
	}
	
}
