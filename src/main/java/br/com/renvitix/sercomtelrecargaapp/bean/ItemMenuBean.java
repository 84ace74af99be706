/*
 * Carries the three constructor values to the getters unchanged. Nothing is validated or
 * defaulted, so a null title or description is stored and returned as null.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

import java.io.Serializable;

/**
 * Linha de menu/lista: ícone, título e descrição. Fixa na construção; Serializable porque viaja
 * nos intents dentro de um ArrayList.
 */
public class ItemMenuBean implements Serializable {

	private int icone;
	private String titulo;
	private String descricao;

	public ItemMenuBean(int icone, String titulo, String descricao) {
		this.icone = icone;
		this.titulo = titulo;
		this.descricao = descricao;
	}

	public int getIcone() {
		return icone;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getDescricao() {
		return descricao;
	}
}
