/*
 * Holds the signed-in user's account, contact and permit details as public fields that start with
 * placeholder defaults. SetPremitDate parses the permit expiry from text, and toString renders
 * every field on one line with both passwords masked.
 */
package calralia.Entities;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import calralia.Globals.GlobalsFounctions;

@SuppressLint("SimpleDateFormat")
public class UserInfo 
{
	/**
	 * ServerName and ServerPassword are the credentials that EventsActivity's fetch sends as
	 * UserName and UserPassword.
	 */
	public String ServerName ="example_server_user";
	public String ServerPassword ="SERVER_PASSWORD_PLACEHOLDER";
	public String UserName ="example_user";
	public String Password ="PASSWORD_PLACEHOLDER";
	public String FullNameAr ="No DATA";
	public String FullNameEn="No DATA";
	public int MembershipNumber =0;
	public String Status ="No DATA";
	public String AccridationDegree ="";
	public String getAccridationDegreeEn() 
	{
		return "";
	}
	public String PhotoURL ="";
	public String MobileNumber="";
	public String Email="";
	public int PremitNumber =0;
	public String PremitType ="";
	/**
	 * Until SetPremitDate succeeds, this holds the moment the object was built.
	 */
	public Date PremitExpireDate =new Date();
	public License licenseInfo =new License();
	
	/**
	 * Builds a new formatter from the given pattern on each call. On a ParseException it returns
	 * false and leaves PremitExpireDate as it was. On success it replaces the date and returns
	 * true.
	 */
	public boolean SetPremitDate(String stringDate,String format )
	{
		SimpleDateFormat formatter=new SimpleDateFormat(format);
		boolean retVal=false;
		try {
			PremitExpireDate=formatter.parse(stringDate);
			retVal = true;
		} catch (ParseException e) {
			retVal=false;
			}
		return retVal;
		
	}
	/**
	 * Both password fields print as *** rather than their values. The expiry date is written in
	 * MM/dd/yyyy form through GlobalsFounctions.
	 */
	@Override
	public String toString() 
	{
		String result="";
		result+="FullName:"+FullNameAr;
		result+=",UserName:"+UserName;
		result+=",password:***";
		result+=",MembershipNumber:"+MembershipNumber;
		result+=",ServerName:"+ServerName;
		result+=",ServerPassword:***";
		result+=",PremitNumber:"+PremitNumber;
		result+=",PremitType:"+PremitType;
		result+=",Email:"+Email;
		result+=",PhotoURL:"+PhotoURL;
		result+=",MobileNumber:"+MobileNumber;
		result+=",Status:"+Status;
		result+=",AccridationDegree:"+AccridationDegree;
		result+=",PremitExpireDate:"+GlobalsFounctions.GetDateAsString(PremitExpireDate, "MM/dd/yyyy");
		
		return 	result;
	}
	
	
}
