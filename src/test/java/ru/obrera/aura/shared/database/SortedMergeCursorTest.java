/*
 * Tests SortedMergeCursor, which interleaves several cursors by a date column and adds a column
 * naming each row's source cursor. cursor() builds a MatrixCursor of _id and date with ids
 * counting from 0. rows() walks the merged cursor and prints source:_id pairs, so the expected
 * strings show both order and origin.
 */
package ru.obrera.aura.shared.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SortedMergeCursorTest {

	private static MatrixCursor cursor(long... dates) {
		MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "date"});
		for (int i = 0; i < dates.length; i++) cursor.addRow(new Object[]{i, dates[i]});
		return cursor;
	}

	/**
	 * Reads the whole cursor as "source:_id" in its order, from each row's merged_id.
	 */
	private static String rows(Cursor merged) {
		StringBuilder rows = new StringBuilder();
		int source = merged.getColumnIndex(SortedMergeCursor.CURSOR_ID_COLUMN);
		for (merged.moveToFirst(); !merged.isAfterLast(); merged.moveToNext())
			rows.append(merged.getInt(source)).append(':').append(merged.getLong(0)).append(' ');
		return rows.toString().trim();
	}

	@Test
	public void rowsComeInMergedOrderWithTheirSource() {
		Cursor first = cursor(10, 40, 60);
		SortedMergeCursor merged = new SortedMergeCursor(RuntimeEnvironment.getApplication(),
				new Cursor[]{first, cursor(20, 30, 50)}, "date", true, false);

		assertEquals(6, merged.getCount());
		assertEquals(2, merged.getColumnIndex(SortedMergeCursor.CURSOR_ID_COLUMN));
		// Ascending by date, 10, 20, 30, 40, 50 and 60 come from cursors 0, 1, 1, 0, 1 and 0.
		assertEquals("0:0 1:0 1:1 0:1 1:2 0:2", rows(merged));
		// Moving back reads the rows already merged; a jump forward merges up to it.
		merged.moveToPosition(2);
		// Position 2 is date 30, the second row of cursor 1, whose source column reads "1".
		assertEquals(30, merged.getLong(1));
		assertEquals("1", merged.getString(2));
		merged.moveToPosition(-1);
		// Going before the start and then jumping to 4 reaches date 50.
		merged.moveToPosition(4);
		assertEquals(50, merged.getLong(1));
		merged.close();
		// Closing the merged cursor also closes its source cursors.
		assertTrue(first.isClosed());
	}

	@Test
	public void descendingDatesInSecondsAndMillisecondsMergeAsOne() {
		long now = System.currentTimeMillis();
		SortedMergeCursor merged = new SortedMergeCursor(RuntimeEnvironment.getApplication(),
				new Cursor[]{cursor(now / 1000 - 60, now / 1000 - 180), cursor(now - 120000)}, "date", false, true);

		assertEquals("0:0 1:0 0:1", rows(merged));
		merged.close();
	}
}
