/*
 * Serializable bean holding two Integer numbers, telefone, apelido and ativado Strings, and an
 * attached Resposta. equals and hashCode use the first five of these and leave resposta out.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

import java.io.Serializable;

public class TelefoneFavoritoRecarga implements Serializable{
	private Integer numeroInscricao;
	private Integer numeroWebUsuario;
	private String telefone;
	private String apelido;
	/**
	 * Held as a String, so its values are whatever the caller stores. Nothing here compares it
	 * against fixed codes.
	 */
	private String ativado;
	/**
	 * Excluded from equals and hashCode, so two entries that differ only in the attached Resposta
	 * are equal and hash alike.
	 */
	private Resposta resposta;
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TelefoneFavoritoRecarga other = (TelefoneFavoritoRecarga) obj;
		if (apelido == null) {
			if (other.apelido != null)
				return false;
		} else if (!apelido.equals(other.apelido))
			return false;
		if (ativado == null) {
			if (other.ativado != null)
				return false;
		} else if (!ativado.equals(other.ativado))
			return false;
		if (numeroInscricao == null) {
			if (other.numeroInscricao != null)
				return false;
		} else if (!numeroInscricao.equals(other.numeroInscricao))
			return false;
		if (numeroWebUsuario == null) {
			if (other.numeroWebUsuario != null)
				return false;
		} else if (!numeroWebUsuario.equals(other.numeroWebUsuario))
			return false;
		if (telefone == null) {
			if (other.telefone != null)
				return false;
		} else if (!telefone.equals(other.telefone))
			return false;
		return true;
	}

	public String getApelido() {
		return apelido;
	}
	public String getAtivado() {
		return ativado;
	}
	public Integer getNumeroInscricao() {
		return numeroInscricao;
	}
	public Integer getNumeroWebUsuario() {
		return numeroWebUsuario;
	}
	public Resposta getResposta() {
		return resposta;
	}
	public String getTelefone() {
		return telefone;
	}

	@Override
	public int hashCode() {
		// Mirrors equals over the same five fields, with nulls contributing 0, so all-null gives
		// 31^5 = 28629151. Changing any of these fields while the object is a HashSet element or
		// HashMap key leaves it under its old hash and unreachable there.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((apelido == null) ? 0 : apelido.hashCode());
		result = prime * result + ((ativado == null) ? 0 : ativado.hashCode());
		result = prime * result + ((numeroInscricao == null) ? 0 : numeroInscricao.hashCode());
		result = prime * result + ((numeroWebUsuario == null) ? 0 : numeroWebUsuario.hashCode());
		result = prime * result + ((telefone == null) ? 0 : telefone.hashCode());
		return result;
	}

	public void setApelido(String apelido) {
		this.apelido = apelido;
	}
	public void setAtivado(String ativado) {
		this.ativado = ativado;
	}
	public void setNumeroInscricao(Integer numeroInscricao) {
		this.numeroInscricao = numeroInscricao;
	}
	public void setNumeroWebUsuario(Integer numeroWebUsuario) {
		this.numeroWebUsuario = numeroWebUsuario;
	}
	public void setResposta(Resposta resposta) {
		this.resposta = resposta;
	}
	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
}
