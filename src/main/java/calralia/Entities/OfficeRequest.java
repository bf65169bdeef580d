package calralia.Entities;

import java.util.Date;

/**
 * Strings default to "No Data"; RequestDate defaults to the creation time.
 */
public class OfficeRequest {

	public String Description = "No Data";
	public String RequestNumber = "No Data";
	public String RequestStatus = "No Data";
	public String RequestType = "No Data";
	public String RequestURL = "No Data";
	public Date RequestDate = new Date();

}
