/*
 * Orders assignments by bound in descending order, so sorting puts the largest bound first.
 */
package cctp;

import java.util.Comparator;

public class AssignmentComparator implements Comparator<Assignment> {
    
	public int compare(Assignment a1, Assignment a2) {                    
        if (a1.getBound() > a2.getBound())
            return -1;
        if (a1.getBound() < a2.getBound())
            return 1;
        // Equal bounds count as ties.
        return 0;
    }
}
