/*
 * Serializes a CCTP model into tab-indented XML fragments, one static method per section, each
 * writing straight to a caller-owned BufferedWriter without adding a root element, flushing or
 * closing it. The asIs flag switches between the present configuration and the original one.
 * writeEpisodes returns the events that touch activated episodes, and writeEvents takes that set
 * to decide which events to write, so episodes must be written first. writeEvents also changes
 * episodes in the model: it fixes the bounds of activated episodes whose two end events have both
 * executed. Free text passes through legalizeString; numeric IDs, numbers and enum names are
 * written unescaped.
 */
package io;

import cctp.AllDiffConstraint;
import cctp.Assignment;
import cctp.CCTP;
import cctp.Conflict;
import cctp.Constraint;
import cctp.DecisionVariable;
import cctp.DomainConstraint;
import cctp.Episode;
import cctp.Event;
import cctp.GlobalConstraint;
import cctp.Goal;
import cctp.PathConstraint;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Holds no state; every method is static and only writes to the writer it is given.
 */
public class WriterUtils {

	/**
	 * Writes the top-level scalar fields. Only the name is escaped, since IDs and numbers cannot
	 * contain markup characters.
	 */
	public static void writeCCTPHeader(CCTP cctp, BufferedWriter writer) throws IOException{
		writer.write("\t<NAME>" + legalizeString(cctp.getName()) + "</NAME>\n");
		writer.write("\t<START>" + cctp.getStartEvent().getID() + "</START>\n");
		writer.write("\t<END>" + cctp.getEndEvent().getID() + "</END>\n");

		// Both risk elements are always written; with no chance constraint they fall back to 0.
		if(cctp.getChanceConstraint() != null){
			writer.write("\t<RISK-BOUND>" + cctp.getChanceConstraint().getOriginalBound() + "</RISK-BOUND>\n");
			writer.write("\t<RISK-BOUND-RELAX-COST>" + cctp.getChanceConstraint().getRelaxCost() + "</RISK-BOUND-RELAX-COST>\n");
		}else{
			writer.write("\t<RISK-BOUND>0</RISK-BOUND>\n");
			writer.write("\t<RISK-BOUND-RELAX-COST>0</RISK-BOUND-RELAX-COST>\n");
		}

		writer.write("\t<EVENT-UNIT>" + cctp.getEventTimeUnit().name() + "</EVENT-UNIT>\n");
		writer.write("\t<DURATION-UNIT>" + cctp.getEpisodeDurationUnit().name() + "</DURATION-UNIT>\n");
	}

	/**
	 * Lists only the IDs of auxiliary events, constraints and variables, in that order. Empty
	 * collections still produce an empty AUX-ELEMENTS block.
	 */
	public static void writeAuxElements(CCTP cctp, BufferedWriter writer) throws IOException{
		writer.write("\t<AUX-ELEMENTS>\n");
		for(Event event: cctp.getAuxEvents()){
			writer.write("\t\t<EVENT>" + event.getID() + "</EVENT>\n");
		}

		for(Constraint constraint: cctp.getAuxConstraints()){
			writer.write("\t\t<CONSTRAINT>" + constraint.getID() + "</CONSTRAINT>\n");
		}

		for(DecisionVariable variable: cctp.getAuxVariables()){
			writer.write("\t\t<VARIABLE>" + variable.getID() + "</VARIABLE>\n");
		}
		
		writer.write("\t</AUX-ELEMENTS>\n");
	}
	
