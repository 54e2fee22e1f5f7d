/*
 * Shows hunting start and end times for a chosen date, animal and location. Spinner selections
 * fill the shared fields: an animal choice sets its minute offsets, season bounds and excluded
 * dates, and a location choice sets coordinates. `locationChanged` then derives the zone and
 * region, and `loadTimes` reads that date's sunrise and sunset for the region from a raw XML
 * resource. `calculateTimes` shifts those times by the zone, daylight-saving and animal offsets,
 * and `updateDisplay` writes the results into text views. The order matters: `loadTimes` needs
 * `currentRegion`, and `calculateTimes` needs `workSR`/`workSS` plus the offsets. `onStop` saves
 * the spinner positions so they are restored on the next launch.
 */
package com.zenvevia.amp.pbn.fw;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevia.amp.pbn.lib.R;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Acts as the listener for both spinners and the date picker; GPS requests are registered with the
 * separate `locationChangeListener` field.
 */
public class HuntingTimesActivity extends FragmentActivity
implements LocationListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {
	// Prefs
	//  huntDay, huntMonth, huntYear, animal, location

	private String currentZone; //Character A through F
	/**
	 * Set by `calculateRegionAndZone` from latitude and used as the element name in the XPath
	 * query.
	 */
	private String currentRegion; //north or south
	/**
	 * Zone A is 0, B 4, C 8, D 12, E 16 and F 20; the value is added to both sunrise and sunset.
	 */
	private int zoneOffset;  	// 0-20 in increments of 4, determines number of minutes to shift the sunrise and sunset times
	/**
	 * Recomputed in `loadTimes` on every successful lookup.
	 */
	private int dstOffset; 	    // 0 is off, 60 is on
	/**
	 * Always a midnight value, so comparisons with the midnight season bounds and
	 * `offDates.contains` match on the date alone.
	 */
	private DateTime workDate;		// Current date when app launches, or when date is changed by the date picker
	/**
	 * Raw times from the XML file; a null `workSR` marks the date's times as unavailable.
	 */
	private DateTime workSR; 			// sunrise
	private DateTime workSS; 			// sunset

	/**
	 * Raw time plus `zoneOffset` plus `dstOffset`, in minutes.
	 */
	private DateTime adjustSR; 			// sunrise adjusted
	private DateTime adjustSS; 			// sunset adjusted

	/**
	 * Adjusted times moved by the animal offsets.
	 */
	private DateTime huntSR; 			// hunting start
	private DateTime huntSS; 			// hunting end

	private DateTime animalStart;		// first day in season for selected animal
	private DateTime animalEnd;			// last day in season for selected animal
	/**
	 * Animal spinner position, saved in `onStop` and restored in `onCreate`.
	 */
	private int animalIndex;
	/**
	 * Minutes relative to the adjusted time; negative means earlier, so -30 starts hunting half an
	 * hour before adjusted sunrise.
	 */
	private int animalSR; 				// animal sunrise offset
	private int animalSS; 				// animal sunset offset

	private double latitude;
	private double longitude;
	/**
	 * Location spinner position; 0 means the device's current location.
	 */
	private int locationIndex;
	private LocationManager manager;
	private String locationProvider;		 
	private Locale localeCurrent;
	// non persistent settings
	private ArrayList<DateTime> offDates = new ArrayList<DateTime>();	// dates not in season

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Empty until `calculateRegionAndZone` runs.
		currentRegion = new String();
		// Fixed US locale for the date button and hunting time text.
		localeCurrent = Locale.US;
		setContentView(R.layout.activity_time);
	
		// get persistent settings
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		
		// New changes to the spinner just changes work date
		int day;
		int month;
		int year;
		
		// Use the current day
			workDate = DateTime.today(TimeZone.getDefault());
			day = workDate.getDay();
			month = workDate.getMonth();
			year = workDate.getYear();
			// Midnight, as the season dates and picked dates are, since hunting seasons deal only with dates
			workDate = new DateTime(year, month, day, 0, 0, 0, 0);
					
		// Restores the saved positions, defaulting to animal 1 and location 0; selecting them
		// fires `onItemSelected`, which fills the animal and location state.
		loadAnimalSpinner(settings.getInt("animal", 1));
		loadLocationSpinner(settings.getInt("location", 0));
		
		
	}
		@Override
		protected void onResume() {
			super.onResume();
		}
		
		protected void onStop() {
			super.onStop();
			
			// save persistent settings
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
		
			editor.putInt("huntDay", workDate.getDay());
			editor.putInt("huntMonth", workDate.getMonth());
			editor.putInt("huntYear", workDate.getYear());
			editor.putInt("animal", this.animalIndex);
			editor.putInt("location", this.locationIndex);	

			// Writes the values synchronously before the activity stops.
			editor.commit();	
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// `manager` is only set once current-location updates have been requested.
			if (manager != null) {
				manager.removeUpdates(locationChangeListener);
			}
		}

		public void onProviderEnabled(String provider) { }
	 	
		public void onStatusChanged(String provider, int status, Bundle extras) { }
		
		/**
		 * Requests GPS fixes every 5 seconds with no minimum distance; the listener removes itself
		 * on the first callback, so this is effectively a single lookup.
		 */
		private void listenToLocationUpdates() {
			Toast.makeText(this, getResources().getString(R.string.updating_location), Toast.LENGTH_LONG).show();
			manager = (LocationManager)getSystemService(LOCATION_SERVICE);
			locationProvider = LocationManager.GPS_PROVIDER;
			manager.requestLocationUpdates(locationProvider, 5 * 1000, 0, locationChangeListener);
		}
	
		LocationListener locationChangeListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { }

		@Override
		public void onProviderEnabled(String provider) { }

		@Override
		public void onProviderDisabled(String provider) { 
			// Coordinates of 0 give zone F and region south, and `updateDisplay` then reports
			// "Location not set".
			locationChanged(0, 0);
		}

		@Override
		public void onLocationChanged(Location location) { 
			if (location != null) {			
				locationChanged(location.getLatitude(), location.getLongitude());	
			}
			// Unregisters after the first callback, even when the location is null.
			manager.removeUpdates((LocationListener) this);
		}
	}; 
	
	/**
	 * The activity's own listener methods follow the same steps, but the shown requests register
	 * only `locationChangeListener`.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {			
			locationChanged(location.getLatitude(), location.getLongitude());	
		}
		manager.removeUpdates((LocationListener) this);
	}
	
	@Override
	public void onProviderDisabled(String value) {
		locationChanged(0, 0);
	}
	
	public void loadAnimalSpinner(int pos) {
		Spinner spinner = (Spinner)findViewById(R.id.spnAnimal);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.animal_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		// `setSelection` triggers `onItemSelected`, which applies the animal's settings.
		spinner.setSelection(pos);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Both spinners share this listener, so the source view id decides which handler runs.
		if(parent.getId() == R.id.spnAnimal) {
			onAnimalItemSelected(pos);
		} else if(parent.getId() == R.id.spnLocation) {
			onLocationItemSelected(pos);	
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) { }	
	
	private void onAnimalItemSelected(int pos) {
		// Clearing first keeps excluded dates from a previously chosen animal from carrying over.
		if (offDates != null) {
			offDates.clear();
		}

		animalIndex = pos;
		// Each case sets the sunrise and sunset offsets in minutes, the inclusive season bounds
		// and any excluded dates; a position outside 0–5 leaves the previous animal's values in
		// place.
		switch (this.animalIndex) {
			case 0:
				animalSR = -30;
				animalSS = 20;
				 animalStart = new DateTime(2014, 9, 3, 0, 0, 0, 0);
				 animalEnd = new DateTime(2014, 10, 7, 0, 0, 0, 0);
					
				break;
			
			case 1:
				animalSR = -30;
				animalSS = 20;
				 animalStart = new DateTime(2014, 9, 13, 0, 0, 0, 0);
				 animalEnd = new DateTime(2015, 1, 4, 0, 0, 0, 0);
				
				break;
			
			case 2:
				animalSR = -30;
				animalSS = 20;
				 animalStart = new DateTime(2014, 9, 13, 0, 0, 0, 0);
				 animalEnd = new DateTime(2015, 2, 28, 0, 0, 0, 0);
				
				break;
			
			case 3:
				animalSR = -30;
				animalSS = 20;
				 animalStart = new DateTime(2014, 9, 13, 0, 0, 0, 0);
				 animalEnd = new DateTime(2014, 12, 31, 0, 0, 0, 0);
				
				// November 21 to 30 are excluded from this season; `updateDisplay` reports them as
				// not in season.
				offDates.add(new DateTime(2014, 11, 21, 0, 0, 0, 0));
				offDates.add(new DateTime(2014, 11, 22, 0, 0, 0, 0));
				offDates.add(new DateTime(2014, 11, 23, 0, 0, 0, 0));
				offDates.add(new DateTime(2014, 11, 24, 0, 0, 0, 0));
				offDates.add(new DateTime(2014, 11, 25, 0, 0, 0, 0));
				offDates.add(new DateTime(2014, 11, 26, 0, 0, 0, 0));
				offDates.add(new DateTime(2014, 11, 27, 0, 0, 0, 0));
				offDates.add(new DateTime(2014, 11, 28, 0, 0, 0, 0));
				offDates.add(new DateTime(2014, 11, 29, 0, 0, 0, 0));
				offDates.add(new DateTime(2014, 11, 30, 0, 0, 0, 0));
				
				break;
			
			case 4:
				animalSR = -30;
				// A sunset offset of 0 ends hunting exactly at the adjusted sunset.
				animalSS = 0;
				 animalStart = new DateTime(2014, 4, 12, 0, 0, 0, 0);
				 animalEnd = new DateTime(2014, 5, 27, 0, 0, 0, 0);
				
				offDates.add(new DateTime(2014, 4, 14, 0, 0, 0, 0));
				offDates.add(new DateTime(2014, 4, 15, 0, 0, 0, 0));
				
				break;
			
			case 5: // Migratory Bird
				// The warning appears before the season values are set and is shown at most once
				// per day.
				showMigratoryBirdWarning();
				animalSR = -30;
				animalSS = 0;
				 animalStart = new DateTime(2014, 9, 1, 0, 0, 0, 0);
				 animalEnd = new DateTime(2014, 11, 9, 0, 0, 0, 0);
				
				break;
		} 

		// If no times are loaded yet, `calculateTimes` does nothing and the display shows
		// "Unavailable".
		calculateTimes();
		updateDisplay();	
	}


	// Date Picker
	public void showDateSet(View view) {
		// Passes the 1-based month from `workDate`; `onDateSet` treats the picker's month as
		// zero-based.
		DatePickerFragment dpf = new DatePickerFragment(this, this.workDate.getYear(), this.workDate.getMonth(), this.workDate.getDay());
		dpf.show(getSupportFragmentManager(), "datePicker");
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Adds 1 to the zero-based month, so a picker month of 8 becomes September.
		dateChanged(new DateTime(year, month + 1, day, 0, 0, 0, 0));
	}

	// Location Spinner

	public void loadLocationSpinner(int pos) {
		Spinner spinner = (Spinner)findViewById(R.id.spnLocation);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.location_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		spinner.setSelection(pos);
	}	

	public void onLocationItemSelected(int pos) {
		// Placeholders stay visible until times are computed; for current location that happens
		// when a GPS fix arrives.
		setTV(R.id.tvHuntingStart, "Hunting Start : Calculating...");
		setTV(R.id.tvHuntingEnd,   "Hunting End : Calculating...");

		locationIndex = pos;
		// Case 0 is asynchronous; cases 1–12 use fixed coordinates at latitude 45.5 (north) or
		// 43.5 (south). Their longitudes -87.5 to -92.5 map to zones A to F; for example, -89.5
		// floors to 89, giving zone C and 8 minutes.
		switch (locationIndex) {
			case 0: // Current Location
				listenToLocationUpdates();
				break;

			case 1:
				locationChanged(45.5, -87.5); // Zone A north
				break;
			
			case 2:
				locationChanged(45.5, -88.5); // Zone B north
				break;
			
			case 3:
				locationChanged(45.5, -89.5); // Zone C north
				break;
			
			case 4:
				locationChanged(45.5, -90.5); // Zone D north
				break;
			
			case 5:
				locationChanged(45.5, -91.5); // Zone E north
				break;
			
			case 6:
				locationChanged(45.5, -92.5); // Zone F north
				break;
			
			case 7:
				locationChanged(43.5, -87.5); // Zone A south
				break;
			
			case 8:
				locationChanged(43.5, -88.5); // Zone B south
				break;
			
			case 9:
				locationChanged(43.5, -89.5); // Zone C south
				break;
			
			case 10:
				locationChanged(43.5, -90.5); // Zone D south
				break;
			
			case 11:
				locationChanged(43.5, -91.5); // Zone E south
				break;
			
			case 12:
				locationChanged(43.5, -92.5); // Zone F south
				break;
		} 
	}

	public void onLocationNothingSelected(AdapterView<?> parent) { }

	// Logic

	public void locationChanged(double latitude, double longitude) {
		this.latitude  = latitude;
		this.longitude = longitude;
		calculateRegionAndZone();
		loadTimes();
		calculateTimes();
		updateDisplay();
	}
	
	/**
	 * The location is unchanged, so zone and region are kept and only the times are reloaded.
	 */
	public void dateChanged(DateTime workDate) {
		this.workDate = workDate;
		loadTimes();
		calculateTimes();
		updateDisplay();
	}

	public void calculateRegionAndZone() {
		// Taking the absolute value and flooring makes -88.7 become 88, which is zone B.
		int positiveLong = (int) Math.floor(Math.abs(this.longitude));  // has the range of 0 to 180

		// Determine the zone A-F and the time offset
		switch (positiveLong) {
			case 86: // the state's shore and islands east of 87
			case 87: 
				currentZone = "A";
				zoneOffset = 0; 
				break;
			case 88: 
				currentZone = "B";
				zoneOffset = 4; 
				break;
			case 89: 
				currentZone = "C";
				zoneOffset = 8; 
				break;
			case 90: 
				currentZone = "D";
				zoneOffset = 12; 
				break;
			case 91: 
				currentZone = "E";
				zoneOffset = 16;
				break;
			// Every other longitude lands here, including 0 and anything west of 92, so those all
			// get zone F and 20 minutes.
			default: 
				currentZone = "F";
				zoneOffset = 20;
				break;
		}
		
		// The threshold falls between the preset latitudes, 45.5 for north and 43.5 for south.
		if (latitude > 44.4) {
			currentRegion = "north";
		} else {
			currentRegion = "south";
		}
	}

	/**
	 * Returns false when the date has no entry or parsing throws; in both cases the previous or
	 * null times remain.
	 */
	private boolean loadTimes() {
		boolean ret = true;

		// The date key, such as 2014-09-13, is compared against each entry's `date` attribute.
		String work = this.workDate.format("YYYY-MM-DD");

		// Read data from XML file
		InputStream stream = getResources().openRawResource(R.raw.huntingtimes);
		InputSource source = new InputSource(stream);
		XPath xPath = XPathFactory.newInstance().newXPath();

		try {
			// the XML file groups the times by region (north or south)
			// the search xpath statement is root/times/north -or- root/times/south
			String expression = "//root/times/" + currentRegion + "/value[@date=" + "'" + work + "']";

			NodeList nodes = (NodeList) xPath.evaluate(expression, source, XPathConstants.NODESET);

			if (nodes != null && nodes.getLength() > 0) {	

				Node node = nodes.item(0);
				NamedNodeMap attr = node.getAttributes();		

				// Appends ":00" seconds to the hour:minute attribute, giving text like "2014-09-13
				// 06:40:00" for DateTime to parse.
				String sr = work + " " + attr.getNamedItem("sr").getTextContent() + ":00";
				workSR = new DateTime(sr);

				String ss = work + " " + attr.getNamedItem("ss").getTextContent() + ":00";
				workSS = new DateTime(ss);

				this.dstOffset = 0;				
				DateTime dstStart = new DateTime(2014, 3, 9, 0, 0, 0, 0);
				DateTime dstEnd = new DateTime(2014, 11, 2, 0, 0, 0, 0);

				// From March 9 inclusive to November 2 exclusive, 60 minutes are added to both
				// times.
				if (workDate.gteq(dstStart) && workDate.lt(dstEnd)) {
					this.dstOffset = 60;
				}

			} else {    
				// Time not found for required date, set all intervals to unavailable
				msg("Unable to load times for " + workDate.format("MMM. D, YYYY", Locale.getDefault()));
				// Only `workSR` is cleared; it is the value that `calculateTimes` and
				// `updateDisplay` check.
				workSR = null;
				ret = false;
			}
		} catch (Throwable t) {
			// The same exception text is shown as both a short and a long toast.
			Toast.makeText(this, "Exception :" + t.toString(), Toast.LENGTH_SHORT).show();
			Toast.makeText(this, "Exception :" + t.toString(), Toast.LENGTH_LONG).show();

			ret = false;
		} finally {
			try {
				// Runs in `finally`, so the resource stream is closed whether the lookup succeeds
				// or throws.
				stream.close();
			} catch (IOException e) {
			}
		}
		
		return ret;
	}

	public void calculateTimes() {
		if (workSR != null) {	
			// Spillover carries minute overflow into hours or days. For example, sunrise 06:40
			// with zone C (8) and DST (60) gives 07:48; an animal offset of -30 then gives a
			// hunting start of 07:18.
			this.adjustSR = workSR.plus(0, 0, 0, 0, this.zoneOffset + this.dstOffset, 0, 0, DateTime.DayOverflow.Spillover);		
			this.adjustSS = workSS.plus(0, 0, 0, 0, this.zoneOffset + this.dstOffset, 0, 0, DateTime.DayOverflow.Spillover);
			
			// `minus` takes a positive amount, so a negative offset is applied as `minus` of its
			// absolute value.
			if (animalSR < 0) {
				huntSR = adjustSR.minus(0, 0, 0, 0, Math.abs(animalSR), 0, 0, DateTime.DayOverflow.Spillover);		
			} else {
				huntSR = adjustSR.plus(0, 0, 0, 0, animalSR, 0, 0, DateTime.DayOverflow.Spillover);		
			}
			
			if (animalSS < 0) {
				huntSS = adjustSS.minus(0, 0, 0, 0, Math.abs(animalSS), 0, 0, DateTime.DayOverflow.Spillover);
			} else {
				huntSS = adjustSS.plus(0, 0, 0, 0, animalSS, 0, 0, DateTime.DayOverflow.Spillover);
			}
		}
	}

	public void updateDisplay() {
		NumberFormat nf = NumberFormat.getInstance();

		Button btnDate = (Button)findViewById(R.id.btnSetDate);
		btnDate.setText(workDate.format("MMM DD, YYYY", localeCurrent));

		setTV(R.id.tvLocationInfo, "Location : Zone " + this.currentZone + " " + currentRegion + " (" + nf.format(latitude) + ", " + nf.format(longitude) + ")");

		if(workSR == null) {
			setTV(R.id.tvHuntingStart, "Hunting Start : Unavailable");
			setTV(R.id.tvHuntingEnd,   "Hunting End : Unavailable");

		} else if (workDate.gteq(animalStart) && workDate.lteq(animalEnd) && !offDates.contains(workDate)){ // check if inside of season range
			// Zero coordinates come from a disabled GPS provider.
			if(latitude == 0 || longitude == 0) {
				setTV(R.id.tvHuntingStart, "Hunting Start : Location not set");
				setTV(R.id.tvHuntingEnd,   "Hunting End : Location not set");				
			} else {
				setTV(R.id.tvHuntingStart, "Hunting Start : " + huntSR.format("h12:mm a", localeCurrent));
				setTV(R.id.tvHuntingEnd,   "Hunting End : " + huntSS.format("h12:mm a", localeCurrent));   
			}
			
			if (workSR != null) {
				// Shows the unadjusted sunrise and sunset for checking.
				setTV(R.id.tvDebug01, workDate.format("YYYY/MM/DD") + ">" + workSR.format("h12:mm a", localeCurrent) + "|" + this.workSS.format("h12:mm a", localeCurrent));
			}
		} else {
			setTV(R.id.tvHuntingStart, "Hunting Start : Not in season");
			setTV(R.id.tvHuntingEnd,   "Hunting End : Not in season");
		}

		// show debug info
    	setTV(R.id.tvDebug02,  nf.format(this.zoneOffset) + "|" + nf.format(this.dstOffset) + "|" + nf.format(this.animalSR) + "|" + nf.format(this.animalSS));       		
	}

	/**
	 * Assumes the id refers to a TextView in the current layout.
	 */
	private void setTV(int id, CharSequence value) {
		TextView textiew = (TextView) findViewById(id);
		textiew.setText(value);

	}
	
	/**
	 * Shows a modal alert whose Ok button only dismisses it.
	 */
	private void msg(String msg) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage(msg)
		.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		}
				)
				.show();
	}
	
	public void showMigratoryBirdWarning()
	{
		// get persistent settings
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		DateTime today = DateTime.today(TimeZone.getDefault());
		int day = today.getDay();
		
		// Only the day of the month is stored, defaulting to 0, which matches no real day, so the
		// first call always shows the warning. The same day number in a later month suppresses it.
		int lastSeen = settings.getInt("migratoryBirdWarning", 0);
		
		if(lastSeen != day) {
			msg("Migratory bird seasons vary based on species and " +
				"locations. It is the user's responsibility to ensure the season " +
				"is open for the species and location they are hunting.");
			// Records today's day so that later selections on the same day skip the dialog.
			editor.putInt("migratoryBirdWarning", day);
			editor.commit();
		}
	}
}
