/*
 * Logs a user in with a POST whose six values all go in the query string: login, senha, ipOrigem,
 * tipoLogin, origem and access_token, taken from params[0] to params[5] in that order.
 * efetuarLogin builds a RestTemplate with form, string and Jackson converters and maps the JSON
 * reply into a Usuario. A null Usuario means an exception was thrown, for example from too few
 * params or an HTTP error status, while a refusal still arrives as a Usuario.
 */
package br.com.renvitix.sercomtelrecargaapp.webservice;

import android.os.AsyncTask;
import android.util.Log;

import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Login (login, senha, ip, tipoLogin T/I/F/J, origem, token). Quando recusado, o servidor
 * preenche codMsg e msg. Em falha devolve null.
 */
public class LoginTask extends AsyncTask<String, String, Usuario> {
	
	/**
	 * Non-final and package-visible, so an instance can use another address before execute.
	 */
	String url = "https://app.operadora.example/ponteAppWS/usuario/login?";
	
	protected Usuario efetuarLogin(String... parametros) {
		Usuario resposta = null;
		try {
			RestTemplate request = new RestTemplate();
			List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
			messageConverters.add(new FormHttpMessageConverter());
			messageConverters.add(new StringHttpMessageConverter());
			messageConverters.add(new MappingJackson2HttpMessageConverter());
			request.setMessageConverters(messageConverters);
			//Adiciona na primeira posição o UTF-8 encode.
			request.getMessageConverters().add(0,new StringHttpMessageConverter(Charset.forName("UTF-8")));
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.add("Accept", "application/json");
			requestHeaders.add("Accept-Encoding", "UTF-8");
			HttpEntity<String> requestEntity = new HttpEntity<String>(requestHeaders);
			UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
					.queryParam("login", parametros[0])
					.queryParam("senha", parametros[1])
					.queryParam("ipOrigem", parametros[2])
					.queryParam("tipoLogin", parametros[3])
					.queryParam("origem", parametros[4])
					.queryParam("access_token", parametros[5]);
			// The request has no body. encode() escapes the query values, so special characters in
			// senha do not break the URI.
			ResponseEntity<Usuario> response = request.exchange(builder.build().encode().toUri(), HttpMethod.POST, requestEntity, Usuario.class);
			resposta = response.getBody();
		}catch(Exception e){
			// Não registra a mensagem: ela pode conter a URL com a senha e o token.
			Log.e("LoginTask",e.getClass().getName());
		}
		return resposta;
	}

	/**
	 * Runs on AsyncTask's worker thread. The Usuario, possibly null, is then passed to
	 * onPostExecute.
	 */
	@Override
	protected Usuario doInBackground(String... params) {
		return efetuarLogin(params);
	}

}
