/*
 * Maintains a constraint's guard assignments and keeps each guard's back-link to this constraint
 * in step, with guardThreshold always equal to the current guard count.
 */
package cctp;

import java.util.Collection;
import java.util.HashSet;

public class Constraint extends CCTPElement {
	
	public Constraint() {
	}
	
	public Constraint(String _id) {
		id = _id;
	}
	
	
	/**
	 * The guard set is created on first use; re-adding an existing guard leaves the threshold
	 * unchanged.
	 */
	public void addGuard(Assignment guardAssignment) {
		if(guards == null) {
			guards = new HashSet<Assignment>();
		}
		guards.add(guardAssignment);
		guardThreshold = guards.size();
		guardAssignment.addActivatingConstraint(this);

	}

	public void addGuards(Collection<Assignment> guardAssignments) {
		for(Assignment assignment : guardAssignments) {
			addGuard(assignment);
		}
	}
	
	public void removeGuard(Assignment guardAssignment) {
		if(guards == null) {
			return;
		}
		guards.remove(guardAssignment);
		guardThreshold = guards.size();
		guardAssignment.removeActivatingConstraint(this);
	}

	public void removeAllGuards() {
		if(guards == null) {
			return;
		}
		// Unlinks every guard before clearing, since removing from the set during this loop would
		// break iteration.
		for(Assignment assignment : guards) {
			assignment.removeActivatingConstraint(this);
		}
		guards.clear();
		guardThreshold = 0;
	}
}
