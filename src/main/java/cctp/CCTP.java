package cctp;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import vrp.GoalGroup;

public class CCTP {
	// Nested Class for Time Unit
	public enum TimeUnit {MILLISECOND, SECOND, MINUTE, HOUR};
	
	// CCTP Properties
	private String id;
	private String name;
	private HashMap<String, Event> events;
	private HashMap<String, Episode> episodes;
	private HashMap<String, DecisionVariable> decisionVariables;
	private HashMap<String, GlobalConstraint> globalConstraints;
	private HashSet<Conflict> initialConflicts;
	private ChanceConstraint cc;
	private Event startEvent;
	private Event endEvent;
	
	private TimeUnit eventUnit;     // All events under CCTP share same time unit
	private TimeUnit episodeUnit;   // Episode duration unit
	private HashSet<String> assets; // assets list
	private HashMap<String, double[]> locationMap; // the location of each location stored in HashMap, key is the location, value is the coordinates.
	private HashMap<String, double[]> vehiclePerformanceMap;// the performance of each vehicle stored in HashMap, key is the type of vehicle, value is the velocity
														   // of the associated vehicle
	private HashMap<String, String[]> vehicleLocationMap;// the locations for each vehicle stored in the HashMap, key is the type of vehicle, value is the location of
														 // the associated vehicles. 
	
	// Information used by TS-DPLL solver
	private HashSet<DecisionVariable> availableDecisionVariables; 
	private HashSet<Constraint> auxConstraints;
	private HashSet<DecisionVariable> auxVariables;
	private HashSet<Event> auxEvents;

	public HashMap<Assignment, GoalGroup[]> assignmentTraversalMap;
	public HashMap<GoalGroup, HashMap<Assignment, String>> goalGroupAssetAssignmentMap;
	public HashMap<Assignment, String> assignmentAssetMap;
	public HashMap<String, Event[]> assetEventMap;
	
	// Constructors	
	public CCTP(String cctpName) {
		id = null;
		name = cctpName;
		events = new HashMap<String, Event>();
		episodes = new HashMap<String, Episode>();
		decisionVariables = new HashMap<String, DecisionVariable>();
		globalConstraints = new HashMap<String, GlobalConstraint>();
		initialConflicts = new HashSet<Conflict>();
		cc = null;
		startEvent = null;
		endEvent = null;
		eventUnit = TimeUnit.MILLISECOND;
		episodeUnit = TimeUnit.MINUTE;
		assets = new HashSet<String>();
		locationMap = new HashMap<String, double[]>();
		vehiclePerformanceMap = new HashMap < String, double[]>();
		vehicleLocationMap = new HashMap <String, String[]>();
		availableDecisionVariables = new HashSet<DecisionVariable>();
		auxConstraints = new HashSet<Constraint>();
		auxVariables = new HashSet<DecisionVariable>();
		auxEvents = new HashSet<Event>();
		assignmentTraversalMap = new HashMap<Assignment, GoalGroup[]>();
		goalGroupAssetAssignmentMap = new HashMap<GoalGroup, HashMap<Assignment, String>>();
		assignmentAssetMap = new HashMap<Assignment, String>();
		assetEventMap = new HashMap<String, Event[]>();
	}
	
	// Setters
	public void setID(String _id) { id = _id; 	}
	public void setName(String _name) { name = _name; }
	public void setChanceConstraint(ChanceConstraint _cc) { cc = _cc; }	
	public void removeGlobalConstraint(String constraintID) { globalConstraints.remove(constraintID); }
	
	// Getters
	public String getID() { return id; 	}
	public String getName() { return name; }
	public HashMap<String, Event> getEvents() { return events; }
	public HashMap<String, Episode> getEpisodes() { return episodes; }
	public ChanceConstraint getChanceConstraint() { return cc; }
	public HashMap<String, DecisionVariable> getDecisionVariables() { return decisionVariables; }
	public HashMap<String, GlobalConstraint> getGlobalConstraints() { return globalConstraints; }
	public HashSet<Conflict> getInitialConflicts() { return initialConflicts; }
	public Event getStartEvent() { return startEvent; }
	public Event getEndEvent() { return endEvent; }
	public HashSet<String> getAssets() { return assets; }
	public TimeUnit getEventTimeUnit() { return eventUnit; }
	public TimeUnit getEpisodeDurationUnit() { return episodeUnit; }
	public HashSet<DecisionVariable> getAvailableDecisionVariables() { return availableDecisionVariables; }
	public HashMap<String, double[]> getLocations() { return locationMap; }
	public HashMap<String, double[]> getVehiclePerformances() { return vehiclePerformanceMap; }
	public HashMap<String, String[]> getVehicleLocations() { return vehicleLocationMap; }
	public HashSet<Constraint> getAuxConstraints() { return auxConstraints; }
	public HashSet<Event> getAuxEvents() { return auxEvents; }
	public HashSet<DecisionVariable> getAuxVariables() { return auxVariables; }
	
