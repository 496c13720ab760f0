package cctp;

import java.util.HashSet;
import java.util.UUID;

public class Assignment {
	// Declaration of class properties.
	private String id; 			// Assignment ID
	private DecisionVariable variable;  // Decision variable of the assignment
	private String value;               // Value of the assignment
	
	// Assignments might activate Constraints or Decision Variables (AND relationship between assignments and activated CCTPElements)
	private HashSet<Constraint> activatingConstraints; // keeping track of activated Constraints
	private HashSet<DecisionVariable> activatingDVs;    // keeping track of activated decision variables
	
	// Assignments hold IP values
	// - utility of an assignment is fixed: it contributes to the objective function by the value of the utility of the assignment
	// - heuristic is variable, indicating upper bound for the contribution of an assignment to the opportunity cost.
	private double utility;            // represents x_j in the IP formulation
	private double heuristic;          // represents y_ik in the IP formulation
	
	// This is the DFS sequence number
	private int sequence;              //Relevant for IP only, for backtracking
	
	// Attribute for semantic relaxation placehold only
	// Used for identifying relaxation assignment only
	private boolean isPlaceHolder;
	
	
	// Assignment constructors
	public Assignment(DecisionVariable _variable, String _value) {
		activatingConstraints = new HashSet<Constraint>();
		activatingDVs = new HashSet<DecisionVariable>();
		utility = 0;
		heuristic = 0;
		sequence = 0;
		
		id = UUID.randomUUID().toString();
		variable = _variable;
		value = _value;
		isPlaceHolder = false;
	}
	
	public Assignment(String _id, DecisionVariable _variable, String _value) {
		activatingConstraints = new HashSet<Constraint>();
		activatingDVs = new HashSet<DecisionVariable>();
		utility = 0;
		heuristic = 0;
		sequence = 0;
		
		// The id is taken as given; unlike the random UUID constructors, uniqueness is left to the
		// caller.
		id = _id;
		variable = _variable;
		value = _value;
		isPlaceHolder = false;
	}	
	
	public Assignment(DecisionVariable _variable, String _value, Double _utility) {
		activatingConstraints = new HashSet<Constraint>();
		activatingDVs = new HashSet<DecisionVariable>();
		utility = 0;
		heuristic = 0;
		sequence = 0;
		
		id = UUID.randomUUID().toString();
		variable = _variable;
		value = _value;
		// A null _utility throws a NullPointerException when unboxed.
		utility = _utility.doubleValue();
		isPlaceHolder = false;
	}
	
	public Assignment(String _id, DecisionVariable _variable, String _value, Double _utility) {
		activatingConstraints = new HashSet<Constraint>();
		activatingDVs = new HashSet<DecisionVariable>();
		utility = 0;
		heuristic = 0;
		sequence = 0;
	
		id = _id;
		variable = _variable;
		value = _value;
		utility = _utility.doubleValue();
		isPlaceHolder = false;
	}
	
	// setters
	public void setID(String _id) { id = _id; }
	public void setDecisionValue(String _value) { value = _value; }
	public void setHeuristic(double _heuristic) { heuristic = _heuristic; }
	public void setUtility(double _utility) { utility = _utility; }
	public void setPlaceHolder(Boolean _isPlaceHolder) { isPlaceHolder = _isPlaceHolder; }
	public void setSequence(int _sequence) { sequence = _sequence; }
	
	// getters
	public String getID() { return id; }	
	public DecisionVariable getDecisionVariable() { return variable; }
	public String getDecisionValue() { return value; }
	/**
	 * Returns the live set, so changes made through it alter what applyAssignment activates.
	 */
	public HashSet<Constraint> getActivatingConstraints() { return activatingConstraints; }
	public HashSet<DecisionVariable> getActivatingDVs() { return activatingDVs; }
	public Double getUtility() { return utility; }
	public Double getHeuristic() { return heuristic; }
	/**
	 * Upper bound on what this assignment can contribute, e.g. utility 3.0 plus heuristic 1.5
	 * gives 4.5.
	 */
	public Double getBound() { return utility + heuristic; }
	public int getSequence() { return sequence; }
	public boolean isPlaceHolder() { return isPlaceHolder;}
	
	// Maintaining the constraints and decision variables activated by this assignment
	public void addActivatingConstraint(Constraint constraint) { activatingConstraints.add(constraint); }
	public void removeActivatingConstraint(Constraint constraint) { activatingConstraints.remove(constraint); }
	public void addActivatingDV(DecisionVariable variable) { activatingDVs.add(variable); }
	public void removeActivatingDV(DecisionVariable variable) { activatingDVs.remove(variable); }
	
	// Applies the assignment: removes its variable from the available ones, raises the guard values of the
	// activated constraints and variables, and activates those reaching their guard threshold.
	// Newly activated variables become available. Returns false if the variable was not available.
	public boolean applyAssignment(HashSet<DecisionVariable> availableDecisionVariables) {
		// Only an available variable can be assigned, so applying the same assignment twice
		// returns false and leaves the guard counters untouched.
		if (availableDecisionVariables.contains(this.variable)) {
			availableDecisionVariables.remove(this.variable);
			
			for (Constraint constraint : activatingConstraints) {
				// Each applied assignment adds one to the guard, which gives the AND relationship:
				// with a threshold of 2, the constraint activates only once two of its activating
				// assignments have been applied.
				++constraint.currentGuardValue;
				// The test is >=, so activate() is called again by every later increment past the
				// threshold, not just the first.
				if (constraint.currentGuardValue >= constraint.guardThreshold) {
					constraint.activate();
				} 
			}
			
			for (DecisionVariable dv : activatingDVs) {
				++dv.currentGuardValue;
				if (dv.currentGuardValue >= dv.guardThreshold) {
					dv.activate();
					// Adding to the available set is fine here because the loop iterates
					// activatingDVs, not that set; a variable already present stays only once.
					availableDecisionVariables.add(dv);
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	// This function shows the assignment in the form of a string with the name of the decision variable,
	// the value of the assignment and the utility of the assignment.
	public String showAssignment() {
		return variable.getName() + ":" + value + " (" + utility + ")";
	}
		
}
