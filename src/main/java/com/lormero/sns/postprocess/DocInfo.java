/*
 * Multi-valued property map for one document: each name maps to a list of string values in
 * insertion order, and adding under an existing name appends rather than replaces.
 */
package com.lormero.sns.postprocess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class DocInfo {

	private HashMap<String, ArrayList<String>> doc = new HashMap<String, ArrayList<String>>();

	public DocInfo() {

	}

	public void addDocPrpt(String key, String value) {
		// Null names are ignored; a null value still registers the name with an empty list, so
		// containsPrptName then returns true.
		if (key == null)
			return;
		ArrayList<String> values = doc.get(key);
		if (values == null) {
			values = new ArrayList<String>();
			doc.put(key, values);
		}
		if (value != null)
			values.add(value);

	}

	public void addDocPrpt(String key, Collection<String> values) {
		if (key == null)
			return;
		ArrayList<String> al = doc.get(key);
		if (al == null) {
			al = new ArrayList<String>();
			doc.put(key, al);
		}
		if (values == null)
			return;
		Iterator<String> ite = values.iterator();
		while (ite.hasNext()) {
			String s = ite.next();
			if (s != null)
				al.add(s);
		}

	}

	public Iterator<String> getDocPrptNamesIte() {
		return doc.keySet().iterator();
	}

	/**
	 * Returns the stored list itself, so changes made through it change the document; an unknown
	 * name gives null.
	 */
	public Collection<String> getDocPrptValues(String prptName) {
		return doc.get(prptName);
	}

	public void clearPrpts() {
		doc.clear();
	}

	public void removePrpt(String prptName) {
		doc.remove(prptName);
	}

	public boolean containsPrptName(String prptName) {
		return doc.keySet().contains(prptName);
	}
}
