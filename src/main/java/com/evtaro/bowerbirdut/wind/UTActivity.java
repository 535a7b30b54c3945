/*
 * Main screen that starts and binds CoreService and shows either table samples or live task
 * results. onCreate sends the start request once per saved-state lifetime on a background task,
 * binds with a TaskConnection, and leaves both test buttons disabled until the connection calls
 * onEmpty. The button listeners read and write this class's package fields to build their pagers
 * lazily. TableItemClickListener sets currentTaskIndex and asks the service to run a task, and the
 * results come back through the connection's handler to onData, which fills the TaskAdapter at
 * that index. The static taskAdapters and taskFragments lists outlive any single activity
 * instance.
 */
package com.evtaro.bowerbirdut.wind;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evtaro.bowerbird.CoreService;
import com.evtaro.bowerbirdut.wind.database.TableSchemas;
import com.evtaro.bowerbirdut.wind.task.TaskAdapter;
import com.evtaro.bowerbirdut.wind.task.TaskConnection;
import com.evtaro.bowerbirdut.wind.task.TaskRegistry;
import com.evtaro.bowerbirdut.wind.util.DataListener;
import com.evtaro.bowerbirdut.wind.util.PageSelectListener;
import com.anquao.wedoyr.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class UTActivity extends AppCompatActivity implements PageSelectListener, DataListener {

    /**
     * Reset in onCreate; the button listeners build their pagers only while these are false, then
     * set them.
     */
    boolean samplesLoaded, tasksLoaded;

    private Button sampleTestButton, taskTestButton, copyDbButton;
    public Intent serviceIntent;
    public TaskConnection taskConnection;
    List sampleFragments;
    ListView tableNameList;
    View samplePanel, instantPanel;
    ViewPager samplePager;
    TableSchemas databaseManager;

    public TextView currentTaskText;
    /**
     * Index into taskAdapters of the adapter whose rows onData replaces. TableItemClickListener
     * sets it to the tapped task, and TaskButtonListener resets it to 0 on first load.
     */
    public int currentTaskIndex;
    TaskRegistry taskRegistry = new TaskRegistry();


    private TextView titleText;

    private boolean serviceStarted = false;

    /**
     * Static, so the adapters and fragments survive recreation of the activity; TaskButtonListener
     * fills them once, and getTaskAdapter reads them.
     */
    static List taskAdapters;
    static List taskFragments;


    public ListView taskNameList;
    ViewPager taskPager;

    private static String TAG = "UTActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ut);

        // Restoring the flag keeps a recreated activity from sending a second start request.
        if (savedInstanceState != null) {
            serviceStarted = savedInstanceState.getBoolean("serviceStartStatus", false);
        }

        samplesLoaded = false;
        tasksLoaded = false;

        serviceIntent = new Intent(this, CoreService.class);
        taskConnection = new TaskConnection();
        // taskListener is a static field, so the most recently created activity becomes the
        // listener every connection reports to.
        taskConnection.taskListener = this;


        taskTestButton = (Button) findViewById(R.id.task_test_button);
        sampleTestButton = (Button) findViewById(R.id.sample_test_button);
        copyDbButton = (Button) findViewById(R.id.copy_db_button);

        samplePanel = findViewById(R.id.sample_view);
        instantPanel = findViewById(R.id.instant_view);
        titleText = (TextView) findViewById(R.id.title_text);
        currentTaskText = (TextView) findViewById(R.id.current_task_text);

        tableNameList = (ListView) findViewById(R.id.table_name_list);
        samplePager = (ViewPager) samplePanel.findViewById(R.id.sample_pager);

        taskNameList = (ListView) findViewById(R.id.task_name_list);
        taskPager = (ViewPager) instantPanel.findViewById(R.id.taskPager);

        samplePanel.setVisibility(View.INVISIBLE);
        instantPanel.setVisibility(View.INVISIBLE);

        samplesLoaded = false;
        tasksLoaded = false;

        // Enabled again in onEmpty, once the service connection is up.
        taskTestButton.setEnabled(false);
        sampleTestButton.setEnabled(false);

        sampleTestButton.setOnClickListener(new SampleButtonListener(this));
        taskTestButton.setOnClickListener(new TaskButtonListener(this));
        copyDbButton.setOnClickListener(new CopyDbButtonListener(this));

        titleText.setText("开启服务中...");

        if (!serviceStarted) {
            // This activity becomes params[0] of doInBackground. The flag is set as soon as the
            // task is queued, not when the start completes.
            new StartServiceTask().execute(this, null, null);
            serviceStarted = true;
        }

        titleText.setText("绑定服务中...");
        // BIND_AUTO_CREATE creates the service if it is not yet running, so binding does not wait
        // for StartServiceTask.
        bindService(serviceIntent, taskConnection, Context.BIND_AUTO_CREATE);

    }

    private final class StartServiceTask extends AsyncTask<Context, Integer, Void> {

        @Override
        protected Void doInBackground(final Context... params) {
            final Context context = params[0];
            //start service;
            serviceIntent.putExtra("com.evtaro.bowerbird.msg", 7);
            // serviceIntent is the activity's shared Intent, so the extra put above stays on it
            // until TableItemClickListener overwrites it.
            context.startService(serviceIntent);
            try {
                // Pauses the background thread 100 ms after the start request; an interrupt only
                // prints its trace.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (taskConnection != null) {
            // Code 2 carries the client messenger as replyTo, as the code 1 message sent in
            // TaskConnection.onServiceConnected does.
            Message msg = Message.obtain(null, 2);
            msg.replyTo = taskConnection.clientMessenger;
            try {
                // serviceMessenger is set only in onServiceConnected; before that there is no one
                // to tell.
                if (taskConnection.serviceMessenger != null) {
                    taskConnection.serviceMessenger.send(msg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The service is unbound whether or not the message could be sent.
            unbindService(taskConnection);
        }
        // With the connection cleared, TableItemClickListener sends no more start requests for
        // this activity.
        taskConnection = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Lets onCreate of a recreated activity know that the start request was already sent.
        bundle.putBoolean("serviceStartStatus", serviceStarted);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onPageSelected(int page) {
        // The page number from the PageSelectListener caller goes to the sample pager unchanged.
        samplePager.setCurrentItem(page);
    }

    @Override
    public final void onData(List data) {
        //根据获取的数据，填充界面
        if (taskPager != null) {
            // Results always go to the adapter of the last task tapped. Replacing its tasks and
            // notifying redraws a header row plus one row per entry; then the task name list comes
            // back and the running message hides.
            taskPager.setCurrentItem(currentTaskIndex);
            final TaskAdapter taskAdapter = (TaskAdapter) taskAdapters.get(currentTaskIndex);
            taskAdapter.tasks = data;
            taskAdapter.notifyDataSetChanged();
            taskAdapter.notifyDataSetInvalidated();
            taskNameList.setVisibility(View.VISIBLE);
            currentTaskText.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public final void onEmpty() {
        // Called from TaskConnection.onServiceConnected, so the buttons work only once the service
        // is bound.
        taskTestButton.setEnabled(true);
        sampleTestButton.setEnabled(true);
        titleText.setText("服务已绑定...");
    }

    /**
     * Returns null before TaskButtonListener has created the list; an index past its end throws.
     */
    public static TaskAdapter getTaskAdapter(int index) {
        if (taskAdapters != null) {
            return (TaskAdapter) taskAdapters.get(index);
        }
        return null;
    }

    // Copies a file, printing the running byte count
    static void copyFile(String oldPath, String newPath) {

        try {
            // bytesum only feeds the running total printed after each chunk.
            int bytesum = 0;
            int byteread;
            File oldfile = new File(oldPath);
            // A missing source file leaves the target untouched, and any I/O exception below is
            // printed and swallowed.
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                // read returns -1 at end of file; a 3000 byte file is read as 1444, 1444 and 112
                // bytes, printing 1444, 2888 and 3000.
                while ( (byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
