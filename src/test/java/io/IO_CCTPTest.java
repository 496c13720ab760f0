/*
 * Checks IO_CCTP reading and writing: loading a stored file, a missing one and an XML string;
 * saving one or several problems and reading them back; saving only the active part;
 * domain-constraint sources through the parser's semantic constraint; and export as an STN.
 */
package io;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cctp.Assignment;
import cctp.CCTP;
import cctp.DecisionVariable;
import cctp.DomainConstraint;
import cctp.Episode;
import cctp.Episode.EpisodeType;
import cctp.Event;
import cctp.Goal;
import utils.StandardOutput;

class IO_CCTPTest {

	/**
	 * JUnit injects a fresh temporary directory for each test and removes it afterwards.
	 */
	@TempDir
	Path dir;

	/**
	 * Returns the first episode with this name and throws NoSuchElementException when there is
	 * none, so a lookup doubles as an existence check.
	 */
	static Episode episode(CCTP cctp, String name) {
		return cctp.getEpisodes().values().stream().filter(e -> name.equals(e.getName())).findFirst().orElseThrow();
	}

	static DecisionVariable variable(CCTP cctp, String name) {
		return cctp.getDecisionVariables().values().stream().filter(v -> name.equals(v.getName())).findFirst().orElseThrow();
	}

	@Test
	void ioTestsPrintsTheCountsOfItsFile() {
		// The whole printed output must be exactly these two lines.
		String printed = StandardOutput.capture(() -> test.IOTests.main(new String[0]));
		assertEquals(List.of("Events: 3", "Episodes: 4"), printed.lines().toList());
	}

	@Test
	void loadedGuardsAreTheVariablesOwnAssignments() {
		// The loaded guards are compared with the route variable's own first and second values, so
		// the loader must link guards to the variable's assignments.
		CCTP cctp = IO_CCTP.loadCCTPFromFile("tests/webuser-1-cheapestRoutes.cctp");
		DecisionVariable route = cctp.getDecisionVariables().get("route");
		assertEquals(Set.of(route.getDomainAssignments().get(0)), episode(cctp, "Drive by the highway").getGuards());
		assertEquals(Set.of(route.getDomainAssignments().get(1)), episode(cctp, "Drive downtown").getGuards());
		assertEquals("Leave home", cctp.getStartEvent().getName());
		assertEquals("Meeting done", cctp.getEndEvent().getName());
	}

	@Test
	void missingFileGivesNull() {
		// A missing file yields null rather than an exception.
		assertNull(IO_CCTP.loadCCTPFromFile(dir.resolve("none.cctp").toString()));
	}

	/**
	 * Builds a problem that sets many saved fields at once: a lower bound relaxable on its own,
	 * its cost array, a guard, a goal with every field set, an uncontrollable probabilistic
	 * episode with an infinite upper bound and distribution parameters, and a three-number
	 * location.
	 */
	static CCTP sample() {
		CCTP cctp = new CCTP("sample");
		Event start = new Event("start");
		Event mid = new Event("mid");
		Event end = new Event("end");
		mid.setLocation("Dock");
		cctp.setStartEvent(start);
		cctp.setEndEvent(end);
		DecisionVariable mode = new DecisionVariable("mode");
		Assignment fly = new Assignment(mode, "fly", 3.0);
		mode.addDomainAssignment(fly);
		mode.addDomainAssignment(new Assignment(mode, "walk", 1.0));
		cctp.addDecisionVariable(mode);
		Episode trip = cctp.addEpisode(new Episode("trip", 1, 5, true, false, start, mid, EpisodeType.ACTIVITY));
		trip.setLBRelaxCost(new double[] {0.0, 2.0, 0.5});
		trip.addGuard(fly);
		Goal goal = new Goal("reach dock");
		goal.setLocations("Base", "Dock");
		goal.setReward(7.0);
		goal.setPriority(2.0);
		goal.setRisk(0.1);
		goal.setAchieved(true);
		goal.setAsset("Car");
		goal.setBounds(1.0, 4.0);
		trip.setGoal(goal);
		Episode wait = cctp.addEpisode(new Episode("wait", 2, Double.POSITIVE_INFINITY, mid, end, EpisodeType.CONSTRAINT));
		wait.setControllable(false);
		wait.setProbabilistic(true);
		wait.setDistributionType(Episode.DistributionType.UNIFORM);
		wait.setDistributionParam("MEAN", 3.0);
		wait.setDistributionParam("VARIANCE", 1.0);
		cctp.addLocation("Dock", new double[] {1.0, 2.0, 0.0});
		return cctp;
	}

