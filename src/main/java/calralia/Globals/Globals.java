package calralia.Globals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ProgressBar;

import calralia.Entities.MembershipInfo;
import calralia.Entities.UserInfo;

/**
 * Application-wide state: the signed-in user, the settings file, and the web service's address
 * with its method names (each call is WebServiceURL + name + "?" + query; JSONParser.post sends
 * the query as the form body).
 */
public class Globals {

	/**
	 * Starts as an empty UserInfo rather than null.
	 */
	public static UserInfo CurrentUser = new UserInfo();
	/**
	 * Must be set before any service screen's onCreate, which reads CurrentLocale from it.
	 */
	public static SharedPreferences settingsFile;
	public static MembershipInfo mMembershipInfo;
	public static boolean isUserLogin = false;

	public static Activity MainActivity;
	public static ProgressBar WaitPoint;

	/** The council's JSON web service; by default the replacement service on this machine. */
	public static String WebServiceURL = "http://localhost:8080/CouncilService/";

	/**
	 * Each name is appended to WebServiceURL as the path's last segment, so it must match the
	 * service's method name character for character.
	 */
	public static final String LoginMethod = "LoginJSON";
	public static final String UpdateAccrediationUserDataJSON = "UpdateAccrediationUserDataJSON";
	public static final String GET_NEWS = "GetNewsJSON";
	public static final String GET_EVENTS = "GetEventsJSON";
	public static final String GET_MEMBERSHIP_INFORMATION = "GetMembershipInformationJSON";
	public static final String GET_ACCREDIATION_CERTIFICATE = "GetAccrediationCertificateJSON";
	public static final String GET_ACCREDIATION_ALL_INVOCES = "GetAccrediationAllInvocesJSON";
	public static final String GET_OFFICES_LIST = "GetOfficesListJSON";
	public static final String GET_OFFICE_REQUESTS = "GetOfficeRequestsJSON";
	public static final String GET_OFFICES_PERMITS_LIST = "GetOfficesPermitsListJSON";
	public static final String GET_ARBITRATIONS_LIST = "GetArbitrationsListJSON";
	public static final String GET_APPLICATIONS_LIST = "GetApplicationsListJSON";
	public static final String GET_ARBITRATION_LICENSE = "GetArbitrationLicenseJSON";
	public static final String GET_COMPLAINTS = "GetComplaintsJSON";
	public static final String GET_CHAPTERS_LIST = "GetChaptersListJSON";
	public static final String GET_BOARDB_RANCHES_LIST = "GetBoardBranchesListJSON";
	public static final String GET_ENG_DIVISION_REQUEST_INFORMATION = "GetEngDivisionRequestInformationJSON";
	public static final String GET_TRAINING_CENTERS = "GetTrainingCentersJSON";
	public static final String GET_TRAINING_APPLICATIONS = "GetTrainingApplicationsJSON";
}
