/*
 * Checks conversion between TPN files and the CCTP model in both directions, using the EdgeCT
 * example file and a small guarded problem built in code. The guarded problem goes out as a TPN,
 * either through IO_CCTP.saveCCTPasTPN or through convertCCTP2TPN plus a direct JAXB marshal, and
 * is then read back with IO_TPN. Each round trip is checked by assertGuardsResolved. The tests
 * share the temporary directory and the tests/edgeCT.tpn path, which EdgeCT.main is run to produce
 * before it is read.
 */
package io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cctp.Assignment;
import cctp.CCTP;
import cctp.DecisionVariable;
import cctp.Episode;
import cctp.Episode.EpisodeType;
import cctp.Event;
import example.EdgeCT;
import tpn.Duration;
import tpn.TemporalConstraint;
import tpn.Tpn;
import tpn.Tpns;
import utils.StandardOutput;

class Tpn2CCTPTest {

	@TempDir
	Path dir;

	@Test
	void edgeCTWritesATpnThatLoadsAndConverts() throws Exception {
		// Run first so that tests/edgeCT.tpn exists before it is loaded below.
		EdgeCT.main(new String[0]);
		Tpn tpn = IO_TPN.loadTPNsFromFile("tests/edgeCT.tpn").getTpn().get(0);
		assertEquals(5, tpn.getEvents().getEvent().size());
		assertEquals(3, tpn.getTemporalConstraints().getTemporalConstraint().size());
		assertEquals(2, tpn.getEpisodes().getEpisode().size());
		assertEquals("Start", ((tpn.Event) tpn.getStartEvent()).getName());

		CCTP cctp = Tpn2CCTP.convertTPN2CCTP(tpn);
		assertEquals(5, cctp.getEvents().size());
		// The three temporal constraints and two episodes of the TPN each become a CCTP episode,
		// giving five.
		assertEquals(5, cctp.getEpisodes().size());
		assertEquals("Start", cctp.getStartEvent().getName());
		Episode voip = IO_CCTPTest.episode(cctp, "VOIP Call;From:;To:;");
		assertEquals(EpisodeType.ACTIVITY, voip.getType());
		assertTrue(voip.isControllable());
		assertTrue(voip.getDispatch().startsWith("{\"initial_flows\": {\"7\""));
		assertSame(cctp.getEndEvent(), voip.getToEvent());
		// Set.copyOf drops duplicates, so this only checks that the episodes whose upper bound is
		// 10 have lower bounds 3 and 5, not how many there are.
		assertEquals(Set.of(3.0, 5.0), Set.copyOf(cctp.getEpisodes().values().stream()
				.filter(e -> e.getUB() == 10.0).map(Episode::getLB).toList()));
	}

	@Test
	void tpn2CCTPPrintsTheTpnGivenAsArgument() {
		EdgeCT.main(new String[0]);
		// Only what Tpn2CCTP.main prints is compared, line by line, so any extra output line fails
		// the test.
		String printed = StandardOutput.capture(() -> Tpn2CCTP.main(new String[] {"tests/edgeCT.tpn"}));
		assertEquals(List.of("TPN: FTP Transfer of ID TPN", "Events: 5", "TCs: 3", "Episodes: 2", "DVs: 0"),
				printed.lines().toList());
	}

	// mode in {fly, walk}; sub, guarded by fly, in {x}; trip guarded by fly and x; stay guarded by walk
	static CCTP guarded() {
		CCTP cctp = new CCTP("guarded");
		Event start = new Event("start");
		Event end = new Event("end");
		cctp.setStartEvent(start);
		cctp.setEndEvent(end);
		DecisionVariable mode = new DecisionVariable("mode");
		// Fly's utility of 2.0 differs from walk's 1.0, so the round-trip test can tell that
		// utilities survive marshalling.
		Assignment fly = new Assignment(mode, "fly", 2.0);
		mode.addDomainAssignment(fly);
		Assignment walk = new Assignment(mode, "walk", 1.0);
		mode.addDomainAssignment(walk);
		DecisionVariable sub = new DecisionVariable("sub");
		Assignment x = new Assignment(sub, "x", 0.0);
		sub.addDomainAssignment(x);
		sub.addGuard(fly);
		cctp.addDecisionVariable(mode);
		cctp.addDecisionVariable(sub);
		Episode trip = cctp.addEpisode(new Episode("trip", 1, 3, start, end, EpisodeType.ACTIVITY));
		// Made uncontrollable so that assertGuardsResolved can check controllability survives the
		// round trip.
		trip.setControllable(false);
		trip.addGuards(List.of(fly, x));
		cctp.addEpisode(new Episode("stay", 0, 9, start, end, EpisodeType.CONSTRAINT)).addGuard(walk);
		return cctp;
	}

	/**
	 * Assignments are picked by their position in each domain (0 for fly, 1 for walk), so this
	 * relies on the loaded problem keeping domain order; guards are compared as sets of the loaded
	 * problem's own assignments.
	 */
	static void assertGuardsResolved(CCTP cctp) {
		DecisionVariable mode = IO_CCTPTest.variable(cctp, "mode");
		DecisionVariable sub = IO_CCTPTest.variable(cctp, "sub");
		Assignment fly = mode.getDomainAssignments().get(0);
		assertEquals(Set.of(fly), sub.getGuards());
		assertEquals(Set.of(fly, sub.getDomainAssignments().get(0)), IO_CCTPTest.episode(cctp, "trip").getGuards());
		assertEquals(Set.of(mode.getDomainAssignments().get(1)), IO_CCTPTest.episode(cctp, "stay").getGuards());
		assertFalse(IO_CCTPTest.episode(cctp, "trip").isControllable());
		assertEquals(3.0, IO_CCTPTest.episode(cctp, "trip").getUB());
	}

	@Test
	void savedTpnConvertsBackWithItsGuards() throws Exception {
		String file = dir.resolve("guarded.tpn").toString();
		// The save method reports success as a boolean, which must be true before the file is read
		// back.
		assertTrue(IO_CCTP.saveCCTPasTPN(guarded(), file));
		assertGuardsResolved(Tpn2CCTP.convertTPN2CCTP(IO_TPN.loadTPNsFromFile(file).getTpn().get(0)));
	}

	@Test
	void convertedTpnMarshalsAndConvertsBackWithItsGuards() throws Exception {
		Tpns tpns = new Tpns();
		tpns.getTpn().add(Tpn2CCTP.convertCCTP2TPN(guarded()));
		File file = dir.resolve("converted.tpn").toFile();
		// Marshals with JAXB directly instead of IO_CCTP, so only convertCCTP2TPN's output is
		// tested.
		JAXBContext.newInstance(Tpns.class).createMarshaller().marshal(tpns, file);
		CCTP cctp = Tpn2CCTP.convertTPN2CCTP(IO_TPN.loadTPNsFromFile(file.toString()).getTpn().get(0));
		assertGuardsResolved(cctp);
		assertEquals(2.0, IO_CCTPTest.variable(cctp, "mode").getDomainAssignments().get(0).getUtility());
	}

	@Test
	void durationOfNoKnownKindThrows() {
		Tpn tpn = Tpn2CCTP.convertCCTP2TPN(guarded());
		TemporalConstraint stay = tpn.getTemporalConstraints().getTemporalConstraint().get(0);
		// A new Duration has no kind set, so converting back must fail with exactly this message.
		stay.setDuration(new Duration());
		Exception thrown = assertThrows(Exception.class, () -> Tpn2CCTP.convertTPN2CCTP(tpn));
		assertEquals("Unknown temporal duration type", thrown.getMessage());
	}
}
