/*
 * Storage contract for the user's own phrases, addressed by position.
 */
package com.talravio.dictionary.model.database;

public abstract class MyPhrases {

	abstract public String[] getAll();
	
	abstract public void delete(int ix);

	abstract public void set(int ix, String text);

	abstract public void add(String text);

	abstract public String get(int ix);

}
