/*
 * Plain holder for the data of one goal. Construction sets only the id and name and fills every
 * other field with an empty string, zero or false. Setters then change single values, while
 * locations and bounds are each set as a pair, and getters return the stored values unchanged.
 */
package cctp;

import java.util.UUID;

/*
* A goal achieved by an episode, with the locations where it starts and ends.
*/
public class Goal {
	
	private String id;
	private String name;
	private String startLocation;
	private String endLocation;
	private double reward;
	private double priority;
	private double risk;
	private boolean achieved;
	private String asset;
	private double lowerBound;
	private double upperBound;
	
	// Constructors
	public Goal(String _name) {
		// Delegates with a random UUID string as the id, so two goals made from the same name
		// still get distinct ids.
		this(UUID.randomUUID().toString(), _name);
	}
	
	public Goal(String _id, String _name) {
		id = _id;
		name = _name;
		// String fields start empty rather than null, so their getters return "" until a setter
		// replaces them.
		startLocation = "";
		endLocation = "";
		reward = 0.0;
		priority = 0.0;
		risk = 0.0;
		achieved = false;
		asset = "";
		lowerBound = 0.0;
		upperBound = 0.0;
	}
	
	// Setters
	public void setLocations(String _startLocation, String _endLocation) {
		startLocation = _startLocation;
		endLocation = _endLocation;
	}
	
	public void setReward(double _reward) { reward = _reward; }
	public void setPriority(double _priority) { priority = _priority; }
	public void setRisk(double _risk) { risk = _risk; }
	public void setAchieved(boolean _achieved) { achieved = _achieved; }
	public void setAsset(String _asset) { asset = _asset; }
	
	public void setBounds(double _lowerBound, double _upperBound) {
		lowerBound = _lowerBound;
		upperBound = _upperBound;
	}
	
	// Getters
	public String getID() { return id; }
	public String getName() { return name; }
	public String getStartLocation() { return startLocation; }
	public String getEndLocation() { return endLocation; }
	public double getReward() { return reward; }
	public double getPriority() { return priority; }
	public double getRisk() { return risk; }
	public boolean isAchieved() { return achieved; }
	public String getAsset() { return asset; }
	public double getLowerBound() { return lowerBound; }
	public double getUpperBound() { return upperBound; }
}