	/**
	 * Each variable gets its ID, escaped name, type, then its guards and its domain values. Each
	 * guard and value carries its own assignment ID.
	 */
	public static void writeDecisionVariables(Collection<DecisionVariable> variables, BufferedWriter writer) throws IOException{
		for(DecisionVariable dv: variables){
			writer.write("\t<DECISION-VARIABLE>\n");
			writer.write("\t\t<ID>" + dv.getID() + "</ID>\n");
			writer.write("\t\t<DECISION-NAME>" + legalizeString(dv.getName()) + "</DECISION-NAME>\n");
			writer.write("\t\t<TYPE>" + dv.getType().name() + "</TYPE>\n");

			for(Assignment guard: dv.getGuards()){
				writer.write("\t\t<GUARD>\n");
				writer.write("\t\t\t<ID>" + guard.getID() + "</ID>\n");
				writer.write("\t\t\t<GUARD-VARIABLE>" + guard.getDecisionVariable().getID() + "</GUARD-VARIABLE>\n");
				writer.write("\t\t\t<GUARD-VALUE>" + legalizeString(guard.getDecisionValue()) + "</GUARD-VALUE>\n");
				writer.write("\t\t</GUARD>\n");
			}

			for(Assignment domainAssignment: dv.getDomainAssignments()){
				writer.write("\t\t<VALUE>\n");
				writer.write("\t\t\t<ID>" + domainAssignment.getID() + "</ID>\n");
				writer.write("\t\t\t<VALUE-NAME>" + legalizeString(domainAssignment.getDecisionValue()) + "</VALUE-NAME>\n");
				writer.write("\t\t\t<VALUE-UTILITY>" + domainAssignment.getUtility() + "</VALUE-UTILITY>\n");
				writer.write("\t\t\t<IS-DUMMY>" + domainAssignment.isPlaceHolder() + "</IS-DUMMY>\n");
				writer.write("\t\t</VALUE>\n");
			}

			// A null source leaves the SOURCE element out. An empty collection writes an empty
			// SOURCE element.
			if(dv.getSource() != null){
				writer.write("\t\t<SOURCE>\n");
				for(DomainConstraint constraint: dv.getSource()){
					// Each domain constraint renders its own XML, given the indentation prefix,
					// and the result is written as returned.
					writer.write(constraint.getXMLRepresentation("\t\t\t"));
				}
				writer.write("\t\t</SOURCE>\n");
			}
			
			writer.write("\t</DECISION-VARIABLE>\n");
		}
	}

	/**
	 * Picks the element by the constraint's runtime class. A type that is neither all-different
	 * nor path prints a message to stderr, writes nothing for that constraint, and the loop goes
	 * on.
	 */
	public static void writeGlobalConstraints(Collection<GlobalConstraint> constraints, BufferedWriter writer) throws IOException{
		for(GlobalConstraint constraint: constraints){
			if(constraint instanceof AllDiffConstraint){
				writer.write("\t<ALLDIFF-CONSTRAINT>\n");
				writer.write("\t\t<ID>" + constraint.getID() + "</ID>\n");
				for(DecisionVariable variable: constraint.getVariables()){
					writer.write("\t\t<VARIABLE>" + variable.getID() + "</VARIABLE>\n");
				}
				writer.write("\t</ALLDIFF-CONSTRAINT>\n");
			}else if(constraint instanceof PathConstraint){
				writer.write("\t<PATH-CONSTRAINT>\n");
				
				writer.write("\t\t<ID>" + constraint.getID() + "</ID>\n");

				writer.write("\t\t<START-VARIABLE>" + ((PathConstraint) constraint).getStartVariable().getID() + "</START-VARIABLE>\n");
				
				for(DecisionVariable variable: constraint.getVariables()){
					writer.write("\t\t<VARIABLE>" + variable.getID() + "</VARIABLE>\n");
				}

				// Each pair records the variable ID and value of the key assignment, but not the
				// assignment's own ID. The target variable is looked up from the same map. Pairs
				// appear in the map's iteration order.
				for(Assignment assignment: ((PathConstraint) constraint).getAssignmentVariableMap().keySet()){
					writer.write("\t\t<ASSIGNMENT-VARIABLE-PAIR>\n");

					DecisionVariable target_variable = ((PathConstraint) constraint).getAssignmentVariableMap().get(assignment);
					writer.write("\t\t\t<ASSIGNMENT-VARIABLE>" + assignment.getDecisionVariable().getID() + "</ASSIGNMENT-VARIABLE>\n");
					writer.write("\t\t\t<ASSIGNMENT-VALUE>" + legalizeString(assignment.getDecisionValue()) + "</ASSIGNMENT-VALUE>\n");
					writer.write("\t\t\t<TARGET-VARIABLE>" + target_variable.getID() + "</TARGET-VARIABLE>\n");

					writer.write("\t\t</ASSIGNMENT-VARIABLE-PAIR>\n");
				}

				// The additional-guard map is keyed by target variable, so the key becomes
				// TARGET-VARIABLE and the mapped assignment supplies the guard.
				for(DecisionVariable variable: ((PathConstraint) constraint).getAdditionalGuards().keySet()){
					writer.write("\t\t<ADDITIONAL-GUARD>\n");
					
					Assignment guard = ((PathConstraint) constraint).getAdditionalGuards().get(variable);
					writer.write("\t\t\t<GUARD-VARIABLE>" + guard.getDecisionVariable().getID() + "</GUARD-VARIABLE>\n");
					writer.write("\t\t\t<GUARD-VALUE>" + legalizeString(guard.getDecisionValue()) + "</GUARD-VALUE>\n");
					writer.write("\t\t\t<TARGET-VARIABLE>" + variable.getID() + "</TARGET-VARIABLE>\n");
					
					writer.write("\t\t</ADDITIONAL-GUARD>\n");
				}
				
				
				writer.write("\t</PATH-CONSTRAINT>\n");
			}else{
				System.err.println("Unknown global constraint type");
			}
		}
	}

