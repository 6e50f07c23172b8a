/*
 * Lets AuraUpdateableWidgets cast a reflectively loaded list class and fetch its widgets.
 */
package ru.obrera.aura;

import ru.obrera.aura.shared.template.AuraUpdateableWidget;

public interface AuraWidgetsListInterface {
    AuraUpdateableWidget[] get();
}
