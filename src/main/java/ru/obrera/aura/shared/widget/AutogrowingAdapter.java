/*
 * Lets a list view ask its adapter to show more items, for example once the user has scrolled to
 * the end.
 */
package ru.obrera.aura.shared.widget;

public interface AutogrowingAdapter {
	boolean growList();
}
