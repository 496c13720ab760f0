/*
 * Converts plans between two in-memory models, the XML-bound TPN classes and the CCTP classes, in
 * both directions. Each converter first builds the events and decision variables and keeps them in
 * string-keyed maps. Episodes, temporal constraints, guards and the start and end events are then
 * resolved against those maps, so events and variables must be converted before anything that
 * refers to them. The main method loads a TPN file, prints summary counts for its first network
 * and runs the TPN-to-CCTP conversion on it.
 */
package io;

import cctp.Assignment;
import cctp.CCTP;
import cctp.Episode;
import cctp.Episode.EpisodeType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.xml.bind.JAXBException;

import tpn.DecisionVariable;
import tpn.DecisionVariableEquals;
import tpn.DecisionVariableType;
import tpn.Duration;
import tpn.Event;
import tpn.Guard;
import tpn.GuardList;
import tpn.StateConstraint;
import tpn.TemporalConstraint;
import tpn.Tpn;
import tpn.Tpns;
import tpn.Wff;

/**
 * Stateless holder for the two static converters; the only shared state is the per-call lookup
 * maps built inside each converter.
 */
public class Tpn2CCTP {

	/**
	 * The input file comes from the first argument or a default path. The converted CCTP is not
	 * kept; a failed conversion only prints its stack trace.
	 */
	public static void main(String[] args) {
		Tpns newTPNs;
		try {
			// A JAXBException from loading stops main before anything is printed.
			newTPNs = IO_TPN.loadTPNsFromFile(args.length > 0 ? args[0] : "E:/Dropbox/Code/Algorithms/Kirk/tests/ResourceTest.cctp.tpn");

			List<Tpn> listTPN = newTPNs.getTpn();

			// Only the first TPN in the file is used. get(0) throws if the file holds no TPN.
			Tpn firstTPN = listTPN.get(0);
			System.out.println("TPN: " + firstTPN.getName() + " of ID " + firstTPN.getId());
			System.out.println("Events: " + firstTPN.getEvents().getEvent().size());
			System.out.println("TCs: " + firstTPN.getTemporalConstraints().getTemporalConstraint().size());
			System.out.println("Episodes: " + firstTPN.getEpisodes().getEpisode().size());
			System.out.println("DVs: " + firstTPN.getDecisionVariables().getDecisionVariable().size());

			try {
				// Separate try so conversion errors, such as the unknown-duration exception, are
				// reported after the summary lines have already printed.
				convertTPN2CCTP(firstTPN);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}


    /**
     * Builds a TPN from a CCTP. Every generated id is the CCTP id prefixed with "ID-", and that
     * same string keys idEventMap and idVariableMap. Later lookups must rebuild the key the same
     * way, or they get null.
     */
    public static Tpn convertCCTP2TPN(CCTP sourceCCTP){
            Tpn outTpn = new Tpn();
            // With no ID, the name minus its spaces becomes the id, so "Rover Plan" gives
            // "RoverPlan".
            if(sourceCCTP.getID() == null){
            	outTpn.setId(sourceCCTP.getName().replace(" ", ""));
            } else {
            	outTpn.setId(sourceCCTP.getID());
            }
            // The network name is always the fixed string "run()", whatever the CCTP is called.
            outTpn.setName("run()");
            outTpn.setFeatures(new Tpn.Features());
            outTpn.setChanceConstraints(new Tpn.ChanceConstraints());
            outTpn.setStateVariables(new Tpn.StateVariables());

            // Keyed by the prefixed id, so episodes, constraints and guards can point at the
            // already-built TPN objects instead of creating copies.
            HashMap<String, Event> idEventMap = new HashMap<String, Event>();
            HashMap<String, DecisionVariable> idVariableMap = new HashMap<String, DecisionVariable>();

            // Convert Events
            Tpn.Events events = new Tpn.Events();
            for(cctp.Event event : sourceCCTP.getEvents().values()){
            	Event newEvent = new Event();
            	newEvent.setId("ID-" + event.getID());
            	newEvent.setName(event.getName());
            	// Event guards are never carried over; every event gets the constant-true guard.
            	Guard guard = new Guard();
            	guard.setBooleanConstant(true);
            	newEvent.setGuard(guard);
            	events.getEvent().add(newEvent);
            	idEventMap.put("ID-" + event.getID(),newEvent);
            }
            outTpn.setEvents(events);

            // Add Start and end events
            outTpn.setStartEvent(idEventMap.get("ID-" + sourceCCTP.getStartEvent().getID()));
            // These lookups work only because the event loop above has already filled idEventMap.
            // An id missing from it leaves the start or end event null.
            outTpn.setEndEvent(idEventMap.get("ID-" + sourceCCTP.getEndEvent().getID()));

            // Add Decision Variables, assignments, and values
            Tpn.DecisionVariables variables = new Tpn.DecisionVariables();
            // First pass over the variables only creates and registers them. Guards are added in a
            // second pass because a guard may name a variable that this loop has not reached yet.
            for(cctp.DecisionVariable dv : sourceCCTP.getDecisionVariables().values()){
            	DecisionVariable newDv = new DecisionVariable();
            	newDv.setId("ID-" + dv.getID());
            	newDv.setName(dv.getName());
            	// The CCTP enum constant name is lowercased and handed to the TPN enum's
            	// fromValue, so both enums must spell their values the same apart from case.
            	newDv.setType(DecisionVariableType.fromValue(dv.getType().name().toLowerCase()));
            	DecisionVariable.Domain domain = new DecisionVariable.Domain();
            	for(Assignment assignment : dv.getDomainAssignments()){
            		DecisionVariable.Domain.Domainval value = new DecisionVariable.Domain.Domainval();
            		value.setValue(assignment.getDecisionValue());
            		value.setUtility(assignment.getUtility());
            		domain.getDomainval().add(value);
            	}
            	newDv.setDomain(domain);
            	idVariableMap.put("ID-" + dv.getID(),newDv);
            }

            // Add guards onto the variables
            for(cctp.DecisionVariable dv : sourceCCTP.getDecisionVariables().values()){
            	DecisionVariable newDv = idVariableMap.get("ID-" + dv.getID());
            	GuardList newGuardList = new GuardList();
            	for(Assignment guard : dv.getGuards()){
            		DecisionVariableEquals guard_assignment = new DecisionVariableEquals();
            		guard_assignment.setVariable(idVariableMap.get("ID-" + guard.getDecisionVariable().getID()));
            		guard_assignment.setValue(guard.getDecisionValue());
                	Guard newGuard = new Guard();
                	newGuard.setDecisionVariableEquals(guard_assignment);
                	newGuardList.getGuard().add(newGuard);
            	}
            	// No guards gives a constant-true guard. One or more guards, even a single one,
            	// are wrapped in an And list of equality tests.
            	if(dv.getGuards().isEmpty()){
            		Guard newGuard = new Guard();
            		newGuard.setBooleanConstant(true);
            		newDv.setGuard(newGuard);
            	} else {
                	Guard newGuard = new Guard();
                	newGuard.setAnd(newGuardList);
                	newDv.setGuard(newGuard);
            	}
            	variables.getDecisionVariable().add(newDv);
            }
            outTpn.setDecisionVariables(variables);

            // Add Episodes
            Tpn.Episodes episodes = new Tpn.Episodes();

            // Add temporal constraints
            Tpn.TemporalConstraints constraints = new Tpn.TemporalConstraints();

            // Activities become TPN episodes. Every other episode type becomes a temporal
            // constraint. Both branches map duration and guards in the same way.
            for(Episode episode : sourceCCTP.getEpisodes().values()){
            	if(episode.getType() == EpisodeType.ACTIVITY){
                	tpn.Episode newEpisode = new tpn.Episode();
                	newEpisode.setId("ID-" + episode.getID());
                	newEpisode.setName(episode.getName());
                	// A null or empty dispatch falls back to the episode name.
                	if(episode.getDispatch() != null && !episode.getDispatch().isEmpty()){
                		newEpisode.setDispatch(episode.getDispatch());
                	} else {
                		newEpisode.setDispatch(episode.getName());
                	}
                	// The state constraint is always the constant-true formula; the CCTP side
                	// carries no state condition to copy.
                	StateConstraint state_constraint = new StateConstraint();
                	Wff wff = new Wff();
                	wff.setBooleanConstant(true);
                	state_constraint.setWff(wff);
                	newEpisode.setStateConstraint(state_constraint);
                	Duration newDuration = new Duration();
	            	// Controllable episodes get a plain bounded duration. Uncontrollable ones get
	            	// a set-bounded uncertain duration with the same bounds. Probabilistic
	            	// episodes also take this path, so only LB and UB survive.
	            	if(episode.isControllable()){
	            		Duration.BoundedDuration newBoundedDuration = new Duration.BoundedDuration();
	            		newBoundedDuration.setLowerBound(episode.getLB());
	            		newBoundedDuration.setUpperBound(episode.getUB());
	            		newDuration.setBoundedDuration(newBoundedDuration);
	            	} else {
	            		Duration.SetBoundedUncertainDuration newSetBoundedDuration = new Duration.SetBoundedUncertainDuration();
	            		newSetBoundedDuration.setLowerBound(episode.getLB());
	            		newSetBoundedDuration.setUpperBound(episode.getUB());
	            		newDuration.setSetBoundedUncertainDuration(newSetBoundedDuration);
	            	}
                	newEpisode.setDuration(newDuration);
                	// Endpoints resolve through idEventMap, so each episode's events must be among
                	// the CCTP's events.
                	newEpisode.setFromEvent(idEventMap.get("ID-" + episode.getFromEvent().getID()));
                	newEpisode.setToEvent(idEventMap.get("ID-" + episode.getToEvent().getID()));
                	GuardList newGuardList = new GuardList();
	            	for(Assignment guard : episode.getGuards()){
	            		DecisionVariableEquals guard_assignment = new DecisionVariableEquals();
	            		guard_assignment.setVariable(idVariableMap.get("ID-" + guard.getDecisionVariable().getID()));
	            		guard_assignment.setValue(guard.getDecisionValue());
	                	Guard newGuard = new Guard();
	                	newGuard.setDecisionVariableEquals(guard_assignment);
	                	newGuardList.getGuard().add(newGuard);
	            	}
	            	if(episode.getGuards().isEmpty()){
	            		Guard newGuard = new Guard();
	            		newGuard.setBooleanConstant(true);
	            		newEpisode.setGuard(newGuard);
	            	} else {
	                	Guard newGuard = new Guard();
	                	newGuard.setAnd(newGuardList);
	                	newEpisode.setGuard(newGuard);
	            	}
	            	episodes.getEpisode().add(newEpisode);
            	} else {
                	// Non-activity episodes keep their id, name, bounds and guards but have no
                	// dispatch or state constraint.
                	TemporalConstraint newConstraint = new TemporalConstraint();
                	newConstraint.setId("ID-" + episode.getID());
                	newConstraint.setName(episode.getName());
                	Duration newDuration = new Duration();
	            	if(episode.isControllable()){
	            		Duration.BoundedDuration newBoundedDuration = new Duration.BoundedDuration();
	            		newBoundedDuration.setLowerBound(episode.getLB());
	            		newBoundedDuration.setUpperBound(episode.getUB());
	            		newDuration.setBoundedDuration(newBoundedDuration);
	            	} else {
	            		Duration.SetBoundedUncertainDuration newSetBoundedDuration = new Duration.SetBoundedUncertainDuration();
	            		newSetBoundedDuration.setLowerBound(episode.getLB());
	            		newSetBoundedDuration.setUpperBound(episode.getUB());
	            		newDuration.setSetBoundedUncertainDuration(newSetBoundedDuration);
	            	}
                	newConstraint.setDuration(newDuration);
                	newConstraint.setFromEvent(idEventMap.get("ID-" + episode.getFromEvent().getID()));
                	newConstraint.setToEvent(idEventMap.get("ID-" + episode.getToEvent().getID()));
                	GuardList newGuardList = new GuardList();
	            	for(Assignment guard : episode.getGuards()){
	            		DecisionVariableEquals guard_assignment = new DecisionVariableEquals();
	            		guard_assignment.setVariable(idVariableMap.get("ID-" + guard.getDecisionVariable().getID()));
	            		guard_assignment.setValue(guard.getDecisionValue());
	                	Guard newGuard = new Guard();
	                	newGuard.setDecisionVariableEquals(guard_assignment);
	                	newGuardList.getGuard().add(newGuard);
	            	}
	            	if(episode.getGuards().isEmpty()){
	            		Guard newGuard = new Guard();
	            		newGuard.setBooleanConstant(true);
	            		newConstraint.setGuard(newGuard);
	            	} else {
	                	Guard newGuard = new Guard();
	                	newGuard.setAnd(newGuardList);
	                	newConstraint.setGuard(newGuard);
	            	}
	            	constraints.getTemporalConstraint().add(newConstraint);
            	}
            }
            // Either container may be empty but is always set, so consumers see an empty list
            // rather than null.
            outTpn.setEpisodes(episodes);

            outTpn.setTemporalConstraints(constraints);

            return outTpn;
    }

	/**
	 * Builds a CCTP from a TPN. TPN ids are copied unchanged. Events and variable domain values go
	 * into EventMap and AssignmentMap, and every later reference is resolved through those maps.
	 * References that do not resolve are dropped without error.
	 */
	public static CCTP convertTPN2CCTP(Tpn sourceTPN)throws Exception{
		HashMap<String, cctp.Event> EventMap = new HashMap<String, cctp.Event>();
		HashMap<String, Assignment> AssignmentMap = new HashMap<String, Assignment>();

		// The TPN name becomes the CCTP name, so a TPN produced by the other converter comes back
		// named "run()".
		CCTP outCCTP = new CCTP(sourceTPN.getName());
		outCCTP.setID(sourceTPN.getId());
		// Events are created first so temporal constraints and episodes below can find them by id.
		for(Event tpn_event : sourceTPN.getEvents().getEvent()){
			cctp.Event newEvent = new cctp.Event(tpn_event.getId(), tpn_event.getName());
			outCCTP.addEvent(newEvent);
			EventMap.put(newEvent.getID(), newEvent);
		}
		for(DecisionVariable tpn_dv : sourceTPN.getDecisionVariables().getDecisionVariable()){
			cctp.DecisionVariable dv = new cctp.DecisionVariable(tpn_dv.getId(), tpn_dv.getName());
			for(DecisionVariable.Domain.Domainval value : tpn_dv.getDomain().getDomainval()){
				// The utility is passed as 0.0 in the constructor and then overwritten with the
				// domain value's utility.
				Assignment newAssignment = new Assignment(dv,value.getValue(), 0.0);
				newAssignment.setUtility(value.getUtility());
				// Keys join variable id and value with "--": variable "v1" with value "on" gives
				// "v1--on". Each domain value of each variable gets one key.
				AssignmentMap.put(dv.getID() + "--"+newAssignment.getDecisionValue(), newAssignment);
				dv.addDomainAssignment(newAssignment);
			}
			// A single equality guard and an And list of equality guards are both handled. Any
			// other guard shape, such as constant true, adds no guard.
			if(tpn_dv.getGuard().getDecisionVariableEquals() != null){
				DecisionVariable guard_dv = (DecisionVariable)tpn_dv.getGuard().getDecisionVariableEquals().getVariable();
				// A placeholder: a fresh variable object is built from the guarding variable's id
				// and name, because that variable may not be converted yet. The cleanup pass below
				// swaps it for the shared Assignment.
				Assignment newGuard = new Assignment(new cctp.DecisionVariable(guard_dv.getId(), guard_dv.getName()), tpn_dv.getGuard().getDecisionVariableEquals().getValue(), 0.0);
				dv.addGuard(newGuard);
			} else if (tpn_dv.getGuard().getAnd() != null){
				for(Guard guard : tpn_dv.getGuard().getAnd().getGuard()){
					DecisionVariable guard_dv = (DecisionVariable)guard.getDecisionVariableEquals().getVariable();
					Assignment newGuard = new Assignment(new cctp.DecisionVariable(guard_dv.getId(), guard_dv.getName()), guard.getDecisionVariableEquals().getValue(), 0.0);
					dv.addGuard(newGuard);
				}
			}

			outCCTP.addDecisionVariable(dv);
		}

		// Clean up the guards
		for( cctp.DecisionVariable dv : outCCTP.getDecisionVariables().values()){
			// The guards are copied before removeAllGuards so the loop still has them to re-add.
			HashSet<Assignment> guards = new HashSet<Assignment>(dv.getGuards());
			dv.removeAllGuards();
			for(Assignment guard : guards){
				String key = guard.getDecisionVariable().getID() + "--" + guard.getDecisionValue();
				// A guard is re-added only if its variable id and value name a real domain value.
				// So "v1--on" is kept only if v1's domain holds "on"; otherwise the guard is
				// silently dropped.
				if(AssignmentMap.containsKey(key)){
					dv.addGuard(AssignmentMap.get(key));
				}
			}

		}
		// Temporal constraints become CONSTRAINT episodes. TPN episodes, in the next loop, become
		// ACTIVITY episodes. The duration and guard handling is otherwise the same.
		for(TemporalConstraint tc : sourceTPN.getTemporalConstraints().getTemporalConstraint()){
			// The event references are cast to Event to read their ids; the ids then index
			// EventMap.
			String startID = ((Event)tc.getFromEvent()).getId();
			String endID = ((Event)tc.getToEvent()).getId();

			cctp.Event start = EventMap.get(startID);
			cctp.Event end = EventMap.get(endID);

			// The defaults hold for a bounded duration: controllable and not probabilistic. Each
			// uncertain branch overrides them.
			double lb = 0.0;
			double ub = 0.0;
			boolean probabilistic = false;
			boolean controllable = true;
			EpisodeType type = EpisodeType.CONSTRAINT;

			if(tc.getDuration().getBoundedDuration() != null){
				lb = tc.getDuration().getBoundedDuration().getLowerBound();
				ub = tc.getDuration().getBoundedDuration().getUpperBound();
			} else if(tc.getDuration().getSetBoundedUncertainDuration() != null){
				lb = tc.getDuration().getSetBoundedUncertainDuration().getLowerBound();
				ub = tc.getDuration().getSetBoundedUncertainDuration().getUpperBound();
				controllable = false;
			} else if(tc.getDuration().getProbabilisticUncertainDuration() != null){
				// For a probabilistic duration, the first two distribution parameters are stored
				// as lower and upper bound. The parameter list needs at least two entries, or
				// get(1) throws.
				lb = tc.getDuration().getProbabilisticUncertainDuration().getParameters().getParameter().get(0);
				ub = tc.getDuration().getProbabilisticUncertainDuration().getParameters().getParameter().get(1);
				controllable = false;
				probabilistic = true;
			}  else {
				// Any other duration form aborts the whole conversion. Episodes added so far are
				// lost with the half-built CCTP.
				throw new Exception("Unknown temporal duration type");
			}

			Episode newEpisode = new Episode(tc.getName(),lb,ub, start, end, type);
			newEpisode.setID(tc.getId());
			newEpisode.setControllable(controllable);
			newEpisode.setProbabilistic(probabilistic);

			// Guards point at the shared domain Assignments from AssignmentMap, so episodes and
			// variables refer to the same objects. A key with no match adds no guard.
			if(tc.getGuard().getDecisionVariableEquals() != null){
				DecisionVariable guard_dv = (DecisionVariable)tc.getGuard().getDecisionVariableEquals().getVariable();
				String key = guard_dv.getId() + "--" + tc.getGuard().getDecisionVariableEquals().getValue();
				if(AssignmentMap.containsKey(key)){
					newEpisode.addGuard(AssignmentMap.get(key));
				}
			} else if (tc.getGuard().getAnd() != null){
				for(Guard guard : tc.getGuard().getAnd().getGuard()){
					DecisionVariable guard_dv = (DecisionVariable)guard.getDecisionVariableEquals().getVariable();
					String key = guard_dv.getId() + "--" + guard.getDecisionVariableEquals().getValue();
					if(AssignmentMap.containsKey(key)){
						newEpisode.addGuard(AssignmentMap.get(key));
					}
				}
			}

			outCCTP.addEpisode(newEpisode);
		}

		for(tpn.Episode ep : sourceTPN.getEpisodes().getEpisode()){
			String startID = ((Event)ep.getFromEvent()).getId();
			String endID = ((Event)ep.getToEvent()).getId();

			cctp.Event start = EventMap.get(startID);
			cctp.Event end = EventMap.get(endID);

			double lb = 0.0;
			double ub = 0.0;
			boolean probabilistic = false;
			boolean controllable = true;
			// Unlike constraints, activities also copy their dispatch string as is, including
			// null.
			EpisodeType type = EpisodeType.ACTIVITY;

			if(ep.getDuration().getBoundedDuration() != null){
				lb = ep.getDuration().getBoundedDuration().getLowerBound();
				ub = ep.getDuration().getBoundedDuration().getUpperBound();
			} else if(ep.getDuration().getSetBoundedUncertainDuration() != null){
				lb = ep.getDuration().getSetBoundedUncertainDuration().getLowerBound();
				ub = ep.getDuration().getSetBoundedUncertainDuration().getUpperBound();
				controllable = false;
			} else if(ep.getDuration().getProbabilisticUncertainDuration() != null){
				lb = ep.getDuration().getProbabilisticUncertainDuration().getParameters().getParameter().get(0);
				ub = ep.getDuration().getProbabilisticUncertainDuration().getParameters().getParameter().get(1);
				controllable = false;
				probabilistic = true;
			}  else {
				throw new Exception("Unknown temporal duration type");
			}

			Episode newEpisode = new Episode(ep.getName(),lb,ub, start, end, type);
			newEpisode.setID(ep.getId());
			newEpisode.setControllable(controllable);
			newEpisode.setDispatch(ep.getDispatch());
			newEpisode.setProbabilistic(probabilistic);
			if(ep.getGuard().getDecisionVariableEquals() != null){
				DecisionVariable guard_dv = (DecisionVariable)ep.getGuard().getDecisionVariableEquals().getVariable();
				String key = guard_dv.getId() + "--" + ep.getGuard().getDecisionVariableEquals().getValue();
				if(AssignmentMap.containsKey(key)){
					newEpisode.addGuard(AssignmentMap.get(key));
				}
			} else if (ep.getGuard().getAnd() != null){
				for(Guard guard : ep.getGuard().getAnd().getGuard()){
					DecisionVariable guard_dv = (DecisionVariable)guard.getDecisionVariableEquals().getVariable();
					String key = guard_dv.getId() + "--" + guard.getDecisionVariableEquals().getValue();
					if(AssignmentMap.containsKey(key)){
						newEpisode.addGuard(AssignmentMap.get(key));
					}
				}
			}

			outCCTP.addEpisode(newEpisode);
		}
		// The start and end events are resolved last through EventMap. An id with no matching
		// event sets a null start or end.
		String startID = ((Event)sourceTPN.getStartEvent()).getId();
		String endID = ((Event)sourceTPN.getEndEvent()).getId();

		cctp.Event startEvent = EventMap.get(startID);
		cctp.Event endEvent = EventMap.get(endID);

		outCCTP.setStartEvent(startEvent);
		outCCTP.setEndEvent(endEvent);
		return outCCTP;
	}

}
