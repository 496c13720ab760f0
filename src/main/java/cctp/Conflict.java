/*
 * Records a conflict as a set of negative cycles plus the set of assignments that produce them,
 * with flags for whether it can be relaxed continuously or discretely and an index that stays -1
 * until it is set. Callers build it from one constraint or add cycles and assignments piece by
 * piece. They then call computeDependentAssignments to pull in every guard assignment those
 * constraints and assignments depend on. showConflict renders each cycle and sums coefficient
 * times bound.
 */
package cctp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import utils.Pair;

public class Conflict {
	/**
	 * Each cycle maps an (episode, bound side) pair to an integer coefficient.
	 */
	private ArrayList<NegativeCycle> ncycles = new ArrayList<NegativeCycle>();
	/**
	 * A set, so adding the same assignment twice has no effect; membership relies on Assignment's
	 * equals and hashCode.
	 */
	private HashSet<Assignment> assignments = new HashSet<Assignment>();
	private boolean continuouslyRelaxable = false;
	private boolean discretelyRelaxable = false;
	private int idx = -1;
	
	public Conflict() {
		
	}
	
	/**
	 * Seeds the conflict with a one-constraint cycle; the given assignments go into the set,
	 * dropping duplicates.
	 */
	public Conflict(Pair<Episode, Episode.EpisodeBound> constraint, ArrayList<Assignment> _assignments) {
		NegativeCycle newCycle = new NegativeCycle();
		newCycle.addConstraint(constraint);
		assignments.addAll(_assignments);
		ncycles.add(newCycle);
	}
	
	public void addAssignment(Assignment assignment) {
		assignments.add(assignment);
	}
	
	public void addAssignments(Collection<Assignment> assignments) {
		for(Assignment assignment : assignments) {
			addAssignment(assignment);
		}
	}
	
	public void addNCycle(NegativeCycle ncycle) {
		ncycles.add(ncycle);
	}
	
	public void clearAssignments() {
		assignments.clear();
	}
	
	public void setContinuouslyRelaxable(boolean relaxable) {
		continuouslyRelaxable = relaxable;
	}
	
	public void setDiscretelyRelaxable(boolean relaxable) {
		discretelyRelaxable = relaxable;
	}
	
	public void setIndex(int _idx) {
		idx = _idx;
	}
	
	/**
	 * Returns the live list, so callers' changes alter this conflict.
	 */
	public ArrayList<NegativeCycle> getNCycles() {
		return ncycles;
	}
	
	/**
	 * Returns the live set, not a copy.
	 */
	public HashSet<Assignment> getAssignments() {
		return assignments;
	}
	
	public boolean isContinuouslyRelaxable() {
		return continuouslyRelaxable;
	}
	
	public boolean isDiscretelyRelaxable() {
		return discretelyRelaxable;
	}
	
	public int getIndex() {
		return idx;
	}
	
	/**
	 * Closes the assignment set under guards: first the guards of each cycle episode, then the
	 * guards of each assignment's decision variable, each expanded recursively.
	 */
	public void computeDependentAssignments() {
		for(NegativeCycle ncycle : ncycles) {
			for(Pair<Episode, Episode.EpisodeBound> constraint : ncycle.getConstraints().keySet()) {
				for(Assignment guard : constraint.getLeft().getGuards()) {
					addDependentAssignment(guard);
				}
			}
		}
		// Iterates over a copy because addDependentAssignment adds to assignments, which would
		// break iteration over the set itself.
		for(Assignment assignment : new HashSet<Assignment>(assignments)) {
			for (Assignment guard : assignment.getDecisionVariable().getGuards()) {
				addDependentAssignment(guard);
			}
		}
	}
	
	/**
	 * Recursion only descends from assignments not yet present, so a guard reachable twice, or a
	 * loop among guards, is visited once and the walk ends.
	 */
	public void addDependentAssignment(Assignment assignment) {
		if (!assignments.contains(assignment)) {
			assignments.add(assignment);
			for (Assignment guard : assignment.getDecisionVariable().getGuards()) {
				addDependentAssignment(guard);
			}
		}
	}
	
	/**
	 * Prints only the coefficients per constraint; unlike showConflict it gives no episode bounds
	 * or cycle sum.
	 */
	public void printConflict() {
		System.out.println("Conflict: ");
		System.out.print("Assignments: ");
		for(Assignment assignment : assignments) {
			System.out.print(assignment.getDecisionVariable().getName() + "<-" + assignment.getDecisionValue() + "  ");
		}
		System.out.println("\nConstraints: ");
		for(NegativeCycle ncycle : ncycles) {
			for(Pair<Episode, Episode.EpisodeBound> constraint : ncycle.getConstraints().keySet()) {
				System.out.print(constraint.getLeft().showEpisode() + " ");
				if(constraint.getRight() == Episode.EpisodeBound.LB) {System.out.print("LB ");}
				if(constraint.getRight() == Episode.EpisodeBound.UB) {System.out.print("UB ");}
				System.out.print(ncycle.getConstraints().get(constraint));
				System.out.print("\n");
			}	
		}
	}
	
	public String showConflict() {
		StringBuilder ConflictString = new StringBuilder();
		ConflictString.append( "Conflict: \n");
		ConflictString.append("Assignments: ");
		for(Assignment assignment : assignments) {
			ConflictString.append(assignment.getDecisionVariable().getName() + "<-" + assignment.getDecisionValue() + "  ");
		}
		ConflictString.append("\nConstraints: ");
		for(NegativeCycle ncycle : ncycles) {
			// Sum restarts for each cycle; for example coefficient 1 on an upper bound of 10 and
			// -1 on a lower bound of 15 gives -5.
			double negativeValue = 0;
			for(Pair<Episode, Episode.EpisodeBound> constraint : ncycle.getConstraints().keySet()) {
				ConflictString.append( constraint.getLeft().name + " [" + constraint.getLeft().getLB() + ","+constraint.getLeft().getUB() +"] ");
				int coef = ncycle.getConstraints().get(constraint);
				if(constraint.getRight() == Episode.EpisodeBound.LB) {ConflictString.append("LB "); negativeValue += coef*constraint.getLeft().getLB();}
				if(constraint.getRight() == Episode.EpisodeBound.UB) {ConflictString.append("UB "); negativeValue += coef*constraint.getLeft().getUB();}
				ConflictString.append(coef);
				ConflictString.append("\n");
			}
			ConflictString.append("Negative Value: " + negativeValue);
			ConflictString.append("\n");
		}
		return ConflictString.toString();
	}
}
