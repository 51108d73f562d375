package com.velvera.ipmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * KCS, the in-band interface, through the stand-in of its native library (stubs/kcs) to the
 * local BMC stand-in.
 */
public class KCSTest {

	@Test
	public void readsDeviceIDAndTheBMCsCompletionCode() {
		KCS kcs = new KCS();
		kcs.initialize(null);
		assertEquals(0x20, new IPMIGlobalCommand(kcs).getDevice().deviceID);
		// destination 4 of 3: the BMC answers C9h
		assertNull(new IPMILanCommand(kcs).getDestinationIP((byte) 4));
		assertEquals("Parameter out of range", MessageCenter.getInstance().getMessage());
	}
}
