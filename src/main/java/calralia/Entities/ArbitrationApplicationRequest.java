/*
 * Mutable holder for one arbitration application request, with a getter and setter for each string
 * field and no checks.
 */
package calralia.Entities;

public class ArbitrationApplicationRequest {

	/**
	 * All six fields start null, so each getter returns null until its setter runs; setters store
	 * what they are given, null included.
	 */
	private String mDescription, mRequestNumber, mRequestStatus,
			mRequestType, mRequestURL, mRequestFormatedDate;

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getRequestNumber() {
		return mRequestNumber;
	}

	public void setRequestNumber(String mRequestNumber) {
		this.mRequestNumber = mRequestNumber;
	}

	public String getRequestStatus() {
		return mRequestStatus;
	}

	public void setRequestStatus(String mRequestStatus) {
		this.mRequestStatus = mRequestStatus;
	}

	public String getRequestType() {
		return mRequestType;
	}

	public void setRequestType(String mRequestType) {
		this.mRequestType = mRequestType;
	}

	public String getRequestURL() {
		return mRequestURL;
	}

	public void setRequestURL(String mRequestURL) {
		this.mRequestURL = mRequestURL;
	}

	public String getRequestFormatedDate() {
		return mRequestFormatedDate;
	}

	public void setRequestFormatedDate(String mRequestFormatedDate) {
		this.mRequestFormatedDate = mRequestFormatedDate;
	}

}
