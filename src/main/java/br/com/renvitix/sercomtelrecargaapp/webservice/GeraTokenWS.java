/*
 * Obtains an OAuth token reply synchronously. requestToken posts the five credentials as a form
 * body to the oauth/token path and returns the raw String reply, which GeraTokenTask parses for
 * access_token. The URL itself carries no query parameters.
 */
package br.com.renvitix.sercomtelrecargaapp.webservice;

import android.util.Log;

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
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class GeraTokenWS {

	private static String url = "https://app.operadora.example/ponteAppWS/oauth/token?";
	
	@SuppressWarnings("rawtypes")
	public static ResponseEntity<String> requestToken(String grantType, String clientId, String clientSecret, String username, String password) {
		// The raw type is why SuppressWarnings is needed. On any exception this entity, which has
		// no body, is returned instead of null, and GeraTokenTask then sees a null body and
		// returns null.
		ResponseEntity response = new ResponseEntity<String>(null);
		try {
			RestTemplate request = new RestTemplate();
			List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
			// FormHttpMessageConverter writes the MultiValueMap body. Because String.class is
			// requested, StringHttpMessageConverter reads the reply.
			messageConverters.add(new FormHttpMessageConverter());
			messageConverters.add(new StringHttpMessageConverter());
			messageConverters.add(new MappingJackson2HttpMessageConverter());
			request.setMessageConverters(messageConverters);
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.add("Accept", "application/json");
			// Os parâmetros vão no corpo do POST (application/x-www-form-urlencoded), não na URL.
			MultiValueMap<String, String> parametros = new LinkedMultiValueMap<String, String>();
			// LinkedMultiValueMap keeps insertion order, so the form is written as
			// grant_type=...&client_id=...&client_secret=...&username=...&password=...
			parametros.add("grant_type", grantType);
			parametros.add("client_id", clientId);
			parametros.add("client_secret", clientSecret);
			parametros.add("username", username);
			parametros.add("password", password);
			HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(parametros, requestHeaders);
			// Because of the trailing '?', fromHttpUrl parses an empty query and no parameter is
			// added, so the built URI is the path alone.
			UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url);
			// A 4xx or 5xx reply, for example for rejected credentials, throws and ends in the
			// catch.
			response = request.exchange(builder.build().encode().toUri(), HttpMethod.POST, requestEntity, String.class);
		} catch (Exception e) {
			// Não registra a mensagem, como os demais clientes do serviço.
			Log.e("GeraTokenWS", e.getClass().getName());
		}
		return response;
	}
	
    
}
