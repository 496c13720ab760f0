/*
 * Describes a relaxation of an episode's lower and/or upper temporal bound together with its cost,
 * which can be written into the episode and later reverted. The five-argument constructor prices
 * each relaxed side from the episode's cost coefficients. applyRelaxation copies only the relaxed
 * sides onto the episode, and only when it is activated. undoRelaxation clears both flags and
 * restores both original bounds, whichever sides were relaxed.
 */
package relaxation;

import cctp.Episode;

import utils.NumUtils;

public class TemporalRelaxation {
	
	//Data
	private Episode constraint;
	private double relaxedLB;
	private double relaxedUB;
	
	private boolean isLBRelaxed;
	private boolean isUBRelaxed;
	
	private double cost;
	
	
	public TemporalRelaxation(Episode _constraint){
		this.relaxedLB = 0.0;
		this.relaxedUB = 0.0;
		this.isLBRelaxed = false;
		this.isUBRelaxed = false;
		this.cost = 0.0;
		
		this.constraint = _constraint;
	}
	
	public TemporalRelaxation(Episode _constraint, boolean _relaxedLB, boolean _relaxedUB, double new_lb, double new_ub){
		this.cost = 0.0;
		this.constraint = _constraint;
		this.isLBRelaxed = _relaxedLB;
		this.isUBRelaxed = _relaxedUB;
		
		if(isLBRelaxed){
			this.relaxedLB = new_lb;
			// Cost uses coefficients at indices 1 (linear) and 2 (quadratic) of the bound shift.
			// For example, original LB 10, relaxed LB 8 and coefficients {_, 3, 0.5} give 2*3 +
			// 4*0.5 = 8.
			if(constraint.getLBRelaxCost()!=null)
				this.cost += Math.abs(relaxedLB-constraint.getOriginalLB())*constraint.getLBRelaxCost()[1] + Math.pow(relaxedLB-constraint.getOriginalLB(), 2)*constraint.getLBRelaxCost()[2];		
		
		}
		if(isUBRelaxed){
			this.relaxedUB = new_ub;
			// The upper-bound shift is taken as original minus relaxed, and its cost is added to
			// any lower-bound cost already summed.
			if(constraint.getUBRelaxCost()!=null)
				this.cost +=  Math.abs(constraint.getOriginalUB()-relaxedUB)*constraint.getUBRelaxCost()[1] + Math.pow(constraint.getOriginalUB()-relaxedUB, 2)*constraint.getUBRelaxCost()[2];
		}		
	}
	
	/**
	 * A suspended episode gets infinite bounds on both sides, and its cost stays at the field
	 * default of 0.0.
	 */
	public TemporalRelaxation(Episode _constraint, boolean suspended){
		this.constraint = _constraint;
		this.relaxedLB = Double.NEGATIVE_INFINITY;
		this.relaxedUB = Double.POSITIVE_INFINITY;
		this.isLBRelaxed = suspended;
		this.isUBRelaxed = suspended;
	}
	
	public double setRelaxedUB() {
		return this.relaxedUB;
	}

	public void setCost(double _cost) {
		this.cost = _cost;
	}
	
	public Episode getConstraint() {
		return this.constraint;
	}
	
	public double getRelaxedLB() {
		return this.relaxedLB;
	}
	
	public double getRelaxedUB() {
		return this.relaxedUB;
	}
	
	public boolean isLBRelaxed(){
		return this.isLBRelaxed;
	}
	
	public boolean isUBRelaxed(){
		return this.isUBRelaxed;
	}
	
	public double getCost(){
		return this.cost;
	}
	
	public boolean applyRelaxation(){
		// An inactive episode is left untouched, and false is returned.
		if(constraint.isActivated()){
			if(isLBRelaxed){
				constraint.setLBRelaxed(true);
				constraint.setRelaxedLB(this.relaxedLB);
			}
			if(isUBRelaxed){
				constraint.setUBRelaxed(true);
				constraint.setRelaxedUB(this.relaxedUB);
			}
			return true;
		}else return false;
	}
	
	public void undoRelaxation(){
		constraint.setLBRelaxed(false);
		constraint.setUBRelaxed(false);
		constraint.setRelaxedLB(constraint.getOriginalLB());
		constraint.setRelaxedUB(constraint.getOriginalUB());
	}
	
	
	/**
	 * When both sides are relaxed, the two descriptions are appended back to back with no
	 * separator.
	 */
	public String showRelaxation(){
		StringBuilder relaxation = new StringBuilder();
		
		if(isLBRelaxed){
			relaxation.append(constraint.getName() + " [" + NumUtils.roundFourDecimals(constraint.getOriginalLB()) +","+NumUtils.roundFourDecimals(constraint.getOriginalUB())+ "] -- [" +NumUtils.roundFourDecimals(relaxedLB)+", ] ("+cost+")");
		}
		if(isUBRelaxed){
			relaxation.append(constraint.getName() + " [" + NumUtils.roundFourDecimals(constraint.getOriginalLB()) +","+NumUtils.roundFourDecimals(constraint.getOriginalUB())+ "] -- [ ," +NumUtils.roundFourDecimals(relaxedUB)+"] ("+cost+")");
		}
		
		return relaxation.toString();
	}
}
