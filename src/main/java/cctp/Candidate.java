/*
 * Represents one node of a search over decision-variable assignments and constraint relaxations,
 * holding its assignments, its temporal, chance-constraint and domain relaxations, and maps of
 * assignments to avoid or make. Each derived constructor copies a parent candidate, applies one
 * change, then calls initialize. initialize computes the utility g and replays the assignments and
 * temporal relaxations onto the CCTP to see which decision variables stay available. Those become
 * the child variables, handed out one by one through getUnassignedVariable, and their optimal
 * utilities sum to h, so getBound returns g + h. The CCTP object is shared by reference with every
 * candidate copied from this one, and each replay calls its initialize first.
 */
package cctp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.PriorityQueue;

import relaxation.ChanceConstraintRelaxation;
import relaxation.DomainRelaxation;
import relaxation.TemporalRelaxation;

public class Candidate {
	/**
	 * Tags are only stored through addProperty and read through hasProperty; nothing in this class
	 * sets one itself.
	 */
	public enum CandidateTag {
			COMPLETE_AND_CONSISTENT,
			INCONSISTENT,
			SPLIT_ON_VAR,
			SC_DISCRETE,
			SC_CONTINUOUS,
			SC_DOMAIN,
			REFINE_CONT_RELAXATION,
			REFINE_CC_RELAXATION,
		};
	
	private CCTP sourceProblem;
	/**
	 * Iterating a PriorityQueue does not follow comparator order; only remove() does, which is why
	 * the replay methods drain this queue and then refill it.
	 */
	private PriorityQueue<Assignment> assignments = new PriorityQueue<Assignment>(10, new AssignmentSequenceComparator());
	private ArrayList<TemporalRelaxation> temporalRelaxations = new ArrayList<TemporalRelaxation>();
	private ArrayList<ChanceConstraintRelaxation> chanceConstraintRelaxations = new ArrayList<ChanceConstraintRelaxation>();
	private HashMap<DecisionVariable, DomainRelaxation> domainRelaxations = new HashMap<DecisionVariable, DomainRelaxation>();
	/**
	 * Maps each forbidden assignment to its supporting assignments; the support sets are stored by
	 * reference, not copied.
	 */
	private HashMap<Assignment, HashSet<Assignment>> assignmentsToAvoid = new HashMap<Assignment, HashSet<Assignment>>();
	private HashMap<Assignment, HashSet<Assignment>> assignmentsToMake = new HashMap<Assignment, HashSet<Assignment>>();
	/**
	 * Groups every avoided assignment by its decision variable; filled only through
	 * addAssignmentToAvoid, so it stays in step with assignmentsToAvoid.
	 */
	private HashMap<DecisionVariable, HashSet<Assignment>> prunedDomainAssignments = new HashMap<DecisionVariable, HashSet<Assignment>>();
	/**
	 * Filled by computeChildDecisionVariables from the problem's available variables and consumed
	 * by getUnassignedVariable.
	 */
	private PriorityQueue<DecisionVariable> childDecisionVariables = new PriorityQueue<DecisionVariable>(10, new DecisionVariableComparator());
	/**
	 * Starts at -1 and is copied into derived candidates; here it is only set and read through its
	 * accessors.
	 */
	private int resolvedConflictsIdx = -1;
	private HashSet<NegativeCycle> continuousResolvedNCycles = new HashSet<NegativeCycle>();
	/**
	 * g is accumulated utility minus relaxation costs; h is the optimistic utility still reachable
	 * from the unassigned variables.
	 */
	private double g = 0;
	private double h = 0;
	private int index = 0;
	private int greedyRelaxationCount = 0;
	/**
	 * Set to true once replay leaves no available decision variables.
	 */
	private boolean isComplete = false;
	private String shortDescription = null;
	private HashSet<CandidateTag> properties = new HashSet<CandidateTag>();
	
