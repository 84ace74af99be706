/*
 * Fetches the prepaid balances of a phone through a POST off the main thread. execute hands phone,
 * origin and token to doInBackground, which calls consultarSaldoPrePago. The reply is read as a
 * raw RespostaGenerica, so Jackson fills its payload with plain lists and maps rather than typed
 * objects. A fresh RestTemplate is built on every call.
 */
package br.com.renvitix.sercomtelrecargaapp.webservice;

import android.os.AsyncTask;
import android.util.Log;

import br.com.renvitix.sercomtelrecargaapp.bean.RespostaGenerica;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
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
 * Saldos pré-pagos de um telefone (telefone, origem, token): lista de mapas com nomeSaldo,
 * valorSaldo (número), valorSaldoFormatado, unidadeSaldo, valorMovimentoFormatado, dataExpiracao
 * e dataExpiracaoFormatado. Em falha devolve uma RespostaGenerica nova (status "S", resposta
 * null), como ListaRecargasTask.
 */
public class PrepaidBalanceTask extends AsyncTask<String, String, RespostaGenerica<ArrayList<HashMap<String, Object>>>> {
	
	String url = "https://app.operadora.example/ponteAppWS/extrato/saldoPrePagoJSON?";
	
	/**
	 * Needed because the raw RespostaGenerica that exchange returns is assigned to the
	 * parameterised type without a check.
	 */
	@SuppressWarnings("unchecked")
	protected RespostaGenerica<ArrayList<HashMap<String, Object>>> consultarSaldoPrePago(String... parametros) {
		// Created up front so that a failed request returns this object rather than null. A
		// successful reply replaces it with getBody(), which can still be null when the server
		// sends no body.
		RespostaGenerica<ArrayList<HashMap<String, Object>>> resposta = new RespostaGenerica<ArrayList<HashMap<String, Object>>>();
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
			// Needs at least three parameters; fewer make the index read throw inside the try, and
			// the fresh object is returned.
			UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
					.queryParam("numTelefone", parametros[0])
					.queryParam("origem", parametros[1])
					.queryParam("access_token", parametros[2]);
			// Sem tipo genérico em tempo de execução: o Jackson monta a lista de mapas em resposta.
			ResponseEntity<RespostaGenerica> response = request.exchange(builder.build().encode().toUri(), HttpMethod.POST, requestEntity, RespostaGenerica.class);
			// Map values have Jackson's default types, so a JSON number 10 in valorSaldo arrives
			// as Integer and 10.5 as Double; code reading it must cast to Number, not to one of
			// them.
			resposta = response.getBody();
		}catch(Exception e){
			// Não registra a mensagem: ela pode conter a URL com o token.
			Log.e("PrepaidBalanceTask",e.getClass().getName());
		}
		return resposta;
	}

	/**
	 * Runs on the worker thread and forwards the array unchanged.
	 */
	@Override
	protected RespostaGenerica<ArrayList<HashMap<String, Object>>> doInBackground(String... params) {
		return consultarSaldoPrePago(params);
	}

}
