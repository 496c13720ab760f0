package io;

import cctp.AllDiffConstraint;
import cctp.Assignment;
import cctp.CCTP;
import cctp.Constraint;
import cctp.DecisionVariable;
import cctp.Episode;
import cctp.Episode.EpisodeType;
import cctp.Event;
import cctp.GlobalConstraint;
import cctp.PathConstraint;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import utils.Routing;

import vrp.GoalGroup;

public class IO_VRP {

    public static CCTP loadVRPFromFile(String filename) {
        CCTP cctp = IO_CCTP.loadCCTPFromFile(filename);

        initializeCCTPVRP(cctp,null,null);

        return cctp;
    }

    public static boolean saveVRP(CCTP cctp, String filename) {
        return saveVRP(cctp, filename, false,false);
    }

    public static boolean saveVRP(CCTP cctp, String filename, boolean asIs,boolean expanded) {

        // try-with-resources closes the writer on both paths. An IOException is printed and
        // reported as false.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filename))) {
            return writeVRP(cctp, writer,asIs,expanded);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    public static boolean writeVRP(CCTP cctp, BufferedWriter writer, boolean asIs, boolean expanded) throws IOException {
        // With expanded set, the whole problem is written through IO_CCTP, aux parts included.
        // Otherwise aux variables, constraints and events are filtered out, so the file holds only
        // the original model.
        if(expanded) {
            return IO_CCTP.writeCCTP(cctp, writer,asIs);
        }

        writer.write("<CCTP>\n");
        /*
        static function to write episode info to a CCTP file writer
        will skip over any auxillary contraints
         */
        WriterUtils.writeCCTPHeader(cctp, writer);

        HashSet<DecisionVariable> original_variables = new HashSet<>(cctp.getDecisionVariables().values());
        original_variables.removeAll(cctp.getAuxVariables());
        WriterUtils.writeDecisionVariables(original_variables, writer);

        HashSet<GlobalConstraint> original_gcs = new HashSet<>(cctp.getGlobalConstraints().values());
        original_gcs.removeAll(cctp.getAuxConstraints());
        WriterUtils.writeGlobalConstraints(original_gcs, writer);

        // write the episodes and events
        HashSet<Episode> original_episodes = new HashSet<>(cctp.getEpisodes().values());
        // addAuxEpisode stores aux episodes among the aux constraints, so this filter drops them.
        original_episodes.removeAll(cctp.getAuxConstraints());
        // The events returned here are passed on to writeEvents, so episodes must be written
        // before events.
        HashSet<Event> activeEvents = WriterUtils.writeEpisodes(original_episodes, writer,asIs);
        HashSet<Event> original_events = new HashSet<>(cctp.getEvents().values());
        original_events.removeAll(cctp.getAuxEvents());
        WriterUtils.writeEvents(original_events, activeEvents, writer,asIs);

        // write information for initialization of the location distances, asset
        // performances, and asset locations
        WriterUtils.writeAsset(cctp.getAssets(), cctp.getVehiclePerformances(), cctp.getVehicleLocations(), writer);
        WriterUtils.writeLocations(cctp.getLocations(), writer);

        // write the initial conflicts
        WriterUtils.writeConflicts(cctp.getInitialConflicts(), writer);

        writer.write("</CCTP>");

        return true;
    }

    /**
     * method to initialize a vehicle routing problem that has distance and
     * performance data included in the CCTP file format auxillary constraints/variable have been introduced based on these data
     * to solve CCTP problems, this method needs to be called and CCTP problem
     * needs to be reinitialized
     */
    public static void initializeCCTPVRP(CCTP problem, Event tripStart, Event tripEnd) {

        // Null trip events fall back to the problem's own start and end events; loadVRPFromFile
        // relies on this.
        if (tripStart == null) {
            tripStart = problem.getStartEvent();
        }
        if (tripEnd == null) {
            tripEnd = problem.getEndEvent();
        }

        // remove aux constraints
        for (DecisionVariable variable : problem.getAuxVariables()) {
            problem.removeDecisionVariable(variable);
        }

        for (Constraint constraint : problem.getAuxConstraints()) {
            if (constraint instanceof Episode) {
                problem.removeEpisode((Episode) constraint);
            } else if (constraint instanceof GlobalConstraint) {
                problem.removeGlobalConstraint(constraint.getID());
            }
        }

        // reset everything
        problem.clearAuxVariables();
        problem.clearAuxConstraints();
        problem.clearAuxEvents();
        problem.clearUnusedEvents();

        // initialize runs once on the stripped problem before the goal scan, and again once all
        // aux structures exist.
        problem.initialize();

        // find all the episodes with goals/customers
        // these are the episodes to be covered by vehicles
        HashSet<Episode> goal_episodes = new HashSet<>();
        // Only episodes with a goal are treated as customers to be routed.
        for (Episode episode : problem.getEpisodes().values()) {
            if (episode.getGoal() != null) {
                goal_episodes.add(episode);
            }
        }

        // group episodes with conflicting guards together
        // these groups of episodes cannot be assigned to the same vehicle for
        // execution
        HashMap<GoalGroup, DecisionVariable> competingGoalGroups = new HashMap<>();
        HashMap<GoalGroup, String> goalGroupNames = new HashMap<>();
        HashMap<GoalGroup, HashSet<Assignment>> goalGroupGuards = new HashMap<>();

        for (Episode goal : goal_episodes) {
            boolean grouped = false;

            // check if episode can join an existing goal group
            for (GoalGroup competingGoalGroup : competingGoalGroups.keySet()) {
                // assuming there is a group variable to group with
                DecisionVariable groupVariable = competingGoalGroups.get(competingGoalGroup);

                if (groupVariable != null) {

                    // check if goal and the goal group shares the same guard variable
                    Assignment competing_assignment = null;
                    for (Assignment guard : goal.getGuards()) {
                        if (guard.getDecisionVariable().equals(groupVariable)) {
                            competing_assignment = guard;
                            break;
                        }
                    }
                    // A goal joins a group that has a variable only if two things hold. One of its
                    // guards must assign that variable, and no member of the group may be guarded
                    // by that very assignment. Members thus hold pairwise different values of the
                    // group variable. Example: with a group {G1 guarded by x=a}, a goal guarded by
                    // x=b joins, while a goal guarded by x=a does not.
                    if (competing_assignment == null) {
                        // no competing assignment, try the next group
                        continue;
                    }

                    // if the competing assignment exists, check other episodes in the group, whether one of them share the same assignment
                    boolean consistent = false;
                    for (Episode competingGoal : competingGoalGroup.getGoals()) {
                        if (competingGoal.getGuards().contains(competing_assignment)) {
                            consistent = true;
                            break;
                        }
                    }
                    if (consistent) {
                        // try the next group
                        continue;
                    }

                    // this is a valid goal group, can add the new episode
                    competingGoalGroups.remove(competingGoalGroup);
                    goalGroupNames.remove(competingGoalGroup);
                    goalGroupGuards.remove(competingGoalGroup);

                    competingGoalGroup.addGoal(goal);

                    // add the group back to the map
                    competingGoalGroups.put(competingGoalGroup, groupVariable);
                    goalGroupNames.put(competingGoalGroup, groupVariable.getName());
                    goalGroupGuards.put(competingGoalGroup, groupVariable.getGuards());
                    grouped = true;
                } else {

                    // no group regulating assignments yet
                    // test whether guards are in conflict with the first episode in this goalgroup
                    // TODO no consideration of complex guard assignments yet
                    for (Episode competingGoal : competingGoalGroup.getGoals()) {
                        DecisionVariable competingVariable = consistentAssignments(goal.getGuards(), competingGoal.getGuards());
                        if (competingVariable != null) {
                            groupVariable = competingVariable;
                        }
                        break;
                    }

                    if (groupVariable == null) {
                        // try the next group
                        continue;
                    }

                    // if an acceptable group variable has been found
                    competingGoalGroups.remove(competingGoalGroup);
                    goalGroupNames.remove(competingGoalGroup);
                    goalGroupGuards.remove(competingGoalGroup);

                    // add this goal to the group
                    competingGoalGroup.addGoal(goal);

                    // add the group back to the map
                    competingGoalGroups.put(competingGoalGroup, groupVariable);
                    goalGroupNames.put(competingGoalGroup, groupVariable.getName());
                    goalGroupGuards.put(competingGoalGroup, groupVariable.getGuards());
                    grouped = true;
                }

                // Leaving the keySet loop right after a group has been removed, changed and put
                // back is required. One more step of that iterator after the structural change
                // would throw ConcurrentModificationException.
                if (grouped) {
                    break;
                }
            }

            if (!grouped) {
                // create a new goal group
                GoalGroup competingGoalGroup = new GoalGroup();
                competingGoalGroup.addGoal(goal);
                // A new group starts with a null variable. This sends later candidates into the
                // else branch, which searches for a shared variable.
                competingGoalGroups.put(competingGoalGroup, null);
                // The group name becomes the assignment value that points to this group in the
                // successor variables, and part of the aux variable names. Unguarded goals use
                // their own name. Guarded goals use the variable of the first guard met.
                if (goal.getGuards().isEmpty()) {
                    goalGroupNames.put(competingGoalGroup, goal.getName());
                    goalGroupGuards.put(competingGoalGroup, goal.getGuards());
                } else {
                    // TODO this likely needs to be changed to accomodate complex assignments
                    for (Assignment assignment : goal.getGuards()) {
                        goalGroupNames.put(competingGoalGroup, assignment.getDecisionVariable().getName());
                        goalGroupGuards.put(competingGoalGroup, assignment.getDecisionVariable().getGuards());
                        break;
                    }
                }
            }
        }

        // for each goal group, create an asset variable to represent which
        // vehicle will handle the goal group
        // the domain of this variable is the set of assets
        // the traversal assignments will depend on asset assignments
        HashMap<GoalGroup, HashMap<Assignment, String>> goalGroupAssetAssignmentMap = new HashMap<>();
        for (GoalGroup goalGroup : competingGoalGroups.keySet()) {

            HashMap<Assignment, String> assetAssignmentMap = new HashMap<>();
            // One asset variable per group, with one zero-cost assignment per asset whose value is
            // the asset name. It takes on the guards chosen for the group.
            DecisionVariable goalAsset = addAuxVariable(problem, new DecisionVariable("Asset-" + goalGroupNames.get(goalGroup) + "?"));
            for (String asset : problem.getAssets()) {
                Assignment assetAssignment = new Assignment(goalAsset, asset, 0.0);
                goalAsset.addDomainAssignment(assetAssignment);
                assetAssignmentMap.put(assetAssignment, asset);
            }
            goalAsset.addGuards(goalGroupGuards.get(goalGroup));
            goalGroupAssetAssignmentMap.put(goalGroup, assetAssignmentMap);
        }

        // for each asset, create two successor variables, which represent the
        // successor of the asset start event, and the successor of the goal
        // groups
        // the successor variable of the asset start event, the domains of this
        // variable are the goal groups + asset end event
        // the successor variable of the goal groups, the domains of this
        // variable are the goal group + asset end event
        // the asset + the end event form a dummy node to represent the return
        // to depot event of that asset
        HashMap<String, DecisionVariable> assetStartSuccessorVariableMap = new HashMap<>();

        // keep the start and end events of each asset
        HashMap<String, Event> assetStartEventMap = new HashMap<>();
        HashMap<String, Event> assetEndEventMap = new HashMap<>();

        HashMap<Assignment, GoalGroup[]> assignmentTraversalMap = new HashMap<>();
        for (String asset : problem.getAssets()) {
            // specific variable that says from the beginning of this mission
            // where to go
            DecisionVariable afterStart = addAuxVariable(problem, new DecisionVariable(asset + "-FirstVisit?"));
            assetStartSuccessorVariableMap.put(asset, afterStart);

            Event assetStart = addAuxEvent(problem, new Event(asset + "-Start"));
            Event assetEnd = addAuxEvent(problem, new Event(asset + "-End"));
            problem.assetEventMap.put(asset, new Event[]{assetStart, assetEnd});
            // Index 0 is the asset's start location and index 1 its end location. An asset with no
            // entry here fails with a NullPointerException.
            String[] locations = problem.getVehicleLocations().get(asset);
            assetStart.setLocation(locations[0]);
            assetEnd.setLocation(locations[1]);

            // TODO this is where the interval timings will come into place, initial guess is a zero length interval
            // need to have different options, for example, all assets should start/end at the same time is cumulative optimization 
            addAuxEpisode(problem, new Episode("Start Reference-" + asset, 0, Double.POSITIVE_INFINITY, false, false, tripStart, assetStart, EpisodeType.CONSTRAINT));
            addAuxEpisode(problem, new Episode("Reference connector-" + asset, 0, Double.POSITIVE_INFINITY, false, false, assetStart, assetEnd, EpisodeType.CONSTRAINT));
            addAuxEpisode(problem, new Episode("End Reference-" + asset, 0, Double.POSITIVE_INFINITY, false, false, assetEnd, tripEnd, EpisodeType.CONSTRAINT));

            assetStartEventMap.put(asset, assetStart);
            assetEndEventMap.put(asset, assetEnd);

            // Choosing this value means the asset visits no group, so both of its traversal slots
            // are null. The value string equals the return-to-end value offered by group successor
            // variables for the same asset.
            Assignment startToEnd = new Assignment(afterStart, asset + "-" + locations[1], 0.0);
            afterStart.addDomainAssignment(startToEnd);
            assignmentTraversalMap.put(startToEnd, new GoalGroup[2]);
            problem.assignmentAssetMap.put(startToEnd, asset);
        }

        // create successor variable for each goal group
        // each goal group can be the successor goal group of
        // the start event of the asset
        // need to consider the possibility of a goal group not being visited at
        // all as the asset variable says that the group is assigned to an asset
        // but it might not depart from one of the start event
        HashMap<GoalGroup, HashSet<Assignment>> goalIncomingAssignmentMap = new HashMap<>();
        HashMap<GoalGroup, DecisionVariable> goalSuccessorVariableMap = new HashMap<>();
        for (GoalGroup goalGroup : competingGoalGroups.keySet()) {
            // The domain holds a return to each asset's end plus a move to every other group. A
            // group is never its own successor.
            DecisionVariable afterThisGoalGroup = addAuxVariable(problem, new DecisionVariable("Successor-" + goalGroupNames.get(goalGroup) + "?"));
            afterThisGoalGroup.addGuards(goalGroupGuards.get(goalGroup));
            goalSuccessorVariableMap.put(goalGroup, afterThisGoalGroup);

            HashMap<Assignment, String> assetAssignmentMap = goalGroupAssetAssignmentMap.get(goalGroup);
            for (Assignment assetAssignment : assetAssignmentMap.keySet()) {
                String asset = assetAssignmentMap.get(assetAssignment);
                String[] locations = problem.getVehicleLocations().get(asset);

                DecisionVariable assetStart = assetStartSuccessorVariableMap.get(asset);
                Event assetStartEvent = assetStartEventMap.get(asset);
                Event assetEndEvent = assetEndEventMap.get(asset);

                Assignment fromAssetStart2Goal = new Assignment(assetStart, goalGroupNames.get(goalGroup), 0.0);
                assetStart.addDomainAssignment(fromAssetStart2Goal);

                // Same value string as the asset's startToEnd assignment, but on the group's own
                // successor variable.
                Assignment goToAssetEnd = new Assignment(afterThisGoalGroup, asset + "-" + locations[1], 0.0);
                afterThisGoalGroup.addDomainAssignment(goToAssetEnd);

                problem.assignmentAssetMap.put(fromAssetStart2Goal, asset);
                problem.assignmentAssetMap.put(goToAssetEnd, asset);

                // Slot 0 is the group left and slot 1 the group reached. Null on either side
                // stands for the asset's start or end event.
                assignmentTraversalMap.put(fromAssetStart2Goal, new GoalGroup[]{null, goalGroup});
                assignmentTraversalMap.put(goToAssetEnd, new GoalGroup[]{goalGroup, null});

                if (goalIncomingAssignmentMap.containsKey(goalGroup)) {
                    goalIncomingAssignmentMap.get(goalGroup).add(fromAssetStart2Goal);
                } else {
                    HashSet<Assignment> incomingAssignments = new HashSet<>();
                    incomingAssignments.add(fromAssetStart2Goal);
                    goalIncomingAssignmentMap.put(goalGroup, incomingAssignments);
                }

            }

            // add next task assignments for the other goal groups
            for (GoalGroup next_group : competingGoalGroups.keySet()) {
                if (!next_group.equals(goalGroup)) {
                    Assignment nextGoalGroupAssignment = new Assignment(afterThisGoalGroup, goalGroupNames.get(next_group), 0.0);
                    afterThisGoalGroup.addDomainAssignment(nextGoalGroupAssignment);

                    // add to traversal group
                    assignmentTraversalMap.put(nextGoalGroupAssignment, new GoalGroup[]{goalGroup, next_group});

                    if (goalIncomingAssignmentMap.containsKey(next_group)) {
                        goalIncomingAssignmentMap.get(next_group).add(nextGoalGroupAssignment);
                    } else {
                        HashSet<Assignment> incomingAssignments = new HashSet<>();
                        incomingAssignments.add(nextGoalGroupAssignment);
                        goalIncomingAssignmentMap.put(next_group, incomingAssignments);
                    }
                }
            }
        }

        // create All difference constraint among all the variables
        AllDiffConstraint alldiff = (AllDiffConstraint) addAuxGlobalConstraint(problem, new AllDiffConstraint());
        for (DecisionVariable asset_start : assetStartSuccessorVariableMap.values()) {
            alldiff.addVariable(asset_start);
        }
        for (DecisionVariable successor_variable : goalSuccessorVariableMap.values()) {
            alldiff.addVariable(successor_variable);
        }
        problem.addAuxConstraint(alldiff);

        // create path constraint that links be tween the first goal group to
        // goal group
        // the set of goal group variables that can be the first goal
        for (String asset : problem.getAssets()) {

            // One path constraint per asset, starting at that asset's first-visit variable. Each
            // incoming assignment of a group is linked to that group's successor variable. The
            // successor variable also gets the extra guard that the group is assigned to this
            // asset.
            PathConstraint path = (PathConstraint) addAuxGlobalConstraint(problem, new PathConstraint());
            // create the path constraint for each asset
            DecisionVariable source_variable = assetStartSuccessorVariableMap.get(asset);
            path.set_start_variable(source_variable);

            path.addVariable(source_variable);

            // add other variables
            for (GoalGroup goalGroup : goalIncomingAssignmentMap.keySet()) {
                HashSet<Assignment> incomingAssignments = goalIncomingAssignmentMap.get(goalGroup);

                DecisionVariable goalSuccessorVariable = goalSuccessorVariableMap.get(goalGroup);
                path.addVariable(goalSuccessorVariable);

                for (Assignment incomingAssignment : incomingAssignments) {
                    path.add_assignment_variable_mapping(incomingAssignment, goalSuccessorVariable);
                }

                // for each goal group, need to add correct guards (changing domain according to possible asset assignments)
                HashMap<Assignment, String> assetAssignmentMap = goalGroupAssetAssignmentMap.get(goalGroup);
                for (Assignment assetAssignment : assetAssignmentMap.keySet()) {
                    if (assetAssignmentMap.get(assetAssignment).equals(asset)) {
                        path.add_additional_guard(goalSuccessorVariable, assetAssignment);
                    }
                }
            }

            problem.addAuxConstraint(path);
        }

        problem.assignmentTraversalMap.putAll(assignmentTraversalMap);
        problem.goalGroupAssetAssignmentMap.putAll(goalGroupAssetAssignmentMap);

        // reinitialize the problem
        problem.initialize();

    }

    /**
     * compute the traversal episodes given a set of assignments this function
     * should be called during the search for a solution to the CCTP
     */
    public static void computeTraversals(CCTP problem, Collection<Assignment> assignments) {

        // Without any vehicle performance data, no traversal episodes are added at all.
        if (problem.getVehiclePerformances().isEmpty()) {
            return;
        }

        for (Assignment assignment : assignments) {

            // Only assignments recorded in assignmentTraversalMap by initializeCCTPVRP describe
            // traversals: first visits, moves between groups and returns to the end.
            if (!problem.assignmentTraversalMap.containsKey(assignment)) {
                // not a travesal assignment, ignore
                continue;
            }

            // for each traversal, if it is activated through a episode, it
            // should not be counted
            boolean activatingTraversal = false;
            // An assignment whose activating constraints include an activated Episode gets no
            // traversal.
            for (Constraint constraint : assignment.getActivatingConstraints()) {
                if (constraint instanceof Episode && constraint.isActivated()) {
                    activatingTraversal = true;
                    break;
                }
            }
            if (activatingTraversal) {
                continue;
            }

            // used for intermediate traversals
            // this traversal goes from a group to a group
            GoalGroup[] goalGroups = problem.assignmentTraversalMap.get(assignment);
            HashMap<Assignment, String> assignmentAssetMap = null;
            // goal group departure -> traversal -> goal group end
            // or
            // asset start -> traversal -> goal group end
            // or
            // goal group departure -> traversal -> asset end
            Event startEvent = null;
            Event endEvent = null;
            String startLocation = null;
            String endLocation = null;
            String asset = null;

            HashSet<Assignment> guards = new HashSet<>();
            if (goalGroups[0] != null) {
                // need to find the end event for the start episode of this
                // traversal
                assignmentAssetMap = problem.goalGroupAssetAssignmentMap.get(goalGroups[0]);
                // If several goals of the group are activated, the last one met in iteration sets
                // the start event and location. The guards of all of them are still collected.
                for (Episode fromGoalEpisode : goalGroups[0].getGoals()) {

                    if (fromGoalEpisode.isActivated()) {
                        startEvent = fromGoalEpisode.getToEvent();
                        startLocation = fromGoalEpisode.getGoal().getEndLocation();
                        guards.addAll(fromGoalEpisode.getGuards());
                    }
                }
            } else {
                // start from the first traversal variable of an asset start
                if (problem.assignmentAssetMap.containsKey(assignment)) {
                    // asset start -> traversal -> goal group
                    // need to find the starting location of this asset
                    asset = problem.assignmentAssetMap.get(assignment);
                    String[] locations = problem.getVehicleLocations().get(asset);
                    startLocation = locations[0];
                    Event[] assetEvents = problem.assetEventMap.get(asset);
                    startEvent = assetEvents[0];
                }
            }

            if (goalGroups[1] != null) {
                // goal group departure -> traversal -> goal group end
                // need to find the start event of the end episode of this
                // traversal
                assignmentAssetMap = problem.goalGroupAssetAssignmentMap.get(goalGroups[1]);
                // As above, the last activated goal met sets the end event and location.
                for (Episode toGoalEpisode : goalGroups[1].getGoals()) {
                    if (toGoalEpisode.isActivated()) {

                        endEvent = toGoalEpisode.getFromEvent();
                        endLocation = toGoalEpisode.getGoal().getStartLocation();
                        guards.addAll(toGoalEpisode.getGuards());

                    }
                }
            } else {
                // goal group departure -> traversal -> asset end
                if (problem.assignmentAssetMap.containsKey(assignment)) {
                    // need to find the ending location of this asset
                    asset = problem.assignmentAssetMap.get(assignment);
                    String[] locations = problem.getVehicleLocations().get(asset);
                    endLocation = locations[1];
                    Event[] assetEvents = problem.assetEventMap.get(asset);
                    endEvent = assetEvents[1];
                }
            }

            // Nothing is built while no goal episode on the relevant side is activated, or when
            // the assignment has no recorded asset.
            if (startEvent == null || endEvent == null) {
                continue;
            }

            // Only an asset's own start-to-end assignment has both traversal slots null, so this
            // branch covers an asset going straight from its start location to its end location.
            // Every traversal that touches a goal group sets assignmentAssetMap and takes the
            // flexible branch.
            if (assignmentAssetMap == null && asset != null) {
                // a traversal requiring fixed assets
                double[] transitTime = getTransitTime(startLocation, endLocation, asset, problem);
                Event buffer_event = new Event("Buffer");
                String episodeName = "From " + startLocation + " to " + endLocation;
                startEvent.setLocation(startLocation);
                buffer_event.setLocation(endLocation);
                endEvent.setLocation(endLocation);

                Episode transitStartEnd = addAuxEpisode(problem, new Episode(episodeName, transitTime[0], transitTime[1], false, false, startEvent, buffer_event, EpisodeType.ACTIVITY));
                transitStartEnd.setControllable(false);
                Episode transitStartEndBuffer = addAuxEpisode(problem, new Episode(episodeName + " Buffer", 0, Double.POSITIVE_INFINITY, false, false, buffer_event, endEvent, EpisodeType.CONSTRAINT));
                transitStartEnd.requiredAsset = asset;

                transitStartEnd.addGuard(assignment);
                transitStartEndBuffer.addGuard(assignment);
            } else if (assignmentAssetMap != null) {
                // a flexible traversal, need to find out which assets can do
                // this traversal
                HashSet<Assignment> intersection = new HashSet<>(assignmentAssetMap.keySet());
                // The traversal is built only when exactly one asset assignment of the group is
                // among the given assignments. With none (asset still open) or several, it is
                // skipped in this call.
                intersection.retainAll(assignments);

                // TODO what about hams or evas that can be handled by more than
                // one asset?
                if (intersection.size() != 1) {
                    continue;
                }

                for (Assignment assetAssignment : intersection) {
                    asset = assignmentAssetMap.get(assetAssignment);

                    // if the two events are at the same location, then we connect the two events with an episode
                    // this additional episode gives a finer grain measure on the tardiness of the episodes
                    if (!startLocation.equals(endLocation)) {
                        double[] transitTime = getTransitTime(startLocation, endLocation, asset, problem);

                        Event buffer_event = new Event("Buffer");

                        String episodeName = "From " + startLocation + " to " + endLocation;
                        startEvent.setLocation(startLocation);
                        buffer_event.setLocation(endLocation);
                        endEvent.setLocation(endLocation);

                        Episode transitEpisode = addAuxEpisode(problem, new Episode(episodeName, transitTime[0], transitTime[1], false, false, startEvent, buffer_event, EpisodeType.ACTIVITY));
                        transitEpisode.setControllable(false);
                        Episode buffer = addAuxEpisode(problem, new Episode(episodeName + " Buffer", 0, Double.POSITIVE_INFINITY, false, false, buffer_event, endEvent, EpisodeType.CONSTRAINT));

                        transitEpisode.addGuard(assignment);
                        transitEpisode.addGuard(assetAssignment);
                        transitEpisode.addGuards(guards);

                        buffer.addGuard(assignment);
                        buffer.addGuard(assetAssignment);
                        buffer.addGuards(guards);
                        transitEpisode.requiredAsset = asset;

                    } else {
                        Episode seq = addAuxEpisode(problem, new Episode("seq", 0, Double.POSITIVE_INFINITY, false, false, startEvent, endEvent, EpisodeType.CONSTRAINT));
                        // set the guards for this traversal
                        seq.addGuard(assignment);
                        seq.addGuard(assetAssignment);
                        seq.addGuards(guards);
                    }
                }
            }
        }
    }

    public static DecisionVariable addAuxVariable(CCTP problem, DecisionVariable variable) {
        problem.addDecisionVariable(variable);
        problem.addAuxVariable(variable);

        return variable;
    }

    public static Episode addAuxEpisode(CCTP problem, Episode episode) {
        problem.addEpisode(episode);
        problem.addAuxConstraint(episode);
        return episode;
    }

    public static GlobalConstraint addAuxGlobalConstraint(CCTP problem, GlobalConstraint constraint) {
        problem.addGlobalConstraint(constraint);
        problem.addAuxConstraint(constraint);
        return constraint;
    }

    public static Event addAuxEvent(CCTP problem, Event event) {
        problem.addAuxEvent(event);
        return event;
    }

    /**
     * This method finds a potential decision variable involved in conflicts
     * between the two assignments returns null if no conflicts exist
     *
     * @param assignments1
     * @param assignments2
     * @return the conflicting decision variable, or null
     */
    public static DecisionVariable consistentAssignments(Collection<Assignment> assignments1, Collection<Assignment> assignments2) {
        HashSet<Assignment> allAssignments = new HashSet<>(assignments1);
        allAssignments.addAll(assignments2);

        HashSet<DecisionVariable> assignedVariables = new HashSet<>();

        for (Assignment assignment : allAssignments) {
            if (assignedVariables.contains(assignment.getDecisionVariable())) {
                return assignment.getDecisionVariable();
            }
            assignedVariables.add(assignment.getDecisionVariable());
        }

        return null;
    }

    /**
     * @return an array of two elements, index 0 = min transit time, index 1 = max transit time
     */
    public static double[] getTransitTime(String startLocation, String endlocation, String asset, CCTP problem) {
        // This fallback of [0.0, 0.1] is returned when speed data or either location is missing.
        // Only missing speed data is reported.
        double[] transitTime = {0.0, 0.1};

        double[] speed = problem.getVehiclePerformances().get(asset);

        double[] startLoc = problem.getLocations().get(startLocation);
        double[] endLoc = problem.getLocations().get(endlocation);

        if (speed == null) {
            System.err.println("Cannot find speed data for asset " + asset);
        } else if (startLoc == null) {
            return transitTime;
        } else if (endLoc == null) {
            return transitTime;
        } else {
            transitTime = Routing.getDirectTransitTime(startLoc, endLoc, speed);
        }

        return transitTime;
    }
}
