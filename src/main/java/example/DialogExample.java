/*
 * Builds one CCTP problem in stages and writes a snapshot after each stage, so every file holds
 * everything added so far. The stages are: a meeting, a dinner, a choice between two restaurants,
 * a movie, a choice among showtimes, a third showtime and finally a vehicle. Choices are modelled
 * as a decision variable whose assignments guard the episodes of each option. The objects are
 * mutated after they are added to the problem, so each later save sees the goals, guards and
 * utilities set after the episode was added.
 */
package example;

import cctp.Assignment;
import cctp.CCTP;
import cctp.DecisionVariable;
import cctp.Episode;
import cctp.Episode.EpisodeType;
import cctp.Event;
import cctp.Goal;

import io.IO_CCTP;

public class DialogExample {

	public static void main(String[] args) throws Exception {
		generateDialogTest("tests/VRP/dialog_test");
	}
		
	/**
	 * Episode bounds are offsets between two events, and every constraint here is measured from
	 * START. Each saveCCTP call writes the cumulative problem to filename plus a suffix from -0 to
	 * -6 and then -final.
	 */
	public static void generateDialogTest(String filename) {
		CCTP newProblem = new CCTP("Friday Night");
		Event start = new Event("START");
		Event end = new Event("END");
		newProblem.setStartEvent(start);
		newProblem.setEndEvent(end);
		// Fixes the execution value of START, the reference event for every offset below.
		start.setExecuted(1.4335056E12);
		
		
		// CASE 0: Friday night plan
		Event meeting_start = new Event("MEETING_START");
		Event meeting_end = new Event("MEETING_END");
		// Activity lasting 60 to 90 between its own start and end events, with a goal that starts
		// and ends at the same location.
		Episode meeting_eps = createEpisode(new Episode("Meeting", 60, 90, false, false, meeting_start, meeting_end, EpisodeType.ACTIVITY), newProblem);
		Goal meeting = new Goal("Meeting");
		meeting_eps.setGoal(meeting);
		meeting.setLocations("Office", "Office");
		
		createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, start, meeting_start, EpisodeType.CONSTRAINT), newProblem);
		createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, meeting_end, end, EpisodeType.CONSTRAINT), newProblem);
		// Shares its events with the first seq constraint but narrows the gap from START to
		// MEETING_START to between 180 and 190.
		createEpisode(new Episode("Meeting starts at 3pm", 180, 190, false, false, start, meeting_start, EpisodeType.CONSTRAINT), newProblem);
		
		// Registers coordinates under the names that goals and vehicle locations refer to.
		newProblem.addLocation("Office", new double[]{37.379607, -121.997032});
		newProblem.addLocation("Home", new double[]{37.534878, -121.963381});
		IO_CCTP.saveCCTP(newProblem, filename+"-0" + ".vrptw");
		
		
		// CASE 1: Dinner
		Goal dinner = new Goal("Dinner");
		Event dinner_start = new Event("DINNER_START");
		Event dinner_end = new Event("DINNER_END");
		// Generic dinner with unbounded duration and a goal with no locations; stage 2 replaces it
		// with concrete options.
		Episode dinner_eps = createEpisode(new Episode("dinner", 0, Double.POSITIVE_INFINITY, false, false, dinner_start, dinner_end, EpisodeType.ACTIVITY), newProblem);
		dinner_eps.setGoal(dinner);
		
		createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, start, dinner_start, EpisodeType.CONSTRAINT), newProblem);
		createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, dinner_end, end, EpisodeType.CONSTRAINT), newProblem);
		
		// Together these keep the dinner inside the window: its start at least 300 after START,
		// its end at most 600.
		createEpisode(new Episode("Tonight is after 5pm", 300, Double.POSITIVE_INFINITY, false, false, start, dinner_start, EpisodeType.CONSTRAINT), newProblem);
		createEpisode(new Episode("Tonight is before 10pm", 0, 600, false, false, start, dinner_end, EpisodeType.CONSTRAINT), newProblem);
		IO_CCTP.saveCCTP(newProblem, filename+"-1" + ".vrptw");
		
		
		// CASE 2: Selecting a restaurant
		Goal dinner_RDG = new Goal("Dinner at Ristorante Don Giovanni");
		dinner_RDG.setLocations("Ristorante Don Giovanni", "Ristorante Don Giovanni");
		Goal dinner_LFR = new Goal("Dinner at La Fontaine Restaurant");
		dinner_LFR.setLocations("La Fontaine Restaurant", "La Fontaine Restaurant");
		newProblem.addLocation("Ristorante Don Giovanni", new double[]{37.393457, -122.079208});
		newProblem.addLocation("La Fontaine Restaurant", new double[]{37.394050, -122.079493});
		
		Event rdg_start = new Event("RDG_START");
		Event rdg_end = new Event("RDG_END");
		Episode rdg_eps = createEpisode(new Episode("Dinner at Ristorante Don Giovanni", 120, 180, false, false, rdg_start, rdg_end, EpisodeType.ACTIVITY), newProblem);
		rdg_eps.setGoal(dinner_RDG);
		
		Event lfr_start = new Event("LFR_START");
		Event lfr_end = new Event("LFR_END");
		Episode lfr_eps = createEpisode(new Episode("Dinner at La Fontaine Restaurant", 120, 180, false, false, lfr_start, lfr_end, EpisodeType.ACTIVITY), newProblem);
		lfr_eps.setGoal(dinner_LFR);
		
		// The seq constraints nest each restaurant activity between DINNER_START and DINNER_END,
		// so those events still bound the chosen dinner after the generic episode is removed.
		Episode rdg_seq_start = createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, dinner_start, rdg_start, EpisodeType.CONSTRAINT), newProblem);
		Episode rdg_seq_end = createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, rdg_end, dinner_end, EpisodeType.CONSTRAINT), newProblem);
		Episode lfr_seq_start = createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, dinner_start, lfr_start, EpisodeType.CONSTRAINT), newProblem);
		Episode lfr_seq_end = createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, lfr_end, dinner_end, EpisodeType.CONSTRAINT), newProblem);
		
		// With DINNER_START at least 300 and seq at least 0, the first restaurant must start
		// exactly at 300, while the second may start anywhere in 300 to 360.
		Episode reservation_rdg = createEpisode(new Episode("Reservation at 5pm", 0, 300, false, false, start, rdg_start, EpisodeType.CONSTRAINT), newProblem);
		Episode reservation_lfr = createEpisode(new Episode("Reservation at 6pm", 0, 360, false, false, start, lfr_start, EpisodeType.CONSTRAINT), newProblem);
		
		DecisionVariable dinner_restaurant = new DecisionVariable("Dinner Restaurant?");
		// Both assignments start with utility 0.0; stage 3 changes one of them.
		Assignment goto_rdg = new Assignment(dinner_restaurant, "Ristorante Don Giovanni", 0.0);
		Assignment goto_lfr = new Assignment(dinner_restaurant, "La Fontaine Restaurant", 0.0);
		dinner_restaurant.addDomainAssignment(goto_rdg);
		dinner_restaurant.addDomainAssignment(goto_lfr);
		
		// Each option's four episodes (two seq, the activity and the reservation) carry the same
		// assignment as guard, tying them to that choice.
		rdg_seq_start.addGuard(goto_rdg);
		rdg_eps.addGuard(goto_rdg);
		rdg_seq_end.addGuard(goto_rdg);
		reservation_rdg.addGuard(goto_rdg);
		lfr_seq_start.addGuard(goto_lfr);
		lfr_eps.addGuard(goto_lfr);
		lfr_seq_end.addGuard(goto_lfr);
		reservation_lfr.addGuard(goto_lfr);
		
		newProblem.addDecisionVariable(dinner_restaurant);
		// Removes the generic dinner activity; its events stay in use through the guarded seq
		// constraints.
		newProblem.removeEpisode(dinner_eps);
		IO_CCTP.saveCCTP(newProblem, filename+"-2" + ".vrptw");
		
		// The assignment object is already referenced by the problem, so file -3 differs from -2
		// only in this utility.
		goto_lfr.setUtility(100);
		IO_CCTP.saveCCTP(newProblem, filename+"-3" + ".vrptw");

		
		// CASE 3: Movie and showtimes
		Goal movie = new Goal("Hobbit Movie");
		Event moive_start = new Event("MOVIE_START");
		Event moive_end = new Event("MOVIE_END");
		// Generic movie added alone for snapshot -4, then replaced by the showtime options and
		// removed below.
		Episode movie_eps = createEpisode(new Episode("Hobbit Movie", 0, Double.POSITIVE_INFINITY, false, false, moive_start, moive_end, EpisodeType.ACTIVITY), newProblem);
		movie_eps.setGoal(movie);
		
		createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, start, moive_start, EpisodeType.CONSTRAINT), newProblem);
		createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, moive_end, end, EpisodeType.CONSTRAINT), newProblem);
		// Orders the movie after the dinner. With dinner starting at 300 or later and lasting at
		// least 120, MOVIE_START is at least 420.
		createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, dinner_end, moive_start, EpisodeType.CONSTRAINT), newProblem);
		
		IO_CCTP.saveCCTP(newProblem, filename+"-4" + ".vrptw");
		
		
		Goal movie_940 = new Goal("9:40pm Movie at AMC Mercado 20");
		movie_940.setLocations("AMC Mercado 20", "AMC Mercado 20");
		Goal movie_630 = new Goal("6:30pm Movie at AMC Mercado 20");
		movie_630.setLocations("AMC Mercado 20", "AMC Mercado 20");
		
		newProblem.addLocation("AMC Mercado 20", new double[]{37.388898, -121.983252});
		
		Event movie_940_start = new Event("MOVIE_940_START");
		Event movie_940_end = new Event("MOVIE_940_END");
		Episode movie_940_eps = createEpisode(new Episode("9:40pm Movie at AMC Mercado 20", 150, 155, false, false, movie_940_start, movie_940_end, EpisodeType.ACTIVITY), newProblem);
		movie_940_eps.setGoal(movie_940);
		
		Event movie_630_start = new Event("MOVIE_630_START");
		Event movie_630_end = new Event("MOVIE_630_END");
		Episode movie_630_eps = createEpisode(new Episode("6:30pm Movie at AMC Mercado 20", 150, 155, false, false, movie_630_start, movie_630_end, EpisodeType.ACTIVITY), newProblem);
		movie_630_eps.setGoal(movie_630);
		
		Episode movie_940_seq_start = createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, moive_start, movie_940_start, EpisodeType.CONSTRAINT), newProblem);
		Episode movie_940_seq_end = createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, movie_940_end, moive_end, EpisodeType.CONSTRAINT), newProblem);
		Episode movie_630_seq_start = createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, moive_start, movie_630_start, EpisodeType.CONSTRAINT), newProblem);
		Episode movie_630_seq_end = createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, movie_630_end, moive_end, EpisodeType.CONSTRAINT), newProblem);
		
		// Only upper bounds on the showtime starts. By the trace above, the 6:30 option needs a
		// start of at most 390, below the 420 minimum, so it cannot be met after dinner.
		Episode showtime_movie_940 = createEpisode(new Episode("Movie starts at 9:40pm", 0, 580, false, false, start, movie_940_start, EpisodeType.CONSTRAINT), newProblem);
		Episode showtime_movie_630 = createEpisode(new Episode("Movie starts at 6:30pm", 0, 390, false, false, start, movie_630_start, EpisodeType.CONSTRAINT), newProblem);
		
		DecisionVariable movie_showtimes =new DecisionVariable("Which Movie?");
		Assignment watch_940 = new Assignment(movie_showtimes, "Watch 9:40pm Movie", 0.0);
		Assignment watch_630 = new Assignment(movie_showtimes, "Watch 6:30pm Movie", 0.0);
		movie_showtimes.addDomainAssignment(watch_940);
		movie_showtimes.addDomainAssignment(watch_630);
		
		movie_940_seq_start.addGuard(watch_940);
		movie_940_eps.addGuard(watch_940);
		movie_940_seq_end.addGuard(watch_940);
		showtime_movie_940.addGuard(watch_940);
		
		movie_630_seq_start.addGuard(watch_630);
		movie_630_eps.addGuard(watch_630);
		movie_630_seq_end.addGuard(watch_630);
		showtime_movie_630.addGuard(watch_630);
		
		newProblem.addDecisionVariable(movie_showtimes);
		newProblem.removeEpisode(movie_eps);
		
		// Caps the whole plan at 660 after START, so a 150-minute movie must start by 510 at the
		// latest.
		createEpisode(new Episode("Arrive home by 11pm", 0, 660, false, false, start, end, EpisodeType.CONSTRAINT), newProblem);
		
		IO_CCTP.saveCCTP(newProblem, filename+"-5" + ".vrptw");
		
		
		// CASE 4: Add another movie
		Goal movie_730 = new Goal("7:30pm Movie at AMC Cupertino Square 16");
		movie_730.setLocations("AMC Cupertino Square 16", "AMC Cupertino Square 16");
		newProblem.addLocation("AMC Cupertino Square 16", new double[]{37.325541, -122.014407});
		
		Event movie_730_start = new Event("MOVIE_730_START");
		Event movie_730_end = new Event("MOVIE_730_END");
		Episode movie_730_eps = createEpisode(new Episode("7:30pm Movie at AMC Cupertino Square 16", 150, 155, false, false, movie_730_start, movie_730_end, EpisodeType.ACTIVITY), newProblem);
		movie_730_eps.setGoal(movie_730);
		
		// Reuses MOVIE_START and MOVIE_END, so the new showtime joins the same nesting as the
		// other two.
		Episode movie_730_seq_start = createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, moive_start, movie_730_start, EpisodeType.CONSTRAINT), newProblem);
		Episode movie_730_seq_end = createEpisode(new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, movie_730_end, moive_end, EpisodeType.CONSTRAINT), newProblem);
		
		// Start at most 450 while MOVIE_START is at least 420, leaving a 30-unit window, before
		// any travel time.
		Episode showtime_movie_730 = createEpisode(new Episode("Movie starts at 7:30pm", 0, 450, false, false, start, movie_730_start, EpisodeType.CONSTRAINT), newProblem);
		
		// Extends the existing variable's domain; it is already registered with the problem, so it
		// is not added again.
		Assignment watch_730 = new Assignment(movie_showtimes, "Watch 7:30pm Movie", 0.0);
		movie_showtimes.addDomainAssignment(watch_730);
		
		movie_730_seq_start.addGuard(watch_730);
		movie_730_eps.addGuard(watch_730);
		movie_730_seq_end.addGuard(watch_730);
		showtime_movie_730.addGuard(watch_730);
		
		IO_CCTP.saveCCTP(newProblem, filename+"-6" + ".vrptw");
		
		
		
		// FINAL CASE: Finalize
		newProblem.addAsset("Car");
		// Names one asset and gives it performance values and a pair of location names; those
		// names must match locations added above.
		newProblem.addVehiclePerformance("Car", new double[]{1, 2});
		newProblem.addVehicleLocation("Car", new String[]{"Office", "Home"});
		
		IO_CCTP.saveCCTP(newProblem, filename+"-final" + ".vrptw");
	}

	/**
	 * Returns the same object it adds, so callers can set goals and guards on it afterward and
	 * those changes reach the problem.
	 */
	public static Episode createEpisode(Episode newEpisode, CCTP _mission) {
		_mission.addEpisode(newEpisode);
		return newEpisode;
	}
	
}
