package calralia.Entities;

public class NewsInfo {

	public String NewsBody = "No Data";
	public String NewsURL = "No Data";
	public String NewsTitle = "No Data";
	public String NewsImage = "No Data";
	public String NewsDate = "No Data";
}
