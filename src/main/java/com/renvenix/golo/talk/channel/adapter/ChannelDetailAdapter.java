/*
 * Shows a channel's details as a header row followed by one row per member. Position 0 is always
 * the header, bound from the channel, and position p binds member p-1, so the item count is the
 * member count plus one. Tapping the header opens a single-image picker, but only for a channel
 * whose isCreate() is true. Long-pressing a member row reports that member's index in datas to the
 * long-click listener, and getMemberInfo turns that index back into the member.
 */
package com.renvenix.golo.talk.channel.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.channel.activity.CreateChannelActivity;
import com.renvenix.golo.talk.mine.SelectPicActivity;
import com.renvenix.golo.travel.entity.Channel;
import com.renvenix.golo.travel.entity.ChannelMemberInfo;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.imageloader.ImageLoader;
import com.renvenix.golo.travel.tools.qiniu.QiniuTools;

import java.util.List;

public class ChannelDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ChannelMemberInfo> datas;
    private Context mContext;
    private Channel channel;
    private LayoutInflater inflater;
    private OnItemLongClickLinstener onItemLongClickLinstener;

    public ChannelDetailAdapter(Context mContext, Channel channel, List<ChannelMemberInfo> datas) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.datas = datas;
        this.channel = channel;
    }

    /**
     * The old list object is emptied in place before the new one is stored, so anything else still
     * holding that old list sees it empty.
     */
    public void resetData(List<ChannelMemberInfo> memberInfos, Channel channel) {
        if (this.datas != null) {
            this.datas.clear();
        }

        this.datas = memberInfos;
        this.channel = channel;

        notifyDataSetChanged();
    }

    /**
     * Only the header depends on the channel, but the whole list is redrawn.
     */
    public void resetData(Channel channel) {
        this.channel = channel;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 from getItemViewType is the header layout; every other position uses the member
        // layout.
        if (viewType == 0) {
            return new HeaderViewHolder(inflater.inflate(R.layout.activity_channel_detail, null));
        } else {
            return new SnViewHolder(inflater.inflate(R.layout.item_channel_detail_sn, null));
        }
    }

    @Override
    public int getItemViewType(int position) {

        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            //头部
            HeaderViewHolder headerVH = (HeaderViewHolder) holder;
            // When channel is null, the header keeps whatever its views already showed.
            if (channel != null) {
                //加载图片
                ImageLoader.getInstance().loadImgCicle(QiniuTools.getThumbImageByUrl(channel.getImageurl()), R.mipmap.default_channel_head, R.mipmap.default_channel_head, headerVH.channelHeader, mContext);
                //频道名称
                String talkName;
                if (StringUtils.isEmpty(channel.getRemark())) {
                    talkName = channel.getTalkname();
                } else {
                    talkName = channel.getRemark();
                }
                headerVH.tvName.setText(talkName);
                //频道人数
                headerVH.tvPeople.setText(String.format(mContext.getString(R.string.channel_total_person), channel.getUsernum(), channel.getTotalnum()));
                headerVH.tvOwnerSn.setText(channel.getSn());
                //验车数量
                //验车数量为空时 隐藏checknum条目

                if (!StringUtils.isEmpty(channel.getAuth())) {
                    headerVH.tvCheck.setVisibility(View.VISIBLE);
                    headerVH.tvCheck.setText(String.format(mContext.getString(R.string.channel_check), channel.getAuth()));
                } else {
                    headerVH.tvCheck.setVisibility(View.GONE);
                }
                //频道sn为空时 隐藏管理员sn条目

                if (StringUtils.isEmpty(channel.getSn())) {
                    headerVH.layoutAdmin.setVisibility(View.GONE);
                } else {
                    headerVH.layoutAdmin.setVisibility(View.VISIBLE);
                }
                headerVH.tvAdmin.setText(channel.getSn());
            }

        } else {
            //sn
            SnViewHolder snHolder = (SnViewHolder) holder;
            // Row p shows member p-1 because row 0 is the header; a member's remark is used in
            // place of its device number.
            if (!StringUtils.isEmpty(datas.get(position - 1).getRemark())) {
                snHolder.tvName.setText(datas.get(position - 1).getRemark());
            } else {
                String sn = datas.get(position - 1).getGlsn().trim();
                // Numbers longer than 8 characters lose their first 4, so a 12-character number
                // shows its last 8, while a number of exactly 8 characters is shown whole.
                if (!StringUtils.isEmpty(sn) && sn.length() > 8)
                    sn = sn.substring(4, sn.length());
                snHolder.tvName.setText(sn);
            }
            // The tag holds the index into datas rather than the adapter position, and the
            // long-click listener passes it on unchanged.
            snHolder.itemView.setTag(position - 1);
        }

    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, which is still shown when datas is null.
        return datas == null ? 1 : datas.size() + 1;
    }


    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView channelHeader;
        private TextView tvName;
        private TextView tvAdmin;
        private TextView tvPeople;
        private RelativeLayout headLayout;
        private TextView tvCheck;
        private TextView tvOwnerName;
        private TextView tvOwnerSn;
        private RelativeLayout layoutAdmin;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            channelHeader = (ImageView) itemView.findViewById(R.id.channel_detail_userhead);
            headLayout = (RelativeLayout) itemView.findViewById(R.id.channnel_msg_layout);
            tvName = (TextView) itemView.findViewById(R.id.channel_detail_name);
            tvAdmin = (TextView) itemView.findViewById(R.id.channel_detail_admin);
            tvPeople = (TextView) itemView.findViewById(R.id.channel_detail_people_num);
            tvCheck = (TextView) itemView.findViewById(R.id.channel_detail_check_num);
            tvOwnerName = (TextView) itemView.findViewById(R.id.channel_sn_notice);
            tvOwnerSn = (TextView) itemView.findViewById(R.id.channel_sn_num);
            layoutAdmin = (RelativeLayout) itemView.findViewById(R.id.choice_device_sn_num_layout);
            headLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the channel creator can tap the header to pick exactly one image; the picker is
            // started for a result with CreateChannelActivity's request code.
            if (v == headLayout && channel.isCreate()) {
                //改变头像
                Bundle mBundle = new Bundle();
                mBundle.putInt("getPicType", 1);
                mBundle.putInt("maxNum", 1);//最大个数
                NativeIntent.showActivityForResult(mContext, SelectPicActivity.class, mBundle, CreateChannelActivity.REQUST_SELECT_IMG);
            }
        }
    }


    class SnViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;

        public SnViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.item_channel_detail_name);
            // 数据从0开始  但adapter里面填充的时候 加了一个标题布局 所以position 里面每次减一
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickLinstener != null) {
                        onItemLongClickLinstener.onItemLongClick((int) itemView.getTag());
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

    }


    public void setOnItemLongClickLinstener(OnItemLongClickLinstener onItemLongClickLinstener) {
        this.onItemLongClickLinstener = onItemLongClickLinstener;
    }

    public interface OnItemLongClickLinstener {
        void onItemLongClick(int position);
    }

    /**
     * Takes an index into datas, such as the value from onItemLongClick, not an adapter position;
     * returns null when no list is set.
     */
    public ChannelMemberInfo getMemberInfo(int position) {

        return datas != null ? datas.get(position) : null;
    }

}
