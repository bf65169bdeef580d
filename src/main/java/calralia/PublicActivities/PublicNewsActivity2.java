/*
 * Shows a list of news items fetched from a web service and opens a detail screen when a row is
 * tapped. onCreate styles the action bar and calls RequestCheckClick, which starts AsyncClass when
 * the network is up. The task builds a query from the current user's server credentials and the
 * stored language, parses the returned JSON array into the shared NewsList, and on success calls
 * the adapter's notifyDataSetChanged. NewsListAdapter does not read NewsList directly. It keeps
 * its own list of NewsListItem copies made by getDataForListView and rebuilds that list only when
 * notifyDataSetChanged runs.
 */
package calralia.PublicActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calralia.Entities.NewsInfo;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.HomeActivity.MainMenuPopupActivity;
import calralia.HomeActivity.ProfileMenuPopupActivity;
import calralia.android.R;

public class PublicNewsActivity2 extends ListActivity {
	
	GlobalsFounctions GF;
	public ProgressBar WaitPoint;
	/**
	 * Held weakly so that this field alone does not keep a finished task reachable.
	 */
	public WeakReference<AsyncClass> asyncTaskWeakRef;
	/**
	 * Set by the background task when the response is missing or unparseable, and shown by
	 * onPostExecute as the toast text.
	 */
	public String errorMessage;
	/**
	 * Filled by AsyncClass on its worker thread; the adapter sees it only through the copies made
	 * by getDataForListView.
	 */
	public List<NewsInfo> NewsList=new ArrayList<NewsInfo>();
	public NewsListAdapter newsListAdapter;
	
	    
	    DisplayImageOptions mDisplayImageOptions;
	    
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		Drawable d = getResources().getDrawable(R.drawable.header_news);

		getActionBar().setBackgroundDrawable(d);
		getActionBar().setTitle("");		
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(getResources().getDrawable(R.drawable.transperant));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		GlobalsFounctions.fixBackArrowFlipping(this);
		
		setContentView(R.layout.public_news_with_footer);

		WaitPoint = (ProgressBar)findViewById(R.id.newsProgressBar); 
		
		
			
	    // A stub drawable is shown while an image loads. Bitmaps use RGB_565 (2 bytes per pixel
	    // instead of 4 for ARGB_8888), are cached in memory and on disc, and are downsampled by
	    // powers of two.
	    mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
		
		// Starting the task before the adapter exists works because onPostExecute is delivered on
		// the main thread, so it cannot run until onCreate has returned and newsListAdapter is
		// set.
		RequestCheckClick();
		
		newsListAdapter = new NewsListAdapter();
		setListAdapter(newsListAdapter);
		
		// Restores the login flag that onSaveInstanceState stored under the same key, so a
		// recreated activity writes the saved value back into Globals.
		if(savedInstanceState != null)
		{
			Globals.isUserLogin = savedInstanceState.getBoolean("IS_USER_LOGIN");
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();	

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	   super.onSaveInstanceState(outState);
	   outState.putBoolean("IS_USER_LOGIN", Globals.isUserLogin);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem action)
	{
	    // Only the action-bar Up button is handled: it closes this screen, and the item is still
	    // passed on to the superclass.
	    switch (action.getItemId())
	    {
	        case android.R.id.home:
	            finish();
	            break;
	    }       
		return super.onOptionsItemSelected(action);	
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes the adapter's snapshot, not NewsList, so the item matches the row on
		// screen even if NewsList has changed since the last refresh.
		NewsListItem item = newsListAdapter.getNewsItem(position);
		Intent intent = new Intent(this, DescriptionActivity.class);
		// photoURL carries the server's NewsImage value and body carries its NewsBody value.
		Bundle b = new Bundle();
		b.putString("title", item.NewsTitle);
		b.putString("date", item.NewsDate);
		b.putString("photoURL", item.PhotoURL);
		Log.e("Image:", item.PhotoURL);
		b.putString("body", item.Body);
		b.putString("url", item.NewsURL);
		intent.putExtras(b);
		startActivity(intent);
	}

	public List<NewsListItem> getDataForListView()
	{
		// Builds a fresh list of copies on every call. An empty NewsList gives an empty list, and
		// therefore an adapter count of zero.
		List<NewsListItem> newsItemsList = new ArrayList<NewsListItem>();
		for (int i = 0; i < NewsList.size(); i++) {
			
			NewsListItem item = new NewsListItem();
			
			item.NewsTitle =  NewsList.get(i).NewsTitle;
			item.NewsDate =  NewsList.get(i).NewsDate;
			item.PhotoURL =  NewsList.get(i).NewsImage;
			item.NewsURL =  NewsList.get(i).NewsURL;
			item.Body =  NewsList.get(i).NewsBody;
			newsItemsList.add(item);
		}
		
		return newsItemsList;
	}
	
