/*
 * Holds one note's fields as plain getters and setters with no checks, so any field stays null
 * until it is set; callers use the epoch milliseconds of the dates as keys.
 */
package com.dalsazo.notebook.model;

import java.util.Date;

/**
 * One row of the note table; created_date is its key and notebook_created_date links it to its
 * notebook.
 */
public class Note {

	/**
	 * Holds the owning notebook's created date, which is that notebook's key, rather than a
	 * separate id.
	 */
	private Date notebook_created_date;
	private String title;
	private String body;
	private Date created_date;
	private Date modified_date;

	public Date getNotebook_created_date() {
		return notebook_created_date;
	}

	public void setNotebook_created_date(Date notebook_created_date) {
		this.notebook_created_date = notebook_created_date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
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
