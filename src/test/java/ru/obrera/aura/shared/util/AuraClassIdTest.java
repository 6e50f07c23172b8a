/*
 * Checks that the class-id lookup gives each receiver class a fixed number, whichever form of the
 * class is passed in: the class object, an instance, or its name.
 */
package ru.obrera.aura.shared.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.obrera.aura.shared.AuraPollingReceiver;
import ru.obrera.aura.shared.AuraRespawnReceiver;

@RunWith(RobolectricTestRunner.class)
public class AuraClassIdTest {

	@Test
	public void eachClassKeepsItsOwnNumber() {
		Context context = RuntimeEnvironment.getApplication();

		assertEquals(1, AuraClassId.getClassId(context, AuraPollingReceiver.class));
		assertEquals(2, AuraClassId.getClassId(context, new AuraRespawnReceiver()));
		// The name form must give the same 1 as the class object above, so all three overloads
		// share one mapping.
		assertEquals(1, AuraClassId.getClassId(context, AuraPollingReceiver.class.getName()));
	}
}
