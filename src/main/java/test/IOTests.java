/*
 * Loads a CCTP from a test file and prints how many events and episodes it contains.
 */
package test;

import cctp.CCTP;

import io.IO_CCTP;

public class IOTests {
	public static void main(String[] args) {
		CCTP inCCTP = IO_CCTP.loadCCTPFromFile("tests/webuser-1-cheapestRoutes.cctp");
		
		System.out.println("Events: "+inCCTP.getEvents().size());
		System.out.println("Episodes: "+inCCTP.getEpisodes().size());
	}
}
