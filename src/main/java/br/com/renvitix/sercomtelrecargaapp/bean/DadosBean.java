/*
 * Carries thirteen string values as a plain mutable object: every accessor passes the value
 * straight through without checks or conversion, so null, empty or untrimmed strings are stored
 * and returned exactly as given, and any code may also read or write the fields directly.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

import java.io.Serializable;

/**
 * Serializable holder of string fields. Several fields have only a setter (tipo, data, hora, erro,
 * token, versao, origem), so they can be read only through the public fields.
 */
public class DadosBean implements Serializable {
    /**
     * All fields start as null and none is transient, so default Java serialization writes every
     * one of them; a direct field write is also what the matching getter, where there is one,
     * returns.
     */
    public String tipo;
    public String data;
    public String hora;
    public String status;
    public String erro;
    public String token;
    public String nome;
    public String versao;
    public String origem;
    public String url;
    public String descricao;
    public String codigo;
    public String mensagem;

    public String getMensagem() {
        return this.mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getNome() {
        return this.nome;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getCodigo() {
        return this.codigo;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getStatus() {
        return this.status;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public void setErro(String erro) {
        this.erro = erro;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescricao() {
        return this.descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
