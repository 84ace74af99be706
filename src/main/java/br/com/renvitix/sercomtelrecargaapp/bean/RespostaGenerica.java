/*
 * Generic serializable response whose fields start as mensagem "OK", status "S" and a null
 * resposta of type T, and setters overwrite them.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

import java.io.Serializable;

public class RespostaGenerica<T> implements Serializable{
	private String mensagem = "OK";
	private String status = "S";
	/**
	 * Nothing here ties status to resposta, so a caller that sets only the payload still reports
	 * "S" and "OK".
	 */
	private T resposta = null;
	
	public RespostaGenerica() {}
	
	public String getMensagem() {
		return mensagem;
	}
	public T getResposta() {
		return resposta;
	}
	public String getStatus() {
		return status;
	}
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	public void setResposta(T resposta) {
		this.resposta = resposta;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
	
}
