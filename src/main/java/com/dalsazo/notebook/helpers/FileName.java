/*
 * Lists log categories; SQLHelper passes QUERY with SQL text and INFO with caught errors.
 */
package com.dalsazo.notebook.helpers;

public enum FileName {
	ERROR, QUERY, UNCAUGHT, INFO, TIMER;
}
