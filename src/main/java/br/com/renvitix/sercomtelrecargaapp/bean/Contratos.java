/*
 * Serializable bean of seven public fields, also exposed through getters and setters. It declares
 * no constructor, so every field starts null until something assigns it.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

import java.io.Serializable;

public class Contratos implements Serializable{
	
	/**
	 * The numeric fields are boxed Integer rather than int, so they can hold null, and unboxing a
	 * null into an int throws NullPointerException.
	 */
	public Integer codServico;
	public String desModelo;
	public Integer numContrato;
	public Integer numModelo;
	public Integer numPlano;
	public Boolean sumario;
	public Integer numVersao;
	
	public Integer getCodServico() {
		return codServico;
	}
	public String getDesModelo() {
		return desModelo;
	}
	public Integer getNumContrato() {
		return numContrato;
	}
	public Integer getNumModelo() {
		return numModelo;
	}
	public Integer getNumPlano() {
		return numPlano;
	}
	public Integer getNumVersao() {
		return numVersao;
	}
	/**
	 * Returns the boxed Boolean, which is null when never set. An if test or any other unboxing of
	 * that null throws NullPointerException.
	 */
	public Boolean getSumario() {
		return sumario;
	}
	public void setCodServico(Integer codServico) {
		this.codServico = codServico;
	}
	public void setDesModelo(String desModelo) {
		this.desModelo = desModelo;
	}
	public void setNumContrato(Integer numContrato) {
		this.numContrato = numContrato;
	}
	public void setNumModelo(Integer numModelo) {
		this.numModelo = numModelo;
	}
	public void setNumPlano(Integer numPlano) {
		this.numPlano = numPlano;
	}
	public void setNumVersao(Integer numVersao) {
		this.numVersao = numVersao;
	}
	public void setSumario(Boolean sumario) {
		this.sumario = sumario;
	}

}
