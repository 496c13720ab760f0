/*
 * Checks the Graphviz DOT text that Visualization builds from a CCTP, and its rendering to a PNG
 * by an external dot program. The helpers arc and nodes pick edge and node lines out of the DOT
 * text by pattern. The tests then assert on edge colours, styles and labels for each kind of
 * episode, and on which labels the boolean options leave out.
 */
package io;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cctp.Assignment;
import cctp.CCTP;
import cctp.DecisionVariable;
import cctp.Episode;
import cctp.Episode.EpisodeType;
import cctp.Event;
import relaxation.TemporalRelaxation;

class VisualizationTest {

	@TempDir
	Path dir;

	/**
	 * Finds the first edge line whose label holds the episode name between a "<br />" and either
	 * another "<br />" or the closing ">"; orElseThrow fails the test when no edge matches.
	 */
	static String arc(String dot, String episode) {
		return dot.lines().filter(l -> l.contains("->") && l.matches(".*<br />" + episode + "(<br />|>).*")).findFirst().orElseThrow();
	}

	static long nodes(String dot) {
		// Counts node declarations such as "3 [label=...", by their distinct leading number, so a
		// node declared twice counts once.
		return dot.lines().filter(l -> l.matches("\\d+ \\[label=.*")).map(l -> l.split(" ")[0]).distinct().count();
	}

	@Test
	void loadedProblemIsDrawnToAPng() throws Exception {
		CCTP cctp = IO_CCTP.loadCCTPFromFile("tests/webuser-1-cheapestRoutes.cctp");
		String dot = Visualization.getDOTdescription(cctp, true, true, true, true, true);
		assertTrue(dot.startsWith("digraph G {\n"));
		assertTrue(dot.endsWith("}\n"));
		assertEquals(3, nodes(dot));
		assertEquals(4, dot.lines().filter(l -> l.contains("->")).count());

		Path png = dir.resolve("draw.png");
		// Needs a dot executable at /usr/bin/dot.
		Visualization.drawGraph(dot, png.toString(), "png", "/usr/bin/dot", dir.toString());
		// The first four bytes of a PNG file are 0x89 followed by "PNG".
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(png), 4));
	}

	@Test
	void arcsAreDrawnByTheKindOfTheirEpisode() {
		CCTP cctp = new CCTP("draw");
		Event start = new Event("start");
		Event mid = new Event("mid");
		Event end = new Event("end");
		cctp.addEpisode(new Episode("fixed", 1, 5, start, mid, EpisodeType.ACTIVITY));
		cctp.addEpisode(new Episode("uncertain", 1, 5, mid, end, EpisodeType.ACTIVITY)).setControllable(false);
		// The upper-bound relaxation cost array appears in the label as "null : [0.0, 1.0, 0.0]",
		// as asserted below.
		cctp.addEpisode(new Episode("flexible", 0, 9, false, true, start, end, EpisodeType.CONSTRAINT)).setUBRelaxCost(new double[] {0, 1, 0});
		Episode relaxed = cctp.addEpisode(new Episode("relaxed", 0, 4, false, true, start, end, EpisodeType.CONSTRAINT));
		DecisionVariable dv = new DecisionVariable("go");
		Assignment go = new Assignment(dv, "yes", 1.0);
		dv.addDomainAssignment(go);
		cctp.addDecisionVariable(dv);
		cctp.addEpisode(new Episode("guarded", 0, 2, mid, end, EpisodeType.CONSTRAINT)).addGuard(go);
		cctp.initialize();
		// Widens relaxed's upper bound from 4 to 6, so its label shows the old and new bounds and
		// its arc is drawn blue.
		new TemporalRelaxation(relaxed, false, true, 0, 6).applyRelaxation();

		String dot = Visualization.getDOTdescription(cctp, true, true, true, false, true);
		assertTrue(arc(dot, "fixed").contains("color=\"black\", style=\"solid\""));
		// An uncontrollable episode is drawn as a black-white-black double line.
		assertTrue(arc(dot, "uncertain").contains("color=\"black:white:black\", style=\"solid\""));
		assertTrue(arc(dot, "flexible").contains("<br />null : [0.0, 1.0, 0.0]>, color=\"black\", style=\"dashed\""));
		assertTrue(arc(dot, "relaxed").contains("[ 0.0 , 4.0 ] to [ 0.0 , 6.0 ]"));
		assertTrue(arc(dot, "relaxed").contains("color=\"blue\", style=\"dashed\""));
		assertTrue(arc(dot, "guarded").contains("<br />go:yes (1.0)>, color=\"grey\""));

		// With every option off, the text holds no "guarded" name, no assignment label and no
		// relaxed-bound text.
		String bare = Visualization.getDOTdescription(cctp, false, false, false, false, false);
		assertFalse(bare.contains("guarded") || bare.contains("go:yes") || bare.contains(" to ["));
	}
}
