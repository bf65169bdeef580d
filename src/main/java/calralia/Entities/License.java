package calralia.Entities;

/**
 * Public string fields for one license record, all null until assigned.
 */
public class License {

	public String LicenseExpiryDate;
	public String LicenseNumber;
	public String LicenseType;
	public String LicenseURL;
	public String OfficeName;
	public String OfficeType;
	public String City;
}
