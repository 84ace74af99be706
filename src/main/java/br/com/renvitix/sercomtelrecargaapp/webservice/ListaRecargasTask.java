/*
 * Lists the credit-card top-ups made by a web user within a date range, on an AsyncTask worker
 * thread. doInBackground forwards five strings (numWebUsuario, dataInicio, dataFim, origem,
 * access_token) to listarRecargas. That method POSTs them in the query string and returns the
 * decoded RespostaGenerica. On an exception it returns an object with status 'N' instead of null,
 * which the sibling tasks would return.
 */
package br.com.renvitix.sercomtelrecargaapp.webservice;

import android.os.AsyncTask;
import android.util.Log;

import br.com.renvitix.sercomtelrecargaapp.bean.RespostaGenerica;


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

public class ListaRecargasTask extends AsyncTask<String, String, RespostaGenerica> {
	
	String url = "https://app.operadora.example/ponteAppWS/transacaoRecargaCartaoCredito/listarRecargasEfetuadasNovo?";
	
	protected RespostaGenerica listarRecargas(String... parametros) {
		// Built in advance so the catch has an object to mark. On success it is replaced by the
		// server's body.
		RespostaGenerica resposta = new RespostaGenerica();
		
		// Triggers onProgressUpdate on the UI thread before the request; the empty array carries
		// no data.
		publishProgress(new String[0]);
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
			// The array is indexed inside the try, so passing fewer than five values also ends
			// with status 'N'.
			UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
					.queryParam("numWebUsuario", parametros[0])
					.queryParam("dataInicio", parametros[1])
					.queryParam("dataFim", parametros[2])
					.queryParam("origem", parametros[3])
					.queryParam("access_token", parametros[4]); //Token
			ResponseEntity<RespostaGenerica> response = request.exchange(builder.build().encode().toUri(), HttpMethod.POST, requestEntity, RespostaGenerica.class);
			// An empty reply body makes this null with no exception, so the 'N' path is not taken.
			resposta = response.getBody();
		}catch(Exception e){
			// Não registra a mensagem: ela pode conter a URL com o token.
			Log.e("SaldoPrePagoWS",e.getClass().getName());
			// Only status is set; every other field keeps what a new RespostaGenerica holds.
			resposta.setStatus("N");
		}
		return resposta;
	}

	@Override
	protected RespostaGenerica doInBackground(String... params) {
		return listarRecargas(params);
	}
	
    
}
