package com.pritaro.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StatusTest {

	/** Stored ids round-trip; the lists put ids above 2 under "found"; unknown ids fall back to HAVE. */
	@Test
	public void idsMatchTheStoredValuesAndGrouping() {
		// Every constant's id must map back to that same constant, so no two constants share an
		// id.
		for (Status status : Status.values()) {
			assertEquals(status, Status.findByStatusId(status.getStatusId()));
		}
		assertTrue(Status.FOUND.getStatusId() > 2);
		assertTrue(Status.HAVE.getStatusId() <= 2 && Status.LOST.getStatusId() <= 2);
		// Id 0 must resolve to HAVE.
		assertEquals(Status.HAVE, Status.findByStatusId(0));
	}
}
