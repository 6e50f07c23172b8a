package ru.obrera.aura.shared.database;

import android.database.AbstractCursor;
import android.database.Cursor;

/**
 * Presents several cursors one after another as one cursor. Getters read the current cursor, whose
 * columns are taken to be those of every cursor.
 */
public class AuraMergeCursor extends AbstractCursor{
	protected Cursor[] mCursors;
	protected Cursor mCursor;

	public AuraMergeCursor(Cursor[] cursors){
		mCursors = cursors;
		if(cursors.length > 0) mCursor = cursors[0];
	}

	@Override
	public int getCount(){
		int count = 0;
		for(Cursor cursor : mCursors) count += cursor.getCount();
		return count;
	}

	/**
	 * Finds the cursor holding newPosition and moves it to the matching row: with counts 3 and 2,
	 * position 4 is row 1 of the second cursor.
	 */
	@Override
	public boolean onMove(int oldPosition, int newPosition){
		int start = 0;
		for(Cursor cursor : mCursors){
			if(newPosition < start + cursor.getCount()){
				mCursor = cursor;
				return cursor.moveToPosition(newPosition - start);
			}
			start += cursor.getCount();
		}
		return false;
	}

	@Override
	public String[] getColumnNames(){ return mCursor != null ? mCursor.getColumnNames() : new String[0]; }

	@Override
	public String getString(int column){ return mCursor.getString(column); }

	@Override
	public short getShort(int column){ return mCursor.getShort(column); }

	@Override
	public int getInt(int column){ return mCursor.getInt(column); }

	@Override
	public long getLong(int column){ return mCursor.getLong(column); }

	@Override
	public float getFloat(int column){ return mCursor.getFloat(column); }

	@Override
	public double getDouble(int column){ return mCursor.getDouble(column); }

	@Override
	public boolean isNull(int column){ return mCursor.isNull(column); }

	@Override
	public void close(){
		for(Cursor cursor : mCursors) cursor.close();
		super.close();
	}
}
