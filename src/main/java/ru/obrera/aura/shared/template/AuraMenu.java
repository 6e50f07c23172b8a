/*
 * Lets a menu handler claim an options item by returning true.
 */
package ru.obrera.aura.shared.template;

import android.app.Activity;
import android.view.MenuItem;

public interface AuraMenu {
	public abstract boolean onOptionsItemSelected(Activity activity, MenuItem item);
}
