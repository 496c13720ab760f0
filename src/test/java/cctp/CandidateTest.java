/*
 * Checks Candidate search nodes built on a three-variable CCTP: how utility and bound are derived
 * for a root and its children, the order in which unassigned variables are handed out, conflict
 * detection, and how relaxations lower utility and change episode bounds.
 */
package cctp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cctp.Episode.EpisodeType;
import relaxation.ChanceConstraintRelaxation;
import relaxation.TemporalRelaxation;

class CandidateTest {

	/**
	 * JUnit builds a new instance for each test, so these fields and the setup below start fresh
	 * every time.
	 */
	CCTP cctp = new CCTP("search");
	DecisionVariable route = new DecisionVariable("route");
	DecisionVariable extra = new DecisionVariable("extra");
	DecisionVariable meal = new DecisionVariable("meal");
	Assignment fast = new Assignment(route, "fast", 10.0);
	Assignment slow = new Assignment(route, "slow", 5.0);
	Assignment x = new Assignment(extra, "x", 7.0);
	Assignment pizza = new Assignment(meal, "pizza", 3.0);
	Episode drive = new Episode("drive", 2, 10, new Event("home"), new Event("work"), EpisodeType.ACTIVITY);

	// route in {fast 10, slow 5}; extra, open once the route is fast, in {x 7}; meal in {pizza 3}
	@BeforeEach
	void problem() {
		route.addDomainAssignment(fast);
		route.addDomainAssignment(slow);
		extra.addDomainAssignment(x);
		extra.addGuard(fast);
		meal.addDomainAssignment(pizza);
		cctp.addDecisionVariables(List.of(route, extra, meal));
		drive.setUBRelaxCost(new double[] {0.0, 1.0, 0.0});
		cctp.addEpisode(drive);
	}

	/**
	 * The root bound 13 is route's best 10 plus meal's 3; extra's 7 is left out while its guard
	 * fast is unmade, which is also why only route and meal are handed out before null. After fast
	 * the bound becomes 10 + 7 + 3 = 20, and with x and pizza the utility reaches that bound.
	 */
	@Test
	void childrenCarryTheirUtilityAndTheBestStillOpen() {
		Candidate root = new Candidate(cctp);
		assertEquals(13.0, root.getBound());
		assertEquals(0.0, root.getUtility());
		assertFalse(root.isComplete());
		assertSame(route, root.getUnassignedVariable());
		assertSame(meal, root.getUnassignedVariable());
		assertNull(root.getUnassignedVariable());

		Candidate child = new Candidate(root, fast);
		assertEquals(10.0, child.getUtility());
		assertEquals(20.0, child.getBound());
		assertFalse(child.isComplete());

		Candidate full = new Candidate(child, List.of(x, pizza));
		assertEquals(20.0, full.getUtility());
		assertEquals(20.0, full.getBound());
		assertTrue(full.isComplete());
	}

	/**
	 * Assigning x straight from the root is a conflict because extra is not yet open. After fast
	 * is put on the avoid list, the child clashes with its own assignment, which stays its only
	 * one.
	 */
	@Test
	void conflictingAssignmentsAreReported() {
		Candidate root = new Candidate(cctp);
		Candidate child = new Candidate(root, fast);
		assertFalse(child.checkConflictAssignments());
		assertTrue(new Candidate(root, x).checkConflictAssignments());
		child.addAssignmentToAvoid(fast, new HashSet<Assignment>());
		assertTrue(child.checkConflictAssignments());
		assertEquals(1, child.getAssignments().size());
	}

	/**
	 * Utility is 5 - 4 - 2: slow's 5, less 4.0 for widening drive's upper bound from 10 to 14 at
	 * the middle cost entry 1.0, less 2.0 for the chance relaxation inherited from the root.
	 */
	@Test
	void relaxationsCostUtilityAndAreShown() {
		ChanceConstraint risk = new ChanceConstraint(0.05);
		Candidate root = new Candidate(cctp);
		root.addChanceConstraintRelaxations(List.of(new ChanceConstraintRelaxation(risk, 0.1, 2.0)));
		ArrayList<TemporalRelaxation> relaxations = new ArrayList<TemporalRelaxation>();
		relaxations.add(new TemporalRelaxation(drive, false, true, 0, 14));
		Candidate relaxed = new Candidate(new Candidate(root, slow), relaxations);
		relaxed.implement();
		assertEquals(5.0 - 4.0 - 2.0, relaxed.getUtility());
		assertEquals(14.0, drive.getUB());
		assertEquals("CANDIDATE 0 (2.0):(-1.0) \nAssignments: \nroute:slow (5.0)\nRelaxations: "
				+ "\nCC: 0.05 -> 0.1 (2.0)\ndrive [2.0,10.0] -- [ ,14.0] (4.0)\n", relaxed.showCandidate());
	}
}
