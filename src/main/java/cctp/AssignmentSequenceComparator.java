package cctp;

import java.util.Comparator;

/**
 * This comparator is used to sort the assignment based on DFS sequence number
 * The sequence number indicate the completeness check order
 */

public class AssignmentSequenceComparator implements Comparator<Assignment> {
	
	public int compare(Assignment a1, Assignment a2) {
		
		if (a1.getSequence() < a2.getSequence())
			return -1;
		if (a1.getSequence() > a2.getSequence())
			return 1;
		return 0;
	}

}
