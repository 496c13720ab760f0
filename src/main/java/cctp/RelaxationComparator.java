/*
 * Orders temporal relaxations by ascending cost, so sorting with it puts the cheapest first; equal
 * costs compare as 0.
 */
package cctp;

import java.util.Comparator;

import relaxation.TemporalRelaxation;

public class RelaxationComparator implements Comparator<TemporalRelaxation>{
	
	@Override
	public int compare(TemporalRelaxation r1, TemporalRelaxation r2) {

		if (r1.getCost() < r2.getCost()) {
			return -1;
		} else if (r1.getCost() > r2.getCost()) {
			return 1;
		} else {
			return 0;
		}
	}

}
