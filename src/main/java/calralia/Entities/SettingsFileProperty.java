/*
 * String constants shared across the app: the preferences file name, a date pattern, and the keys
 * under which settings are saved and read, as ComplaintsList reads CurrentLocale.
 */
package calralia.Entities;

public class SettingsFileProperty {

	public static final String PrefsName = "settingsFile";
	/**
	 * Month, then day, then four-digit year, separated by slashes.
	 */
	public static final String MyDateFormat = "MM/dd/yyyy";

	public static final String IsLogin = "IsLogin";
	/**
	 * The constant LoginSaved holds the key text "SavedPassword", so name and key differ; changing
	 * any key string stops earlier saved values from being found.
	 */
	public static final String LoginSaved = "SavedPassword";
	public static final String UserName = "UserName";
	public static final String Password = "Password";
	public static final String FirstLaunch = "FirstLaunch";
	public static final String CurrentLocale = "CurrentLocale";
	public static final String AccridationDegree = "AccridationDegree";
	public static final String City = "City";
	public static final String Email = "Email";
	public static final String FullName = "FullName";
	public static final String MembershipNumber = "MembershipNumber";
	public static final String MobileNumber = "MobileNumber";
	public static final String OfficeName = "OfficeName";
	public static final String PhotoURL = "PhotoURL";
	public static final String LicenseURL = "LicenseURL";
	public static final String Status = "Status";
	public static final String OfficeType = "OfficeType";
	public static final String PremitNumber = "PremitNumber";
	public static final String PremitType = "PremitType";
	public static final String premitDate = "premitDate";

}