	/**
	 * Writes one CONSTRAINT element per episode. With asIs true it skips inactive episodes, writes
	 * current bounds and omits guards. With asIs false it writes every episode with its original
	 * bounds and guards. The returned set holds the endpoints of activated episodes only, whatever
	 * asIs is: for example, an inactive episode from event 3 to event 4 is written when asIs is
	 * false but adds neither event.
	 */
	public static HashSet<Event> writeEpisodes(Collection<Episode> episodes, BufferedWriter writer, boolean asIs) throws IOException{
		HashSet<Event> activeEvents = new HashSet<Event>();

		for(Episode episode: episodes){
			if(!episode.isActivated() && asIs){
				//if we are writing as-is (as the present configuration, instead of as the original configuration) and the episode is not activated, ignore.
				continue;
			}

			writer.write("\t<CONSTRAINT>\n");

			writer.write("\t\t<START>" + episode.getFromEvent().getID() + "</START>\n");
			writer.write("\t\t<END>" + episode.getToEvent().getID() + "</END>\n");

			writer.write("\t\t<ID>" + episode.getID() + "</ID>\n");
			writer.write("\t\t<NAME>" + legalizeString(episode.getName()) + "</NAME>\n");
			// In original mode LOWERBOUND/UPPERBOUND hold the original bounds, while any
			// LB-RELAXATION/UB-RELAXATION below still reports the current, relaxed bounds.
			if(asIs){
				writer.write("\t\t<LOWERBOUND>" + episode.getLB() + "</LOWERBOUND>\n");
				writer.write("\t\t<UPPERBOUND>" + episode.getUB() + "</UPPERBOUND>\n");
			}else{
				writer.write("\t\t<LOWERBOUND>" + episode.getOriginalLB() + "</LOWERBOUND>\n");
				writer.write("\t\t<UPPERBOUND>" + episode.getOriginalUB() + "</UPPERBOUND>\n");
			}

			if(episode.getGoal() != null){
				Goal goal = episode.getGoal();
				writer.write("\t\t<GOAL>\n");

				writer.write("\t\t\t<ID>" + goal.getID() + "</ID>\n");
				writer.write("\t\t\t<NAME>" + legalizeString(goal.getName()) + "</NAME>\n");
				writer.write("\t\t\t<STARTLOCATION>" + legalizeString(goal.getStartLocation()) + "</STARTLOCATION>\n");
				writer.write("\t\t\t<ENDLOCATION>" + legalizeString(goal.getEndLocation()) + "</ENDLOCATION>\n");
				writer.write("\t\t\t<REWARD>" + goal.getReward() + "</REWARD>\n");
				writer.write("\t\t\t<PRIORITY>" + goal.getPriority() + "</PRIORITY>\n");
				writer.write("\t\t\t<RISK>" + goal.getRisk() + "</RISK>\n");
				writer.write("\t\t\t<ACHIEVED>" + goal.isAchieved() + "</ACHIEVED>\n");
				writer.write("\t\t\t<ASSET>" + legalizeString(goal.getAsset()) + "</ASSET>\n");
				writer.write("\t\t\t<LOWERBOUND>" + goal.getLowerBound() + "</LOWERBOUND>\n");
				writer.write("\t\t\t<UPPERBOUND>" + goal.getUpperBound() + "</UPPERBOUND>\n");

				writer.write("\t\t</GOAL>\n");
			}

			// These flags are written only when true; a false flag leaves its element out.
			if(episode.isLBRelaxable()){
				writer.write("\t\t<LBRELAXABLE>T</LBRELAXABLE>\n");
			}
			if(episode.isUBRelaxable()){
				writer.write("\t\t<UBRELAXABLE>T</UBRELAXABLE>\n");
			}
			
			if(episode.isLBRelaxed()){
				writer.write("\t\t<LB-RELAXATION>" + episode.getLB() + "</LB-RELAXATION>\n");
			}

			if(episode.isUBRelaxed()){
				writer.write("\t\t<UB-RELAXATION>" + episode.getUB() + "</UB-RELAXATION>\n");
			}

			if(!asIs){
				//guards are only written when saving the original configuration.
				for(Assignment guard: episode.getGuards()){
					writer.write("\t\t<GUARD>\n");
					writer.write("\t\t\t<ID>" + guard.getID() + "</ID>\n");
					writer.write("\t\t\t<GUARD-VARIABLE>" + guard.getDecisionVariable().getID() + "</GUARD-VARIABLE>\n");
					writer.write("\t\t\t<GUARD-VALUE>" + legalizeString(guard.getDecisionValue()) + "</GUARD-VALUE>\n");
					writer.write("\t\t</GUARD>\n");
				}
			}

			// Cost arrays are joined with commas, so {1.0, 2.5} becomes "1.0,2.5". A non-null
			// array must hold at least one entry, because index 0 is read before the loop.
			if(episode.getLBRelaxCost() != null){
				StringBuilder sb = new StringBuilder();

				sb.append(episode.getLBRelaxCost()[0]);
				for(int i=1;i<episode.getLBRelaxCost().length;i++){
					sb.append("," + episode.getLBRelaxCost()[i]);
				}

				writer.write("\t\t<LB-RELAX-COST-RATIO>" + sb.toString()+ "</LB-RELAX-COST-RATIO>\n");
			}

			if(episode.getUBRelaxCost() != null){
				StringBuilder sb = new StringBuilder();

				sb.append(episode.getUBRelaxCost()[0]);
				for(int i=1;i<episode.getUBRelaxCost().length;i++){
					sb.append("," + episode.getUBRelaxCost()[i]);
				}

				writer.write("\t\t<UB-RELAX-COST-RATIO>" + sb.toString()+ "</UB-RELAX-COST-RATIO>\n");
			}

			// The travel cost is read from the public field and always written, even when it is
			// zero.
			writer.write("\t\t<COST>" + episode.travelCost + "</COST>\n");

			writer.write("\t\t<TYPE>" + episode.getType().name() + "</TYPE>\n");

			if(episode.requiredAsset != null && !episode.requiredAsset.isEmpty()){
				writer.write("\t\t<ASSET>" + legalizeString(episode.requiredAsset) + "</ASSET>\n");
			}
			
			// Executing, executed and disabled are each written only when true.
			if(episode.isExecuting()){
				writer.write("\t\t<EXECUTING>" + episode.isExecuting() + "</EXECUTING>\n");
			}
			
			if(episode.isExecuted()){
				writer.write("\t\t<EXECUTED>" + episode.isExecuted() + "</EXECUTED>\n");
			}

			if(episode.isDisabled()){
				writer.write("\t\t<DISABLED>" + episode.isDisabled() + "</DISABLED>\n");
			}

			// Endpoints are collected only for activated episodes. In original mode this makes the
			// returned set independent of which episodes were written.
			if(episode.isActivated()){
				activeEvents.add(episode.getFromEvent());
				activeEvents.add(episode.getToEvent());
			}

			// Controllability is written only when false, together with the probabilistic flag.
			if(!episode.isControllable()){
				writer.write("\t\t<CONTROLLABLE>" + episode.isControllable() + "</CONTROLLABLE>\n");
				writer.write("\t\t<PROBABILISTIC>" + episode.isProbabilistic() + "</PROBABILISTIC>\n");
			}

			// Each distribution parameter becomes its own element named after the map key, for
			// example a key "mean" gives a mean element. Keys are not escaped, so they must
			// already be valid XML names. A null parameter map writes only the distribution type.
			if(episode.isProbabilistic()){
				writer.write("\t\t<DISTRIBUTION>" + episode.getDistributionType().name() + "</DISTRIBUTION>\n");

				HashMap<String, Double> params = episode.getDistributionParams();
				if(params != null){
					for(String paramName: params.keySet()){
						writer.write("\t\t<" + paramName + ">" + params.get(paramName) + "</" + paramName + ">\n");
					}
				}
			}

			// A null history omits the block; an empty one writes an empty HISTORICAL-DURATIONS
			// element.
			if(episode.getHistoricalData() != null){
				writer.write("\t\t<HISTORICAL-DURATIONS>\n");

				for(double duration: episode.getHistoricalData()){
					writer.write("\t\t\t<DURATION>" + duration + "</DURATION>\n");
				}

				writer.write("\t\t</HISTORICAL-DURATIONS>\n");
			}
			
			// Notes and path are written only when non-null and non-empty.
			if(episode.notes != null && !episode.notes.isEmpty()) {
				writer.write("\t\t<NOTES>" + legalizeString(episode.notes) + "</NOTES>\n");
			}

			if(episode.path != null && !episode.path.isEmpty()) {
				writer.write("\t\t<PATH>" + legalizeString(episode.path) + "</PATH>\n");
			}
			
			writer.write("\t</CONSTRAINT>\n");			
		}

		return activeEvents;
	}
	
