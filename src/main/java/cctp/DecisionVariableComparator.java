/*
 * Orders decision variables by descending optimal utility, so a sort puts the variable whose best
 * domain assignment scores highest first, and equal utilities tie.
 */
package cctp;

import java.util.Comparator;

public class DecisionVariableComparator implements Comparator<DecisionVariable> {
	
	public DecisionVariableComparator() {
		
	}

	@Override
	public int compare(DecisionVariable dv1, DecisionVariable dv2) {
		if (dv1.getOptimalUtility() > dv2.getOptimalUtility()) {
			return -1;
		} else if (dv1.getOptimalUtility() < dv2.getOptimalUtility()) {
			return 1;
		} else {
			return 0;
		}
	}
}
