/*
 * Shows channels in a RecyclerView, with channels of type 2 moved ahead of all others and each
 * group keeping its order. setData reorders the given list in place. onBindViewHolder then labels
 * the first row, and the first row after the type-2 group, as section starts. Each row stores its
 * position in its tag. ChannelHolder reads that position back and either returns the chosen
 * channel as the hosting Activity's OK result and finishes the Activity, or passes the position to
 * the item click listener.
 */
package com.renvenix.golo.talk.channel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.interfaces.OnItemClickLinstener;
import com.renvenix.golo.travel.entity.Channel;
import com.renvenix.golo.travel.logic.talk.TalkManager;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.imageloader.ImageLoader;
import com.renvenix.golo.travel.tools.qiniu.QiniuTools;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelHolder> {

    /**
     * Type code checked by both sortList and the section labels; every other type falls into the
     * second group.
     */
    private int TYPE_CHANNEL_EMPLOYEE = 2;//员工频道
    private Context mContext;
    private List<Channel> list;
    private Drawable defaultHead;
    private OnItemClickLinstener onItemClickLinstener;


    public ChannelAdapter(Context mContext) {
        this.mContext = mContext;

        defaultHead = ContextCompat.getDrawable(mContext, R.mipmap.default_channel_head);
    }

    /**
     * Keeps the caller's list itself, not a copy, so sorting also reorders the caller's list.
     */
    public void setData(List<Channel> datas) {
        this.list = datas;
        sortList(list);
        notifyDataSetChanged();
    }

    public void clearData(){
        this.list = null;
        notifyDataSetChanged();
    }

    /**
     * 对数据进行排序
     * 排序顺序：员工频道在前，然后数据库返回的顺序
     */

    private void sortList(List<Channel> datas) {
        List<Channel> tmpList = new ArrayList<>();

        if (datas != null) {
            //将属于员工的频道放在前面
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getType() == TYPE_CHANNEL_EMPLOYEE) {
                    tmpList.add(datas.get(i));
                }
            }
            // Walking the collected channels backwards and inserting each one at index 0 keeps
            // their original order. Example: [A(1), B(2), C(1), D(2)] gives tmpList [B, D]; moving
            // D first gives [D, A, B, C], then moving B gives [B, D, A, C]. remove(Object) drops
            // the first element equal to the channel.
            for (int i = tmpList.size() - 1; i >= 0; i--) {
                datas.remove(tmpList.get(i));
                datas.add(0, tmpList.get(i));
            }
        }

    }

    public Channel getDataByPosition(int position) {
        // Returns null when no data is set or when the position is at or past the end.
        return list == null || position >= list.size() ? null : list.get(position);
    }


    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(mContext).inflate(R.layout.item_channel_fragment, null));
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        Channel channel = list.get(position);
        // The section labels rely on the sorted order. Row 0 gets the employee or person label by
        // its own type, and a later row gets the person label only when it ends a run of type-2
        // rows. For [B(2), D(2), A(1), C(1)], rows 0 and 2 show labels and rows 1 and 3 hide
        // theirs.
        if (position == 0 && channel.getType() == TYPE_CHANNEL_EMPLOYEE) {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvType.setText(R.string.channel_employee);
        } else if (position == 0 && channel.getType() != TYPE_CHANNEL_EMPLOYEE) {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvType.setText(R.string.channel_person);
        } else if (position != 0 && list.get(position - 1).getType() == TYPE_CHANNEL_EMPLOYEE && list.get(position).getType() != TYPE_CHANNEL_EMPLOYEE) {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvType.setText(R.string.channel_person);
        } else {
            // Every branch sets the visibility, because a recycled holder may still show a label
            // from an earlier row.
            holder.tvType.setVisibility(View.GONE);
        }

        holder.tvPeople.setText(String.format(mContext.getString(R.string.channel_total_person), channel.getUsernum(), channel.getTotalnum()));
        if (StringUtils.isEmpty(channel.getImageurl())) {
            holder.ivLogo.setImageDrawable(defaultHead);
        } else {
            // A thumbnail URL is built from the image URL through QiniuTools and loaded as a
            // circular image, with the default head resource passed for both fallback arguments.
            ImageLoader.getInstance().loadImgCicle(QiniuTools.getThumbImageByUrl(channel.getImageurl()), R.mipmap.default_channel_head, R.mipmap.default_channel_head, holder.ivLogo, mContext);
        }

        if (StringUtils.isEmpty(channel.getSn())) {
            holder.tvSn.setVisibility(View.GONE);
        } else {
            holder.tvSn.setVisibility(View.VISIBLE);
            holder.tvSn.setText(channel.getSn());
        }
        String talkName;
        if (StringUtils.isEmpty(channel.getRemark())) {
            talkName = channel.getTalkname();
        } else {
            talkName = channel.getRemark();
        }
        holder.tvChannelName.setText(talkName);
        //判断是否已经进入频道
        if (TalkManager.getInstance().getCurrentChannel() == channel.getTid()) {
            // The row whose tid matches TalkManager's current channel gets the entered background,
            // text and grey color; every other row gets the not-entered style.
            holder.tvEnter.setBackgroundResource(R.drawable.channel_entered_bg);
            holder.tvEnter.setText("\u5df2\u8fdb\u5165");
            holder.tvEnter.setTextColor(ContextCompat.getColor(mContext, R.color.item_black_gray_color));

        } else {
            holder.tvEnter.setBackgroundResource(R.drawable.channel_not_enter_bg);
            holder.tvEnter.setText("\u8fdb\u5165\u9891\u9053");
            holder.tvEnter.setTextColor(ContextCompat.getColor(mContext, R.color.gold_title_color));
        }
        // ChannelHolder.onClick reads this position back to look up the channel or to report the
        // item click.
        holder.itemView.setTag(position);
    }


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    public class ChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvChannelName;
        private ImageView ivLogo;
        private TextView tvEnter;
        private TextView tvPeople;
        private TextView tvType;
        private TextView tvSn;

        public ChannelHolder(View itemView) {
            super(itemView);
            tvChannelName = (TextView) itemView.findViewById(R.id.txt_channel_name);
            tvSn = (TextView) itemView.findViewById(R.id.txt_channel_in_charge);
            ivLogo = (ImageView) itemView.findViewById(R.id.channel_logo);
            tvEnter = (TextView) itemView.findViewById(R.id.enter_channel);
            tvPeople = (TextView) itemView.findViewById(R.id.txt_channel_lisinter);
            tvType = (TextView) itemView.findViewById(R.id.channel_type);
            // Both the enter button and the whole row use this holder as their listener, and
            // onClick tells them apart by the view it receives.
            tvEnter.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (v == tvEnter) {
                // The context is cast to Activity here, so this path needs the adapter to have
                // been built with an Activity.
                Channel channel = ChannelAdapter.this.getDataByPosition((int) itemView.getTag());
                if (channel != null) {
                    Intent intent = new Intent();
                    intent.putExtra("data", channel);
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                    ActivityStackUtils.finishActivity((Activity) mContext);
                }
            } else {
                if (onItemClickLinstener != null) {
                    onItemClickLinstener.onItemClick((int) itemView.getTag());
                }
            }

        }
    }

    public void setOnItemClickLinstener(OnItemClickLinstener onItemClickLinstener) {
        this.onItemClickLinstener = onItemClickLinstener;
    }


}
