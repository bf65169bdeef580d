package calralia.Entities;

import java.util.Date;

/**
 * Public fields for one event; strings default to "No Data" and both dates to the creation
 * instant.
 */
public class EventInfo {

	public String eBody = "No Data";
	public String eLocation = "No Data";
	public String eTitle = "No Data";
	public String eURL = "No Data";
	public Date eStartDate = new Date();
	public Date eEndDate = new Date();

}
