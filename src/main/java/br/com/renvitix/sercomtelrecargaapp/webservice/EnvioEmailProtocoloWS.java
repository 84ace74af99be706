/*
 * Asks the server to e-mail a top-up protocol to a person and returns its Boolean answer wrapped
 * in a ResponseEntity. The call is synchronous, on the caller's thread, since there is no
 * AsyncTask here. The six values and a fixed origem text go into the query string of a POST that
 * carries only headers.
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
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class EnvioEmailProtocoloWS {

	private static String url = "https://app.operadora.example/ponteAppWS/usuario/enviarEmailRecargaProtocolo?";
	
	public static ResponseEntity<Boolean> enviarEmailProtocolo(String nomePessoa, String protocolo, String telefone, String valor, String email, String accessToken) {
		// When the exchange throws, this entity, which has no body, is returned in place of null,
		// so callers see getBody() as null.
		ResponseEntity<Boolean> response = new ResponseEntity<Boolean>(null);
		try {
			RestTemplate request = new RestTemplate();
			List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
			messageConverters.add(new FormHttpMessageConverter());
			messageConverters.add(new StringHttpMessageConverter());
			messageConverters.add(new MappingJackson2HttpMessageConverter());
			// Unlike the other clients, no UTF-8 String converter is put first. The Boolean reply
			// is read by the Jackson converter.
			request.setMessageConverters(messageConverters);
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.add("Accept", "application/json");
			HttpEntity<String> requestEntity = new HttpEntity<String>(requestHeaders);
			
			UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
					.queryParam("nomePessoa", nomePessoa)
					.queryParam("protocolo", protocolo)
					.queryParam("telefone", telefone)
					.queryParam("valor", valor)
					.queryParam("email", email)
					.queryParam("origem", "ENVIAR EMAIL NOVA SENHA - ANDROID APP PDV")					
					.queryParam("access_token", accessToken);
			// A 4xx or 5xx reply, or a body that Jackson cannot read as a Boolean, throws and ends
			// in the catch.
			response = request.exchange(builder.build().encode().toUri(), HttpMethod.POST, requestEntity, Boolean.class);
		} catch (Exception e) {
			// Não registra a mensagem: ela pode conter a URL com o token.
			Log.e("ValorCartaoWS", e.getClass().getName());
		}
		return response;
	}
	
    
}
