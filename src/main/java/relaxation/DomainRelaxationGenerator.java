/*
 * Declares a contract that is bound to a CCTP problem, gives a root DomainRelaxation for a
 * decision variable, and derives a set of similar relaxations from a given one.
 */
package relaxation;

import cctp.CCTP;
import cctp.DecisionVariable;

import java.util.HashSet;

public interface DomainRelaxationGenerator {
	public void setProblem(CCTP cctp);
	public HashSet<DomainRelaxation> getSimilarRelaxations(DomainRelaxation initRelaxation);
	public DomainRelaxation getRootRelaxation(DecisionVariable var);
}
