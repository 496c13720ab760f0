package cctp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/*
* A decision variable of a CCTP: its domain assignments may activate episodes and other variables,
* and its own guards decide when it becomes available.
*/
public class DecisionVariable extends CCTPElement {
	public enum DecisionVariableType {CONTROLLABLE, UNCONTROLLABLE};
	
	private DecisionVariableType type;
	private ArrayList<Assignment> domainAssignments;
	private HashSet<DomainConstraint> source;
	
	// Constructors
	public DecisionVariable(String _name) {
		name = _name;
		type = DecisionVariableType.CONTROLLABLE;
		domainAssignments = new ArrayList<Assignment>();
		source = null;
	}
	
	public DecisionVariable(String _id, String _name) {
		this(_name);
		id = _id;
	}
	
	// Setters
	public void setType(DecisionVariableType _type) { type = _type; }
	public void addDomainAssignment(Assignment assignment) { domainAssignments.add(assignment); }
	public void addSource(Collection<DomainConstraint> constraints) {
		if (source == null) {
			source = new HashSet<DomainConstraint>();
		}
		source.addAll(constraints);
	}
	
	// Getters
	public DecisionVariableType getType() { return type; }
	public ArrayList<Assignment> getDomainAssignments() { return domainAssignments; }
	public HashSet<DomainConstraint> getSource() { return source; }
	
	public ArrayList<String> getAllValues() {
		ArrayList<String> values = new ArrayList<String>();
		for (Assignment assignment : domainAssignments) {
			values.add(assignment.getDecisionValue());
		}
		return values;
	}
	
	public boolean hasValue(String value) {
		return getAllValues().contains(value);
	}
	
	// The highest utility among the domain assignments, 0 without any.
	public double getOptimalUtility() {
		if (domainAssignments.isEmpty()) {
			return 0;
		}
		double optimal = Double.NEGATIVE_INFINITY;
		for (Assignment assignment : domainAssignments) {
			optimal = Math.max(optimal, assignment.getUtility());
		}
		return optimal;
	}
	
	// Guards: the variable becomes available once all of its guard assignments are made.
	public void addGuard(Assignment guardAssignment) {
		if (guards == null) {
			guards = new HashSet<Assignment>();
		}
		guards.add(guardAssignment);
		guardThreshold = guards.size();
		guardAssignment.addActivatingDV(this);
	}
	
	public void addGuards(Collection<Assignment> guardAssignments) {
		for (Assignment assignment : guardAssignments) {
			addGuard(assignment);
		}
	}
	
	public void removeGuard(Assignment guardAssignment) {
		if (guards == null) {
			return;
		}
		guards.remove(guardAssignment);
		guardThreshold = guards.size();
		guardAssignment.removeActivatingDV(this);
	}
	
	public void removeAllGuards() {
		if (guards == null) {
			return;
		}
		for (Assignment assignment : guards) {
			assignment.removeActivatingDV(this);
		}
		guards.clear();
		guardThreshold = 0;
	}
	
	// Clears the count of guard assignments made so far.
	public void unassign() {
		currentGuardValue = 0;
	}
}
