/*
 * CheckBox that mirrors its state into a boolean in the default SharedPreferences, named by the
 * XML "preference" attribute. It restores that value when built and whenever its window regains
 * focus. Every setChecked call writes the value back. Without the attribute it acts as a plain
 * CheckBox.
 */
package ru.obrera.aura.shared.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.CheckBox;

import ru.obrera.aura.shared.Aura;

public class AuraCheckBox extends CheckBox{
	protected String preference = null;
	protected boolean defaultValue = false;	
	
	public AuraCheckBox(Context context, AttributeSet attrs){
		super(context, attrs);
		
		preference = Aura.getAuraAttributeValue(attrs, "preference");
		// The XML "checked" value is the fallback when nothing is stored yet, and the value
		// setChecked() with no argument returns to.
		defaultValue = Aura.getAttributeBooleanValue(attrs, "checked", defaultValue);
		
		restoreState();
	}
	
	public void setChecked(){ setChecked(defaultValue); }
	
	@Override
	public void setChecked(boolean checked){
		super.setChecked(checked);
		// Restoring also goes through here, so a restore writes the same value back.
		saveState(checked);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus){
		super.onWindowFocusChanged(hasWindowFocus);
		// Picks up changes made to the same preference elsewhere while this window was unfocused.
		if(hasWindowFocus) restoreState();
	}
	
	public void restoreState(){
		if(preference != null){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            setChecked(prefs.getBoolean(preference, defaultValue));
        }
	}
	
	public void saveState(boolean checked){
		if(preference != null){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(preference, checked);
            editor.commit();
        }
	}

}
