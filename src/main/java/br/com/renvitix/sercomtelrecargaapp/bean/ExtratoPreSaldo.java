/*
 * Serializable bean holding nomeSaldo, unidadeSaldo, an expiry Date, Float movement and balance
 * values, and four preformatted Strings. equals and hashCode compare only the five raw fields. The
 * expiry text is derived from the Date on each call, while the other formatted Strings are
 * returned as stored.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExtratoPreSaldo implements Serializable{
	
	public String nomeSaldo;
	
	public String unidadeSaldo;
	
	public Date dataExpiracao;
	
	public Float valorMovimento;
	
	public Float valorSaldo;

	/**
	 * These four Strings are plain stored values with no link to the raw fields. Only
	 * dataExpiracaoFormatado has a computed counterpart, and its getter ignores this stored copy.
	 */
	public String numTelefoneFormatado;
	public String dataExpiracaoFormatado;
	public String valorMovimentoFormatado;
	public String valorSaldoFormatado;
	
	public ExtratoPreSaldo(){}

	@Override
	public boolean equals(Object obj) {
		// Equality covers dataExpiracao, nomeSaldo, unidadeSaldo, valorMovimento and valorSaldo,
		// and two nulls count as equal. The four formatted Strings are left out, so objects that
		// differ only in display text compare equal.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExtratoPreSaldo other = (ExtratoPreSaldo) obj;
		if (dataExpiracao == null) {
			if (other.dataExpiracao != null)
				return false;
		} else if (!dataExpiracao.equals(other.dataExpiracao))
			return false;
		if (nomeSaldo == null) {
			if (other.nomeSaldo != null)
				return false;
		} else if (!nomeSaldo.equals(other.nomeSaldo))
			return false;
		if (unidadeSaldo == null) {
			if (other.unidadeSaldo != null)
				return false;
		} else if (!unidadeSaldo.equals(other.unidadeSaldo))
			return false;
		// Float.equals compares bit patterns, so 0.0f and -0.0f count as different while two NaN
		// values count as equal.
		if (valorMovimento == null) {
			if (other.valorMovimento != null)
				return false;
		} else if (!valorMovimento.equals(other.valorMovimento))
			return false;
		if (valorSaldo == null) {
			if (other.valorSaldo != null)
				return false;
		} else if (!valorSaldo.equals(other.valorSaldo))
			return false;
		return true;
	}

	public Date getDataExpiracao() {
		return dataExpiracao;
	}

	public String getDataExpiracaoFormatado() {
		// Builds a fresh SimpleDateFormat with pattern dd/MM/yyyy on each call, using the default
		// time zone, so day and month come out zero-padded. A null date gives an empty string.
		return  (dataExpiracao != null) ? (new SimpleDateFormat("dd/MM/yyyy")).format( dataExpiracao) : "";
	}

	public String getNomeSaldo() {
		return nomeSaldo;
	}

	public String getNumTelefoneFormatado() {
		return numTelefoneFormatado;
	}

	public String getUnidadeSaldo() {
		return unidadeSaldo;
	}

	public Float getValorMovimento() {
		return valorMovimento;
	}

	public String getValorMovimentoFormatado() {
		return valorMovimentoFormatado;
	}

	public Float getValorSaldo() {
		return valorSaldo;
	}

	public String getValorSaldoFormatado() {
		return valorSaldoFormatado;
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields in the same order as equals, each null adding 0, so equal
		// objects share a hash. With all five null the result is 31^5 = 28629151. Changing any of
		// these fields after the object is inserted into a hash set or map leaves the entry under
		// its old hash.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((dataExpiracao == null) ? 0 : dataExpiracao.hashCode());
		result = prime * result
				+ ((nomeSaldo == null) ? 0 : nomeSaldo.hashCode());
		result = prime * result
				+ ((unidadeSaldo == null) ? 0 : unidadeSaldo.hashCode());
		result = prime * result
				+ ((valorMovimento == null) ? 0 : valorMovimento.hashCode());
		result = prime * result
				+ ((valorSaldo == null) ? 0 : valorSaldo.hashCode());
		return result;
	}

	public void setDataExpiracao(Date dataExpiracao) {
		this.dataExpiracao = dataExpiracao;
	}

	public void setDataExpiracaoFormatado(String dataExpiracaoFormatado) {
		this.dataExpiracaoFormatado = dataExpiracaoFormatado;
	}

	public void setNomeSaldo(String nomeSaldo) {
		this.nomeSaldo = nomeSaldo;
	}

	public void setNumTelefoneFormatado(String numTelefoneFormatado) {
		this.numTelefoneFormatado = numTelefoneFormatado;
	}

	public void setUnidadeSaldo(String unidadeSaldo) {
		this.unidadeSaldo = unidadeSaldo;
	}

	public void setValorMovimento(Float valorMovimento) {
		this.valorMovimento = valorMovimento;
	}

	public void setValorMovimentoFormatado(String valorMovimentoFormatado) {
		this.valorMovimentoFormatado = valorMovimentoFormatado;
	}

	public void setValorSaldo(Float valorSaldo) {
		this.valorSaldo = valorSaldo;
	}

	public void setValorSaldoFormatado(String valorSaldoFormatado) {
		this.valorSaldoFormatado = valorSaldoFormatado;
	}

}
