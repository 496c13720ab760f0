/*
 * Checks IO_VRP on the files DialogExample generates: loading adds routing variables and global
 * constraints, route traversals get times from the vehicle speeds, saving keeps or drops the added
 * elements, and consistentAssignments finds a variable assigned twice.
 */
package io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cctp.AllDiffConstraint;
import cctp.Assignment;
import cctp.CCTP;
import cctp.Candidate;
import cctp.DecisionVariable;
import cctp.Episode;
import cctp.PathConstraint;
import example.DialogExample;

class IO_VRPTest {

	@TempDir
	Path dir;

	/**
	 * Generates the dialog files in the temporary directory and loads the final one.
	 */
	CCTP loadDialog() {
		DialogExample.generateDialogTest(dir.resolve("dialog_test").toString());
		return IO_VRP.loadVRPFromFile(dir.resolve("dialog_test-final.vrptw").toString());
	}

	static Assignment value(CCTP cctp, String variable, String value) {
		return IO_CCTPTest.variable(cctp, variable).getDomainAssignments().stream()
				.filter(a -> a.getDecisionValue().equals(value)).findFirst().orElseThrow();
	}

	static long count(CCTP cctp, Class<?> type) {
		return cctp.getGlobalConstraints().values().stream().filter(type::isInstance).count();
	}

	/**
	 * The directory must hold exactly the seven numbered files and the final one.
	 */
	@Test
	void dialogExampleWritesEightFiles() {
		DialogExample.generateDialogTest(dir.resolve("dialog_test").toString());
		assertEquals(Set.of("dialog_test-0.vrptw", "dialog_test-1.vrptw", "dialog_test-2.vrptw", "dialog_test-3.vrptw",
				"dialog_test-4.vrptw", "dialog_test-5.vrptw", "dialog_test-6.vrptw", "dialog_test-final.vrptw"),
				Set.of(dir.toFile().list()));
	}

	/**
	 * Each group gets an Asset variable offering only Car and a Successor variable that can end at
	 * Car-Home, and positions 1 to 3 of Car-FirstVisit? hold the three groups. The {1, 2}
	 * performance is the speed range that Routing divides by.
	 */
	@Test
	void loadingAVrpAddsRoutingVariablesAndConstraints() {
		CCTP cctp = loadDialog();
		assertEquals(Set.of("Car"), cctp.getAssets());
		assertEquals("MOVIE_630_START", IO_CCTPTest.episode(cctp, "6:30pm Movie at AMC Mercado 20").getFromEvent().getName());
		assertArrayEquals(new double[] {1, 2}, cctp.getVehiclePerformances().get("Car"));
		assertArrayEquals(new String[] {"Office", "Home"}, cctp.getVehicleLocations().get("Car"));
		assertEquals(Set.of("Meeting", "Dinner Restaurant?", "Which Movie?"), Set.copyOf(
				IO_CCTPTest.variable(cctp, "Car-FirstVisit?").getAllValues().subList(1, 4)));
		for (String group : List.of("Meeting", "Dinner Restaurant?", "Which Movie?")) {
			assertEquals(List.of("Car"), IO_CCTPTest.variable(cctp, "Asset-" + group + "?").getAllValues());
			assertTrue(IO_CCTPTest.variable(cctp, "Successor-" + group + "?").hasValue("Car-Home"));
		}
		assertEquals(1, count(cctp, AllDiffConstraint.class));
		assertEquals(1, count(cctp, PathConstraint.class));
		assertEquals(7, cctp.getAuxVariables().size());
	}