	public Candidate(CCTP CTPP) {
		sourceProblem = CTPP;
		initialize();
	}
	
	public Candidate(Candidate sourceCandidate, Assignment new_assignment) {
		copyCandidate(sourceCandidate);
		addAssignment(new_assignment);
		initialize();
	}
	
	/**
	 * The new assignment is added before the old one is removed.
	 */
	public Candidate(Candidate sourceCandidate, Assignment new_assignment, Assignment old_assignment) {
		copyCandidate(sourceCandidate);
		addAssignment(new_assignment);
		removeAssignment(old_assignment);
		initialize();
	}
	
	public Candidate(Candidate sourceCandidate, Collection<Assignment> new_assignments) {
		copyCandidate(sourceCandidate);
		addAssignments(new_assignments);
		initialize();
	}
	
	/**
	 * Replaces the parent's temporal relaxations entirely instead of appending to them.
	 */
	public Candidate(Candidate sourceCandidate, ArrayList<TemporalRelaxation> relaxations) {
		copyCandidate(sourceCandidate);
		temporalRelaxations.clear();
		temporalRelaxations.addAll(relaxations);
		initialize();
	}
	
	/**
	 * Shallow copy: the collections are new, but assignment, relaxation and support-set objects
	 * are shared with the source. Avoided assignments go through addAssignmentsToAvoid so
	 * prunedDomainAssignments is rebuilt. Properties, index, greedyRelaxationCount and
	 * shortDescription are not copied.
	 */
	public void copyCandidate(Candidate sourceCandidate) {
		sourceProblem = sourceCandidate.sourceProblem;
		addAssignments(sourceCandidate.assignments);
		temporalRelaxations.addAll(sourceCandidate.temporalRelaxations);
		domainRelaxations.putAll(sourceCandidate.domainRelaxations);
		chanceConstraintRelaxations.addAll(sourceCandidate.chanceConstraintRelaxations);
		resolvedConflictsIdx = sourceCandidate.resolvedConflictsIdx;
		addAssignmentsToAvoid(sourceCandidate.assignmentsToAvoid);
		assignmentsToMake.putAll(sourceCandidate.assignmentsToMake);
		continuousResolvedNCycles.addAll(sourceCandidate.continuousResolvedNCycles);
	}
	
	public void setIndex(int _idx) {
		index = _idx;
	}
	
	public void setGreedyRelaxationCount(int count) {
		greedyRelaxationCount = count;
	}
	
	public void setResolvedConflictsIdx(int idx) {
		resolvedConflictsIdx = idx;
	}
	
	public void clearRiskBoundRelaxations() {
		chanceConstraintRelaxations.clear();
	}
	
	public void addProperty(CandidateTag tag) {
		properties.add(tag);
	}
	
	public void addAssignments(Collection<Assignment> newAssignments) {
		for (Assignment assignment : newAssignments) {
			addAssignment(assignment);
		}
	}
	
	public void addAssignment(Assignment assignment) {
		// contains on a PriorityQueue uses equals with a linear scan, so duplicates by equality
		// are dropped.
		if(!assignments.contains(assignment)) {
			assignments.add(assignment);
		}
	}
	
	public void addTemporalRelaxation(TemporalRelaxation relaxation) {
		if(!temporalRelaxations.contains(relaxation)) {
			temporalRelaxations.add(relaxation);
		}
	}
	
	/**
	 * Unlike temporal relaxations, these are appended without a duplicate check.
	 */
	public void addChanceConstraintRelaxations(Collection<ChanceConstraintRelaxation> relaxations) {
		for (ChanceConstraintRelaxation relaxation : relaxations) {
			chanceConstraintRelaxations.add(relaxation);
		}
	}
	
	public void addDomainRelaxation(DomainRelaxation relaxation) {
		// Keyed by variable, so a later relaxation of the same variable replaces the earlier one.
		domainRelaxations.put(relaxation.variable, relaxation);
	}
	
