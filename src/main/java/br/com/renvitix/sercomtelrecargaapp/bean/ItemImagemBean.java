/*
 * Pairs an int icon value with a text. Both are fixed by the constructor and can only be read
 * afterwards.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

public class ItemImagemBean {

	private int icone;
	private String text;
	
	public ItemImagemBean(int icone, String texto) {
		this.icone = icone;
		this.text = texto;
	}
	
	public int getIcone() {
		return icone;
	}
	
	public String getText() {
		return text;
	}
}
