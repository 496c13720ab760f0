/*
 * Reads a CCTP problem description from XML through a StAX XMLEventReader, and offers a few DOM
 * helpers that pull text out of elements. Each stream parse method is called just after its caller
 * has read the start tag of its node. It pulls events until that node's end tag, reading leaf text
 * with getStringBetweenElements and discarding unknown children with skipElement. It then builds
 * model objects and adds them to the CCTP or Episode it was given. Episodes and events share a
 * caller-owned map from event ID to Event, so either may appear first in the file. The static
 * example constraint set through setSemanticConstraint must be in place before decision variables
 * are parsed, or their SOURCE children are skipped.
 */
package io;

import cctp.AllDiffConstraint;
import cctp.Assignment;
import cctp.CCTP;
import cctp.ChanceConstraint;
import cctp.Conflict;
import cctp.Constraint;
import cctp.DecisionVariable;
import cctp.DomainConstraint;
import cctp.Episode;
import cctp.Event;
import cctp.Goal;
import cctp.PathConstraint;

import java.util.HashMap;
import java.util.HashSet;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import utils.NumUtils;

/** 
 * Utility functions for parsing a CCTP file 
 */
public class ParserUtils {
	/**
	 * Prototype whose parseXMLRepresentation builds each SOURCE constraint in parseDV. It is
	 * static, so one value set by setSemanticConstraint serves every later call in the process,
	 * and while it is null SOURCE elements are skipped.
	 */
	static DomainConstraint exampleConstraint = null;

/******************************************************************************
 *                   XML parsing functions using stream readers
 ******************************************************************************/  
    /**
     * Parses event node
     * @param eventReader 
     * @param newCCTP
     * @param EventMap
     * @throws XMLStreamException
     */
	public static void parseEvent(XMLEventReader eventReader, CCTP newCCTP, HashMap<String, Event> EventMap) throws XMLStreamException {  
        // Reads the children of one EVENT node until its own end tag. Each recognised child is
        // consumed through its end tag by getStringBetweenElements, and others by skipElement, so
        // the first end element this loop sees belongs to the node itself. Missing children keep
        // the defaults set here: empty location, not executed, and a 0.0 to 0.0 window.
        XMLEvent event = eventReader.nextEvent();
        String eventID = null;
        String eventName = null;
        String eventLocation = "";
        boolean executed = false;
        double exeTime = 0.0;
        double EST = 0.0;
        double LST = 0.0;

        // parse the elements
        while (!event.isEndElement())
        {
            if (event.isStartElement())
            {
        		StartElement eventElement = event.asStartElement();
        		
                String elementName = eventElement.getName().getLocalPart();
                // A repeated child overwrites the earlier one, since each branch simply reassigns
                // its local.
                if (elementName == "ID") {
                	eventID = getStringBetweenElements(eventReader);
                } else if (elementName == "PRIMITIVE" || elementName == "NAME") {
                	eventName = getStringBetweenElements(eventReader);
                }
                else if (elementName == "LOCATION") {
                	eventLocation = getStringBetweenElements(eventReader);
                }
                else if (elementName == "EXECUTED") {
                	String eventExecuted = getStringBetweenElements(eventReader);
                	executed = NumUtils.getBooleanfromString(eventExecuted);
                }
                else if (elementName == "EXECUTED-TIME") {
                	String episodeExeTime = getStringBetweenElements(eventReader);
                	exeTime = NumUtils.getDoublefromString(episodeExeTime);
                }
                else if (elementName == "EARLIEST-TIME") {
                	String episodeEST = getStringBetweenElements(eventReader);
                	EST = NumUtils.getDoublefromString(episodeEST);
                }
                else if (elementName == "LATEST-TIME") {
                	String episodeLST = getStringBetweenElements(eventReader);
                	LST = NumUtils.getDoublefromString(episodeLST);
                }
	            else {
	            	skipElement(eventReader);
	            }
            }
        	event = eventReader.nextEvent();
        }
		// Reading the next event here steps past the end tag of the child just handled, or past
		// text lying between children.
		Event newEvent = null;
		// An episode parsed earlier may already have put a placeholder Event under this ID, so it
		// is reused and given its name instead of creating a second object. Episodes that point to
		// it then see the values set below.
		if(EventMap.containsKey(eventID)) {
			newEvent = EventMap.get(eventID);
			newEvent.setName(eventName);
		}
		else {
			// With no ID child the one-argument constructor is used, and the map key is whatever
			// ID that new Event reports.
			if(eventID == null) {
				newEvent = new Event(eventName);
			}
			else {
				newEvent = new Event(eventID,eventName);					
			}
			EventMap.put(newEvent.getID(), newEvent);
		}
		// An executed event is pinned to its execution time. With EXECUTED true and EXECUTED-TIME
		// 12.5 the window becomes 12.5 to 12.5, and any EARLIEST-TIME or LATEST-TIME that was read
		// is ignored.
		if(executed) {
			newEvent.setExecuted(exeTime);
			newEvent.setEarliestTime(exeTime);
			newEvent.setLatestTime(exeTime);
		}
		else {
			newEvent.setEarliestTime(EST);
			newEvent.setLatestTime(LST);					
		}
		// The location is the empty string when no LOCATION child was read, and it is written to
		// reused and new events alike.
		newEvent.setLocation(eventLocation);
		// The event is handed to the model on every call, including when it was reused from the
		// map.
		newCCTP.addEvent(newEvent);
	}
	
	/**
	 * Parses a chance control node
	 * 
	 * @param eventReader
	 * @param newCCTP
	 * @throws XMLStreamException
	 */
	public static void parseChanceConstraint(XMLEventReader eventReader, CCTP newCCTP) throws XMLStreamException {  
        // Only RISK-BOUND is read. Each one builds a new ChanceConstraint from its number and
        // passes it to setChanceConstraint, so a node with two bounds makes two calls in document
        // order, and a node with none leaves the model untouched.
        XMLEvent event = eventReader.nextEvent();
        String riskBound = "";

        // parse the elements
        while (!event.isEndElement())
        {
            if (event.isStartElement())
            {
        		StartElement resourceElement = event.asStartElement();
                if (resourceElement.getName().getLocalPart() == "RISK-BOUND") {
                	riskBound = getStringBetweenElements(eventReader);
                	newCCTP.setChanceConstraint( new ChanceConstraint(NumUtils.getDoublefromString(riskBound)) );
                } else {
	            	skipElement(eventReader);
	            }
            }
        	event = eventReader.nextEvent();
        }
	}
	