	@Test
	void savedFileLoadsBackToTheSameProblem() {
		String file = dir.resolve("sample.cctp").toString();
		assertTrue(IO_CCTP.saveCCTP(sample(), file));
		CCTP loaded = IO_CCTP.loadCCTPFromFile(file);

		Episode trip = episode(loaded, "trip");
		assertEquals(1.0, trip.getLB());
		assertEquals(5.0, trip.getUB());
		assertTrue(trip.isLBRelaxable());
		assertFalse(trip.isUBRelaxable());
		assertArrayEquals(new double[] {0.0, 2.0, 0.5}, trip.getLBRelaxCost());
		// The sample has one variable, so the iterator's first value is that variable.
		DecisionVariable mode = loaded.getDecisionVariables().values().iterator().next();
		assertEquals(Set.of(mode.getDomainAssignments().get(0)), trip.getGuards());
		assertEquals(3.0, mode.getDomainAssignments().get(0).getUtility());
		assertEquals("Dock", trip.getGoal().getEndLocation());
		Goal goal = trip.getGoal();
		assertEquals(List.of(7.0, 2.0, 0.1, 1.0, 4.0), List.of(goal.getReward(), goal.getPriority(), goal.getRisk(), goal.getLowerBound(), goal.getUpperBound()));
		assertTrue(goal.isAchieved());
		assertEquals("Car", goal.getAsset());
		assertEquals("Dock", trip.getToEvent().getLocation());
		assertArrayEquals(new double[] {1.0, 2.0, 0.0}, loaded.getLocations().get("Dock"));

		Episode wait = episode(loaded, "wait");
		// An infinite upper bound is expected to survive the round trip.
		assertEquals(Double.POSITIVE_INFINITY, wait.getUB());
		assertFalse(wait.isControllable());
		assertTrue(wait.isProbabilistic());
		assertEquals(Episode.DistributionType.UNIFORM, wait.getDistributionType());
		assertEquals(Map.of("MEAN", 3.0, "VARIANCE", 1.0), wait.getDistributionParams());
		assertEquals("start", loaded.getStartEvent().getName());
	}

	@Test
	void severalProblemsSaveToOneFile() throws Exception {
		// The two problems differ only in name, and reading the file back must yield both names as
		// keys.
		HashMap<String, CCTP> problems = new HashMap<String, CCTP>();
		problems.put("sample", sample());
		CCTP other = sample();
		other.setName("other");
		problems.put("other", other);
		String file = dir.resolve("all.cctp").toString();
		assertTrue(IO_CCTP.saveCCTPs(problems, file));
		assertEquals(Set.of("sample", "other"), IO_CCTP.getCCTPsFromFile(file).keySet());
	}

	@Test
	void asIsWritesOnlyTheActiveEpisodes() {
		// After initialize, trip is inactive because its guard fly is unmade, so saving with the
		// flag set keeps only wait and drops the variable too.
		CCTP cctp = sample();
		cctp.initialize();
		String file = dir.resolve("asis.cctp").toString();
		assertTrue(IO_CCTP.saveCCTP(cctp, file, true));
		CCTP loaded = IO_CCTP.loadCCTPFromFile(file);
		assertEquals(Set.of("wait"), Set.copyOf(loaded.getEpisodes().values().stream().map(Episode::getName).toList()));
		assertTrue(loaded.getDecisionVariables().isEmpty());
	}

