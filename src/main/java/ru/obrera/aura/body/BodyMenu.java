/*
 * Handles the body screen's options menu: "about" opens AuraHelpActivity with the body help layout
 * passed as an extra, "preferences" is forwarded to EnergyMenu, and any other item returns false.
 */
package ru.obrera.aura.body;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import ru.obrera.aura.energy.EnergyMenu;
import ru.obrera.aura.shared.AuraHelpActivity;
import ru.obrera.aura.shared.template.AuraMenu;

public class BodyMenu implements AuraMenu {

    @Override
    public boolean onOptionsItemSelected(Activity context, MenuItem item) {
        boolean found = true;
        int id = item.getItemId();
        if (id == R.id.option_about) {
            Intent intent = new Intent(context, AuraHelpActivity.class);
            intent.putExtra("ru.obrera.aura.AuraHelpActivityLayout", R.layout.about_body_activity);
            context.startActivity(intent);
        } else if (id == R.id.option_preferences) {
        	// The result of EnergyMenu is ignored; this item always counts as handled.
        	new EnergyMenu().onOptionsItemSelected(context, item);
        } else {
            found = false;
        }
        return found;
    }
}
