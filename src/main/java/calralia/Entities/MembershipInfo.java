/*
 * Mutable holder for one membership record, read and written only through getters and setters that
 * store values unchanged with no checks. Every string field starts as an empty string, so a getter
 * returns "" rather than null until its setter runs, while the validity flag starts false as a
 * boolean default.
 */
package calralia.Entities;

public class MembershipInfo {

	private String mMembershipArabicName = "";

	private String mMembershipEnglishName = "";

	private String mMembershipJobTitle = "";

	private String mMembershipNumber = "";

	private String mMembershipImageURL = "";
	private String mMembershipRegistrationStage = "";
	private String mMembershipLicenseValidite = "";
	private String mMembershipType = "";
	private String mMembershipURL = "";
	private String mMajorNameAr = "";
	private String mMajorNameEn = "";

	private String mMembershipExpiryDate = "";

	private String mMembershipMoreInfo = "";

	/**
	 * Starts false, so a membership counts as invalid until setIsValidMembership(true) is called.
	 */
	private boolean mIsValidMembership;

	public String getMembershipExpiryDate() {
		return mMembershipExpiryDate;
	}

	public void setMembershipExpiryDate(String mMembershipExpiryDate) {
		this.mMembershipExpiryDate = mMembershipExpiryDate;
	}

	public String getMembershipMoreInfo() {
		return mMembershipMoreInfo;
	}

	public void setMembershipMoreInfo(String mMembershipMoreInfo) {
		this.mMembershipMoreInfo = mMembershipMoreInfo;
	}

	/**
	 * The boolean getter uses the is prefix and its setter is setIsValidMembership, so the pair
	 * does not share one stem.
	 */
	public boolean isValidMembership() {
		return mIsValidMembership;
	}

	/**
	 * Passing false here sets the flag back to its default.
	 */
	public void setIsValidMembership(boolean mIsValidMembership) {
		this.mIsValidMembership = mIsValidMembership;
	}

	public String getMembershipArabicName() {
		return mMembershipArabicName;
	}

	public void setMembershipArabicName(String mMembershipArabicName) {
		this.mMembershipArabicName = mMembershipArabicName;
	}

	public String getMembershipEnglishName() {
		return mMembershipEnglishName;
	}

	public void setMembershipEnglishName(String mMembershipEnglishName) {
		this.mMembershipEnglishName = mMembershipEnglishName;
	}

	public String getMembershipJobTitle() {
		return mMembershipJobTitle;
	}

	public void setMembershipJobTitle(String mMembershipJobTitle) {
		this.mMembershipJobTitle = mMembershipJobTitle;
	}

	public String getMembershipImageURL() {
		return mMembershipImageURL;
	}

	public void setMembershipImageURL(String mMembershipImageURL) {
		this.mMembershipImageURL = mMembershipImageURL;
	}

	public String getMembershipRegistrationStage() {
		return mMembershipRegistrationStage;
	}

	public void setMembershipRegistrationStage(
			String mMembershipRegistrationStage) {
		this.mMembershipRegistrationStage = mMembershipRegistrationStage;
	}

	public String getMembershipLicenseValidite() {
		return mMembershipLicenseValidite;
	}

	public void setMembershipLicenseValidite(String mMembershipLicenseValidite) {
		this.mMembershipLicenseValidite = mMembershipLicenseValidite;
	}

	public String getMembershipType() {
		return mMembershipType;
	}

	public void setMembershipType(String mMembershipType) {
		this.mMembershipType = mMembershipType;
	}

	public String getMembershipURL() {
		return mMembershipURL;
	}

	public void setMembershipURL(String mMembershipURL) {
		this.mMembershipURL = mMembershipURL;
	}

	public String getMembershipNumber() {
		return mMembershipNumber;
	}

	public void setMembershipNumber(String mMembershipNumber) {
		this.mMembershipNumber = mMembershipNumber;
	}

	/**
	 * These accessors keep the field prefix in their names, as getmMajorNameAr and
	 * setmMajorNameAr, unlike the other accessors; callers must use them as spelled.
	 */
	public String getmMajorNameAr() {
		return mMajorNameAr;
	}

	public void setmMajorNameAr(String mMajorNameAr) {
		this.mMajorNameAr = mMajorNameAr;
	}

	/**
	 * Same pattern for the English major name, which defaults to an empty string like the Arabic
	 * one.
	 */
	public String getmMajorNameEn() {
		return mMajorNameEn;
	}

	public void setmMajorNameEn(String mMajorNameEn) {
		this.mMajorNameEn = mMajorNameEn;
	}
}
