/*
 * Checks that FSUtil reads an integer from the first line of a file. It reports failure as -1
 * together with a message in ERRSTR that says why. Files are written into a per-test temporary
 * folder.
 */
package ru.obrera.aura.shared.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FSUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the given text to a new temporary file and returns it; JUnit's rule deletes the file
	 * after the test.
	 */
	private File file(String text) throws IOException {
		File file = folder.newFile();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	@Test
	public void readsTheFirstLineOrTellsWhyNot() throws IOException {
		FSUtil counter = new FSUtil(file("1234567\n").getPath());
		assertEquals(1234567, counter.readInt());
		// After a successful read, ERRSTR holds "OK", so callers can check it even when the value
		// itself looks plausible.
		assertEquals("OK", counter.ERRSTR);

		String missing = new File(folder.getRoot(), "charge_counter").getPath();
		FSUtil absent = new FSUtil(missing);
		// Both a missing file and non-numeric text give -1; only the message in ERRSTR tells the
		// two apart.
		assertEquals(-1, absent.readInt());
		assertEquals("File doesn't exist: " + missing, absent.ERRSTR);

		String text = file("full\n").getPath();
		FSUtil notNumber = new FSUtil(text);
		assertEquals(-1, notNumber.readInt());
		assertEquals("Error integer int file: " + text, notNumber.ERRSTR);
	}
}
