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
	
	// Constructors
	public Goal(String _name) {
		this(UUID.randomUUID().toString(), _name);
	}
	
	public Goal(String _id, String _name) {
		id = _id;
		name = _name;
		startLocation = "";
		endLocation = "";
	}
	
	// Setters
	public void setLocations(String _startLocation, String _endLocation) {
		startLocation = _startLocation;
		endLocation = _endLocation;
	}
	
	// Getters
	public String getID() { return id; }
	public String getName() { return name; }
	public String getStartLocation() { return startLocation; }
	public String getEndLocation() { return endLocation; }
}
