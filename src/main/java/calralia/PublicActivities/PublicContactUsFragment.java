/*
 * Displays one branch's contact details in six text views. Values arrive through the argument
 * constructor the pager adapter uses and are kept in public fields. onSaveInstanceState writes
 * them to the Bundle, and onCreate reads them back when the system recreates the fragment through
 * the empty constructor. Because onCreate runs before onCreateView, restored values are in place
 * before the views are filled.
 */
package calralia.PublicActivities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import calralia.android.R;

/**
 * The lint suppression is needed because of the argument constructor; recreation goes through the
 * empty one, which is why the values are also saved in the Bundle.
 */
@SuppressLint("ValidFragment")
public class PublicContactUsFragment extends Fragment {
	public TextView tvItemName, tvItemMobile, tvItemEmail, tvItemFax, tvItemBox,
			tvItemDescription;
	public ViewPager myPager;
	public int currentTap = 0;
	public String BranchDescription, BrancheName, BrancheEmail, BrancheMobile,
			BrancheFax, BrancheBox;

	/**
	 * Used on recreation; the branch fields stay null until onCreate restores them.
	 */
	public PublicContactUsFragment() {

	}

	public int tabNumber;

	public PublicContactUsFragment(String name, String description,
			String box, String mobile, String fax, String email,int tabNumber) {
		// The adapter passes the branch address as description, and the name first.
		BranchDescription = description;
		BrancheName = name;
		BrancheEmail = email;
		BrancheMobile = mobile;
		BrancheFax = fax;
		BrancheBox = box;
		this.tabNumber=tabNumber;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.public_connect_us_fragment,
				container, false);

		tvItemName = (TextView) rootView.findViewById(R.id.tvContactName);
		tvItemMobile = (TextView) rootView.findViewById(R.id.tvContactPhone);
		tvItemEmail = (TextView) rootView.findViewById(R.id.tvContactEmail);
		tvItemFax = (TextView) rootView.findViewById(R.id.tvContactFax);
		tvItemBox = (TextView) rootView.findViewById(R.id.tvContactBox);
		tvItemDescription = (TextView) rootView.findViewById(R.id.tvContactDes);
		// Each field is copied into its view here, so values changed after this call are not shown
		// until the view is recreated.
		tvItemEmail.setText(BrancheEmail);
		tvItemMobile.setText(BrancheMobile);
		tvItemName.setText(BrancheName);
		tvItemFax.setText(BrancheFax);
		tvItemBox.setText(BrancheBox);
		tvItemDescription.setText(BranchDescription);

		// Declares that this fragment takes part in the activity's options menu.
		setHasOptionsMenu(true);

		return rootView;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each getString falls back to the current field value when its key is missing, so the
		// constructor values survive a partial Bundle; tabNumber falls back to 0.
		if (savedInstanceState != null) {
			// if there's instance state, restore the branch details from it
			BranchDescription = savedInstanceState.getString("description",
					BranchDescription);
			BrancheName = savedInstanceState.getString("name", BrancheName);
			BrancheEmail = savedInstanceState.getString("email", BrancheEmail);
			BrancheMobile = savedInstanceState.getString("mobile",
					BrancheMobile);
			BrancheFax = savedInstanceState.getString("fax", BrancheFax);
			BrancheBox = savedInstanceState.getString("box", BrancheBox);
			tabNumber = savedInstanceState.getInt("tabNumber",0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);

		// Save the branch details in case we need to recreate the
		// fragment
		outState.putString("name", BrancheName);
		// These keys must match the ones read in onCreate exactly, or the restore silently keeps
		// the defaults.
		outState.putInt("tabNumber", tabNumber);
		outState.putString("description", BranchDescription);
		outState.putString("box", BrancheBox);
		outState.putString("mobile", BrancheMobile);
		outState.putString("fax", BrancheFax);
		outState.putString("email", BrancheEmail);

	}

}
