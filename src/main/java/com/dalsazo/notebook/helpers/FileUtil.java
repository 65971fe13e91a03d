/*
 * Reads a whole text file at a given path into one string.
 */
package com.dalsazo.notebook.helpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtil {
	
	/**
	 * Adds a newline after every line, so a last line without one gains it. On any read error,
	 * including a missing file, it returns the text read so far, which may be empty.
	 */
	public static String readFileFromExternalStorage(String fileName){
		File file = new File(fileName);
		StringBuilder text = new StringBuilder();
	    try (BufferedReader br = new BufferedReader(new FileReader(file))) {
	        String line;
	        while ((line = br.readLine()) != null) {
	            text.append(line);
	            text.append('\n');
	        }
	    }
	    catch (IOException e) {
	    }
	    return text.toString();
	}
	
}
