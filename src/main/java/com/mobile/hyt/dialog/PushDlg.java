/*
 * Shows the devices that have a valid serial number as a pull-to-refresh list and lets the user
 * switch alarm push on or off for each one. The constructor registers with FunSDK, fills
 * mPushVector from DataCenter's device list, then builds the adapter over that same vector, so the
 * fill must come first. A toggle calls MpsClient.LinkDev or UnlinkDev with the row position as the
 * sequence number. OnFunSDKResult uses that position to find the device again, then either
 * restarts PushService for it or moves it between PushService's opened and closed vectors.
 * addInfo, updateInfo and deleteInfo edit the vector in place and refresh the adapter.
 */
package com.mobile.hyt.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.DeviceInfo;
import com.mobile.hyt.R;
import com.mobile.hyt.activity.PushResultActivity;
import com.mobile.hyt.adapter.PushMsgDeviceAdapter;
import com.mobile.hyt.entity.PushDeviceInfo;
import com.mobile.hyt.service.PushService;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.view.MyListView;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

@SuppressLint("HandlerLeak")
public class PushDlg implements AdapterView.OnItemClickListener, IFunSDKResult {

    private final static String TAG = PushDlg.class.getName();
    private Context mContext;
    private View mLayout;
    private Intent serviceIntent;
    PushMsgDeviceAdapter mAdapter;
    MyListView pushList;
    private int userId;
    /**
     * Backs the list; the adapter, the toggle callback and OnFunSDKResult all index it by
     * position, so its order must match the rows shown.
     */
    private Vector<PushDeviceInfo> mPushVector;

    public PushDlg(Context mContext, View mLayout) {
        this.mContext = mContext;
        this.mLayout = mLayout;
        this.mPushVector = DataCenter.Instance().getPushVector();
        // The returned id is passed to every MpsClient call, so their replies are delivered to
        // OnFunSDKResult.
        userId = FunSDK.RegUser(this);
        initList();
        init();
    }

