/*
 * Checks DiceHelper with a limit of one die. Of two dice that connect, only the first is kept. A
 * manual roll throws a RuntimeException while that die is connected. Once the die is lost, the
 * helper rolls by itself and reports one face from 1 to 6 to its listener.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.edu.pw.elka.wpam.yatzy.DiceHelper;
import pl.edu.pw.elka.wpam.yatzy.interfaces.YahtzeeDiceListener;
import us.nortera.android.sdk.responsedata.FaceData;
import us.nortera.android.sdk.responsedata.RollData;
import us.nortera.android.sdk.responsedata.TapData;

@RunWith(RobolectricTestRunner.class)
public class DiceHelperTest {

	@Test
	public void theHelperKeepsToItsDiceLimitAndRollsOnlyWithoutDice() {
		BluetoothManipulator.initiate(RuntimeEnvironment.getApplication());
		DiceHelper helper = new DiceHelper(RuntimeEnvironment.getApplication());
		// Copy-on-write, so the list stays usable if the listener is called from another thread.
		List<Integer> faces = new CopyOnWriteArrayList<>();
		helper.addYahtzeeResposneListener(new YahtzeeDiceListener() {
			@Override
			public void onTapReadout(Die die, TapData tapData, Exception e) {
			}

			@Override
			public void onRoll(Die die, RollData rollData, Exception error) {
				faces.add(rollData.face);
			}

			@Override
			public void onFaceReadout(Die die, FaceData faceData, Exception error) {
			}
		});
		Die first = new Die(ShadowBluetoothDevice.newInstance("00:11:22:33:44:21"), (short) 0);
		Die second = new Die(ShadowBluetoothDevice.newInstance("00:11:22:33:44:22"), (short) 0);
		// With a limit of one, the second connection below must leave only the first die in the
		// list.
		helper.setMaxDices(1);
		helper.onConnectionEstablished(first);
		helper.onConnectionEstablished(second);
		assertEquals(List.of(first), helper.getDices());

		try {
			helper.manualRoll();
			// An AssertionError is an Error, not a RuntimeException, so the catch below lets it
			// fail the test.
			throw new AssertionError("a connected die must roll instead");
		} catch (RuntimeException expected) {
			assertTrue(faces.isEmpty());
		}
		helper.onConnectionLost(first);
		// With no die connected, the roll is heard before the call returns, as the size check
		// right after needs.
		helper.manualRoll();
		assertEquals(1, faces.size());
		assertTrue(faces.get(0) >= 1 && faces.get(0) <= 6);
	}
}
