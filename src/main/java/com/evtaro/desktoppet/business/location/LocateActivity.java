/*
 * Lets the user pick the city in one of three ways: tap a hot-area name, tap a search result, or
 * tap the locate button once a location has been found. Each way saves the city through the city
 * controller, marks the location as set, sends a report, shows a toast and closes the screen. A
 * presenter handles locating and search and calls back through the LocateView methods. The screen
 * calls detach on destroy so that late location callbacks stop.
 */
package com.evtaro.desktoppet.business.location;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evtaro.desktoppet.base.BaseActivity;
import com.evtaro.desktoppet.business.setting.FloatSettings;
import com.evtaro.desktoppet.util.ReportManager;
import com.evtaro.desktoppet.weather.CityControllers;
import com.evtaro.desktoppet.weather.CityInfo;
import com.anquao.wedoyr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocateActivity extends BaseActivity
  implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, LocateView
{
  private View initLayout;
  private ImageView resetButton;
  private TextView resultText;
  private View emptyLayout;
  private EditText searchEdit;
  private View resultLayout;
  private ListView resultList;
  private GridView hotAreaGrid;
  private View locateButton;
  private LocatePresenter presenter;
  /**
   * A single Toast is reused, so a new message replaces the shown text instead of queueing another
   * toast.
   */
  private Toast toast;

