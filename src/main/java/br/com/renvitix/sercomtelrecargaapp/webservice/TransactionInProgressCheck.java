/*
 * Asks, with a GET, whether the registration number has a credit-card recharge transaction in
 * progress, and returns the whole ResponseEntity. It blocks the calling thread, so
 * TransactionInProgressTask runs it on a worker thread and keeps only the body. Each call builds
 * its own RestTemplate and shares nothing.
 */
package br.com.renvitix.sercomtelrecargaapp.webservice;

import android.util.Log;

import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;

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
 * Verifica se a inscrição tem transação de recarga em andamento (TransactionInProgressTask faz a
 * mesma chamada por aqui). Em falha devolve uma resposta sem corpo.
 */
public class TransactionInProgressCheck {

	/**
	 * Static, not final, and read on every call when the URI is built.
	 */
	private static String url = "https://app.operadora.example/ponteAppWS/transacaoRecargaCartaoCredito/verificarTransacaoEmAndamento?";
	
	public static ResponseEntity<Resposta> checkTransactionInProgress(String numeroInscricao, String origem, String accessToken) {
		// On any exception the method returns this entity, whose status and body are null;
		// TransactionInProgressTask relies on getting an entity back.
		ResponseEntity<Resposta> response = new ResponseEntity<Resposta>(null);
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
			// numeroInscricao goes in as given; encode() percent-encodes it together with origin
			// and token before toUri().
			UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
					.queryParam("numeroInscricao", numeroInscricao)
					.queryParam("origem", origem)
					.queryParam("access_token", accessToken);
			// A 4xx or 5xx reply makes RestTemplate's default error handler throw, so such replies
			// also end in the fallback, not in an entity with an error status.
			response = request.exchange(builder.build().encode().toUri(), HttpMethod.GET, requestEntity, Resposta.class);
		} catch (Exception e) {
			// Não registra a mensagem: ela pode conter a URL com o token.
			Log.e("TransactionInProgressCheck", e.getClass().getName());
		}
		return response;
	}

}
