package com.zennera.ssamfi.net2;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.zennera.ssamfi.database.WifiLogDao;
import com.zennera.ssamfi.helper.DateHelper;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.net2.gson.ResBase;
import com.zennera.ssamfi.net2.gson.WifiLog;
import com.zennera.ssamfi.user.UserPrefs;

import bolts.Continuation;
import bolts.Task;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads stored Wi-Fi logs one at a time. Each is deleted from the local database only after the
 * server reports success, and anything skipped or failed stays stored for a later start().
 */
public class WifiLogUploader
{
    public interface ErrorListener
    {
        void onError(Exception e);
    }

    public interface FinishListener
    {
        void onFinish();
    }

    public enum State
    {
        Idle,
        Running
    }

    /**
     * Snapshot of the rows loaded by start(). logIterator stays null until start() has loaded a
     * non-empty list, so sendNext must not run before that.
     */
    private List<Bundle> pendingLogs = new ArrayList<>();
    private Iterator<Bundle> logIterator = null;
    private Context context = null;
    private State state = State.Idle;
    private Object lock = new Object();
    private FinishListener finishListener = null;
    private ErrorListener errorListener = null;

    public WifiLogUploader(Context context)
    {
        this.context = context;
    }

    protected State getState()
    {
        synchronized (this.lock)
        {
            return this.state;
        }
    }

    /**
     * Listeners fire only while Running, so after stop() a run ends silently. Finishing never sets
     * the state back to Idle.
     */
    protected void notifyError(final Exception err)
    {
        if (this.getState() != State.Running)
        {
            return;
        }
        if (this.errorListener != null)
        {
            this.errorListener.onError(err);
        }
    }

    protected void notifyFinish()
    {
        if (this.getState() != State.Running)
        {
            return;
        }
        if (this.finishListener != null)
        {
            this.finishListener.onFinish();
        }
    }

    /**
     * The next log is sent after the delete step whether or not the delete succeeded.
     */
    protected void removeSentLog(final Bundle args)
    {
        Task.forResult(null)
                .onSuccessTask(new Continuation<Object, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Object> task) throws Exception
                    {
                        WifiLogDao dao = new WifiLogDao(context);
                        dao.deleteLog(args.getInt("idx"));
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) throws Exception
                    {
                        task.isFaulted();
                        sendNext();
                        return null;
                    }
                });
    }

    /**
     * Requests are chained, not parallel. The next one starts only from this request's callback,
     * so at most one is in flight.
     */
    protected void sendNext()
    {
        // Any of these conditions ends the whole run, and the remaining logs stay stored.
        if (this.getState() != State.Running)
        {
            this.notifyFinish();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this.context))
        {
            this.notifyFinish();
            return;
        }
        if (!UserPrefs.getInstance(this.context).canUseService())
        {
            this.notifyFinish();
            return;
        }
        if (!this.logIterator.hasNext())
        {
            this.notifyFinish();
            return;
        }

        final Bundle args = this.logIterator.next();

        // A null row, or content that does not parse as a WifiLog, is skipped and left in the
        // database.
        if (args == null)
        {
            this.sendNext();
            return;
        }

        args.getInt("idx");
        String strLog = args.getString("content");

        WifiLog log = null;
        try
        {
            if (strLog != null)
            {
                log = new Gson().fromJson(strLog, WifiLog.class);
            }
        }
        catch (Exception e)
        {
        }

        if (log == null)
        {
            this.sendNext();
            return;
        }

        // appId and userId are overwritten with current values, so whatever the stored JSON held
        // for them is never sent.
        log.appId = "YOUR_APP_ID";
        log.userId = UserPrefs.getInstance(this.context).getActiveId();

        Calendar cal = Calendar.getInstance();
        // The "Z" pattern yields the default zone's offset at createdTime, for example "+0900".
        DateFormat dateFormat = new SimpleDateFormat("Z", Locale.getDefault());

        try
        {
            cal.setTimeInMillis(log.createdTime);
            log.createdDate = DateHelper.formatDate(cal.getTime(), 3);
            log.createdTimeZone = dateFormat.format(cal.getTime());
        }
        catch (Exception e)
        {
            // A failed conversion still sends the log, with empty date and zone strings.
            log.createdDate = "";
            log.createdTimeZone = "";
        }

        // userId doubles as the third path segment: publicwifi-rest/wifi-log/{userId}/1.
        ServiceClients.getPublicWifiService().postWifiLog(
                "publicwifi-rest",
                "wifi-log",
                log.userId,
                log
        ).enqueue(new Callback<ResBase>() {
            @Override
            public void onResponse(Call<ResBase> call, Response<ResBase> response) {
                // HTTP errors, server-reported failures and network failures all move on to the
                // next log without deleting this one.
                if (!response.isSuccessful())
                {
                    sendNext();
                    return;
                }
                ResBase responseBody = response.body();
                if ((responseBody == null) || (!responseBody.isSuccess()))
                {
                    sendNext();
                    return;
                }
                try
                {
                    responseBody.getResult();
                    removeSentLog(args);
                }
                catch (Exception e)
                {

                }
            }

            @Override
            public void onFailure(Call<ResBase> call, Throwable e) {
                sendNext();
            }
        });
    }

    public WifiLogUploader setErrorListener(ErrorListener listener)
    {
        this.errorListener = listener;
        return this;
    }

    public WifiLogUploader setFinishListener(FinishListener listener)
    {
        this.finishListener = listener;
        return this;
    }


    protected void setState(State state)
    {
        synchronized (this.lock)
        {
            if (this.state == state)
            {
                return;
            }

            this.state = state;
        }
    }

    /**
     * Loads every stored log, then sends them in order. A load failure goes to the error listener
     * and never reaches the finish listener. An empty table finishes at once.
     */
    public void start()
    {
        this.setState(State.Running);

        Task.forResult(null)
                .onSuccessTask(new Continuation<Object, Task<List<Bundle>>>() {
                    @Override
                    public Task<List<Bundle>> then(Task<Object> task) throws Exception
                    {
                        WifiLogDao dao = new WifiLogDao(context);
                        List<Bundle> list = dao.queryLogs(null, null, null);
                        return Task.forResult(list);
                    }
                }, Task.BACKGROUND_EXECUTOR)
                .continueWithTask(new Continuation<List<Bundle>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<List<Bundle>> task) throws Exception
                    {
                        if (task.isFaulted())
                        {
                            notifyError(task.getError());
                            return null;
                        }

                        List<Bundle> list = task.getResult();

                        if ((list != null) && (list.size() > 0))
                        {
                            pendingLogs.clear();
                            pendingLogs.addAll(list);
                            logIterator = pendingLogs.iterator();
                            sendNext();
                        }
                        else
                        {
                            notifyFinish();
                        }
                        return null;
                    }
                });
    }



    /**
     * Does not cancel the request in flight. Its callback then sees Idle and ends the run without
     * notifying the finish listener.
     */
    public void stop()
    {
        this.setState(State.Idle);
    }
}
