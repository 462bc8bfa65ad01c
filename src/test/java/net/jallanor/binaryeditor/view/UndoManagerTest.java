/*
 * Checks that UndoManager holds at most ten entries and pops them newest first.
 */
package net.jallanor.binaryeditor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.jallanor.binaryeditor.view.undo.BaseUndoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UndoManagerTest {

	@Test
	public void keepsTheNewestTenAndGivesThemBackNewestFirst() {
		UndoManager manager = new UndoManager();
		for (int i = 0; i < 12; i++) {
			manager.setData(new BaseUndoData(i));
		}
		assertEquals(10, manager.getSize());
		// Of the 12 entries pushed, 0 and 1 were dropped, so the pops run 11 down to 2 and then
		// give null.
		for (int i = 11; i >= 2; i--) {
			assertEquals(i, manager.getData().getPosition());
		}
		assertNull(manager.getData());
	}
}
