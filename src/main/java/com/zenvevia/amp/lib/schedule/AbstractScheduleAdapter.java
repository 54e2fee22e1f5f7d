/*
 * Binds a list of schedule events to list rows. Each row shows a name, an image, date and time
 * lines, an optional location line, a day header and a toggle that reports taps to a
 * ScheduleToggleDelegate. One of the two init overloads must run before use: one reads global menu
 * settings from the root item, the other takes a row background drawable and the social tour text
 * color. getView sends each event position to setupEvent, which reuses a recycled cell only when
 * its tag is an EventViewHolder, marks the event expired or not, then fills the text lines, day
 * header and toggle. With an empty event list, a placeholder "no events" row is drawn with its
 * other lines cleared.
 */
package com.zenvevia.amp.lib.schedule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AmpAdapter;
import com.zenvevia.amp.lib.color.ColorService;
import com.zenvevia.amp.lib.image.DrawableWrapper;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.menu.MenuFormatter;
import com.zenvevia.amp.lib.tour.SocialTourMenuFragment;
import com.google.inject.Inject;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class AbstractScheduleAdapter extends AmpAdapter {
    
    private final String TAG = "AbstractScheduleAdapter";
    
    /**
     * One minute short of a full day: 86,400,000 minus 60,000 gives 86,340,000 ms, so an event
     * running from midnight to 23:59 still counts as all day.
     */
    private static final long MILLISECONDS_IN_DAY = 86400 * 1000L - 1000L * 60L;
    
    // menu of events for a menu item.
    public List<Event> menuItems;
    
    protected Context ctx;
    
    @Inject
    EventService eventSvc;
    
    /**
     * Set by both init overloads and used only by the toggle's click listener.
     */
    ScheduleToggleDelegate toggleDelegate;
    
    /**
     * Row background drawable; only the second init overload sets it, and when it is non-null
     * setBackground uses it instead of the base background.
     */
    Drawable itembar;
    
    /**
     * Zero means no social tour color; a non-zero value overrides every other text color in
     * setTextColor.
     */
    int socialTourColor = 0;
    MenuFormatter.MenuSettings appDomainSettings;
    
    /**
     * Told the list position of a row whose toggle was tapped, together with the status flag the
     * listener passes.
     */
    public static interface ScheduleToggleDelegate {
        public void changeMyScheduleState(int position, boolean eventStatus);
    }
    
    /**
     * Cached child views of a schedule cell, stored as the view's tag; optionalThirdRow and
     * sectionHeaderView are null-checked where used, since findViewById returns null when the
     * layout lacks the id.
     */
    public class EventViewHolder implements RowHolder {
        ImageView icon;
        ToggleButton nextarrow;
        TextView name;
        TextView secondRow;
        TextView optionalThirdRow;
        TextView bottomRow;       
        TextView sectionHeaderView;
        
        @Override
        public ImageView getIcon() {
            return icon;
        }
    }

    @Inject
    public AbstractScheduleAdapter(Context context) {
        super(context);
    }

    public void init(Item rootItem, List<Event> menuItems, Context ctx, ScheduleToggleDelegate delegate) {
        super.init(rootItem);
        setupAdapter(rootItem, menuItems, ctx, delegate);
    }

    /**
     * This overload keeps a row background drawable and takes the social tour color from static
     * menu settings; it does not read global menu settings.
     */
    public void init(Item rootItem, List<Event> menuItems, Context ctx, ScheduleToggleDelegate delegate, Drawable itembar) {
        super.init(rootItem);
        setupAdapter(menuItems, ctx, delegate, itembar);
    }

    protected void setupAdapter(List<Event> menuItems, Context ctx,
            ScheduleToggleDelegate delegate, Drawable itembar) {
        this.menuItems = menuItems;
        //set social tour text color
        if(SocialTourMenuFragment.menuSettings != null) {
            socialTourColor = SocialTourMenuFragment.menuSettings.getChildrenTextColor();
        }
        
        this.ctx = ctx;
        this.toggleDelegate = delegate;
        this.itembar = itembar;
    }
    
    protected void setupAdapter(Item rootItem, List<Event> menuItems, Context ctx,
            ScheduleToggleDelegate delegate) {
        this.socialTourColor = 0;
        this.menuItems = menuItems;
        this.ctx = ctx;
        this.toggleDelegate = delegate;
        
        MenuFormatter formatter = new MenuFormatter(rootItem);
        appDomainSettings = formatter.getGlobalSettings();
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Event; callers needing the event read menuItems.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	int eventCount = menuItems.size();
        // An empty list still goes to setupEvent, which builds a placeholder row; the second
        // branch is reached only when getCount reports more positions than there are events.
        if(eventCount == 0 || position < eventCount) {
        	// show regular event
            convertView = setupEvent(position, convertView, parent);
        } else if (position < this.getCount()){
        	// show more row
        	Log.d(TAG, "show more row");
        	
        	// A recycled event cell is replaced by the more-row layout, and the null tag makes
        	// setupEvent inflate a fresh cell when this view is later recycled for an event.
        	if(convertView == null || convertView.getTag() instanceof EventViewHolder)
            {
        	    convertView = getInflater().inflate(R.layout.cell_more_events, parent, false);
        		convertView.setTag(null);
            } 
        	
        	Item row = null;
    		convertView = setBackground(row, convertView);
        }
        return convertView;
    }

    protected void setTextColor(Item row, EventViewHolder holder) {
        // A zero color from getTextColor leaves the layout colors untouched.
        int color = getTextColor(row);
        // color scheme override.
        if (color != 0) {
            holder.name.setTextColor(color);
            holder.secondRow.setTextColor(color);
            if (holder.optionalThirdRow != null) {
                holder.optionalThirdRow.setTextColor(color);
            }
            holder.bottomRow.setTextColor(color);
        }
        // Applied after the scheme color, so a non-zero social tour color wins.
        if(socialTourColor != 0){
            holder.name.setTextColor(socialTourColor);
            holder.secondRow.setTextColor(socialTourColor);
            if (holder.optionalThirdRow != null) {
                holder.optionalThirdRow.setTextColor(socialTourColor);
            }
            holder.bottomRow.setTextColor(socialTourColor);
        }
    }
    
    private View setupEvent(final int position, View convertView, ViewGroup parent)
    {
        final EventViewHolder holder;
        if(convertView == null || !(convertView.getTag() instanceof EventViewHolder)) {
            convertView = getInflater().inflate(R.layout.cell_schedule, parent, false);
            holder = new EventViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.image);
            holder.nextarrow = (ToggleButton) convertView.findViewById(R.id.nextarrow);
            // The toggle's own text and check drawable are cleared; setupRegularScheduleRow sets
            // the check drawable again for real events.
            holder.nextarrow.setText(null);
            holder.nextarrow.setTextOn(null);
            holder.nextarrow.setTextOff(null);
            holder.nextarrow.setButtonDrawable(null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.secondRow = (TextView)convertView.findViewById(R.id.date);
            holder.optionalThirdRow = (TextView)convertView.findViewById(R.id.location);
            holder.bottomRow = (TextView)convertView.findViewById(R.id.time);
            holder.sectionHeaderView = (TextView) convertView.findViewById(R.id.sectionHeaderView);
		    convertView.setTag(holder);
        } else {
            holder = (EventViewHolder) convertView.getTag();
        }

        Event row = null;
        if(menuItems.size() > 0) {
            row = menuItems.get(position);
        } else {
            row = new Event();
            row.setName(LibraryApplication.context.getString(R.string.no_events_row));
            row.setId(0);
        }
        
    	// The id is read before setEventExpired, which returns the same object, and decides below
    	// between the full event row and setupNonEvent.
    	int eventId = row.getEventId();

        row = setEventExpired(row);
        // Height and background go on the inner schedule_layout view, not on convertView itself.
        setupRowHeight(convertView.findViewById(R.id.schedule_layout), row, holder);
        setBackground(row, convertView.findViewById(R.id.schedule_layout));
        holder.name.setText(row.getName());
        
        // a real event rather than the placeholder row
        if(eventId > 0)
        {
            setupIcon(row.getImageUrl(), holder.icon, position);
            setupScheduleRow(position, convertView, row, holder);
            handleDateTimeAndLocationText(row, holder);
            
            // if header view exists, set its data
            boolean newdayheader = true;
            // A day header shows on the first row and wherever the start date string differs from
            // the previous event's; with events on Mon, Mon, Tue, rows 0 and 2 get headers. Only
            // the previous row is compared, so a day's events must be adjacent.
            if(position != 0)
            {
                // check if new day header applies
                Event previousEvent = menuItems.get(position - 1);
                String currDate = row.getStartDateString();
                String prevEventDate = previousEvent.getStartDateString();
                if (currDate.equals(prevEventDate)) {
                    newdayheader = false;
                }
            }
            if (newdayheader && holder.sectionHeaderView != null)
            {
                holder.sectionHeaderView.setVisibility(View.VISIBLE);
                holder.sectionHeaderView.setText(row.getStartDateString());

                String color = LibraryApplication.getAppDomainSetting("ItemTextColor");
                if (color != null && color.length() > 0)
                {
                    holder.sectionHeaderView.setTextColor(ColorService.getColorInt(color));
                }
            } else if (holder.sectionHeaderView != null) {
                // Hidden explicitly because a recycled view may still show the header from its
                // earlier row.
                holder.sectionHeaderView.setVisibility(View.GONE);
            }
        } else {
            // Clears the image, the toggle drawables and the text lines, so a recycled cell shows
            // none of an earlier event's data.
            setupNonEvent(holder);
        }
        
        // color scheme override.
        setTextColor(row, holder);
        
        return convertView;
    }

    /**
     * Handles the second line as well as the 3rd and 4th line (3rd and 4th cell in code)
     * @param row
     * @param holder
     */
    private void handleDateTimeAndLocationText(Event row, EventViewHolder holder)
    {
        String secondLineString = null, thirdLineString = null;

        String rowThirdLineText = getThirdRowText(row);

        if(holder.optionalThirdRow != null) {
            //in this case, the 3rd line is for the time, so, we want the location to be shown on the 4th line which is the optionalThirdRow
            boolean hasFourthLine = ctx.getResources().getBoolean(R.bool.has_4th_line);
            // getThirdRowText returns either null or the location itself, so this line shows the
            // location only when the bottom row will not carry it and the layout enables a fourth
            // line; otherwise it is hidden.
            if(hasFourthLine && (rowThirdLineText == null || !rowThirdLineText.equals(row.getLocationName()))) {
                holder.optionalThirdRow.setText(row.getLocationName());
            } else {
                holder.optionalThirdRow.setVisibility(View.GONE);
            }
        }

        // Grouped events show the multiple occurrences text instead of a date and time, and show
        // the location on the bottom row only when locations are shown.
        if(row.isGrouped()) {
            // show multiple occurrences text in bottom row
            secondLineString = LibraryApplication.context.getString(R.string.multiple_occurrences);
            if(rowThirdLineText != null) {
                thirdLineString = row.getLocationName();
            }
        } else {
            //in this case, if there are only 3 rows available, the user should see the time on the 3rd line or the location -- in their place
            boolean showTimes = LibraryApplication.getAppDomainSettingBoolean("ShowEventEndTimes",false);
            String timeString = row.getStartTimeString();
            
            // Events lasting at least MILLISECONDS_IN_DAY show the all-day text in place of any
            // start or end time.
            if(row.getEventLength() >= MILLISECONDS_IN_DAY) {
                timeString = ctx.getString(R.string.all_day_text);
            } else if(showTimes) {
                String endTime = row.getEndTimeString();
                timeString += " - " + endTime;
            }
            // With a location, the second line joins the short date and the time with a dash and
            // the location takes the bottom row; without one, the full date is on the second line
            // and the time on the bottom row.
            if(rowThirdLineText != null) {
                secondLineString = row.getShortStartDateString();
                secondLineString += " - " + timeString;
                thirdLineString = rowThirdLineText;
            } else {
                secondLineString = row.getStartDateString();
                thirdLineString = timeString;
            }
        }

        // A null line is hidden rather than left blank.
        if (secondLineString != null) {
            holder.secondRow.setText(secondLineString);
            holder.secondRow.setVisibility(View.VISIBLE);
        } else {
            holder.secondRow.setVisibility(View.GONE);
        }
        
        if (thirdLineString != null) {
            holder.bottomRow.setText(thirdLineString);
            holder.bottomRow.setVisibility(View.VISIBLE);
        } else {
            holder.bottomRow.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the location name to show on the third row, or null if locations are not shown
     * or the event has no location.
     *
     * @param row
     * @return string
     */
    public String getThirdRowText(Event row) {
        String location = null;
        // A location is returned only when the show_locations_on_events resource is true and the
        // event has a location name.
        boolean showLocation = ctx.getResources().getBoolean(R.bool.show_locations_on_events);

        if (showLocation) {
            if (row.getLocationName() != null) {
                    location = row.getLocationName();
            }
        }
        return location;
    }

    /**
     * Checks if the event's end date has passed.
     *
     * @param holder the event to check
     * @return the same event
     */
    private Event setEventExpired(Event holder) {
        Calendar cal=new GregorianCalendar();
        Calendar gmtCal = new GregorianCalendar(TimeZone.getTimeZone("gmt"));
        // The local wall-clock fields, to the second, are copied into a GMT calendar, so "now" is
        // the local clock time read as GMT. An event ending exactly then is not yet expired,
        // because before is strict.
        gmtCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        Date now = gmtCal.getTime();

        // An event without an end date is never marked expired; the flag is set in both branches
        // because the same Event may be bound again later.
        if (holder.getEndDate() != null && holder.getEndDate().before(now)) {
            holder.setExpired(true);
        } else {
            holder.setExpired(false);
        }

        return holder;
    }
    
    private void setupNonEvent(EventViewHolder holder) {
        holder.icon.setImageDrawable(null);
        holder.nextarrow.setBackgroundDrawable(null);
        holder.nextarrow.setButtonDrawable(null);
        holder.secondRow.setText(null);
        holder.bottomRow.setText(null);

        if (holder.optionalThirdRow != null) {
            holder.optionalThirdRow.setText(null);
        }
    }
    
    @Override
    protected View setBackground(Item row, View convertView) {
    	// Without itembar, the view returned by the base adapter is passed back.
    	if(itembar != null) {
    		DrawableWrapper.setBackgroundDrawable(convertView, itembar);
    	} else {
            convertView = super.setBackground(row, convertView);
    	}
    	return convertView;
    }
    
    /**
     * Setup the row
     */
    public void setupScheduleRow(final int position, View convertView, final Event row, final EventViewHolder holder) {
    	setupRegularScheduleRow(row, position, convertView, holder);
    }
    
    public void setupRegularScheduleRow(final Event row, final int position, View convertView,
                                        final EventViewHolder holder) {
        Log.d(TAG, "setupRegularScheduleRow");
        holder.nextarrow.setButtonDrawable(ctx.getResources().getDrawable(R.drawable.event_checkarrow));
        holder.nextarrow.setBackgroundDrawable(null);
        
        // Checked when the event is in the schedule.
        boolean eventStatus = row.getMySchedule();
        // Visibility and checked state are set on every bind because toggle views are recycled
        // across rows.
        holder.nextarrow.setVisibility(View.VISIBLE);
        if(eventStatus) {
            holder.nextarrow.setChecked(true);
        } else {
            holder.nextarrow.setChecked(false);
        }
        
        if(!row.isGrouped()) {
            // A new listener on each bind captures this row's position and replaces any listener
            // left by the row that used the view before.
            holder.nextarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "toggle schedule:" + position);
                    // The toggle button has already flipped itself on screen; the delegate is told
                    // this row's position.
                    toggleDelegate.changeMyScheduleState(position,false);
                }
            });
        } else {
            //if this is a grouped item, then remove the click listener
            holder.nextarrow.setOnClickListener(null);
        }
    }
    
    /**
     * Despite the method's name, it puts the event's location name on the bottom row.
     */
    public void setEventTimeText(EventViewHolder holder, Event row) {
        holder.bottomRow.setText(row.getLocationName());
    }
}