	/**
	 * Parses a vehicle node
	 * 
	 * @param eventReader
	 * @param newCCTP
	 * @throws XMLStreamException
	 */
	public static void parseAsset(XMLEventReader eventReader, CCTP newCCTP) throws XMLStreamException {  
        // Every field defaults to the empty string, so the checks after the loop can tell which
        // children were present.
        XMLEvent event = eventReader.nextEvent();
        String assetName 	= "";
        String assetType 	= "";
        String minVel 		= "";
        String maxVel 		= "";
        String start_loc 	= "";
        String end_loc 		= "";

        // parse the elements
        while (!event.isEndElement())
        {
            if (event.isStartElement())
            {
        		StartElement resourceElement = event.asStartElement();
                if (resourceElement.getName().getLocalPart() == "NAME") {
                	assetName = getStringBetweenElements(eventReader);
                } else if (resourceElement.getName().getLocalPart() == "TYPE") {
                	assetType = getStringBetweenElements(eventReader);
                }else if (resourceElement.getName().getLocalPart() == "MIN-VELOCITY") {
                	minVel = getStringBetweenElements(eventReader);
                } else if (resourceElement.getName().getLocalPart() == "MAX-VELOCITY") {
                	maxVel = getStringBetweenElements(eventReader);
                } else if (resourceElement.getName().getLocalPart() == "START-LOCATION") {
                	start_loc = getStringBetweenElements(eventReader);
                } else if (resourceElement.getName().getLocalPart() == "END-LOCATION") {
                	end_loc = getStringBetweenElements(eventReader);
                } else {
	            	skipElement(eventReader);
	            }
            }
        	event = eventReader.nextEvent();
        }
        
		// do some checks
		if(assetName.isEmpty()) {return;}
		// A nameless asset has already returned above without touching the model. From here the
		// name is registered first, and the performance and location entries that follow are keyed
		// by it.
		newCCTP.addAsset(assetName);
		
		// add min and max speeds if present
		double min = 0.0;
		double max = 0.0;
		// Speeds are stored as the pair {min, max}, and only when both children were given. A node
		// with MAX-VELOCITY alone records no performance at all.
		if(!minVel.isEmpty() && !maxVel.isEmpty()) {
			min = NumUtils.getDoublefromString(minVel);
			max = NumUtils.getDoublefromString(maxVel);
			newCCTP.addVehiclePerformance(assetName,new double []{min,max});
		}
		
		// add vehicle location if present
		if(!start_loc.isEmpty() && !end_loc.isEmpty()) {
				// Likewise the location pair {start, end} needs both ends; either one alone is
				// dropped.
				newCCTP.addVehicleLocation(assetName,new String []{start_loc,end_loc});
		}
		
	}
	
	/**
	 * Parses a location node
	 * 
	 * @param eventReader
	 * @param newCCTP
	 * @throws XMLStreamException
	 */
	public static void parseLocation(XMLEventReader eventReader, CCTP newCCTP) throws XMLStreamException {  
        // Collects the four text children as raw strings; conversion to numbers waits until the
        // whole node has been read.
        XMLEvent event = eventReader.nextEvent();
        String locationName = "";
        String locationLat = "";
        String locationLon = "";
        String locationAlt = "";

        // parse the elements
        while (!event.isEndElement())
        {
            if (event.isStartElement())
            {
        		StartElement locationElement = event.asStartElement();
                if (locationElement.getName().getLocalPart() == "NAME") {
        			locationName = getStringBetweenElements(eventReader);
        		} else if (locationElement.getName().getLocalPart() == "LATITUDE") {
        			locationLat = getStringBetweenElements(eventReader);
        		} else if (locationElement.getName().getLocalPart() == "LONGITUDE") {
        			locationLon = getStringBetweenElements(eventReader);
        		} else if (locationElement.getName().getLocalPart() == "ALTITUDE") {
        			locationAlt = getStringBetweenElements(eventReader);
        		} else {
        			skipElement(eventReader);
        		}
            }
        	event = eventReader.nextEvent();
        }
        
        // add location
		if(!locationName.isEmpty() && !locationLat.isEmpty() && !locationLon.isEmpty()) {
			// A full entry needs name, latitude and longitude. Altitude is converted even when its
			// child was absent, so the result then rests on how NumUtils handles the empty string.
			// Any NaN among the three drops the location entirely rather than storing a partial
			// point.
			double lat = NumUtils.getDoublefromString(locationLat);
			double lon = NumUtils.getDoublefromString(locationLon);
			double alt = NumUtils.getDoublefromString(locationAlt);
			if(!Double.isNaN(lat) && !Double.isNaN(lon) && !Double.isNaN(alt)) {
				newCCTP.addLocation(locationName,new double []{lat,lon,alt});
			}
		}
		else if (!locationName.isEmpty()) {
			// A named location lacking latitude or longitude is still registered, with a
			// zero-length coordinate array in place of three values.
			newCCTP.addLocation(locationName,new double []{});
		}
	}
	
	/**
	 * Parses a goal node
	 * 
	 * @param eventReader
	 * @param episode
	 * @throws XMLStreamException
	 */
	public static void parseGoal(XMLEventReader eventReader, Episode episode) throws XMLStreamException {  
        // Reads one GOAL node nested in an EPISODE. parseEpisode calls this right after the GOAL
        // start tag, and the loop stops at the GOAL end tag, returning control to parseEpisode's
        // own loop.
        XMLEvent event = eventReader.nextEvent();
        String goalID 		= "";
        String goalName 	= "";
        String goalReward 	= "";
        String goalPriority = "";
        String goalRisk 	= "";
        String goalAchieved = "";
        String goalStartLoc = "";
        String goalEndLoc	= "";
        String goalAsset 	= "";
        String goalLB 		= "";
        String goalUB 		= "";

        // parse the elements
        while (!event.isEndElement())
        {
            if (event.isStartElement())
            {
        		StartElement locationElement = event.asStartElement();
                if (locationElement.getName().getLocalPart() == "ID") {
                	goalID = getStringBetweenElements(eventReader);
                }
                else if (locationElement.getName().getLocalPart() == "NAME") {
                	goalName = getStringBetweenElements(eventReader);
                }
                else if (locationElement.getName().getLocalPart() == "REWARD") {
                	goalReward = getStringBetweenElements(eventReader);
                }
                else if (locationElement.getName().getLocalPart() == "PRIORITY") {
                	goalPriority = getStringBetweenElements(eventReader);
                }
                else if (locationElement.getName().getLocalPart() == "RISK") {
                	goalRisk = getStringBetweenElements(eventReader);
                }
                else if (locationElement.getName().getLocalPart() == "ACHIEVED") {
                	goalAchieved = getStringBetweenElements(eventReader);
                }
                else if (locationElement.getName().getLocalPart() == "STARTLOCATION") {
                	goalStartLoc = getStringBetweenElements(eventReader);
                }
                else if (locationElement.getName().getLocalPart() == "ENDLOCATION") {
                	goalEndLoc = getStringBetweenElements(eventReader);
                }
                else if (locationElement.getName().getLocalPart() == "ASSET") {
                	goalAsset = getStringBetweenElements(eventReader);
                }
                else if (locationElement.getName().getLocalPart() == "LOWERBOUND") {
                	goalLB = getStringBetweenElements(eventReader);
                }
                else if (locationElement.getName().getLocalPart() == "UPPERBOUND") {
                	goalUB = getStringBetweenElements(eventReader);
                }
                else {
        			skipElement(eventReader);
        		}              
            }
        	event = eventReader.nextEvent();
        }
        
        // do some checks
        if(goalName.isEmpty()) {return;}
        
        // create goal
        Goal newGoal;
        // The ID is optional; without it the one-argument constructor is used.
        if(goalID.isEmpty()) {
        	newGoal = new Goal(goalName);
        }
        else {
        	newGoal = new Goal(goalID,goalName);
        }
        newGoal.setLocations(goalStartLoc, goalEndLoc);
        // Numeric and boolean fields are converted even when their children were absent, so an
        // omitted REWARD or LOWERBOUND reaches the goal as whatever NumUtils returns for an empty
        // string.
        newGoal.setReward(NumUtils.getDoublefromString(goalReward));
        newGoal.setPriority(NumUtils.getDoublefromString(goalPriority));
        newGoal.setRisk(NumUtils.getDoublefromString(goalRisk));
        newGoal.setAchieved(NumUtils.getBooleanfromString(goalAchieved));
        newGoal.setAsset(goalAsset);
        newGoal.setBounds(NumUtils.getDoublefromString(goalLB), NumUtils.getDoublefromString(goalUB));
        // The goal is attached to the episode under construction, which is only added to the model
        // when parseEpisode finishes.
        episode.setGoal(newGoal);
	}
	