	/**
	 * Writes each event, as selected by the set returned from writeEpisodes. Executed events get
	 * their execution time. Other events of activated episodes get their earliest and latest
	 * times.
	 */
	public static void writeEvents(Collection<Event> events, HashSet<Event> activeEvents, BufferedWriter writer, boolean asIs) throws IOException{
		for(Event event: events){
			// Skips an event only when asIs is true and no activated episode touches it. The
			// non-short-circuit | evaluates both sides but gives the same result as ||. With asIs
			// false every event is written.
			if(!(activeEvents.contains(event) | !asIs)){
				//if we are writing as-is (as the present configuration, instead of as the original configuration),
				//and the node does not participate an activated episode, ignore.
				continue;
			}

			writer.write("\t<EVENT>\n");
			writer.write("\t\t<ID>" + event.getID() + "</ID>\n");
			writer.write("\t\t<NAME>" + legalizeString(event.getName()) + "</NAME>\n");

			if(event.getLocation() != null){
				writer.write("\t\t<LOCATION>" + legalizeString(event.getLocation()) + "</LOCATION>\n");
			}

			// Besides writing, this changes the model. Each activated episode whose other end has
			// also executed is marked executed, stops executing, loses relaxability, and has all
			// four bounds set to the observed duration. For example, from executed at 10 to
			// executed at 25 gives LB = UB = 15. An episode between two executed events is updated
			// twice, once from each end, with the same values. These changes do not reach episode
			// XML that has already been written.
			if(event.isExecuted()){
				writer.write("\t\t<EXECUTED>" + event.isExecuted() + "</EXECUTED>\n");
				writer.write("\t\t<EXECUTED-TIME>" + event.getExecutedTime() + "</EXECUTED-TIME>\n");
				
				//activated episodes between this event and another executed event are marked executed, with bounds fixed to the observed duration.
				for(Episode inEpisode: event.getIncomingEpisodes()){
					if(inEpisode.getFromEvent().isExecuted() && inEpisode.isActivated()){
						inEpisode.setExecuted(true);
						inEpisode.setExecuting(false);
						inEpisode.setLBRelaxable(false);
						inEpisode.setUBRelaxable(false);
						inEpisode.setLB(inEpisode.getToEvent().getExecutedTime() - inEpisode.getFromEvent().getExecutedTime());
						inEpisode.setUB(inEpisode.getToEvent().getExecutedTime() - inEpisode.getFromEvent().getExecutedTime());
						inEpisode.setRelaxedLB(inEpisode.getToEvent().getExecutedTime() - inEpisode.getFromEvent().getExecutedTime());
						inEpisode.setRelaxedUB(inEpisode.getToEvent().getExecutedTime() - inEpisode.getFromEvent().getExecutedTime());
					}
				}
				
				for(Episode outEpisode: event.getOutgoingEpisodes()){
					if(outEpisode.getToEvent().isExecuted() && outEpisode.isActivated()){
						outEpisode.setExecuted(true);						
						outEpisode.setExecuting(false);
						outEpisode.setLBRelaxable(false);
						outEpisode.setUBRelaxable(false);
						outEpisode.setLB(outEpisode.getToEvent().getExecutedTime() - outEpisode.getFromEvent().getExecutedTime());
						outEpisode.setUB(outEpisode.getToEvent().getExecutedTime() - outEpisode.getFromEvent().getExecutedTime());
						outEpisode.setRelaxedLB(outEpisode.getToEvent().getExecutedTime() - outEpisode.getFromEvent().getExecutedTime());
						outEpisode.setRelaxedUB(outEpisode.getToEvent().getExecutedTime() - outEpisode.getFromEvent().getExecutedTime());
					}
				}
			}else if(activeEvents.contains(event)){
				//earliest and latest times are only written for events of activated episodes.
				
				writer.write("\t\t<EARLIEST-TIME>" + event.getEarliestTime() + "</EARLIEST-TIME>\n");
				writer.write("\t\t<LATEST-TIME>" + event.getLatestTime() + "</LATEST-TIME>\n");
			}

			writer.write("\t</EVENT>\n");
		}
	}

