/*
 * Callbacks an activity forwards to a screen object, each receiving that activity: lifecycle
 * steps, saving and restoring state, UI refresh from an intent, and view clicks.
 */
package ru.obrera.aura.shared.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface AuraScreen {

	void onCreate(Activity activity, Bundle instanceState);
	void onSaveInstanceState(Activity activity, Bundle outState);
	void onResume(Activity activity);
	void onPause(Activity activity);
	void updateUI(Activity activity, Intent intent);
	void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);
	void onClick(Activity activity, View view);

}
