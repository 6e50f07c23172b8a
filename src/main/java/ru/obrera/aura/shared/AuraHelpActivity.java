package ru.obrera.aura.shared;

import android.os.Bundle;

import ru.obrera.aura.shared.template.AuraActivity;

/**
 * Shows the layout whose id the intent carries in the extra "ru.obrera.aura.AuraHelpActivityLayout".
 */
public class AuraHelpActivity extends AuraActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getIntent().getIntExtra("ru.obrera.aura.AuraHelpActivityLayout", 0));
	}

}
