package relaxation;

import cctp.Assignment;
import cctp.DecisionVariable;
import cctp.Episode;

import java.util.HashSet;

/**
 * Domain relaxations change a decision variable to make a goal 
 * achievable. 
 * 
 * This change is defined by the decision variable, the expanded domain of that 
 * decision variable, and the episodes expanded by expanding the variable's domain.
 */
public class DomainRelaxation {
	public DecisionVariable variable;
	public HashSet<Assignment> enabledOptions;
	public HashSet<Episode> enabledEpisodes;
	
	public boolean isExpanded;
	public int idx;
	
	public DomainRelaxation(){
		this.variable = null;
		this.enabledOptions = new HashSet<Assignment>();
		this.enabledEpisodes = new HashSet<Episode>();
		this.isExpanded = false;
		this.idx = -1;
	}
	
	public String getSimpleDescription(){
		return "";
	}
	
	public String getDescription(){		
		return "";
	}
}
