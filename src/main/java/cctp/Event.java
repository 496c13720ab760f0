/*
 * Represents a time point with a location, execution state and an earliest-to-latest window, plus
 * the sets of episodes that end and start at it. Episode's setFromEvent and setToEvent fill and
 * prune those sets through the getters, so the getters hand out the live sets rather than copies.
 */
package cctp;

import java.util.HashSet;

/*
* An event (time point) of a CCTP: the episodes going in and out of it are kept current by Episode.
*/
public class Event extends CCTPElement {
	
	private String location;
	private boolean isExecuted;
	private double executedTime;
	private double earliestTime;
	private double latestTime;
	private HashSet<Episode> incomingEpisodes;
	private HashSet<Episode> outgoingEpisodes;
	
	// Constructors
	public Event() {
		// Delegates with an empty name, so the episode sets are still created.
		this("");
	}
	
	public Event(String _name) {
		name = _name;
		location = null;
		isExecuted = false;
		executedTime = 0.0;
		earliestTime = 0.0;
		latestTime = 0.0;
		incomingEpisodes = new HashSet<Episode>();
		outgoingEpisodes = new HashSet<Episode>();
	}
	
	public Event(String _id, String _name) {
		this(_name);
		id = _id;
	}
	
	// Setters
	public void setLocation(String _location) { location = _location; }
	public void setEarliestTime(double _earliestTime) { earliestTime = _earliestTime; }
	public void setLatestTime(double _latestTime) { latestTime = _latestTime; }
	/**
	 * Marks the event done and records its time in one step; no method here sets it back to
	 * unexecuted.
	 */
	public void setExecuted(double time) {
		isExecuted = true;
		executedTime = time;
	}
	
	// Getters
	public String getLocation() { return location; }
	public boolean isExecuted() { return isExecuted; }
	public double getExecutedTime() { return executedTime; }
	public double getEarliestTime() { return earliestTime; }
	public double getLatestTime() { return latestTime; }
	public HashSet<Episode> getIncomingEpisodes() { return incomingEpisodes; }
	public HashSet<Episode> getOutgoingEpisodes() { return outgoingEpisodes; }
}
