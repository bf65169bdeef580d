/*
 * Shows one branch's name, phone, email and picture, and opens the branch's map URL when the
 * picture or the map button is tapped. The pager adapters pass the branch data through the
 * six-argument constructor. When the system re-creates the fragment it uses the empty constructor
 * instead. onCreate then restores the same fields from the Bundle written by onSaveInstanceState,
 * before onCreateView copies them into the views.
 */
package calralia.PublicActivities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import calralia.android.R;

@SuppressLint("ValidFragment")
public class PublicBranchsFragment extends Fragment 
{

	public ImageView imvItemImage; 
	
	
	/**
	 * imageResource holds a drawable name, not a resource id; onCreateView maps it to a drawable.
	 * mapUrl is the link both click handlers open.
	 */
	public String imageResource,BrancheName,BrancheEmail,BrancheMobile,mapUrl;
	
	
	public TextView tvItemName, tvItemMobile, tvItemEmail;
	
	/**
	 * Page position given by the adapter. It is saved and restored along with the branch fields.
	 */
	public int tabNumber;
	public ViewPager myPager;
	private Button showMapButton;
	
	
	public PublicBranchsFragment(String im, String name, String email,String mobile, int num,String mapUrl) 
	{
		imageResource = im;
		BrancheName = name;
		BrancheEmail = email;
		BrancheMobile = mobile;
		tabNumber = num;
		this.mapUrl = mapUrl;
		
	}

	/**
	 * On this path every field starts as null and gets its value only from the saved Bundle that
	 * onCreate reads.
	 */
	public PublicBranchsFragment() // it must be empty else problem when change
									// orientation
	{

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.public_branches_fragment,container, false);
	
		tvItemName = (TextView) rootView.findViewById(R.id.tvBrancheName);
		
		tvItemMobile = (TextView) rootView.findViewById(R.id.tvBranchePhone);
		
		tvItemEmail = (TextView) rootView.findViewById(R.id.tvBrancheEmail);
		tvItemEmail.setText(BrancheEmail);
		tvItemMobile.setText(BrancheMobile);
		tvItemName.setText(BrancheName);
	
		imvItemImage = (ImageView) rootView.findViewById(R.id.ivBrancheImage);
		
		// Both the picture and the map button open mapUrl with ACTION_VIEW. If no app can handle
		// it, the ActivityNotFoundException is caught and only printed, so the tap has no visible
		// effect.
		imvItemImage.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				try
				{   
					Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(mapUrl));   
					
					startActivity(myIntent);}       
					catch (ActivityNotFoundException e)
					{
						e.printStackTrace();} 
				}
		});
		
		showMapButton=(Button)rootView.findViewById(R.id.showMap);
		showMapButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				try
				{   
					Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(mapUrl));   
					
					startActivity(myIntent);}       
					catch (ActivityNotFoundException e)
					{
						e.printStackTrace();} 
				}
		});
		// set images depending on the branch
		if (imageResource.matches("sharqia88"))
		{
			// matches treats its argument as a regular expression over the whole string. These
			// names contain no special characters, so only an exact name such as "wosta77" selects
			// its drawable. An unrecognised name leaves the ImageView as the layout set it.
			imvItemImage.setImageResource(R.drawable.sharqia88);
		
		}
		else if (imageResource.matches("wosta77"))
		{
			imvItemImage.setImageResource(R.drawable.wosta77);
		
		}
		else if (imageResource.matches("gharpia42"))
		{
			imvItemImage.setImageResource(R.drawable.gharpia42);
		}
		
		 //boolean to ensure that onCreateOPtionsMenu and OnOptionItemSelected methods are calleD
		setHasOptionsMenu(true);
		return rootView;

	}
	@Override
    public void onCreate (Bundle savedInstanceState) { 
  
 //restore fragment state during orientation change/ rotation
   super.onCreate(savedInstanceState);
     
// onCreate runs before onCreateView, so the values restored here are the ones shown. Each
// getString falls back to the field's current value when its key is missing; tabNumber falls back
// to 0.
if(savedInstanceState!= null){

  imageResource = savedInstanceState.getString("image", imageResource);
  BrancheName= savedInstanceState.getString("name", BrancheName);
BrancheEmail= savedInstanceState.getString("email", BrancheEmail);
BrancheMobile= savedInstanceState.getString("mobile", BrancheMobile);
mapUrl= savedInstanceState.getString("mapUrl", mapUrl);
  tabNumber= savedInstanceState.getInt("tabNumber"  ,  0 );

 }
 }
	// saves the branch details and the page position
public void onSaveInstanceState(Bundle outState){


 super.onSaveInstanceState(outState);
 // These keys must match the ones read in onCreate. For example, the link is stored under "mapUrl"
 // and read back under the same key.
 outState.putString("name", BrancheName);
 outState.putString("image", imageResource);
 outState.putString("mobile",BrancheMobile);
 outState.putString("email",BrancheEmail);
 outState.putString("mapUrl",mapUrl);
 outState.putInt("tabNumber", tabNumber);
 
 }

}