  @Override
  public final void showToast(String s)
  {
    if (toast == null) {
      toast = Toast.makeText(this, s, 0);
    }
    else
    {
      toast.setText(s);
    }
    toast.show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_locate);
    // Must come after setContentView, because the helper reads the first child of the content
    // frame. The helper is not stored; the layout listener it registers keeps it alive.
    new SoftKeyboardHelper(this);
    this.presenter = new LocatePresenterImpl(this, this);
    this.hotAreaGrid = ((GridView)findViewById(R.id.grid_locate_hot_area));
    this.searchEdit = ((EditText)findViewById(R.id.edit_location_search));
    this.searchEdit.addTextChangedListener(this);
    // Clearing focus keeps the search field from starting focused.
    this.searchEdit.clearFocus();
    this.locateButton = findViewById(R.id.linear_locate);
    this.locateButton.setOnClickListener(this);
    this.resultText = ((TextView)findViewById(R.id.txt_locate_result));
    this.initLayout = findViewById(R.id.linear_locate_init);
    this.emptyLayout = findViewById(R.id.linear_locate_search_empty);
    this.resultLayout = findViewById(R.id.linear_locate_search_result);
    this.resultList = ((ListView)findViewById(R.id.list_locate_search_result));
    this.resetButton = ((ImageView)findViewById(R.id.img_locate_search_reset));
    this.resetButton.setOnClickListener(this);
    findViewById(R.id.linear_action_bar_back).setOnClickListener(this);
    // Called last because it calls back into showResult and showHotAreas, which need the views
    // found above; it also starts locating.
    this.presenter.loadHotAreas();
  }

  @Override
  public final void showSearchResults(List paramList)
  {
    // A null list means the query is empty and restores the initial layout. An empty list shows
    // the no-result layout. Any other list is shown in the result list through a fresh adapter.
    if (paramList == null)
    {
      this.initLayout.setVisibility(0);
      this.resultLayout.setVisibility(8);
      this.emptyLayout.setVisibility(8);
    }
    else if (paramList.size() == 0)
    {
      this.initLayout.setVisibility(8);
      this.resultLayout.setVisibility(8);
      this.emptyLayout.setVisibility(0);
    }
    else
    {
      this.initLayout.setVisibility(8);
      this.emptyLayout.setVisibility(8);
      this.resultLayout.setVisibility(0);
      LocateActivity.SearchResultAdapter localSearchResultAdapter = new LocateActivity.SearchResultAdapter(paramList);
      this.resultList.setAdapter(localSearchResultAdapter);
    }
  }

  @Override
  public final void showResult(String paramString)
  {
    this.resultText.setText(paramString);
  }

  @Override
  public final void showHotAreas(String[] paramArrayOfString)
  {
    ArrayList localArrayList = new ArrayList();
    // Each name is wrapped in a map under "text", which the SimpleAdapter binds to
    // txt_hot_area_name in each grid cell.
    for (int i = 0; i < paramArrayOfString.length; i++)
    {
      HashMap localHashMap = new HashMap();
      localHashMap.put("text", paramArrayOfString[i]);
      localArrayList.add(localHashMap);
    }
    String[] arrayOfString = { "text" };
    int[] arrayOfInt = { R.id.txt_hot_area_name };
    SimpleAdapter localSimpleAdapter = new SimpleAdapter(this, localArrayList, R.layout.item_grid_hot_area, arrayOfString, arrayOfInt);
    this.hotAreaGrid.setAdapter(localSimpleAdapter);
    this.hotAreaGrid.setOnItemClickListener(this);
  }

  @Override
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public void afterTextChanged(Editable paramEditable)
  {
    // Every edit, including clearing the field, triggers a search. Clearing sends "", which brings
    // back the initial layout.
    if (paramEditable.length() == 0)
      this.resetButton.setVisibility(8);
    else {
      this.resetButton.setVisibility(0);
    }
    this.presenter.search(paramEditable.toString());
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Detaching nulls the presenter's view and activity, so location results that arrive later are
    // dropped.
    this.presenter.detach();
  }

  @Override
  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // The city name is read back from the clicked cell's text rather than from the adapter.
    TextView localTextView = (TextView)paramView.findViewById(R.id.txt_hot_area_name);
    String str = localTextView.getText().toString();
    FloatSettings.instance.markLocated();
    new CityControllers();
    CityControllers.getCityController(this).selectCity(str);
    // The last report argument differs by route: "2" for a hot area, "0" for the located city, "1"
    // for a search result.
    ReportManager.getInstance().report(1202, 2, "2", str, "1", "2");
    showToast("设置成功：" + localTextView.getText());
    finish();
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId()) 
    {
    case R.id.img_locate_search_reset:
        this.searchEdit.setText("");
        break;
    case R.id.linear_action_bar_back:
        finish();
        break;
    case R.id.linear_locate:
    	// isLocating is true in every state except LOCATED. After a failure or a denied
    	// permission, a tap starts locating again. Once a location is found, a tap saves it.
    	if (!this.presenter.isLocating())
        {
          showToast("设置成功：" + this.presenter.getLocation().county);
          FloatSettings.instance.markLocated();

          new CityControllers();
          // The second setCity argument is 0 here and 1 for a search result.
          CityControllers.getCityController(this).setCity(this.presenter.getLocation(), 0);
          ReportManager.getInstance().report(1202, 2, "2", this.presenter.getLocation().county, "1", "0");
          finish();
        }
        else {

        	this.presenter.startLocate();
        }
        break;
    }
  }

  /**
   * Shows search results as "county,province,city". Items must be CityInfo objects.
   */
  final class SearchResultAdapter extends BaseAdapter
  {
    /**
     * Holds CityInfo objects; SearchResultClickListener reads this list by position.
     */
    List items;
    final LocateActivity activity = LocateActivity.this;
	
	final class ViewHolder {
	    TextView label;
	  }

    public SearchResultAdapter(List items)
    {
      this.items = items;
    }

    @Override
    public final int getCount() {
      return this.items.size();
    }

    @Override
    public final Object getItem(int paramInt) {
      return null;
    }

    @Override
    public final long getItemId(int paramInt) {
      return 0L;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
      LocateActivity.SearchResultAdapter.ViewHolder localViewHolder;
      // A recycled row reuses the ViewHolder kept in its tag, so findViewById runs only when a row
      // is first inflated.
      if (paramView == null)
      {
        paramView = LayoutInflater.from(LocateActivity.this).inflate(R.layout.item_locate_search_result, null);
        localViewHolder = new LocateActivity.SearchResultAdapter.ViewHolder();
        localViewHolder.label = ((TextView)paramView.findViewById(R.id.txt_item_location_search_result));
        paramView.setTag(localViewHolder);
      }
      else {
        localViewHolder = (LocateActivity.SearchResultAdapter.ViewHolder)paramView.getTag();
      }
      // Example: a county A in province P and city C shows as "A,P,C".
      localViewHolder.label.setText(((CityInfo)this.items.get(paramInt)).county + "," + ((CityInfo)this.items.get(paramInt)).province + "," + ((CityInfo)this.items.get(paramInt)).city);
      // A new listener is bound on every call with the current position, so a recycled row always
      // points at the item it now shows.
      paramView.setOnClickListener(new SearchResultClickListener(this, paramInt));
      return paramView;
    }

  }
}