	/**
	 * Parses resources in a given episode
	 * 
	 * @param eventReader
	 * @param episode
	 * @throws XMLStreamException
	 */
	public static void parseResources(XMLEventReader eventReader, Episode episode) throws XMLStreamException {  
        // Walks a RESOURCES container, handing each RESOURCE child to parseResource, which
        // consumes it through its own end tag, and skipping anything else. Returns after the
        // RESOURCES end tag.
        XMLEvent event = eventReader.nextEvent();
        // parse the elements
        while (!event.isEndElement())
        {
            if (event.isStartElement())
            {
        		StartElement locationElement = event.asStartElement();
                if (locationElement.getName().getLocalPart() == "RESOURCE") {
                	parseResource(eventReader,episode);
                } else {
	            	skipElement(eventReader);
	            }
            }
        	event = eventReader.nextEvent();
        }
	}
	
	/**
	 * Parses a resource for a given episode
	 * 
	 * @param eventReader
	 * @param episode
	 * @throws XMLStreamException
	 */
	public static void parseResource(XMLEventReader eventReader, Episode episode) throws XMLStreamException {  
        // Reads NAME, LB and UB of one RESOURCE into locals, converting the bounds as they arrive.
        // Unknown children are skipped, so the loop ends on the RESOURCE end tag.
        XMLEvent event = eventReader.nextEvent();
        String resource_name 	= "";
        double lb 				= 0.0;
        double ub 				= 0.0;
        
        // parse the elements
        while (!event.isEndElement())
        {
            if (event.isStartElement())
            {
        		StartElement locationElement = event.asStartElement();
                if (locationElement.getName().getLocalPart() == "NAME") {
                	resource_name = getStringBetweenElements(eventReader);
                }
                else if (locationElement.getName().getLocalPart() == "LB") {
                	String resourceLB = getStringBetweenElements(eventReader);
                	lb = NumUtils.getDoublefromString(resourceLB);
                }
                else if (locationElement.getName().getLocalPart() == "UB") {
                	String resourceUB = getStringBetweenElements(eventReader);
                	ub = NumUtils.getDoublefromString(resourceUB);
                }
                else {
	            	skipElement(eventReader);
	            }
            }
        	event = eventReader.nextEvent();
        }
	}

