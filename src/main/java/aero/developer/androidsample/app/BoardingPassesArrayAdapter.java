/*
 * Adapts a list of BPRecords into list rows using the bpass_item layout. Position 0 is always a
 * bold blue column header ("Flight", "Route", "Date"). Later positions show the carrier and flight
 * number, the route with seat and passenger, and the departure date. Each call to getView inflates
 * a new row and does not reuse convertView.
 */
package aero.developer.androidsample.app;

import aero.developer.androidsample.app.data.BPRecord;
import aero.developer.androidsample.app.data.BoardingPassData;
import aero.developer.androidsample.app.util.MiscUtility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class BoardingPassesArrayAdapter extends ArrayAdapter<BPRecord> {
	private LayoutInflater inflater;
	/**
	 * Kept alongside the superclass copy so getView can index records directly.
	 */
	private List<BPRecord> listValue;
	
	public BoardingPassesArrayAdapter(final Context applicationContext, final List<BPRecord> bpRecords) {
		super(applicationContext, R.layout.bpass_item, bpRecords);
		inflater = LayoutInflater.from(applicationContext);
		this.listValue = bpRecords;
	}

	@Override
	public View getView(final int itemPosition, View convertView, final ViewGroup parent) {
		View view = null;
		// Any position up to 0 becomes the header. The list element at index 0 sits under it, and
		// its data is not drawn.
		if (itemPosition <= 0) {
			// first row is the column header
			view = inflater.inflate(R.layout.bpass_item, null);
			final TextView flight = (TextView) view.findViewById(R.id.fltNumber);
			final TextView desc = (TextView) view.findViewById(R.id.fltDetail);
			final TextView date = (TextView) view.findViewById(R.id.fltDate);
			final ImageView icon = ((ImageView) view.findViewById(R.id.trips_img));
			flight.setText("Flight");
			desc.setText("Route");
			date.setText("Date");
			flight.setTextColor(Color.BLUE);
			date.setTextColor(Color.BLUE);
			desc.setTextColor(Color.BLUE);
			flight.setTypeface(flight.getTypeface(), Typeface.BOLD);
			desc.setTypeface(desc.getTypeface(), Typeface.BOLD);
			date.setTypeface(date.getTypeface(), Typeface.BOLD);
			icon.setImageResource(R.drawable.flighticon);
		} else {
            // Rows index listValue with the same position, so row 1 shows element 1, and so on.
            BPRecord bpRecord = listValue.get(itemPosition);
            final BoardingPassData bpData = bpRecord.getBoardingPassData();
			view = inflater.inflate(R.layout.bpass_item, null);
			final TextView flight = (TextView) view.findViewById(R.id.fltNumber);
			flight.setTextSize(18.0f);
			final TextView desc = (TextView) view.findViewById(R.id.fltDetail);
			final TextView date = (TextView) view.findViewById(R.id.fltDate);
			date.setTextSize(18.0f);
			final ImageView icon = ((ImageView) view
					.findViewById(R.id.trips_img));
			flight.setText(bpData.getCarrier() + bpData.getFlightNumber());
			// Builds two lines, for example "LHR → JFK, 12A" then the passenger name; the arrow is
			// U+2192.
			StringBuffer sb = new StringBuffer();
			sb.append(bpData.getDeptAirportCode());
			sb.append(" "+'\u2192'+" ");
			sb.append(bpData.getArrAirportCode());
			sb.append(", ").append(bpData.getSeatNumber());
			sb.append("\n").append(bpData.getPaxName());
			desc.setText(sb.toString());
			// The date is upper-cased the same way as on the detail screen, after passing through
			// MiscUtility.notNull.
			date.setText(MiscUtility.notNull(bpData.getDepDDMMM()).toUpperCase());
			icon.setImageResource(R.drawable.xsicon);
		}
		return view;
	}
}
