/*
 * Checks that a conflict gathers the assignments its elements depend on through guards, and how a
 * negative cycle counts and sums its bounds.
 */
package cctp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import cctp.Episode.EpisodeBound;
import cctp.Episode.EpisodeType;
import utils.Pair;

class ConflictTest {

	/**
	 * Builds a new variable with this single domain value, made with the two-argument Assignment
	 * constructor.
	 */
	static Assignment value(String variable, String value) {
		DecisionVariable dv = new DecisionVariable(variable);
		Assignment assignment = new Assignment(dv, value);
		dv.addDomainAssignment(assignment);
		return assignment;
	}

	/**
	 * Starting from late's upper bound and c1, the expected set follows late's guard b1, then the
	 * guard a1 on b1's variable, and the guard d1 on c1's variable.
	 */
	@Test
	void dependentAssignmentsFollowTheGuards() {
		Assignment a1 = value("a", "1");
		Assignment b1 = value("b", "1");
		b1.getDecisionVariable().addGuard(a1);
		Assignment c1 = value("c", "1");
		Assignment d1 = value("d", "1");
		c1.getDecisionVariable().addGuard(d1);
		Episode late = new Episode("late", 0, 5, new Event(), new Event(), EpisodeType.CONSTRAINT);
		late.addGuard(b1);

		Conflict conflict = new Conflict(new Pair<Episode, EpisodeBound>(late, EpisodeBound.UB), new ArrayList<Assignment>(List.of(c1)));
		conflict.computeDependentAssignments();
		assertEquals(Set.of(a1, b1, c1, d1), conflict.getAssignments());
	}

	/**
	 * Adding go's upper bound twice counts it with coefficient 2, so the value is 2 * 5 - 3 * 4 =
	 * -2.
	 */
	@Test
	void negativeCycleSumsBoundsTimesCoefficients() {
		Episode go = new Episode("go", 3, 5, new Event(), new Event(), EpisodeType.CONSTRAINT);
		Episode back = new Episode("back", 4, 9, new Event(), new Event(), EpisodeType.CONSTRAINT);
		NegativeCycle cycle = new NegativeCycle();
		cycle.addConstraint(new Pair<Episode, EpisodeBound>(go, EpisodeBound.UB));
		cycle.addConstraint(new Pair<Episode, EpisodeBound>(go, EpisodeBound.UB));
		cycle.addConstraint(new Pair<Episode, EpisodeBound>(back, EpisodeBound.LB), -3);
		assertEquals(Map.of(new Pair<Episode, EpisodeBound>(go, EpisodeBound.UB), 2,
				new Pair<Episode, EpisodeBound>(back, EpisodeBound.LB), -3), cycle.getConstraints());
		assertEquals(2 * 5 - 3 * 4, cycle.getNegativeValue());
	}
}
