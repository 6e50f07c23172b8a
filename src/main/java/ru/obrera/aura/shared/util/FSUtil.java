/*
 * readInt opens the file afresh on each call and returns -1 on any failure. Callers must check
 * ERRSTR to tell a failure from a file that really holds -1.
 */
package ru.obrera.aura.shared.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

// Reads an integer from the first line of a file; errors are described in ERRSTR
public class FSUtil {
	public String ERRSTR = "OK";
	private String filename;

	public FSUtil(String file) {
		filename = file;
	}

	public int readInt() {
		FileReader fReader = null;
		BufferedReader bReader = null;
		int result = -1;
		try {
			fReader = new FileReader(filename);
			bReader = new BufferedReader(fReader);
			
			// Reset only once the file has opened, so every exception path below leaves its own
			// message.
			ERRSTR = "OK";
			// An empty file yields a null line, and padded or non-numeric text fails too. Both
			// reach the NumberFormatException branch.
			result = Integer.valueOf(bReader.readLine());
		} catch (FileNotFoundException e) {
			ERRSTR = "File doesn't exist: " + filename;
		} catch (IOException e) {
			ERRSTR = "Error reading file: " + filename;
		} catch (NumberFormatException e) {
			ERRSTR = "Error integer int file: " + filename;
		} finally {
			// Closing the BufferedReader also closes the FileReader it wraps.
			if(bReader != null) try { bReader.close(); } catch (IOException e) { }
		}

		return result;
	}

}
