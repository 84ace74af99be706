/*
 * Serializable bean for one entry: date, time, operation code, type, description and email Strings
 * plus an ExtratoPreSaldo list. Two getters return derived text: a date reformatted by
 * AppUtils.formatDate and a label built from the operation code. The rest return fields unchanged.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ExtratoPre implements Serializable {

	public String email;

	public String dataMovimento;

	public String horaMovimento;

	public String tipoOperacao;            //C OU D

	public String tipoMovimento;

	public String desMovimento;

	/**
	 * Starts null and is filled only through setListaSaldo or the field. The getter hands back
	 * that same list, not a copy.
	 */
	public ArrayList<ExtratoPreSaldo> listaSaldo;

	public ExtratoPre() {}

	public String getDataMovimento() {
		return dataMovimento;
	}

	public String getDataMovimentoFormatado() {
		return AppUtils.formatDate(dataMovimento);
	}

	public String getDesMovimento() {
		return desMovimento;
	}

	public String getEmail() {
		return email;
	}

	public String getHoraMovimento() {
		return horaMovimento;
	}

	public ArrayList<ExtratoPreSaldo> getListaSaldo() {
		return listaSaldo;
	}

	public String getTipoMovimento() {
		return tipoMovimento;
	}

	public String getTipoOperacao() {
		// Only the exact value "C" maps to "Crédito", and "D", lowercase "c", an empty string or
		// any other code all yield "Débito". A null tipoOperacao throws NullPointerException here.
		if( tipoOperacao.equals("C") ){
			return "Crédito";

		}
		return "Débito";
	}

	public void setDataMovimento(String dataMovimento) {
		this.dataMovimento = dataMovimento;
	}

	public void setDesMovimento(String desMovimento) {
		this.desMovimento = desMovimento;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setHoraMovimento(String horaMovimento) {
		this.horaMovimento = horaMovimento;
	}

	public void setListaSaldo(ArrayList<ExtratoPreSaldo> listaSaldo) {
		this.listaSaldo = listaSaldo;
	}

	public void setTipoMovimento(String tipoMovimento) {
		this.tipoMovimento = tipoMovimento;
	}

	public void setTipoOperacao(String tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

}
