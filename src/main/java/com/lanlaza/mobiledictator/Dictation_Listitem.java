package com.lanlaza.mobiledictator;

import java.io.Serializable;

/**
 * Dictation_Listitem: one recording of the list, its file name and path.
 */
public class Dictation_Listitem implements Serializable {

	String name;
	String path;

	public Dictation_Listitem(String name, String path) {
		this.name = name;
		this.path = path;
	}

	@Override
	public String toString() {
		return name;
	}
}
