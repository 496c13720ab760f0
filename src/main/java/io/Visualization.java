/*
 * Builds a GraphViz DOT description of a CCTP's episode network and renders it to an image.
 * getDOTdescription walks the episodes and gives each distinct event a sequential integer id the
 * first time it is seen. For each episode it emits nodes for both endpoint events through addNode
 * and an arc through addArc. The arc's colour and line style come from the episode's activation,
 * execution and relaxation state. The boolean flags only choose which parts go into the arc label;
 * drawGraph then renders a finished DOT string to a file.
 */
package io;

import cctp.Assignment;
import cctp.CCTP;
import cctp.Episode;
import cctp.Event;

import graph.BasicFunctions;
import graph.GraphViz;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import utils.NumUtils;

/** 
 * The class which produces an image containing the current 
 * network of Episode constraints and their States.
 * Uses GraphViz and the static methods of the BasicFunctions class.
 * 
 */
public class Visualization {

	public static String getDOTdescription( CCTP cctp, boolean guard, boolean cost, boolean relaxations, boolean selections, boolean name ) {
		
		GraphViz gv = new GraphViz();
		gv.addln(gv.start_graph());

		// Ids are shared across episodes, so an event touched by several episodes keeps one id and
		// its arcs meet at the same node.
		HashMap<Event,Integer> eventIdxMap = new HashMap<Event,Integer>();
		int eventCount = 0;
		
		for( Episode constraint : cctp.getEpisodes().values()) {
			
			StringBuilder constraintLabel = new StringBuilder();
			// The original bounds are always shown; the relaxed bounds are appended only when a
			// bound was actually relaxed and the relaxations flag is set.
			constraintLabel.append("[ " + NumUtils.roundTwoDecimals(constraint.getOriginalLB()) + " , " + NumUtils.roundTwoDecimals(constraint.getOriginalUB()) + " ]");
			if( ( constraint.isLBRelaxed() || constraint.isUBRelaxed() ) && relaxations ) {
				constraintLabel.append(" to [ " + NumUtils.roundTwoDecimals(constraint.getLB()) + " , " + NumUtils.roundTwoDecimals(constraint.getUB()) + " ]");				
			}
			if( name ) {
				constraintLabel.append("<br />" + constraint.getName());				
			}
			if( !constraint.getGuards().isEmpty() && guard ){
				for( Assignment assignment : constraint.getGuards() ) {
					constraintLabel.append("<br />" + assignment.showAssignment());
				}
			}
			// Cost arrays are printed for either bound as soon as one bound is relaxable, so a
			// non-relaxable side still shows its array.
			if( cost && ( constraint.isLBRelaxable() || constraint.isUBRelaxable() ) ) {
				constraintLabel.append("<br />" + Arrays.toString(constraint.getLBRelaxCost()) + " : " + Arrays.toString(constraint.getUBRelaxCost()));
				
			}
			
			int startEvent = 0;
			int endEvent = 0;
			// Example: if the first episode runs A to B, then A gets 0 and B gets 1; a later
			// episode B to C reuses 1 for B and gives C the id 2.
			if( eventIdxMap.containsKey(constraint.getFromEvent())) {
				startEvent = eventIdxMap.get(constraint.getFromEvent());
			}else {
				startEvent = eventCount;
				eventIdxMap.put(constraint.getFromEvent(),startEvent);
				eventCount++;
			}
			if( eventIdxMap.containsKey(constraint.getToEvent())) {
				endEvent = eventIdxMap.get(constraint.getToEvent());
			}else {
				endEvent = eventCount;
				eventIdxMap.put(constraint.getToEvent(),endEvent);
				eventCount++;
			}
			
			// addNode runs for both endpoints of every episode, so a shared event is emitted once
			// per episode it belongs to.
			addNode(constraint.getFromEvent(), startEvent, gv);
			addNode(constraint.getToEvent(), endEvent, gv);
			
			String color = "grey";
			String style = "solid";
			
			if( constraint.isActivated() ) {
				
				if( constraint.isExecuted() ) {
					color = "forestgreen";
				}else if( constraint.isExecuting() ) {
					color = "orange2";
				}else if( constraint.isDisabled() ) {
					color = "red";
				}else {
					color = "black";
				}
				
				// Episodes with neither bound relaxable stay solid; a GraphViz colour list such as
				// "black:white:black" draws parallel lines, which shows as a double line.
				if( !(constraint.isLBRelaxable() || constraint.isUBRelaxable() ) ) {
					//edge with no relaxable bounds
					if(!constraint.isControllable()) {
						style = "solid";
						//uncontrollable edges are drawn as a double line
						color = color + ":white:" + color;
					}else {
						style = "solid";
					}
					
				}else {
					//edge with relaxable bounds
					if( constraint.isLBRelaxed() || constraint.isUBRelaxed() ) {
						style = "dashed";
						// An activated, relaxed episode turns blue unless it is executing, in
						// which case it keeps the orange executing colour.
						if( !constraint.isExecuting() )
							color = "blue";
					}else {
						style = "dashed";
					}
					
				}
			}else if( !constraint.isActivated() ) {

				// Inactive episodes that are executing or in no particular state share the default
				// grey; only executed and disabled episodes stand out.
				if( constraint.isExecuted() ) {
					color = "forestgreen";
				}else if( constraint.isExecuting() ) {
					color = "grey";
				}else if( constraint.isDisabled() ) {
					color = "red";
				}else {
					color = "grey";
				}
				
					if( !(constraint.isLBRelaxable() || constraint.isUBRelaxable() ) ) {
						//edge with no relaxable bounds
						if(!constraint.isControllable()) {
							style = "solid";
							//uncontrollable edges are drawn as a double line
							color = color + ":white:" + color;
						}else {
							style = "solid";
						}
					}else {
						//edge with relaxable bounds
						if( !( constraint.isLBRelaxed() || constraint.isUBRelaxed() ) ) {
							// Inactive relaxable episodes are dashed, and dotted once a bound has
							// been relaxed.
							style = "dashed";
						}else {
							style = "dotted";
						}
					}
			}
			
			addArc(constraint,startEvent, endEvent,  constraintLabel.toString(), color, style, gv);
		}
		//end graph
		gv.addln(gv.end_graph());
		return gv.getDotSource();
	}
	
