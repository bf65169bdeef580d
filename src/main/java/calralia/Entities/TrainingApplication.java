/*
 * Plain holder for one training request, with every field kept as a string.
 */
package calralia.Entities;

public class TrainingApplication {
	public String requestNumber;
	public String type;
	public String description;
	public String url;
	public String date;
	public String status;
}
