package com.example.xiaopangact.util;

/**
 * One row of CustomSideBarAdapter: an entry, or a letter header when its id is "0".
 */
public class Content {
	private String id;
	private String name;
	private String letter;

	public Content(String id, String name, String letter) {
		this.id = id;
		this.name = name;
		this.letter = letter;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLetter() {
		return letter;
	}
}
