/*
 * Tests NetworkService's singleton under AppTestRunner, calling it inside the block given to
 * AppTestRunner.withServerDown and once more after that block has returned.
 */
package com.ralnolin.android.baseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnolin.android.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class NetworkServiceTest {

	/** With the backend down every call gives "" (callers then do nothing); up again, the body. */
	@Test
	public void serverDownGivesEmptyString() throws Throwable {
		AppTestRunner.withServerDown(() -> {
			assertEquals("", NetworkService.getInstance().GetMallTop());
			assertEquals("", NetworkService.getInstance().GetIntroduction());
		});
		// Only the start of the body is checked, so any ResponseData passes as long as the status
		// is 0.
		assertTrue(NetworkService.getInstance().GetMallTop().startsWith("{\"ResponseStatus\":0"));
	}
}
