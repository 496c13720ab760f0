/*
 * Models a timed link between two events, with bounds that relaxed values can override,
 * uncertainty data and execution flags. Attaching the episode through setFromEvent and setToEvent
 * also registers it in the events' outgoing and incoming sets and takes it out of the old event's
 * set, so the event graph stays consistent with the episode. Readers of the bounds go through
 * getLB and getUB, which return the relaxed value only while the matching flag is set. unrelax
 * clears both flags and resets the relaxed values to the originals. Guards come from the parent
 * class and appear in the full description.
 */
package cctp;

import java.util.ArrayList;
import java.util.HashMap;

/*
* An episode of a CCTP: a temporal constraint or activity between two events, with lower and upper bounds
* that may be relaxed, and guards that decide when it is activated.
*/
public class Episode extends Constraint {
	public enum EpisodeType {CONSTRAINT, ACTIVITY, DUMMY};
	public enum EpisodeBound {LB, UB};
	public enum DistributionType {NORMAL, UNIFORM};
	
	private EpisodeType type;
	private Event fromEvent;
	private Event toEvent;
	
	// Bounds and their relaxations
	private double lb;
	/**
	 * The original bounds: getOriginalLB and getOriginalUB always return these, while getLB and
	 * getUB may return relaxedLB and relaxedUB instead.
	 */
	private double ub;
	private double relaxedLB;
	private double relaxedUB;
	/**
	 * While set, getLB or getUB returns the relaxed value instead of the original; the setters
	 * change these flags without looking at the relaxable flags.
	 */
	private boolean isLBRelaxed;
	private boolean isUBRelaxed;
	/**
	 * Records whether a bound may be relaxed; no method of this class reads it apart from its
	 * getter.
	 */
	private boolean lbRelaxable;
	private boolean ubRelaxable;
	private double[] lbRelaxCost;   // {constant, linear, quadratic}
	private double[] ubRelaxCost;   // {constant, linear, quadratic}
	
	// Uncertainty
	private boolean isControllable;
	private boolean isProbabilistic;
	private DistributionType distributionType;
	/**
	 * Created on the first setDistributionParam, so the getter returns null until a parameter is
	 * set; setting a name again overwrites its value.
	 */
	private HashMap<String, Double> distributionParams;
	/**
	 * Null until addHistoricalData first runs, then durations are kept in insertion order,
	 * repeated values included.
	 */
	private ArrayList<Double> historicalData;
	
	// Execution
	private boolean isExecuting;
	private boolean isExecuted;
	private boolean isDisabled;
	private String dispatch;
	private Goal goal;
	
	public String requiredAsset;
	public String path;
	public String notes;
	public double travelCost;
	
	// Constructors
	public Episode() {
		type = EpisodeType.CONSTRAINT;
		fromEvent = null;
		toEvent = null;
		lb = 0.0;
		ub = 0.0;
		relaxedLB = 0.0;
		relaxedUB = 0.0;
		isLBRelaxed = false;
		isUBRelaxed = false;
		lbRelaxable = false;
		ubRelaxable = false;
		lbRelaxCost = null;
		ubRelaxCost = null;
		isControllable = true;
		isProbabilistic = false;
		distributionType = DistributionType.NORMAL;
		distributionParams = null;
		historicalData = null;
		isExecuting = false;
		isExecuted = false;
		isDisabled = false;
		dispatch = null;
		goal = null;
		requiredAsset = null;
		path = null;
		notes = null;
		travelCost = 0.0;
	}
	
	public Episode(String _name, double _lb, double _ub, boolean _lbRelaxable, boolean _ubRelaxable, Event _from, Event _to, EpisodeType _type) {
		// Running the default constructor first leaves fromEvent and toEvent null, so the event
		// setters below only add the episode and remove nothing.
		this();
		name = _name;
		setLB(_lb);
		setUB(_ub);
		lbRelaxable = _lbRelaxable;
		ubRelaxable = _ubRelaxable;
		setFromEvent(_from);
		setToEvent(_to);
		type = _type;
	}
	
	public Episode(String _name, double _lb, double _ub, Event _from, Event _to, EpisodeType _type) {
		// Same as the full constructor with neither bound relaxable.
		this(_name, _lb, _ub, false, false, _from, _to, _type);
	}
	
