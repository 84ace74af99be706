/*
 * Serializable holder of three Strings, numTelefone, numInscricao and prePos. The constructor sets
 * all three together, and setters or the public fields can change them later.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

import java.io.Serializable;

public class CelularSpinner implements Serializable{
	public String numTelefone;
	public String numInscricao;
	public String prePos;
	
	public CelularSpinner(String numTelefone, String numInscricao, String prePos) {
		this.numTelefone = numTelefone;
		this.numInscricao = numInscricao;
		this.prePos = prePos;
	}
	
	public String getNumInscricao() {
		return numInscricao;
	}

	public String getNumTelefone() {
		return numTelefone;
	}

	public String getPrePos() {
		return prePos;
	}

	public void setNumInscricao(String numInscricao) {
		this.numInscricao = numInscricao;
	}
	
	public void setNumTelefone(String numTelefone) {
		this.numTelefone = numTelefone;
	}
	
	public void setPrePos(String prePos) {
		this.prePos = prePos;
	}
	
	/**
	 * Returns numTelefone alone, so anything that renders the object through toString shows just
	 * that value, or null when it is unset.
	 */
	@Override
	public String toString() {
		return numTelefone;
	}

}
