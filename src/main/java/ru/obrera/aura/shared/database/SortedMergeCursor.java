/*
 * Merges several cursors into one stream ordered by a shared numeric column, like a k-way merge,
 * and appends a virtual merged_id column that reports which source cursor the current row came
 * from. Each merged position is resolved lazily: selectCursor sorts the source indexes by their
 * current row values, takes the smallest (or the largest when descending), and records the choice
 * in positions. A later move to a recorded position jumps straight to it, while a move past the
 * recorded range replays from the remembered next rows.
 */
package ru.obrera.aura.shared.database;

import android.content.Context;
import android.database.Cursor;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class SortedMergeCursor extends AuraMergeCursor {

    public static final String CURSOR_ID_COLUMN = "merged_id";

    private String sortColumn;
    private boolean ascending;
    private boolean dateColumn;
    /**
     * Index of the virtual merged_id column. It equals the selected cursor's own column count, so
     * it comes right after the last real column.
     */
    private int columnId = 0;
    private int cursorId;
    /**
     * For each source, the row that holds its next unconsumed value.
     */
    private int[] lastPositions;
    /**
     * Source indexes, sorted in place by qSort and kept between calls.
     */
    private int[] order;
    private Map<Integer, Pos> positions = new TreeMap<Integer, Pos>();

    public SortedMergeCursor(Context ctx, Cursor[] cursors, String sortColumn, boolean ascending, boolean dateColumn) {
        super(cursors);
        this.sortColumn = sortColumn;
        this.ascending = ascending;
        this.dateColumn = dateColumn;

        lastPositions = new int[mCursors.length];
        order = new int[mCursors.length];

        resetCursors();
    }

    public String getString(int column) {
        return column == columnId ? Integer.toString(cursorId) : super.getString(column);
    }

    public short getShort(int column) {
        return column == columnId ? (short) cursorId : mCursor.getShort(column);
    }

    public int getInt(int column) {
        return column == columnId ? cursorId : mCursor.getInt(column);
    }

    public long getLong(int column) {
        return column == columnId ? cursorId : mCursor.getLong(column);
    }

    public float getFloat(int column) {
        return column == columnId ? cursorId : mCursor.getFloat(column);
    }

    public double getDouble(int column) {
        return column == columnId ? cursorId : mCursor.getDouble(column);
    }

    public boolean isNull(int column) {
        return column == columnId ? false : mCursor.isNull(column);
    }

    public byte[] getBlob(int column) {
        return column == columnId ? new byte[]{(byte) cursorId} : mCursor.getBlob(column);
    }

    public String[] getColumnNames() {
        String[] ret = super.getColumnNames();
        String[] merged = new String[ret.length + 1];
        System.arraycopy(ret, 0, merged, 0, ret.length);
        merged[ret.length] = CURSOR_ID_COLUMN;
        return merged;
    }

    public boolean onMove(int oldPosition, int newPosition) {
        if (oldPosition < 0) {
            resetCursors();
            // A fresh start has already selected position 0, so that case needs no replay; any
            // other target falls through.
            if (newPosition == 0) return true;
        } else if (newPosition < positions.size()) {
            Pos p = positions.get(newPosition);
            cursorId = p.id;
            mCursor = mCursors[cursorId];
            mCursor.moveToPosition(p.pos);
            columnId = mCursor.getColumnNames().length;
            return true;
        }

        // Puts every source back on its next unconsumed row before extending the map.
        for (int i = 0; i < mCursors.length; i++) mCursors[i].moveToPosition(lastPositions[i]);
        for (int position = positions.size(); position <= newPosition; position++) {
            selectCursor(position);
            if (position < newPosition) {
                // Consumes the chosen row; the target position stays on its row so the getters
                // read it.
                mCursor.moveToNext();
            }
        }
        return true;
    }

    private static class Pos {
        int id;
        int pos;

        Pos(int id, int pos) {
            this.id = id;
            this.pos = pos;
        }
    }

    private int[] getColumns() {
        int[] columns = new int[mCursors.length];
        for (int i = 0; i < mCursors.length; i++) columns[i] = mCursors[i].getColumnIndex(sortColumn);
        return columns;
    }

    private void selectCursor(int position) {
        qSort(getColumns(), 0, mCursors.length - 1);
        if (ascending) cursorId = order[0];
        else cursorId = order[order.length - 1];
        mCursor = mCursors[cursorId];
        int cursorPosition = mCursor.getPosition();
        lastPositions[cursorId] = cursorPosition + 1;
        positions.put(position, new Pos(cursorId, cursorPosition));
        columnId = mCursor.getColumnNames().length;
    }

    private void resetCursors() {
        for (int i = 0; i < order.length; i++) {
            lastPositions[i] = 0;
            order[i] = i;
            mCursors[i].moveToPosition(0);
        }
        positions.clear();
        selectCursor(0);
    }

    private long value(int index, int[] columns) {
        int i = order[index];
        int pos = mCursors[i].getPosition();
        // An exhausted source gets Long.MAX_VALUE when ascending or Long.MIN_VALUE when
        // descending, so it sorts to the end opposite the one picked. A live value is multiplied
        // by the source count and offset by the index, which breaks ties toward the lower index:
        // with two sources both at 5, source 0 scores 10 and source 1 scores 11. Date values at or
        // below the current epoch seconds are treated as seconds and multiplied by 1000.
        return pos < 0 || pos >= mCursors[i].getCount() ? (ascending ? Long.MAX_VALUE : Long.MIN_VALUE) :
                i + order.length * (dateColumn ? (mCursors[i].getLong(columns[i]) < new Date().getTime() / 1000 + 1 ? mCursors[i].getLong(columns[i]) * 1000 : mCursors[i].getLong(columns[i])) : mCursors[i].getLong(columns[i]));
    }

    private void qSort(int[] columns, int l, int r) {
        int i = l, j = r;
        // Hoare-style partition around the value of the middle element.
        long x = value((l + r) / 2, columns);
        //   partition
        do {
            while (value(i, columns) < x) i++;
            while (value(j, columns) > x) j--;
            if (i <= j) {
                int temp = order[i];
                order[i] = order[j];
                order[j] = temp;
                i++;
                j--;
            }
        } while (i < j);

        //  recursion
        if (l < j) qSort(columns, l, j);
        if (i < r) qSort(columns, i, r);
    }

}
