package com.ralnolin.android.baseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnolin.android.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StandInServer;

@RunWith(AppTestRunner.class)
public class NetworkServiceTest {

	/** With the backend down every call gives "" (callers then do nothing); up again, the body. */
	@Test
	public void serverDownGivesEmptyString() {
		StandInServer.stop();
		try {
			assertEquals("", NetworkService.getInstance().GetMallTop());
			assertEquals("", NetworkService.getInstance().GetIntroduction());
		} finally {
			StandInServer.start(Integer.getInteger("stub.server.port", 18089));
		}
		assertTrue(NetworkService.getInstance().GetMallTop().startsWith("{\"ResponseStatus\":0"));
	}
}
