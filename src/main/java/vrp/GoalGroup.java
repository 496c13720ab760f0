/*
 * Collects goal episodes together with the decision variables named in their guards, so callers
 * can test whether a goal or a variable belongs to the group; both sets only grow.
 */
package vrp;

import cctp.Assignment;
import cctp.DecisionVariable;
import cctp.Episode;

import java.util.HashSet;

public class GoalGroup {
	HashSet<Episode> goalEpisodes;
	HashSet<DecisionVariable> variables;
	
	public GoalGroup(){
		goalEpisodes = new HashSet<Episode>();
		variables = new HashSet<DecisionVariable>();
	}
	
	public void addGoal(Episode goalEpisode){
		goalEpisodes.add(goalEpisode);
		// Each guard contributes its variable; a variable shared by several goals is stored once.
		for(Assignment guard:goalEpisode.getGuards()){
			variables.add(guard.getDecisionVariable());
		}
	}
	
	/**
	 * Returns the field itself, so adding goals through it does not record their guard variables.
	 */
	public HashSet<Episode> getGoals(){
		return goalEpisodes;
	}
	
	public boolean hasGoal(Episode goalEpisode){
		return goalEpisodes.contains(goalEpisode);
	}
	
	public boolean coversVariable(DecisionVariable variable){
		return variables.contains(variable);
	}
}
