/*
 * Extends the inherited global constraint with a map from each assignment to a decision variable,
 * a map from a variable to an extra guard assignment, and an optional start variable.
 */
package cctp;

import java.util.Collection;
import java.util.HashMap;

public class PathConstraint extends GlobalConstraint {

	private HashMap<Assignment, DecisionVariable> assignment_variable_map;
	private HashMap<DecisionVariable, Assignment> additional_guard_map;
	
	/**
	 * Stays null until set_start_variable is called, so getStartVariable can return null.
	 */
	private DecisionVariable start_variable = null;
	
	public PathConstraint() {
		assignment_variable_map = new HashMap<>();
		additional_guard_map = new HashMap<>();
	}
	
	public PathConstraint(DecisionVariable new_variable) {
		assignment_variable_map = new HashMap<>();
		additional_guard_map = new HashMap<>();
		this.addVariable(new_variable);
	}
	
	public PathConstraint(Collection<DecisionVariable> new_variables) {
		assignment_variable_map = new HashMap<>();
		additional_guard_map = new HashMap<>();
		// Adds straight to the inherited collection instead of going through addVariable.
		this.variables.addAll(new_variables);
	}
	
	@Override
	public void addVariable(DecisionVariable variable) {
		this.variables.add(variable);
	}
	
	public void add_assignment_variable_mapping(Assignment assignment, DecisionVariable variable) {
		// Putting an assignment already in the map replaces its earlier variable.
		assignment_variable_map.put(assignment, variable);
	}
	
	public void add_additional_guard(DecisionVariable variable, Assignment assignment) {
		additional_guard_map.put(variable, assignment);
	}
	
	public void set_start_variable(DecisionVariable variable) {
		start_variable = variable;
	}
	
	public DecisionVariable getStartVariable() {
		return start_variable;
	}
	
	/**
	 * Returns the live map rather than a copy, so caller edits and the clear methods affect each
	 * other.
	 */
	public HashMap<Assignment, DecisionVariable> getAssignmentVariableMap() {
		return assignment_variable_map;
	}
	
	public HashMap<DecisionVariable, Assignment> getAdditionalGuards() {
		return additional_guard_map;
	}
	
	public void clearAssignmentVariableMap() {
		assignment_variable_map.clear();
	}
	
	public void clearAdditionalGuards() {
		additional_guard_map.clear();
	}
	
}
