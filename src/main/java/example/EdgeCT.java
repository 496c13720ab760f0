/*
 * Builds a temporal problem in memory for an FTP transfer followed by a VOIP call and saves it as
 * a TPN file. main creates start and end events and adds constraint episodes between events. It
 * adds two activity episodes that each carry a JSON flow description. Every episode goes onto one
 * CCTP object, and that object is written out only after all of them are added.
 */
package example;

import cctp.CCTP;
import cctp.Episode;
import cctp.Episode.EpisodeType;
import cctp.Event;

import io.IO_CCTP;

public class EdgeCT {

	public static void main(String[] args) {
	
        // Every event and episode below is registered on this one object before it is saved.
        CCTP newProblem = new CCTP("FTP Transfer");
         
        // Add start and end events
        Event start = new Event("Start");
        Event end = new Event();
        // start and end become the problem's boundary events, and other events reach them only
        // through episodes.
        newProblem.setStartEvent(start);
        newProblem.setEndEvent(end);

        // Create other events
        Event ftp_start = new Event();
        Event ftp_end = new Event();
        Event voip_start = new Event();
        Event voip_end = new Event();

        // Add constraints
        newProblem.addEpisode(new Episode("Temporal Constraint", 0, Double.POSITIVE_INFINITY, false, false, start, ftp_start, EpisodeType.CONSTRAINT));
        // Links start to voip_start with the numbers 5 and 10, while the constraint above leaves
        // ftp_start open, from 0 to positive infinity.
        newProblem.addEpisode(new Episode("Temporal Constraint", 5, 10, false, false, start, voip_start, EpisodeType.CONSTRAINT));
	   
        // JSON with an initial_flows object whose values nest two levels of string keys over
        // arrays of flow records; the two FTP records are identical apart from their inner keys.
        String ftpDesctiption = "{\"initial_flows\": {"
                +"\"12\": {\"5\":[{\"flow_group_id\": 1005, \"flow_class\": 5, \"num_flows\": 1, \"num_flows_stddev\": 0, \"num_flows_disttype\": \"NORMAL\", \"priority\" : 100.0, "+
                "\"bandwidth_mean\": 4900000, \"bandwidth_stddev\": 1500, \"bandwidth_disttype\": \"NORMAL\", "+
                "\"loss_mean\": 0.03, \"loss_stddev\": 0.001, \"loss_disttype\": \"EXPONENTIAL\", "+
                "\"delay_mean\": 100000, \"delay_stddev\": 20000, \"delay_disttype\": \"NORMAL\"}],"+
                 "\"7\":[{\"flow_group_id\": 1005, \"flow_class\": 5, \"num_flows\": 1, \"num_flows_stddev\": 0, \"num_flows_disttype\": \"NORMAL\", \"priority\" : 100.0, "+
                 "\"bandwidth_mean\": 4900000, \"bandwidth_stddev\": 1500, \"bandwidth_disttype\": \"NORMAL\", "+
                 "\"loss_mean\": 0.03, \"loss_stddev\": 0.001, \"loss_disttype\": \"EXPONENTIAL\", "+
                 "\"delay_mean\": 100000, \"delay_stddev\": 20000, \"delay_disttype\": \"NORMAL\"}]}"+
                 "}}";
        // Same record layout as the FTP text, with the outer and inner keys swapped between its
        // two entries.
        String voipDesctiption = "{\"initial_flows\": {\"7\": {\"5\": [{\"flow_group_id\": 1012, \"flow_class\": 12, \"num_flows\": 1, \"num_flows_stddev\": 0, \"num_flows_disttype\": \"NORMAL\", \"priority\" : 10.0, "+
                "\"bandwidth_mean\": 200000, \"bandwidth_stddev\": 1500, \"bandwidth_disttype\": \"NORMAL\", "+
                "\"loss_mean\": 0.03, \"loss_stddev\": 0.001, \"loss_disttype\": \"EXPONENTIAL\", "+
                "\"delay_mean\": 75000, \"delay_stddev\": 20000, \"delay_disttype\": \"NORMAL\"}]},"+
                 "\"5\": {\"7\": [{\"flow_group_id\": 1012, \"flow_class\": 12, \"num_flows\": 1, \"num_flows_stddev\": 0, \"num_flows_disttype\": \"NORMAL\", \"priority\" : 10.0, "+
                 "\"bandwidth_mean\": 200000, \"bandwidth_stddev\": 1500, \"bandwidth_disttype\": \"NORMAL\", "+
                 "\"loss_mean\": 0.03, \"loss_stddev\": 0.001, \"loss_disttype\": \"EXPONENTIAL\", "+
                 "\"delay_mean\": 75000, \"delay_stddev\": 20000, \"delay_disttype\": \"NORMAL\"}]}"+
                 "}}";
	   
	   // Add activities and set their description
	   Episode ftp_eps = newProblem.addEpisode(new Episode("FTP Transfer;", 0, Double.POSITIVE_INFINITY, false, false, ftp_start, ftp_end, EpisodeType.ACTIVITY));
	   // addEpisode returns an Episode, and the JSON is attached to that returned object rather
	   // than to the constructor's result.
	   ftp_eps.setDispatch(ftpDesctiption);
	   // The VOIP activity runs from voip_start straight to the problem's end event.
	   Episode voip_eps = newProblem.addEpisode(new Episode("VOIP Call;From:;To:;", 0, Double.POSITIVE_INFINITY, false, false, voip_start, end, EpisodeType.ACTIVITY));
	   voip_eps.setDispatch(voipDesctiption);
	   
	   // Add constraint between the end of FTP and the start of the VOIP call
	   newProblem.addEpisode(new Episode("Temporal Constraint", 3, 10, false, false, ftp_end, voip_start, EpisodeType.CONSTRAINT));


	   // Saving comes last so the file includes the constraint from ftp_end to voip_start; the
	   // path is relative to the working directory.
	   IO_CCTP.saveCCTPasTPN(newProblem, "tests/edgeCT.tpn");
	}

}
