/*
 * Serializable response holding mensagem and status Strings plus an optional String-to-String map
 * that putResposta fills one entry at a time.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;

public class Resposta implements Serializable{
	private String mensagem;
	private String status;
	@JsonIgnore
	private HashMap<String, String> resposta;
	
	@JsonIgnore
	public void putResposta(String key, String value) {
		// The resposta map starts null: the first entry creates it unless setResposta supplied one.
		if (resposta == null) {
			resposta = new HashMap<String, String>();
		}
		resposta.put(key, value);
	}
	
	public String getMensagem() {
		return mensagem;
	}

	@JsonProperty
	public HashMap<String, String> getResposta() {
		return resposta;
	}

	public String getStatus() {
		return status;
	}
	
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	
	public void setResposta(HashMap<String, String> resposta) {
		this.resposta = resposta;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
}