	/**
	 * Parses an episode node
	 * 
	 * @param eventReader
	 * @param newCCTP
	 * @param EventMap
	 * @throws XMLStreamException
	 */
	public static void parseEpisode(XMLEventReader eventReader, CCTP newCCTP, HashMap<String, Event> EventMap) throws XMLStreamException {  
        // Builds one Episode from the children of an EPISODE node. Most children set a field as
        // soon as they are read. Relaxability and the single guard are instead gathered in locals
        // and applied after the loop, so their position among the children does not matter.
        XMLEvent event = eventReader.nextEvent();
        Episode newEpisode = new Episode();
        // RELAXABLE, LBRELAXABLE and UBRELAXABLE all write these two flags, and document order
        // decides: RELAXABLE true followed by UBRELAXABLE false leaves lb true and ub false.
        boolean lbRelaxable = false;
        boolean ubRelaxable = false;
        
        // single guard given as separate variable/value elements
        String singleGuardVariable 	= "";
        String singleGuardValue 	= "";

        // parse the elements
        while (!event.isEndElement())
        {
            if (event.isStartElement())
            {
        		StartElement episodeElement = event.asStartElement();
                String elementName = episodeElement.getName().getLocalPart();
                if (elementName == "START") {
                	String startID = getStringBetweenElements(eventReader);
                	// Episodes may name events that have not been read yet. When the ID is
                	// unknown, a bare Event carrying only that ID is created and stored in the
                	// shared map. A later EVENT node with the same ID, handled by parseEvent, then
                	// fills in this same object.
                	if(EventMap.containsKey(startID)) {
                		Event start = EventMap.get(startID);
                		newEpisode.setFromEvent(start);
                	}
                	else {
                		Event start = new Event();
                		start.setID(startID);
                		EventMap.put(start.getID(), start);
                		newEpisode.setFromEvent(start);
                	}
                }
                else if (elementName == "END") {
                	String endID = getStringBetweenElements(eventReader);
                	// Same lookup-or-placeholder step as for START, this time for the episode's
                	// end event.
                	if(EventMap.containsKey(endID)) {
                		Event end = EventMap.get(endID);
                		newEpisode.setToEvent(end);
                	}
                	else {
                		Event end = new Event();
                		end.setID(endID);
                		EventMap.put(end.getID(), end);
                		newEpisode.setToEvent(end);
                	}
                }
                else if (elementName == "ID") {
                	String episodeID = getStringBetweenElements(eventReader);
                	// An empty ID child leaves the episode's default ID in place.
                	if(!episodeID.isEmpty()) {newEpisode.setID(episodeID);}
                }
                else if (elementName == "PRIMITIVE" || elementName == "NAME") {
                	String episodeName = getStringBetweenElements(eventReader);
                	newEpisode.setName(episodeName);
                }
                else if (elementName == "TYPE") {
                	String episodeType = getStringBetweenElements(eventReader);
                	if(!episodeType.isEmpty()) {
	                	// TYPE can hold several semicolon-separated tokens, matched without regard
	                	// to case. For example, "Activity;Uncontrollable" gives an ACTIVITY
	                	// episode marked not controllable. Unknown tokens are ignored, and if two
	                	// type tokens appear the later one wins.
	                	String [] elements = episodeType.split(";");
	                	for(String element : elements) {
	    	            	if (element.equalsIgnoreCase("Constraint")) {
	    	            		newEpisode.setType(Episode.EpisodeType.CONSTRAINT);
	    	            	}
	    	            	else if (element.equalsIgnoreCase("Activity")) {
	    	            		newEpisode.setType(Episode.EpisodeType.ACTIVITY);
	    	            	}
	    	            	else if (element.equalsIgnoreCase("Dummy")) {
	    	            		newEpisode.setType(Episode.EpisodeType.DUMMY);
	    	            	}
	    	            	else if (element.equalsIgnoreCase("Controllable")){
	    	            		newEpisode.setControllable(true);
	    	            	}
	    	            	else if (element.equalsIgnoreCase("Uncontrollable")){
	    	            		newEpisode.setControllable(false);
	    	            	}
	                	}
                	}
                }
                else if (elementName == "ASSET") {
                	String episodeAsset = getStringBetweenElements(eventReader);
                	if(!episodeAsset.isEmpty()) {
                		newEpisode.requiredAsset = episodeAsset;
                	}
                }
                else if (elementName == "PATH") {
                	String episodePath = getStringBetweenElements(eventReader);
                	if(!episodePath.isEmpty()) {
                		newEpisode.path = episodePath;
                	}
                }
                else if (elementName == "NOTES") {
                	String episodeNotes = getStringBetweenElements(eventReader);
                	if(!episodeNotes.isEmpty()) {
                		newEpisode.notes = episodeNotes;
                	}
                }
                else if (elementName == "ADDITIONAL-INFO") {
                	// ADDITIONAL-INFO is read by hand: this loop pulls its KEY and VALUE children
                	// and stops at the ADDITIONAL-INFO end tag.
                	event = eventReader.nextEvent();
                	String key 		= null;
                	String value 	= null;
	                while (!event.isEndElement())
	                {
	                    if (event.isStartElement())
	                    {
	                    	StartElement valueElement = event.asStartElement();
	                        if (valueElement.getName().getLocalPart() == "KEY") {
	                        	key = getStringBetweenElements(eventReader);
	                        }
	                        else if (valueElement.getName().getLocalPart() == "VALUE") {
	                        	value = getStringBetweenElements(eventReader);
	                        }
	                    }
	                	event = eventReader.nextEvent();
	                }
                }
                else if (elementName == "DISTRIBUTION") {
                	String episodeDistribution = getStringBetweenElements(eventReader);
                	if(!episodeDistribution.isEmpty()) {
                		String distributionType = episodeDistribution;
                		// Only Normal and Uniform are recognised, in any letter case; other names
                		// leave the distribution type unchanged.
                		if(distributionType.equalsIgnoreCase("Normal")) {
                        	newEpisode.setDistributionType(Episode.DistributionType.NORMAL);
                		}
                		else if(distributionType.equalsIgnoreCase("Uniform")) {
                        	newEpisode.setDistributionType(Episode.DistributionType.UNIFORM);
                		}
                	}
                }
                else if (elementName == "CONTROLLABLE") {
                	// A CONTROLLABLE element and a Controllable or Uncontrollable TYPE token both
                	// set this flag, and whichever is read last decides.
                	newEpisode.setControllable(NumUtils.getBooleanfromString(getStringBetweenElements(eventReader)));
                }
                else if (elementName == "PROBABILISTIC") {
                	newEpisode.setProbabilistic(NumUtils.getBooleanfromString(getStringBetweenElements(eventReader)));
                }
                else if (elementName == "LOWERBOUND") {
                	String episodeLB = getStringBetweenElements(eventReader);
                	newEpisode.setLB(NumUtils.getDoublefromString(episodeLB));
                }
                else if (elementName == "UPPERBOUND") {
                	String episodeUB = getStringBetweenElements(eventReader);
                	newEpisode.setUB(NumUtils.getDoublefromString(episodeUB));
                }
                else if (elementName == "LB-RELAX-COST-RATIO") {
                	String episodeLBRatio = getStringBetweenElements(eventReader);
                	// A ratio without a comma is one number placed in the middle slot of a
                	// three-element array, so "2.5" becomes {0.0, 2.5, 0.0}. With commas, the
                	// whole list is parsed by NumUtils and passed on as it comes back.
                	if(!episodeLBRatio.contains(",")) {
                    	newEpisode.setLBRelaxCost(new double [] {0.0,NumUtils.getDoublefromString(episodeLBRatio),0.0});
                	}
                	else {
                    	newEpisode.setLBRelaxCost(NumUtils.getDoubleArrayfromString(episodeLBRatio));
                	}
                }
                else if (elementName == "UB-RELAX-COST-RATIO") {
                	String episodeUBRatio = getStringBetweenElements(eventReader);
                	// Same rule as for the lower bound: "4" becomes {0.0, 4.0, 0.0}.
                	if(!episodeUBRatio.contains(",")) {
                    	newEpisode.setUBRelaxCost(new double [] {0.0,NumUtils.getDoublefromString(episodeUBRatio),0.0});
                	}
                	else {
                    	newEpisode.setUBRelaxCost(NumUtils.getDoubleArrayfromString(episodeUBRatio));
                	}
                }
                else if (elementName == "COST") {
                	String episodeUBRatio = getStringBetweenElements(eventReader);
                	// COST is converted to a number and written straight into travelCost.
                	newEpisode.travelCost = NumUtils.getDoublefromString(episodeUBRatio);
                }
                else if (elementName == "LB-RELAXATION") {
                	String episodeRelaxedLB = getStringBetweenElements(eventReader);
                	// A relaxed bound is recorded, and the bound marked as relaxed, only when the
                	// element has text; an empty LB-RELAXATION changes nothing.
                	if(!episodeRelaxedLB.isEmpty()) {
	                	newEpisode.setRelaxedLB(NumUtils.getDoublefromString(episodeRelaxedLB));
	                	newEpisode.setLBRelaxed(true);
                	}
                }
                else if (elementName == "UB-RELAXATION") {
                	String episodeRelaxedUB = getStringBetweenElements(eventReader);
                	// Same as the lower side: only non-empty text sets the relaxed upper bound and
                	// its flag.
                	if(!episodeRelaxedUB.isEmpty()) {
	                	newEpisode.setRelaxedUB(NumUtils.getDoublefromString(episodeRelaxedUB));
	                	newEpisode.setUBRelaxed(true);
                	}
                }
                else if (elementName == "MEAN") {
                	String episodeMean = getStringBetweenElements(eventReader);
                	// The element name itself, MEAN or VARIANCE, is the key under which the
                	// distribution parameter is stored.
                	newEpisode.setDistributionParam(elementName,NumUtils.getDoublefromString(episodeMean));
                }
                else if (elementName == "VARIANCE") {
                	String episodeVariance = getStringBetweenElements(eventReader);
                	newEpisode.setDistributionParam(elementName,NumUtils.getDoublefromString(episodeVariance));
                }
                else if (elementName == "HISTORICAL-DURATIONS") {	// special case
                	// Each DURATION child adds one sample to the episode's history, in document
                	// order, until the HISTORICAL-DURATIONS end tag.
                	event = eventReader.nextEvent();
	                while (!event.isEndElement())
	                {
	                    if (event.isStartElement())
	                    {
	                    	StartElement valueElement = event.asStartElement();
	                        if (valueElement.getName().getLocalPart() == "DURATION") {
	                        	String duration = getStringBetweenElements(eventReader);
	                        	newEpisode.addHistoricalData(NumUtils.getDoublefromString(duration));
	                        }
	                    }
	                	event = eventReader.nextEvent();
	                }
	            }
                else if (elementName == "RELAXABLE") {
                	String episodeRelaxable = getStringBetweenElements(eventReader);
                	// One RELAXABLE value sets both sides at once; a later LBRELAXABLE or
                	// UBRELAXABLE can still change either side.
                	lbRelaxable = NumUtils.getBooleanfromString(episodeRelaxable);
                	ubRelaxable = NumUtils.getBooleanfromString(episodeRelaxable);
                }
                else if (elementName == "LBRELAXABLE") {
                	String episodeLBRelaxable = getStringBetweenElements(eventReader);
                	lbRelaxable = NumUtils.getBooleanfromString(episodeLBRelaxable);
                }
                else if (elementName == "UBRELAXABLE") {
                	String episodeUBRelaxable = getStringBetweenElements(eventReader);
                	ubRelaxable = NumUtils.getBooleanfromString(episodeUBRelaxable);
                }
                else if (elementName == "EXECUTING") {
                	String episodeExecuting = getStringBetweenElements(eventReader);
                	newEpisode.setExecuting(NumUtils.getBooleanfromString(episodeExecuting));
                }
                else if (elementName == "EXECUTED") {
                	String episodeExecuted = getStringBetweenElements(eventReader);
                	newEpisode.setExecuted(NumUtils.getBooleanfromString(episodeExecuted));
                }
                else if (elementName == "DISABLED") {
                	String episodeDisabled = getStringBetweenElements(eventReader);
                	newEpisode.setDisabled(NumUtils.getBooleanfromString(episodeDisabled));
                }
                else if (elementName == "GUARD") {
                	// A GUARD element holds its own variable, value and optional ID. It becomes
                	// one Assignment added to the episode, so an episode may carry several guards.
                	String guardVariable 	= "";
                	String guardValue 		= "";
	            	String guardID 			= "";
                	event = eventReader.nextEvent();
	                while (!event.isEndElement())
	                {
	                    if (event.isStartElement())
	                    {
	                    	StartElement valueElement = event.asStartElement();
	                        if (valueElement.getName().getLocalPart() == "GUARD-VARIABLE") {
	                        	guardVariable = getStringBetweenElements(eventReader);
	                        }
	                        else if (valueElement.getName().getLocalPart() == "GUARD-VALUE") {
	                        	guardValue = getStringBetweenElements(eventReader);
	                        }
                                        else if (valueElement.getName().getLocalPart() == "ID") {
	                        	guardID = getStringBetweenElements(eventReader);
	                        }

	                    }
	                	event = eventReader.nextEvent();
	                }
	                // The guard's variable is a new DecisionVariable built from the GUARD-VARIABLE
	                // text, not one taken from the model, and its utility is 0.0. An ID is set
	                // only when one was given.
	                Assignment newGuard = new Assignment(new DecisionVariable(guardVariable,""),guardValue,0.0);
	                if(!guardID.isEmpty()) {
	                	newGuard.setID(guardID);
	                }
	                newEpisode.addGuard(newGuard);
                }
                else if (elementName == "GUARD-VARIABLE") {
                	// GUARD-VARIABLE and GUARD-VALUE placed directly under the episode are a
                	// second way to write one guard. They are only stored here and combined after
                	// the loop.
                	singleGuardVariable = getStringBetweenElements(eventReader);
                }
                else if (elementName == "GUARD-VALUE") {
                	singleGuardValue = getStringBetweenElements(eventReader);
                }
                else if (elementName == "GOAL") {
                	// GOAL and RESOURCES have their own parsers, which consume those subtrees
                	// through their end tags before this loop continues.
                	parseGoal(eventReader,newEpisode);
                }
                else if (elementName == "RESOURCES") {
                	parseResources(eventReader,newEpisode);
                }
	            else {
	            	skipElement(eventReader);
	            }
            }
        	event = eventReader.nextEvent();
        }

        
        // force the single guard
        	if(!singleGuardVariable.isEmpty() && !singleGuardValue.isEmpty()) {
	        	// The single guard is added only when both its parts were non-empty, so a lone
	        	// GUARD-VARIABLE is ignored. It comes after any guards from GUARD elements.
	        	Assignment newGuard = new Assignment(new DecisionVariable(singleGuardVariable,""),singleGuardValue,0.0);
	        	newEpisode.addGuard(newGuard); 
        	}
                
        // set some stuff
        newEpisode.setLBRelaxable(lbRelaxable);
        // Relaxability is applied once, after all children, using the last values written to the
        // two flags.
        newEpisode.setUBRelaxable(ubRelaxable);
        
        // add episode to model
		newCCTP.addEpisode(newEpisode);
	}
	
