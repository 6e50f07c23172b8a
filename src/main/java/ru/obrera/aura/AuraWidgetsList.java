/*
 * Supplies the full widget set that AuraUpdateableWidgets loads by name and iterates. Each call
 * builds a new array of new instances, grouped as init, body and battery; order matters because
 * the aggregate updates them in this order and may stop partway when its time budget runs out.
 */
package ru.obrera.aura;

import ru.obrera.aura.body.BodyWidget;
import ru.obrera.aura.body.CacheWidget;
import ru.obrera.aura.body.CpuWidget;
import ru.obrera.aura.body.ExternalMemoryWidget;
import ru.obrera.aura.body.InternalMemoryWidget;
import ru.obrera.aura.body.RamMemoryWidget;
import ru.obrera.aura.energy.BatteryDischargeService;
import ru.obrera.aura.energy.BatteryWidget;
import ru.obrera.aura.shared.AuraVersions;
import ru.obrera.aura.shared.template.AuraUpdateableWidget;
import ru.obrera.aura.shared.util.AuraActivityCounter;

/**
 * Must keep a public no-argument constructor so the reflective newInstance call can create it.
 */
public final class AuraWidgetsList implements AuraWidgetsListInterface {
    @Override
    public AuraUpdateableWidget[] get() {
        return new AuraUpdateableWidget[] {

                // Init
                new AuraVersions(),
                new AuraActivityCounter(),

                // Body
                new BodyWidget(),
                new CpuWidget(),
                new CacheWidget(),
                new InternalMemoryWidget(),
                new ExternalMemoryWidget(),
                new RamMemoryWidget(),

                // Battery
                new BatteryDischargeService(),
                new BatteryWidget(),
        };
    }
}
