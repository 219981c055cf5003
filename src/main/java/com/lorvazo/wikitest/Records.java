/*
 * Shows an online leaderboard of quiz high scores and lets the user upload the best score saved on
 * the device. onCreate starts ProgressTask, which checks the network and the server off the UI
 * thread. If the activity was started with the "uploadRecord" extra, it posts the saved name,
 * country and high score, then posts three query strings and parses the JSON reply into a top-ten
 * list, the user's rank and the user's points. The upload button stores a name in AppPrefs and
 * relaunches this activity with that extra, so each upload runs through a fresh ProgressTask.
 * AppPrefs holds the name, high score and user id these steps share.
 */
package com.lorvazo.wikitest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Records extends Activity
{

	private TextView mainError,yourDataRecord,yourDataPosition,topScoreTxt;
	private ListView lv1;
	private Button uploadRecordBtn;
	/**
	 * User id sent with an upload, set only inside doInBackground: the saved id as text, or an
	 * empty string when the saved id is 0.
	 */
	private String id;
	private AdView adView;

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		
		  // Advertising management. Create and Load AdView
		adView = (AdView)this.findViewById(R.id.adView);
		// Registering devices as test devices makes those devices receive test ads instead of live
		// ones.
		AdRequest adRequest = new AdRequest.Builder()
							.addTestDevice("5749D36409263CB9483D9B7443BD273C")
							.addTestDevice("DE9BBBC5285002BEB70F6B5773D94BB4")
							.build();
		adView.loadAd(adRequest);// Start loading the ad in the background.
		//Find views
		yourDataRecord = (TextView) findViewById(R.id.your_record);
		yourDataPosition = (TextView) findViewById(R.id.your_position);
    	mainError = (TextView) findViewById(R.id.error);
		topScoreTxt = (TextView) findViewById(R.id.top_score);
        lv1 = (ListView) findViewById(R.id.list);
         
		uploadRecordBtn = (Button) findViewById(R.id.upload_record_btn);
		
		//Begin loading scores
		new ProgressTask(Records.this).execute();
		
		// One EditText is reused by every dialog the button opens, so text typed earlier stays in
		// it. A view can have only one parent, which is why onClick removes it from the previous
		// dialog first.
		final EditText nameField = new EditText(this);
		// LengthFilter caps the name at 20 characters; further typing is dropped, so the stored
		// name never exceeds that length.
		int maxLength = 20;
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		nameField.setFilters(FilterArray);
		
		//Set upload button onclick listener
		uploadRecordBtn.setOnClickListener(new Button.OnClickListener()
    	{
            public void onClick(View v)
            {
            	//Detach the input field from a previously shown dialog
            	if (nameField.getParent() != null)
            	{
            		((ViewGroup) nameField.getParent()).removeView(nameField);
            	}
            	//User name input dialog.
            	new AlertDialog.Builder(new ContextThemeWrapper(Records.this,R.style.AlertDialogCustom))
				.setTitle(getString(R.string.name_title))
				.setMessage(getString(R.string.name_text))
				.setView(nameField)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
				{
					// An empty name is saved as is. The activity then restarts with
					// uploadRecord=true and this instance finishes, so only the new instance's
					// ProgressTask uploads.
					public void onClick(DialogInterface arg0, int arg1)
					{
						String name = nameField.getText().toString();
						//Save it to app data
						AppPrefs myPref = new AppPrefs(Records.this); // Instance of our class (AppPrefs)
			         	 myPref.saveName(name);
			         	 //Restart class in order to upload data
			         	 Intent intent = new Intent(getApplication(), Records.class);
			         	    // This key must match the one read by getBooleanExtra in
			         	    // doInBackground, or no upload happens.
			         	    intent.putExtra("uploadRecord", true);
			         	    startActivity(intent);
			         	    finish();
					}
				}).create().show();
            }
		});
    }
	
	//Connect to Mysql
	private InputStream connectMySql(ArrayList<NameValuePair> data,String fileName)
	{
		// Stays null if building or executing the POST throws, because the catch is empty.
		// readData then gets null, its read throws inside its own catch, and it returns "".
		InputStream is = null;
        //http post
        try{
                HttpClient httpclient = new DefaultHttpClient();
                // The base address comes from the "scores.server" system property, or the built-in
                // default. The script name and a trailing "/" are appended, for example base +
                // "GetAccelerationData.php/".
                HttpPost httppost = new HttpPost(System.getProperty("scores.server", "http://www.quizscores.example/")+fileName+"/");
                // Form fields are URL-encoded as UTF-8, so names and values with non-ASCII
                // characters reach the script intact.
                httppost.setEntity(new UrlEncodedFormEntity(data,"UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
        }catch(Exception e){}
		return is;
	}
	
	//Upload acceleration data
	private String sendAccelerationData(String userId,String userName,String userLocation,String highScore)
	{
		   String fileName = "AddAccelerationData.php";
		   // The 7 is only the initial capacity; four fields are sent.
		   ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
           nameValuePairs.add(new BasicNameValuePair("userID",userId));
           nameValuePairs.add(new BasicNameValuePair("userName",userName));
           nameValuePairs.add(new BasicNameValuePair("userLocation",userLocation));
           nameValuePairs.add(new BasicNameValuePair("highScore",highScore));
           InputStream is = connectMySql(nameValuePairs,fileName);
		   //convert response to string
		   return readData(is);
	}
	
	//Require records results 
	private String requireResults(int userId)
	{
		   // Each form value is a complete SQL string for the server script, with userId
		   // concatenated in. Unlike the other two, the position query returns no rows on a server
		   // with no saved id, since the saved id is 0 then.
		   String fileName = "GetAccelerationData.php";
		   ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
           // Counts rows with a higher result, plus rows with an equal result and an earlier or
           // equal date, so the user's own row is included and the count is a 1-based rank.
           // Example: results 60, 55, an older 50 and the user's 50 give 2 + 2 = 4.
           nameValuePairs.add(new BasicNameValuePair("userPosition", "SELECT COUNT(*) FROM wiki_quiz_records WHERE result> (SELECT result FROM wiki_quiz_records WHERE id="+userId+") or (result= (SELECT result FROM wiki_quiz_records WHERE id="+userId+")and date <= (SELECT date FROM wiki_quiz_records WHERE id="+userId+")) ORDER BY result DESC, date ASC"));
           nameValuePairs.add(new BasicNameValuePair("userPoints", "SELECT result FROM wiki_quiz_records WHERE id="+userId));
           // Top ten by result, ties going to the earlier date. The country name is joined by ISO
           // code, and the LEFT JOIN keeps rows with no matching code.
           nameValuePairs.add(new BasicNameValuePair("topRecords", "SELECT w.name, w.result, c.country FROM wiki_quiz_records as w LEFT JOIN country_iso_code as c ON w.location =c.iso  ORDER BY result DESC, date ASC LIMIT 10"));
           InputStream is = connectMySql(nameValuePairs,fileName);
		   //convert response to string
		   return readData(is);
	}

	//Read data from MySql
	private String readData(InputStream is)
	{
		// Any failure leaves this empty string. new JSONObject("") then throws in doInBackground,
		// so the lists are not filled.
		String result = "";
        //convert response to string
        try
        {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"),8);
                StringBuilder sbuilder = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null)
                {
                        // readLine strips line endings, so "\n" is added back. Each line is also
                        // printed to standard output.
                        sbuilder.append(line + "\n");
                        System.out.println(line);
                }
                is.close();
                result = sbuilder.toString();
        }
        catch(Exception e){}
        return result;
	}
	
	//Test server to avoid exceptions
    private boolean checkServer(){
         // True only for an HTTP 200 from the base address. Any other code, such as a redirect or
         // a 404, or an IOException, makes ProgressTask treat the server as unreachable.
         boolean isOK = false;
         try {
              URL url = new URL(System.getProperty("scores.server", "http://www.quizscores.example/"));
              HttpURLConnection urlcon = (HttpURLConnection)url.openConnection();
              urlcon.connect();
              if (urlcon.getResponseCode() == 200) // Connected to server.
              {
                  isOK = true;
            }
         } catch (IOException e) {
              e.printStackTrace();
         }  
        return isOK;                        
    }

	//Test internet Connection
    private boolean haveNetworkConnection() {
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni != null && ni.isConnected());
    }

    //Async Task. Background Thread to request data
	private class ProgressTask extends AsyncTask<String, Void, Boolean> 
	{
		private ProgressDialog dialog;
        private Context context;
        private ArrayList<Scores> hS;
        private AppPrefs myPref;
        /**
         * Id from the upload reply, or the saved id when the reply cannot be parsed or has no
         * integer "id".
         */
        private int addId;
        /**
         * Strings taken from the "position" and "points" arrays of the reply. They are set to null
         * when that key is absent or null.
         */
        private String yourPosition,yourPoints;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes background writes
         * visible to onPostExecute.
         */
        boolean noConnection = false;
        
        public ProgressTask(Activity activity)
        {
            context = activity;
            dialog = new ProgressDialog(new ContextThemeWrapper(context,R.style.AlertDialogCustom));
            myPref = new AppPrefs(context);
        }
        
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground. The label and the upload button stay
            // hidden until onPostExecute decides what to show.
            topScoreTxt.setVisibility(View.INVISIBLE);
            dialog.setMessage("Loading...");
            dialog.show();
            uploadRecordBtn.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            // The dialog may already be gone, so it is dismissed only while still showing.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            
          //If connection error
          if (noConnection == true)
          {
        	  // Offline case: only the locally stored high score is shown and the list is hidden.
        	  yourDataRecord.setText(getString(R.string.your_record)+" "+myPref.getHighScore());
        	  topScoreTxt.setVisibility(View.VISIBLE);
        	  lv1.setVisibility(View.INVISIBLE);
			  mainError.setText(getString(R.string.connection_error));
          }
          else
          {
        	  //Show results from server
        	  topScoreTxt.setVisibility(View.VISIBLE);
        	  // The local high score is shown either way; the rank line is added only when the
        	  // server returned one.
        	  if (yourPosition != null)
        	  {
        		  yourDataRecord.setText(getString(R.string.your_record)+" "+myPref.getHighScore());
        		  yourDataPosition.setText(getString(R.string.your_position)+" "+yourPosition);
        	  }
        	  else
        	  {
        		  yourDataRecord.setText(getString(R.string.your_record)+" "+myPref.getHighScore());
        	  }
        	  //If highscore is higher than server one. Upload scores. 
        	  if(yourPoints != null )
        	  {
            	  // yourPoints must be an integer string, since Integer.valueOf throws
            	  // NumberFormatException otherwise. Example: server 40 and local 55 shows the
            	  // button; 55 and 55 leaves it hidden.
            	  if(Integer.valueOf(yourPoints) < myPref.getHighScore() )
            	  {
            		  uploadRecordBtn.setVisibility(View.VISIBLE);
            	  }
        	  }
        	  //Uploading scores need to be done at least once.
        	  if (myPref.getHighScore() != 0 && myPref.getUserId() == 0)
        	  {
     			 // A local score with saved id 0 means nothing was ever uploaded, so the button is
     			 // shown whatever the server returned.
     			 uploadRecordBtn.setVisibility(View.VISIBLE);
        	  }

              // hS is null or empty when the reply lacked "scores" or had no rows, and then the
              // no-items text is shown instead of a list.
              if (hS != null && !hS.isEmpty())
              {
   			   //Populate with methods custom adapter tweaked class.
   			  lv1.setAdapter(new MyCustomBaseAdapter(context,hS)); 
              }
              else
              {
  				 mainError.setText(getString(R.string.main_no_items));        	  
              }
          }
        }

        @Override
        protected Boolean doInBackground(final String... args)
        {
        	// Any exception below returns false. onPostExecute runs anyway and ignores this value,
        	// relying on noConnection and the fields instead.
        	Boolean result = false;
 
            try
            {
        		//testing network connection and server
        		if (haveNetworkConnection() &&  checkServer() ) 
        		{
        			
        			//If upload is set to TRUE. Upload data.
                	if (getIntent().getBooleanExtra("uploadRecord", false))
                	{  
                	    // The country sent is the ISO code of the mobile network the phone is
                	    // registered on.
                	    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
                	    String countryIso = tm.getNetworkCountryIso();
                		String name = myPref.getName();
                		String highScore = String.valueOf(myPref.getHighScore()); 
                 	    //Upload and get id from server.
                		if (myPref.getUserId() != 0)
                		{
                    		id = String.valueOf(myPref.getUserId());
                		}
                		else
                		{
                			id = "";
                		}
                   	    String res = sendAccelerationData(id,name,countryIso,highScore);
                	   	try
                	   	{
                    	    // The reply must be a JSON object with an integer "id". For a first
                    	    // upload whose reply lacks it, addId falls back to 0 and the id stays
                    	    // unset.
                    	    JSONObject jObject = new JSONObject(res);         	    
                    	    addId = jObject.getInt("id");
                	   	}
                	   	catch(JSONException e){ addId = myPref.getUserId(); }
                	   	//Save ID in local, keeping the saved one if the answer had none
                	   	myPref.saveUserId(addId);        		
                	} 

                	//Get data
                	String records = requireResults(myPref.getUserId());
                	//Store Records JSON into ArrayList
                    ArrayList<Scores> scoreArray = new ArrayList<Scores>();    
                    try
                    {
                    	// The reply is expected to hold "scores", "position" and "points", each an
                    	// array of row objects keyed by column name.
                    	JSONObject obj = new JSONObject(records);
                    	
                        if( !obj.isNull("scores") )
                        {
                            // getString followed by new JSONArray accepts the value either as a
                            // JSON array or as a string holding one.
                            JSONArray jArray = new JSONArray(obj.getString("scores"));
                            for(int j=0; j < jArray.length(); j++)
                            {
                                JSONObject jsonData = jArray.getJSONObject(j);
                                Scores scoreRow = new Scores();
                                scoreRow.name = jsonData.getString("name");
                                scoreRow.result = jsonData.getString("result");
                                scoreRow.country = jsonData.getString("country");
                                // Rank comes from the list index, so row j=0 shows "1"; this
                                // relies on the server returning the rows in query order.
                                scoreRow.position = String.valueOf(j+1);
                                scoreArray.add(scoreRow);
                                // An empty "scores" array never enters the loop, so hS keeps its
                                // earlier value, null on a fresh ProgressTask.
                                hS = scoreArray;
                            }
                        }
                        else
                        {
                        	hS = null;
                        }
                      //Get additional values for the user's info.
                        if ( !obj.isNull("position") )
                        { 
                            JSONArray jArray = new JSONArray(obj.getString("position"));
                            for(int j=0; j < jArray.length(); j++)
                            {
                                JSONObject jsonData = jArray.getJSONObject(j);
                                // The key is the column name of the COUNT(*) query. Only the last
                                // row's value is kept.
                                yourPosition = jsonData.getString("COUNT(*)");
                            }
                        }
                        else
                        {
                        	yourPosition = null;
                        }
                        if ( !obj.isNull("points") )
                        { 
                            JSONArray jArray = new JSONArray(obj.getString("points"));
                            for(int j=0; j < jArray.length(); j++)
                            {
                                JSONObject jsonData = jArray.getJSONObject(j);
                                // Read from the "result" column of the points query. An empty
                                // array leaves yourPoints unchanged.
                                yourPoints = jsonData.getString("result");
                            }
                        }
                        else
                        {
                        	yourPoints = null;
                        }
                                  //Finish loading. Call onPostAsync
                        result = true;
                    }
                    catch(JSONException e){ result = false; }      	
         		}
         		else
         		{
         			// With no network or no 200 from the server, returning true with noConnection
         			// set makes onPostExecute show the offline view.
         			noConnection = true; //Throw connection error.
                    result = true; //Call onPostAsync
         		}
            }
            catch (Exception e){ result = false; }

            return result;
        }

	}
	
	//Custom Array-list tweaked class
    public class Scores
    {
          /**
           * All values are kept as strings straight from the JSON, including result and position.
           */
          public String name;
          public String result;
          public String country;
          public String position;
          
          public String getUserName()
          {
		          return name;
          }
          public String getResult()
          {
        	  return result;
          }
          public String getPosition() 
          {
        	  return position;
          }
          
          public String getCountry()
          {
        	  return country;
          }
    }
    
    public class MyCustomBaseAdapter extends BaseAdapter 
    {
          /**
           * Keeps the caller's list itself, so it must not be changed while the ListView uses this
           * adapter.
           */
          private ArrayList<Scores> searchArrayList;
          private LayoutInflater mInflater;
          
          public MyCustomBaseAdapter(Context context, ArrayList<Scores> results) 
          {
        	  searchArrayList = results;
        	  mInflater = LayoutInflater.from(context);
          }

          public int getCount()
          {
        	  return searchArrayList.size();
          }

          public Object getItem(int position)
          {
        	  return searchArrayList.get(position);
          }

          public long getItemId(int position)
          {
        	  // A row's position doubles as its id.
        	  return position;
          }
          
          public View getView(int position, View convertView, ViewGroup parent) 
          {
        		 ViewHolder holder;

        		 // Inflates the row layout only when no recycled view is offered. The four
        		 // TextViews are cached in the view's tag so reused rows skip findViewById.
        		 if (convertView == null)
        		 {
            		  convertView = mInflater.inflate(R.layout.row, null);
                	   	holder = new ViewHolder();
                	   	holder.txtPosition = (TextView) convertView.findViewById(R.id.position);
                	   	holder.txtName = (TextView) convertView.findViewById(R.id.name);
                	   	holder.txtCountry = (TextView) convertView.findViewById(R.id.country);
                	   	holder.txtResult = (TextView) convertView.findViewById(R.id.result);
                	   	convertView.setTag(holder);
         		 }
        		 else 
        		 {
        			 holder = (ViewHolder) convertView.getTag();
        		 }

        		 holder.txtPosition.setText(searchArrayList.get(position).getPosition());
        		 holder.txtName.setText(searchArrayList.get(position).getUserName());
        		 holder.txtCountry.setText(searchArrayList.get(position).getCountry());
        		 holder.txtResult.setText(searchArrayList.get(position).getResult());

        		 return convertView;
          }

         class ViewHolder
         {
        	 TextView txtPosition;
        	 TextView txtName;
        	 TextView txtCountry;
        	 TextView txtResult;
         }
    }
    
    @Override
    public void onPause() 
    {
    	// The ad is paused before the activity pauses and resumed after it resumes.
    	adView.pause();
    	super.onPause();
    }
    
	@Override
	public void onResume()
	{
		super.onResume();
		adView.resume();
	}
	
	@Override
	public void onDestroy() {
		// The ad view is destroyed before the activity itself is torn down.
		adView.destroy();
		super.onDestroy();
	}

}
