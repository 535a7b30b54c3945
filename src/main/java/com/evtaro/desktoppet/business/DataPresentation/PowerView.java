/*
 * Shows the battery screen inside PowerActivity, all built in one onCreateView pass. Today's power
 * samples become percent and minute-of-day points on the PowerChart, and the last week's
 * BatteryDay counts become DailyChargeCount records. The title, remaining charge, estimated time,
 * temperature, voltage and technology labels come from the host activity, the chart and
 * RealtimeCache. The nested PowerAdapter shares the records list and renders one row per day, with
 * position 0 as today. The host must be a PowerActivity, since it is cast unchecked.
 */
package com.evtaro.desktoppet.business.DataPresentation;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtaro.desktoppet.base.BaseFragment;
import com.evtaro.desktoppet.common_ui.PowerChart;
import com.evtaro.desktoppet.data.BatteryDay;
import com.evtaro.desktoppet.data.BatteryDaysManager;
import com.evtaro.desktoppet.database.StatsReader;
import com.evtaro.desktoppet.schedule.RealtimeCache;
import com.anquao.wedoyr.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PowerView extends BaseFragment {
    /**
     * Charge counts for one day, one field per category, filled from a BatteryDay's normal, full
     * and over values.
     */
    public final class DailyChargeCount {
		public int normalCount = 0;
		public int completeCount = 0;
		public int excessiveCount = 0;

		public DailyChargeCount(int normalCount, int completeCount, int excessiveCount) {
			this.normalCount = normalCount;
			this.completeCount = completeCount;
			this.excessiveCount = excessiveCount;
		}
	}

	private View rootView;
	
	/**
	 * Shared with PowerAdapter, which reads its size and elements; index 0 is labelled as today
	 * and each later index as one more day back.
	 */
	protected List records = new ArrayList();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.power_frag, null, false);

		/** 绘制包含近一天电量记录的折线图 */
		PowerChart powerChart = (PowerChart) rootView.findViewById(R.id.power_chart);
		ArrayList<StatsReader.PowerSample> powerSamples = StatsReader.readRecentPower();
		int powerPercent = 0;
		int min = 0;
		new StringBuilder("onCreateView: queryRecentPower return size=").append(powerSamples.size());
		long time = System.currentTimeMillis();
		Date now = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String today = dateFormat.format(now);
		// Samples whose date text differs from today's yyyy-MM-dd string are skipped, so other
		// days never reach the chart here.
		for (int i = 0; i < powerSamples.size(); i++) {
			if (!powerSamples.get(i).date.equals(today)) {
				continue;
			}
			new StringBuilder("onCreateView: powerPercent=").append(powerSamples.get(i).percent).append(", min=")
			.append(powerSamples.get(i).hour * 60 + powerSamples.get(i).minute);
			powerPercent = powerSamples.get(i).percent;
			// Minute of day, e.g. 14:30 gives 14 * 60 + 30 = 870; points outside 0..100 percent or
			// 0..1440 minutes are dropped rather than plotted.
			min = powerSamples.get(i).hour * 60 + powerSamples.get(i).minute;
			if (powerPercent >= 0 && powerPercent <= 100 && min >= 0 && min <= 1440) {
				powerChart.samples.add(powerChart.new Sample(powerPercent, min));
			}
		}
		
		/** 最近一周的充电记录列表 */
		RecyclerView recordListControl = (RecyclerView) rootView.findViewById(R.id.record_list);
		recordListControl.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The adapter holds no data of its own; it reads records through getItemCount and
		// onBindViewHolder, so the list filled just below is what it shows.
		recordListControl.setAdapter(new PowerAdapter());
		
		BatteryDaysManager.getInstance();
		List<BatteryDay> batteryDays = BatteryDaysManager.getLastWeek();
		for (BatteryDay batteryDay : batteryDays) {
			records.add(new DailyChargeCount(batteryDay.normal, batteryDay.full, batteryDay.over));
		}
		
		/** 标题、剩余电量、电池状态信息 */
		PowerActivity powerActivity = (PowerActivity) this.getActivity();
		TextView titleControl = (TextView)rootView.findViewById(R.id.power_title);
		// A null titleWording falls back to the fixed wording, and the title takes the
		// excessive-charge colour in either case.
		titleControl.setText(powerActivity.titleWording != null ? powerActivity.titleWording : "电量充足");
		titleControl.setTextColor(this.getResources().getColor(R.color.excessive_charge));
		
		/** 剩余电量、可用电量 */
		TextView powerPercentage = (TextView) rootView.findViewById(R.id.power_percentage);
		// The estimate is read as minutes: 135 becomes 2 hours and 15 minutes in the text.
		int estimateTime = powerChart.getEstimateTime();
		String leftPower = "剩余电量" + Integer.toString(powerActivity.percent)
						 + "%，可用" + (estimateTime / 60) + "小时" + (estimateTime % 60) + "分钟";
		powerPercentage.setText(leftPower);
		
		/** 温度、电压、电池技术 */
		TextView temperatureControl = (TextView) rootView.findViewById(R.id.power_temperature);
		TextView voltageControl = (TextView) rootView.findViewById(R.id.power_voltage);
		TextView technologyControl = (TextView) rootView.findViewById(R.id.battery_tech);
		temperatureControl.setText(Float.toString(RealtimeCache.getInstance().temperature) + "°C");
		// Voltage is divided by 1000 to show volts, so a cached 4200 displays as 4.2V.
		voltageControl.setText(Float.toString(RealtimeCache.getInstance().voltage / 1000.0F) + "V");
		technologyControl.setText(RealtimeCache.getInstance().technology);
		
		return rootView;
	}
	
	final class PowerAdapter extends RecyclerView.Adapter {

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
			LayoutInflater layoutInflater = LayoutInflater.from(paramViewGroup.getContext());
			View view = layoutInflater.inflate(R.layout.record_item, null);
			// Rows get full width and a fixed height of 120 pixels, set here because the row is
			// inflated without a parent.
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (120)));
			
			return new PowerViewHolder(view);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt) {
			PowerViewHolder powerViewHolder = (PowerViewHolder) paramViewHolder;
			
			TextView recordDateControl = (TextView)powerViewHolder.itemView.findViewById(R.id.record_date);
			if (paramInt == 0) {
				/** “今天”的键值为0 */
				recordDateControl.setText("今天");
			}
			else {
				Calendar cal = Calendar.getInstance();
				// Position n shows the date n days before now; stepping back across a month
				// boundary also moves the month, and the month is printed 1-based because
				// Calendar.MONTH counts from 0.
				cal.add(Calendar.DAY_OF_MONTH, -paramInt);
				recordDateControl.setText((cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.DAY_OF_MONTH));
			}
			
			// Records and date labels share one index, so records must run newest first for rows
			// to match their dates.
			DailyChargeCount record = (DailyChargeCount) records.get(paramInt);
			// Each positive category shows its block and recolours the date label; checked as
			// normal, complete, excessive, the last positive one sets the colour, e.g. counts 1,
			// 0, 2 end with the excessive colour. A zero count hides its block with GONE so it
			// takes no space.
			if (record.normalCount > 0) {
				powerViewHolder.itemView.findViewById(R.id.normal_lay).setVisibility(View.VISIBLE);
					
				TextView normalCountControl = (TextView)powerViewHolder.itemView.findViewById(R.id.normal_count);
				normalCountControl.setText(record.normalCount + "次");
					
				ColorDrawable colorDrawable = new ColorDrawable(PowerView.this.getResources().getColor(R.color.normal_charge));
				recordDateControl.setBackgroundDrawable(colorDrawable);
			}
			else
			{
				powerViewHolder.itemView.findViewById(R.id.normal_lay).setVisibility(View.GONE);
			}
			
			if (record.completeCount > 0) {
				powerViewHolder.itemView.findViewById(R.id.complete_lay).setVisibility(View.VISIBLE);
					
				TextView completeCountControl = (TextView)powerViewHolder.itemView.findViewById(R.id.complete_count);
				completeCountControl.setText(record.completeCount + "次");
					
				ColorDrawable colorDrawable = new ColorDrawable(PowerView.this.getResources().getColor(R.color.complete_charge));
				recordDateControl.setBackgroundDrawable(colorDrawable);
			}
			else
			{
				powerViewHolder.itemView.findViewById(R.id.complete_lay).setVisibility(View.GONE);
			}
			
			if (record.excessiveCount > 0) {
				powerViewHolder.itemView.findViewById(R.id.excessive_lay).setVisibility(View.VISIBLE);
					
				TextView excessiveControl = (TextView)powerViewHolder.itemView.findViewById(R.id.excessive_count);
				excessiveControl.setText(record.excessiveCount + "次");
					
				ColorDrawable colorDrawable = new ColorDrawable(PowerView.this.getResources().getColor(R.color.excessive_charge));
				recordDateControl.setBackgroundDrawable(colorDrawable);
			}
			else
			{
				powerViewHolder.itemView.findViewById(R.id.excessive_lay).setVisibility(View.GONE);
			}
		}

		@Override
		public final int getItemCount() {
			return records.size();
		}

		public final class PowerViewHolder extends RecyclerView.ViewHolder
		{
			public PowerViewHolder(View view) {
				super(view);
			}
		}
	}
}
