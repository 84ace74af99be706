/*
 * Sends a credit-card top-up payment as one synchronous GET, with the call made on the caller's
 * thread. Its 21 positional values become query parameters. Callers can tell three outcomes apart.
 * On success they get the server's entity. They get null when the request could not connect or the
 * server answered with an error status. Any other exception gives a locally built entity with
 * status 'N' and a warning, because the charge may already have gone through.
 */
package br.com.renvitix.sercomtelrecargaapp.webservice;

import android.util.Log;

import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;


import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class CartaoCreditoRecargaWS {
    
	/**
	 * parametros must hold 21 values in the order of the queryParam calls below. For example,
	 * index 0 is descricaoBandeira, 11 is numeroCartao and 20 is access_token.
	 */
	public static ResponseEntity<Resposta> efetuarTransacao(String... parametros) {
		ResponseEntity<Resposta> response = null;
		try {
			RestTemplate request = new RestTemplate();
			List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
			messageConverters.add(new FormHttpMessageConverter());
			messageConverters.add(new StringHttpMessageConverter());
			messageConverters.add(new MappingJackson2HttpMessageConverter());
			// The UTF-8 String converter is then inserted at index 0 so it is tried first for
			// String bodies; the Resposta reply is read by the Jackson converter.
			request.setMessageConverters(messageConverters);
			// Adiciona na primeira posição o UTF-8 encode.
			request.getMessageConverters().add(0,new StringHttpMessageConverter(Charset.forName("UTF-8")));
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.add("Accept", "application/json");
			requestHeaders.add("Accept-Encoding", "UTF-8");
			HttpEntity<String> requestEntity = new HttpEntity<String>(requestHeaders);
			String url = "https://app.operadora.example/ponteAppWS/transacaoRecargaCartaoCredito/efetuarTransacaoPayzen?";
			UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
					.queryParam("descricaoBandeira", parametros[0])
					.queryParam("valorRecarga", parametros[1])
					.queryParam("tipoAssinatura", parametros[2])
					.queryParam("parcelas", parametros[3])
					.queryParam("descricaoParcelas", parametros[4])
					.queryParam("numeroInscricao", parametros[5])
					.queryParam("numeroTelefone", parametros[6])
					.queryParam("numeroWebUsuario", parametros[7])
					.queryParam("codigoVerificador", parametros[8])
					.queryParam("mes", parametros[9])
					.queryParam("ano", parametros[10])
					.queryParam("numeroCartao", parametros[11])
					.queryParam("nomeUsuario", parametros[12])
					.queryParam("cpfCnpjUsuario", parametros[13])
					.queryParam("email", parametros[14])
					.queryParam("usuarioSigAcesso", parametros[15])
					.queryParam("codigoUsuario", parametros[16])
					.queryParam("ipOrigem", parametros[17])
					.queryParam("textoOrigemRecarga", parametros[18])
					.queryParam("origem", parametros[19])
					.queryParam("access_token", parametros[20]); // Token
			// RestTemplate wraps I/O failures in ResourceAccessException, so the getCause() tested
			// below is the underlying exception, such as ConnectException when the connection is
			// refused.
			response = request.exchange(builder.build().encode().toUri(), HttpMethod.GET, requestEntity, Resposta.class);
		}catch(Exception e){
			// Não registra a mensagem: ela pode conter a URL com dados do cartão.
			Log.e("ValidaTelFavoritoWS",e.getClass().getName());
			// Sem conexão com o servidor, ou com uma resposta de erro dele, a falha é comum. Qualquer
			// outro erro veio depois do envio do pedido: a cobrança pode ter sido feita.
			Throwable causa = e.getCause();
			// Example: a read timeout arrives with a SocketTimeoutException cause, matches none of
			// the four tests and takes the uncertain path. A 500 reply is an
			// HttpStatusCodeException and leaves response null. Any other exception also takes the
			// uncertain path, including an index error from a parametros array shorter than 21.
			if (!(e instanceof HttpStatusCodeException || causa instanceof ConnectException
					|| causa instanceof UnknownHostException || causa instanceof SSLHandshakeException)) {
				Resposta incerta = new Resposta();
				incerta.setStatus("N");
				incerta.setMensagem("Não foi possível confirmar o pagamento. Consulte o extrato de recargas antes de tentar novamente.");
				// The entity uses HttpStatus.ACCEPTED (202) with body status 'N', so callers read
				// getBody() as for a real reply and can show the message instead of treating the
				// result as null.
				response = new ResponseEntity<Resposta>(incerta, HttpStatus.ACCEPTED);
			}
		}
		// This is null only for the matched failure cases; otherwise it is the server's entity or
		// the synthetic one.
		return response;
	}

}