	/**
	 * Parses a decision variable node
	 * 
	 * @param eventReader
	 * @param idAssignmentMap	pairs of an assignment and ID/Name of associated dv
	 * @param nameAssignmentMap
	 * @param newCCTP
	 * @throws XMLStreamException
	 */
	public static void parseDV(XMLEventReader eventReader, HashMap<String, Assignment> idAssignmentMap, HashMap<String, Assignment> nameAssignmentMap, CCTP newCCTP) throws XMLStreamException {  
        // Builds one DecisionVariable, starting from an empty name, and adds it to the model at
        // the end. Each VALUE child also becomes an Assignment registered in the two caller-owned
        // lookup maps.
        XMLEvent event = eventReader.nextEvent();
        
        DecisionVariable dv = new DecisionVariable("");

        String singleGuardVariable 	= "";
        String singleGuardValue 	= "";
		
		// parse the elements
        while (!event.isEndElement())
        {
            if (event.isStartElement())
            {
        		StartElement dvElement = event.asStartElement();
                if (dvElement.getName().getLocalPart() == "DECISION-NAME") {
                	String name = getStringBetweenElements(eventReader);
                	dv.setName(name);
                }
                else if (dvElement.getName().getLocalPart() == "ID") {
                	String id = getStringBetweenElements(eventReader);
                	dv.setID(id);
                }
                else if (dvElement.getName().getLocalPart() == "CONTROLLABLE") {
                	String controllability = getStringBetweenElements(eventReader);
                	// Only a false CONTROLLABLE changes the type. True leaves whatever type the
                	// variable already has, including one set by an earlier TYPE element.
                	if(!NumUtils.getBooleanfromString(controllability)){
                		dv.setType(DecisionVariable.DecisionVariableType.UNCONTROLLABLE);
                	}
                }
                else if (dvElement.getName().getLocalPart() == "TYPE") {
                	String type = getStringBetweenElements(eventReader);
                	// The text must match a DecisionVariableType constant name exactly, since
                	// Enum.valueOf throws IllegalArgumentException otherwise.
                	dv.setType(DecisionVariable.DecisionVariableType.valueOf(type));
                }
                else if (dvElement.getName().getLocalPart() == "SOURCE" && exampleConstraint != null) {
					HashSet<DomainConstraint> source = parseSource(eventReader, exampleConstraint);
					dv.addSource(source);
                }
                else if (dvElement.getName().getLocalPart() == "VALUE") {
                	// Each VALUE starts a new Assignment bound to this variable, with an empty
                	// value and utility 0.0, which its children then fill in.
                	Assignment newAssignment = new Assignment(dv,"",0.0);
                	event = eventReader.nextEvent();
	                while (!event.isEndElement())
	                {
	                    if (event.isStartElement())
	                    {
	                    	StartElement valueElement = event.asStartElement();
	                        if (valueElement.getName().getLocalPart() == "VALUE-NAME") {
	                        	String name = getStringBetweenElements(eventReader);
	                        	newAssignment.setDecisionValue(name);
	                        	// The map keys are built when VALUE-NAME is read, from the
	                        	// variable's ID and name at that moment. A variable with ID "x1",
	                        	// name "color" and value "red" is stored under "x1--red" and
	                        	// "color--red". DECISION-NAME and ID therefore have to come before
	                        	// the VALUE elements, and a repeated key replaces the earlier
	                        	// assignment.
	                        	idAssignmentMap.put(dv.getID()+"--"+name, newAssignment);
	                        	nameAssignmentMap.put(dv.getName()+"--"+name, newAssignment);
	                        }
	                        else if (valueElement.getName().getLocalPart() == "VALUE-UTILITY") {
	                        	String utility = getStringBetweenElements(eventReader);
	                        	newAssignment.setUtility(NumUtils.getDoublefromString(utility));
	                        }
	                        else if (valueElement.getName().getLocalPart() == "IS-DUMMY") {
	                        	String dummy = getStringBetweenElements(eventReader);
	                        	newAssignment.setPlaceHolder(NumUtils.getBooleanfromString(dummy));
	                        }
	                        else if (valueElement.getName().getLocalPart() == "ID") {
	                        	String id = getStringBetweenElements(eventReader);
	                        	newAssignment.setID(id);
	                        }
	                    }
	                	event = eventReader.nextEvent();
	                }
	                // The assignment joins the domain once all its children are read, whether or
	                // not it had a VALUE-NAME.
	                dv.addDomainAssignment(newAssignment);
                }
                else if (dvElement.getName().getLocalPart() == "GUARD") {
                	String guardVariable 	= "";
                	String guardValue 		= "";
            		String guardID 			= "";
                	event = eventReader.nextEvent();
	                while (!event.isEndElement())
	                {
	                    if (event.isStartElement())
	                    {
	                    	StartElement valueElement = event.asStartElement();
	                        if (valueElement.getName().getLocalPart() == "GUARD-VARIABLE") {
	                        	guardVariable = getStringBetweenElements(eventReader);
	                        }
	                        else if (valueElement.getName().getLocalPart() == "GUARD-VALUE") {
	                        	guardValue = getStringBetweenElements(eventReader);
	                        }
                                    	else if (valueElement.getName().getLocalPart() == "ID") {
	                        	guardID = getStringBetweenElements(eventReader);
	                        }
	                    }
	                	event = eventReader.nextEvent();
	                }
	                // Guards on a variable are built as in parseEpisode: a fresh DecisionVariable
	                // from the guard text, the guard value, utility 0.0 and an optional ID.
	                Assignment newGuard = new Assignment(new DecisionVariable(guardVariable,""),guardValue,0.0);
	                if(!guardID.isEmpty()) {
	                	newGuard.setID(guardID);
	                }
	                dv.addGuard(newGuard);
                }
                else if (dvElement.getName().getLocalPart() == "GUARD-VARIABLE") {
                	singleGuardVariable = getStringBetweenElements(eventReader);
                }
                else if (dvElement.getName().getLocalPart() == "GUARD-VALUE") {
                	singleGuardValue = getStringBetweenElements(eventReader);
                }
	            else {
	            	skipElement(eventReader);
	            }
            }
        	event = eventReader.nextEvent();
        }
        
        // force the single guard
        if(!singleGuardVariable.isEmpty() && !singleGuardValue.isEmpty()) {
        	// Top-level GUARD-VARIABLE and GUARD-VALUE give one more guard, and only when both are
        	// non-empty.
        	Assignment newGuard = new Assignment(new DecisionVariable(singleGuardVariable,""),singleGuardValue,0.0);
        	dv.addGuard(newGuard);
        }
        
        newCCTP.addDecisionVariable(dv);
	}
	
