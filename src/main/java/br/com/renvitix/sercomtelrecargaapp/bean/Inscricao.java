/*
 * Serializable bean for one Inscricao: phone and number Strings, plan and status text, a
 * String-keyed map of grouped Inscricao objects and a Historico list. getHistorico sorts that list
 * by occurrence date before returning it. getNumTelefoneFormatado derives display text from
 * numTelefone through AppUtils.formatPhone, and the other accessors return fields as stored.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Inscricao implements Serializable{
	public String numTelefone;
	public String numInscricao;
	public String tipo;
	public String numInscricaoAgrupadora;
	public String numTelefoneExibido;
	public String nomPlano;
	public String permanencia;
	public String financeiro;
	public String bandaLarga;
	public String tipoVozDados;
	public String numEmpresa;
	public boolean optanteFatWeb = false;
	/**
	 * Created empty for each instance and returned by reference from getInscricoesAgrupadas, so
	 * callers add entries to this live map. There is no setter to replace it.
	 */
	public HashMap<String, Inscricao> inscricoesAgrupadas = new HashMap<String, Inscricao>();
	/**
	 * Null until assigned through the public field, since no setter exists. getHistorico returns
	 * it untouched when it is null or empty.
	 */
	public List<Historico> historico;
	public String telInscFormatado = "";
	public String telFormatado = "";
	public boolean ultimaOpcaoHistorico = false;
	public boolean hasHistorico = false;
	
	public String getBandaLarga() {
		return bandaLarga;
	}
	
	public String getFinanceiro() {
		return financeiro;
	}
	
	public boolean getHasHistorico() {
		return hasHistorico;
	}
	
	public List<Historico> getHistorico() {
		// Sorts the stored list in place on every call, so the field itself is reordered and the
		// list must be modifiable. An unmodifiable list throws UnsupportedOperationException.
		if(historico != null && historico.size() > 0){
			Collections.sort(historico, new Comparator() {
			    public int compare(Object o1, Object o2) {
			        Date x1 = ((Historico) o1).getDataOcorrencia();
			        Date x2 = ((Historico) o2).getDataOcorrencia();
			        // Orders ascending by dataOcorrencia, oldest first. Collections.sort is
			        // stable, so entries with equal dates keep their prior order, and any null
			        // date throws NullPointerException.
			        if (x1.after(x2)){
			            return 1;
			        }else if(x1.before(x2)){
			            return -1;
			        }else{
			        	return 0;
			        }
			    }
			});
		}
		
		return historico;
	}
	
	public HashMap<String, Inscricao> getInscricoesAgrupadas() {
		return inscricoesAgrupadas;
	}
	
	public String getNomPlano() {
		return nomPlano;
	}
	
	public String getNumEmpresa() {
		return numEmpresa;
	}
	
	public String getNumInscricao() {
		return numInscricao;
	}
	
	public String getNumInscricaoAgrupadora() {
		return numInscricaoAgrupadora;
	}
	
	public String getNumTelefone() {
		return numTelefone;
	}
	
	public String getNumTelefoneFormatado() {
		String formato =  null;
		// Numbers of ten or more characters go through AppUtils.formatPhone. Anything shorter,
		// such as "4399", is returned unchanged, and null becomes an empty string.
		if (numTelefone != null && numTelefone.length() >= 10) {
			formato = AppUtils.formatPhone(numTelefone);
		}
		else {
			formato = (numTelefone == null) ? "" : numTelefone;
		}
		return formato;
	}
	
	public String getPermanencia() {
		return permanencia;
	}
	
	public String getTelFormatado() {
		return telFormatado;
	}

	public String getTelInscFormatado() {
		return telInscFormatado;
	}

	public String getTipo() {
		return tipo;
	}

	public String getTipoVozDados() {
		return tipoVozDados;
	}

	public boolean getUltimaOpcaoHistorico() {
		return ultimaOpcaoHistorico;
	}

	public void setBandaLarga(String bandaLarga) {
		this.bandaLarga = bandaLarga;
	}
	
	public void setFinanceiro(String financeiro) {
		this.financeiro = financeiro;
	}
	
	public void setHasHistorico(boolean hasHistorico) {
		this.hasHistorico = hasHistorico;
	}
	
	public void setNomPlano(String nomPlano) {
		this.nomPlano = nomPlano;
	}
	
	public void setNumEmpresa(String numEmpresa) {
		this.numEmpresa = numEmpresa;
	}
	
	public void setNumInscricao(String numInscricao) {
		this.numInscricao = numInscricao;
	}
	
	public void setNumInscricaoAgrupadora(String numInscricaoAgrupadora) {
		this.numInscricaoAgrupadora = numInscricaoAgrupadora;
	}
	
	public void setNumTelefone(String numTelefone) {
		this.numTelefone = numTelefone;
	}
	
	/**
	 * Writes numTelefoneExibido, which getNumTelefoneFormatado does not read, because that getter
	 * recomputes from numTelefone.
	 */
	public void setNumTelefoneFormatado(String numTelefoneExibido) {
		this.numTelefoneExibido = numTelefoneExibido;
	}
	
	public void setOptanteFatWeb(boolean optanteFatWeb) {
		this.optanteFatWeb = optanteFatWeb;
	}
	
	public void setPermanencia(String permanencia) {
		this.permanencia = permanencia;
	}
	
	public void setTelFormatado(String telFormatado) {
		this.telFormatado = telFormatado;
	}
	
	public void setTelInscFormatado(String telInscFormatado) {
		this.telInscFormatado = telInscFormatado;
	}
	
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	
	public void setTipoVozDados(String tipoVozDados) {
		this.tipoVozDados = tipoVozDados;
	}
	
	public void setUltimaOpcaoHistorico(boolean ultimaOpcaoHistorico) {
		this.ultimaOpcaoHistorico = ultimaOpcaoHistorico;
	}
	
	@Override
	public String toString() {
		// Joins the two numbers with " - ", so "123" and "4399" give "123 - 4399", and an unset
		// field prints as "null".
		return (numInscricao + " - " + numTelefone);
	}
}
