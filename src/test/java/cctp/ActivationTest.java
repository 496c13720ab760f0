package cctp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

import cctp.Episode.EpisodeType;

class ActivationTest {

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
	}
}
