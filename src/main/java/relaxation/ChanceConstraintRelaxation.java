/*
 * Holds a chance constraint paired with a relaxed risk bound and the cost of that relaxation, and
 * renders them as text like "0.05 -> 0.1 (2.0)".
 */
package relaxation;

import cctp.ChanceConstraint;

public class ChanceConstraintRelaxation {
	public ChanceConstraint cc;
	public double relaxedRiskBound;
	public double cost;
	
	public ChanceConstraintRelaxation(ChanceConstraint _cc, double _relaxedRiskBound, double _cost){
		this.cc = _cc;
		this.relaxedRiskBound = _relaxedRiskBound;
		this.cost = _cost;
	}
	
	public String showRelaxation(){
		StringBuilder relaxation = new StringBuilder();
		
		relaxation.append(cc.getOriginalBound() + " -> " +relaxedRiskBound+" ("+cost+")");
		
		return relaxation.toString();
	}
}
