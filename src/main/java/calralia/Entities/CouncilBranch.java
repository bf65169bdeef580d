package calralia.Entities;

/**
 * Public string fields for one branch record; each starts as an empty string rather than null.
 */
public class CouncilBranch {
	public String Address = "";
	public String Phone = "";
	public String Email = "";
	public String BoardBranchStatus = "";
	public String BoardBranchName = "";
	public String BoardBranchServices = "";
	public String BoardBranchDescription = "";
}
