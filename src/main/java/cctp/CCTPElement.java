package cctp;

import java.util.HashSet;
import java.util.UUID;

/*
* This class holds the common behavior that all CCTP elements need to have.
* For example: unique identification, activation status, guards, guard thresholds...
*/
public class CCTPElement {
	
	// CCTP Element Properties  
	String id;         // This is the identifier string for this CCTP element.
	String name;
	boolean isActivated;
	HashSet<Assignment> guards; 
	int guardThreshold;
	int currentGuardValue;
	
	// Constructor to instantiate the CCTP element.
	public CCTPElement() {
		id = UUID.randomUUID().toString();
		name = null;
		isActivated = false;
		guards = null;
		guardThreshold = 0;
		currentGuardValue = 0;
	}
	
	// Setters
	public void setID(String _id) { id = _id; }
	public void setName(String _name) { name = _name; }
	public void setCurrentGuardValue(int _currentGuardValue) { currentGuardValue = _currentGuardValue; }
	
	// Getters
	public String getID() { return id;	}
	public String getName() { return name; }
	public HashSet<Assignment> getGuards() { 
		if (guards == null) {
			return new HashSet<Assignment>();
		}
		
		return guards; 
	}
	public boolean isActivated() { return isActivated; }
	public int getGuardThreshold() { return guardThreshold; }
	public int getCurrentGuardValue() { return currentGuardValue; }
	
	// Activating and deactivating the CCTP element
	public void activate() { isActivated = true; }
	public void deactivate() { isActivated = false; }


}