    private void init() {
        // The same Intent is reused in OnFunSDKResult, which adds "sn" and "pushFlag" extras to it
        // before starting the service again.
        serviceIntent = new Intent(mContext, PushService.class);
        serviceIntent.putExtra("pushFlag", false);
        mContext.startService(serviceIntent);

        pushList = (MyListView) mLayout.findViewById(R.id.lv_push_list);
        mAdapter = new PushMsgDeviceAdapter(mContext, mPushVector);
        mAdapter.setOnPushInfoChangedListener(new PushMsgDeviceAdapter.OnPushInfoChangedListener() {
            @Override
            public void pushInfoChanged(int position, View v) {
                PushDeviceInfo info = mPushVector.get(position);
                if(MyUtils.isSn(info.getSn())){
                    // The current flag decides the direction: on means unlink, off means link. The
                    // icon and the flag flip at once, before the server replies.
                    if(info.getPush(mContext,false)){
                        ((ImageView)v).setImageDrawable(mContext.getResources().getDrawable(R.drawable.checked_no));
                        info.setPush(mContext,false);
                        MpsClient.UnlinkDev(userId, info.getSn(), position);
                    }else{
                        ((ImageView)v).setImageDrawable(mContext.getResources().getDrawable(R.drawable.checked_yes));
                        info.setPush(mContext,true);
                        // Linking needs the device's mac, login name and password from its SDB
                        // record; position goes as the sequence number for matching the reply.
                        MpsClient.LinkDev(userId, G.ToString(info.getInfo().st_0_Devmac),G.ToString(info.getInfo().st_4_loginName), G.ToString(info.getInfo().st_5_loginPsw), position);
                    }
                }else{
                    Toast.makeText(mContext, R.string.Invaild_SerialNum, Toast.LENGTH_SHORT).show();
                }
            }
        });

        pushList.setAdapter(mAdapter);
        pushList.setOnItemClickListener(this);
        pushList.setPullLoadEnable(false);
        pushList.setPullRefreshEnable(true);
        pushList.setXListViewListener(new MyListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Waits about one second off the UI thread, then in onPostExecute, on the UI
                // thread, reloads user data from the network and hides the refresh indicator.
                new AsyncTask<Void, Integer, Integer>() {

                    @Override
                    protected Integer doInBackground(Void... params) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return 1;
                    }

                    protected void onPostExecute(Integer result) {
                        DataCenter.Instance().getUserManager().updateDataFromNet();
                        pushList.stopRefresh();
                    }

                }.execute();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    final void initList() {
        // Clearing first means a repeated call rebuilds the list instead of appending to it;
        // contains() relies on PushDeviceInfo.equals to drop duplicates.
        mPushVector.removeAllElements();
        List<SDBDeviceInfo> sdbVec = DataCenter.Instance().GetDevList();
        for (SDBDeviceInfo info : sdbVec) {
            String sn = G.ToString(info.st_0_Devmac);
            if(MyUtils.notEmpty(sn) && MyUtils.isSn(sn)){
                PushDeviceInfo pdi = new PushDeviceInfo(sn, info);
                if(!mPushVector.contains(pdi)) mPushVector.addElement(pdi);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The serial is read from the row's text, not from mPushVector; an empty one opens
        // nothing.
        TextView snText = (TextView) view.findViewById(R.id.tv_push_dev_sn);
        String sn = snText.getText().toString();
        if (!MyUtils.isEmpty(sn)) {
            DeviceInfo dInfo = DataCenter.Instance().GetDevInfo(sn);
            Intent intent = new Intent(mContext, PushResultActivity.class);
            intent.putExtra("sn_val", sn);
            // Passes the device's channel count when it is known and positive, otherwise -1.
            if (null!=dInfo && (null!=dInfo.info) && (dInfo.info.GetChnCount()>0)) {
                intent.putExtra("channel_val", dInfo.info.GetChnCount());
            } else {
                intent.putExtra("channel_val", -1);
            }

            mContext.startActivity(intent);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        Log.e(TAG, msg.toString());
        // ex.seq is the list position sent with LinkDev or UnlinkDev. An entry since removed or
        // moved is not this reply's device (ex.str).
        PushDeviceInfo info = ex.seq < mPushVector.size() ? mPushVector.get(ex.seq) : null;
        if (info == null || !info.getSn().equals(ex.str)) {
            return -1;
        }
        // A negative arg1 hands the device to PushService with a pushFlag chosen by message type;
        // for any other what, the Intent keeps the pushFlag it last carried.
        if (msg.arg1 < 0) {
            serviceIntent.putExtra("sn", info.getSn());
            switch (msg.what) {
                case 6000:
                    serviceIntent.putExtra("pushFlag", true);
                    break;
                case 6001:
                    serviceIntent.putExtra("pushFlag", false);
                    break;
            }
            mContext.startService(serviceIntent);
            return 0;
        }else{
            // On success, 6000 and 6001 call addOrRemoveElement with the two vectors in opposite
            // order.
            switch (msg.what) {
                case 6000:
                    PushService
                            .addOrRemoveElement(PushService.openedVector,
                                    PushService.closedVector, info);
                    break;
                case 6001:
                    PushService
                            .addOrRemoveElement(PushService.closedVector,
                                    PushService.openedVector, info);
                    break;
            }
        }

        return 0;
    }

    /**
     * Appends without a duplicate check, unlike initList.
     */
    public void addInfo(PushDeviceInfo info) {
        this.mPushVector.addElement(info);
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Only the first entry whose serial equals oldSn is updated, taking its new serial from
     * newInfo's mac. An empty oldSn, or no match, changes nothing.
     */
    public void updateInfo(String oldSn, SDBDeviceInfo newInfo) {
        if (MyUtils.notEmpty(oldSn)) {
            Iterator<PushDeviceInfo> iterator = this.mPushVector.iterator();
            PushDeviceInfo info = null;
            while (iterator.hasNext()) {
                info = iterator.next();
                if (info.getSn().equals(oldSn)) {
                    info.setSn(G.ToString(newInfo.st_0_Devmac));
                    info.setInfo(newInfo);
                    this.mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Removes only the first matching entry and skips entries with an empty serial. A null sn
     * matches nothing, because equals(null) is false.
     */
    public void deleteInfo(String sn) {
        if (null != this.mPushVector && this.mPushVector.size() > 0) {
            int position = -1;
            for (int i = 0; i < this.mPushVector.size(); i++) {
                PushDeviceInfo info = this.mPushVector.get(i);
                if (null != info && MyUtils.notEmpty(info.getSn()) && info.getSn().equals(sn)) {
                    position = i;
                    break;
                }
            }
            if (position > -1) {
                this.mPushVector.removeElementAt(position);
                this.mAdapter.notifyDataSetChanged();
            }
        }
    }
}
