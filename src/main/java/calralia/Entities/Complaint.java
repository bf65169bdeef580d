/*
 * Plain holder for one complaint, filled from JSON and shown as one list row.
 */
package calralia.Entities;

public class Complaint {

	public String Description;
	public String RequesterName;
	public String RequestFormatedDate;
	public String RequestStatus;
	public String RequestURL;

}