	// Setters
	public void setType(EpisodeType _type) { type = _type; }
	public void setLB(double _lb) { lb = _lb; }
	public void setUB(double _ub) { ub = _ub; }
	public void setRelaxedLB(double _relaxedLB) { relaxedLB = _relaxedLB; }
	public void setRelaxedUB(double _relaxedUB) { relaxedUB = _relaxedUB; }
	public void setLBRelaxed(boolean _isLBRelaxed) { isLBRelaxed = _isLBRelaxed; }
	public void setUBRelaxed(boolean _isUBRelaxed) { isUBRelaxed = _isUBRelaxed; }
	public void setLBRelaxable(boolean _lbRelaxable) { lbRelaxable = _lbRelaxable; }
	public void setUBRelaxable(boolean _ubRelaxable) { ubRelaxable = _ubRelaxable; }
	public void setLBRelaxCost(double[] _lbRelaxCost) { lbRelaxCost = _lbRelaxCost; }
	public void setUBRelaxCost(double[] _ubRelaxCost) { ubRelaxCost = _ubRelaxCost; }
	public void setControllable(boolean _isControllable) { isControllable = _isControllable; }
	public void setProbabilistic(boolean _isProbabilistic) { isProbabilistic = _isProbabilistic; }
	public void setDistributionType(DistributionType _distributionType) { distributionType = _distributionType; }
	public void setExecuting(boolean _isExecuting) { isExecuting = _isExecuting; }
	public void setExecuted(boolean _isExecuted) { isExecuted = _isExecuted; }
	public void setDisabled(boolean _isDisabled) { isDisabled = _isDisabled; }
	public void setDispatch(String _dispatch) { dispatch = _dispatch; }
	public void setGoal(Goal _goal) { goal = _goal; }
	
	public void setFromEvent(Event _from) {
		// Detaching from the previous source event first means reassigning does not leave the
		// episode in the old event's outgoing set.
		if (fromEvent != null) {
			fromEvent.getOutgoingEpisodes().remove(this);
		}
		fromEvent = _from;
		// _from must not be null, since it is dereferenced here; adding an episode that is already
		// in the set leaves the set unchanged.
		fromEvent.getOutgoingEpisodes().add(this);
	}
	
	public void setToEvent(Event _to) {
		// Mirrors setFromEvent for the incoming set of the target event.
		if (toEvent != null) {
			toEvent.getIncomingEpisodes().remove(this);
		}
		toEvent = _to;
		toEvent.getIncomingEpisodes().add(this);
	}
	
	public void setDistributionParam(String param, double value) {
		if (distributionParams == null) {
			distributionParams = new HashMap<String, Double>();
		}
		distributionParams.put(param, value);
	}
	
	public void addHistoricalData(double duration) {
		if (historicalData == null) {
			historicalData = new ArrayList<Double>();
		}
		historicalData.add(duration);
	}
	
	// Getters
	public EpisodeType getType() { return type; }
	public Event getFromEvent() { return fromEvent; }
	public Event getToEvent() { return toEvent; }
	public double getOriginalLB() { return lb; }
	public double getOriginalUB() { return ub; }
	/**
	 * Example: lb 5, relaxedLB 3 and isLBRelaxed true return 3; after unrelax the same call
	 * returns 5.
	 */
	public double getLB() { return isLBRelaxed ? relaxedLB : lb; }
	public double getUB() { return isUBRelaxed ? relaxedUB : ub; }
	public boolean isLBRelaxed() { return isLBRelaxed; }
	public boolean isUBRelaxed() { return isUBRelaxed; }
	public boolean isLBRelaxable() { return lbRelaxable; }
	public boolean isUBRelaxable() { return ubRelaxable; }
	public double[] getLBRelaxCost() { return lbRelaxCost; }
	public double[] getUBRelaxCost() { return ubRelaxCost; }
	public boolean isControllable() { return isControllable; }
	public boolean isProbabilistic() { return isProbabilistic; }
	public DistributionType getDistributionType() { return distributionType; }
	public HashMap<String, Double> getDistributionParams() { return distributionParams; }
	public ArrayList<Double> getHistoricalData() { return historicalData; }
	public boolean isExecuting() { return isExecuting; }
	public boolean isExecuted() { return isExecuted; }
	public boolean isDisabled() { return isDisabled; }
	public String getDispatch() { return dispatch; }
	public Goal getGoal() { return goal; }
	
	// Drops any relaxation of the bounds
	public void unrelax() {
		isLBRelaxed = false;
		isUBRelaxed = false;
		// Copying the originals means that setting a flag again without a new relaxed value yields
		// the original bound rather than a stale one.
		relaxedLB = lb;
		relaxedUB = ub;
	}
	
	// Name and current bounds
	public String showEpisode() {
		// Example: name "drive" with bounds 5.0 and 10.0 gives "drive [5.0,10.0]"; relaxed bounds
		// appear in place of the originals while their flags are set.
		return name + " [" + getLB() + "," + getUB() + "]";
	}
	
	// Name, bounds, events, type, controllability and guards
	public String showCompleteEpisode() {
		StringBuilder episode = new StringBuilder(showEpisode());
		// Both events must be set, because the no-argument constructor leaves them null and this
		// line would then throw a NullPointerException.
		episode.append(" " + fromEvent.getName() + " -> " + toEvent.getName());
		episode.append(" " + type.name());
		episode.append(isControllable ? " controllable" : " uncontrollable");
		for (Assignment guard : getGuards()) {
			episode.append(" " + guard.showAssignment());
		}
		return episode.toString();
	}
}
