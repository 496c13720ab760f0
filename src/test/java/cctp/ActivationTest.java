/*
 * Checks how a CCTP activates guarded episodes and decision variables: what initialize makes
 * active and available, how applying an assignment opens the elements it guards, and that an
 * element with several guards opens only after every one of them is applied.
 */
package cctp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import cctp.Episode.EpisodeType;
import utils.StandardOutput;

class ActivationTest {

	/**
	 * Applying fast is expected to activate both elements it guards and to swap the available set
	 * from route to speed, so an assigned variable leaves the set and a newly opened one joins it.
	 * The printed lines then fix the format of an episode and of a domain assignment with its
	 * activating episode.
	 */
	@Test
	void assignmentActivatesGuardedEpisodeAndVariable() {
		CCTP cctp = new CCTP("activation");
		DecisionVariable route = new DecisionVariable("route");
		Assignment fast = new Assignment(route, "fast", 10.0);
		route.addDomainAssignment(fast);
		route.addDomainAssignment(new Assignment(route, "slow", 5.0));
		DecisionVariable speed = new DecisionVariable("speed");
		speed.addGuard(fast);
		Episode drive = cctp.addEpisode(new Episode("drive", 5, 10, new Event("start"), new Event("end"), EpisodeType.ACTIVITY));
		drive.addGuard(fast);
		cctp.addDecisionVariable(route);
		cctp.addDecisionVariable(speed);

		cctp.initialize();
		assertFalse(drive.isActivated());
		assertEquals(Set.of(route), cctp.getAvailableDecisionVariables());

		assertTrue(fast.applyAssignment(cctp.getAvailableDecisionVariables()));
		assertTrue(drive.isActivated());
		assertTrue(speed.isActivated());
		assertEquals(Set.of(speed), cctp.getAvailableDecisionVariables());

		String printed = StandardOutput.capture(cctp::print);
		assertTrue(printed.contains("drive [5.0,10.0] start -> end ACTIVITY controllable route:fast (10.0)\n"));
		assertTrue(printed.contains("Domain assignment: route:fast (10.0)  Activating: drive [5.0,10.0]\n"));
		assertTrue(StandardOutput.capture(cctp::printSummary).startsWith("Variables: 2\nEpisodes: 1\nEvents: 2\n"));
	}

	/**
	 * The hand-made activate calls just before initialize are undone by it: unguarded elements end
	 * active, guarded ones end inactive, and only the unguarded variable is available.
	 */
	@Test
	void initializeActivatesWhatIsUnguarded() {
		CCTP cctp = new CCTP("initialize");
		Assignment yes = ConflictTest.value("free", "yes");
		DecisionVariable free = yes.getDecisionVariable();
		DecisionVariable bound = new DecisionVariable("bound");
		bound.addGuard(yes);
		cctp.addDecisionVariables(List.of(free, bound));
		Episode plain = cctp.addEpisode(new Episode("plain", 0, 1, new Event(), new Event(), EpisodeType.CONSTRAINT));
		Episode guarded = cctp.addEpisode(new Episode("guarded", 0, 1, new Event(), new Event(), EpisodeType.CONSTRAINT));
		guarded.addGuard(yes);
		GlobalConstraint all = new AllDiffConstraint(free);
		GlobalConstraint some = new AllDiffConstraint(bound);
		some.addGuard(yes);
		cctp.addGlobalConstraint(all);
		cctp.addGlobalConstraint(some);
		guarded.activate();
		bound.activate();

		cctp.initialize();
		assertTrue(plain.isActivated() && all.isActivated() && free.isActivated());
		assertFalse(guarded.isActivated() || some.isActivated() || bound.isActivated());
		assertEquals(Set.of(free), cctp.getAvailableDecisionVariables());
	}

	/**
	 * Both c and the episode need a1 and b1, so a1 alone opens neither, and applying a1 a second
	 * time returns false. The second initialize has to clear that state so that a1 applies again.
	 */
	@Test
	void guardedElementsWaitForAllTheirGuards() {
		CCTP cctp = new CCTP("threshold");
		Assignment a1 = ConflictTest.value("a", "1");
		Assignment b1 = ConflictTest.value("b", "1");
		DecisionVariable c = new DecisionVariable("c");
		c.addGuards(List.of(a1, b1));
		cctp.addDecisionVariables(List.of(a1.getDecisionVariable(), b1.getDecisionVariable(), c));
		Episode both = cctp.addEpisode(new Episode("both", 0, 1, new Event(), new Event(), EpisodeType.CONSTRAINT));
		both.addGuards(List.of(a1, b1));
		// The set is fetched once, before initialize, and still checked at the end, so the test
		// expects getAvailableDecisionVariables to return the same live set that initialize and
		// each applied assignment update.
		HashSet<DecisionVariable> available = cctp.getAvailableDecisionVariables();

		cctp.initialize();
		assertTrue(a1.applyAssignment(available));
		assertFalse(both.isActivated() || c.isActivated());
		assertFalse(a1.applyAssignment(available));

		cctp.initialize();
		assertTrue(a1.applyAssignment(available));
		assertFalse(both.isActivated() || c.isActivated());
		assertTrue(b1.applyAssignment(available));
		assertTrue(both.isActivated() && c.isActivated());
		assertEquals(Set.of(c), available);
	}
}