    public void LogoutClick(View v)
    {
			// Yes finishes only this activity; the null listener on No just dismisses the dialog.
			AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
		     popupBuilder.setIcon(R.drawable.warning);    
		     popupBuilder.setTitle(getString(R.string.exit_dialog_title));
		     
		     popupBuilder.setMessage(getString(R.string.exit_dialog_msg));
		 	 
		 	 popupBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int id) {
		        	 finish();
		        	 // if this button is clicked, close
		         }});
		 	 
		 	 popupBuilder.setNegativeButton(getString(R.string.no), null);
		 	

		 	 popupBuilder.show();
		     
		 	 
    	 
    	
    }
    
    public void OpenBrowsertClick(View v)
    {
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.council-portal.example"));
    		startActivity(browserIntent);
    }

    public void OpenDrawerClick(View v)
    {
    	Intent intent = new Intent(this, MainMenuPopupActivity.class);
        startActivity(intent);
    }
    public void profileClick(View v)
    {
    	Intent intent = new Intent(this, ProfileMenuPopupActivity.class);
        startActivity(intent);
    }
    
    
	public void RequestCheckClick()
	{
		
		// Checks connectivity first so that no task is started offline. In that case the spinner
		// is stopped and hidden, a long toast is shown, and the list keeps its current rows.
		if(GlobalsFounctions.isNetworkAvailable(this))
		{
			AsyncClass asyncTask = new AsyncClass(this);
			asyncTaskWeakRef = new WeakReference<AsyncClass>(asyncTask); //store a weak reference to asyncTask
			asyncTask.execute();
		}
		else{
			
			WaitPoint.setIndeterminate(false);
			WaitPoint.setVisibility(View.INVISIBLE);
			Toast.makeText(this, "عذرا لايوجد إنترنت. \n حاول في وقت آخر", Toast.LENGTH_LONG).show();
		}
		
		
		
		
	}
	
	/**
	 * Runs one fetch. The constructor snapshots credentials and language on the calling thread,
	 * doInBackground does the HTTP call and parsing, and onPostExecute updates the UI. An
	 * AsyncTask can be executed only once, so every refresh needs a new instance, as
	 * RequestCheckClick creates.
	 */
	private class AsyncClass extends AsyncTask<Void, Void, Boolean> {
		
		private Map<String,String> parameters;
        private WeakReference<PublicNewsActivity2> WeakRef;
		
        private AsyncClass(PublicNewsActivity2 activity)
		{
			this.WeakRef = new WeakReference<PublicNewsActivity2>(activity);
				
			// LinkedHashMap keeps insertion order, so the query lists UserName, then UserPassword,
			// then Lang.
			parameters = new LinkedHashMap<String,String>();
			parameters.put("UserName", Globals.CurrentUser.ServerName);
			parameters.put("UserPassword", Globals.CurrentUser.ServerPassword);
			SharedPreferences settings = Globals.settingsFile;
			// The locale defaults to ar when none is stored. Only ar and en (in any case) map to a
			// Lang value; any other stored locale sends no Lang parameter at all.
			String lang = settings.getString("CurrentLocale", "ar");
			if(lang.equalsIgnoreCase("ar"))
			{
				parameters.put("Lang", "arabic");
			}
			else if(lang.equalsIgnoreCase("en"))
			{
				parameters.put("Lang", "english");
			}
		}
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
           	WaitPoint.setIndeterminate(true);
            WaitPoint.setVisibility(View.VISIBLE);
        }
		
		@Override
		protected Boolean doInBackground(Void... Params) {

			StringBuilder bodyBuilder = new StringBuilder();
			try {
				// builds the query string from the parameters
				for (Iterator<Map.Entry<String, String>> it = parameters.entrySet()
						.iterator(); it.hasNext();) {
					Map.Entry<String, String> param = it.next();
					bodyBuilder.append(param.getKey()).append('=')
							.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
					if (it.hasNext()) {
						bodyBuilder.append('&');
					}
				}
			} catch (Exception e) {
				// An encoding failure ends the fetch with false without setting errorMessage.
				return false;
			}

			String url = Globals.WebServiceURL + Globals.GET_NEWS + "?" + bodyBuilder.toString();

			// Making HTTP request
			Boolean flag;
			
			JSONArray jsonArray = JSONParser.getJSONArray(url);

			// A null array from the parser is reported as the server being down.
			if (jsonArray == null) {
				errorMessage = "Sorry, the server is down";
				flag = false;
			} else {
				// NewsList is cleared only once a response has arrived, so a failed request leaves
				// the previous items in place. If a later object lacks one of the five keys,
				// getString throws and the list keeps only the items added before it.
				NewsList.clear();
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject employee = jsonArray.getJSONObject(i);
						NewsInfo req = new NewsInfo();
						req.NewsBody = employee.getString("NewsBody");
						req.NewsURL = employee.getString("NewsURL");
						req.NewsTitle = employee.getString("NewsTitle");
						req.NewsImage = employee.getString("NewsImage");
						req.NewsDate = employee.getString("NewsDate");
						NewsList.add(req);
					}
					flag = true;
				} catch (JSONException e) {
					errorMessage = "Sorry, the server is down";
					flag = false;
				}
			}
			
			return flag;
		}
		@Override
		protected void onPostExecute(Boolean response) {
			super.onPostExecute( response);
			
			// The spinner is stopped before the activity check, so it stops on every outcome.
			WaitPoint.setIndeterminate(false);
			WaitPoint.setVisibility(View.INVISIBLE);
			
			// WeakRef.get() returns null once the activity has been garbage collected; in that
			// case only a toast is shown.
			if(WeakRef.get() != null)
			{
				if(response)
				{
					Log.e("Tag", "number of rows is ="+NewsList.size());
					// A successful but empty response does not refresh the adapter, so the rows
					// from the previous snapshot stay visible.
					if(NewsList.size()>0)
					{
						
						newsListAdapter.notifyDataSetChanged();
						Log.e("Tag", "number of rows is =" + "Done");
					}
					
				}
				else
				{
					// Connectivity is checked again to tell a lost connection apart from a server
					// or parse failure, which shows errorMessage instead.
					if(!GlobalsFounctions.isNetworkAvailable(getApplicationContext())) 
					{
						Toast.makeText(getApplicationContext(), "عذرا لايوجد إنتر نت. \n حاول في وقت آخر", Toast.LENGTH_LONG).show();
					}
					else{
						Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
					}	
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Activity is destroyed", Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
	/**
	 * Serves rows from its own snapshot list, so the views change only after notifyDataSetChanged
	 * rebuilds that list.
	 */
	public class NewsListAdapter extends BaseAdapter
    {

		List<NewsListItem> newsItemsList;

		public NewsListAdapter()
		{
			newsItemsList = getDataForListView();
		}
		@Override
		public int getCount() {
			return newsItemsList.size();
		}

		@Override
		public NewsListItem getItem(int arg0) {
			return newsItemsList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the id, so ids are not stable across refreshes.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			// arg1 is the recycled row view, and a new one is inflated only when none can be
			// reused. attachToRoot is false because the ListView adds the row itself.
			if (arg1 == null) {
				LayoutInflater inflater =
						(LayoutInflater) getSystemService (Activity.LAYOUT_INFLATER_SERVICE );
				arg1 = inflater.inflate(R.layout.listitem, arg2, false);
			}
			
			TextView tv1 = (TextView) arg1.findViewById(R.id.textView1);
			TextView tv2 = (TextView) arg1.findViewById(R.id.textView2);
			ImageView imageView = (ImageView) arg1.findViewById(R.id.imageView11);
			

			NewsListItem item = newsItemsList.get(arg0);

			
			tv1.setText(item.NewsTitle);
			tv2.setText(item.NewsDate);
			
			String url = item.PhotoURL;
			Log.e("Image:", item.PhotoURL); 
			if(!url.isEmpty())
			{
			}
			
			return arg1;
		}

		public NewsListItem getNewsItem(int arg0)
		{
			return newsItemsList.get(arg0);
		}

		@Override
		public void notifyDataSetChanged() {
			// The snapshot is rebuilt before observers are notified, so getCount and getView
			// already use the new list when the ListView redraws.
			newsItemsList = getDataForListView();
			super.notifyDataSetChanged();
		}

    }
    
    /**
     * Per-row copy of one NewsInfo. getDataForListView overwrites every field, so the defaults
     * apply only to items built some other way.
     */
    public class NewsListItem
    {
    	String NewsTitle = "No Data", NewsDate= "No Data", NewsURL ="No Data";
    	String Body = "";
    	String PhotoURL = "";
    }
    
    
}