	@Test
	void traversalsOfARouteAreTimedByRouting() {
		CCTP cctp = loadDialog();
		// Group names already end in ?, so the successor variables end in ??. The Car asset
		// assignments go after the six route and choice values, at indexes 6 to 8.
		List<Assignment> route = new ArrayList<Assignment>(List.of(
				value(cctp, "Car-FirstVisit?", "Meeting"),
				value(cctp, "Successor-Meeting?", "Dinner Restaurant?"),
				value(cctp, "Successor-Dinner Restaurant??", "Which Movie?"),
				value(cctp, "Successor-Which Movie??", "Car-Home"),
				value(cctp, "Dinner Restaurant?", "Ristorante Don Giovanni"),
				value(cctp, "Which Movie?", "Watch 9:40pm Movie")));
		for (String group : List.of("Meeting", "Dinner Restaurant?", "Which Movie?")) {
			route.add(value(cctp, "Asset-" + group + "?", "Car"));
		}
		Candidate candidate = new Candidate(new Candidate(cctp), route);
		assertTrue(candidate.isComplete());
		candidate.implement();
		IO_VRP.computeTraversals(cctp, candidate.getAssignments());

		// 7.42 km great-circle between the two, at 1 to 2 km per minute
		Episode drive = IO_CCTPTest.episode(cctp, "From Office to Ristorante Don Giovanni");
		// Routing divides by the maximum speed for the shortest time: 7.42 / 2 = 3.71 and 7.42 / 1
		// = 7.42.
		assertEquals(3.71, drive.getLB(), 0.01);
		assertEquals(7.42, drive.getUB(), 0.01);
		assertFalse(drive.isControllable());
		// The drive is guarded by the successor into the restaurant group, that group's Car asset
		// and the restaurant choice.
		assertEquals(Set.of(route.get(1), route.get(7), route.get(4)), drive.getGuards());
		// These lookups throw if the traversal episode is missing.
		IO_CCTPTest.episode(cctp, "From Ristorante Don Giovanni to AMC Mercado 20");
		IO_CCTPTest.episode(cctp, "From AMC Mercado 20 to Home");
		// Among the episodes named seq, the one guarded by the first-visit assignment is picked;
		// it leads to the meeting's start.
		Episode seq = cctp.getEpisodes().values().stream()
				.filter(e -> e.getName().equals("seq") && e.getGuards().contains(route.get(0))).findFirst().orElseThrow();
		assertEquals("MEETING_START", seq.getToEvent().getName());
	}

	/**
	 * A plain save leaves only the two original choice variables and no global constraints, but it
	 * keeps the asset. The expanded save keeps 9 variables: those two plus Car-FirstVisit?, three
	 * Asset and three Successor variables.
	 */
	@Test
	void savedVrpLeavesOutTheAddedElementsUnlessExpanded() {
		CCTP cctp = loadDialog();
		File plain = dir.resolve("plain.vrptw").toFile();
		File expanded = dir.resolve("expanded.vrptw").toFile();
		assertTrue(IO_VRP.saveVRP(cctp, plain.toString()));
		assertTrue(IO_VRP.saveVRP(cctp, expanded.toString(), false, true));

		CCTP reloaded = IO_CCTP.loadCCTPFromFile(plain.toString());
		assertEquals(Set.of("Dinner Restaurant?", "Which Movie?"), Set.copyOf(reloaded.getDecisionVariables().values()
				.stream().map(DecisionVariable::getName).toList()));
		assertTrue(reloaded.getGlobalConstraints().isEmpty());
		assertEquals(Set.of("Car"), reloaded.getAssets());

		CCTP full = IO_CCTP.loadCCTPFromFile(expanded.toString());
		assertEquals(9, full.getDecisionVariables().size());
		assertEquals(7, full.getAuxVariables().size());
		assertEquals(2, full.getGlobalConstraints().size());
		assertEquals(cctp.getEpisodes().size(), full.getEpisodes().size());
	}

	/**
	 * Expects the variable that both lists assign, here movie with early and late, and null when
	 * the lists share no variable.
	 */
	@Test
	void consistentAssignmentsNamesTheVariableAssignedTwice() {
		DecisionVariable movie = new DecisionVariable("movie");
		DecisionVariable food = new DecisionVariable("food");
		Assignment early = new Assignment(movie, "early");
		Assignment late = new Assignment(movie, "late");
		Assignment pizza = new Assignment(food, "pizza");
		assertSame(movie, IO_VRP.consistentAssignments(List.of(early, pizza), List.of(late)));
		assertNull(IO_VRP.consistentAssignments(List.of(early), List.of(pizza)));
	}
}
