/*
 * Lists devices on the push-notification settings screen, one row per PushDeviceInfo, showing its
 * name, its serial and a checkbox image that reflects getPush. Tapping the image changes nothing
 * here. It passes the row position and the tapped view to the registered
 * OnPushInfoChangedListener, so any change of push state and any redraw happen outside this
 * adapter.
 */
package com.mobile.hyt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.G;
import com.mobile.hyt.R;
import com.mobile.hyt.entity.PushDeviceInfo;

import java.util.List;
import java.util.Vector;

/**
 * 推送功能设置时的adapter
 */
public class PushMsgDeviceAdapter extends BaseAdapter {

    private OnPushInfoChangedListener mOnPushInfoChangedListener;

    private Context mContext;
    private LayoutInflater inflater;

    /** 推送设备列表 */
    private List<PushDeviceInfo> devList;
    public int mSelectedpos = -1;

    /**
     * Keeps the given Vector itself as the data, so items later added to it appear once the
     * adapter is notified. A null list gives zero rows.
     */
    public PushMsgDeviceAdapter(Context context, Vector<PushDeviceInfo> deviceList) {
        mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.devList = deviceList;
    }

    public  void setOnPushInfoChangedListener(OnPushInfoChangedListener mOnPushInfoChangedListener) {
        this.mOnPushInfoChangedListener = mOnPushInfoChangedListener;
    }

    public interface OnPushInfoChangedListener {
        public void pushInfoChanged(int position, View v);
    }

    @Override
    public int getCount() {
        return devList == null ? 0 : devList.size();
    }

    @Override
    public Object getItem(int position) {
        return devList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();
            // Inflating with the parent and false applies the parent's layout parameters without
            // attaching the row.
            convertView = inflater.inflate(R.layout.item_push, parent, false);

            holder.tvName = (TextView) convertView.findViewById(R.id.tv_push_dev_name);
            holder.tvSn = (TextView) convertView.findViewById(R.id.tv_push_dev_sn);
            holder.IvSwitch = (ImageView) convertView.findViewById(R.id.iv_push_button);

            convertView.setTag(holder);
        }else
            holder = (ViewHolder) convertView.getTag();

        PushDeviceInfo info = devList.get(position);

        holder.tvName.setText(G.ToString(info.getInfo().st_1_Devname));
        holder.tvSn.setText(G.ToString(info.getInfo().st_0_Devmac));

        // Both branches set the icon, so a recycled row never keeps the previous device's state.
        if(info.getPush(mContext, false)) {
            holder.IvSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checked_yes));
        } else {
            holder.IvSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checked_no));
        }

        // A new listener is created on each bind and captures this row's position, so a recycled
        // view reports the row it currently shows. Nothing is reported while no listener is
        // registered.
        holder.IvSwitch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(mOnPushInfoChangedListener != null){
                    mOnPushInfoChangedListener.pushInfoChanged(position, v);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvSn;
        ImageView IvSwitch;
    }

}
