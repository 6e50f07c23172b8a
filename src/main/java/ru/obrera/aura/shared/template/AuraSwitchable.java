package ru.obrera.aura.shared.template;

/**
 * Something that can be switched on or off; available() is reported separately from isEnabled().
 */
public interface AuraSwitchable {

	boolean isEnabled();
	boolean available();
	boolean enable(boolean on);

}