	public void addContinuousResolvedNCycle(NegativeCycle cycle) {
		continuousResolvedNCycles.add(cycle);
	}
	
	public void addAssignmentsToMake(Assignment assignment, HashSet<Assignment> supports ) {
		assignmentsToMake.put(assignment, supports);
	}
	
	/**
	 * put replaces any supports already stored for this assignment, while the pruned-domain entry
	 * is added to a set and cannot duplicate.
	 */
	public void addAssignmentToAvoid(Assignment assignment, HashSet<Assignment> supports ) {
		assignmentsToAvoid.put(assignment, supports);
		if(!prunedDomainAssignments.containsKey(assignment.getDecisionVariable())) {
			prunedDomainAssignments.put(assignment.getDecisionVariable(), new HashSet<Assignment>());
		}
		prunedDomainAssignments.get(assignment.getDecisionVariable()).add(assignment);
	}
	
	public void addAssignmentToMake(Assignment assignment, HashSet<Assignment> supports ) {
		assignmentsToMake.put(assignment, supports);
	}
	
	public void addAssignmentsToAvoid(HashMap<Assignment, HashSet<Assignment>> assignmentsToAvoid) {
		for(Assignment assignment : assignmentsToAvoid.keySet()) {
			this.addAssignmentToAvoid(assignment, assignmentsToAvoid.get(assignment));
		}
	}
	
	public void addAssignmentsToAvoid(Collection<Assignment> assignmentsToAvoid, HashSet<Assignment> supports) {
		for(Assignment assignment : assignmentsToAvoid) {
			this.addAssignmentToAvoid(assignment, supports);
		}
	}
	
	/**
	 * Adds the assignment if it is absent, then recurses into the guards of its decision variable;
	 * present assignments stop the recursion. Example: A guarded by B, and B guarded by C, none
	 * present, returns {A, B, C}.
	 */
	public HashSet<Assignment> addDependentAssignment(Assignment assignment) {
		HashSet<Assignment> dependentAssignments = new HashSet<Assignment>();
		if (!assignments.contains(assignment)) {
			addAssignment(assignment);
			dependentAssignments.add(assignment);
			for (Assignment guard : assignment.getDecisionVariable().getGuards()) {
				dependentAssignments.addAll(addDependentAssignment(guard));
			}
		}
		return dependentAssignments;
	}
	
	public void addContResolvedNCycle(NegativeCycle ncycle) {
		continuousResolvedNCycles.add(ncycle);
	}

	public int getIndex() {
		return index;
	}
	
	public CCTP getProblem() {
		return sourceProblem;
	}
	
	public PriorityQueue<Assignment> getAssignments() {
		return assignments;
	}

	public ArrayList<TemporalRelaxation> getTemporalRelaxations() {
		return temporalRelaxations;
	}
	
	public ArrayList<ChanceConstraintRelaxation> getChanceConstraintRelaxations() {
		return chanceConstraintRelaxations;
	}
	
	public HashMap<DecisionVariable, DomainRelaxation> getDomainRelaxations() {
		return domainRelaxations;
	}
	
	public HashSet<CandidateTag> getProperties() {
		return properties;
	}
	
	public boolean hasProperty(CandidateTag tag) {
		return properties.contains(tag);
	}
	
	public boolean isComplete() {
		return isComplete;
	}
	
	public int getGreedyRelaxationCount() {
		return greedyRelaxationCount;
	}
	
	public int getResolvedConflictsIdx() {
		return resolvedConflictsIdx;
	}
	
	public HashSet<NegativeCycle> getContinuousResolvedNCycles() {
		return continuousResolvedNCycles;
	}
	
	/**
	 * Each call removes the head, so every child variable is returned once; null means all have
	 * been taken or none remain.
	 */
	public DecisionVariable getUnassignedVariable() {
		if(childDecisionVariables.isEmpty()) {
			return null;
		} else {
			return childDecisionVariables.remove();
		}
	}
	
