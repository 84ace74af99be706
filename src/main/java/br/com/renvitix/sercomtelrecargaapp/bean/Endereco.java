/*
 * Serializable bean of eight String fields, each with a getter and setter. With only the default
 * constructor, every field stays null until assigned.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

import java.io.Serializable;

public class Endereco implements Serializable{

	/**
	 * All fields are Strings, including cep and numResidencia, so values keep any leading zeros or
	 * letters exactly as supplied. Nothing here checks or parses them.
	 */
	public String bairro;
	public String cep ;
	public String desComplemento ;
	public String desLocalidade;
	public String desRua ;
	public String letraResidencia ;
	public String numResidencia ;
	public String tipoEndereco;
	
	public String getBairro() {
		return bairro;
	}
	public String getCep() {
		return cep;
	}
	public String getDesComplemento() {
		return desComplemento;
	}
	public String getDesLocalidade() {
		return desLocalidade;
	}
	public String getDesRua() {
		return desRua;
	}
	public String getLetraResidencia() {
		return letraResidencia;
	}
	public String getNumResidencia() {
		return numResidencia;
	}
	public String getTipoEndereco() {
		return tipoEndereco;
	}
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}
	public void setCep(String cep) {
		this.cep = cep;
	}
	/**
	 * Setters store the given reference as is, with no trimming or null check, so a null or blank
	 * argument overwrites any previous value.
	 */
	public void setDesComplemento( String desComplemento) {
		this.desComplemento = desComplemento;
	}
	public void setDesLocalidade(String desLocalidade) {
		this.desLocalidade = desLocalidade;
	}
	public void setDesRua( String desRua) {
		this.desRua = desRua;
	}
	public void setLetraResidencia( String letraResidencia) {
		this.letraResidencia = letraResidencia;
	}
	public void setNumResidencia( String numResidencia) {
		this.numResidencia = numResidencia;
	}
	public void setTipoEndereco(String tipoEndereco) {
		this.tipoEndereco = tipoEndereco;
	}
}
