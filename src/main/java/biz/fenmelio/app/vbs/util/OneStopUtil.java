/*
 * Collects UI helpers together with the date logic for manifest dates and booking types. The
 * static methods wrap activity start, fragment replacement, layout inflation and toasts, and need
 * no instance. Instance methods read resources through the fields set by the two-argument
 * constructor, which also builds the booking-type map; the no-argument constructor leaves those
 * fields null. The date methods share one approach: strip any trailing time after T, parse the
 * yyyy-MM-d part, and compare it with today's midnight as a whole-day difference.
 */
package biz.fenmelio.app.vbs.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import biz.fenmelio.app.vbs.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OneStopUtil {

    private Context mContext;
    private Resources mResources;
    /**
     * Maps keys from booking_type_key to the labels at the same index in booking_type_value.
     */
    private Map<String, String> mDictionary;

    public OneStopUtil(){}

    public OneStopUtil(Resources resources, Context context)
    {
        mResources = resources;
        mContext = context;
        prepareBookingDictionary();
    }



    public static void startNewActivity(Context context, Class activityClass)
    {
        Intent intent = new Intent(context, activityClass);
        context.startActivity(intent);
    }

    public static void replaceFragment(FragmentManager fragmentManager, int containerViewId, Fragment newFragment, String fragmentTag)
    {
        if (newFragment != null) {
            FragmentTransaction trans = fragmentManager.beginTransaction()
                    .replace(containerViewId, newFragment,
                            fragmentTag);
            // Adding the transaction to the back stack under the same tag lets Back undo the
            // replacement and restore the previous fragment.
            trans.addToBackStack(fragmentTag);
            trans.commit();
        } else {
            // A null fragment is only logged; no transaction is started.
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    public static View inflateLayout(Context context, int layout, ViewGroup viewGroup, boolean attachToRoot)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layout, viewGroup, attachToRoot);

    }
    /**
     * Inflates with no parent, so layout params on the XML root are not applied.
     */
    public static View inflateLayout(Context context, int layout){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layout, null);
    }

    public static void makeToast(Activity activity, String text) {
        Toast toast = Toast.makeText(activity,text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public String getBookingType(String bookingType){

        String type = "";
        // Builds the map lazily; this still needs mContext, so it fails on an instance made with
        // the no-argument constructor.
        if(mDictionary == null){
            prepareBookingDictionary();
        }
        if(bookingType != null && bookingType.length()>0) {
            // Only the input is uppercased while keys are stored as written in resources, so only
            // uppercase keys can match; an unmatched key returns null rather than the empty
            // default.
            type = mDictionary.get(bookingType.toUpperCase());
        }
        return type;
    }

    private void prepareBookingDictionary(){

        mDictionary =  new HashMap<String, String>();

        String[] bookingTypeKey = mContext.getResources().getStringArray(R.array.booking_type_key);
        String[] bookingTypeValue = mContext.getResources().getStringArray(R.array.booking_type_value);

        if(bookingTypeKey != null){
            for(int i=0; i < bookingTypeKey.length; i++){
                // Pairs the two arrays by index; a repeated key keeps the value of its last
                // occurrence.
                mDictionary.put(bookingTypeKey[i], bookingTypeValue[i]);
            }
        }
    }

    public String getFacilityName(String facilityCode)
    {
        String facilityName =null;
        String[] facilityNames = mResources.getStringArray(R.array.terminal_names);
        String[] facilityCodes = mResources.getStringArray(R.array.terminal_codes);
        for(int i=0;i<facilityCodes.length;i++)
        {
            if(facilityCode.compareToIgnoreCase(facilityCodes[i])==0)
            {
                facilityName = facilityNames[i];
                break;
            }
        }
        return facilityName;
    }

    /**
     * Formats now as text and parses it back, which drops the time of day so today is local
     * midnight; the day differences below then compare midnights.
     */
    private Date getCurrentDate() throws ParseException{

        Date date = null;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-d", Locale.ENGLISH);

        date = currentDateFormat.parse(sdf.format(cal.getTime()));

        return date;
    }

    public String getManifestDay(String manifestDate) throws ParseException{
        String manifestDay = "";

        Date today = getCurrentDate();
        // Null or empty input returns an empty string.
        if (manifestDate != null && manifestDate.length() > 0) {
            // manifestDate may come with a trailing time ( T00:00:00 )
            if(manifestDate.contains("T")){
                manifestDate = manifestDate.substring(0, manifestDate.indexOf("T"));
            }

            SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-d", Locale.ENGLISH);
            Date passingDate = mSdf.parse(manifestDate);
            Calendar passingDateDayMonth = new GregorianCalendar();
            passingDateDayMonth.setTime(passingDate);
            int date = passingDateDayMonth.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so a month index of 2 becomes 3 here.
            int month = passingDateDayMonth.get(Calendar.MONTH) +1 ;
            int datesDifference = periodOfTimeInDays(today, passingDate);

            // Differences of -1, 0 and 1 use the yesterday, today and tomorrow strings; any other
            // value, for example 3, gives the English weekday three days from today plus " - ".
            // Every case is then followed by day, slash string and month.
            switch (datesDifference){
                case -1: manifestDay = mResources.getString(R.string.yesterday);
                    break;
                case 0: manifestDay = mResources.getString(R.string.today);
                    break;
                case 1: manifestDay = mResources.getString(R.string.tomorrow);
                    break;
                default: manifestDay  = getDay(today, datesDifference)+ " - ";
                    break;
            }

            manifestDay += date + mResources.getString(R.string.slash) + month;
        }

        return manifestDay;
    }

    /**
     * Rounded to whole days, so a 23- or 25-hour day across a daylight-saving change counts as
     * one. For example, 259,200,000 ms / 86,400,000 = 3 days.
     */
    public int periodOfTimeInDays(Date date1, Date date2) {
        // Positive when date2 is after date1, so a future manifest date gives a positive count.
        int diffDays = (int) Math.round( (date2.getTime() - date1.getTime())
                / (1000.0 * 60 * 60 * 24) );
        return diffDays;
    }

    public String getDay(Date today, int difference){
        // The weekday name is in English whatever the device locale.
        Date newDate = getCalculatedDate(today, difference);
        String day = new SimpleDateFormat("EEEE",Locale.ENGLISH).format(newDate);
        return day;
    }

    private Date getCalculatedDate(Date today, int addDays) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // Calendar.add rolls over month and year boundaries, so adding 3 near the end of a month
        // lands in the next month.
        cal.add(Calendar.DATE, addDays);
        return cal.getTime();
    }

    public String getTimeWithMeridiem(String timeHour) {
        String meridiemTime = "";

        // Expects a 24-hour hour string; empty input returns an empty string, and non-numeric text
        // makes Integer.valueOf throw NumberFormatException.
        if (timeHour.length() > 0){
            int hour = Integer.valueOf(timeHour);

            if(hour == 0){
                meridiemTime  = "12" + mResources.getString(R.string.time_meridiem_am);
            }else{
                String meridiem;
                if ( hour < 12){
                    meridiem = mResources.getString(R.string.time_meridiem_am);
                }else{
                    meridiem = mResources.getString(R.string.time_meridiem_pm);
                }

                // Examples: 0 gives 12 with the am string, 11 gives 11 am, 12 stays 12 with pm,
                // and 13 becomes 1 pm.
                hour = hour > 12 ? hour - 12 : hour;
                meridiemTime = String.valueOf(hour)
                        + meridiem;
            }
        }

        return meridiemTime;
    }

    public void startProgressAnimation(ImageView imageView){
        if(imageView != null){
            imageView.setVisibility(View.VISIBLE);
            Animation progressAnimation= AnimationUtils.loadAnimation(mContext, R.anim.progress_anim);
            // Sets the duration to 1000 ms, overriding whatever the progress_anim resource sets.
            progressAnimation.setDuration(1000);
            imageView.startAnimation(progressAnimation);
        }
    }

    public void stopProgressAnimation(ImageView imageView, int visibility){

        if(imageView != null){
            imageView.clearAnimation();
            // The caller chooses the final state, such as View.GONE or View.INVISIBLE.
            imageView.setVisibility(visibility);
        }
    }

    public ArrayList<String> sortManifestGroupList(ArrayList<String> unsortedDates) {

        ArrayList<String> sortedDates = new ArrayList<String>();
        ArrayList<Date> arrDates = new ArrayList<Date>();

        String oldManifestDate;
        String trailingDateFormat = "";

        for(String manifestDate : unsortedDates){

            if (manifestDate != null && manifestDate.length() > 0) {
                // manifestDate may come with a trailing time ( T00:00:00 )
                if(manifestDate.contains("T")){
                    int index = manifestDate.indexOf("T");
                    oldManifestDate = manifestDate;
                    manifestDate = manifestDate.substring(0, index);
                    // A single suffix variable is shared, so every output date gets the suffix of
                    // the last input that had a T, including inputs that had none.
                    trailingDateFormat = oldManifestDate.substring(index);
                }

                try {
                    SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-d", Locale.ENGLISH);
                    Date passingDate = mSdf.parse(manifestDate);
                    arrDates.add(passingDate);

                } catch (ParseException e) {
                    // An unparsable entry is printed and left out of the result, so the output can
                    // be shorter than the input.
                    e.printStackTrace();
                }
            }
        }

        //sort array list
        if(arrDates != null && arrDates.size() > 0){
            // Dates sort in ascending order, and duplicates are kept.
            Collections.sort(arrDates);

            for(Date mDate : arrDates){
                // Output days are zero-padded, so a parsed single-digit day such as 5 is written
                // as 05.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String sortedDate = formatter.format(mDate) + trailingDateFormat;
                sortedDates.add(sortedDate);
            }
        }

        return sortedDates;
    }

    public int getHighlightingManifestGroupPosition(ArrayList<String> manifestsGroupDates)
            throws ParseException{

        Date today = getCurrentDate();
        int position = 0, index = 0;

        // Every entry must contain T; without it indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        for(String manifestDate : manifestsGroupDates){
            // manifestDate may come with a trailing time ( T00:00:00 )
            manifestDate = manifestDate.substring(0, manifestDate.indexOf("T"));
            SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-d", Locale.ENGLISH);
            Date passingDate = mSdf.parse(manifestDate);
            int datesDifference = periodOfTimeInDays(today, passingDate);

            // Returns the first index whose date is today, tomorrow or the day after; for
            // differences -3, -1, 1, 0 the result is 2, and with no such date it is 0.
            if(datesDifference == 0){
                position = index;
                break;
            }else if(datesDifference == 1){
                position = index;
                break;
            }else if(datesDifference == 2){
                position = index;
                break;
            }
            index++;
        }

        return position;
    }

    public boolean getYesterdayManifestsStatus(ArrayList<String> manifestsGroupDates)
            throws ParseException {

        boolean found = false;
        Date today = getCurrentDate();

        for(String manifestDate : manifestsGroupDates){
            // manifestDate may come with a trailing time ( T00:00:00 )
            manifestDate = manifestDate.substring(0, manifestDate.indexOf("T"));
            SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-d", Locale.ENGLISH);
            Date passingDate = mSdf.parse(manifestDate);
            int datesDifference = periodOfTimeInDays(today, passingDate);

            // True as soon as any entry falls exactly one day before today.
            if(datesDifference == -1){
               found = true;
               break;
            }
        }

        return found;
    }
}
