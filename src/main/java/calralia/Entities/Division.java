package calralia.Entities;

/**
 * Public string fields for one division record, each preset to an empty string so unset reads give
 * "" not null.
 */
public class Division {

	public String Address = "";
	public String Phone = "";
	public String Email = "";
	public String DivisionName = "";
	public String DivisionDescription = "";
	public String DivisionServices = "";
	public String DivisionAtivepriod = "";
	public String DivisionStatus = "";

}
