/*
 * Checks how TemporalRelaxation prices new episode bounds, applies them only to an active episode,
 * and undoes them. It also checks that a suspension relaxation lifts both bounds to infinity.
 */
package relaxation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import cctp.Episode;
import cctp.Episode.EpisodeType;
import cctp.Event;

class TemporalRelaxationTest {

	@Test
	void relaxationCostsAppliesToActiveEpisodesAndUndoes() {
		Episode episode = new Episode("window", 2, 10, true, true, new Event(), new Event(), EpisodeType.CONSTRAINT);
		// Index 1 of a cost array is the linear weight and index 2 the quadratic weight on the
		// bound shift, as the expected cost below shows.
		episode.setLBRelaxCost(new double[] {0.0, 2.0, 0.5});
		episode.setUBRelaxCost(new double[] {0.0, 1.0, 3.0});
		TemporalRelaxation relaxation = new TemporalRelaxation(episode, true, true, 0, 12);
		// |2-0|*2 + (2-0)^2*0.5 + |12-10|*1 + (12-10)^2*3
		assertEquals(4.0 + 2.0 + 2.0 + 12.0, relaxation.getCost());

		// The episode is not yet active, so nothing is applied and both bounds stay unchanged.
		assertFalse(relaxation.applyRelaxation());
		assertEquals(2.0, episode.getLB());
		assertEquals(10.0, episode.getUB());

		episode.activate();
		assertTrue(relaxation.applyRelaxation());
		assertEquals(0.0, episode.getLB());
		assertEquals(12.0, episode.getUB());
		// The original upper bound is kept alongside the relaxed one so that undo can restore it.
		assertEquals(10.0, episode.getOriginalUB());

		relaxation.undoRelaxation();
		assertFalse(episode.isLBRelaxed() || episode.isUBRelaxed());
		assertEquals(2.0, episode.getLB());
		assertEquals(10.0, episode.getUB());
	}

	@Test
	void suspensionRelaxationLiftsBothBounds() {
		Episode episode = new Episode("window", 2, 10, new Event(), new Event(), EpisodeType.CONSTRAINT);
		episode.activate();
		// The second argument true asks for suspension, so neither bound limits the episode
		// afterwards.
		assertTrue(new TemporalRelaxation(episode, true).applyRelaxation());
		assertEquals(Double.NEGATIVE_INFINITY, episode.getLB());
		assertEquals(Double.POSITIVE_INFINITY, episode.getUB());
	}
}