	/**
	 * Parses the source constraints of a decision variable
	 * 
	 * @param eventReader
	 * @param exampleConstraint	constraint used to parse each source entry
	 * @throws XMLStreamException
	 */
	public static HashSet<DomainConstraint> parseSource(XMLEventReader eventReader, DomainConstraint exampleConstraint) throws XMLStreamException {  
        // Gathers the constraints under one SOURCE element. Any child whose local name contains
        // CONSTRAINT is handed to the prototype's parseXMLRepresentation, which reads that child
        // from the same reader; every other child is skipped. Null results are dropped, and the
        // HashSet keeps one copy of constraints that are equal.
        XMLEvent event = eventReader.nextEvent();
        HashSet<DomainConstraint> constraints = new HashSet<DomainConstraint>();
        
        // parse the elements
        while (!event.isEndElement())
        {
            if (event.isStartElement())
            {
            	StartElement element = event.asStartElement();
            	if(element.getName().getLocalPart().contains("CONSTRAINT")) {
            		
            		// parse the constraint
            		DomainConstraint constraint = exampleConstraint.parseXMLRepresentation(eventReader);
            		if (constraint != null) {
            			constraints.add(constraint);
            		}
            	}
            	else {
	            	skipElement(eventReader);
            	}
            }
        	event = eventReader.nextEvent();
        }
        
        // An empty SOURCE gives an empty set, not null.
        return constraints;
	}
	