	// CCTP functions
	//Adding a decision variable to a CCTP
	public void addDecisionVariable(DecisionVariable new_dv) { 
		decisionVariables.put(new_dv.getID(), new_dv); 
	}
	
	public void addDecisionVariables(Collection<DecisionVariable> new_dvs) { 
		for (DecisionVariable dv : new_dvs) {
			this.addDecisionVariable(dv);
		}
	}
	
	//Removing a decision variable from a CCTP
	public void removeDecisionVariable(DecisionVariable dv) {
        decisionVariables.remove(dv.getID(), dv);
        for (Assignment assignment : dv.getGuards()) {
        	assignment.getActivatingDVs().remove(dv);
        }
        for (GlobalConstraint gc : globalConstraints.values()) {
            gc.removeVariable(dv);
        }
        for (Assignment assignment : dv.getDomainAssignments()) {
            for (DecisionVariable v : assignment.getActivatingDVs()) {
                v.removeGuard(assignment);
            }
            
            for (Constraint c : new HashSet<Constraint>(assignment.getActivatingConstraints())) {
            	c.removeGuard(assignment);
            }
        }
    }
	
	//Adding an episode to the CCTP
	public Episode addEpisode(Episode newEpisode) {
		episodes.put(newEpisode.getID(), newEpisode); 
	
		if (!events.containsKey(newEpisode.getFromEvent().getID())) {
			events.put(newEpisode.getFromEvent().getID(), newEpisode.getFromEvent());
		}
		
		if (!events.containsKey(newEpisode.getToEvent().getID())){
			events.put(newEpisode.getToEvent().getID(), newEpisode.getToEvent());
		}

		return newEpisode;
	}
	
	//Adding an episode with required asset to the CCTP
	public Episode addEpisode(Episode newEpisode, String asset) {
		episodes.put(newEpisode.getID(), newEpisode); 
	
		if (!events.containsKey(newEpisode.getFromEvent().getID())) {
			events.put(newEpisode.getFromEvent().getID(), newEpisode.getFromEvent());
		}
		
		if (!events.containsKey(newEpisode.getToEvent().getID())){
			events.put(newEpisode.getToEvent().getID(), newEpisode.getToEvent());
		}
		
		newEpisode.requiredAsset = asset;
		
		return newEpisode;
	}
	
	public void addEpisodes(Collection<Episode> NewConstraints) { 
		for (Episode constraint : NewConstraints){
			this.addEpisode(constraint);
		}	
	}
	
	//Removing a Episode from CCTP
	public void removeEpisode(Episode cr) {
        episodes.remove(cr.getID(), cr);
        
        for (Assignment assignment : cr.getGuards()) {
        	assignment.getActivatingConstraints().remove(cr);
        }
        
        cr.getFromEvent().getOutgoingEpisodes().remove(cr);
        cr.getToEvent().getIncomingEpisodes().remove(cr);
    }
	
	//Adding an auxiliary Constraint, these are not necessarily in the CCTP
	public void addAuxConstraint(Constraint constraint) {
		auxConstraints.add(constraint);
	}
	
	//Clean auxiliary Constraints
	public void clearAuxConstraints() { auxConstraints.clear(); }
	
	//Adding an auxiliary Event, these are not necessarily in the CCTP
	public void addAuxEvent(Event event) {
		auxEvents.add(event);
	}
	
	//Clean auxiliary Events
	public void clearAuxEvents() { auxEvents.clear(); }
	
	//Adding an auxiliary decision variable, these are not necessarily in the CCTP
	public void addAuxVariable(DecisionVariable decisionV) {
		auxVariables.add(decisionV);
	}
	
	//Clean auxiliary decision variable
	public void clearAuxVariables() { auxVariables.clear(); }
	
	//Removing unused events which are neighbor to NO episodes
	public void clearUnusedEvents() {
		for (Event event : new HashSet<Event>(events.values())) {
			if (event.getIncomingEpisodes().isEmpty() && event.getOutgoingEpisodes().isEmpty()) {
				events.remove(event.getID(), event);
			}
		}
	}
	
	//Adding an Event
	public void addEvent(Event new_event) {
		events.put(new_event.getID(), new_event);
}
	
	//Adding a bunch of events
	public void addEvents(Collection<Event> new_events) { 
		for (Event event : new_events) {
			this.addEvent(event);	
		}
	}

	//Adding a global constraint
	public void addGlobalConstraint(GlobalConstraint gc){
		globalConstraints.put(gc.getID(), gc);
	}
	
	//Add assets
	public void addAsset(String asset) {
		assets.add(asset);
	}
	
	//Add locations
	public void addLocation(String location, double[] r) {
		locationMap.put(location, r);
	}
	
	//Add vehicle performance
	public void addVehiclePerformance(String vehicle, double[] v) {
		vehiclePerformanceMap.put(vehicle, v);
	}
	
	//Add vehicle locations
	public void addVehicleLocation(String vehicle, String[] locations) {
		vehicleLocationMap.put(vehicle, locations);
	}
	