	public static void addNode(Event event, int eventId, GraphViz gv) {
		
		String name = event.getName();
		
		String label = "";
		String color = "grey";
		String shape = "box";
		
		boolean activated = false;
		// An event is drawn black and gets a timing label if any incoming or outgoing episode is
		// activated; otherwise it stays grey with an empty label.
		for( Episode constraint : event.getIncomingEpisodes() ) {
			if( constraint.isActivated() ) {
				activated = true;
				color = "black";
				break;
			}
		}
		for( Episode constraint : event.getOutgoingEpisodes() ) {
			if( constraint.isActivated() ) {
				activated = true;
				color = "black";
				break;
			}
		}
		if( activated ) {
			if( event.isExecuted() ) {
				// Executed events show their execution time as a date between dashes, while
				// pending events show their earliest and latest times.
				label = "-" + NumUtils.convertMilliSecondsToSimpleDate(event.getExecutedTime()) + "-";
			}else {
				label = "[" + NumUtils.roundTwoDecimals(event.getEarliestTime()) + "," + NumUtils.roundTwoDecimals(event.getLatestTime()) + "]"; 
			}
		}
		
		BasicFunctions.addNode(eventId, name, label, shape, color, gv);
	}
	
	public static void addArc(Episode constraint, int startEvent, int endEvent, String label, String color, String style, GraphViz gv) {
		
		BasicFunctions.addArc(startEvent, endEvent, label, color, style, gv);
	}
        
        
        /**
         * Wraps an already complete DOT string, with imageType, the GraphViz executable path and
         * the temp directory passed straight through to GraphViz.
         */
        public static void drawGraph(String dotDescription, String outFileName, String imageType, String graphvizPath, String graphvizTemp){
            GraphViz gv = new GraphViz();
            gv.addln(dotDescription);
            File outFile = new File(outFileName);
            gv.writeGraphToFile(gv.getGraph(gv.getDotSource(), imageType, graphvizPath, graphvizTemp), outFile);
        }
	
}