	/**
	 * Parses an all diff constraint node
	 * 
	 * @param eventReader
	 * @param newCCTP
	 * @throws XMLStreamException
	 */
	public static void parseAllDiffConstraint(XMLEventReader eventReader, CCTP newCCTP) throws XMLStreamException {  
        // Collects the variables of an all-different constraint by ID only. Each VARIABLE becomes
        // a new DecisionVariable whose second argument is the fixed text Temp, so these objects
        // carry the ID but none of the parsed variable's domain.
        XMLEvent event = eventReader.nextEvent();
        AllDiffConstraint constraint = new AllDiffConstraint();
        
        // parse the elements
        while (!event.isEndElement())
        {
            if (event.isStartElement())
            {
            	StartElement dvElement = event.asStartElement();
            	if(dvElement.getName().getLocalPart() == "VARIABLE") {
            		String variable_id = getStringBetweenElements(eventReader);
            		DecisionVariable variable = new DecisionVariable(variable_id, "Temp");	// assume id is unique
            		constraint.addVariable(variable);
            	}
            	else if (dvElement.getName().getLocalPart() == "ID") {
            		String constraint_id = getStringBetweenElements(eventReader);
            		constraint.setID(constraint_id);
            	}
	            else {
	            	skipElement(eventReader);
	            }
            }
        	event = eventReader.nextEvent();
        }        
        
        // add the constraint
        newCCTP.addGlobalConstraint(constraint);
	}
	
	/**
	 * Parses a path constraint node
	 * 
	 * @param eventReader
	 * @param newCCTP
	 * @throws XMLStreamException
	 */
	public static void parsePathConstraint(XMLEventReader eventReader, CCTP newCCTP) throws XMLStreamException {  
        // Builds a path constraint from five kinds of child: plain VARIABLE entries, a
        // START-VARIABLE, ASSIGNMENT-VARIABLE-PAIR and ADDITIONAL-GUARD mappings, and an ID. Every
        // variable is a new DecisionVariable made from the ID text, with a fixed second argument
        // that differs by role.
        XMLEvent event = eventReader.nextEvent();
        PathConstraint constraint = new PathConstraint();
        
        // parse the elements
        while (!event.isEndElement())
        {
            if (event.isStartElement())
            {
            	StartElement dvElement = event.asStartElement();
            	if(dvElement.getName().getLocalPart() == "VARIABLE") {
            		String variable_id = getStringBetweenElements(eventReader);
            		DecisionVariable variable = new DecisionVariable(variable_id, "Temp");	// assume id is unique
            		constraint.addVariable(variable);
            	}
            	else if (dvElement.getName().getLocalPart() == "START-VARIABLE") {
            		String variable_id = getStringBetweenElements(eventReader);
            		DecisionVariable variable = new DecisionVariable(variable_id, "Start");
            		// A second START-VARIABLE calls set_start_variable again, in document order.
            		constraint.set_start_variable(variable);
            	}        	
            	else if (dvElement.getName().getLocalPart() == "ASSIGNMENT-VARIABLE-PAIR") {
            		String assignment_variable_id 		= "";
            		String assignment_variable_value 	= "";
            		String target_variable_id 			= "";
                	event = eventReader.nextEvent();
	                while (!event.isEndElement())
	                {
	                    if (event.isStartElement())
	                    {
	                    	StartElement valueElement = event.asStartElement();
	                        if (valueElement.getName().getLocalPart() == "ASSIGNMENT-VARIABLE") {
	                        	assignment_variable_id = getStringBetweenElements(eventReader);
	                        }
	                        else if (valueElement.getName().getLocalPart() == "ASSIGNMENT-VALUE") {
	                        	assignment_variable_value = getStringBetweenElements(eventReader);
	                        }
	                        else if (valueElement.getName().getLocalPart() == "TARGET-VARIABLE") {
	                        	target_variable_id = getStringBetweenElements(eventReader);
	                        }
	                    }
	                	event = eventReader.nextEvent();
	                }           	

            		// Each pair maps an assignment (variable ID plus value, utility 0.0) to a
            		// target variable. All three parts come from the same pair element and stay
            		// empty strings when absent.
            		Assignment assignment = new Assignment(new DecisionVariable(assignment_variable_id,""),assignment_variable_value,0.0);
	                DecisionVariable variable = new DecisionVariable(target_variable_id, "TARGET-DV");	// assume id is unique
            		constraint.add_assignment_variable_mapping(assignment, variable);
            	}
            	else if (dvElement.getName().getLocalPart() == "ADDITIONAL-GUARD") {
            		String guard_variable_id 		= "";
            		String guard_variable_value 	= "";
            		String target_variable_id 		= "";
                	event = eventReader.nextEvent();
	                while (!event.isEndElement())
	                {
	                    if (event.isStartElement())
	                    {
	                    	StartElement valueElement = event.asStartElement();
	                        if (valueElement.getName().getLocalPart() == "GUARD-VARIABLE") {
	                        	guard_variable_id = getStringBetweenElements(eventReader);
	                        }
	                        else if (valueElement.getName().getLocalPart() == "GUARD-VALUE") {
	                        	guard_variable_value = getStringBetweenElements(eventReader);
	                        }
	                        else if (valueElement.getName().getLocalPart() == "TARGET-VARIABLE") {
	                        	target_variable_id = getStringBetweenElements(eventReader);
	                        }
	                    }
	                	event = eventReader.nextEvent();
	                }
            		Assignment assignment = new Assignment(new DecisionVariable(guard_variable_id,""),guard_variable_value,0.0);
	                DecisionVariable variable = new DecisionVariable(target_variable_id, "TARGET-DV");	// assume id is unique
            		// The additional guard is passed the other way round from the pair mapping:
            		// the target variable first and the guarding assignment second.
            		constraint.add_additional_guard(variable, assignment);
            	}
            	else if (dvElement.getName().getLocalPart() == "ID") {
            		String constraint_id = getStringBetweenElements(eventReader);
            		constraint.setID(constraint_id);
            	}
	            else {
	            	skipElement(eventReader);
	            }
            }
        	event = eventReader.nextEvent();
        }        
        
        // add the constraint
        newCCTP.addGlobalConstraint(constraint);
	}
	