	/**
	 * Each asset name is always written. Velocities and start/end locations are written only when
	 * both maps hold an entry for it. Index 0 is read as the minimum or start and index 1 as the
	 * maximum or end, so each array needs at least two entries.
	 */
	public static void writeAsset(HashSet<String> assets, HashMap<String, double[]> vehiclePerformanceMap, 
			HashMap<String, String[]> vehicleLocationMap,
			BufferedWriter writer) throws IOException{
		for(String asset: assets){
			writer.write("\t<ASSET>\n");

			writer.write("\t\t<NAME>" + legalizeString(asset) + "</NAME>\n");

			double[] speed = vehiclePerformanceMap.get(asset);
			String[] locations = vehicleLocationMap.get(asset);

			if(speed != null && locations != null){
				writer.write("\t\t<MIN-VELOCITY>" + speed[0] + "</MIN-VELOCITY>\n");
				writer.write("\t\t<MAX-VELOCITY>" + speed[1] + "</MAX-VELOCITY>\n");
				writer.write("\t\t<START-LOCATION>" + legalizeString(locations[0]) + "</START-LOCATION>\n");
				writer.write("\t\t<END-LOCATION>" + legalizeString(locations[1]) + "</END-LOCATION>\n");
			}

			writer.write("\t</ASSET>\n");
		}
	}

