package cctp;

import java.util.HashSet;

/*
* A constraint over a set of decision variables (e.g. all-diff or path constraints).
*/
public class GlobalConstraint extends Constraint {
	
	protected HashSet<DecisionVariable> variables;
	
	public GlobalConstraint() {
		variables = new HashSet<DecisionVariable>();
	}
	
	public void addVariable(DecisionVariable variable) { variables.add(variable); }
	public void removeVariable(DecisionVariable variable) { variables.remove(variable); }
	public void removeAllVariables() { variables.clear(); }
	
	// Getters
	public HashSet<DecisionVariable> getVariables() { return variables; }
}