	/**
     * Parses a conflict node
     * @param eventReader 
     * @param newCCTP
     * @throws XMLStreamException
     */
	public static void parseConflict(XMLEventReader eventReader, CCTP newCCTP) throws XMLStreamException {  
        // Reads one CONFLICT node made of ASSIGNMENT children. Each assignment's VARIABLE, VALUE
        // and optional ID become one Assignment in the conflict, and unknown children at either
        // level are skipped.
        XMLEvent event = eventReader.nextEvent();
        Conflict conflict = new Conflict();

        // parse the elements
        while (!event.isEndElement())
        {
            if (event.isStartElement())
            {
            	StartElement dvElement = event.asStartElement();
            	if(dvElement.getName().getLocalPart() == "ASSIGNMENT") {
                	String variable 	= "";
                	String value 		= "";
                	String id 			= "";
                	event = eventReader.nextEvent();
	                while (!event.isEndElement())
	                {
	                    if (event.isStartElement())
	                    {
	                    	StartElement valueElement = event.asStartElement();
	                        if (valueElement.getName().getLocalPart() == "VARIABLE") {
	                        	variable = getStringBetweenElements(eventReader);
	                        }
	                        else if (valueElement.getName().getLocalPart() == "VALUE") {
	                        	value = getStringBetweenElements(eventReader);
	                        }
	                        else if (valueElement.getName().getLocalPart() == "ID") {
	                        	id = getStringBetweenElements(eventReader);
	                        }
	                        else {
	                        	skipElement(eventReader);
	                        }
	                    }
	                	event = eventReader.nextEvent();
	                }              
	                // As with guards, a conflicting assignment gets a fresh DecisionVariable made
	                // from the VARIABLE text and a utility of 0.0.
	                Assignment conflictingAssignment = new Assignment(new DecisionVariable(variable,""),value,0.0);
	                if(!id.isEmpty()) {conflictingAssignment.setID(id);}
	                conflict.addAssignment(conflictingAssignment);
            	}
            	else {
	            	skipElement(eventReader);
            	}
            }
        	event = eventReader.nextEvent();
        }        
        // The conflict is added even when it holds no assignments.
        newCCTP.addInitialConflict(conflict);
	}
	
	/**
	 * Parses auxiliary elements (e.g., variables, events, etc.)
	 * 
	 * @param eventReader
	 * @param newCCTP
	 * @throws XMLStreamException
	 */
	public static void parseAuxElements(XMLEventReader eventReader, CCTP newCCTP) throws XMLStreamException{ 
		// Registers bare IDs listed under an auxiliary node. Each EVENT, CONSTRAINT or VARIABLE
		// child gives a new object built only from its text, added to the matching auxiliary list
		// of the model; other children are skipped.
		XMLEvent event = eventReader.nextEvent();
        
        // parse the elements
        while (!event.isEndElement())
        {
        	if (event.isStartElement())
        	{
        		StartElement eventElement = event.asStartElement();
        		String elementName = eventElement.getName().getLocalPart();
        		if (elementName == "EVENT") {
        			String eventID = getStringBetweenElements(eventReader);
        			// Auxiliary events get an empty name; only the ID text comes from the file.
        			newCCTP.addAuxEvent(new Event(eventID, ""));
        		}
        		else if (elementName == "CONSTRAINT") {
        			String constraintID = getStringBetweenElements(eventReader);
        			newCCTP.addAuxConstraint(new Constraint(constraintID));
        		}
        		else if (elementName == "VARIABLE") {
        			String variableID = getStringBetweenElements(eventReader);
        			newCCTP.addAuxVariable(new DecisionVariable(variableID, ""));
        		}
	            else {
	            	skipElement(eventReader);
	            }
        	}
        	event = eventReader.nextEvent();
        }
	}
	
	/**
	 * Skips the element whose start was just read, with all it holds, up to its own end element
	 * 
	 * @param eventReader
	 * @throws XMLStreamException
	 */
	public static void skipElement(XMLEventReader eventReader) throws XMLStreamException {
		// Counts nesting from 1 because the caller has already read the start tag; inner start
		// tags raise the count and end tags lower it. For <A><B/>x</A> read after <A>: B's start
		// gives 2, B's end gives 1, and A's end gives 0, so the loop stops with the reader just
		// past </A>.
		int depth = 1;
		while (depth > 0) {
			XMLEvent event = eventReader.nextEvent();
			if (event.isStartElement()) {depth++;}
			else if (event.isEndElement()) {depth--;}
		}
	}
	
	/**
     * Extracts a string between both elements
     * @param eventReader 
     * @throws XMLStreamException
     */
	public static String getStringBetweenElements(XMLEventReader eventReader) throws XMLStreamException{ 
		// Called right after a start tag. It joins every non-tag event up to the first end tag and
		// consumes that end tag, so the caller's loop resumes after the element. Text split over
		// several character events is concatenated, surrounding whitespace is kept, and <ID></ID>
		// gives the empty string.
		XMLEvent event = eventReader.nextEvent();
		StringBuilder value = new StringBuilder();
        while (!event.isEndElement())
        {
	        if (!event.isStartElement())
	        {
	        	// Every event that is not a start tag is read as characters. A nested child's
	        	// start tag is passed over, its text is included, and its end tag ends the read
	        	// early.
	        	value.append(event.asCharacters().getData());
	        }
        	event = eventReader.nextEvent();
        }
        return value.toString();
	}
	
	/** 
	 * Extracts the first character data from all elements in the node list
	 *
	 * @param nodes 			only the first element in the list is processed
	 */
	public static String getFirstCharacterDataFromElements(NodeList nodes){
		// Only the first node is used, whatever the list length; an empty list yields the empty
		// string.
		if (nodes.getLength() > 0){
	
			Node node = nodes.item(0);			
		    return ParserUtils.getCharacterDataFromElement(node);
		 }
	
		return "";
	}
	
	/** 
	 * Extracts the first primitive data from all elements in the node list
	 *
	 * @param nodes 			only the first element in the list is processed
	 */
	public static String getPrimitiveFromElements(NodeList nodes){
		
		// Same rule: only the first node is read, and an empty list gives the empty string.
		if (nodes.getLength() > 0){
	
			Node node = nodes.item(0);			
		    return ParserUtils.getPrimitiveFromElement(node);
		 }
	
		return "";
	}

	/** 
	 * Extracts the character data from an element
	 *
	 * @param node 				input node
	 */
	public static String getCharacterDataFromElement(Node node){
    	
		// The node is cast to Element, so passing any other kind of node throws
		// ClassCastException. Only the first child is examined: <NAME>abc</NAME> gives abc, while
		// an element with no child, or whose first child is another element, gives the empty
		// string. A comment as first child also counts, since DOM comments are CharacterData.
		Element e = (Element) node;
		Node child = e.getFirstChild();
		
	    if (child instanceof CharacterData) {
	      CharacterData cd = (CharacterData) child;
	      return cd.getData();       
	    }
    	 
	    return "";
	}	
	
	/** 
	 * Extracts the primitive activity from an element
	 *
	 * @param node 				input node
	 */
	public static String getPrimitiveFromElement(Node node){
	
		// Same steps as getCharacterDataFromElement: the text of the first child when it is
		// character data, otherwise the empty string.
		Element e = (Element) node;
		Node child = e.getFirstChild();

		
	    if (child instanceof CharacterData) {
	      CharacterData cd = (CharacterData) child;
	      
	      return cd.getData();
	    
	    }  
	    
	    return "";
	}		
	
	/**
	 * Sets the shared prototype used by parseDV for SOURCE children. It must be called before
	 * decision variables are parsed, and passing null turns SOURCE handling off again.
	 */
	public static void setSemanticConstraint(DomainConstraint constraint) {
		exampleConstraint = constraint;
	}
}
