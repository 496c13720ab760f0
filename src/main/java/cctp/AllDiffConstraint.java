package cctp;

import java.util.Collection;
import java.util.HashSet;

public class AllDiffConstraint extends GlobalConstraint {
	private HashSet<String> domain_value_collections; // This is the collection of all DecisionValues showed in contained DVs.
	
	// Constructor 
	public AllDiffConstraint() {
		domain_value_collections = new HashSet<String>();
	}
			
	public AllDiffConstraint(DecisionVariable new_variable) {
		domain_value_collections = new HashSet<String>();
		this.addVariable(new_variable);
	}
	
	public AllDiffConstraint(Collection<DecisionVariable> new_variables) {
		domain_value_collections = new HashSet<String>();
		for (DecisionVariable variable : new_variables) { 
			this.addVariable(variable);
		}
	}
	
	// Adding a variable also collects all of its domain values
	@Override
    public void addVariable(DecisionVariable variable) {
        variables.add(variable);
        domain_value_collections.addAll(variable.getAllValues());
    }
	
	// Getters
	public HashSet<String> getDomainValues() { return domain_value_collections; }
	
}
