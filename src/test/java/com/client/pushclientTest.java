/*
 * Drives pushclient against a local TLS gateway process, started once for the class, which prints
 * one line per notification: the token in hex, then the payload JSON. All tests share one reader
 * of that output, so each test must consume every line it causes or later tests read the wrong
 * one.
 */
package com.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;

import javapns.data.PayLoad;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class pushclientTest {

	/**
	 * Sixty-four hex digits make a 32-byte token, and the gateway pads its hex to twice the byte
	 * length, so the printed token equals A.
	 */
	private static final String A = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
	private static final String B = A.replace('a', 'b');

	@Rule
	public Timeout timeout = Timeout.seconds(30);

	private static Process gateway;
	private static BufferedReader received;

	@BeforeClass
	public static void startGateway() throws Exception {
		gateway = new ProcessBuilder("java", "stubs/ApnsGateway.java").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		received = new BufferedReader(new InputStreamReader(gateway.getInputStream(), "UTF-8"));
		// Discards the listening line, which also waits until the server socket exists.
		received.readLine();
	}

	@AfterClass
	public static void stopGateway() {
		gateway.destroy();
	}

	private static String csv(String rows) throws Exception {
		return Files.write(Files.createTempFile("rows", ".csv"), rows.getBytes("UTF-8")).toString();
	}

	@Test
	public void singlePush() throws Exception {
		pushclient.main(new String[] {"stubs/gateway.p12", "gateway", "iphone", A, "hello", "default", "3"});
		assertEquals(A + " {\"aps\":{\"badge\":3,\"alert\":\"hello\",\"sound\":\"default\"}}", received.readLine());
	}

	@Test
	public void csvPushReportsAMalformedTokenAndGoesOn() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Captures standard output so the malformed-token report can be checked, and restores it
		// once main returns.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		pushclient.main(new String[] {"stubs/gateway.p12", "gateway", "iphone", csv(A + ",a,s,1\nbad,b,s,2\n" + B + ",c,s,3")});
		System.setOut(out);
		// The map's order is B, bad, A.
		assertTrue(received.readLine().startsWith(B + " {\"aps\":{\"badge\":3"));
		assertTrue(received.readLine().startsWith(A + " {\"aps\":{\"badge\":1"));
		assertTrue(printed.toString("UTF-8").contains("deviceToken:bad"));
	}

	@Test
	public void readCsvKeepsATokensLastRowAndStopsAtABadBadge() throws Exception {
		// Of A's two rows only the second is kept; the badge x on B's row ends the read, so
		// neither B nor the c row enters the map.
		HashMap<String, PayLoad> map = pushclient.readCsv(csv(A + ",first,s,1\n" + A + ",second,s,2\n" + B + ",c,s,x\nc,d,s,4"));
		assertEquals(1, map.size());
		assertTrue(map.get(A).toString().contains("\"alert\":\"second\""));
	}

	@Test
	public void badBadgeSendsNothing() throws Exception {
		pushclient.main(new String[] {"stubs/gateway.p12", "gateway", "iphone", A, "hello", "default", "x"});
		// ready does not block, so it only sees lines the gateway has already printed.
		assertFalse(received.ready());
	}
}
