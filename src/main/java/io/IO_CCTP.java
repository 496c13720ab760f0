package io;

import cctp.Assignment;
import cctp.CCTP;
import cctp.ChanceConstraint;
import cctp.Conflict;
import cctp.Constraint;
import cctp.DecisionVariable;
import cctp.Episode;
import cctp.Event;
import cctp.GlobalConstraint;
import cctp.PathConstraint;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import utils.NumUtils;

public class IO_CCTP {
	/**
	 * Load a cctp from a valid file.
	 * If the file does not exist or can't be parsed return null.
	 * @param filename
	 * @return Parsed CCTP.
	 */
	public static CCTP loadCCTPFromFile(String filename) {
		try {
			HashMap<String, CCTP> problems = getCCTPsFromFile(filename);
			if (problems.size() < 1)
				return null;
			// With several CCTPs in the file, the one returned is whichever key the HashMap yields
			// first, not the first in the file. Only that one is initialized.
			Iterator<String> iter = problems.keySet().iterator();
			if (!iter.hasNext())
				return null;
			String key = iter.next();
			CCTP problem = problems.get(key);
			problem.initialize();
			return problem;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Load a cctp from a string.
	 * If the string holds no CCTP or can't be parsed return null.
	 * @param cctpString
	 * @return Parsed CCTP.
	 */
	public static CCTP loadCCTPFromString(String cctpString) {
		try {
			HashMap<String, CCTP> problems = getCCTPsFromString(cctpString);
			if (problems.size() < 1)
				return null;
			Iterator<String> iter = problems.keySet().iterator();
			if (!iter.hasNext())
				return null;
			String key = iter.next();
			CCTP problem = problems.get(key);
			problem.initialize();
			return problem;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Create all CCTPs held in cctpString.
	 * @param cctpString
	 * @return Map of parsed CCTPs by name.
	 * @throws java.lang.Exception
	 */
	public static HashMap<String, CCTP> getCCTPsFromString(String cctpString) throws Exception {
		// String.getBytes() encodes with the platform default charset, which the XML reader then
		// has to decode.
		return getCCTPsFromInputStream(new BufferedInputStream(new ByteArrayInputStream(cctpString.getBytes())));
	}
	
	/**
	 * Create all CCTPs held in the given file.
	 * @param Filename valid filename
	 * @return Map of parsed CCTPs by name.
	 * @throws java.lang.Exception
	 */
	public static HashMap<String,CCTP> getCCTPsFromFile(String Filename) throws Exception {
		// The stream is closed once parsing returns or throws.
		try (BufferedInputStream content = new BufferedInputStream(new FileInputStream(Filename))) {
			return getCCTPsFromInputStream(content);
		}
	}
	
	
	/**
	 * Create all CCTPs held in a valid input stream.
	 * @param content
	 * @throws java.lang.Exception
	 * @return Map of parsed CCTPs by name.
	 */
	public static HashMap<String,CCTP> getCCTPsFromInputStream(BufferedInputStream content) throws Exception {
		ArrayList<CCTP> CCTPs = new ArrayList<>();
		HashMap<String,CCTP> NamePlanMap = new HashMap<>();
		StartElement startElement;
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// Stops the parser from resolving external entities that the document refers to.
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLEventReader eventReader = inputFactory.createXMLEventReader(content);
		XMLEvent event;
		while (eventReader.hasNext()) {
			event = eventReader.nextEvent();
			if (event.isStartElement()) {
				startElement = event.asStartElement();
				 // Any CCTP start element at any depth begins a new problem, so files wrapped in
				 // the CCTPS root by saveCCTPs read back the same as a bare CCTP.
				 if (startElement.getName().getLocalPart() == "CCTP") {
					 CCTP newProblem = new CCTP("");
					 String startEventID = ""; //for start event
					 String endEventID = ""; //for end event
					 String durationUnit = "";
					 String eventUnit = "";
					 HashMap<String,Event> EventMap = new HashMap<>();
					 HashMap<String,Assignment> idAssignmentMap = new HashMap<>();
					 HashMap<String,Assignment> nameAssignmentMap = new HashMap<>();
					 
					 event = eventReader.nextEvent();
					 // This loop treats the first end element it meets as the end of CCTP, so
					 // every branch below must consume its element through its own end tag; a
					 // handler that stops early ends this CCTP too soon.
					 while (!event.isEndElement()) {
						if (event.isStartElement()) { 
							
							StartElement cctpElement = event.asStartElement();
							String elementName = cctpElement.getName().getLocalPart();
							
							if (elementName == "NAME") {
								String name = ParserUtils.getStringBetweenElements(eventReader);
								newProblem.setName(name);
							} else if(elementName == "START") {
								startEventID = ParserUtils.getStringBetweenElements(eventReader);
							} else if (elementName == "END") {
								endEventID = ParserUtils.getStringBetweenElements(eventReader);
							} else if(elementName == "RISK-BOUND") {
								String riskBound = ParserUtils.getStringBetweenElements(eventReader);
								newProblem.setChanceConstraint(
										new ChanceConstraint(NumUtils.getDoublefromString(riskBound)));
							} else if(elementName == "CHANCE-CONSTRAINT") {
								ParserUtils.parseChanceConstraint(eventReader,newProblem);
							} else if(elementName == "DECISION-VARIABLE") {
								ParserUtils.parseDV(eventReader,idAssignmentMap,nameAssignmentMap,
										newProblem);
							} else if(elementName == "ALLDIFF-CONSTRAINT") {
								ParserUtils.parseAllDiffConstraint(eventReader,newProblem);
							} else if(elementName == "PATH-CONSTRAINT") {
								ParserUtils.parsePathConstraint(eventReader,newProblem);
							}  else if(elementName == "CONSTRAINT" || elementName == "ARC") {
								ParserUtils.parseEpisode(eventReader,newProblem,EventMap);
							}  else if(elementName == "EVENT") {
								ParserUtils.parseEvent(eventReader,newProblem,EventMap);
							}  else if (elementName == "RESOURCE" || elementName == "ASSET") {
								ParserUtils.parseAsset(eventReader,newProblem);
							} else if (elementName == "LOCATION") {
								ParserUtils.parseLocation(eventReader,newProblem);
							} else if(elementName == "CONFLICT") {
								ParserUtils.parseConflict(eventReader,newProblem);
							} else if(elementName == "EVENT-UNIT") {
								eventUnit = ParserUtils.getStringBetweenElements(eventReader);
							} else if(elementName == "DURATION-UNIT") {
								durationUnit = ParserUtils.getStringBetweenElements(eventReader);
							}  else if(elementName == "AUX-ELEMENTS") {
								ParserUtils.parseAuxElements(eventReader,newProblem);
							}
							else {
								// Skip unknown elements up to their own end element.
								ParserUtils.skipElement(eventReader);
							}
						} 
						event = eventReader.nextEvent();
					} 
					
					// Convert Assignment IDs and Names in DVs to the appropriate Assignment Objects.
					for (DecisionVariable dv : newProblem.getDecisionVariables().values()) {
						// A HashSet snapshot is iterated so that removeAllGuards cannot touch the
						// loop; duplicate guards on a variable collapse to one here.
						HashSet<Assignment> guards = new HashSet<>(dv.getGuards());
						dv.removeAllGuards();
						for (Assignment guard : guards) {
							// Assignments are matched by the key "variableID--value", looked up
							// first among those registered by ID and then among those registered
							// by name. A guard matching neither is dropped without notice.
							String key = guard.getDecisionVariable().getID()+"--"+guard.getDecisionValue();
							if (idAssignmentMap.containsKey(key))
								dv.addGuard(idAssignmentMap.get(key));
							else if (nameAssignmentMap.containsKey(key))
								dv.addGuard(nameAssignmentMap.get(key));
						}
					}
					
					// Convert Assignment IDs and Names in Episodes to the appropriate Assignment Objects.
					for (Episode episode : newProblem.getEpisodes().values()) {
						// The episode snapshot is an ArrayList, so guard order and duplicates are
						// kept, unlike the HashSet used for decision variables.
						ArrayList<Assignment> guards = new ArrayList<>(episode.getGuards());
						episode.removeAllGuards();
						for (Assignment guard : guards) {
							String key = guard.getDecisionVariable().getID()+"--"+guard.getDecisionValue();
							if (idAssignmentMap.containsKey(key))
								episode.addGuard(idAssignmentMap.get(key));
							else if (nameAssignmentMap.containsKey(key))
								episode.addGuard(nameAssignmentMap.get(key));
						}
						
						// Convert time units from milliseconds to minutes when no duration unit is given.
						if (durationUnit.isEmpty()) {
							// Only the scaled bounds change; getOriginalLB and getOriginalUB keep
							// the unscaled values, so repeated calls never scale twice. Example:
							// 120000 becomes 2.0. Infinite bounds stay infinite.
							episode.setLB(episode.getOriginalLB()/60000.0);
							episode.setUB(episode.getOriginalUB()/60000.0);
							if( episode.getLBRelaxCost() != null ){
								double[] lbCost = new double[episode.getLBRelaxCost().length];
								for( int i = 0; i < episode.getLBRelaxCost().length; ++i ){
									// Relaxation costs are scaled the other way so that the cost
									// of the same relaxation is kept: a cost of 0.5 per
									// millisecond becomes 30000 per minute.
									lbCost[i] = episode.getLBRelaxCost()[i] * 60000.0;
								}
								episode.setLBRelaxCost( lbCost );
							}
							if( episode.getUBRelaxCost() != null ){
								double[] ubCost = new double[episode.getUBRelaxCost().length];
								for( int i = 0; i < episode.getUBRelaxCost().length; ++i ){
									ubCost[i] = episode.getUBRelaxCost()[i] * 60000.0;
								}
								episode.setUBRelaxCost( ubCost );
							}
						}
					}
					
					//Make all references to variables in global constraints point to the proper
					//DecisionVariable object added to the CCTP.
					for( GlobalConstraint constraint : newProblem.getGlobalConstraints().values() ){
						//Need to make a copy of the set in order to remove and replace elements from it.
						HashSet<DecisionVariable> dummy_variables = new HashSet<DecisionVariable>(constraint.getVariables());
						
						constraint.removeAllVariables();
						for( DecisionVariable variable : dummy_variables ){
							// Variables are resolved by ID against the problem's map, so a
							// variable counts only if a DECISION-VARIABLE with that ID was parsed.
							constraint.addVariable( newProblem.getDecisionVariables().get( variable.getID() ) );
						}
						
						//Deal with any Path Constraints specially, as they also reference Assignments.
						if( constraint instanceof PathConstraint ){
							((PathConstraint)constraint).set_start_variable(newProblem.getDecisionVariables().get( ((PathConstraint)constraint).getStartVariable().getID()));
							//Need to make a copy of the assignment map as well.
							HashMap<Assignment,DecisionVariable> dummy_map = new HashMap<Assignment,DecisionVariable>(((PathConstraint)constraint).getAssignmentVariableMap());
							//And the map of guards for these Path constraint variables.
							HashMap<DecisionVariable,Assignment> dummy_guards = new HashMap<DecisionVariable,Assignment>( ((PathConstraint) constraint).getAdditionalGuards());
							((PathConstraint)constraint).clearAssignmentVariableMap();
							((PathConstraint) constraint).clearAdditionalGuards();
							
							for( Assignment dummy_assignment : dummy_map.keySet() ){
								String assignment_key = dummy_assignment.getDecisionVariable().getID()+"--"+dummy_assignment.getDecisionValue();
								String variable_id = dummy_map.get(dummy_assignment).getID();
								
								//Add the Assignment to Path Constraint Map.
								if( idAssignmentMap.containsKey(assignment_key))
									((PathConstraint)constraint).add_assignment_variable_mapping(idAssignmentMap.get(assignment_key), newProblem.getDecisionVariables().get( variable_id ));
								else if( nameAssignmentMap.containsKey(assignment_key))
									((PathConstraint)constraint).add_assignment_variable_mapping(nameAssignmentMap.get(assignment_key), newProblem.getDecisionVariables().get( variable_id ));
							}
							
							//Add the guards for the variables from decisions.
							for( DecisionVariable dummy_variable : dummy_guards.keySet() ){
								Assignment dummy_assignment = dummy_guards.get(dummy_variable);
								String assignment_key = dummy_assignment.getDecisionVariable().getID()+"--"+dummy_assignment.getDecisionValue();
								if( idAssignmentMap.containsKey(assignment_key))
									((PathConstraint)constraint).add_additional_guard(newProblem.getDecisionVariables().get( dummy_variable.getID() ), idAssignmentMap.get(assignment_key));
								else if( nameAssignmentMap.containsKey(assignment_key))
									((PathConstraint)constraint).add_additional_guard(newProblem.getDecisionVariables().get( dummy_variable.getID() ), nameAssignmentMap.get(assignment_key));
							}
						}
					}
					
					//Make all auxElements point to the proper elements in the CCTP. (AKA in the HashMap)
					//Auxiliary Events.
					HashSet<Event> dummy_aux_events = new HashSet<Event>( newProblem.getAuxEvents() );
					newProblem.clearAuxEvents();
					for( Event dummy_event : dummy_aux_events ){
						newProblem.addAuxEvent(newProblem.getEvents().get( dummy_event.getID() ));
					}
					
					// Auxiliary Variables.
					HashSet<DecisionVariable> dummy_variables = new HashSet<DecisionVariable>(newProblem.getAuxVariables());
					newProblem.clearAuxVariables();
					for( DecisionVariable dummy_variable : dummy_variables ){
						newProblem.addAuxVariable( newProblem.getDecisionVariables().get(dummy_variable.getID() ));
					}
					
					// Auxiliary Constraints.
					HashSet<Constraint> dummy_constraints = new HashSet<Constraint>(newProblem.getAuxConstraints());
					newProblem.clearAuxConstraints();
					for( Constraint dummy_constraint : dummy_constraints ){
						// Episodes are checked first, so an ID used by both an episode and a
						// global constraint resolves to the episode; an ID found in neither is
						// left out.
						if( newProblem.getEpisodes().containsKey( dummy_constraint.getID()))
							newProblem.addAuxConstraint(newProblem.getEpisodes().get( dummy_constraint.getID() ));
						else if (newProblem.getGlobalConstraints().containsKey( dummy_constraint.getID()))
							newProblem.addAuxConstraint(newProblem.getGlobalConstraints().get( dummy_constraint.getID() ));
					}
					
					// Convert Assignment IDs and Names in Conflict to the appropriate Assignment Objects.
					for (Conflict conflict : newProblem.getInitialConflicts()) {
						HashSet<Assignment> conflictingAssignments = new HashSet<>(conflict.getAssignments());
						conflict.clearAssignments();
						for (Assignment assignment : conflictingAssignments) {
							String key = assignment.getDecisionVariable().getID()+"--"+assignment.getDecisionValue();
							if (idAssignmentMap.containsKey(key))
								conflict.addAssignment(idAssignmentMap.get(key));
							else if (nameAssignmentMap.containsKey(key))
								conflict.addAssignment(nameAssignmentMap.get(key));
							}
						
						//There are some "dependent assignments" that the analysis deems necessary
						//in order to enumerate.
						conflict.computeDependentAssignments();
					}
						

					//retrieve proper start and end events from ID
					if (EventMap.containsKey(startEventID)) {
						Event startEvent = EventMap.get(startEventID);
						newProblem.setStartEvent(startEvent);
					}
					if (EventMap.containsKey(endEventID)) {
						Event endEvent = EventMap.get(endEventID);
						newProblem.setEndEvent(endEvent);
					}
					//add new CCTP to map - next CCTP that is being created will be distinct from this one
					CCTPs.add(newProblem);
				}
			}
		}
		
		//name main or unnamed CCTPs "main" and map all CCTPs by name
		for (CCTP newCCTP : CCTPs) {
			// Names holding "Main" or "main" anywhere, and empty names, all become "main". Since
			// HashMap.put overwrites, of several CCTPs with the same final name only the last one
			// parsed stays in the map.
			if (newCCTP.getName().contains("Main") || newCCTP.getName().contains("main")) {
				newCCTP.setName("main");
			} else if (newCCTP.getName().isEmpty()) {
				newCCTP.setName("main");
			}
			NamePlanMap.put(newCCTP.getName(), newCCTP);
		}
		return NamePlanMap;
	}

	/**
	 * Save a HashMap of CCTPs to a file.
	 * If the filename is invalid or can't be written to return false.
	 * @param cctps
	 * @param filename
	 * @return True if the file was successfully written, false otherwise.
	 */
	public static boolean saveCCTPs(HashMap<String, CCTP> cctps, String filename) {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(filename))) {
			writer.write("<CCTPS>\n"); // one root element holds all the CCTPs
			// Map keys are ignored; each CCTP writes its own name.
			for (Map.Entry<String, CCTP> entry : cctps.entrySet()) {
				CCTP cctp = entry.getValue();
				writeCCTP(cctp,writer,false);
				writer.newLine();
            }
			writer.write("</CCTPS>");
		} catch(IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Save a CCTP to a file.
	 * If the filename is invalid or can't be written to return false.
	 * @param cctp
	 * @return True if the file was successfully written, false otherwise.
	 */
	public static boolean saveCCTP(CCTP cctp, String filename) {
		return saveCCTP(cctp, filename, false);
	}
	
	/**
	 * Save a CCTP to a file.
	 * If the filename is invalid or can't be written to return false.
	 * @param cctp
	 * @param asIs
	 * @return True if the file was successfully written, false otherwise.
	 */
	public static boolean saveCCTP(CCTP cctp, String filename, boolean asIs) {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(filename))) {
			return writeCCTP(cctp, writer, asIs);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Write the given CCTP to writer.
	 * @param cctp
	 * @param writer
	 * @param asIs
	 * @throws java.io.IOException
	 * @return True if the CCTP was successfully written.
	 */
	public static boolean writeCCTP(CCTP cctp, BufferedWriter writer, boolean asIs) throws IOException {
		writer.write("<CCTP>\n");
		WriterUtils.writeCCTPHeader(cctp, writer);
		HashSet<Event> activeEvents;
		// asIs writes only episodes and events, leaving out decision variables, global
		// constraints, conflicts and aux elements.
		if (asIs) {
			// Episodes must be written before events, because writeEvents receives the set of
			// events that writeEpisodes returns.
			activeEvents = WriterUtils.writeEpisodes(cctp.getEpisodes().values(), writer, asIs);
			WriterUtils.writeEvents(cctp.getEvents().values(), activeEvents, writer, asIs);
		} else {
			WriterUtils.writeDecisionVariables(cctp.getDecisionVariables().values(), writer);
			WriterUtils.writeGlobalConstraints(cctp.getGlobalConstraints().values(), writer);
			activeEvents = WriterUtils.writeEpisodes(cctp.getEpisodes().values(), writer, asIs);
			WriterUtils.writeEvents(cctp.getEvents().values(), activeEvents, writer, asIs);
			WriterUtils.writeConflicts(cctp.getInitialConflicts(), writer);
			WriterUtils.writeAuxElements(cctp, writer);
		}
		WriterUtils.writeAsset(cctp.getAssets(), cctp.getVehiclePerformances(), cctp.getVehicleLocations(), writer);
		WriterUtils.writeLocations(cctp.getLocations(), writer);
		writer.write("</CCTP>");
		return true;
	}
	
	/**
	 * Save the CCTP as a TPN.
	 * @param cctp
	 * @param filename
	 * @return True if the file was successfully written, false otherwise.
	 */
	static public boolean saveCCTPasTPN( CCTP cctp, String filename ) {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(filename))) {
			return writeCCTPasTPN(cctp, writer);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Write the given CCTP to writer as a TPN.
	 * @param cctp
	 * @param writer
	 * @return True if the CCTP was successfully written.
	 * @throws java.io.IOException
	 */
	static public boolean writeCCTPasTPN( CCTP cctp, BufferedWriter writer ) throws IOException {
		
		writer.write( "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" );
		writer.write( "<tpns xmlns=\"http://tpn.example/tpn\">\n" );
		writer.write( "<tpn>\n" );
		writer.write( "\t<id>TPN</id>\n" );
		writer.write( "\t<name>" + WriterUtils.legalizeString( cctp.getName() ) + "</name>\n" );
		writer.write( "\t<features/>\n" );
		
		//Get start and end events.
		writer.write( "\t<start-event>id" + cctp.getStartEvent().getID().replace( "-", "" ) + "</start-event>\n" );
		// Without an end event, the start event is written as the end.
		Event endEvent = cctp.getEndEvent() != null ? cctp.getEndEvent() : cctp.getStartEvent();
		writer.write( "\t<end-event>id" + endEvent.getID().replace( "-", "" ) + "</end-event>\n" );
		
		//Write all events.
		writer.write( "\t<events>\n" );
		for( Event event : cctp.getEvents().values() ){
			writer.write( "\t\t<event>\n" );
			writer.write( "\t\t\t<id>id" + event.getID().replace( "-", "" ) + "</id>\n" );
			writer.write( "\t\t\t<name>" + WriterUtils.legalizeString( event.getName() ) + "</name>\n" );
			writer.write( "\t\t\t<guard>\n" );
			writer.write( "\t\t\t\t<boolean-constant>true</boolean-constant>\n" );
			writer.write( "\t\t\t</guard>\n" );
			writer.write( "\t\t</event>\n" );
		}
		writer.write( "\t</events>\n" );
		
		//Identify and store episodes and temporal constraints
		ArrayList<Episode> temporal_constraints = new ArrayList<Episode>();
		ArrayList<Episode> episodes = new ArrayList<Episode>();
		// Only ACTIVITY episodes go to episodes; every other type is written as a temporal
		// constraint.
		for( Episode episode : cctp.getEpisodes().values() ){
			if( episode.getType() == Episode.EpisodeType.ACTIVITY){
				episodes.add( episode );
			}
			else{
				temporal_constraints.add( episode );
			}
		}
		
		//Write temporal constraints.
		writer.write( "\t<temporal-constraints>\n" );
		for( Episode episode : temporal_constraints ){
			writer.write( "\t\t<temporal-constraint>\n" );
			writer.write( "\t\t\t<id>id" + episode.getID().replace( "-", "" ) + "</id>\n" );
			writer.write( "\t\t\t<name>" + WriterUtils.legalizeString( episode.getName() ) + "</name>\n" );
			
			//Guard: All guards are ands.
			if( !episode.getGuards().isEmpty() ){
				if( episode.getGuards().size() == 1 ){
					for( Assignment guard : episode.getGuards() ){
						writer.write( "\t\t\t<guard>\n" );
						writer.write( "\t\t\t\t<decision-variable-equals>\n" );
						writer.write( "\t\t\t\t<variable>" + WriterUtils.legalizeString( guard.getDecisionVariable().getName() ) + "</variable>\n" );
						writer.write( "\t\t\t\t<value>" + WriterUtils.legalizeString( guard.getDecisionValue() ) + "</value>\n" );
						writer.write( "\t\t\t\t</decision-variable-equals>\n" );
						writer.write( "\t\t\t</guard>\n" );
					}
				}
				else{
					writer.write( "\t\t\t<guard>\n" );
					writer.write( "\t\t\t\t<and>\n" );
					for( Assignment guard : episode.getGuards() ){
						writer.write( "\t\t\t<guard>\n" );
						writer.write( "\t\t\t\t<decision-variable-equals>\n" );
						writer.write( "\t\t\t\t<variable>" + WriterUtils.legalizeString( guard.getDecisionVariable().getName() ) + "</variable>\n" );
						writer.write( "\t\t\t\t<value>" + WriterUtils.legalizeString( guard.getDecisionValue() ) + "</value>\n" );
						writer.write( "\t\t\t\t</decision-variable-equals>\n" );
						writer.write( "\t\t\t</guard>\n" );
					}
					writer.write( "\t\t\t\t</and>\n" );
					writer.write( "\t\t\t</guard>\n" );
				}
			}
			else{
				writer.write( "\t\t\t<guard>\n" );
				writer.write( "\t\t\t\t<boolean-constant>true</boolean-constant>\n" );
				writer.write( "\t\t\t</guard>\n" );
			}
			
			writer.write( "\t\t\t<to-event>id" + episode.getToEvent().getID().replace( "-", "" ) + "</to-event>\n" );
			writer.write( "\t\t\t<from-event>id" + episode.getFromEvent().getID().replace( "-", "" ) + "</from-event>\n" );
			writer.write( "\t\t\t<duration>\n" );
			writer.write( "\t\t\t\t<bounded-duration>\n" );
			// TPN bounds come from the original values, not from the minute-scaled bounds set when
			// loading.
			writer.write( "\t\t\t\t\t<lower-bound>" + finiteBound( episode.getOriginalLB(), -999999.0 ) + "</lower-bound>\n" );
			writer.write( "\t\t\t\t\t<upper-bound>" + finiteBound( episode.getOriginalUB(), 999999.0 ) + "</upper-bound>\n" );
			writer.write( "\t\t\t\t</bounded-duration>\n" );
			writer.write( "\t\t\t</duration>\n" );
			writer.write( "\t\t</temporal-constraint>\n" );
		}
		writer.write( "\t</temporal-constraints>\n" );
		
		//Write episodes.
		writer.write( "\t<episodes>\n" );
		for( Episode episode : episodes ){
			writer.write( "\t\t<episode>\n" );
			writer.write( "\t\t\t<id>id" + episode.getID().replace( "-", "" ) + "</id>\n" );
			writer.write( "\t\t\t<name>" + WriterUtils.legalizeString( episode.getName() ) + "</name>\n" );
			
			//Guard: All guards are ands.
			if( !episode.getGuards().isEmpty() ){
				if( episode.getGuards().size() == 1 ){
					for( Assignment guard : episode.getGuards() ){
						writer.write( "\t\t\t<guard>\n" );
						writer.write( "\t\t\t\t<decision-variable-equals>\n" );
						writer.write( "\t\t\t\t<variable>" + WriterUtils.legalizeString( guard.getDecisionVariable().getName() ) + "</variable>\n" );
						writer.write( "\t\t\t\t<value>" + WriterUtils.legalizeString( guard.getDecisionValue() ) + "</value>\n" );
						writer.write( "\t\t\t\t</decision-variable-equals>\n" );
						writer.write( "\t\t\t</guard>\n" );
					}
				}
				else{
					writer.write( "\t\t\t<guard>\n" );
					writer.write( "\t\t\t\t<and>\n" );
					for( Assignment guard : episode.getGuards() ){
						writer.write( "\t\t\t<guard>\n" );
						writer.write( "\t\t\t\t<decision-variable-equals>\n" );
						writer.write( "\t\t\t\t<variable>" + WriterUtils.legalizeString( guard.getDecisionVariable().getName() ) + "</variable>\n" );
						writer.write( "\t\t\t\t<value>" + WriterUtils.legalizeString( guard.getDecisionValue() ) + "</value>\n" );
						writer.write( "\t\t\t\t</decision-variable-equals>\n" );
						writer.write( "\t\t\t</guard>\n" );
					}
					writer.write( "\t\t\t\t</and>\n" );
					writer.write( "\t\t\t</guard>\n" );
				}
			}
			else{
				writer.write( "\t\t\t<guard>\n" );
				writer.write( "\t\t\t\t<boolean-constant>true</boolean-constant>\n" );
				writer.write( "\t\t\t</guard>\n" );
			}
			
			writer.write( "\t\t\t<to-event>id" + episode.getToEvent().getID().replace( "-", "" ) + "</to-event>\n" );
			writer.write( "\t\t\t<from-event>id" + episode.getFromEvent().getID().replace( "-", "" ) + "</from-event>\n" );
			writer.write( "\t\t\t<duration>\n" );
			
			//Bounded and uncertain duration.
			if( episode.isControllable() ){
				writer.write( "\t\t\t\t<bounded-duration>\n" );
				writer.write( "\t\t\t\t\t<lower-bound>" + finiteBound( episode.getOriginalLB(), -999999.0 ) + "</lower-bound>\n" );
				writer.write( "\t\t\t\t\t<upper-bound>" + finiteBound( episode.getOriginalUB(), 999999.0 ) + "</upper-bound>\n" );
				writer.write( "\t\t\t\t</bounded-duration>\n" );
			}
			else{
				writer.write( "\t\t\t\t<set-bounded-uncertain-duration>\n" );
				writer.write( "\t\t\t\t\t<lower-bound>" + finiteBound( episode.getOriginalLB(), -999999.0 ) + "</lower-bound>\n" );
				writer.write( "\t\t\t\t\t<upper-bound>" + finiteBound( episode.getOriginalUB(), 999999.0 ) + "</upper-bound>\n" );
				writer.write( "\t\t\t\t</set-bounded-uncertain-duration>\n" );
			}
			
			writer.write( "\t\t\t</duration>\n" );
			
			//Dispatch method: Name for non-dispatchable episodes. Use specific method for those we can dispatch.
			if( episode.getDispatch() == null ){
				writer.write( "\t\t\t<dispatch>" + WriterUtils.legalizeString( episode.getName() ) + "</dispatch>\n" );
			}
			else{
				writer.write( "\t\t\t<dispatch>" + WriterUtils.legalizeString( episode.getDispatch() ) + "</dispatch>\n" );
			}
			
			//State constraint (WFFs): Set to true always.
			writer.write( "\t\t\t<state-constraint>\n" );
			writer.write( "\t\t\t\t<wff>\n" );
			writer.write( "\t\t\t\t\t<boolean-constant>true</boolean-constant>\n" );
			writer.write( "\t\t\t\t</wff>\n" );
			writer.write( "\t\t\t</state-constraint>\n" );
			
			writer.write( "\t\t</episode>\n" );
		}
		writer.write( "\t</episodes>\n" );
		
		//Write chance constraints
		writer.write( "\t<chance-constraints/>\n" );
		
		//Write decision variables.
		if( !cctp.getDecisionVariables().isEmpty() ){
			writer.write( "\t<decision-variables>\n" );
			for( DecisionVariable dv : cctp.getDecisionVariables().values() ){
				writer.write( "\t\t<decision-variable>\n" );
				// The variable's name is used both as ID and name, which matches guards referring
				// to variables by name.
				writer.write( "\t\t\t<id>" + WriterUtils.legalizeString( dv.getName() ) + "</id>\n" );
				writer.write( "\t\t\t<name>" + WriterUtils.legalizeString( dv.getName() ) + "</name>\n" );
				
				//Guard: All guards are ands.
				if( !dv.getGuards().isEmpty() ){
					if( dv.getGuards().size() == 1 ){
						for( Assignment guard : dv.getGuards() ){
							writer.write( "\t\t\t<guard>\n" );
							writer.write( "\t\t\t\t<decision-variable-equals>\n" );
							writer.write( "\t\t\t\t<variable>" + WriterUtils.legalizeString( guard.getDecisionVariable().getName() ) + "</variable>\n" );
							writer.write( "\t\t\t\t<value>" + WriterUtils.legalizeString( guard.getDecisionValue() ) + "</value>\n" );
							writer.write( "\t\t\t\t</decision-variable-equals>\n" );
							writer.write( "\t\t\t</guard>\n" );
						}
					}
					else{
						writer.write( "\t\t\t<guard>\n" );
						writer.write( "\t\t\t\t<and>\n" );
						for( Assignment guard : dv.getGuards() ){
							writer.write( "\t\t\t<guard>\n" );
							writer.write( "\t\t\t\t<decision-variable-equals>\n" );
							writer.write( "\t\t\t\t<variable>" + WriterUtils.legalizeString( guard.getDecisionVariable().getName() ) + "</variable>\n" );
							writer.write( "\t\t\t\t<value>" + WriterUtils.legalizeString( guard.getDecisionValue() ) + "</value>\n" );
							writer.write( "\t\t\t\t</decision-variable-equals>\n" );
							writer.write( "\t\t\t</guard>\n" );
						}
						writer.write( "\t\t\t\t</and>\n" );
						writer.write( "\t\t\t</guard>\n" );
					}
				}
				else{
					writer.write( "\t\t\t<guard>\n" );
					writer.write( "\t\t\t\t<boolean-constant>true</boolean-constant>\n" );
					writer.write( "\t\t\t</guard>\n" );
				}
				
				//Write type.
				writer.write( "\t\t\t<type>" +dv.getType().name() + "</type>\n" );
				
				//Write domain.
				writer.write( "\t\t\t<domain>\n" );
				for( Assignment domainAssignment : dv.getDomainAssignments() ){
					writer.write( "\t\t\t\t<domainval>\n" );
					writer.write( "\t\t\t\t\t<value>" + WriterUtils.legalizeString( domainAssignment.getDecisionValue() ) + "</value>\n" );
					writer.write( "\t\t\t\t</domainval>\n" );
				}
				writer.write( "\t\t\t</domain>\n" );
				
				//Decision-variable
				writer.write( "\t\t</decision-variable>\n" );
			}
			writer.write( "\t</decision-variables>\n" );
		}
		else{
			writer.write( "\t<decision-variables/>\n" );
		}
		
		//Write state variables.
		writer.write( "\t<state-variables/>\n" );
		
		//TPN
		writer.write( "</tpn>" );
		
		//TPNS
		writer.write( "</tpns>" );
	
		return true;
	}
	
	// TPN files hold no infinite bounds: an infinite lower bound is written as -999999, an infinite upper bound as 999999.
	private static double finiteBound( double bound, double replacement ) {
		// Example: positive infinity with replacement 999999.0 gives 999999.0, while 12.5 is
		// returned unchanged.
		return Double.isInfinite( bound ) ? replacement : bound;
	}
	
	/**
	 *
	 * Saves the CCTP to a file with a STN format
	 * @param currCTPP - input CCTP
	 * @param Filename - output file
	 */
	static public boolean saveCCTPasSTN(CCTP currCTPP, String Filename) {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(Filename))) {
			// initialize runs before the episodes are walked, after the output file has been
			// opened.
			currCTPP.initialize();
			ArrayList<String> stnDescriptions = new ArrayList<String>();
			stnDescriptions.add("<TPN>\n\t<FORMAT> Spec2 </FORMAT>\n\t<NAME> Kirk.GeneratedPlan </NAME>");
			ArrayList<Event> StartEvents = new ArrayList<Event>();
			ArrayList<Event> EndEvents = new ArrayList<Event>();
			ArrayList<Event> RemovedEvents = new ArrayList<Event>();
			HashMap<Event,Integer> eventIntMap = new HashMap<Event,Integer>();
			int eventIdx = 0;
			// Events are numbered in order of first appearance as from or to event. For episodes
			// A→B and B→C, A=0, B=1, C=2.
			for( Episode constraint : currCTPP.getEpisodes().values() ){
				Event start = constraint.getFromEvent();
				Event end = constraint.getToEvent();
				if (!eventIntMap.containsKey(start)) {
					eventIntMap.put(start, eventIdx);
					eventIdx = eventIdx + 1;
				}
				if (!eventIntMap.containsKey(end)) {
					eventIntMap.put(end, eventIdx);
					eventIdx = eventIdx + 1;
				}
				// An event seen both as a source and as a target moves to RemovedEvents and never
				// comes back. In the A→B, B→C example, B is dropped, leaving A as the only start
				// and C as the only end.
				if (!RemovedEvents.contains(start)) {
					if (EndEvents.contains(start)) {
						EndEvents.remove(start);
						RemovedEvents.add(start);
					} else {
						if (!StartEvents.contains(start)) {
							StartEvents.add(start);
						}
					}
				}
				if (!RemovedEvents.contains(end)) {
					if (StartEvents.contains(end)) {
						StartEvents.remove(end);
						RemovedEvents.add(end);
					} else {
						if (!EndEvents.contains(end)) {
							EndEvents.add(end);
						}
					}
				}
				stnDescriptions.add("\n\t<ARC>");
				stnDescriptions.add("\n\t\t<START> "+eventIntMap.get(start)+" </START>");
				stnDescriptions.add("\n\t\t<END> "+eventIntMap.get(end)+" </END>");
				// Names holding "Duration Constraint", and empty names, get no PRIMITIVE element.
				if (constraint.getName() != null && !constraint.getName().isEmpty() && !constraint.getName().contains("Duration Constraint")) {
					stnDescriptions.add("\n\t\t<PRIMITIVE> "+constraint.getName()+" </PRIMITIVE>");
				}
				if (constraint.isLBRelaxed())
					stnDescriptions.add("\n\t\t<LOWERBOUND> 0.1 </LOWERBOUND>");
				else if (constraint.getOriginalLB() == 0.0)
					stnDescriptions.add("\n\t\t<LOWERBOUND> 0.1 </LOWERBOUND>");
				else if (Double.isInfinite(constraint.getOriginalLB()))
					stnDescriptions.add("\n\t\t<LOWERBOUND> -100000 </LOWERBOUND>");
				else
					stnDescriptions.add("\n\t\t<LOWERBOUND> 0.1 </LOWERBOUND>");
				// A relaxed upper bound writes the current bound from getUB; otherwise a zero
				// original bound writes 0.2, an infinite one writes 100000, and any other writes
				// the original value.
				if (constraint.isUBRelaxed())
					stnDescriptions.add("\n\t\t<UPPERBOUND> "+constraint.getUB()+" </UPPERBOUND>");
				else if (constraint.getOriginalUB() == 0.0)
					stnDescriptions.add("\n\t\t<UPPERBOUND> 0.2 </UPPERBOUND>");
				else if (Double.isInfinite(constraint.getOriginalUB()))
					stnDescriptions.add("\n\t\t<UPPERBOUND> 100000 </UPPERBOUND>");
				else
					stnDescriptions.add("\n\t\t<UPPERBOUND> "+constraint.getOriginalUB()+" </UPPERBOUND>");
				stnDescriptions.add("\n\t</ARC>");
			}
			// At least one episode is needed: with none, StartEvents is empty and get(0) throws
			// IndexOutOfBoundsException, which the IOException handler does not catch. With
			// several candidates, the first one found is used.
			stnDescriptions.add("\n\t<START> "+eventIntMap.get(StartEvents.get(0))+" </START>");
			stnDescriptions.add("\n\t<END> "+eventIntMap.get(EndEvents.get(0))+" </END>");
			stnDescriptions.add("\n</TPN>");
			for (String description : stnDescriptions) {
				writer.write(description);
			}
		} catch(IOException e) {
			e.printStackTrace();
			return false;
		}
		// The summary is printed only when the write succeeded.
		System.out.println("CCTP with " +currCTPP.getEvents().size() + " events and " + currCTPP.getEpisodes().size()  + " episodes has been saved to " + Filename);
		return true;
	}
}