	public void computeAssignmentDepth() {
		for (DecisionVariable DV : availableDecisionVariables) {
			int start = 0;
			for (Assignment assignment : DV.getDomainAssignments()) {
				assignment.setSequence(start);
				computeChildAssignmentDepth(assignment.getActivatingDVs(), start+1);
			}
		}
	}
	
	/**
	 * This function recursively determine the completeness check order (DFS sequence number) for the problem
	 */
	public void computeChildAssignmentDepth(HashSet<DecisionVariable> variables, int currentDepth) {
		for (DecisionVariable variable : variables) {
			for (Assignment assignment : variable.getDomainAssignments()) {
				assignment.setSequence(currentDepth);
				computeChildAssignmentDepth(assignment.getActivatingDVs(), currentDepth+1);
			}
		}
	}
	
	// Helper functions
	public void addInitialConflict(Conflict _conflict) { initialConflicts.add(_conflict);	}
	
	// Finding the start event of the CCTP, with start events being the event has no incoming episodes, but at least one outgoing episodes.
	public void findStartEvent() {
		for (Event start : events.values()) {
			if (start.getIncomingEpisodes().isEmpty() && !start.getOutgoingEpisodes().isEmpty()) {
				startEvent = start;			
			}
		}
	}
	
	public void setStartEvent(Event start) { startEvent = start; }

	// Finding the end event of the CCTP, with end events being the event has no outgoing episodes, but at least one incoming episodes.
	public void findEndEvent() {
		for (Event end : events.values()) {
			if (end.getOutgoingEpisodes().isEmpty() && !end.getIncomingEpisodes().isEmpty()) {
				endEvent = end;
			}
		}
	}
	
	public void setEndEvent(Event end) { endEvent = end; }

	// Re-initialize all elements of the CCTP
	public void initialize() {
		availableDecisionVariables.clear();
		
		// Activating episodes without any guards
		for (Episode episode : episodes.values()) {
            if (episode.getGuards().isEmpty()) {
                episode.activate();   // Activating non-guarded episode
            } else {
                episode.deactivate();
                episode.currentGuardValue = 0;
            }
            episode.unrelax();
		}
		
		// Activating global constraints without any guards
		for (GlobalConstraint gc : globalConstraints.values()) {
			if (gc.getGuards().isEmpty()) {
				gc.activate();  // Activating non-guarded global constraint
			} else {
				gc.deactivate();
				gc.currentGuardValue = 0;
			}
		}
		
		for (DecisionVariable dv : decisionVariables.values()) {
            if (dv.getGuards().isEmpty()) {
                dv.activate();
                dv.unassign();
                availableDecisionVariables.add(dv);
            } else {
                dv.deactivate();
                dv.unassign();
            }
            
            // Adding "SemanticRelax" decision value for each DV with a relaxable source constraint
            if (dv.getSource() != null) {
            	Boolean relaxationFound = false;
            	
            	for (DomainConstraint constraint : dv.getSource()) {
            		if (constraint.isRelaxable()) {
            			relaxationFound = true;
            			break;
            		}
            	}
            	
            	if (relaxationFound) {
            		// Check if dv already contains "SemanticRelax" assignments
            		//     If not, add this assignment
	            	if (!(dv.hasValue("SemanticRelax"))) {
	                    Assignment semanticRelaxationAssignment = new Assignment(dv, "SemanticRelax", -10000.0); 
	                    semanticRelaxationAssignment.setPlaceHolder(true);
	                    dv.addDomainAssignment(semanticRelaxationAssignment);
	            	}            		
            	}
            }
		}
		
		computeAssignmentDepth(); 
	}	
	
	// Print the number of variables, episodes, events, global constraints and auxiliary elements of the CCTP
	public void printSummary() {
		System.out.println("Variables: " + decisionVariables.size());
		System.out.println("Episodes: " + episodes.size());
		System.out.println("Events: " + events.size());
		System.out.println("Global Constraints: " + globalConstraints.size());
		System.out.println("AUX Variables: " + auxVariables.size());
		System.out.println("AUX Constraint: " + auxConstraints.size());
	}
	
	// Print extensive information, including all the episodes, variables
	public void print() {
        for (Episode constraint : episodes.values()) {
        		System.out.println(constraint.showCompleteEpisode());
        }
        
        for (DecisionVariable dv : decisionVariables.values()) {
        		System.out.println(dv.getName());     
        		if (!dv.getGuards().isEmpty()) {
        			System.out.println(" -- Conditional on " + dv.getGuards().size() + " assignments.");
        		}
        		
        		for (Assignment assignment : dv.getDomainAssignments()) {
        			System.out.print("Domain assignment: " + assignment.showAssignment() + " ");
        			for (Constraint constraint : assignment.getActivatingConstraints()) {
        				if (constraint instanceof Episode) {
        					System.out.print(" Activating: " + ((Episode) constraint).showEpisode());
        				}
        			}
        			System.out.print("\n");
        		}
        }    
	}
	
}