	public HashMap<DecisionVariable, HashSet<Assignment>> getPrunedDomainAssignments() {
		return prunedDomainAssignments;
	}
	
	public HashMap<Assignment, HashSet<Assignment>> getAssignmentsToMake() {
		return assignmentsToMake;
	}
	
	public HashMap<Assignment, HashSet<Assignment>> getAssignmentsToAvoid() {
		return assignmentsToAvoid;
	}
	
	public void initialize() {
		g = 0;
		h = 0;
		computeUtility();
		computeChildDecisionVariables();
	}
	
	/**
	 * Replays this candidate onto the shared problem, applying assignments in comparator order and
	 * then every temporal relaxation.
	 */
	public void implement() {
		sourceProblem.initialize();
		ArrayList<Assignment> copyAssignments = new ArrayList<Assignment>();
		HashSet<DecisionVariable> availableDecisionVariables = sourceProblem.getAvailableDecisionVariables();
		// Draining with remove() gives comparator order; the removed assignments are saved so they
		// can be put back afterwards.
		while(assignments.size() > 0) {
			Assignment assignment = assignments.remove();
			copyAssignments.add(assignment);
			assignment.applyAssignment(availableDecisionVariables);
		}
		addAssignments(copyAssignments);
		for(TemporalRelaxation relaxation : temporalRelaxations) {
			relaxation.applyRelaxation();
		}
	}
	
