/*
 * Expects a new Notification to survive its first update and to be marked deleted on an update
 * made after a 950 ms sleep.
 */
package com.pelvidor.labyrinth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NotificationTest {

	@Test
	public void aNotificationIsDeletedOnceOlderThan900Milliseconds() {
		Notification notification = new Notification();
		notification.update();
		assertFalse(notification.isDeleted);
		TestGame.sleep(950);
		notification.update();
		assertTrue(notification.isDeleted);
	}
}