	@Test
	void guardsGivenByNameAndDurationsInMilliseconds() {
		// Durations here are expected in milliseconds: 60000 and 120000 become 1.0 and 2.0, and
		// the ratio 0.001 per millisecond becomes 60 per unit. RELAXABLE T makes both bounds
		// relaxable, and the guard is named by its variable and value.
		CCTP cctp = IO_CCTP.loadCCTPFromString("<CCTP><NAME>ms</NAME>"
				+ "<DECISION-VARIABLE><DECISION-NAME>mode</DECISION-NAME><CONTROLLABLE>false</CONTROLLABLE>"
				+ "<VALUE><VALUE-NAME>fly</VALUE-NAME></VALUE></DECISION-VARIABLE>"
				+ "<CONSTRAINT><START>a</START><END>b</END><NAME>trip</NAME><LOWERBOUND>60000</LOWERBOUND>"
				+ "<UPPERBOUND>120000</UPPERBOUND><RELAXABLE>T</RELAXABLE><LB-RELAX-COST-RATIO>0.001</LB-RELAX-COST-RATIO>"
				+ "<GUARD-VARIABLE>mode</GUARD-VARIABLE><GUARD-VALUE>fly</GUARD-VALUE></CONSTRAINT></CCTP>");
		Episode trip = episode(cctp, "trip");
		assertEquals(1.0, trip.getLB());
		assertEquals(2.0, trip.getUB());
		assertArrayEquals(new double[] {0.0, 60.0, 0.0}, trip.getLBRelaxCost());
		assertTrue(trip.isLBRelaxable() && trip.isUBRelaxable());
		DecisionVariable mode = cctp.getDecisionVariables().values().iterator().next();
		assertEquals(Set.of(mode.getDomainAssignments().get(0)), trip.getGuards());
		// CONTROLLABLE false turns into the UNCONTROLLABLE type.
		assertEquals(DecisionVariable.DecisionVariableType.UNCONTROLLABLE, mode.getType());
	}

	/**
	 * A record gets component-based equals, so a parsed Source(true) equals a new one; parsing
	 * reads the element text as a boolean.
	 */
	record Source(boolean relaxable) implements DomainConstraint {
		public boolean isRelaxable() { return relaxable; }
		public DomainConstraint parseXMLRepresentation(XMLEventReader reader) throws XMLStreamException {
			return new Source(Boolean.parseBoolean(ParserUtils.getStringBetweenElements(reader)));
		}
		public String getXMLRepresentation(String indent) { return indent + "<DOMAIN-CONSTRAINT>" + relaxable + "</DOMAIN-CONSTRAINT>\n"; }
	}

	@Test
	void sourceRoundTripsAndARelaxableOneAddsSemanticRelax() {
		// The file holds Source(true) while the parser is given Source(false), so the loaded
		// source must come from parsing the file. A relaxable source is expected to add a
		// SemanticRelax value.
		CCTP cctp = sample();
		DecisionVariable mode = cctp.getDecisionVariables().values().iterator().next();
		mode.addSource(List.of(new Source(true)));
		String file = dir.resolve("source.cctp").toString();
		IO_CCTP.saveCCTP(cctp, file);
		ParserUtils.setSemanticConstraint(new Source(false));
		try {
			DecisionVariable loaded = IO_CCTP.loadCCTPFromFile(file).getDecisionVariables().get(mode.getID());
			assertEquals(Set.of(new Source(true)), loaded.getSource());
			assertTrue(loaded.hasValue("SemanticRelax"));
		} finally {
			// The semantic constraint is shared static state, so it is reset even when an
			// assertion fails, which keeps later tests unaffected.
			ParserUtils.setSemanticConstraint(null);
		}
	}

	@Test
	void stnHasAnArcPerEpisodeAndTheStartAndEndEvents() throws Exception {
		// Episodes chain start, mid and end, which are expected to be numbered 0, 1 and 2. The
		// pattern captures the one-digit start and end of each arc, exactly two arcs must exist,
		// and the file must end with the overall start 0 and end 2 even though no start or end
		// event is set.
		CCTP cctp = new CCTP("stn");
		Event start = new Event("start");
		Event mid = new Event("mid");
		Event end = new Event("end");
		for (Episode episode : List.of(new Episode("a", 1, 4, start, mid, EpisodeType.ACTIVITY), new Episode("b", 2, 7, mid, end, EpisodeType.ACTIVITY))) {
			episode.setID(episode.getName());
			cctp.addEpisode(episode);
		}
		Path file = dir.resolve("plan.stn");
		assertTrue(IO_CCTP.saveCCTPasSTN(cctp, file.toString()));
		String stn = Files.readString(file);
		Matcher arcs = Pattern.compile("<ARC>\\s*<START> (\\d) </START>\\s*<END> (\\d) </END>").matcher(stn);
		assertTrue(arcs.find());
		assertEquals("0 1", arcs.group(1) + " " + arcs.group(2));
		assertTrue(arcs.find());
		assertEquals("1 2", arcs.group(1) + " " + arcs.group(2));
		assertFalse(arcs.find());
		assertTrue(stn.endsWith("\n\t<START> 0 </START>\n\t<END> 2 </END>\n</TPN>"));
	}
}
