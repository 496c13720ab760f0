/*
 * Orders candidates by descending bound, so sorting with it puts the largest bound first; equal
 * bounds compare as ties.
 */
package cctp;

import java.util.Comparator;

public class CandidateComparator implements Comparator<Candidate> {
	
	public CandidateComparator() {
		
	}

	@Override
	public int compare(Candidate c1, Candidate c2) {
		if (c1.getBound() > c2.getBound()) {
			return -1;
		} else if (c1.getBound() < c2.getBound()) {
			return 1;
		} else {
			return 0;
		}
	}
}
