/*
 * Serializable bean extending UsuarioAC. It carries a token, confirmation and message codes, many
 * descriptive Strings, addresses, contracts, six Inscricao lists split by kind, four int[] number
 * lists and a list of String maps. Most accessors return or replace the stored references
 * unchanged. getDatAssinaturaFormatada is the only one that derives its value, by reordering the
 * characters of datAssinatura.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class Usuario extends UsuarioAC implements Serializable {
	/**
	 * The underscore carries into getAccess_token and setAccess_token, so property names derived
	 * from accessors come out as access_token.
	 */
	public String access_token;
	public String codConfirmacao;
	public String codMsg;
	public String datAssinatura;
	/**
	 * Stored by setDatAssinaturaFormatada but never read by its getter, which rebuilds the text
	 * from datAssinatura each time.
	 */
	public String datAssinaturaFormatada;
	public String desEmailConfirmacao;
	public String desSenhaAtual;
	public String desSenhaConfirmacao;
	public String desVencimento;
	public String emailNFe;
	public String estadoCivil;
	/**
	 * Primitive flag defaulting to false, written through setPossuiDatacenter or the public field.
	 */
	public boolean possuiDatacenter;
	public String msg;
	public String nomPlano;
	public String numTipoPessoa;
	public String ramoAtividadeProfissao;
	public String rgIe;
	/**
	 * The four int[] lists start null with no default, unlike the ArrayList fields below. Getters
	 * return the arrays themselves, so callers must null-check, and changing an element alters the
	 * stored array.
	 */
	public int[] listaIncricaoFixa;
	public int[] listaIncricaoCelular;
	public int[] listaIncricaoBandaLarga3g;
	public int[] listaIncricaoSuperVia;
	/**
	 * The address and contract lists start empty, so their getters return a usable list on a fresh
	 * object, though setters can still replace them with null.
	 */
	public ArrayList<Endereco> listaEndereco = new ArrayList<Endereco>();
	public ArrayList<Contratos> listaContratos = new ArrayList<Contratos>();
	/**
	 * The six Inscricao lists start empty with capacity 0, which allocates no backing storage
	 * until the first add. Each getter returns the live list, so adding to it changes this object.
	 */
	public ArrayList<Inscricao> listaInscricaoAtivas = new ArrayList<>(0);
	public ArrayList<Inscricao> listaInscricaoCelPos = new ArrayList<>(0);
	public ArrayList<Inscricao> listaInscricaoCelPre = new ArrayList<>(0);
	public ArrayList<Inscricao> listaInscricaoFixPos = new ArrayList<>(0);
	public ArrayList<Inscricao> listaInscricaoFixPre = new ArrayList<>(0);
	public ArrayList<Inscricao> listaInscricaoBandaLarga = new ArrayList<>(0);
	/**
	 * Starts null, unlike the Inscricao lists. Each element is a String-to-String map, and the
	 * LinkedList keeps them in insertion order.
	 */
	public LinkedList<HashMap<String, String>> listaSupervia;
	public String sexo;

	public String getAccess_token() {
		return access_token;
	}
	public String getCodConfirmacao() {
		return codConfirmacao;
	}

	public String getCodMsg() {
		return codMsg;
	}

	public String getDatAssinatura() {
		return datAssinatura;
	}
	
	/**
	 * Expects datAssinatura to hold at least eight characters laid out as year, month, day, and
	 * reorders them to day/month/year: "abcdefgh" becomes "gh/ef/abcd". Characters past the eighth
	 * are dropped. Shorter input throws ArrayIndexOutOfBoundsException. A null value yields "".
	 */
	public String getDatAssinaturaFormatada() {
		// The ten-slot array is allocated even for null input, but the return checks datAssinatura
		// again and gives "" in that case, so the array is discarded.
		char[] data = new char[10];
		 if (datAssinatura != null) {
			 char[] cDatAssinatura = datAssinatura.toCharArray();
			 // Slots 0-1 take source characters 6-7, slots 3-4 take 4-5 and slots 6-9 take 0-3,
			 // with '/' in slots 2 and 5. For "12345678" that yields "78/56/1234".
			 data[0] = cDatAssinatura[6];
			 data[1] = cDatAssinatura[7];
			 data[2] = '/';
			 data[3] = cDatAssinatura[4];
			 data[4] = cDatAssinatura[5];
			 data[5] = '/';
			 data[6] = cDatAssinatura[0];
			 data[7] = cDatAssinatura[1];
			 data[8] = cDatAssinatura[2];
			 data[9] = cDatAssinatura[3];
		 }
		return datAssinatura != null ? new String(data) : "";
	}

	public String getDesEmailConfirmacao() {
		return desEmailConfirmacao;
	}

	public String getDesSenhaAtual() {
		return desSenhaAtual;
	}

	public String getDesSenhaConfirmacao() {
		return desSenhaConfirmacao;
	}

	public String getDesVencimento() {
		return desVencimento;
	}

	public String getEmailNFe() {
		return emailNFe;
	}

	public String getEstadoCivil() {
		return estadoCivil;
	}

	public ArrayList<Contratos> getListaContratos() {
		// Getters for list and array fields return the stored reference, not a copy, so changes
		// made through them show up in this object.
		return listaContratos;
	}
	public ArrayList<Endereco> getListaEndereco() {
		return listaEndereco;
	}
	public int[] getListaIncricaoBandaLarga3g() {
		return listaIncricaoBandaLarga3g;
	}
	public int[] getListaIncricaoCelular() {
		return listaIncricaoCelular;
	}
	public int[] getListaIncricaoFixa() {
		return listaIncricaoFixa;
	}

	public int[] getListaIncricaoSuperVia() {
		return listaIncricaoSuperVia;
	}
	public ArrayList<Inscricao> getListaInscricaoAtivas() {
		return listaInscricaoAtivas;
	}
	public ArrayList<Inscricao> getListaInscricaoBandaLarga() {
		return listaInscricaoBandaLarga;
	}
	public ArrayList<Inscricao> getListaInscricaoCelPos() {
		return listaInscricaoCelPos;
	}
	public ArrayList<Inscricao> getListaInscricaoCelPre() {
		return listaInscricaoCelPre;
	}
	public ArrayList<Inscricao> getListaInscricaoFixPos() {
		return listaInscricaoFixPos;
	}
	public ArrayList<Inscricao> getListaInscricaoFixPre() {
		return listaInscricaoFixPre;
	}
	public LinkedList<HashMap<String, String>> getListaSupervia() {
		return listaSupervia;
	}
	public String getMsg() {
		return msg;
	}

	public String getNomPlano() {
		return nomPlano;
	}

	public String getNumTipoPessoa() {
		return numTipoPessoa;
	}
	public String getRamoAtividadeProfissao() {
		return ramoAtividadeProfissao;
	}
	public String getRgIe() {
		return rgIe;
	}
	public String getSexo() {
		return sexo;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public void setCodConfirmacao(String codConfirmacao) {
		this.codConfirmacao = codConfirmacao;
	}
	public void setCodMsg(String codMsg) {
		this.codMsg = codMsg;
	}

	/**
	 * Accepts any String, but getDatAssinaturaFormatada later needs at least eight characters or
	 * it throws.
	 */
	public void setDatAssinatura(String datAssinatura) {
		this.datAssinatura = datAssinatura;
	}
	
	public void setDatAssinaturaFormatada(String datAssinaturaFormatada) {
		this.datAssinaturaFormatada = datAssinaturaFormatada;
	}
	
	public void setDesEmailConfirmacao(String desEmailConfirmacao) {
		this.desEmailConfirmacao = desEmailConfirmacao;
	}
	public void setDesSenhaAtual(String desSenhaAtual) {
		this.desSenhaAtual = desSenhaAtual;
	}
	public void setDesSenhaConfirmacao(String desSenhaConfirmacao) {
		this.desSenhaConfirmacao = desSenhaConfirmacao;
	}
	public void setDesVencimento(String desVencimento) {
		this.desVencimento = desVencimento;
	}
	public void setEmailNFe(String emailNFe) {
		this.emailNFe = emailNFe;
	}
	public void setEstadoCivil(String estadoCivil) {
		this.estadoCivil = estadoCivil;
	}

	/**
	 * List setters store the reference they receive, so the caller and this object then share one
	 * list. Passing null removes the empty default.
	 */
	public void setListaContratos(ArrayList<Contratos> listaContratos) {
		this.listaContratos = listaContratos;
	}
	public void setListaEndereco(ArrayList<Endereco> listaEndereco) {
		this.listaEndereco = listaEndereco;
	}
	public void setListaIncricaoBandaLarga3g(int[] listaIncricaoBandaLarga3g) {
		this.listaIncricaoBandaLarga3g = listaIncricaoBandaLarga3g;
	}
	public void setListaIncricaoCelular(int[] listaIncricaoCelular) {
		this.listaIncricaoCelular = listaIncricaoCelular;
	}
	public void setListaIncricaoFixa(int[] listaIncricaoFixa) {
		this.listaIncricaoFixa = listaIncricaoFixa;
	}
	public void setListaIncricaoSuperVia(int[] listaIncricaoSuperVia) {
		this.listaIncricaoSuperVia = listaIncricaoSuperVia;
	}
	public void setListaInscricaoAtivas(ArrayList<Inscricao> listaInscricaoAtivas) {
		this.listaInscricaoAtivas = listaInscricaoAtivas;
	}
	public void setListaInscricaoBandaLarga(ArrayList<Inscricao> listaInscricaoBandaLarga) {
		this.listaInscricaoBandaLarga = listaInscricaoBandaLarga;
	}
	public void setListaInscricaoCelPos(ArrayList<Inscricao> listaInscricaoCelPos) {
		this.listaInscricaoCelPos = listaInscricaoCelPos;
	}
	public void setListaInscricaoCelPre(ArrayList<Inscricao> listaInscricaoCelPre) {
		this.listaInscricaoCelPre = listaInscricaoCelPre;
	}
	public void setListaInscricaoFixPos(ArrayList<Inscricao> listaInscricaoFixPos) {
		this.listaInscricaoFixPos = listaInscricaoFixPos;
	}
	public void setListaInscricaoFixPre(ArrayList<Inscricao> listaInscricaoFixPre) {
		this.listaInscricaoFixPre = listaInscricaoFixPre;
	}
	public void setListaSupervia(LinkedList<HashMap<String, String>> listaSupervia) {
		this.listaSupervia = listaSupervia;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setNomPlano(String nomPlano) {
		this.nomPlano = nomPlano;
	}

	public void setNumTipoPessoa(String numTipoPessoa) {
		this.numTipoPessoa = numTipoPessoa;
	}
	
	public void setPossuiDatacenter(boolean possuiDatacenter) {
		this.possuiDatacenter = possuiDatacenter;
	}
	
	public void setRamoAtividadeProfissao(String ramoAtividadeProfissao) {
		this.ramoAtividadeProfissao = ramoAtividadeProfissao;
	}
	
	public void setRgIe(String rgIe) {
		this.rgIe = rgIe;
	}

	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

}
