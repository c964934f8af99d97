/*
 * Backs an expandable device list. Each group row is one device from DataCenter's list or from a
 * list passed to updateData. Each group has exactly one child row, a swipeable pager showing the
 * device's usable channels four to a page. Group rows show the newest saved snapshot for the
 * device, cached by serial in SnImage_Map and greyed out when the device is offline. Taps are not
 * acted on here; they are forwarded to listeners the screen registers. getInstance hands out one
 * shared adapter per Context.
 */
package com.mobile.hyt.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.R;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.utils.Debug;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.utils.StartImageNameFilter;
import com.mobile.hyt.view.ChildViewPager;
import com.mobile.hyt.view.MyButton;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    private static final String MYMSG = "MyExpandableListAdapter";

    private static MyExpandableListAdapter instance = null;

    private Context mContext;

    private LayoutInflater mInflater;

    private boolean isScroll = false;

    private List<SDBDeviceInfo> deviceList;

    // 保存序列号-图片路径的MAP
    private HashMap<String, String> SnImage_Map;

    /**
     * Scratch slot for the holder being bound in getChildView. GuidePageChangeListener copies it
     * when constructed, so it must be assigned before that listener is created.
     */
    private ViewHolderChild mHolderChild;

    private OnGroupTouchListener onGroupTouchListener;

    private OnDeleteListener onDeleteListener;

    private OnChanClickListener onChanClickListener;

    private OnEditListener onEditListener;

    /**
     * One instance is shared by every channel pager. It forwards the position the pager reports to
     * onGroupTouchListener when one is set.
     */
    private ChildViewPager.OnSingleTouchListener onMySingleTLs = new ChildViewPager.OnSingleTouchListener() {

        @Override
        public void onSingleTouch(int position) {
            Debug.D(MYMSG, "position:" + position);
            if (onGroupTouchListener != null) {
                onGroupTouchListener.onGroupTouch(position);
            }
        }

    };

    /**
     * One instance is shared by every channel button. It forwards the group and channel indexes
     * the button reports to onChanClickListener when one is set.
     */
    private MyButton.OnMyClickListener onChanClickLs = new MyButton.OnMyClickListener() {

        @Override
        public void onMyClick(View v, int groupPosition, int childPosition) {
            if (onChanClickListener != null) {
                onChanClickListener.onChanClick(v, groupPosition, childPosition);
            }
        }

    };

    /**
     * Lazily created shared instance. A new context (the screen opened again) gets a new one.
     */
    public static synchronized MyExpandableListAdapter getInstance(
            Context context) {
        if (instance == null || instance.mContext != context) {
            instance = new MyExpandableListAdapter(context);
        }
        return instance;
    }

    public MyExpandableListAdapter(Context context) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The list is read once here and replaced only through updateData. A null list yields zero
        // groups.
        deviceList = DataCenter.Instance().GetDevList();
        SnImage_Map = new HashMap<String, String>();
        Debug.D(MYMSG, "MyExpandableListAdapter init");
    }

    @Override
    public int getGroupCount() {
        return deviceList == null ? 0 : deviceList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every device has a single child row, and all of its channels live inside that row's
        // pager.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deviceList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the device's whole channel object whatever childPosition is, matching the
        // one-child-per-group layout.
        return deviceList.get(groupPosition).getChannel();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        ViewHolderGroup mHolderGrop;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.device_list_group, null);
            mHolderGrop = new ViewHolderGroup();
            mHolderGrop.img_device = (ImageView) convertView
                    .findViewById(R.id.img_device);
            mHolderGrop.img_offline = (ImageView) convertView
                    .findViewById(R.id.offline);
            mHolderGrop.txt_device = (TextView) convertView
                    .findViewById(R.id.txt_device);
            mHolderGrop.txt_ip = (TextView) convertView.findViewById(R.id.txt_ip);
            mHolderGrop.txt_sn = (TextView) convertView.findViewById(R.id.txt_sn);
            mHolderGrop.btn_delete = (MyButton) convertView
                    .findViewById(R.id.btn_delete);
            mHolderGrop.btn_edit = (ImageButton) convertView
                    .findViewById(R.id.btn_edit);
            convertView.setTag(mHolderGrop);
            // The position tags are written only when the view is inflated, so a recycled row
            // still carries the positions it was first made for.
            convertView.setTag(R.id.grouppos, groupPosition);
            convertView.setTag(R.id.childpos, -1);
        } else {
            mHolderGrop = (ViewHolderGroup) convertView.getTag();
        }
        // Both button listeners are created anew on every bind, so the captured groupPosition
        // matches the row currently shown. onEditListener must be set before an edit button can be
        // tapped, because this handler calls it without checking for null.
        mHolderGrop.btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditListener.onEdit(groupPosition);
            }
        });
        mHolderGrop.btn_delete
        .setOnMyClickListener(new MyButton.OnMyClickListener() {

            @Override
            public void onMyClick(View view, int groupPosition,
                    int childPosition) {
                if (onDeleteListener != null) {
                    // Forwards the callback's childPosition. setPosition further down fills the
                    // button's second slot with groupPosition and its first with -1.
                    onDeleteListener
                    .onDelete(
                            childPosition);
                }
            }

        });

        final SDBDeviceInfo device = deviceList.get(groupPosition);
        String sn = G.ToString(device.st_0_Devmac);
            // On a cache miss, the files in PATH_PHOTO_TEMP that pass StartImageNameFilter for
            // this serial and "jpg" are scanned, and the path of the most recently modified one is
            // kept.
            if (MyUtils.isEmpty(SnImage_Map.get(sn))) {
                String imgPath = null;
                File file = new File(Config.PATH_PHOTO_TEMP);
                File[] imgs = file.listFiles(new StartImageNameFilter(sn, "jpg"));
                // Starting at 0 means a file whose lastModified is 0 is never picked. Of files
                // stamped 100 and 250, the one at 250 wins.
                long time = 0;
                if (imgs != null) {
                    for (int i = 0; imgs != null && i < imgs.length; i++) {
                        if (imgs[i].lastModified() > time) {
                            time = imgs[i].lastModified();
                            imgPath = imgs[i].getAbsolutePath();
                        }
                    }
                    // Only a found path is cached, so a device without a snapshot is searched for
                    // again on every bind. A cached path is kept even if newer snapshots appear
                    // later; a new adapter from getInstance starts with an empty cache.
                    if (imgPath != null) {
                        /* 加入到container中 */
                        SnImage_Map.put(sn, imgPath);
                    }
                }
            }
        mHolderGrop.btn_delete.setPosition(-1, groupPosition);
        // Without a snapshot, the stock device image shows with no background. With one, the photo
        // becomes the background, and the foreground is set from the transparent colour value.
        if (MyUtils.isEmpty(SnImage_Map.get(sn))) {
            mHolderGrop.img_device
            .setImageResource(R.drawable.device_exposed);
            mHolderGrop.img_device.setBackgroundDrawable(null);
        } else {
            mHolderGrop.img_device.setImageResource(mContext.getResources()
                    .getColor(android.R.color.transparent));
            mHolderGrop.img_device.setBackgroundDrawable(new BitmapDrawable(SnImage_Map
                    .get(sn)));
        }
        Drawable mDrawable = mHolderGrop.img_device.getDrawable();
        if (mDrawable != null) {
            // mutate() gives this view its own drawable state, so the colour filter does not
            // spread to other views drawing the same resource. Saturation 1 leaves colours
            // unchanged, while 0 renders the image in grey for offline devices.
            mDrawable.mutate();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(device.isOnline ? 1 : 0);
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
            mDrawable.setColorFilter(cf);
        }

        // Resource 0 clears the offline marker for online devices. Recycled rows rely on this
        // reset.
        mHolderGrop.img_offline.setImageResource(device.isOnline ? 0 : R.drawable.icon_forbid);
        // A null or empty name leaves the TextView's current text unchanged.
        if (device.st_1_Devname != null && device.st_1_Devname.length > 0) {
            mHolderGrop.txt_device.setText(G.ToString(device.st_1_Devname));
        }
        mHolderGrop.txt_sn.setText(G.ToString(device.st_4_loginName));    
        // When the serial is an IP address, ':' and st_6_nDMZTcpPort are appended before it is
        // shown.
        if (MyUtils.isIP(sn)) {
            sn = sn + ":" + device.st_6_nDMZTcpPort;
        }
        mHolderGrop.txt_ip
        .setText(sn);
        /* 隐藏删除按钮 */
        mHolderGrop.btn_delete.setVisibility(View.GONE);
        return convertView;
    }

    public void isScrolling(boolean isScroll) {
        this.isScroll = isScroll;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        int count = 0;
        SDBDeviceInfo device = deviceList.get(groupPosition);
        // count stays 0 when the device has no channel object.
        if (device != null && device.getChannel() != null)
            count = device.getChannel().getCanUsedChannelSize();
        final String sn = G.ToString(device.st_0_Devmac);

        // 每页显示4个通道
        int rest = count % 4;
        final int lines = rest == 0 ? count / 4 : (count / 4) + 1;

        // Only a newly inflated row gets its pager configured and a page-change listener; a
        // recycled row reuses both.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.device_list_child_vp,
                    null);
            // mHolderChild is a field, not a local. The page-change listener made below keeps
            // this row's holder.
            mHolderChild = new ViewHolderChild();
            mHolderChild.go_left = (ImageView) convertView
                    .findViewById(R.id.go_left);
            mHolderChild.go_right = (ImageView) convertView
                    .findViewById(R.id.go_right);
            mHolderChild.vp = (ChildViewPager) convertView
                    .findViewById(R.id.child_pager);
            mHolderChild
            .vp.setOnPageChangeListener(new GuidePageChangeListener());
            mHolderChild
            .vp.setPosition(childPosition);
            // Keeps up to four pages on each side of the current one attached, so rows of up to
            // five pages (20 channels) keep every page.
            mHolderChild.vp.setOffscreenPageLimit(4);
            mHolderChild.vp.setOnSingleTouchListener(onMySingleTLs);
            mHolderChild.vp.setMove(true);

            // 加入到标志
            convertView.setTag(mHolderChild);

            // 绑定起来
            convertView.setTag(R.id.grouppos, groupPosition);
            convertView.setTag(R.id.childpos, childPosition);
        } else {
            mHolderChild = (ViewHolderChild) convertView.getTag();
        }
        // Pages are inflated anew and a new GuidePageAdapter is set on every bind. This keeps the
        // pager in step with the current channel count, and buttons and thumbnails are rebuilt
        // each time.
        mHolderChild.pageViewsList = new ArrayList<View>();
        mHolderChild.pageViews = new View[lines];
        for (int i = 0; i < lines; i++) {
            mHolderChild.pageViews[i] = mInflater.inflate(
                    R.layout.device_list_child, null);
            mHolderChild.pageViewsList.add((mHolderChild.pageViews[i]));
        }
        mHolderChild
        .vp.setAdapter(new GuidePageAdapter(mHolderChild.pageViewsList));
        for (int j = 0; j < mHolderChild.pageViews.length; j++) {
            // Only the last page takes the remainder; every other page fills all four slots.
            if ((j + 1 == lines) && rest > 0) {
                initChild(mHolderChild, j, rest, groupPosition, sn);
            } else {
                initChild(mHolderChild, j, 4, groupPosition, sn);
            }

            // 按钮状态
            if (j == 0 && lines > 1) {
                mHolderChild.go_left.setVisibility(View.INVISIBLE);
                mHolderChild.go_right.setVisibility(View.VISIBLE);
            } else if (j == 0 && lines == 1) {
                mHolderChild.go_left.setVisibility(View.INVISIBLE);
                mHolderChild.go_right.setVisibility(View.INVISIBLE);
            }

        }
        return convertView;
    }

    /**
     * colums is the page index and rest is the number of slots to fill on that page, from 0 to 4.
     * Slot k uses Config.layout_id[k], btn_id[k] and tv_id[k]; slots past rest keep the visibility
     * the layout gives them. The holder's layout, channelbtn and txt_channelname fields are
     * overwritten for each slot, so afterwards they hold only the last one.
     */
    private void initChild(final ViewHolderChild mHolderChild, int colums,
            int rest, int groupPosition, String sn) {
        for (int k = 0; k < rest; k++) {
            // current is the channel index across all pages: page 2, slot 1 gives 2*4+1 = 9.
            int current = colums * 4 + k;
            // The thumbnail is expected at PATH_PHOTO_TEMP/<serial>_<channel>.jpg. A missing file
            // leaves the button's background from the freshly inflated page.
            File file = new File(Config.PATH_PHOTO_TEMP + "/" + sn + "_" + current
                    + ".jpg");
            mHolderChild.layout = (LinearLayout) mHolderChild.pageViews[colums]
                    .findViewById(Config.layout_id[k]);
            // 显示
            mHolderChild.layout.setVisibility(View.VISIBLE);
            // 设置按钮图片
            mHolderChild.channelbtn = (MyButton) mHolderChild.pageViews[colums]
                    .findViewById(Config.btn_id[k]);
            if (file.exists()) {
                mHolderChild.channelbtn
                .setBackgroundDrawable(new BitmapDrawable(file
                        .getAbsolutePath()));
            }

            mHolderChild.channelbtn.setPosition(groupPosition, current);

            mHolderChild.channelbtn.setOnMyClickListener(onChanClickLs);

            // 通道说明
            mHolderChild.txt_channelname = (TextView) mHolderChild.pageViews[colums]
                    .findViewById(Config.tv_id[k]);
            // st_channelTitle is indexed by the overall channel index, so it needs at least count
            // entries.
            mHolderChild.txt_channelname
            .setText(G.ToString(deviceList.get(groupPosition).getChannel().st_channelTitle[current]));
        }

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A null list is ignored and the current one is kept; a non-null list becomes the data. A
     * redraw still needs notifyDataSetChanged from the caller.
     */
    public void updateData(ArrayList<SDBDeviceInfo> devinfolist) {
        if (devinfolist != null) {
            SoftReference<ArrayList<SDBDeviceInfo>> sr = new SoftReference<ArrayList<SDBDeviceInfo>>(
                    devinfolist);
            if (sr != null) {
                deviceList = sr.get();
                if (deviceList == null) {
                    deviceList = devinfolist;
                }
            }
        }
    }

    public class ViewHolderGroup {
        public MyButton btn_delete;
        ImageView img_device;
        TextView txt_device;
        TextView txt_ip, txt_sn;
        ImageView img_offline;
        ImageButton btn_edit;
    }

    /**
     * layout, channelbtn and txt_channelname are per-slot scratch for initChild. pageViews and
     * pageViewsList hold the same current pages in the same order.
     */
    private class ViewHolderChild {
        ChildViewPager vp;
        LinearLayout layout;
        MyButton channelbtn;
        TextView txt_channelname;
        View[] pageViews;
        ArrayList<View> pageViewsList;
        ImageView go_left, go_right;
    }

    /**
     * Serves a fixed list of already built page views. instantiateItem attaches the view at
     * position to the pager and returns that view as the page key, which isViewFromObject matches
     * by identity. destroyItem detaches the view again. A null list leaves an empty one with zero
     * pages.
     */
    class GuidePageAdapter extends PagerAdapter {
        private ArrayList<View> mpageViews = new ArrayList<View>();

        public GuidePageAdapter(ArrayList<View> pageViews) {
            if (pageViews != null)
                mpageViews = pageViews;
        }

        @Override
        public void destroyItem(View v, int position, Object object) {
            ((ViewPager) v).removeView(mpageViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return mpageViews.size();
        }

        @Override
        public Object instantiateItem(View v, int position) {
            ((ViewPager) v).addView(mpageViews.get(position));
            return mpageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public int getItemPosition(Object object) {
            // The default reports every page as unchanged. The page set itself is only replaced by
            // setting a new adapter.
            return super.getItemPosition(object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // No page state is saved, since pages are rebuilt from the data on every bind.
            return null;
        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        // The holder of the row this listener was made for, not the one bound last.
        private final ViewHolderChild mHolderChild = MyExpandableListAdapter.this.mHolderChild;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * The left arrow is hidden on the first page and the right arrow on the last.
         */
        @Override
        public void onPageSelected(int arg0) {
            // size is the page count of this listener's own row. For selected page p, the left
            // arrow shows when p > 0 and the right arrow when p < size-1. With 3 pages and page 2
            // selected, left is visible and right is hidden.
            int size = mHolderChild.pageViews.length;
            switch (arg0) {
            case 0:
                if (size == 1) {
                    mHolderChild.go_left.setVisibility(View.INVISIBLE);
                    mHolderChild.go_right.setVisibility(View.INVISIBLE);
                } else if (size > 1) {
                    mHolderChild.go_left.setVisibility(View.INVISIBLE);
                    mHolderChild.go_right.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (size == 2) {
                    mHolderChild.go_left.setVisibility(View.VISIBLE);
                    mHolderChild.go_right.setVisibility(View.INVISIBLE);
                } else if (size > 2) {
                    mHolderChild.go_left.setVisibility(View.VISIBLE);
                    mHolderChild.go_right.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (size == 3) {
                    mHolderChild.go_left.setVisibility(View.VISIBLE);
                    mHolderChild.go_right.setVisibility(View.INVISIBLE);
                } else {
                    mHolderChild.go_left.setVisibility(View.VISIBLE);
                    mHolderChild.go_right.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (size == 4) {
                    mHolderChild.go_left.setVisibility(View.VISIBLE);
                    mHolderChild.go_right.setVisibility(View.INVISIBLE);
                } else {
                    mHolderChild.go_left.setVisibility(View.VISIBLE);
                    mHolderChild.go_right.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Pages from index 4 on, reached with 17 or more channels, follow the same rule
                // computed directly.
                mHolderChild.go_left.setVisibility(View.VISIBLE);
                mHolderChild.go_right.setVisibility(arg0 == size - 1 ? View.INVISIBLE : View.VISIBLE);
                break;
            }
        }
    }

    public void setOnGroupTouchListener(
            OnGroupTouchListener onGroupTouchListener) {
        // Replaces any earlier listener. Passing null stops touch forwarding.
        this.onGroupTouchListener = onGroupTouchListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setOnChanClickListener(OnChanClickListener onChanClickListener) {
        this.onChanClickListener = onChanClickListener;
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    public interface OnGroupTouchListener {
        public void onGroupTouch(int groupPosition);
    }

    public interface OnDeleteListener {
        /**
         * Receives the group index of the device row whose delete button was tapped.
         */
        public void onDelete(int groupPosition);
    }

    public interface OnChanClickListener {
        /**
         * groupPosition is the device row and childPosition is the channel index across pages, as
         * set by initChild.
         */
        public void onChanClick(View v, int groupPosition, int childPosition);
    }

    public interface OnEditListener {
        public void onEdit(int groupPosition);
    }
}