	/**
	 * Returns true on the first assignment or temporal relaxation that fails to apply, or when any
	 * held assignment is in assignmentsToAvoid.
	 */
	public boolean checkConflictAssignments() {
		sourceProblem.initialize();
		ArrayList<Assignment> copyAssignments = new ArrayList<Assignment>();
		HashSet<DecisionVariable> availableDecisionVariables = sourceProblem.getAvailableDecisionVariables();
		while(assignments.size() > 0) {
			Assignment assignment = assignments.remove();
			copyAssignments.add(assignment);
			if(!assignment.applyAssignment(availableDecisionVariables)) {
				// The failing assignment was already saved, so the queue is refilled with every
				// assignment it held.
				assignments.addAll(copyAssignments);
				return true;
			}
		}
		addAssignments(copyAssignments);
		for(TemporalRelaxation relaxation : temporalRelaxations) {
			if(!relaxation.applyRelaxation()) {
				return true;
			}
		}
		for(Assignment assignment : assignments) {
			if(this.assignmentsToAvoid.containsKey(assignment)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs the same replay as implement, then takes the variables the problem still reports as
	 * available as this candidate's children.
	 */
	public void computeChildDecisionVariables() {
		sourceProblem.initialize();
		ArrayList<Assignment> copyAssignments = new ArrayList<Assignment>();
		HashSet<DecisionVariable> availableDecisionVariables = sourceProblem.getAvailableDecisionVariables();
		while(assignments.size() > 0) {
			Assignment assignment = assignments.remove();
			copyAssignments.add(assignment);
			assignment.applyAssignment(availableDecisionVariables);
		}
		addAssignments(copyAssignments);
		for(TemporalRelaxation relaxation : temporalRelaxations) {
			relaxation.applyRelaxation();
		}
		childDecisionVariables.clear();
		childDecisionVariables.addAll(availableDecisionVariables);
		if(childDecisionVariables.isEmpty()) {
			isComplete = true;
		}
		
		// Example: children with optimal utilities 4 and 1 give h = 5; a complete candidate has h
		// = 0.
		h = 0;
		if(!isComplete) {
			for(DecisionVariable dv : childDecisionVariables) {
				h += dv.getOptimalUtility();
			}
		}
	}
		
	/**
	 * Example: assignment utilities 5 and 3 with a temporal relaxation costing 2 give g = 6.
	 * Domain relaxations are not counted.
	 */
	public void computeUtility() {
		g = 0;
		for(Assignment assignment : assignments) {
			g += assignment.getUtility();
		}
		for(TemporalRelaxation relaxation : temporalRelaxations) {
			g -= relaxation.getCost();
		}
		for(ChanceConstraintRelaxation relaxation: chanceConstraintRelaxations) {
			g -= relaxation.cost;
		}
	}
	
	public HashSet<Assignment> computeDependentAssignments() {
		// The snapshot is iterated because addDependentAssignment adds to the assignments queue
		// during the loop.
		HashSet<Assignment> existingAssignments = new HashSet<Assignment>(assignments);
		HashSet<Assignment> dependentAssignments = new HashSet<Assignment>();
		for(Assignment assignment : existingAssignments) {
			for (Assignment guard : assignment.getDecisionVariable().getGuards()) {
				dependentAssignments.addAll(addDependentAssignment(guard));
			}
		}
		// Guards of relaxed temporal constraints are also pulled in, so a relaxation always comes
		// with the assignments that activate its constraint.
		for(TemporalRelaxation relaxation : temporalRelaxations) {
			for(Assignment guard : relaxation.getConstraint().getGuards()) {
				dependentAssignments.addAll(addDependentAssignment(guard));
			}
		}
		return dependentAssignments;
	}
	
	public void removeAssignment(Assignment assignment) {
		assignments.remove(assignment);
	}
	
	public void setShortDescription(String description) {
		shortDescription = description;
	}
	
	public String getShortDescription() {
		return shortDescription;
	}
	
	/**
	 * The next initialize or computeUtility call overwrites this value.
	 */
	public void setUtility(double _g) {
		g = _g;
	}
	
	public double getUtility() {
		return g;
	}
	
	/**
	 * Example: g = 6 and h = 5 give a bound of 11.
	 */
	public double getBound() {
		return g + h;
	}
	
	/**
	 * Assignments print in queue iteration order, not comparator order; domain relaxations and the
	 * index are left out, unlike showCandidate.
	 */
	public void print() {
		System.out.println("CANDIDATE (" + getBound() + ")-(" + g + ") Assignments: ");
		for (Assignment assignment : assignments) {
			System.out.println(assignment.showAssignment());
		}
		System.out.println("  Relaxations: ");
		for (ChanceConstraintRelaxation relaxation : chanceConstraintRelaxations) {
			System.out.println("CC: " + relaxation.showRelaxation());
		}
		for (TemporalRelaxation relaxation : temporalRelaxations) {
			System.out.println(relaxation.showRelaxation());
		}
		if(isComplete) {System.out.println(" COMPLETE!");}
		System.out.print("\n");
	}
	
	/**
	 * Builds the same text as print but adds the index and domain relaxations.
	 */
	public String showCandidate() {
		StringBuilder CandidateString = new StringBuilder();
		CandidateString.append( "CANDIDATE " + index + " (" + getBound() + "):(" + g + ") \nAssignments: " );
		for (Assignment assignment : assignments) {
			CandidateString.append("\n" + assignment.showAssignment());
		}
		CandidateString.append("\nRelaxations: ");
		for (ChanceConstraintRelaxation relaxation : chanceConstraintRelaxations) {
			CandidateString.append("\nCC: " + relaxation.showRelaxation());
		}
		for (TemporalRelaxation relaxation : temporalRelaxations) {
			CandidateString.append("\n" + relaxation.showRelaxation());
		}
		for (DomainRelaxation relaxation : domainRelaxations.values()) {
			CandidateString.append("\n" + relaxation.getDescription());
		}
		if(isComplete) {CandidateString.append("\nCOMPLETE!");}
		CandidateString.append("\n");
		return CandidateString.toString();
	}
	
	public void printChildDecisionVariables() {
		System.out.print("CHILD DECISIONS: ");
		for(DecisionVariable child : childDecisionVariables) {
			System.out.print(child.getName() + "  ");
		}
		System.out.print("\n");
	}
}