	/**
	 * How much is written depends on the array length. Fewer than two values writes only the name,
	 * two add latitude and longitude, and three or more add altitude from index 2. Any later
	 * entries are ignored.
	 */
	public static void writeLocations(HashMap<String, double[]> locationMap, BufferedWriter writer) throws IOException{
		for(String location: locationMap.keySet()){
			writer.write("\t<LOCATION>\n");

			writer.write("\t\t<NAME>" + legalizeString(location) + "</NAME>\n");

			double[] latlon = locationMap.get(location);

			if(latlon.length >= 2){
				writer.write("\t\t<LATITUDE>" + latlon[0] + "</LATITUDE>\n");
				writer.write("\t\t<LONGITUDE>" + latlon[1] + "</LONGITUDE>\n");
			}

			if(latlon.length >= 3){
				writer.write("\t\t<ALTITUDE>" + latlon[2] + "</ALTITUDE>\n");
			}

			writer.write("\t</LOCATION>\n");
		}
	}
	
	/**
	 * Each conflict lists its assignments by assignment ID, variable ID and escaped value.
	 */
	public static void writeConflicts(Collection<Conflict> conflicts, BufferedWriter writer) throws IOException{
		for(Conflict conflict: conflicts){
			writer.write("\t<CONFLICT>\n");
			
			for(Assignment assignment: conflict.getAssignments()){
				writer.write("\t\t<ASSIGNMENT>\n");
				
				writer.write("\t\t\t<ID>" + assignment.getID() + "</ID>\n");
				writer.write("\t\t\t<VARIABLE>" + assignment.getDecisionVariable().getID() + "</VARIABLE>\n");
				writer.write("\t\t\t<VALUE>" + legalizeString(assignment.getDecisionValue()) + "</VALUE>\n");
				
				writer.write("\t\t</ASSIGNMENT>\n");
			}
			
			writer.write("\t</CONFLICT>\n");
		}
	}

	/**
	 * Escapes the three characters that would break element text. The ampersand is replaced first
	 * so the entities produced next are not escaped again: "a<b&c" becomes "a&lt;b&amp;c".
	 * replaceAll takes a regex, but "&" has no special meaning there. Quotes are left as they are,
	 * so the result suits element text only. A null input throws NullPointerException.
	 */
	public static String legalizeString(String input){
		return input.replaceAll("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
