/*
 * Keeps a weighted set of episode bounds, mapping each (episode, LB or UB) pair to an integer
 * coefficient, plus a running total of each coefficient times the bound value read when it was
 * added. Callers fill it through the addConstraint(s) overloads, then read the map, the total and
 * the right-hand side. showCycle prints every entry and a second total computed from the episodes'
 * original bounds.
 */
package cctp;

import java.util.Collection;
import java.util.HashMap;

import cctp.Episode.EpisodeBound;
import utils.Pair;

public class NegativeCycle {

	/**
	 * Adding a key that is already present sums the coefficients, so an entry can reach zero or go
	 * negative and still stay in the map.
	 */
	private HashMap<Pair<Episode,EpisodeBound>,Integer> constraints;
	/**
	 * Sum of coefficient times bound, taken when each entry is added, so later bound changes are
	 * not reflected. Example: adding an LB of 60 with coefficient 2 and then -1 leaves coefficient
	 * 1 and a value of 120 - 60 = 60.
	 */
	private double negativeValue;
	private double rhs;
	
	public NegativeCycle() {
		constraints = new HashMap<Pair<Episode, EpisodeBound>, Integer>();
		negativeValue = 0.0;
		rhs = 0.0;
	}
	
	public NegativeCycle(double _rhs) {
		constraints = new HashMap<Pair<Episode, EpisodeBound>, Integer>();
		negativeValue = 0.0;
		rhs = _rhs;
	}
	
	/**
	 * Entries go through addConstraint so the running total is built up; rhs keeps its default of
	 * 0.0.
	 */
	public NegativeCycle(HashMap<Pair<Episode,EpisodeBound>,Integer> _constraints) {
		constraints = new HashMap<Pair<Episode, EpisodeBound>, Integer>();
		addConstraints(_constraints);
	}
	
	public void addConstraint(Pair<Episode,EpisodeBound> constraint) {
		if (constraints.containsKey(constraint)) {
			constraints.put(constraint, constraints.get(constraint) + 1);
		} else {
			constraints.put(constraint, 1);
		}
		
		// A bound that is neither LB nor UB changes only the coefficient, not the total.
		if (constraint.getRight() == EpisodeBound.LB) {
			negativeValue += constraint.getLeft().getLB();
		} else if (constraint.getRight() == EpisodeBound.UB) {
			negativeValue += constraint.getLeft().getUB();
		}
	}
	
	public void addConstraint(Pair<Episode,EpisodeBound> constraint, int coefficient) {
		if (constraints.containsKey(constraint)) {
			constraints.put(constraint, constraints.get(constraint) + coefficient);
		} else {
			constraints.put(constraint, coefficient);
		}
		
		if (constraint.getRight() == EpisodeBound.LB) {
			negativeValue += constraint.getLeft().getLB() * coefficient;
		} else if (constraint.getRight() == EpisodeBound.UB) {
			negativeValue += constraint.getLeft().getUB() * coefficient;
		}
	}
	
	public void addConstraints(Collection<Pair<Episode,EpisodeBound>> constraints) {
		for (Pair<Episode,EpisodeBound> constraint : constraints) {
			addConstraint(constraint);
		}
	}
	
	public void addConstraints(HashMap<Pair<Episode, EpisodeBound>, Integer> _constraints) {
		for (Pair<Episode, EpisodeBound> constraint : _constraints.keySet()) {
			addConstraint(constraint, _constraints.get(constraint));
		}
	}
	
	public void addConstraints(HashMap<Pair<Episode, EpisodeBound>, Integer> _constraints, int coefficient) {
		for (Pair<Episode, EpisodeBound> constraint : _constraints.keySet()) {
			addConstraint(constraint, _constraints.get(constraint) * coefficient);
		}
	}
	
	/**
	 * Returns the live map, so edits made by the caller do not update negativeValue.
	 */
	public HashMap<Pair<Episode,EpisodeBound>,Integer> getConstraints() {
		return constraints;
	}
	
	/**
	 * rhs is left unchanged.
	 */
	public void clearConstraints() {
		constraints.clear();
		negativeValue = 0.0;
	}
	
	public double getNegativeValue() {
		return negativeValue;
	}
	
	public double getRHS() {
		return rhs;
	}
	
	public String showCycle() {
		StringBuilder description = new StringBuilder();
		double nv = 0;
		
		// Uses the original bounds, so this total differs from getNegativeValue whenever an
		// episode's current bounds differ from its original ones.
		for (Pair<Episode,EpisodeBound> constraint : constraints.keySet()) {
			description.append(constraint.getLeft().name + " ["+constraint.getLeft().getLB()+","+constraint.getLeft().getUB()+"] ");
			int coef = constraints.get(constraint);
			if (constraint.getRight() == EpisodeBound.LB) {
				description.append("LB ");
				nv += coef * constraint.getLeft().getOriginalLB();
			}
			if (constraint.getRight() == EpisodeBound.UB) {
				description.append("UB ");
				nv += coef * constraint.getLeft().getOriginalUB();
			}
			
			description.append(coef);
			description.append("\n");
		}
		
		description.append("Negative Value: " + nv);
		
		return description.toString();
	}
}
