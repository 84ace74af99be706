/*
 * Serializable bean pairing a Date and a description with a primitive adesao flag that defaults to
 * false.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

import java.io.Serializable;
import java.util.Date;

public class Historico implements Serializable{
	private Date dataOcorrencia;
	private String descricaoHistorico;
	private boolean adesao;
	
	public boolean getAdesao() {
		return adesao;
	}
	public Date getDataOcorrencia() {
		return dataOcorrencia;
	}
	/**
	 * The description is exposed as a bean property named toString through getToString and
	 * setToString. Object.toString is not overridden.
	 */
	public String getToString() {
		return descricaoHistorico;
	}
	public void setAdesao(boolean adesao) {
		this.adesao = adesao;
	}
	public void setDataOcorrencia(Date dataOcorrencia) {
		this.dataOcorrencia = dataOcorrencia;
	}
	public void setToString(String descricaoHistorico) {
		this.descricaoHistorico = descricaoHistorico;
	}
}
