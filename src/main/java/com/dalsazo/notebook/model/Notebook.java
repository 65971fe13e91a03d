/*
 * Plain holder for a notebook row, with no checks on any field.
 */
package com.dalsazo.notebook.model;

import java.util.Date;

/**
 * One row of the notebook table; created_date is its key.
 */
public class Notebook {

	private String name;
	/**
	 * Set by the caller; nothing here fills it in, so a new Notebook has none until
	 * setCreated_date is called.
	 */
	private Date created_date;
	private Date modified_date;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreated_date() {
		return created_date;
	}

	public void setCreated_date(Date created_date) {
		this.created_date = created_date;
	}

	public Date getModified_date() {
		return modified_date;
	}

	public void setModified_date(Date modified_date) {
		this.modified_date = modified_date;
	}
}
