/*
 * Imports notebooks and notes from an XML export into the local database through SQLHelper.
 * importFile walks database elements, then table elements identified by their name attribute, then
 * entry elements, then column elements. It fills one Notebook or Note per entry from the column
 * text. Each record is inserted if its created date is unknown, and otherwise updated when the
 * store judges it latest or matched. The six resulting counts are returned as a readable summary.
 */
package com.dalsazo.notebook;

import android.content.Context;
import android.util.Log;

import com.dalsazo.notebook.helpers.CommonFunctions;
import com.dalsazo.notebook.helpers.SQLHelper;
import com.dalsazo.notebook.helpers.XMLParser;
import com.dalsazo.notebook.model.Note;
import com.dalsazo.notebook.model.Notebook;

import java.util.Date;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Util {
	
	/**
	 * Used in the shown code only to build the SQLHelper that the import reads and writes through.
	 */
	Context mContext;
	SQLHelper objSQLHelper;

	public Util(Context mContext) {
		this.mContext = mContext;
		objSQLHelper = new SQLHelper(this.mContext);
	}
	
	protected String importFile(String imported_xml_data) {
		NodeList table = XMLParser.getDomElement(imported_xml_data).getElementsByTagName("database");
		// Counters for the summary; an entry that is neither new, latest nor matched is left
		// unchanged and counted nowhere.
		int note_matched = 0, note_new = 0, note_updated = 0;
		int notebook_matched = 0, notebook_new = 0, notebook_updated = 0;
		for(int i = 0; i < table.getLength(); i++)        		
		{
			NodeList models = table.item(i).getChildNodes();
			for (int j = 0; j < models.getLength(); j++)	//Loop for All Tables 
			{
				Node table_node = models.item(j);
				// Text and comment nodes between elements are skipped at each level by this node
				// type check.
				if (table_node.getNodeType() == Node.ELEMENT_NODE) 
				{
					NodeList entry = table_node.getChildNodes();
					NamedNodeMap table_attr = table_node.getAttributes();	
					Node table_name = table_attr.getNamedItem("name");
					
					// matches treats its argument as a regular expression that must cover the
					// whole value, so only a name of exactly notebook is taken here.
					if (table_name.getNodeValue().matches("notebook")) 
	        		{
						for(int k = 0; k < entry.getLength(); k++)       //Loop for Notebook Entries 
						{
							Node entry_node = entry.item(k);
							if (entry_node.getNodeType() == Node.ELEMENT_NODE) 
							{
								Notebook notebook = new Notebook();
								NodeList columns = entry_node.getChildNodes();
								for(int l = 0; l < columns.getLength(); l++)       //Loop for Notebook Values 
								{
									Node entry_column = columns.item(l);
									if (entry_column.getNodeType() == Node.ELEMENT_NODE) 
									{
										NamedNodeMap column_attr = entry_column.getAttributes();
										Node column_name = column_attr.getNamedItem("name");
										if(column_name.getNodeValue().matches("name"))
				        				{
											// An empty element has no text child, so the name
											// falls back to the empty string instead of reading
											// item(0).
											notebook.setName(entry_column.getChildNodes().getLength() > 0 ? entry_column.getChildNodes().item(0).getNodeValue() : "");
				        				}
										else if(column_name.getNodeValue().matches("created_date"))
				        				{
											notebook.setCreated_date(new Date(Long.valueOf(entry_column.getChildNodes().item(0).getNodeValue())));
				        				}
								    	else if(column_name.getNodeValue().matches("modified_date"))
								    	{
											// A modified_date column holding the text null leaves
											// the field unset; any other text is parsed as epoch
											// milliseconds.
											if(!entry_column.getChildNodes().item(0).getNodeValue().matches("null"))
												notebook.setModified_date(new Date(Long.valueOf(entry_column.getChildNodes().item(0).getNodeValue())));
								    	}
									}
								}
								// The created date serves as the notebook's key. For example, an
								// entry with created_date 1000 that no stored notebook has is
								// inserted and counted as new. If one exists, isNotebookLatest is
								// checked first and then isNotebookMatched, and the first true
								// check decides which counter rises.
								if(!objSQLHelper.isNotebookExists(notebook.getCreated_date().getTime())) {
									objSQLHelper.insertNotebook(notebook);
									notebook_new++;
								} else if (objSQLHelper.isNotebookLatest(notebook)) {
									objSQLHelper.updateNotebook(notebook);
									notebook_updated++;
								} else if (objSQLHelper.isNotebookMatched(notebook)) {
									objSQLHelper.updateNotebook(notebook);
									notebook_matched++;
								}
							}
						}
	        		}
					// This is a separate if rather than else if, but exact matching means one
					// table element enters at most one of the two branches.
					if (table_name.getNodeValue().matches("note")) 
	        		{
						for(int k = 0; k < entry.getLength(); k++)       //Loop for Note Entries 
						{
							Node entry_node = entry.item(k);
							if (entry_node.getNodeType() == Node.ELEMENT_NODE) 
							{
								Note note = new Note();
								NodeList columns = entry_node.getChildNodes();
								for(int l = 0; l < columns.getLength(); l++)       //Loop for Note Values 
								{
									Node entry_column = columns.item(l);
									if (entry_column.getNodeType() == Node.ELEMENT_NODE) 
									{
										NamedNodeMap column_attr = entry_column.getAttributes();
										Node column_name = column_attr.getNamedItem("name");
										// notebook_created_date ties the note to its parent
										// notebook by that notebook's created date.
										if(column_name.getNodeValue().matches("notebook_created_date"))
				        				{
											note.setNotebook_created_date(new Date(Long.valueOf(entry_column.getChildNodes().item(0).getNodeValue())));
				        				}
										else if(column_name.getNodeValue().matches("title"))
				        				{
											note.setTitle(entry_column.getChildNodes().getLength() > 0 ? entry_column.getChildNodes().item(0).getNodeValue() : "");
				        				}
										else if(column_name.getNodeValue().matches("body"))
				        				{
											note.setBody(entry_column.getChildNodes().getLength() > 0 ? entry_column.getChildNodes().item(0).getNodeValue() : "");
				        				}
										else if(column_name.getNodeValue().matches("created_date"))
				        				{
											note.setCreated_date(new Date(Long.valueOf(entry_column.getChildNodes().item(0).getNodeValue())));
				        				}
								    	else if(column_name.getNodeValue().matches("modified_date"))
								    	{
											if(!entry_column.getChildNodes().item(0).getNodeValue().matches("null"))
												note.setModified_date(new Date(Long.valueOf(entry_column.getChildNodes().item(0).getNodeValue())));
								    	}
									}
								}
								// Uses the same order as notebooks (insert, then update if latest,
								// then update if matched), keyed by the note's created date.
								if(!objSQLHelper.isNoteExists(note.getCreated_date().getTime())) {
									objSQLHelper.insertNote(note);
									note_new++;
								} else if (objSQLHelper.isNoteLatest(note)) {
									objSQLHelper.updateNote(note);
									note_updated++;
								} else if (objSQLHelper.isNoteMatched(note)) {
									objSQLHelper.updateNote(note);
									note_matched++;
								}
							}
						}
	        		}
				}
			}
		}
		Log.d(CommonFunctions.TAG, "");
		// Produces six lines such as "Notebook Matched: 0", one per counter, with notebooks first.
		String msg = "Notebook Matched: " + notebook_matched + "\nNotebook New: " + notebook_new +
				"\nNotebook Updated: " + notebook_updated + "\nNote Matched: " + note_matched +
				"\nNote New: " + note_new + "\nNote Updated: " + note_updated;
		Log.d(CommonFunctions.TAG, msg);
		return msg;
	}
}
