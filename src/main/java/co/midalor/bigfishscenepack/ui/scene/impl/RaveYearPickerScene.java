/*
 * Shows a modal, scrolling list of 99 years counting down from the current year, with a
 * preselected year highlighted. Tapping a row reports that row's year to the listener and closes
 * the scene. Every part maps rows to years the same way: year equals the current year minus the
 * row position. For example, with current year Y, row 0 is Y and row 5 is Y−5. The adapter builds
 * each row from its position and recolours it through a reusable holder kept in the view tag.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.midalor.bigfishscenepack.BigFishYearSelectionListener;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;

import com.telvator.bfglib.R;

import java.util.Calendar;

public class RaveYearPickerScene extends ModalWindowScene implements AdapterView.OnItemClickListener
{
	
	private static final String XML_RESOURCE_NAME = "YearPickerScene.xml";
	
	private BigFishYearSelectionListener mBigFishYearSelectionListener;

	private final int mCurrentYear;
	/**
	 * Defaults to the current year; it decides both the initial scroll row and which row is
	 * highlighted.
	 */
	private final int mSelectedYear;
	
	public RaveYearPickerScene(Activity activity)
	{
		this(activity, Calendar.getInstance().get(Calendar.YEAR));
	}
	
	public RaveYearPickerScene(Activity activity, int selectedYear)
	{
		super(activity);
		
		mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		mSelectedYear = selectedYear;
	}

    @Override
    protected String getCSSResourceFileName()
    {
	    return "";
    }

	@Override
    protected String getXmlResourceFileName() 
    {
	    return XML_RESOURCE_NAME;
    }

	/**
	 * Position 3 maps to the current year minus 3. The scene is closed with finishScene(false)
	 * even when no listener is set.
	 */
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
	    if(mBigFishYearSelectionListener != null)
	    {
	    	int selectedYear = mCurrentYear - position;
	    
	    	mBigFishYearSelectionListener.onYearSelected(selectedYear);
	    }
	    
	    finishScene(false);
    }
	
	@Override
    public void onSceneViewCreated(ViewGroup sceneView)
    {
		ListView listView = new ListView(getContext());
		listView.setAdapter(new BigFishYearPickerAdapter(getContext(), mSelectedYear));
		listView.setDivider(null);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		listView.setOnItemClickListener(this);
		// The reverse of the row mapping: a selected year 30 below the current year scrolls to row
		// 30.
		listView.setSelection(mCurrentYear - mSelectedYear);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			// View.setScrollBarSize exists only from API 16 (JELLY_BEAN), hence the version check.
			listView.setScrollBarSize(25);
		}
        
        // The list is created in code and placed into the holder element that the scene XML
        // declares.
        ViewGroup yearPickerListHolder = (ViewGroup)findViewByXMLId("year-picker-list-view");
		yearPickerListHolder.addView(listView);
    }
	
	
	
	public void setYearSelectionListener(BigFishYearSelectionListener yearSelectionListener)
	{
		mBigFishYearSelectionListener = yearSelectionListener;
	}
	
	
	
	private class BigFishYearPickerAdapter extends ArrayAdapter<String>
	{
		/**
		 * The rows cover the current year and the 98 years before it.
		 */
		private final static int BFG_YEAR_RANGE = 99;

		/**
		 * The adapter reads the year from Calendar on its own, independently of the scene's field.
		 */
		private final int mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		
		private final Context mContext;
		
		private final int mSelectedYear;

		public BigFishYearPickerAdapter(Context context, int selectedYear)
		{
			// An array of 99 nulls, used only to give the adapter its count; getView computes each
			// label from the row position.
			super(context, R.layout.bfg_year_picker_item, new String[BFG_YEAR_RANGE]);
			
			mContext = context;
			mSelectedYear = selectedYear;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			
			TextView yearTextView;
			YearLabelItem yearLabelItem;

			int yearValue = mCurrentYear - position;
			
			// A fresh row is inflated only when no recycled view is given; its holder is stored in
			// the tag, so recycled rows skip findViewById.
			if(convertView == null)			
			{
				LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				view = layoutInflater.inflate(R.layout.bfg_year_picker_item, parent, false);  
				
				yearTextView = (TextView)view.findViewById(R.id.year_label);
				yearLabelItem = new YearLabelItem(mContext, yearTextView);
				
				view.setTag(yearLabelItem);
			}
			else
			{
				yearLabelItem = (YearLabelItem)view.getTag();
			}

			yearLabelItem.setText(Integer.toString(yearValue));
			// Recycled rows are reset each time, so a highlight never carries over to a different
			// year.
			yearLabelItem.setSelected(mSelectedYear == yearValue);
			
			return view;
		}
	}
	
	
	/**
	 * Holds a row's label and applies the selected or unselected colour and typeface.
	 */
	private class YearLabelItem
	{
		final Context mContext;
		final TextView yearLabel;

		private static final String BFG_MEDIUM_FONT_FILE_PATH = "resources/default/Fonts/Montserrat-Medium.ttf";

		private static final String BFG_BOLD_FONT_FILE_PATH = "resources/default/Fonts/Montserrat-Bold.ttf";
		
		public YearLabelItem(Context context, TextView aYearLabel)
		{
			mContext = context;
			
			yearLabel = aYearLabel;
		}
		
		public void setSelected(boolean isSelected)
		{
			if(isSelected)
			{
				yearLabel.setTextColor(ContextCompat.getColor(mContext, R.color.selected_year_label));
				// The typeface is loaded from assets on every setSelected call, which means once
				// per bound row.
				Typeface boldTypeFace = Typeface.createFromAsset(mContext.getAssets(), BFG_BOLD_FONT_FILE_PATH);
				yearLabel.setTypeface(boldTypeFace);				
			}
			else
			{
				yearLabel.setTextColor(ContextCompat.getColor(mContext, R.color.unselected_year_label));
				Typeface mediumTypeFace = Typeface.createFromAsset(mContext.getAssets(), BFG_MEDIUM_FONT_FILE_PATH);
				yearLabel.setTypeface(mediumTypeFace);				
			}
		}
		
		public void setText(String text)
		{
			yearLabel.setText(text);
		}
	}
}
