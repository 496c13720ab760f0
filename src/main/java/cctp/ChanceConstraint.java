/*
 * Holds a risk bound over a set of episodes, an optional relaxation cost and a relaxable flag.
 * getBound returns relaxedRiskBound when isRelaxed is true, else the original bound.
 */
package cctp;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class ChanceConstraint extends Constraint {
	private double riskBound = 0;
	private boolean relaxable = false;
	private double riskBoundRelaxCost = 0;
	private boolean isRelaxed = false;
	private double relaxedRiskBound = 0;
	private HashSet<Episode> episodes = new HashSet<Episode>();
	
	public ChanceConstraint(double _riskBound) {
		// A random UUID gives each instance its own id.
		id = UUID.randomUUID().toString();
		riskBound = _riskBound;
	}
	
	public ChanceConstraint(double _riskBound, boolean _isRelaxable, double _riskBoundRelaxCost) {
		id = UUID.randomUUID().toString();
		riskBound = _riskBound;
		relaxable = _isRelaxable;
		riskBoundRelaxCost = _riskBoundRelaxCost;
	}
	
	public void setRelaxable(boolean _relaxable) {
		relaxable = _relaxable;
	}
	
	public void setCost(double _riskBoundRelaxCost) {
		// Setting a cost also marks the constraint relaxable.
		relaxable = true;
		riskBoundRelaxCost = _riskBoundRelaxCost;
	}
	
	public void addEpisodes(Collection<Episode> _episodes) {
		episodes.addAll(_episodes);
	}
	
	public boolean isRelaxable() {
		return relaxable;
	}
	
	public double getBound() {
		if(isRelaxed) {
			return relaxedRiskBound;
		} else {
			return riskBound;
		}
	}
	
	public double getOriginalBound() {
		return riskBound;
	}
	
	public double getRelaxCost() {
		return riskBoundRelaxCost;
	}
	
	public HashSet<Episode> getEpisodes() {
		return episodes;
	}
	
	public String showConstraint() {
		// Shows the original bound, even when a relaxed bound is in effect.
		return name + " [" + riskBound + "]";
	}
}
